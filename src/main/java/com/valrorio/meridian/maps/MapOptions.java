package com.valrorio.meridian.maps;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import java.io.Serializable;

/**
 * Options of the map view: the accent colour of its controls and the placemark label size. The
 * copy constructor and set copy every field.
 */
public class MapOptions implements Serializable {

    /**
     * Get default map options
     *
     * @return options
     */
    public static MapOptions getDefaultOptions() {
        return new MapOptions();
    }

    @ColorInt
    public int ACCENT_COLOR;
    /**
     * Placemark label size, in dp.
     */
    public float PLACEMARK_FONT_SIZE;

    /**
     * Copy an existing options set
     */
    public MapOptions(MapOptions o) {
        this();
        set(o);
    }

    private MapOptions() {
        this.ACCENT_COLOR = Color.parseColor("#FF2E7CBE");
        this.PLACEMARK_FONT_SIZE = 12f;
    }

    /**
     * Set map options from another object
     */
    public void set(MapOptions o) {
        this.ACCENT_COLOR = o.ACCENT_COLOR;
        this.PLACEMARK_FONT_SIZE = o.PLACEMARK_FONT_SIZE;
    }
}
