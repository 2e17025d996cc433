/*
 * Runs a LocationRequest against a stub REST server and a Robolectric location manager, and feeds
 * it the same GPS fix twice. The listener must get exactly one result, placed on the app's ground
 * map with the fix's accuracy and age, and the request must then stop. The main looper is idled by
 * hand so that the work the request posts there runs.
 */
package com.valrorio.meridian.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.stubs.RestStubServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationRequestTest {

    @Test
    public void firstFixIsDeliveredOnceOnTheAppsMapAndStopsTheRequest() throws Exception {
        RestStubServer server = new RestStubServer(Paths.get("stubs/rest-data"));
        // Points the SDK's API base at the stub server, whose stubs/rest-data supply the maps that
        // the fix is matched against.
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // One-element arrays let the anonymous listener record the result and the call count.
        final MeridianLocation[] result = new MeridianLocation[1];
        final int[] calls = new int[1];
        LocationRequest request = new LocationRequest(app, EditorKey.forApp("demo"), new LocationRequest.LocationRequestListener() {
            @Override
            public void onResult(MeridianLocation location) {
                result[0] = location;
                calls[0]++;
            }

            @Override
            public void onError(LocationRequest.ErrorType errorType) {
                throw new AssertionError(errorType);
            }
        });
        request.start();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setAccuracy(7f);
        fix.setLatitude(51.5); // ground's origin
        fix.setLongitude(-0.1);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix is stamped before a 3000 ms sleep, which gives the exact age of 3000 asserted
        // below.
        SystemClock.sleep(3000);
        shadowOf(lm).simulateLocation(fix);
        // Sending the same fix twice checks that only the first one is delivered.
        shadowOf(lm).simulateLocation(fix);
        // Polls for up to 500 rounds of 10 ms, idling the main looper each round so that callbacks
        // posted there run.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        assertNotNull(result[0]);
        assertEquals(1, calls[0]);
        assertEquals(EditorKey.forMap("ground", "demo"), result[0].getMapKey());
        assertEquals(0, result[0].getPoint().x, 0.01f);
        assertEquals(7f, result[0].getAccuracy(), 0f);
        assertEquals(3000, result[0].getAgeMillis());
        assertFalse(request.isRunning());
    }
}
