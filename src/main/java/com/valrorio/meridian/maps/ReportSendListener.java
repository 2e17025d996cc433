/*
 * Receives progress and the final outcome of sending a bug report. Each progress string replaces
 * the message of the progress dialog shared by the whole report chain. On the result, that dialog
 * is cancelled and a result dialog reports success or failure. The result dialog's only button
 * dismisses the bug report through the handler's map view.
 */
package com.valrorio.meridian.maps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.report.SendReportTask;
import com.valrorio.meridian.internal.util.FontUtil;

class ReportSendListener implements SendReportTask.Listener {

    final BugReportHandler handler;
    final ProgressDialog dialog;

    ReportSendListener(BugReportHandler handler, ProgressDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onProgress(String status) {
        dialog.setMessage(FontUtil.typeface(FontUtil.getFont(handler.mapView.getContext()), status));
     }

    @Override
    public void onResult(boolean sent) {
        // The progress dialog is closed before the result dialog is built, so the two are never on
        // screen together.
        dialog.cancel();
        // The sent flag alone picks the string: true gives the report-sent-ok text, false gives
        // the error text.
        String message = handler.mapView.getResources().getString((sent)
                ? R.string.mr_debug_mode_report_sent_ok
                : R.string.mr_debug_mode_report_sent_error);
        // The dialog is not cancelable, so it closes through OK rather than by back or an outside
        // tap, and that button runs dismissBugReport.
        new AlertDialog.Builder(handler.mapView.getContext())
            .setCancelable(false)
            .setTitle(FontUtil.typeface(FontUtil.getBoldFont(handler.mapView.getContext()), "Report"))
            .setMessage(FontUtil.typeface(FontUtil.getFont(handler.mapView.getContext()), message))
            .setPositiveButton(FontUtil.typeface(FontUtil.getBoldFont(handler.mapView.getContext()), "OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.mapView.dismissBugReport();
                }
            }).show();
    }
}
