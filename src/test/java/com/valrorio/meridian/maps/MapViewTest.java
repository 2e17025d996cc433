/*
 * Tests a MapView built directly in an activity against a stub REST server. After setUp loads the
 * ground map, tests tap markers through the renderer, cancel touches, locate the user with the
 * location button, clamp zoom and send bug reports. Listeners are dynamic proxies that record
 * calls into test fields. Every wait idles the main looper between 10 ms sleeps at most 500 times,
 * so a timeout surfaces as a failed assertion.
 */
package com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valrorio.meridian.R;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.stubs.RestStubServer;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private RestStubServer server;
    private MapView mapView;
    /**
     * Set by the marker listener proxy to the marker passed to onMarkerSelect.
     */
    private Object selected;

    @Before
    public void setUp() throws Exception {
        server = new RestStubServer(Paths.get("stubs/rest-data"));
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        mapView = new MapView(activity);
        mapView.setMarkerEventListener((MapView.MarkerEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MapView.MarkerEventListener.class}, (p, m, a) -> {
                    // Records the first argument of onMarkerSelect; any method returning boolean
                    // gets true and the rest get null, which suits void methods.
                    if (m.getName().equals("onMarkerSelect")) selected = a[0];
                    return m.getReturnType() == boolean.class ? true : null;
                }));
        mapView.setMapKey(EditorKey.forMap("ground", "demo"));
        // Waits until the ground map reports loaded, then idles a further second of looper time so
        // that work delayed after loading runs too.
        for (int i = 0; i < 500 && !mapView.mapLoaded.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mapFromTheServerShowsWithItsSvgSize() {
        assertTrue(mapView.mapLoaded.get());
        // The map rect comes from the SVG's size in the stub data, 400 by 200.
        assertEquals(new RectF(0, 0, 400, 200), mapView.renderer.getMapRect());
    }

    @Test
    public void tappedMarkerReachesTheMarkerListener() {
        Marker marker = new Marker(100, 50) {
            public Bitmap getBitmap() { return Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888); }
        };
        mapView.addMarker(marker);
        long t = SystemClock.uptimeMillis();
        // The test relies on 105, 52 hitting the marker at 100, 50 with its 20×20 bitmap; down and
        // up 50 ms apart make a tap, and the 300 ms idle lets delayed tap handling reach the
        // listener.
        mapView.renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 105, 52, 0), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        mapView.renderer.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 105, 52, 0), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertSame(marker, selected);
    }

    @Test
    public void aCancelledTouchFiresNoLongPress() {
        boolean[] longPress = {false};
        mapView.setMapClickEventListener((MapView.MapClickEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MapView.MapClickEventListener.class}, (p, m, a) -> longPress[0] |= m.getName().equals("onLongPress")));
        long t = SystemClock.uptimeMillis();
        mapView.renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 105, 52, 0), false);
        mapView.renderer.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 105, 52, 0), false);
        // Two seconds of looper time is well past the platform's default long-press timeout, so a
        // long press left pending by the cancelled touch would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(longPress[0]);
    }

    /** Taps the location button and hands the GPS fix at lat, lon to the request it starts. */
    private void locateAt(double lat, double lon) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The button starts a location request, which the simulated fix then answers.
        mapView.mapControls.locationButton.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        // Stops on either outcome a test expects: a dialog appearing, or the first map loaded and
        // shown.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestDialog() == null
                && !(mapView.mapLoaded.get() && mapView.getMapKey().getId().equals("first")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void locationButtonShowsTheFixsMapCentredOnTheDot() throws Exception {
        // A 400×200 surface puts the screen centre at 200, 100, where the located point should
        // land.
        mapView.renderer.onSurfaceChanged(null, 400, 200);
        locateAt(51.499955084441254, -0.09885569637690078); // 10 m east and 5 m south of first's origin
        assertEquals(EditorKey.forMap("first", "demo"), mapView.getMapKey());
        // 10 m east and 5 m south at 10 units a metre is map point 100, 50; the coordinates are
        // rounded to whole units before comparing.
        assertEquals(new PointF(100, 50).toString(), new PointF(Math.round(mapView.locationReportData.getPoint().x),
                Math.round(mapView.locationReportData.getPoint().y)).toString());
        float[] onScreen = {100, 50};
        mapView.renderer.getGestureDetector().getMapToScreenMatrix().mapPoints(onScreen);
        assertEquals(200, onScreen[0], 0.5f);
        assertEquals(100, onScreen[1], 0.5f);
    }

    @Test
    public void aFixOffTheAppsMapsShowsTheNoLocationDialog() throws Exception {
        // Latitude 40, longitude 10 is far from both maps, so the view stays on ground and shows
        // the dialog.
        locateAt(40, 10);
        assertEquals(mapView.getResources().getString(R.string.mr_location_no_location_dialog_title),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertEquals(mapView.getResources().getString(R.string.mr_location_no_location_dialog_text_generic),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertEquals(EditorKey.forMap("ground", "demo"), mapView.getMapKey());

        // with BLE and Bluetooth off the dialog says to turn Bluetooth on; the package manager
        // counts the permissions that the manifest requests as granted
        shadowOf(mapView.getContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Clears the latest dialog, so the second locateAt waits for a new one instead of
        // returning on the first.
        ShadowDialog.reset();
        locateAt(40, 10);
        assertEquals(mapView.getResources().getString(R.string.mr_location_no_location_dialog_text_bluetooth),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void zoomStaysWithinTheMapInfosLimits() {
        // Scale factors far beyond the limits are clamped to the map's maximum of 3 and minimum of
        // 0.5.
        mapView.renderer.getGestureDetector().adjustScale(10, false);
        assertEquals(3f, mapView.renderer.getScale(), 0f);
        mapView.renderer.getGestureDetector().adjustScale(0.1f, false);
        assertEquals(0.5f, mapView.renderer.getScale(), 0f);
    }

    private CharSequence sendBugReport() throws Exception {
        // The three-finger long press adds the report form as the last child of the map controls,
        // with the comment field first and the send button second.
        mapView.onThreeFingerLongPress();
        ViewGroup form = (ViewGroup) mapView.mapControls.getChildAt(mapView.mapControls.getChildCount() - 1);
        ((EditText) form.getChildAt(0)).setText("dot jumps");
        form.getChildAt(1).performClick();
        // ProgressDialog extends AlertDialog, so the wait skips the progress dialog shown while
        // sending and ends on the result dialog.
        for (int i = 0; i < 500 && !(ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage();
    }

    @Test
    public void bugReportFromTheMapReachesTheServer() throws Exception {
        MeridianLocation location = new MeridianLocation();
        location.setMap(EditorKey.forMap("ground", "demo"));
        location.setPoint(new PointF(3, 4));
        // The location dot and an error logged through MeridianLogger give the report its location
        // and log sections.
        mapView.setLocationDot(location);
        MeridianLogger.forTag("Test").e("map failed to load");
        assertEquals(mapView.getResources().getString(R.string.mr_debug_mode_report_sent_ok), sendBugReport().toString());
        // The stub server's first stored report is parsed as JSON.
        JSONObject stored = new JSONObject(server.getReports().get(0));
        assertEquals("dot jumps", stored.getString("comment"));
        assertEquals(Build.MODEL, stored.getJSONObject("device").getString("model"));
        // The map key is written as the app id, then the map id.
        assertEquals("demo/ground", stored.getJSONObject("meridian").getJSONObject("location").getString("map"));
        // The logged error must appear in the report's log in exactly this line form.
        assertTrue(stored.getString("log").contains("E/NONE/Test: map failed to load"));
    }

    @Test
    public void bugReportSendFailureIsShown() throws Exception {
        // Stopping the server first makes the send fail; tearDown stops it again.
        server.stop();
        assertEquals(mapView.getResources().getString(R.string.mr_debug_mode_report_sent_error), sendBugReport().toString());
    }
}
