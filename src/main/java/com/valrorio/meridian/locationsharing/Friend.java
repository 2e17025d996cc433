/*
 * A person sharing their location.
 */
package com.valrorio.meridian.locationsharing;

import java.io.Serializable;

/**
 * Holds only the friend's location, stored exactly as given, null included, and serialized along
 * with it.
 */
public class Friend implements Serializable {
    private Location location;

    public Friend(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
