/*
 * Collects a bug report's device section in the background: the device and OS from
 * android.os.Build, the display's size and density, and the size of the map view.
 */
package com.valrorio.meridian.internal.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each execute runs doInBackground on a worker thread. AsyncTask then delivers the progress text
 * and the result to the listener on the main thread. The result can be null, so the listener has
 * to handle a missing device section.
 */
public class CollectDeviceInfoTask extends AsyncTask<Void, String, Report.Device> {

    public interface Listener {
        void onProgress(String status);
        void onResult(Report.Device device);
    }

    private final Context context;
    private final View mapView;
    private final Listener listener;

    public CollectDeviceInfoTask(Context context, View mapView, Listener listener) {
        // The application context is kept so a running task does not hold on to an Activity. The
        // given context is used only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mapView = mapView;
        this.listener = listener;
    }

    @Override
    protected Report.Device doInBackground(Void... params) {
        publishProgress("Collecting device info...");
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        try {
            // The density is cast to double to use JSONObject's double overload. The map view's
            // size is 0 when no view was given, and also when the view has not been laid out yet.
            return new Report.Device(new JSONObject()
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("model", Build.MODEL)
                    .put("device", Build.DEVICE)
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("sdk_int", Build.VERSION.SDK_INT)
                    .put("display_width", dm.widthPixels)
                    .put("display_height", dm.heightPixels)
                    .put("display_density", (double) dm.density)
                    .put("map_view_width", mapView == null ? 0 : mapView.getWidth())
                    .put("map_view_height", mapView == null ? 0 : mapView.getHeight()));
        } catch (JSONException e) {
            // On a JSON failure the result is null rather than a partial object, and that null is
            // passed on to onResult.
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(String... status) {
        // Only the first string is forwarded, and every publishProgress call here passes exactly
        // one.
        listener.onProgress(status[0]);
    }

    @Override
    protected void onPostExecute(Report.Device device) {
        listener.onResult(device);
    }
}
