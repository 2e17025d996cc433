package com.valrorio.meridian.maps.directions;

/**
 * How a route is travelled: on foot, or on an accessible path (lifts and ramps, no stairs).
 */
public enum TransportType {
    WALKING, ACCESSIBLE
}
