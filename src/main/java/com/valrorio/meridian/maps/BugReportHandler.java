/*
 * Builds and sends a bug report when the map controls ask for one. onSendReport creates one Report
 * and one progress dialog that every listener shares. It wires three collection tasks and a send
 * task together and starts the collection tasks; the log listener starts the send task once the
 * log arrives. Cancelling only dismisses the bug report on the map view.
 */
package com.valrorio.meridian.maps;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.valrorio.meridian.internal.report.CollectDeviceInfoTask;
import com.valrorio.meridian.internal.report.CollectLocationDataTask;
import com.valrorio.meridian.internal.report.CollectLogTask;
import com.valrorio.meridian.internal.report.Report;
import com.valrorio.meridian.internal.report.SendReportTask;
import com.valrorio.meridian.internal.util.FontUtil;

class BugReportHandler implements MapControls.BugReportListener {

    final MapView mapView;

    BugReportHandler(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onSendReport(String comment) {
        Report report = new Report();
        report.setComment(comment);
        ProgressDialog pd = new ProgressDialog(mapView.getContext());
        // The dialog is not cancelable and is indeterminate, because the chain reports text rather
        // than a fraction. It closes only when ReportSendListener gets a result.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.setMessage(FontUtil.typeface(FontUtil.getFont(mapView.getContext()), "Loading..."));
        pd.show();
        // The send task is created here but not run. It is handed to the log listener, which
        // starts it once the log is stored.
        SendReportTask sendTask = new SendReportTask(new ReportSendListener(this, pd));
        CollectDeviceInfoTask infoTask = new CollectDeviceInfoTask(mapView.getContext(), mapView, new DeviceInfoListener(this, pd, report));
        // Location collection reads the source and data the map view keeps for reports at the
        // moment the user sends.
        CollectLocationDataTask locTask = new CollectLocationDataTask(mapView, mapView.locationReportSource, mapView.locationReportData, new LocationDataListener(this, pd, report));
        CollectLogTask logTask = new CollectLogTask(new LogCollectListener(this, pd, report, sendTask));
        executeCollectReportTasks(infoTask, locTask, logTask);
    }

    @Override
    public void onReportCancelled() {
        mapView.dismissBugReport();
    }

    private void executeCollectReportTasks(CollectDeviceInfoTask infoTask, CollectLocationDataTask locationTask, CollectLogTask logTask) {
        // All three tasks share the serial executor, so their background work runs one at a time
        // in this order: device info, location data, log.
        infoTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        locationTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        logTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

}
