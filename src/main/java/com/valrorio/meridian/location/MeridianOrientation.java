/*
 * The device heading, in degrees clockwise from north.
 */
package com.valrorio.meridian.location;

public class MeridianOrientation {
    private final float heading;

    public MeridianOrientation(float heading) {
        this.heading = heading;
    }

    public float getHeading() {
        return heading;
    }
}
