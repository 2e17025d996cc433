/*
 * Compares the sensor heading with the step heading: within LocationTweak's orientation range,
 * centred on the step heading, counts as right. Only changes are reported, and only once they have
 * held for LocationTweak's right or wrong delay, so the listener hears once per turn to or from
 * the route and not for a quick glance away.
 */
package com.valrorio.meridian.location;

import android.os.Handler;
import android.os.Looper;

import com.valrorio.meridian.internal.util.LocationTweak;
import com.valrorio.meridian.maps.directions.RouteStep;

public class DefaultOrientationDetector extends OrientationDetector {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Boolean lastRight;
    private Boolean pendingRight;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            lastRight = pendingRight;
            pendingRight = null;
            if (listener == null) return;
            if (lastRight) {
                listener.onOrientationRight();
            } else {
                listener.onOrientationWrong();
            }
        }
    };

    /**
     * Needs all three; a location on another map than the step's says nothing about the step's
     * heading, so it is skipped too.
     */
    @Override
    public void checkOrientation(MeridianLocation location, MeridianOrientation orientation, RouteStep step) {
        if (location == null || orientation == null || step == null) return;
        if (location.getMapKey() != null && !location.getMapKey().equals(step.getMapKey())) return;
        checkHeading(orientation.getHeading(), step.getHeading());
    }

    void checkHeading(float deviceHeading, float stepHeading) {
        LocationTweak tweak = LocationTweak.getShared();
        float difference = Math.abs(deviceHeading - stepHeading) % 360;
        if (difference > 180) difference = 360 - difference;
        boolean right = difference <= tweak.getOrientationRangeDegrees() / 2f;
        if (lastRight != null && lastRight == right) {
            // back to what was last reported before the change held
            handler.removeCallbacks(report);
            pendingRight = null;
            return;
        }
        if (pendingRight != null && pendingRight == right) return;
        handler.removeCallbacks(report);
        pendingRight = right;
        handler.postDelayed(report, right ? tweak.getRightOrientationDelay() : tweak.getWrongOrientationDelay());
    }

    @Override
    public void reset() {
        handler.removeCallbacks(report);
        lastRight = null;
        pendingRight = null;
    }
}
