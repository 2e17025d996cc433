package com.valrorio.meridian.internal.analytics;

import com.valrorio.meridian.log.MeridianLogger;

/**
 * The SDK's own usage events; for now only screen views, written to the SDK log.
 */
public class MeridianAnalytics {
    private static final MeridianLogger logger = MeridianLogger.forTag("Analytics");

    private MeridianAnalytics() { }

    public static void screen(String name) {
        logger.d("screen %s", name);
    }
}
