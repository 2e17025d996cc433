/*
 * Compares the sensor heading with the step heading: within WRONG_ANGLE degrees counts as right.
 * Only changes are reported, so the listener hears once per turn to or from the route.
 */
package com.valrorio.meridian.location;

import com.valrorio.meridian.maps.directions.RouteStep;

public class DefaultOrientationDetector extends OrientationDetector {
    static final float WRONG_ANGLE = 90f;

    private Boolean lastRight;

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
        float difference = Math.abs(deviceHeading - stepHeading) % 360;
        if (difference > 180) difference = 360 - difference;
        boolean right = difference <= WRONG_ANGLE;
        if (lastRight != null && lastRight == right) return;
        lastRight = right;
        if (listener == null) return;
        if (right) {
            listener.onOrientationRight();
        } else {
            listener.onOrientationWrong();
        }
    }

    @Override
    public void reset() {
        lastRight = null;
    }
}
