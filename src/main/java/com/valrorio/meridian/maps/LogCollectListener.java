/*
 * Runs the last collection step of a bug report. It shows log-collection progress in the shared
 * dialog. Once the log arrives, it stores it on the report and launches the prepared
 * SendReportTask with that report.
 */
package com.valrorio.meridian.maps;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.valrorio.meridian.internal.report.CollectLogTask;
import com.valrorio.meridian.internal.report.Report;
import com.valrorio.meridian.internal.report.SendReportTask;
import com.valrorio.meridian.internal.util.FontUtil;

class LogCollectListener implements CollectLogTask.Listener {

    final BugReportHandler handler;
    final ProgressDialog dialog;
    final Report report;
    final SendReportTask task;

    LogCollectListener(BugReportHandler handler, ProgressDialog dialog, Report report, SendReportTask task) {
        this.handler = handler;
        this.dialog = dialog;
        this.report = report;
        this.task = task;
    }

    @Override
    public void onProgress(String status) {
        dialog.setMessage(FontUtil.typeface(FontUtil.getFont(handler.mapView.getContext()), status));
    }

    @Override
    public void onResult(String log) {
        report.setLog(log);
        // The send task runs on the serial executor, so it starts only after background work
        // already queued there has run. Its ReportSendListener later closes the progress dialog.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Report[] { report });
    }
}
