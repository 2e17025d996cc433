/*
 * Collects a bug report's log in the background: the latest lines the SDK logged through
 * MeridianLogger.
 */
package com.valrorio.meridian.internal.report;

import android.os.AsyncTask;

import com.valrorio.meridian.log.MeridianLogger;

/**
 * Reads MeridianLogger's kept log on a worker thread and hands the text, unchanged, to the
 * listener on the main thread.
 */
public class CollectLogTask extends AsyncTask<Void, String, String> {

    public interface Listener {
        void onProgress(String status);
        void onResult(String log);
    }

    private final Listener listener;

    public CollectLogTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The progress message is published before the log is read, so the listener shows the
        // status first.
        publishProgress("Collecting log...");
        return MeridianLogger.getLog();
    }

    @Override
    protected void onProgressUpdate(String... status) {
        listener.onProgress(status[0]);
    }

    @Override
    protected void onPostExecute(String log) {
        listener.onResult(log);
    }
}
