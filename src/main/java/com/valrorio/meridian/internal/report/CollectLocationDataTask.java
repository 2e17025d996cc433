/*
 * Collects a bug report's Meridian section in the background: the SDK version, the API server, and
 * the location source and latest fix the map view keeps for reports (its map key names the app the
 * report is filed under).
 */
package com.valrorio.meridian.internal.report;

import android.os.AsyncTask;
import android.view.View;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.maps.MapView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Meridian section from the shared Meridian instance plus the source and fix given to
 * the constructor. The map key it returns is the one Report.getAppId uses to choose the app the
 * report is posted to.
 */
public class CollectLocationDataTask extends AsyncTask<Void, String, Report.Meridian> {

    public interface Listener {
        void onProgress(String status);
        void onResult(Report.Meridian meridian);
    }

    private final View mapView;
    private final String source;
    private final MeridianLocation location;
    private final Listener listener;

    /**
     * The map view, source and location may each be null. The map view is consulted only when
     * there is no location.
     */
    public CollectLocationDataTask(View mapView, String source, MeridianLocation location, Listener listener) {
        this.mapView = mapView;
        this.source = source;
        this.location = location;
        this.listener = listener;
    }

    @Override
    protected Report.Meridian doInBackground(Void... params) {
        publishProgress("Collecting location data...");
        com.valrorio.meridian.Meridian m = com.valrorio.meridian.Meridian.getShared();
        try {
            JSONObject json = new JSONObject()
                    .put("sdk_version", m.getSDKVersion())
                    .put("api_base_uri", String.valueOf(m.getAPIBaseUri()))
                    .put("location_source", source == null ? JSONObject.NULL : source);
            if (location == null) {
                // Without a fix, the map key comes from the map view, but only if it is a MapView.
                // Otherwise the key is null, the report has no app, and SendReportTask reports
                // failure.
                EditorKey mapKey = mapView instanceof MapView ? ((MapView) mapView).getMapKey() : null;
                json.put("location", JSONObject.NULL).put("map", mapKey == null ? JSONObject.NULL : mapKey.toString());
                return new Report.Meridian(json, mapKey);
            }
            JSONObject loc = new JSONObject()
                    .put("map", String.valueOf(location.getMapKey()))
                    .put("accuracy", location.getAccuracy())
                    .put("age_millis", location.getAgeMillis());
            // The point is optional. When the fix has none, x and y are left out instead of being
            // written as zero.
            if (location.getPoint() != null) {
                loc.put("x", (double) location.getPoint().x).put("y", (double) location.getPoint().y);
            }
            json.put("location", loc);
            return new Report.Meridian(json, location.getMapKey());
        } catch (JSONException e) {
            // On a JSON failure the result is null, which reaches onResult just as it is.
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(String... status) {
        listener.onProgress(status[0]);
    }

    @Override
    protected void onPostExecute(Report.Meridian meridian) {
        listener.onResult(meridian);
    }
}
