/*
 * Supplies a custom marker for a placemark; MapView asks it before PlacemarkMarkerController falls
 * back to its own placemark markers.
 */
package com.valrorio.meridian.maps;

import com.valrorio.meridian.editor.Placemark;

public interface MarkerProvider {
    /**
     * @return the marker to show for the placemark, or null for the default one.
     */
    Marker markerForPlacemark(Placemark placemark);
}
