package com.valrorio.meridian.editor;

import android.graphics.Color;

import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.util.Polygon;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A point of interest on a map: its key (whose parent is the map key), name, type, position in map
 * units, optional area outline and display hints, as the markers, directions and level pickers read it.
 */
public class Placemark implements Serializable {

    private EditorKey key;
    private String name;
    private String type;
    private String typeName;
    private float x;
    private float y;
    private int color;
    private String area;
    private boolean hideOnMap;
    private boolean disabled;
    private boolean invalid;
    private EditorKey relatedMapKey;
    private MapInfo.ZoomLevel minZoomLevel = MapInfo.ZoomLevel.ZOOM_LEVEL_WORLD;
    private MapInfo.ZoomLevel maxZoomLevel = MapInfo.ZoomLevel.ZOOM_LEVEL_ATOM;

    /**
     * Reads a placemark of the app appId. Its map key comes from "map"; a placemark with no "x"/"y"
     * has no position of its own and reports isInvalid, so callers address it by key.
     */
    public static Placemark fromJSONObject(JSONObject json, String appId) throws JSONException {
        Placemark placemark = new Placemark();
        EditorKey mapKey = EditorKey.forMap(json.getString("map"), appId);
        placemark.key = EditorKey.forPlacemark(json.getString("id"), mapKey);
        placemark.name = json.optString("name", "");
        placemark.type = json.optString("type", "");
        placemark.typeName = json.optString("type_name", "");
        placemark.invalid = !json.has("x") || !json.has("y");
        placemark.x = (float) json.optDouble("x", 0);
        placemark.y = (float) json.optDouble("y", 0);
        placemark.color = json.has("color") ? Color.parseColor("#" + json.getString("color")) : 0;
        placemark.area = json.optString("area", null);
        placemark.hideOnMap = json.optBoolean("hide_on_map");
        placemark.disabled = json.optBoolean("disabled");
        if (json.has("related_map") && !json.isNull("related_map")) {
            placemark.relatedMapKey = EditorKey.forMap(json.getString("related_map"), appId);
        }
        return placemark;
    }

    public EditorKey getKey() {
        return key;
    }

    public void setKey(EditorKey key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getColor() {
        return color;
    }

    /**
     * The outline of the placemark's area, or null when it has none.
     */
    public Polygon getArea() {
        return Polygon.fromCSVPoints(area);
    }

    public boolean isHideOnMap() {
        return hideOnMap;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isInvalid() {
        return invalid;
    }

    /**
     * The map this placemark leads to (a lift or stairs to another floor), or null.
     */
    public EditorKey getRelatedMapKey() {
        return relatedMapKey;
    }

    public MapInfo.ZoomLevel getMinZoomLevel() {
        return minZoomLevel;
    }

    public MapInfo.ZoomLevel getMaxZoomLevel() {
        return maxZoomLevel;
    }
}
