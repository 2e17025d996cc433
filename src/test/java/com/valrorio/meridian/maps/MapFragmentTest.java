/*
 * Drives a MapFragment in a Robolectric activity against a stub REST server. Each test starts from
 * directions on the ground map to a placemark on the first map. Tests then step the route, feed
 * GPS fixes and rotation-vector events, and tap the level picker, markers and callouts. They check
 * the map shown, the route step, the reorientation banner, reroute queries and the search activity
 * launched. All waiting goes through await, and simulateFix turns map coordinates into fixes;
 * tearDown restores the shared picker style.
 */
package com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.search.SearchActivity;
import com.valrorio.meridian.stubs.RestStubServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.LocationTweak;
import com.valrorio.meridian.maps.directions.DirectionsControl;
import com.valrorio.meridian.maps.levelpicker.LevelPickerControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private final EditorKey ground = EditorKey.forMap("ground", "demo");
    private final EditorKey first = EditorKey.forMap("first", "demo");
    private RestStubServer server;
    private MapView mapView;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new RestStubServer(Paths.get("stubs/rest-data"));
        // The floor-list picker is the one levelPickerSwitchesTheMap clicks through; tearDown sets
        // the style back to PICKER_SEARCH for other tests.
        Meridian.getShared().setPickerStyle(LevelPickerControl.PickerStyle.PICKER_FLOOR_LIST);
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 encodes OpenGL ES 2.0, with the major version in the high 16 bits, and is
        // reported as the device's supported version.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // A rotation-vector sensor must exist for face() to send events to the map's listeners.
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        showDirectionsTo("room-101");
        // Every test begins with ground loaded and a route computed; await gives up silently after
        // about 5 s, so a stub failure shows up in the test's own asserts.
        await(() -> mapView.mapLoaded.get() && mapView.getRoute() != null);
    }

    /** Shows a MapFragment of ground with directions from a point there to the given placemark of first. */
    private void showDirectionsTo(String placemarkId) {
        MapFragment fragment = new MapFragment.Builder().setMapKey(ground)
                .setSource(DirectionsSource.forMapPoint(ground, new PointF(50, 100)))
                .setDestination(DirectionsDestination.forPlacemarkKey(EditorKey.forPlacemark(placemarkId, first))).build();
        // commitNow runs the transaction at once, so the fragment's map view exists on the next
        // line; calling this again replaces both the fragment and mapView.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        mapView = fragment.getMapView();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms sleep and a main-looper idle; the condition is
        // checked before each round, so a condition that already holds returns at once.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        server.stop();
        Meridian.getShared().setPickerStyle(LevelPickerControl.PickerStyle.PICKER_SEARCH);
    }

    @Test
    public void directionsToAPlacemarkGiveARouteWhoseStepOnTheOtherMapShowsThatMap() throws Exception {
        assertEquals(ground, mapView.getMapKey());
        assertTrue(mapView.getRoute().getSteps().size() > 1);
        assertEquals(first, mapView.getRoute().getDestinationMap());
        child(mapView, DirectionsControl.class).findViewById(R.id.mr_next_step).performClick(); // onto the lift, on first
        // The step index changes at once, while the switch to first finishes only after that map
        // loads, and the index must survive the switch.
        assertEquals(1, mapView.getRouteStepIndex());
        await(() -> mapView.mapLoaded.get() && first.equals(mapView.getMapKey()));
        assertEquals(first, mapView.getMapKey());
        assertEquals(1, mapView.getRouteStepIndex());
    }

    /** Taps the location button and hands the request a GPS fix at map point x, y of ground or first. */
    private void locateAt(EditorKey map, float x, float y) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The report object is compared by reference below, so the wait ends only once a new fix
        // has produced a new report.
        Object before = mapView.locationReportData;
        mapView.mapControls.locationButton.performClick();
        simulateFix(map.equals(ground) ? -0.1 : -0.099, x, y); // the maps' origins, 10 units a meter
        // Also waits for the fix's map to be loaded and shown, since a fix on first switches the
        // view away from ground.
        await(() -> mapView.mapLoaded.get() && map.equals(mapView.getMapKey()) && mapView.locationReportData != before);
    }

    private void simulateFix(double originLongitude, float x, float y) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Map y grows southward at 10 units a metre, and a degree of latitude is about 111320 m;
        // for example y = 10 is 1 m, so the latitude drops by about 0.000009 degrees.
        fix.setLatitude(51.5 - y / 10 / 111320d);
        // A degree of longitude is shorter by cos(51.5°) ≈ 0.6225, about 69300 m; for example x =
        // 390 is 39 m, which adds about 0.000563 degrees to the origin.
        fix.setLongitude(originLongitude + x / 10 / (111320d * Math.cos(Math.toRadians(51.5))));
        // Stamped with the current elapsed time, so the fix's age is zero.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    @Test
    public void locationAlongALaterStepMovesTheRouteThereAndAHeadingAwayShowsTheBannerOnceItHolds() throws Exception {
        // Two fixes place the user on first along the route; the second, between the lift and room
        // 101, is expected to move the route to step 2.
        locateAt(first, 200, 180); // off the lift
        locateAt(first, 140, 105); // half way to room 101
        assertEquals(2, mapView.getRouteStepIndex());

        float step = mapView.getRoute().getSteps().get(2).getHeading();
        // Facing opposite to step 2's heading must not show the banner at once, only after the
        // wrong-orientation delay has passed.
        face(step + 180);
        assertEquals("", bannerText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationTweak.getShared().getWrongOrientationDelay()));
        assertEquals(activity.getString(R.string.mr_reorient_yourself), bannerText());

        face(step);
        // Turning back keeps the reorient text for exactly the right-orientation delay: one
        // millisecond short it is unchanged, and at the full delay it switches to the finished
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationTweak.getShared().getRightOrientationDelay() - 1));
        assertEquals(activity.getString(R.string.mr_reorient_yourself), bannerText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(activity.getString(R.string.mr_reorient_finished), bannerText());
    }

    /** Sends a rotation-vector event that turns the device to the heading in degrees. */
    private void face(double heading) {
        // The event is the unit quaternion for a turn of minus the heading about the z axis, (0,
        // 0, sin(-a/2), cos(-a/2)); for example 90 degrees gives z ≈ -0.707 and w ≈ 0.707.
        double angle = Math.toRadians(heading);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                .setValues(new float[] {0, 0, (float) Math.sin(-angle / 2), (float) Math.cos(-angle / 2)}).build());
    }

    /** The banner's text while it shows, else "". */
    private String bannerText() {
        TextView banner = null;
        for (int i = 0; i < mapView.getChildCount(); i++) {
            // Matches the exact TextView class, so subclasses such as buttons or edit texts are
            // skipped; the last matching direct child wins, and one must exist.
            if (mapView.getChildAt(i).getClass() == TextView.class) banner = (TextView) mapView.getChildAt(i);
        }
        return banner.getVisibility() == android.view.View.VISIBLE ? banner.getText().toString() : "";
    }

    @Test
    public void locationFarOffTheRouteAsksForARerouteFromThere() throws Exception {
        // The point 390, 10 on ground lies far from the route to first.
        locateAt(ground, 390, 10);
        simulateFix(-0.1, 390, 10); // for the reroute's own location request
        // The first directions query is the one made in setUp; the second is the reroute, which
        // must start from the fix's x.
        await(() -> server.getDirectionsQueries().size() == 2);
        assertTrue(server.getDirectionsQueries().get(1).contains("reroute=true"));
        assertTrue(server.getDirectionsQueries().get(1).contains("from_x=390"));
    }

    @Test
    public void directionsToAnUnknownPlacemarkShowAnError() throws Exception {
        // Replaces the fragment built in setUp, and mapView with it, so the assertions look at the
        // new view.
        showDirectionsTo("nowhere");
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.mr_error_title),
                shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertEquals(null, mapView.getRoute());
    }

    @Test
    public void levelPickerSwitchesTheMap() throws Exception {
        LevelPickerControl picker = child(mapView, LevelPickerControl.class);
        picker.toggleExpanded();
        child(picker, ListView.class).performItemClick(null, 0, 0); // the highest floor is on top
        await(() -> mapView.mapLoaded.get() && first.equals(mapView.getMapKey()));
        assertEquals(first, mapView.getMapKey());
        assertTrue(mapView.mapLoaded.get());
    }

    @Test
    public void directionsToAUserMarkerEndOnTheMapShown() throws Exception {
        LevelPickerControl picker = child(mapView, LevelPickerControl.class);
        picker.toggleExpanded();
        child(picker, ListView.class).performItemClick(null, 0, 0);
        await(() -> mapView.mapLoaded.get() && first.equals(mapView.getMapKey()));
        // A marker on first with no bitmap; only its position matters as a directions target.
        Marker pin = new Marker(120, 60) {
            public android.graphics.Bitmap getBitmap() { return null; }
        };
        mapView.addMarker(pin);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false); // no location: search for a start
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ((MapFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).onDirectionsClick(pin);
        // Waits for the activity started for a result, whose intent carries the destination as a
        // MapPoint extra.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        DirectionsDestination.MapPoint to = (DirectionsDestination.MapPoint) shadowOf(activity)
                .getNextStartedActivityForResult().intent.getSerializableExtra("meridian.PendingDestinationKey");
        // The destination lies on first, the map shown when the marker was added, not on ground,
        // which the fragment was built with.
        assertEquals(first, to.getMapKey());
    }

    @Test
    public void calloutOfATappedPlacemarkStartsDirectionsToIt() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the placemarks come after the curtain
        // Three placemarks are expected from the stub data for ground.
        await(() -> mapView.placemarkController.getMarkers().size() == 3);
        float[] cafe = {350, 40};
        // Converts the cafe's map point to screen pixels in place, since the renderer takes
        // touches in screen coordinates.
        mapView.renderer.getGestureDetector().getMapToScreenMatrix().mapPoints(cafe);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart make a tap, and the 300 ms idle after them lets the
        // renderer's delayed tap handling open the callout.
        mapView.renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cafe[0], cafe[1], 0), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        mapView.renderer.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cafe[0], cafe[1], 0), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MapCallout callout = child(mapView, MapCallout.class);
        assertEquals("Cafe", ((TextView) callout.findViewById(R.id.mr_callout_title)).getText().toString());
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false); // no location
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With no location, tapping the callout asks for a start through SearchActivity, with the
        // cafe's map point as the pending destination.
        callout.performClick();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        android.content.Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        DirectionsDestination.MapPoint to = (DirectionsDestination.MapPoint) search.getSerializableExtra("meridian.PendingDestinationKey");
        assertEquals(new PointF(350, 40), to.getPointF());
    }

    /** The first view of the type below parent, depth first. */
    private static <T> T child(ViewGroup parent, Class<T> type) {
        // Searches depth first in child order and returns null when nothing matches.
        for (int i = 0; i < parent.getChildCount(); i++) {
            android.view.View v = parent.getChildAt(i);
            if (type.isInstance(v)) return type.cast(v);
            T found = v instanceof ViewGroup ? child((ViewGroup) v, type) : null;
            if (found != null) return found;
        }
        return null;
    }
}
