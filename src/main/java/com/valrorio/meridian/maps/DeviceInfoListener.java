/*
 * Collects device info for a bug report. Each progress string is shown in the shared progress
 * dialog, and the resulting device section is stored on the Report that BugReportHandler created
 * for this send.
 */
package com.valrorio.meridian.maps;

import android.app.ProgressDialog;

import com.valrorio.meridian.internal.report.CollectDeviceInfoTask;
import com.valrorio.meridian.internal.report.Report;
import com.valrorio.meridian.internal.util.FontUtil;

class DeviceInfoListener implements CollectDeviceInfoTask.Listener {

    final BugReportHandler handler;
    final ProgressDialog dialog;
    final Report report;

    DeviceInfoListener(BugReportHandler handler, ProgressDialog dialog, Report report) {
        this.handler = handler;
        this.dialog = dialog;
        this.report = report;
    }

    @Override
    public void onProgress(String status) {
        dialog.setMessage(FontUtil.typeface(FontUtil.getFont(handler.mapView.getContext()), status));
    }

    @Override
    public void onResult(Report.Device device) {
        // Stores the section on the shared report in place. Nothing else starts from here, because
        // the next collection task is already queued by BugReportHandler.
        report.setDevice(device);
    }
}
