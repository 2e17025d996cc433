/*
 * A shared location: map coordinates of a friend.
 */
package com.valrorio.meridian.locationsharing;

import java.io.Serializable;

public class Location implements Serializable {
    private Double x;
    private Double y;

    public Location(Double x, Double y) {
        this.x = x;
        this.y = y;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }
}
