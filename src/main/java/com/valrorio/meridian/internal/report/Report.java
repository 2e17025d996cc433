/*
 * A bug report: the user's comment and the sections the collection tasks fill in (device, Meridian
 * location data, log). SendReportTask posts it as JSON to the app named by the location's map key.
 */
package com.valrorio.meridian.internal.report;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Report {

    /** The device section: android.os.Build and the display. */
    public static class Device {
        final JSONObject json;

        Device(JSONObject json) {
            this.json = json;
        }
    }

    /** The Meridian section: SDK version, map and location data the map view kept for reports. */
    public static class Meridian {
        final JSONObject json;
        final EditorKey mapKey;

        Meridian(JSONObject json, EditorKey mapKey) {
            this.json = json;
            this.mapKey = mapKey;
        }
    }

    private String comment;
    private Device device;
    private Meridian meridian;
    private String log;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setMeridian(Meridian meridian) {
        this.meridian = meridian;
    }

    public void setLog(String log) {
        this.log = log;
    }

    /** The app the report is filed under, or null when no map key is known. */
    String getAppId() {
        if (meridian == null || meridian.mapKey == null || meridian.mapKey.getParent() == null) return null;
        return meridian.mapKey.getParent().getId();
    }

    JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .put("comment", comment == null ? "" : comment)
                .put("device", device == null ? JSONObject.NULL : device.json)
                .put("meridian", meridian == null ? JSONObject.NULL : meridian.json)
                .put("log", log == null ? "" : log);
    }
}
