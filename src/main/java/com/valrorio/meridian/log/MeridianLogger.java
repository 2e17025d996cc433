/*
 * Formats each message, prints it to Android's log under "Meridian-" plus the logger's tag, and
 * appends a line with level, feature and tag to one static list that every logger shares. getLog
 * joins that list with newlines. Loggers never change: forTag starts with feature NONE, and
 * andFeature returns a new logger with the same tag.
 */
package com.valrorio.meridian.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's logger: writes to Android's log under a tag and a feature, and keeps the
 * latest lines so that a bug report can send them.
 */
public class MeridianLogger {

    public enum Feature {
        NONE, MAPS, LOCATION, DIRECTIONS, SEARCH, CAMPAIGNS, TAGS
    }

    private static final int KEPT_LINES = 500;
    private static final List<String> lines = new ArrayList<>();

    private final String tag;
    private final Feature feature;

    private MeridianLogger(String tag, Feature feature) {
        this.tag = tag;
        this.feature = feature;
    }

    public static MeridianLogger forTag(String tag) {
        return new MeridianLogger(tag, Feature.NONE);
    }

    public MeridianLogger andFeature(Feature feature) {
        return new MeridianLogger(tag, feature);
    }

    /**
     * @return the latest lines logged by the SDK, oldest first.
     */
    public static String getLog() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    public void d(String format, Object... args) {
        log(Log.DEBUG, "D", format, args);
    }

    public void w(String format, Object... args) {
        log(Log.WARN, "W", format, args);
    }

    public void e(String format, Object... args) {
        log(Log.ERROR, "E", format, args);
    }

    private void log(int priority, String level, String format, Object... args) {
        Throwable throwable = null;
        // A Throwable as the last argument is also printed with its stack trace, but it stays
        // among the format arguments, so a "%s" can still consume it.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
        }
        String message = format;
        if (args.length > 0) {
            try {
                message = String.format(Locale.US, format, args);
            } catch (IllegalFormatException e) {
                message = format;
            }
        }
        String logTag = "Meridian-" + tag;
        String line = level + "/" + feature + "/" + tag + ": " + message;
        if (throwable != null) {
            Log.println(priority, logTag, message + "\n" + Log.getStackTraceString(throwable));
            line += " (" + throwable + ")";
        } else {
            Log.println(priority, logTag, message);
        }
        synchronized (lines) {
            lines.add(line);
            // Once the list passes KEPT_LINES the oldest line is dropped, so at most 500 lines are
            // kept and getLog stays oldest first.
            if (lines.size() > KEPT_LINES) lines.remove(0);
        }
    }
}
