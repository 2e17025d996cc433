/*
 * Hosts a MapView inside a fragment, passes the view's marker, map, click and directions callbacks
 * on to optional client listeners, and runs directions itself. The Builder checks the keys and
 * packs options, keys, placemark id, source and destination into the argument bundle. onCreate
 * unpacks them and restores route and options from saved state, then onCreateView inflates the
 * layout and pushes the keys and options into the MapView. A destination held in
 * pendingDestination is acted on in onResume: with a source it goes straight to
 * calculateDirections, otherwise startDirections asks for the current location and falls back to a
 * search screen whose result comes back through onActivityResult. The route, current step index,
 * location and orientation feed an OrientationDetector, which reports right or wrong heading as
 * banner messages.
 */
package com.valrorio.meridian.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.location.DefaultOrientationDetector;
import com.valrorio.meridian.location.LocationRequest;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.location.OrientationDetector;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsOptions;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.RouteStep;
import com.valrorio.meridian.maps.directions.TransportType;
import com.valrorio.meridian.search.SearchActivity;
import com.valrorio.meridian.tags.TagMarker;
import com.valrorio.meridian.util.Strings;

/**
 * This fragment extends the {@link Fragment} class to display a {@link MapView}.
 * <p>
 * Create it with {@link MapFragment.Builder}, providing a map key or an app key,
 * and optionally map options, directions options, a placemark id, a directions
 * source and a directions destination.
 */

public class MapFragment extends Fragment implements
        MapView.MarkerEventListener,
        MapView.DirectionsEventListener,
        MapView.MapEventListener,
        MapView.MapClickEventListener,
        OrientationDetector.Listener {
    /**
     * Logger tagged for the maps feature; used for the step-index debug line and the reroute
     * warning.
     */
    private static final MeridianLogger logger = MeridianLogger.forTag("MapFragment").andFeature(MeridianLogger.Feature.MAPS);
    /**
     * Request code that ties the search screen opened by launchSearch to its result in
     * onActivityResult; results with any other code go straight to the superclass.
     */
    private static final int searchRequestCode = 56;
    /**
     * Null until onCreateView succeeds, and stays null when inflation was given up because OpenGL
     * is unsupported, so the lifecycle methods check it before use.
     */
    private MapView mapView;
    /**
     * Options owned by the fragment. The getters return new instances built from them, and the
     * setters merge into them and push them to the MapView once it exists.
     */
    private MapOptions mapOptions = null;
    private DirectionsOptions directionsOptions = null;
    private EditorKey appKey;
    private EditorKey mapKey;
    private String placemarkId;
    /**
     * Route from the latest directions response or from saved state, cleared when directions
     * close; together with routeStepIndex it picks the step that orientation is checked against.
     */
    private Route route;
    private int routeStepIndex = 0;
    /**
     * Set by onDirectionsReroute, copied into the next Directions build and then cleared, so only
     * that one request is marked as a reroute.
     */
    private boolean reroute = false;
    /**
     * Latest directions request; calculateDirections and startDirections cancel it before starting
     * anything new.
     */
    private Directions directions;
    /**
     * Start point from the Builder arguments; when set, onResume routes a pending destination from
     * it instead of from the current location. startDirections clears it.
     */
    private DirectionsSource source;
    /**
     * Destination whose routing was put off, because there was no activity yet or because it came
     * in the arguments; onResume picks it up.
     */
    private DirectionsDestination pendingDestination;
    private OrientationDetector orientationDetector;
    /**
     * Current-location lookup started by startDirections; while it runs, further startDirections
     * calls return early, and onStop cancels it.
     */
    private LocationRequest locationRequest;

    /**
     * MapView events are first offered to these optional client listeners; some callbacks add
     * default behaviour when no listener is set or the listener does not handle the event.
     */
    private MapView.MapEventListener mapEventListener;
    private MapView.MapClickEventListener mapClickEventListener;
    private MapView.DirectionsEventListener directionsEventListener;
    private MapView.MarkerEventListener markerEventListener;
    /**
     * Latest location and orientation reported by the MapView, kept for checkRouteOrientation.
     */
    private MeridianLocation location;
    private MeridianOrientation orientation;

    /**
     * Opens the search screen so the user can pick a starting point. The destination rides along
     * in the intent extras and comes back in the result data, so onActivityResult can pair the
     * chosen source with it. A null destination passes null search exclusions.
     */
    private void launchSearch(final DirectionsDestination destination) {
        Intent intent = SearchActivity.createIntent(getActivity(), appKey, destination == null ? null : destination.getSearchExclusions());
        intent.putExtra("meridian.PendingDestinationKey", destination);
        startActivityForResult(intent, searchRequestCode);
    }

    /**
     * Builds and runs a directions request from source to destination. Any earlier request is
     * cancelled first so its callbacks cannot overwrite the new route. With no activity attached,
     * the destination is parked in pendingDestination for onResume to retry.
     */
    private void calculateDirections(DirectionsDestination destination, DirectionsSource source) {
        if (directions != null) {
            directions.cancel();
        }

        if (getActivity() == null) {
            pendingDestination = destination;
            return;
        }
        pendingDestination = null;

        // Relays each stage of the request to the MapView; on completion it also keeps the route
        // and restarts step tracking.
        Directions.DirectionsRequestListener listener = new Directions.DirectionsRequestListener() {
            @Override
            public void onDirectionsRequestStart() {
                mapView.onDirectionsRequestStart();
            }

            @Override
            public void onDirectionsRequestComplete(DirectionsResponse response) {
                // Needs a response with at least one route; the first one becomes the active route
                // and tracking starts at step 0.
                route = response.getRoutes().get(0);
                routeStepIndex = 0;

                mapView.onDirectionsRequestComplete(response);
            }

            @Override
            public void onDirectionsRequestError(Throwable throwable) {
                mapView.onDirectionsRequestError(throwable);
            }

            @Override
            public void onDirectionsRequestCanceled() {
                mapView.onDirectionsRequestCanceled();
            }
        };

        // The transport type follows the accessibility setting read through the current activity,
        // and the reroute flag is copied in before it is reset.
        directions = new Directions.Builder()
                .setAppKey(appKey)
                .setDestination(destination)
                .setListener(listener)
                .setTransportType(isAccessibleRoute() ? TransportType.ACCESSIBLE : TransportType.WALKING)
                .setReroute(reroute)
                .setSource(source)
                .build();
        // Cleared right after the build so a later ordinary request is not sent as a reroute.
        reroute = false;
        directions.calculate();
    }

    private boolean isAccessibleRoute() {
        // Asks the MapView whether accessible routing is on for the current activity.
        return MapView.isAccessible(getActivity());
    }

    /**
     * Asks the detector whether the latest location and orientation agree with the current route
     * step; the answer comes back through onOrientationRight or onOrientationWrong. Does nothing
     * without a detector or a route, and routeStepIndex must be a valid index into the route's
     * steps.
     */
    private void checkRouteOrientation() {
        if (orientationDetector == null || route == null) return;
        RouteStep step = route.getSteps().get(routeStepIndex);
        orientationDetector.checkOrientation(location, orientation, step);
    }

    /**
     * Collects the fragment's creation arguments; every setter is optional, but build needs a map
     * key or an app key.
     */
    public static class Builder {
        MapOptions mapOptions;
        DirectionsOptions directionsOptions;
        EditorKey appKey;
        EditorKey mapKey;
        DirectionsSource source;
        DirectionsDestination destination;
        String placemarkId;


        public Builder setMapOptions(MapOptions mapOptions) {
            this.mapOptions = mapOptions;
            return this;
        }

        public Builder setDirectionsOptions(DirectionsOptions directionsOptions) {
            this.directionsOptions = directionsOptions;
            return this;
        }

        public Builder setAppKey(EditorKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setMapKey(EditorKey mapKey) {
            this.mapKey = mapKey;
            return this;
        }

        public Builder setPlacemarkId(String placeId) {
            this.placemarkId = placeId;
            return this;
        }

        /**
         * The location where the directions start
         */
        public Builder setSource(DirectionsSource source) {
            this.source = source;
            return this;
        }

        /**
         * This is the location where this direction ends
         *
         */
        public Builder setDestination(DirectionsDestination destination) {
            this.destination = destination;
            return this;
        }


        /**
         * Packs every setting into the fragment's argument bundle, where onCreate reads it back,
         * filling missing options with defaults. When a map key is set, its parent is stored as
         * the app key in place of any app key given. A destination alone is allowed and is routed
         * from the user's location, but a source without a destination is rejected.
         */
        public MapFragment build() {
            // Either a map key or an app key must be set
            if (mapKey == null && appKey == null) {
                throw new IllegalStateException("You need to provide a mapKey or appKey");
            }

            MapFragment fragment = new MapFragment();
            // A new fragment normally has no arguments yet; any bundle it already has is reused
            // and added to.
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }

            if (mapOptions == null) {
                mapOptions = MapOptions.getDefaultOptions();
            }
            args.putSerializable("meridian.mapOptions", mapOptions);

            if (directionsOptions == null) {
                directionsOptions = DirectionsOptions.getDefaultOptions();
            }
            args.putSerializable("meridian.directionsOptions", directionsOptions);

            // Example: setMapKey(k) with setAppKey(a) stores k and k.getParent() and ignores a;
            // setAppKey(a) alone stores only a.
            if (mapKey != null) {
                args.putSerializable("meridian.MapKey", mapKey);
                args.putSerializable("meridian.AppKey", mapKey.getParent());
            } else if (appKey != null) {
                args.putSerializable("meridian.AppKey", appKey);
            }

            // A null or empty placemark id is left out, so onCreate reads null for it.
            if (!Strings.isNullOrEmpty(placemarkId)) {
                args.putString("meridian.PlacemarkKey", placemarkId);
            }

            // Example: setSource(s) without setDestination throws here; setDestination(d) alone
            // simply leaves FromKey absent.
            if (source != null && destination == null) {
                throw new IllegalArgumentException("destination must not be null.");
            }

            if (source != null) {
                args.putSerializable("meridian.FromKey", source);
            }

            if (destination != null) {
                args.putSerializable("meridian.PendingDestinationKey", destination);
            }

            fragment.setArguments(args);
            return fragment;

        }
    }

    public MapOptions getMapOptions() {
        // Returns a new MapOptions built from the fragment's own options, so changes reach the map
        // only through setMapOptions; otherwise falls back to the MapView's options, then to
        // defaults.
        if (mapOptions != null) {
            return new MapOptions(mapOptions);
        } else if (mapView != null) {
            return mapView.getOptions();
        } else {
            return MapOptions.getDefaultOptions();
        }
    }

    public void setMapOptions(MapOptions options) {
        // Creates default options if none are held, merges the given ones in with set, and pushes
        // the result to the MapView if it exists; before then onCreateView applies them.
        if (mapOptions == null) {
            mapOptions = MapOptions.getDefaultOptions();
        }
        mapOptions.set(options);

        if (mapView != null) {
            mapView.setOptions(mapOptions);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public DirectionsOptions getDirectionsOptions() {
        // Same order as getMapOptions: a new instance from the fragment's own options, then the
        // MapView's, then defaults.
        if (directionsOptions != null) {
            return new DirectionsOptions(directionsOptions);
        } else if (mapView != null) {
            return mapView.getDirectionsOptions();
        } else {
            return DirectionsOptions.getDefaultOptions();
        }
    }

    public void setDirectionsOptions(DirectionsOptions options) {
        // Same merge-then-push approach as setMapOptions, for the directions options.
        if (directionsOptions == null) {
            directionsOptions = DirectionsOptions.getDefaultOptions();
        }
        directionsOptions.set(options);

        if (mapView != null) {
            mapView.setDirectionsOptions(directionsOptions);
        }
    }

    public MapView getMapView() {
        // Null before onCreateView, or after inflation was given up because OpenGL is unsupported.
        return mapView;
    }

    /**
     * Set listener for handling marker events
     */
    public void setMarkerEventListener(MapView.MarkerEventListener listener) {
        markerEventListener = listener;
    }

    /**
     * Set listener for handling events related to directions
     */
    public void setDirectionsEventListener(MapView.DirectionsEventListener listener) {
        directionsEventListener = listener;
    }

    /**
     * Set listener to handle map loading, rendering and location notifications
     */
    public void setMapEventListener(MapView.MapEventListener listener) {
        mapEventListener = listener;
    }

    /**
     * Set listener for handling the tap, long press and button click events
     */
    public void setMapClickEventListener(MapView.MapClickEventListener listener) {
        mapClickEventListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options already set on the fragment before this point win over those in the arguments;
        // defaults cover a missing argument; saved-state options then replace both.
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built with the Builder, so the argument bundle exists.
        appKey = (EditorKey) getArguments().getSerializable("meridian.AppKey");
        mapKey = (EditorKey) getArguments().getSerializable("meridian.MapKey");
        placemarkId = getArguments().getString("meridian.PlacemarkKey", null);

        if (mapOptions == null) {
            mapOptions = (MapOptions) getArguments().getSerializable("meridian.mapOptions");
        }
        if (mapOptions == null) {
            mapOptions = MapOptions.getDefaultOptions();
        }

        if (directionsOptions == null) {
            directionsOptions = (DirectionsOptions) getArguments().getSerializable("meridian.directionsOptions");
        }
        if (directionsOptions == null) {
            directionsOptions = DirectionsOptions.getDefaultOptions();
        }

        // On recreation, the route, step index and reroute flag come back from the state saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            route = (Route) savedInstanceState.getSerializable("meridian.RouteKey");
            routeStepIndex = savedInstanceState.getInt("meridian.RouteStepKey", 0);
            reroute = savedInstanceState.getBoolean("meridian.RouteReRoute", false);

            MapOptions savedMapOptions = (MapOptions) savedInstanceState.getSerializable("meridian.mapOptions");
            if (savedMapOptions != null) {
                mapOptions = savedMapOptions;
            }

            DirectionsOptions savedDirectionsOptions = (DirectionsOptions) savedInstanceState.getSerializable("meridian.directionsOptions");
            if (savedDirectionsOptions != null) {
                directionsOptions = savedDirectionsOptions;
            }
        }
        // Source and pending destination from the arguments are used only when no route was
        // restored, so a recreated fragment that already shows a route does not request directions
        // again.
        if (route == null) {
            if (getArguments().getSerializable("meridian.FromKey") != null) {
                source = (DirectionsSource) getArguments().getSerializable("meridian.FromKey");
            }

            if (getArguments().getSerializable("meridian.PendingDestinationKey") != null) {
                pendingDestination = (DirectionsDestination) getArguments().getSerializable("meridian.PendingDestinationKey");
            }
        }
        // The detector calls back into this fragment, which shows or hides the reorientation
        // banner.
        orientationDetector = new DefaultOrientationDetector();
        orientationDetector.setListener(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the route, step index and reroute flag only when the MapView is showing a route;
        // the options are saved from the fragment, falling back to the MapView's.
        super.onSaveInstanceState(outState);

        if (mapView != null) {
            if (mapView.getRoute() != null) {
                outState.putSerializable("meridian.RouteKey", mapView.getRoute());
                outState.putInt("meridian.RouteStepKey", mapView.getRouteStepIndex());
                outState.putBoolean("meridian.RouteReRoute", reroute);
            }
        }

        outState.putSerializable("meridian.mapOptions", mapOptions != null ? mapOptions : mapView != null ? mapView.getOptions() : null);
        outState.putSerializable("meridian.directionsOptions", directionsOptions != null ? directionsOptions : mapView != null ? mapView.getDirectionsOptions() : null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the map layout. If inflation fails and the innermost cause is
        // OpenGLNotSupportedException, the fragment removes itself and returns null instead of
        // crashing; other inflation errors are rethrown.
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.mr_map_fragment, container, false);
        } catch (InflateException e) {
            Throwable rootCause = e;
            // Walks the cause chain to its innermost throwable, because the OpenGL exception may
            // be wrapped by the inflater.
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                rootCause = cause;
            }
            if (rootCause instanceof MapView.OpenGLNotSupportedException) {
                // commitAllowingStateLoss lets the removal go through even if the fragment manager
                // has already saved its state.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                throw e;
            }
        }

        if (rootView == null) {
            return null;
        }

        // The fragment registers itself for all four MapView event types so it can act on them
        // before the client listeners do.
        mapView = rootView.findViewById(R.id.mr_mapview);
        mapView.setMapEventListener(this);
        mapView.setDirectionsEventListener(this);
        mapView.setMarkerEventListener(this);
        mapView.setMapClickEventListener(this);
        mapView.setAppKey(appKey);
        if (!Strings.isNullOrEmpty(placemarkId)) mapView.setPlacemarkId(placemarkId);
        // If the fragment holds no options it adopts the view's; otherwise its own are pushed to
        // the view.
        if (mapOptions == null) {
            mapOptions = mapView.getOptions();
        } else {
            mapView.setOptions(mapOptions);
        }
        if (directionsOptions == null) {
            directionsOptions = mapView.getDirectionsOptions();
        } else {
            mapView.setDirectionsOptions(directionsOptions);
        }
        // The map key is applied last, after the app key, placemark id and options.
        mapView.setMapKey(mapKey);

        return rootView;
    }

    @Override
    public void onResume() {
        // Resumes the MapView and retries a deferred destination: with a stored source it is
        // routed from there, otherwise from the current location through startDirections.
        super.onResume();

        if (mapView == null) return;
        mapView.onResume();

        if (pendingDestination != null) {
            if (source != null) {
                onSourceResult(pendingDestination, source);
            } else {
                startDirections(pendingDestination);
            }
        }
    }

    @Override
    public void onPause() {
        // The MapView is paused before the superclass call; mapView is null if inflation was
        // abandoned.
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled lookup reports CANCELED, which the listener in startDirections ignores, so
        // no search or directions start while the fragment is stopped.
        if (locationRequest != null && locationRequest.isRunning()) {
            locationRequest.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the MapView before the superclass call.
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Starts directions to the given destination, using the current location as the source
     * or letting the user search for one.
     *
     * @param destination where the directions end.
     */
    @SuppressWarnings("WeakerAccess")
    public void startDirections(final DirectionsDestination destination) {
        // Cancels any earlier directions request before starting the location lookup.
        if (directions != null) {
            directions.cancel();
        }

        // A running location lookup already drives this flow, so repeated calls are ignored while
        // it runs.
        if (locationRequest != null && locationRequest.isRunning()) {
            return;
        }
        // Cleared so onResume will not reuse a Builder source for this or later destinations.
        source = null;

        if (getActivity() == null) {
            pendingDestination = destination;
            return;
        }
        pendingDestination = null;

        // Tells the MapView a request has begun before the location lookup, which may take a
        // while.
        mapView.onDirectionsRequestStart();

        LocationRequest.LocationRequestListener locationRequestListener = new LocationRequest.LocationRequestListener() {
            @Override
            public void onResult(MeridianLocation meridianLocation) {
                // A fix older than 10000 ms counts as stale; for example, an age of 12000 opens
                // the search screen, while 4000 routes from that map point.
                if (meridianLocation != null && meridianLocation.getAgeMillis() <= 10000) {
                    onSourceResult(
                            destination,
                            DirectionsSource.forMapPoint(meridianLocation.getMapKey(), meridianLocation.getPoint())
                    );
                } else {
                    launchSearch(destination);
                }
            }

            @Override
            public void onError(LocationRequest.ErrorType errorType) {
                // CANCELED is ignored, which covers the cancel in onStop; any other error lets the
                // user search for a start point instead.
                if (errorType != LocationRequest.ErrorType.CANCELED) {
                    launchSearch(destination);
                }
            }
        };
        locationRequest = LocationRequest.requestCurrentLocation(getActivity(), appKey, locationRequestListener);

    }

    @SuppressWarnings("WeakerAccess")
    public void endDirections() {
        if (directions == null) return;
        directions.cancel();

        mapView.endDirections();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the search screen result. On RESULT_OK it builds a source from the chosen
        // placemark and routes to the destination carried in the result data. Whatever the result
        // code, it then tells the MapView the request was cancelled.
        if (requestCode == searchRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                DirectionsDestination originalDestination =
                        (DirectionsDestination) data.getSerializableExtra("meridian.PendingDestinationKey");
                DirectionsSource result;

                final Placemark pm = SearchActivity.getSearchResult(data).getPlacemark();
                // A placemark reporting isInvalid becomes a source by its key; any other becomes a
                // map point from its key's parent and its x, y coordinates.
                if (pm.isInvalid()) {
                    result = DirectionsSource.forPlacemarkKey(pm.getKey());
                } else {
                    result = DirectionsSource.forMapPoint(pm.getKey().getParent(), new PointF(pm.getX(), pm.getY()));
                }
                onSourceResult(originalDestination, result);
            }
            mapView.onDirectionsRequestCanceled();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overridable step between picking a source and calculating directions; onResume and
     * onActivityResult both route through it.
     */
    protected void onSourceResult(DirectionsDestination destination, DirectionsSource source) {
        calculateDirections(destination, source);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //// MapView.MarkerEventListener implementation
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onMarkerSelect(Marker marker) {
        // The client listener decides first and its answer is returned. Without one, a marker
        // whose placemark links to another map switches the map and counts as handled; a placemark
        // without a related map returns false; a marker with no placemark counts as handled only
        // if it is a ClusteredMarker.
        if (markerEventListener != null) {
            return markerEventListener.onMarkerSelect(marker);
        }

        // Try to get map from placemark
        Placemark pm = mapView.getAssociatedPlacemark(marker);
        if (pm != null) {
            EditorKey mapKey = pm.getRelatedMapKey();
            if (mapKey != null) {
                getMapView().setMapKey(mapKey);
                return true;
            } else {
                return false;
            }
        } else return marker instanceof ClusteredMarker;
    }

    @Override
    public boolean onMarkerDeselect(Marker marker) {
        // Deselect, callout clicks and marker lookups are handed on whole; without a listener they
        // return false or null.
        return markerEventListener != null && markerEventListener.onMarkerDeselect(marker);
    }

    @Override
    public Marker markerForPlacemark(Placemark placemark) {
        return markerEventListener != null ? markerEventListener.markerForPlacemark(placemark) : null;
    }

    @Override
    public Marker markerForSelectedMarker(Marker markerToSelect) {
        return markerEventListener != null ? markerEventListener.markerForSelectedMarker(markerToSelect) : null;
    }

    @Override
    public boolean onCalloutClick(Marker marker) {
        return markerEventListener != null && markerEventListener.onCalloutClick(marker);
    }

    //////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////
    //// MapView.MapEventListener implementation
    //////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onMapLoadStart() {
        // Map load and render events are only forwarded; nothing happens when no listener is set.
        if (mapEventListener != null) mapEventListener.onMapLoadStart();
    }

    @Override
    public void onMapLoadFinish() {
        if (mapEventListener != null) mapEventListener.onMapLoadFinish();
    }

    @Override
    public void onPlacemarksLoadFinish() {
        if (mapEventListener != null) mapEventListener.onPlacemarksLoadFinish();
    }

    @Override
    public void onMapRenderFinish() {
        if (mapEventListener != null) mapEventListener.onMapRenderFinish();
    }

    @Override
    public void onMapLoadFail(Throwable exception) {
        // With a client listener only the listener is told. Otherwise, while the fragment is
        // attached, an alert shows the exception's localized message, or the generic invalid-map
        // string when the exception is null or has no message.
        if (mapEventListener != null) {
            mapEventListener.onMapLoadFail(exception);
        } else if (isAdded()) {
            String errorMessage;
            if (exception != null && !Strings.isNullOrEmpty(exception.getLocalizedMessage())) {
                errorMessage = exception.getLocalizedMessage();
            } else {
                errorMessage = getString(R.string.mr_error_invalid_map);
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle(FontUtil.typeface(FontUtil.getBoldFont(getContext()), getString(R.string.mr_error_title)))
                    .setMessage(FontUtil.typeface(FontUtil.getFont(getContext()), errorMessage))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(FontUtil.typeface(FontUtil.getBoldFont(getContext()), getString(R.string.mr_ok)), null)
                    .show();
        }
    }

    @Override
    public void onMapTransformChange(Matrix transform) {
        if (mapEventListener != null) mapEventListener.onMapTransformChange(transform);
    }

    @Override
    public void onLocationUpdated(MeridianLocation location) {
        // Stores the location and checks route orientation again before forwarding it.
        this.location = location;
        orientationUpdated();

        if (mapEventListener != null) mapEventListener.onLocationUpdated(location);
    }

    @Override
    public void onOrientationUpdated(MeridianOrientation orientation) {
        // Stores the orientation and checks the route against it again, just as for location
        // updates.
        this.orientation = orientation;
        orientationUpdated();

        if (mapEventListener != null) mapEventListener.onOrientationUpdated(orientation);
    }

    private void orientationUpdated() {
        checkRouteOrientation();
    }

    //////////////////////////////////
    //// MapClickEventListener implementation
    //////////////////////////////////
    @Override
    public boolean onLocationButtonClick() {
        // Button, tap and long-press events go only to the client listener; without one they
        // return false.
        return mapClickEventListener != null && mapClickEventListener.onLocationButtonClick();
    }

    @Override
    public boolean onOverviewButtonClick() {
        return mapClickEventListener != null && mapClickEventListener.onOverviewButtonClick();
    }

    @Override
    public boolean onMapClick() {
        return mapClickEventListener != null && mapClickEventListener.onMapClick();
    }

    @Override
    public boolean onLongPress() {
        return mapClickEventListener != null && mapClickEventListener.onLongPress();
    }

    //////////////////////////////////
    //// MapView.DirectionsEventListener implementation
    //////////////////////////////////
    @Override
    public void onDirectionsReroute() {
        // Marks the next request as a reroute and restarts directions to the same destination from
        // the current location. A friend destination refreshes its initial location first. A route
        // set directly on the MapView has no Directions object, so in that case only a warning is
        // logged.
        reroute = true;
        if (directions == null) {
            logger.w("Failed to re-route because directions are not known. This is usually caused by using mapView.setRoute with mapFragment. Use StartDirections instead.");
            return;
        }

        if (directions.getDestination() instanceof DirectionsDestination.FriendPoint) {
            ((DirectionsDestination.FriendPoint) directions.getDestination()).updateInitialLocation();
        }
        startDirections(directions.getDestination());
    }

    @Override
    public boolean onDirectionsClick(Marker marker) {
        // The client listener goes first and true from it ends here. Otherwise the destination is
        // picked from the marker: its placemark (by key when isInvalid, else by map point), a
        // tag's beacon, or a user marker's x, y position on the map shown. In these cases
        // the method returns false.
        if (directionsEventListener != null && directionsEventListener.onDirectionsClick(marker)) {
            return true;
        }

        // Start directions to the marker's placemark, tag or position
        Placemark placemark = mapView.getAssociatedPlacemark(marker);
        if (placemark != null) {
            if (placemark.isInvalid()) {
                startDirections(DirectionsDestination.forPlacemarkKey(placemark.getKey()));
            } else {
                startDirections(DirectionsDestination.forMapPoint(placemark.getKey().getParent(), new PointF(placemark.getX(), placemark.getY())));
            }
        } else if (marker instanceof TagMarker) {
            startDirections(DirectionsDestination.forTag(((TagMarker) marker).getTagBeacon()));
        } else if (mapView.getUserMarkers() != null && mapView.getUserMarkers().contains(marker)) {
            startDirections(DirectionsDestination.forMapPoint(mapView.getMapKey(), new PointF(marker.getPosition()[0], marker.getPosition()[1])));
        }

        return false;
    }

    @Override
    public boolean onDirectionsStart() {
        // Handled only if a client listener exists and returns true.
        return directionsEventListener != null && directionsEventListener.onDirectionsStart();
    }

    @Override
    public boolean onRouteStepIndexChange(int index) {
        // If the client handles the change, the fragment's step index is left as it was. Otherwise
        // it stores the index and checks orientation against the new step.
        logger.d("Step index changed to %d", index);
        if (directionsEventListener != null && directionsEventListener.onRouteStepIndexChange(index)) {
            return true;
        } else {
            // check route orientation
            routeStepIndex = index;
            checkRouteOrientation();
            return false;
        }
    }

    @Override
    public boolean onDirectionsClosed() {
        // Clears the route in both fragment and view, resets the orientation detector and hides
        // its banner. Returns true only when a listener exists and its onDirectionsClosed returns
        // true.
        route = null;
        if (mapView != null) {
            mapView.setRoute(null, 0);
        }

        if (orientationDetector != null) {
            orientationDetector.reset();
            if (mapView != null) {
                mapView.hideBannerMessage(null);
            }
        }

        return directionsEventListener != null && directionsEventListener.onDirectionsClosed();
    }

    @Override
    public boolean onDirectionsError(Throwable throwable) {
        // Handled only if a client listener exists and returns true.
        return directionsEventListener != null && directionsEventListener.onDirectionsError(throwable);
    }

    @Override
    public void onUseAccessiblePathsChange() {
        // Rebuilds the current request from the existing one, with the transport type matching the
        // new accessibility setting, and calculates it again; the old request is cancelled first.
        if (directionsEventListener != null) directionsEventListener.onUseAccessiblePathsChange();
        if (directions != null) {
            directions.cancel();
            directions = new Directions.Builder(directions)
                    .setTransportType(isAccessibleRoute() ? TransportType.ACCESSIBLE : TransportType.WALKING)
                    .build();
            directions.calculate();
        }
    }

    ///////////////////////////////////////
    //// Orientation
    ///////////////////////////////////////

    @Override
    public void onOrientationRight() {
        // The banner changes only while the fragment is visible: a finished message on a correct
        // heading, a reorient prompt on a wrong one.
        if (isVisible()) {
            getMapView().hideBannerMessage(getString(R.string.mr_reorient_finished));
        }
    }

    @Override
    public void onOrientationWrong() {
        if (isVisible()) {
            getMapView().showBannerMessage(getString(R.string.mr_reorient_yourself));
        }
    }
}
