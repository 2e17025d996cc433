/*
 * Acts as the second stage of the stale-location sequence. When this timer finishes, it removes
 * the location dot from the map view, reached through the OldLocationTimer that created it. Ticks
 * are ignored.
 */
package com.valrorio.meridian.maps;

import android.os.CountDownTimer;

class LocationDotResetTimer extends CountDownTimer {

    final OldLocationTimer oldLocationTimer;

    LocationDotResetTimer(OldLocationTimer oldLocationTimer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.oldLocationTimer = oldLocationTimer;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        oldLocationTimer.mapView.setLocationDot(null);
    }
}
