/*
 * A one-off request for the current location through Android's LocationManager. It listens on the
 * GPS provider, or the network provider when GPS is off, and stops after the first fix, which the
 * listener gets as a MeridianLocation with the fix's accuracy and age. Failures and cancel come
 * back through onError.
 */
package com.valrorio.meridian.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.valrorio.meridian.editor.EditorKey;

public class LocationRequest {
    public interface LocationRequestListener {
        void onResult(MeridianLocation location);
        void onError(ErrorType errorType);
    }

    public enum ErrorType {
        CANCELED,
        NO_PROVIDER,
        NO_PERMISSION
    }

    private final LocationManager locationManager;
    private final LocationRequestListener listener;
    private boolean running;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!running) return;
            stop();
            listener.onResult(fromLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    LocationRequest(Context context, LocationRequestListener listener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    void start() {
        String provider;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            listener.onError(ErrorType.NO_PROVIDER);
            return;
        }
        try {
            running = true;
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            running = false;
            listener.onError(ErrorType.NO_PERMISSION);
        }
    }

    /**
     * Starts a one-off request and returns it, so the caller can cancel it. The app key names the
     * app asking; the fix itself comes from the device, not from the app's maps.
     */
    public static LocationRequest requestCurrentLocation(Context context, EditorKey appKey, LocationRequestListener listener) {
        LocationRequest request = new LocationRequest(context, listener);
        request.start();
        return request;
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        if (!running) return;
        stop();
        listener.onError(ErrorType.CANCELED);
    }

    private void stop() {
        running = false;
        locationManager.removeUpdates(locationListener);
    }

    private static MeridianLocation fromLocation(Location location) {
        MeridianLocation result = new MeridianLocation();
        result.setAccuracy(location.getAccuracy());
        result.setAgeMillis((SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000);
        return result;
    }
}
