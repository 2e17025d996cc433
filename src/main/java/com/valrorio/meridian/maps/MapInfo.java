package com.valrorio.meridian.maps;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One map (a floor) of an app: its key, name, level within its building (group), size in map units,
 * scale, and where its SVG is.
 */
public class MapInfo implements Serializable {

    /**
     * How far a marker may be zoomed: from the whole map (WORLD) down to the closest view (ATOM).
     */
    public enum ZoomLevel {
        ZOOM_LEVEL_WORLD, ZOOM_LEVEL_BUILDING, ZOOM_LEVEL_FLOOR, ZOOM_LEVEL_ROOM, ZOOM_LEVEL_ATOM
    }

    private EditorKey key;
    private String name;
    private int level;
    private String levelLabel;
    private EditorKey groupKey;
    private String groupName;
    private double unitsPerMeter;
    private float width;
    private float height;
    private float maxZoomScale;
    private double latitude;
    private double longitude;
    private String svgUrl;

    /**
     * Reads a map of the app appKey; "group_id" names its building, which is absent for a map
     * with no building.
     */
    public static MapInfo fromJSONObject(JSONObject json, EditorKey appKey) throws JSONException {
        MapInfo info = new MapInfo();
        info.key = new EditorKey(json.getString("id"), appKey);
        info.name = json.optString("name", "");
        info.level = json.optInt("level");
        info.levelLabel = json.optString("level_label", null);
        if (json.has("group_id") && !json.isNull("group_id")) {
            info.groupKey = new EditorKey(json.getString("group_id"), appKey);
        }
        info.groupName = json.optString("group_name", null);
        info.unitsPerMeter = json.optDouble("units_per_meter", 1);
        info.width = (float) json.optDouble("width", 0);
        info.height = (float) json.optDouble("height", 0);
        info.maxZoomScale = (float) json.optDouble("max_zoom_scale", 0);
        info.latitude = json.optDouble("latitude", 0);
        info.longitude = json.optDouble("longitude", 0);
        info.svgUrl = json.optString("svg_url", null);
        return info;
    }

    public EditorKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelLabel() {
        return levelLabel;
    }

    public EditorKey getGroupKey() {
        return groupKey;
    }

    public String getGroupName() {
        return groupName;
    }

    public double getUnitsPerMeter() {
        return unitsPerMeter;
    }

    /** The map's size in map units. */
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * The largest zoom scale the map allows, or 0 when the map leaves it to the renderer.
     */
    public float getMaxZoomScale() {
        return maxZoomScale;
    }

    public String getSvgUrl() {
        return svgUrl;
    }

    /**
     * The latitude (x) and longitude (y) of a map point, from the map's origin ("latitude",
     * "longitude", at the top left) and its scale, with y growing southward.
     */
    public PointF mapPointLatLong(float x, float y) {
        double metersPerDegree = 111320d;
        double south = y / unitsPerMeter;
        double east = x / unitsPerMeter;
        double lat = latitude - south / metersPerDegree;
        double lon = longitude + east / (metersPerDegree * Math.cos(Math.toRadians(latitude)));
        return new PointF((float) lat, (float) lon);
    }

    /**
     * The map point of a latitude and longitude: the inverse of mapPointLatLong.
     */
    public PointF latLongMapPoint(double lat, double lon) {
        double metersPerDegree = 111320d;
        double south = (latitude - lat) * metersPerDegree;
        double east = (lon - longitude) * metersPerDegree * Math.cos(Math.toRadians(latitude));
        return new PointF((float) (east * unitsPerMeter), (float) (south * unitsPerMeter));
    }
}
