/*
 * Runs as a one-shot timer: when it expires, it marks a stale location fix as old and schedules
 * the dot's removal. Ticks do nothing; only onFinish acts. Any pending LocationDotResetTimer on
 * the map view is cancelled and replaced, so only one removal is queued from here.
 */
package com.valrorio.meridian.maps;

import android.os.CountDownTimer;

import com.valrorio.meridian.location.MeridianLocation;

class OldLocationTimer extends CountDownTimer {
    final MapView mapView;
    final MeridianLocation location;

    OldLocationTimer(MapView mapView, long millisInFuture, long countDownInterval, MeridianLocation location) {
        super(millisInFuture, countDownInterval);
        this.mapView = mapView;
        this.location = location;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // mark the location dot as old and clear it after 5 minutes
        if (mapView.getMapKey() != null && mapView.getMapKey().equals(location.getMapKey())) {
            // The dot is downgraded only if the map still shows the fix's map. The removal timer
            // below is scheduled either way.
            mapView.setLocationDot(location, LocationMarker.State.OLD);
        }
        if (mapView.clearLocationDotTimer != null) {
            mapView.clearLocationDotTimer.cancel();
        }
        // The tick interval equals the whole duration, so onFinish is the only event that matters.
        mapView.clearLocationDotTimer = new LocationDotResetTimer(this, 300000L /* milliseconds */, 300000L);
        mapView.clearLocationDotTimer.start();
    }
}
