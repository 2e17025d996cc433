/*
 * Holds one process-wide set of location tuning values: how location is generated, how it is
 * smoothed, how a floor is picked, plus an orientation range and two delays. Callers read and
 * change the single instance from getShared(). No method here validates these values or acts on
 * them. Setting a value affects every reader of the shared instance.
 */
package com.valrorio.meridian.internal.util;

public class LocationTweak {
    private static final LocationTweak shared = new LocationTweak();

    /**
     * The defaults are time-based low-pass smoothing, weighted generation and loudest-floor
     * selection. Each applies until a setter replaces it.
     */
    private SmoothingMode smoothingMode = SmoothingMode.SMOOTHING_MODE_LOWPASS_TIME;
    private LocationGenerationMode locationGenerationMode = LocationGenerationMode.WEIGHTED;
    private FloorSelectionMode floorSelectionMode = FloorSelectionMode.LOUDEST_FLOOR;

    /**
     * The defaults are 135 degrees and 3000 for each delay. The setters accept any int, including
     * zero or negatives, without checks.
     */
    private int orientationRangeDegrees = 135;
    private int rightOrientationDelay = 3000;
    private int wrongOrientationDelay = 3000;

    private LocationTweak() {
    }

    /**
     * Always returns the same instance, which is created eagerly when the class loads. There is no
     * way to reset it to its defaults other than calling each setter.
     */
    public static LocationTweak getShared() {
        return shared;
    }

    public SmoothingMode getSmoothingMode() {
        return smoothingMode;
    }

    public void setSmoothingMode(SmoothingMode smoothingMode) {
        this.smoothingMode = smoothingMode;
    }

    public LocationGenerationMode getLocationGenerationMode() {
        return locationGenerationMode;
    }

    public void setLocationGenerationMode(LocationGenerationMode locationGenerationMode) {
        this.locationGenerationMode = locationGenerationMode;
    }

    public FloorSelectionMode getFloorSelectionMode() {
        return floorSelectionMode;
    }

    public void setFloorSelectionMode(FloorSelectionMode floorSelectionMode) {
        this.floorSelectionMode = floorSelectionMode;
    }

    public int getOrientationRangeDegrees() {
        return orientationRangeDegrees;
    }

    public void setOrientationRangeDegrees(int orientationRangeDegrees) {
        this.orientationRangeDegrees = orientationRangeDegrees;
    }

    public int getRightOrientationDelay() {
        return rightOrientationDelay;
    }

    public void setRightOrientationDelay(int rightOrientationDelay) {
        this.rightOrientationDelay = rightOrientationDelay;
    }

    public int getWrongOrientationDelay() {
        return wrongOrientationDelay;
    }

    public void setWrongOrientationDelay(int wrongOrientationDelay) {
        this.wrongOrientationDelay = wrongOrientationDelay;
    }

    /**
     * Each constant is only a selector. This class attaches no behavior to any of them.
     */
    public enum LocationGenerationMode {
        WEIGHTED,
        TRIANGULATION,
        TRILATERATION,
    }

    public enum SmoothingMode {
        SMOOTHING_MODE_RAW,
        SMOOTHING_MODE_LOWPASS,
        SMOOTHING_MODE_LOWPASS_TIME,
        SMOOTHING_MODE_LOWPASS_TIME_PATHLOSS,
        SMOOTHING_MODE_ROLLING_AVERAGE,
        SMOOTHING_MODE_KALMAN_A,
        SMOOTHING_MODE_KALMAN_B
    }

    public enum FloorSelectionMode {
        LOUDEST_FLOOR,
        LOUDEST_BEACON
    }
}
