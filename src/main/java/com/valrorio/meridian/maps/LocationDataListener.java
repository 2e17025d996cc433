/*
 * Collects location data for a bug report. Progress strings go to the shared progress dialog, and
 * the result is stored as the report's Meridian section.
 */
package com.valrorio.meridian.maps;

import android.app.ProgressDialog;

import com.valrorio.meridian.internal.report.CollectLocationDataTask;
import com.valrorio.meridian.internal.report.Report;
import com.valrorio.meridian.internal.util.FontUtil;

class LocationDataListener implements CollectLocationDataTask.Listener {

    final BugReportHandler handler;
    final ProgressDialog dialog;
    final Report report;

    LocationDataListener(BugReportHandler handler, ProgressDialog dialog, Report report) {
        this.handler = handler;
        this.dialog = dialog;
        this.report = report;
    }

    @Override
    public void onProgress(String status) {
        dialog.setMessage(FontUtil.typeface(FontUtil.getFont(handler.mapView.getContext()), status));
    }

    @Override
    public void onResult(Report.Meridian meridian) {
        // This listener only records the data. Sending the report is started from
        // LogCollectListener, not here.
        report.setMeridian(meridian);
    }
}
