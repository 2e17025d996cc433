/*
 * A one-off request for the current location through Android's LocationManager. It listens on the
 * GPS provider, or the network provider when GPS is off, and stops after the first fix. The fix is
 * placed on the first of the app's maps whose area holds it, and the listener gets it as a
 * MeridianLocation with that map key, the map point, the fix's accuracy and age. A fix on none of
 * the app's maps is NO_PROVIDER; failures and cancel also come back through onError.
 */
package com.valrorio.meridian.location;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.requests.AllMapsInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;

import java.util.ArrayList;
import java.util.List;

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
    private final EditorKey appKey;
    private MeridianRequest<?> mapsRequest;
    private boolean running;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!running || mapsRequest != null) return;
            locationManager.removeUpdates(locationListener);
            placeOnAppMap(location);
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

    LocationRequest(Context context, EditorKey appKey, LocationRequestListener listener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.appKey = appKey;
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
     * Starts a one-off request and returns it, so the caller can cancel it. The fix comes from the
     * device and is placed on one of the maps of the app appKey.
     */
    public static LocationRequest requestCurrentLocation(Context context, EditorKey appKey, LocationRequestListener listener) {
        LocationRequest request = new LocationRequest(context, appKey, listener);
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
        if (mapsRequest != null) {
            mapsRequest.cancel();
        }
    }

    /**
     * Gets the app's maps and hands the fix over on the first one whose area holds its map point.
     */
    private void placeOnAppMap(final Location fix) {
        final MeridianLocation result = fromLocation(fix);
        final List<MapInfo> maps = new ArrayList<>();
        mapsRequest = new AllMapsInfoRequest.Builder().setAppKey(appKey)
                .setListener(new MeridianRequest.PageListener<List<MapInfo>>() {
                    @Override
                    public void onResponse(List<MapInfo> page) {
                        maps.addAll(page);
                    }

                    @Override
                    public void onComplete() {
                        running = false;
                        for (MapInfo map : maps) {
                            PointF p = map.latLongMapPoint(fix.getLatitude(), fix.getLongitude());
                            if (p.x >= 0 && p.y >= 0 && p.x <= map.getWidth() && p.y <= map.getHeight()) {
                                result.setMap(map.getKey());
                                result.setPoint(p);
                                listener.onResult(result);
                                return;
                            }
                        }
                        listener.onError(ErrorType.NO_PROVIDER);
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable error) {
                        running = false;
                        listener.onError(ErrorType.NO_PROVIDER);
                    }
                })
                .build();
        mapsRequest.sendRequest();
    }

    private static MeridianLocation fromLocation(Location location) {
        MeridianLocation result = new MeridianLocation();
        result.setAccuracy(location.getAccuracy());
        result.setAgeMillis((SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000);
        return result;
    }
}
