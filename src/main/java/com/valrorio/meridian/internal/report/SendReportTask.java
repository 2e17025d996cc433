/*
 * Sends a bug report in the background: a JSON POST to api/locations/APP/reports under Meridian's
 * API base URI, with the same authorization headers as the other requests. The listener gets true
 * once the server accepts it, and false on any failure (no app known, no server, an HTTP error).
 */
package com.valrorio.meridian.internal.report;

import android.net.Uri;
import android.os.AsyncTask;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.MeridianRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class SendReportTask extends AsyncTask<Report, String, Boolean> {

    private static final MeridianLogger LOG = MeridianLogger.forTag("SendReportTask");

    public interface Listener {
        void onProgress(String status);
        void onResult(boolean sent);
    }

    private final Listener listener;

    public SendReportTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Report... reports) {
        publishProgress("Sending report...");
        try {
            Report report = reports[0];
            Uri base = Meridian.getShared().getAPIBaseUri();
            if (base == null || report.getAppId() == null) throw new IOException("No API base URI or app for the report");
            String url = base.toString().replaceAll("/+$", "") + "/api/locations/" + Uri.encode(report.getAppId()) + "/reports";
            HttpURLConnection c = MeridianRequest.openConnection(url);
            try {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(report.toJSON().toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = c.getResponseCode();
                if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
                return true;
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            LOG.e("Sending the report failed", e);
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(String... status) {
        listener.onProgress(status[0]);
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        listener.onResult(sent != null && sent);
    }
}
