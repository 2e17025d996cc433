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
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationRequestTest {

    @Test
    public void firstFixIsDeliveredOnceAndStopsTheRequest() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        final MeridianLocation[] result = new MeridianLocation[1];
        final int[] calls = new int[1];
        LocationRequest request = new LocationRequest(app, new LocationRequest.LocationRequestListener() {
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
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        SystemClock.sleep(3000);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        assertNotNull(result[0]);
        assertEquals(1, calls[0]);
        assertEquals(7f, result[0].getAccuracy(), 0f);
        assertEquals(3000, result[0].getAgeMillis());
        assertFalse(request.isRunning());
    }
}
