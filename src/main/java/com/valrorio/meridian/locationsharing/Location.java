/*
 * A shared location: map coordinates of a friend.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

public class Location implements Serializable {
    private Double x;
    private Double y;
    private EditorKey mapKey;

    public Location(Double x, Double y) {
        this.x = x;
        this.y = y;
    }

    public Location(EditorKey mapKey, Double x, Double y) {
        this(x, y);
        this.mapKey = mapKey;
    }

    /**
     * Key of the map the coordinates are on; null when the friend's map is not known.
     */
    public EditorKey getMapKey() {
        return mapKey;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }
}
