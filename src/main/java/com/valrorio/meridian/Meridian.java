package com.valrorio.meridian;

import android.graphics.Typeface;
import android.net.Uri;

import com.valrorio.meridian.maps.levelpicker.LevelPickerControl.PickerStyle;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's shared settings. The host app sets them once, through {@link #getShared()},
 * before it shows a map: the API and tags servers, the editor token or custom HTTP headers
 * sent with each request, and the look of the map controls.
 */
public class Meridian {

    private static final String SDK_VERSION = "1.0.0";
    private static final Meridian shared = new Meridian();

    private Uri apiBaseUri;
    private Uri tagsBaseUri;
    private String editorToken;
    private Map<String, String> customHttpHeaders = new HashMap<>();
    private double rerouteDistance = 10;
    private double routeSnapDistance = 5;
    private int buildingsThreshold = 3;
    private boolean mapPickerHighestFloorOnTop = true;
    private boolean mapPickerSearchEnabled = false;
    private PickerStyle pickerStyle = PickerStyle.PICKER_SEARCH;
    private Typeface textFont;
    private Typeface textSemiBoldFont;
    private Typeface textBoldFont;

    private Meridian() {
    }

    public static Meridian getShared() {
        return shared;
    }

    public String getSDKVersion() { return SDK_VERSION; }

    /** The REST API that maps, placemarks, directions and campaigns come from. */
    public Uri getAPIBaseUri() { return apiBaseUri; }
    public void setAPIBaseUri(Uri apiBaseUri) { this.apiBaseUri = apiBaseUri; }

    /** The server whose host streams tag positions (gRPC, port 50051). */
    public Uri getTagsBaseUri() { return tagsBaseUri; }
    public void setTagsBaseUri(Uri tagsBaseUri) { this.tagsBaseUri = tagsBaseUri; }

    /** Sent as "Token ..." authorization when no custom headers are set. */
    public String getEditorToken() { return editorToken; }
    public void setEditorToken(String editorToken) { this.editorToken = editorToken; }

    /** Headers sent with each request; when any are set they replace the editor token. */
    public Map<String, String> getCustomHttpHeaders() { return customHttpHeaders; }
    public void setCustomHttpHeaders(Map<String, String> customHttpHeaders) { this.customHttpHeaders = customHttpHeaders; }

    /** Meters away from the route after which directions are asked for again. */
    public double getRerouteDistance() { return rerouteDistance; }
    public void setRerouteDistance(double rerouteDistance) { this.rerouteDistance = rerouteDistance; }

    /** Meters within which the location dot snaps to the route. */
    public double getRouteSnapDistance() { return routeSnapDistance; }
    public void setRouteSnapDistance(double routeSnapDistance) { this.routeSnapDistance = routeSnapDistance; }

    /** Number of buildings from which the search level picker groups maps by building. */
    public int getBuildingsThreshold() { return buildingsThreshold; }
    public void setBuildingsThreshold(int buildingsThreshold) { this.buildingsThreshold = buildingsThreshold; }

    public boolean isMapPickerHighestFloorOnTop() { return mapPickerHighestFloorOnTop; }
    public void setMapPickerHighestFloorOnTop(boolean onTop) { this.mapPickerHighestFloorOnTop = onTop; }

    public boolean isMapPickerSearchEnabled() { return mapPickerSearchEnabled; }
    public void setMapPickerSearchEnabled(boolean enabled) { this.mapPickerSearchEnabled = enabled; }

    /** Which level picker the map shows: the searchable one or the plain floor list. */
    public PickerStyle getPickerStyle() { return pickerStyle; }
    public void setPickerStyle(PickerStyle pickerStyle) { this.pickerStyle = pickerStyle; }

    public Typeface getTextFont() { return textFont; }
    public void setTextFont(Typeface textFont) { this.textFont = textFont; }

    public Typeface getTextSemiBoldFont() { return textSemiBoldFont; }
    public void setTextSemiBoldFont(Typeface textSemiBoldFont) { this.textSemiBoldFont = textSemiBoldFont; }

    public Typeface getTextBoldFont() { return textBoldFont; }
    public void setTextBoldFont(Typeface textBoldFont) { this.textBoldFont = textBoldFont; }
}
