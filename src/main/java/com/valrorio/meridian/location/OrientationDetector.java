/*
 * Decides whether the user faces the way the current route step goes and tells its listener.
 */
package com.valrorio.meridian.location;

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
     * Forgets what was last reported, so the next check reports again.
     */
    public abstract void reset();
}
