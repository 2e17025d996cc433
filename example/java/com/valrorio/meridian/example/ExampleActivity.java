/*
 * Example host app: an Activity that points Meridian at the API it is given (the REST stand-in
 * from stubs/ when run as the README says) and shows a MapFragment for a map key, with directions
 * from one placemark to another when both are given. It notes what the map reports in `shown`.
 */
package com.valrorio.meridian.example;

import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.maps.MapFragment;
import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.levelpicker.LevelPickerControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the map fragment from its intent extras in onCreate and acts as both its map and marker
 * listener. Only the load-finish, load-failure and placemark-marker callbacks leave a trace, each
 * adding one line to shown.
 */
public class ExampleActivity extends FragmentActivity implements MapView.MapEventListener, MapView.MarkerEventListener {
    /**
     * Intent extra names. API_URI, APP and MAP are read on every start; FROM, TO_MAP and TO are
     * read only when TO is present.
     */
    public static final String API_URI = "api_uri", APP = "app", MAP = "map", FROM = "from", TO_MAP = "to_map", TO = "to";

    public final List<String> shown = new ArrayList<>();
    /**
     * Public so ExampleRun can reach the MapView after setup.
     */
    public MapFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Meridian is a process-wide singleton, so this base URI holds for every later request the
        // SDK makes. It is set before the fragment is built and added.
        Meridian.getShared().setAPIBaseUri(Uri.parse(getIntent().getStringExtra(API_URI)));
        // Replaces the default PICKER_SEARCH style with the plain floor list.
        Meridian.getShared().setPickerStyle(LevelPickerControl.PickerStyle.PICKER_FLOOR_LIST);
        String app = getIntent().getStringExtra(APP);
        // The map key's parent is the app key, so with app "demo" and map "ground" it prints as
        // demo/ground.
        EditorKey mapKey = EditorKey.forMap(getIntent().getStringExtra(MAP), app);
        MapFragment.Builder builder = new MapFragment.Builder().setAppKey(EditorKey.forApp(app)).setMapKey(mapKey);
        if (getIntent().hasExtra(TO)) {
            // The source placemark is on the start map and the destination on the TO_MAP map, so a
            // route can cross maps. With the extras ExampleRun sends, it runs from
            // demo/ground/lobby to demo/first/room-101.
            builder.setSource(DirectionsSource.forPlacemarkKey(EditorKey.forPlacemark(getIntent().getStringExtra(FROM), mapKey)))
                    .setDestination(DirectionsDestination.forPlacemarkKey(EditorKey.forPlacemark(getIntent().getStringExtra(TO),
                            EditorKey.forMap(getIntent().getStringExtra(TO_MAP), app))));
        }
        fragment = builder.build();
        // Both listeners are attached before the transaction below adds the fragment.
        fragment.setMapEventListener(this);
        fragment.setMarkerEventListener(this);
        FrameLayout content = new FrameLayout(this);
        // The container needs an id for the fragment transaction to target.
        content.setId(View.generateViewId());
        setContentView(content);
        // commitNow runs the transaction before onCreate returns, instead of queueing it on the
        // main looper.
        getSupportFragmentManager().beginTransaction().add(content.getId(), fragment).commitNow();
    }

    @Override
    public void onMapLoadFinish() {
        shown.add("map loaded: " + fragment.getMapView().getMapKey());
    }

    @Override
    public Marker markerForPlacemark(Placemark placemark) {
        // Records each placemark name the map asks about and supplies no marker of its own.
        shown.add("placemark marker: " + placemark.getName());
        return null;
    }

    /**
     * The remaining callbacks ignore their events, except onMapLoadFail, which records the
     * failure. The marker hooks return false or null.
     */
    @Override public void onMapLoadStart() { }
    @Override public void onPlacemarksLoadFinish() { }
    @Override public void onMapRenderFinish() { }
    @Override public void onMapLoadFail(Throwable exception) { shown.add("map failed: " + exception); }
    @Override public void onMapTransformChange(Matrix transform) { }
    @Override public void onLocationUpdated(MeridianLocation location) { }
    @Override public void onOrientationUpdated(MeridianOrientation orientation) { }
    @Override public boolean onMarkerSelect(Marker marker) { return false; }
    @Override public boolean onMarkerDeselect(Marker marker) { return false; }
    @Override public Marker markerForSelectedMarker(Marker markerToSelect) { return null; }
    @Override public boolean onCalloutClick(Marker marker) { return false; }
}
