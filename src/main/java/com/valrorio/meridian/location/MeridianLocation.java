/*
 * A location fix: point on the map, accuracy and age in milliseconds.
 */
package com.valrorio.meridian.location;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

public class MeridianLocation {
    private PointF point;
    private double accuracy;
    private long ageMillis;
    private EditorKey mapKey;

    public PointF getPoint() {
        return point;
    }

    public void setPoint(PointF point) {
        this.point = point;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public long getAgeMillis() {
        return ageMillis;
    }

    public void setAgeMillis(long ageMillis) {
        this.ageMillis = ageMillis;
    }

    /**
     * The map this location is on.
     */
    public EditorKey getMapKey() {
        return mapKey;
    }

    public void setMap(EditorKey mapKey) {
        this.mapKey = mapKey;
    }
}
