/*
 * Holds the colors and one layout flag for the directions UI. The private constructor fills
 * defaults, and fromAttributes can override them from MapView XML attributes. getFromAttributes
 * starts from the defaults and then applies the attributes; the copy constructor and set copy
 * every field. Because the fields are public and mutable, a new option has to be added to the
 * constructor, set and fromAttributes alike.
 */
package com.valrorio.meridian.maps.directions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.valrorio.meridian.R;

import java.io.Serializable;

public class DirectionsOptions implements Serializable {
    /**
     * Fixed ARGB defaults, parsed once at class load. They are used by the constructor and again
     * as fallbacks in fromAttributes.
     */
    private static final int blueColor = Color.parseColor("#FF2E7CBE");
    private static final int darkColor = Color.parseColor("#FF111111");
    private static final int whiteColor = Color.parseColor("#FFFFFFFF");
    /**
     * The alpha of E6 is 230 of 255, so this white is about 90% opaque.
     */
    private static final int translucentWhiteColor = Color.parseColor("#E6FFFFFF");
    private static final int orangeColor = Color.parseColor("#FFFF4C00");

    /**
     * Starting from the defaults means any attribute absent from attrs keeps its default. A null
     * context or attrs returns the defaults unchanged.
     */
    public static DirectionsOptions getFromAttributes(Context context, AttributeSet attrs) {
        DirectionsOptions result = getDefaultOptions();
        result.fromAttributes(context, attrs);
        return result;
    }

    /**
     * Get default directions options
     *
     * @return options
     */
    public static DirectionsOptions getDefaultOptions() {
        return new DirectionsOptions();
    }

    /**
     * options
     */
    @ColorInt
    public int DIRECTIONS_CALLOUT_COLOR;
    @ColorInt
    public int DIRECTIONS_SLIDE_COLOR;
    @ColorInt
    public int DIRECTIONS_INSTRUCTIONS_TEXT_COLOR;
    @ColorInt
    public int ROUTE_OVERVIEW_BUTTON_COLOR;
    @ColorInt
    public int ROUTE_OVERVIEW_BUTTON_TEXT_COLOR;
    @ColorInt
    public int END_ROUTE_BUTTON_COLOR;
    @ColorInt
    public int END_ROUTE_BUTTON_TEXT_COLOR;
    @ColorInt
    public int REORIENTATION_BANNER_COLOR;
    /**
     * False by default; fromAttributes keeps the current value when the attribute is absent.
     */
    public boolean DIRECTIONS_INSTRUCTIONS_ON_TOP;

    /**
     * Copy an existing options set
     *
     * @param o
     */
    public DirectionsOptions(DirectionsOptions o) {
        // this() fills the defaults first, then set overwrites them all. A null argument throws
        // NullPointerException inside set.
        this();
        set(o);
    }

    /**
     * Instantiate directions options
     */
    private DirectionsOptions() {
        super();
        // These defaults repeat the fallbacks in fromAttributes, so a change to one must be made
        // in both.
        this.DIRECTIONS_CALLOUT_COLOR = whiteColor;
        this.DIRECTIONS_SLIDE_COLOR = darkColor;
        this.ROUTE_OVERVIEW_BUTTON_COLOR = translucentWhiteColor;
        this.ROUTE_OVERVIEW_BUTTON_TEXT_COLOR = blueColor;
        this.END_ROUTE_BUTTON_COLOR = orangeColor;
        this.END_ROUTE_BUTTON_TEXT_COLOR = whiteColor;
        this.REORIENTATION_BANNER_COLOR = blueColor;
        this.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR = whiteColor;
        this.DIRECTIONS_INSTRUCTIONS_ON_TOP = false;
    }

    /**
     * Set directions options from another object
     *
     * @param o
     */
    public void set(DirectionsOptions o) {
        // Copies all nine options; a field left out here would keep its default in copies.
        this.DIRECTIONS_CALLOUT_COLOR = o.DIRECTIONS_CALLOUT_COLOR;
        this.DIRECTIONS_SLIDE_COLOR = o.DIRECTIONS_SLIDE_COLOR;
        this.ROUTE_OVERVIEW_BUTTON_COLOR = o.ROUTE_OVERVIEW_BUTTON_COLOR;
        this.ROUTE_OVERVIEW_BUTTON_TEXT_COLOR = o.ROUTE_OVERVIEW_BUTTON_TEXT_COLOR;
        this.END_ROUTE_BUTTON_COLOR = o.END_ROUTE_BUTTON_COLOR;
        this.END_ROUTE_BUTTON_TEXT_COLOR = o.END_ROUTE_BUTTON_TEXT_COLOR;
        this.REORIENTATION_BANNER_COLOR = o.REORIENTATION_BANNER_COLOR;
        this.DIRECTIONS_INSTRUCTIONS_ON_TOP = o.DIRECTIONS_INSTRUCTIONS_ON_TOP;
        this.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR = o.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR;
    }

    /**
     * Set directions options from attributes
     *
     * @param context
     * @param attrs
     */
    public void fromAttributes(Context context, AttributeSet attrs) {
        if (attrs == null || context == null) {
            return;
        }

        //noinspection ConstantConditions
        TypedArray mapViewAttr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MapView, 0, 0);
        try {
            // Each color falls back to the class default, not the current value. Calling this on a
            // customized instance therefore resets every color missing from attrs to its default.
            this.DIRECTIONS_CALLOUT_COLOR = mapViewAttr.getColor(R.styleable.MapView_directionsCalloutColor, whiteColor);
            this.DIRECTIONS_SLIDE_COLOR = mapViewAttr.getColor(R.styleable.MapView_directionsSlideColor, darkColor);
            this.ROUTE_OVERVIEW_BUTTON_COLOR = mapViewAttr.getColor(R.styleable.MapView_routeOverviewButtonColor, translucentWhiteColor);
            this.ROUTE_OVERVIEW_BUTTON_TEXT_COLOR = mapViewAttr.getColor(R.styleable.MapView_routeOverviewButtonTextColor, blueColor);
            this.END_ROUTE_BUTTON_COLOR = mapViewAttr.getColor(R.styleable.MapView_endRouteButtonColor, orangeColor);
            this.END_ROUTE_BUTTON_TEXT_COLOR = mapViewAttr.getColor(R.styleable.MapView_endRouteButtonTextColor, whiteColor);
            this.REORIENTATION_BANNER_COLOR = mapViewAttr.getColor(R.styleable.MapView_reorientationBannerColor, blueColor);
            // Unlike the colors, the flag falls back to its current value, so an earlier setting
            // survives.
            this.DIRECTIONS_INSTRUCTIONS_ON_TOP = mapViewAttr.getBoolean(R.styleable.MapView_directionsInstructionsOnTop, this.DIRECTIONS_INSTRUCTIONS_ON_TOP);
            this.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR = mapViewAttr.getColor(R.styleable.MapView_directionsInstructionsTextColor, whiteColor);
        } finally {
            // Recycling in finally returns the TypedArray even if a getter throws; it must not be
            // read after this.
            mapViewAttr.recycle();
        }
    }

}
