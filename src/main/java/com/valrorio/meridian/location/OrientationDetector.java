/*
 * Decides whether the user faces the way the current route step goes and tells its listener.
 */
package com.valrorio.meridian.location;

import com.valrorio.meridian.maps.directions.RouteStep;

public abstract class OrientationDetector {
    public interface Listener {
        void onOrientationRight();
        void onOrientationWrong();
    }

    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Checks the orientation against the step the user is on; the answer goes to the listener.
     */
    public abstract void checkOrientation(MeridianLocation location, MeridianOrientation orientation, RouteStep step);

    /**
     * Forgets what was last reported, so the next check reports again.
     */
    public abstract void reset();
}
