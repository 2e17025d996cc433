/*
 * The SDK's map view. Given an app key and a map key it loads the map's info through
 * AllMapsInfoRequest and the map's SVG from the info's svg_url, hands the SVG to the GL renderer,
 * and places placemark and user markers through a PlacemarkMarkerController. It draws the location
 * dot, the route and its active step, lays MapControls and a banner over the map, shows a callout
 * above a selected marker and, with a route, its steps and the end-route, overview and
 * accessible-routes controls, moves the route on with location updates, and reports the device's
 * heading and loading, marker, click and directions events to the listeners set on it.
 */
package com.valrorio.meridian.maps;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.location.LocationRequest;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maprender.GLMapRenderer;
import com.valrorio.meridian.maprender.GLMapViewListener;
import com.valrorio.meridian.R;
import com.valrorio.meridian.maps.directions.DirectionsControl;
import com.valrorio.meridian.maps.directions.DirectionsOptions;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.levelpicker.LevelPickerControl;
import com.valrorio.meridian.requests.AllMapsInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers itself as the renderer's GLMapViewListener, so load, tap, gesture and transform events
 * come back here and are forwarded to whichever listener interface covers them.
 */
public class MapView extends FrameLayout implements GLMapViewListener {

    private static final MeridianLogger LOG = MeridianLogger.forTag("MapView").andFeature(MeridianLogger.Feature.MAPS);
    /**
     * Key in the activity's private preferences for the accessible-routes switch; isAccessible
     * reads it and the switch's change listener writes it.
     */
    private static final String ACCESSIBLE_PREF = "meridian.accessibleRoute";

    /**
     * Also serves as the MarkerProvider: setMarkerEventListener stores the same object in both
     * fields.
     */
    public interface MarkerEventListener extends MarkerProvider {
        /** @return true when the listener handled the selection. */
        boolean onMarkerSelect(Marker marker);

        boolean onMarkerDeselect(Marker marker);

        /**
         * Returns an extra marker to add while the given one is selected, or null for none;
         * deselect removes it again.
         */
        Marker markerForSelectedMarker(Marker markerToSelect);

        boolean onCalloutClick(Marker marker);
    }

    public interface MapEventListener {
        void onMapLoadStart();

        void onMapLoadFinish();

        void onPlacemarksLoadFinish();

        void onMapRenderFinish();

        void onMapLoadFail(Throwable exception);

        void onMapTransformChange(Matrix transform);

        void onLocationUpdated(MeridianLocation location);

        void onOrientationUpdated(MeridianOrientation orientation);
    }

    /**
     * A true return from onLocationButtonClick or onOverviewButtonClick replaces the view's
     * default action; the results of onMapClick and onLongPress are ignored.
     */
    public interface MapClickEventListener {
        boolean onLocationButtonClick();

        boolean onOverviewButtonClick();

        boolean onMapClick();

        boolean onLongPress();
    }

    /**
     * onRouteStepIndexChange returning true keeps the current map, and onDirectionsError returning
     * true suppresses the alert; the results of onDirectionsClick, onDirectionsStart and
     * onDirectionsClosed are not used.
     */
    public interface DirectionsEventListener {
        void onDirectionsReroute();

        boolean onDirectionsClick(Marker marker);

        boolean onDirectionsStart();

        boolean onRouteStepIndexChange(int index);

        boolean onDirectionsClosed();

        boolean onDirectionsError(Throwable throwable);

        void onUseAccessiblePathsChange();
    }

    /**
     * Thrown from the constructor when the device has no OpenGL ES 2.0.
     */
    public static class OpenGLNotSupportedException extends RuntimeException {
        public OpenGLNotSupportedException() {
            super("OpenGL ES 2.0 is not supported on this device");
        }
    }

    /**
     * Whether routes for this activity should use accessible paths.
     */
    public static boolean isAccessible(Activity activity) {
        // A null activity counts as not accessible; otherwise the stored switch value is used,
        // false if it was never set.
        return activity != null && activity.getPreferences(Context.MODE_PRIVATE).getBoolean(ACCESSIBLE_PREF, false);
    }

    /**
     * Main-thread handler used to post the map update and callout placement and to time the
     * banner, whose pending hide is posted with the banner view as token.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by reset and handleLoadFailure; updateForLocation reads it to decide between
     * centring now and leaving the centring to onMapReady.
     */
    final AtomicBoolean mapLoaded = new AtomicBoolean(false);
    final GLMapRenderer renderer;
    final MapControls mapControls;
    private final GLSurfaceView surfaceView;
    private final TextView banner;
    private final View loadingCurtain;

    /**
     * Replaced rather than changed in place by setOptions, which copies the caller's object.
     */
    MapOptions options = MapOptions.getDefaultOptions();
    private DirectionsOptions directionsOptions;
    /**
     * Left null until set, in which case setMapKey takes it from the map key's parent.
     */
    EditorKey appKey;
    EditorKey mapKey;
    private String placemarkId;
    MapInfo mapInfo;
    String mapData;
    float maxZoomScale;
    /**
     * Created per map once its SVG arrives and dropped by reset; while it is null, addMarker and
     * the marker getters do nothing or return empty results.
     */
    PlacemarkMarkerController placemarkController;
    MarkerProvider markerProvider;
    /**
     * Only cancelled in this class, in onDestroy.
     */
    CountDownTimer clearLocationDotTimer;
    private CountDownTimer oldLocationTimer;
    /**
     * The one request in flight for the current map, first the maps-info request and then the SVG
     * request; reset cancels whichever it holds.
     */
    private MeridianRequest<?> mapRequest;
    private Marker selectedMarker;
    /**
     * Marker added for the current selection via markerForSelectedMarker; deselect removes it
     * through the placemark controller.
     */
    private Marker selectionMarker;
    private MapCallout callout;
    /**
     * Step highlighted on the renderer; kept across map switches so onMapReady can redraw the
     * route at the same step.
     */
    private int routeStepIndex;
    /**
     * Last location and its LocationMarker.State name, kept even when the dot couldn't be drawn,
     * so onMapReady can redraw it once a new map has loaded.
     */
    String locationReportSource;
    MeridianLocation locationReportData;
    /**
     * Set when a location arrives before the map has loaded; onMapReady then centres on it once,
     * and only if the location is on this map.
     */
    private boolean centerOnLocation;
    /**
     * The route being shown, kept across map switches so each newly loaded map draws its part;
     * null when there is none.
     */
    private Route route;

    MapEventListener mapEventListener;
    private MarkerEventListener markerEventListener;
    private MapClickEventListener mapClickEventListener;
    private DirectionsEventListener directionsEventListener;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 is 2.0; a lower version, or no configuration info, aborts construction.
        ConfigurationInfo info = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
        if (info == null || info.reqGlEsVersion < 0x20000) {
            throw new OpenGLNotSupportedException();
        }
        // XML attributes, when present, supply the directions colours; a view built in code uses
        // the defaults.
        directionsOptions = attrs == null ? DirectionsOptions.getDefaultOptions() : DirectionsOptions.getFromAttributes(context, attrs);
        renderer = new GLMapRenderer(this);
        surfaceView = new GLSurfaceView(context);
        // Must come before setRenderer, since GLSurfaceView only accepts the client version before
        // a renderer is set.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(renderer);
        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                // Touch exploration is checked on every touch, so switching it on or off takes
                // effect without recreating the view.
                return renderer.onTouchEvent(event, am != null && am.isTouchExplorationEnabled());
            }
        });
        addView(surfaceView);
        // A plain white view over the surface that hides the map while it loads; views added after
        // it draw above it.
        loadingCurtain = new View(context);
        loadingCurtain.setBackgroundColor(Color.WHITE);
        loadingCurtain.setVisibility(GONE);
        addView(loadingCurtain);
        banner = new TextView(context);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(directionsOptions.REORIENTATION_BANNER_COLOR);
        banner.setVisibility(GONE);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mapControls = new MapControls(context);
        mapControls.setAccentColor(options.ACCENT_COLOR);
        mapControls.zoomInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                renderer.getGestureDetector().adjustScale(renderer.getScale() * 2);
            }
        });
        mapControls.zoomOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                renderer.getGestureDetector().adjustScale(renderer.getScale() / 2);
            }
        });
        mapControls.locationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener returning true replaces the default, which shows the spinner on the
                // button and requests the current location for appKey.
                if (mapClickEventListener != null && mapClickEventListener.onLocationButtonClick()) {
                    return;
                }
                mapControls.locationButtonSpinner(true);
                LocationRequest.requestCurrentLocation(getContext(), appKey, new LocationRequestCallback(MapView.this));
            }
        });
        // Added last, so the controls draw above the surface, the curtain and the banner.
        addView(mapControls);
    }

    public void setAppKey(EditorKey appKey) {
        this.appKey = appKey;
    }

    public void setPlacemarkId(String placemarkId) {
        this.placemarkId = placemarkId;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    /**
     * Shows the given map: drops the current one and loads the new map's info, SVG and placemarks.
     */
    public void setMapKey(EditorKey mapKey) {
        // A null key, or the key already shown, does nothing, so setting the same map again
        // doesn't reload it.
        if (mapKey == null || mapKey.equals(this.mapKey)) {
            return;
        }
        // reset runs before the new key is stored; it cancels the old request and clears markers,
        // dot, route path and selection.
        reset();
        this.mapKey = mapKey;
        if (appKey == null) {
            appKey = mapKey.getParent();
        }
        if (mapEventListener != null) {
            mapEventListener.onMapLoadStart();
        }
        mapControls.showLoader(true);
        showLoadingCurtain(true);
        // Captured so that late callbacks for a superseded map can compare it with the current
        // mapKey and stop.
        final EditorKey key = mapKey;
        // Collects every page of maps, because the level picker is built from the whole app's list
        // and not only from the requested map.
        final List<MapInfo> appMaps = new ArrayList<>();
        // Asks for the maps of the map key's parent rather than appKey, which may have been set
        // separately.
        mapRequest = new AllMapsInfoRequest.Builder()
                .setAppKey(mapKey.getParent())
                .setListener(new MeridianRequest.PageListener<List<MapInfo>>() {
                    @Override
                    public void onResponse(List<MapInfo> maps) {
                        // Pages may arrive over several calls; each is scanned for the requested
                        // key, and the last match wins.
                        appMaps.addAll(maps);
                        for (MapInfo info : maps) {
                            if (key.equals(info.getKey())) {
                                mapInfo = info;
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Runs after the last page. If the view has since moved to another map
                        // nothing happens; otherwise a missing map becomes a load error and a
                        // found one gets its level picker and then its SVG.
                        if (key.equals(MapView.this.mapKey) && mapInfo == null) {
                            onLoadError(new IOException("No map " + key.getId()));
                        } else if (key.equals(MapView.this.mapKey)) {
                            showLevelPicker(appMaps);
                            loadSvg(key);
                        }
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable error) {
                        onLoadError(error);
                    }
                })
                .build();
        mapRequest.sendRequest();
    }

    private void loadSvg(final EditorKey key) {
        // Relies on mapInfo being set, which onComplete checks before calling loadSvg.
        SvgRequest request = new SvgRequest(mapInfo.getSvgUrl(), new MeridianRequest.Listener<String>() {
            @Override
            public void onResponse(String svg) {
                // Drops an SVG that arrives after the view has switched maps.
                if (!key.equals(mapKey)) {
                    return;
                }
                mapData = svg;
                // The placemark controller is created per map only once the SVG arrives; the
                // optional placemark id is turned into a key under the map key.
                placemarkController = new PlacemarkMarkerController(getContext(), key, new EditorLoadListener(MapView.this), true,
                        placemarkId == null ? null : EditorKey.forPlacemark(placemarkId, key));
                // The renderer hand-off is posted to the main-thread handler rather than run
                // inside this callback.
                handler.post(new MapUpdateRunnable(MapView.this));
            }
        }, new MeridianRequest.ErrorListener() {
            @Override
            public void onError(Throwable error) {
                onLoadError(error);
            }
        });
        // Storing the SVG request here lets reset cancel the download as well.
        mapRequest = request;
        request.sendRequest();
    }

    /**
     * Shared by the info request, the SVG request and SVG parsing errors; the error goes in as the
     * logger's last argument, so its stack trace is printed too.
     */
    private void onLoadError(Throwable error) {
        LOG.e("Map load failed", error);
        // Hides the loader and the curtain before the listener hears about the failure.
        handleLoadFailure();
        if (mapEventListener != null) {
            mapEventListener.onMapLoadFail(error);
        }
    }

    private void reset() {
        if (mapRequest != null) {
            // Cancelling keeps a stale response from reaching the view; the callbacks also compare
            // keys as a second guard.
            mapRequest.cancel();
        }
        if (placemarkController != null) {
            placemarkController.cancelAll();
            placemarkController.reset();
            placemarkController = null;
        }
        // Clears only renderer state tied to the old map; route, step and last location stay in
        // their fields so onMapReady can redraw them.
        renderer.clearMarkers();
        renderer.clearLocationDot();
        renderer.clearDirectionPath();
        mapLoaded.set(false);
        mapInfo = null;
        mapData = null;
        // placemarkController is already null here, so deselect only tells the listener, clears
        // the selection fields and hides the callout; the renderer's markers were cleared above.
        deselect();
    }

    /**
     * Called by MapUpdateRunnable once the renderer has the map.
     */
    void onMapReady() {
        // The active step is drawn in the callout colour and the other steps in grey, with a
        // stroke weight of 10.
        renderer.setDirectionPathOptions(directionsOptions.DIRECTIONS_CALLOUT_COLOR, Color.GRAY, 10f);
        if (locationReportData != null) {
            // Turns the stored state name back into its LocationMarker.State to redraw the dot on
            // the new map.
            setLocationDot(locationReportData, LocationMarker.State.valueOf(locationReportSource));
            // Centring happens only when the location is on this map, and the flag is cleared
            // either way, so it applies to one load.
            if (centerOnLocation && mapKey.equals(locationReportData.getMapKey())) {
                renderer.getGestureDetector().adjustCenter(locationReportData.getPoint(), false);
            }
            centerOnLocation = false;
        }
        if (route != null) {
            // Redraws this map's part of the route at the remembered step.
            setRoute(route, routeStepIndex);
        }
    }

    /**
     * Leaves mapKey set, so a later setMapKey with the same key is ignored rather than retried.
     */
    void handleLoadFailure() {
        mapLoaded.set(false);
        mapControls.showLoader(false);
        showLoadingCurtain(false);
    }

    void showLoadingCurtain(boolean show) {
        loadingCurtain.setVisibility(show ? VISIBLE : GONE);
    }

    public MapOptions getOptions() {
        return options;
    }

    public void setOptions(MapOptions options) {
        // Copies the given options, so later changes to the caller's object have no effect until
        // it is set again.
        this.options = new MapOptions(options);
        mapControls.setAccentColor(options.ACCENT_COLOR);
    }

    public DirectionsOptions getDirectionsOptions() {
        return directionsOptions;
    }

    public void setDirectionsOptions(DirectionsOptions directionsOptions) {
        // Also copied. Only the banner colour is reapplied here; an existing directions control
        // keeps the options it was given when it was built.
        this.directionsOptions = new DirectionsOptions(directionsOptions);
        banner.setBackgroundColor(directionsOptions.REORIENTATION_BANNER_COLOR);
    }

    public void setMarkerEventListener(MarkerEventListener listener) {
        this.markerEventListener = listener;
        // Both fields point at the same listener, and null clears both.
        this.markerProvider = listener;
    }

    public void setMapEventListener(MapEventListener listener) {
        this.mapEventListener = listener;
    }

    public void setMapClickEventListener(MapClickEventListener listener) {
        this.mapClickEventListener = listener;
    }

    public void setDirectionsEventListener(DirectionsEventListener listener) {
        this.directionsEventListener = listener;
    }

    //// Markers

    /**
     * Adds a marker of the app's own; it stays until removed or the map changes.
     */
    public void addMarker(Marker marker) {
        // Ignored until a map's SVG has loaded, because until then there is no placemark
        // controller.
        if (placemarkController != null) {
            placemarkController.handleTransaction(new Transaction.Builder().setType(Transaction.Type.UPDATE).addMarker(marker).build());
        }
    }


    public List<Marker> getUserMarkers() {
        // Returns a new empty list while no map is loaded.
        return placemarkController == null ? new ArrayList<Marker>() : placemarkController.getExtraMarkers();
    }

    public Placemark getAssociatedPlacemark(Marker marker) {
        return placemarkController == null ? null : placemarkController.getPlacemark(marker);
    }

    //// Location

    /**
     * Shows a fresh location: moves the map to it (showing the fix's map when another one is shown,
     * centred on the point once loaded), draws the dot, tells the listener, moves a shown route to
     * its auto-advance step or asks for a reroute, and marks the dot old after a minute without
     * updates.
     */
    void updateForLocation(MeridianLocation location) {
        // A fix on another map first switches the view to that map, which clears the old dot and
        // route path.
        if (location.getMapKey() != null && !location.getMapKey().equals(mapKey)) {
            setMapKey(location.getMapKey());
        }
        // Always stored for onMapReady; drawn now only when the fix's map is the current key.
        setLocationDot(location, LocationMarker.State.BLUETOOTH);
        // Before the map has loaded, centring is left to onMapReady; after loading, the view
        // centres at once.
        centerOnLocation = !mapLoaded.get();
        if (mapLoaded.get()) {
            renderer.getGestureDetector().adjustCenter(location.getPoint());
        }
        if (mapEventListener != null) {
            mapEventListener.onLocationUpdated(location);
        }
        if (route != null && mapInfo != null) {
            // Progress needs the loaded map's info, so no step is checked while a map is still
            // loading.
            Route.AutoAdvanceInfo progress = route.getAutoAdvanceInfo(location, mapInfo);
            if (progress.getShouldReroute()) {
                if (directionsEventListener != null) {
                    directionsEventListener.onDirectionsReroute();
                }
            } else if (progress.getAutoAdvanceIndex() != routeStepIndex) {
                setRouteStepIndex(progress.getAutoAdvanceIndex());
            }
        }
        if (oldLocationTimer != null) {
            oldLocationTimer.cancel();
        }
        // A new 60-second timer replaces the previous one on every fix, so the dot only ages after
        // a full minute without updates.
        oldLocationTimer = new OldLocationTimer(this, 60000L, 60000L, location).start();
    }

    public void setLocationDot(MeridianLocation location) {
        setLocationDot(location, LocationMarker.State.BLUETOOTH);
    }

    /**
     * Draws the dot for a location on this map, or clears it for null or another map's location.
     */
    public void setLocationDot(MeridianLocation location, LocationMarker.State state) {
        // The state name is stored only alongside a location, so locationReportSource is null
        // whenever locationReportData is.
        locationReportSource = location == null ? null : state.name();
        locationReportData = location;
        // A missing point, no current map or a fix from another map clears the dot but keeps the
        // stored location.
        if (location == null || location.getPoint() == null || mapKey == null || !mapKey.equals(location.getMapKey())) {
            renderer.clearLocationDot();
            return;
        }
        // New textures are made on every call, so the dot's look follows the state passed in.
        renderer.setLocationTexture(new LocationMarker(getContext(), state));
        renderer.setAccuracyTexture(new AccuracyTexture(getContext(), ContextCompat.getColor(getContext(), R.color.mr_location_accuracy)));
        PointF p = location.getPoint();
        // Without map info, 1 unit per metre is assumed.
        renderer.setLocationDot(p.x, p.y, mapInfo == null ? 1f : (float) mapInfo.getUnitsPerMeter(), -1);
    }

    //// Route

    /**
     * Draws a route as one polyline per step and highlights the given step.
     */
    public void setRoutePaths(float[][] paths, int stepIndex) {
        // A null or empty path list clears the route drawing and resets the step to 0 without
        // notifying anyone.
        if (paths == null || paths.length == 0) {
            renderer.clearDirectionPath();
            routeStepIndex = 0;
            return;
        }
        renderer.setDirectionPath(paths);
        setRouteStepIndex(stepIndex);
    }

    public void setRouteStepIndex(int index) {
        // Only a step the renderer accepts is applied; a rejected index leaves the stored step,
        // the control and the map unchanged.
        if (renderer.setDirectionStep(index)) {
            // Compared before storing, so setting the same index again still calls the listener
            // but never switches maps.
            boolean changed = index != routeStepIndex;
            routeStepIndex = index;
            if (directionsControl != null) {
                directionsControl.setStepIndex(index);
            }
            // A listener returning true keeps the current map. Otherwise a changed step moves to
            // that step's map; for example, going from step 2 to step 3 loads step 3's map if its
            // key differs, while an equal key makes setMapKey return at once.
            if ((directionsEventListener == null || !directionsEventListener.onRouteStepIndexChange(index)) && changed && route != null) {
                // A new step's own map is shown; once loaded, onMapReady draws the route there.
                setMapKey(route.getSteps().get(index).getMapKey());
            }
        }
    }

    public int getRouteStepIndex() {
        return routeStepIndex;
    }

    public void endDirections() {
        // Clearing the route hides the steps control, the route buttons and the path before the
        // listener hears about it.
        setRoute(null, 0);
        if (directionsEventListener != null) {
            directionsEventListener.onDirectionsClosed();
        }
    }

    /**
     * Shows the loader while the request runs; the listener's return value is not used.
     */
    public void onDirectionsRequestStart() {
        mapControls.showLoader(true);
        if (directionsEventListener != null) {
            directionsEventListener.onDirectionsStart();
        }
    }

    /**
     * An error the listener does not handle is shown in an alert with the error's message.
     */
    public void onDirectionsRequestError(Throwable throwable) {
        // The loader shown by onDirectionsRequestStart is hidden on each outcome: error, cancel or
        // completion.
        mapControls.showLoader(false);
        if (directionsEventListener == null || !directionsEventListener.onDirectionsError(throwable)) {
            // Falls back to toString when there is no localized message, so the alert still has
            // text.
            String message = throwable.getLocalizedMessage() == null ? throwable.toString() : throwable.getLocalizedMessage();
            new AlertDialog.Builder(getContext())
                    .setTitle(FontUtil.typeface(FontUtil.getBoldFont(getContext()), getResources().getString(R.string.mr_error_title)))
                    .setMessage(FontUtil.typeface(FontUtil.getFont(getContext()), message))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(FontUtil.typeface(FontUtil.getBoldFont(getContext()), getResources().getString(R.string.mr_ok)), null)
                    .show();
        }
    }

    public void onDirectionsRequestCanceled() {
        mapControls.showLoader(false);
    }

    /**
     * Shows the first route of a finished directions request from its first step.
     */
    public void onDirectionsRequestComplete(DirectionsResponse response) {
        mapControls.showLoader(false);
        // Expects at least one route; only the first is shown, starting from step 0.
        setRoute(response.getRoutes().get(0), 0);
    }

    public Route getRoute() {
        return route;
    }

    /**
     * Draws a route's steps on this map (steps on other maps stay empty) from the given step; null
     * clears it.
     */
    public void setRoute(Route route, int stepIndex) {
        this.route = route;
        // The steps control and buttons follow the route as a whole, while the path shows only the
        // segments on the current map; with no map key nothing is drawn.
        showDirectionsControl(route, stepIndex);
        showRouteButtons(route != null);
        setRoutePaths(route == null || mapKey == null ? null : route.getSegmentedPointsFor(mapKey), stepIndex);
    }

    //// Level picker and directions control

    private LevelPickerControl levelPicker;
    private DirectionsControl directionsControl;

    /**
     * Shows the picker for the levels of the loaded map's group; picking a level shows that map.
     */
    private void showLevelPicker(List<MapInfo> appMaps) {
        // Same group as the picker already shown, so only its selected level moves and nothing is
        // rebuilt.
        if (levelPicker != null && mapInfo.getGroupKey() != null && mapInfo.getGroupKey().equals(levelPicker.getMapGroupKey())) {
            levelPicker.setSelectedLevel(mapKey);
            return;
        }
        if (levelPicker != null) {
            // The picker was added inside a RelativeLayout holder, so the holder is what gets
            // removed.
            removeView((View) levelPicker.getParent());
            levelPicker = null;
        }
        // A map with no building gets no picker.
        if (mapInfo.getGroupKey() == null) {
            return;
        }
        // The picker comes back through the callback, which stores it, wraps it in its holder and
        // selects the current level.
        LevelPickerControl.Factory.buildPickerForGroupKey(getContext(), mapInfo.getGroupKey(), appMaps, options,
                new LevelPickerControl.Listener() {
                    @Override
                    public void onLevelsLoaded() {
                    }

                    @Override
                    public void onLevelSelected(MapInfo map) {
                        // Picking a level loads that map through setMapKey, which ignores the
                        // level already shown.
                        setMapKey(map.getKey());
                    }
                }, new LevelPickerControl.Factory.Callback() {
                    @Override
                    public void onLevelPickerCreated(LevelPickerControl picker) {
                        // Stored before it is added, so the next showLevelPicker can find it and
                        // either reuse it or replace it.
                        levelPicker = picker;
                        // The picker sizes its list against a RelativeLayout parent.
                        RelativeLayout holder = new RelativeLayout(getContext());
                        holder.addView(picker);
                        addView(holder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        picker.setSelectedLevel(mapKey);
                    }
                });
    }

    /**
     * Shows the route's steps in a DirectionsControl along the bottom; swiping a step moves the
     * route step.
     */
    private void showDirectionsControl(Route route, int stepIndex) {
        if (route == null) {
            if (directionsControl != null) {
                // Hidden rather than removed, so a later route reuses the same control.
                directionsControl.setVisibility(GONE);
            }
            return;
        }
        if (directionsControl == null) {
            // Inflated with this view as parent only for its layout params, then added explicitly
            // along the bottom.
            directionsControl = (DirectionsControl) LayoutInflater.from(getContext()).inflate(R.layout.mr_map_directions, this, false);
            directionsControl.setDirectionsOptions(directionsOptions);
            directionsControl.setListener(new DirectionsControl.DirectionsControlListener() {
                @Override
                public void onDirectionsStepChanged(int newIndex) {
                    // Swipes go through setRouteStepIndex, which updates the control's step in
                    // turn and may switch maps.
                    setRouteStepIndex(newIndex);
                }
            });
            addView(directionsControl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // An existing control gets the new route and step and is shown again.
        directionsControl.setRoute(route);
        directionsControl.setStepIndex(stepIndex);
        directionsControl.setVisibility(VISIBLE);
    }

    //// Route buttons

    private LinearLayout routeButtons;

    /**
     * Shows the end-route and route-overview buttons and the accessible-routes switch along the
     * top while a route is shown.
     */
    private void showRouteButtons(boolean show) {
        // Built once, the first time a route is shown; after that only its visibility changes.
        if (routeButtons == null && show) {
            routeButtons = new LinearLayout(getContext());
            routeButtons.addView(routeButton(R.string.mr_end_route, directionsOptions.END_ROUTE_BUTTON_COLOR,
                    directionsOptions.END_ROUTE_BUTTON_TEXT_COLOR, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            endDirections();
                        }
                    }));
            routeButtons.addView(routeButton(R.string.mr_route_overview, directionsOptions.ROUTE_OVERVIEW_BUTTON_COLOR,
                    directionsOptions.ROUTE_OVERVIEW_BUTTON_TEXT_COLOR, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The overview is the default and runs unless the listener returns
                            // true.
                            if (mapClickEventListener == null || !mapClickEventListener.onOverviewButtonClick()) {
                                showRouteOverview();
                            }
                        }
                    }));
            Switch accessible = new Switch(getContext());
            accessible.setText(R.string.mr_accessible_routes);
            // Requires the view's context to be an Activity, since the preference is stored per
            // activity.
            accessible.setChecked(isAccessible((Activity) getContext()));
            accessible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    ((Activity) getContext()).getPreferences(Context.MODE_PRIVATE).edit().putBoolean(ACCESSIBLE_PREF, checked).apply();
                    // The preference is written before the listener is told, so isAccessible
                    // already returns the new value when the listener runs.
                    if (directionsEventListener != null) {
                        directionsEventListener.onUseAccessiblePathsChange();
                    }
                }
            });
            routeButtons.addView(accessible);
            addView(routeButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        if (routeButtons != null) {
            routeButtons.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private Button routeButton(int text, int color, int textColor, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setBackgroundColor(color);
        button.setTextColor(textColor);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Zooms out, when needed, and centres the map so the route's part on this map fits the screen.
     */
    private void showRouteOverview() {
        float[] points = route == null || mapKey == null ? new float[0] : route.getPointsFor(mapKey);
        // Points come as x,y pairs; fewer than one full pair leaves nothing to frame.
        if (points.length < 2) {
            return;
        }
        RectF bounds = new RectF(points[0], points[1], points[0], points[1]);
        // Starts from the first point and grows the bounds by each following pair; the i + 1 check
        // skips a trailing odd value.
        for (int i = 2; i + 1 < points.length; i += 2) {
            bounds.union(points[i], points[i + 1]);
        }
        RectF screen = new RectF();
        renderer.getGestureDetector().getScreenRect(screen);
        // The scale at which the bounds fit the screen, with each side floored at 1 unit so a flat
        // route doesn't divide by zero; for example, a 1080x1920 screen and 540x480 bounds give
        // min(2, 4) = 2.
        float fit = Math.min(screen.width() / Math.max(bounds.width(), 1f), screen.height() / Math.max(bounds.height(), 1f));
        // Taking the smaller of fit and the current scale only zooms out, never in; with a fit of
        // 2 and a current scale of 1.5, the scale stays 1.5.
        renderer.getGestureDetector().adjustScale(Math.min(fit, renderer.getScale()), false);
        renderer.getGestureDetector().adjustCenter(new PointF(bounds.centerX(), bounds.centerY()), false);
    }

    //// Banner and bug report

    public void showBannerMessage(String message) {
        // Cancels a pending hide from hideBannerMessage, which is posted with the banner as token,
        // so this message stays up.
        handler.removeCallbacksAndMessages(banner);
        banner.setText(message);
        banner.setVisibility(VISIBLE);
    }

    /**
     * Hides the banner; with a message, shows it for two seconds first.
     */
    public void hideBannerMessage(String message) {
        // A null message hides the banner at once and leaves any pending hide in place.
        if (message == null) {
            banner.setVisibility(GONE);
            return;
        }
        banner.setText(message);
        banner.setVisibility(VISIBLE);
        // Posted with the banner as token so showBannerMessage can cancel it; earlier pending
        // hides are not cancelled here, so the first one due hides the banner.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                banner.setVisibility(GONE);
            }
        }, banner, android.os.SystemClock.uptimeMillis() + 2000);
    }

    void dismissBugReport() {
        mapControls.dismissBugReport();
    }

    //// Lifecycle

    /**
     * Reports the rotation-vector sensor's heading, in degrees from north, while resumed.
     */
    private final SensorEventListener headingListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Builds the rotation matrix from the rotation vector, then reads the azimuth in
            // radians from orientation[0], in the range -π to π.
            float[] rotation = new float[9];
            float[] orientation = new float[3];
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            SensorManager.getOrientation(rotation, orientation);
            if (mapEventListener != null) {
                // Adding 360 and taking the remainder maps -180..180 onto 0..360; for example, -90
                // degrees becomes 270.
                mapEventListener.onOrientationUpdated(new MeridianOrientation((float) ((Math.toDegrees(orientation[0]) + 360) % 360)));
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void onResume() {
        surfaceView.onResume();
        // The surface resumes first, then the renderer, which hands the native side the SVG it
        // last loaded.
        renderer.onResume();
        SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Registered at UI rate while resumed; onPause unregisters it, so no headings are reported
        // while paused.
        sensors.registerListener(headingListener, sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);
    }

    public void onPause() {
        ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(headingListener);
        // Reverses onResume: the sensor stops first, then the renderer, then the surface.
        renderer.onPause();
        surfaceView.onPause();
    }

    public void onDestroy() {
        // Cancels the map request and placemark loads, clears the renderer state, stops both
        // timers and removes every pending handler callback, including banner hides and callout
        // placements.
        reset();
        if (oldLocationTimer != null) {
            oldLocationTimer.cancel();
        }
        if (clearLocationDotTimer != null) {
            clearLocationDotTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    //// GLMapViewListener

    @Override
    public void onTransformUpdated(Matrix transform) {
        // Callout placement is posted to the main handler because it moves a view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                placeCallout();
            }
        });
        if (mapEventListener != null) {
            mapEventListener.onMapTransformChange(transform);
        }
    }

    @Override
    public void onMapFinishedLoading() {
        if (mapEventListener != null) {
            mapEventListener.onMapLoadFinish();
        }
    }

    @Override
    public void onMapParsingError() {
        // A null SVG, or one the renderer rejects, becomes a load error.
        onLoadError(new IOException("Invalid map SVG"));
    }

    @Override
    public void onMapClick() {
        // A map tap ends any selection before the listener hears about it; the listener's result
        // is ignored.
        deselect();
        if (mapClickEventListener != null) {
            mapClickEventListener.onMapClick();
        }
    }

    /**
     * Selects the tapped marker after deselecting the previous one; the marker's own listener
     * hears the tap when the event listener does not handle it.
     */
    @Override
    public void onMarkerClick(Marker marker) {
        deselect();
        // Deselection happens first, so tapping an unselectable marker still clears the previous
        // selection.
        if (!marker.canBeSelected()) {
            return;
        }
        // Stored even when the listener handles the selection, so the next tap deselects it and
        // the listener hears onMarkerDeselect.
        selectedMarker = marker;
        if (markerEventListener == null || !markerEventListener.onMarkerSelect(marker)) {
            // Without a handling listener, the marker's own tap handling runs and the default
            // selection UI is shown; a listener returning true gets neither.
            marker.onTapped();
            showSelection(marker);
        }
    }

    /**
     * Shows what selecting a marker adds: the listener's marker for the selection and, when the
     * marker shows one, a callout whose click goes to onCalloutClick, then to onDirectionsClick.
     */
    private void showSelection(final Marker marker) {
        // Without a marker event listener there is no selection marker.
        selectionMarker = markerEventListener == null ? null : markerEventListener.markerForSelectedMarker(marker);
        if (selectionMarker != null) {
            // Goes through addMarker, so it is dropped while no placemark controller exists yet.
            addMarker(selectionMarker);
        }
        if (!marker.showsCallout()) {
            return;
        }
        if (callout == null) {
            // One callout is inflated on first use and reused for every later selection.
            callout = (MapCallout) LayoutInflater.from(getContext()).inflate(R.layout.mr_map_callout_view, this, false);
            addView(callout);
        }
        callout.setTitle(marker.getCalloutTitle());
        callout.setDetails(marker.getCalloutDetails());
        // The directions button is enabled only when a directions listener exists to receive the
        // click.
        callout.setDirectionsButtonEnabled(directionsEventListener != null);
        callout.setListener(new MapCallout.MapCalloutListener() {
            @Override
            public void onCalloutClicked() {
                // A callout click goes first to onCalloutClick; only when that listener is missing
                // or returns false does it go on to onDirectionsClick.
                if ((markerEventListener == null || !markerEventListener.onCalloutClick(marker)) && directionsEventListener != null) {
                    directionsEventListener.onDirectionsClick(marker);
                }
            }
        });
        callout.setVisibility(VISIBLE);
        placeCallout();
    }

    /**
     * Keeps the callout above the selected marker's point on screen.
     */
    private void placeCallout() {
        // Nothing to place until a callout exists and a marker is selected; a hidden callout with
        // a selection is still moved.
        if (callout == null || selectedMarker == null) {
            return;
        }
        // Cloned so that mapPoints doesn't overwrite the marker's own position array.
        float[] p = selectedMarker.getPosition().clone();
        renderer.getGestureDetector().getMapToScreenMatrix().mapPoints(p);
        // Centres the callout horizontally on the point, with its bottom edge on it; before layout
        // its size is 0, so it sits at the point itself.
        callout.setX(p[0] - callout.getWidth() / 2f);
        callout.setY(p[1] - callout.getHeight());
    }

    private void deselect() {
        // The listener hears the deselection of the stored marker even if it handled the selection
        // itself.
        if (selectedMarker != null && markerEventListener != null) {
            markerEventListener.onMarkerDeselect(selectedMarker);
        }
        selectedMarker = null;
        // The selection marker is removed through the controller; when the controller is null the
        // removal is skipped and only the field is cleared.
        if (selectionMarker != null && placemarkController != null) {
            placemarkController.handleTransaction(new Transaction.Builder().setType(Transaction.Type.REMOVE).addMarker(selectionMarker).build());
        }
        selectionMarker = null;
        if (callout != null) {
            callout.setVisibility(GONE);
        }
    }

    @Override
    public void onOneFingerLongPress(float x, float y) {
        // The press position isn't passed on, and the listener's result is ignored.
        if (mapClickEventListener != null) {
            mapClickEventListener.onLongPress();
        }
    }

    @Override
    public void onTwoFingerLongPress() {
    }

    @Override
    public void onThreeFingerLongPress() {
        // A three-finger long press opens the bug report form; MapControls ignores it while a form
        // is already open.
        mapControls.showBugReport(new BugReportHandler(this));
    }

    @Override
    public void onDoubleTap(float x, float y) {
        // A double tap zooms in by two and a two-finger tap zooms out by two, like the zoom
        // buttons.
        renderer.getGestureDetector().adjustScale(renderer.getScale() * 2);
    }

    @Override
    public void onTwoFingerTap(float x, float y) {
        renderer.getGestureDetector().adjustScale(renderer.getScale() / 2);
    }

    /**
     * Collisions reported by the renderer are ignored by this view.
     */
    @Override
    public void onCollision(String detail) {
    }

    /**
     * Fetches the map's SVG document as text.
     */
    private static class SvgRequest extends MeridianRequest<String> {
        private final String url;

        SvgRequest(String url, Listener<String> listener, ErrorListener errorListener) {
            this.url = url;
            this.listener = listener;
            this.errorListener = errorListener;
        }

        @Override
        protected void execute() throws Exception {
            // A plain GET; the connection is closed in the finally block on every path, error or
            // not.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any 4xx or 5xx status fails with the code and URL instead of reading an error
                // body.
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                try (InputStream in = connection.getInputStream()) {
                    // Reads the whole body into memory and decodes it as UTF-8 before delivering
                    // it.
                    deliver(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
