/*
 * Defines the base type for points drawn on a map. A marker keeps a position, an anchor given as
 * fractions of its image size, a weight, and display settings: callout text, zoom range, collision
 * rules, scale, alpha, and whether it follows map rotation or scale. It extends TextureProvider,
 * so subclasses supply its image. The setters do not push changes; invalidate notifies every
 * registered MarkerInvalidationListener, and onTapped forwards taps to a single MarkerListener.
 */
package com.valrorio.meridian.maps;

import com.valrorio.meridian.maprender.TextureProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * You can add markers to a map in order to denote specific points that are important to the user.
 *
 * Marker images are positioned on a coordinate at the anchor point specified.
 *
 *
 */
public abstract class Marker extends TextureProvider {

    /**
     * Each array holds two elements, with index 0 as x and index 1 as y. Both are allocated once
     * and overwritten in place by the setters.
     */
    private final float[] anchor = new float[2];
    private final float[] position = new float[2];

    private String name;
    private String details;
    /**
     * Defaults are: callout and collision on, zoom range from WORLD to ATOM, DEFAULT collision
     * condition, scale and rotation not fixed to the map, not disabled, weight and both scales 1,
     * and alpha 1.
     */
    private boolean showsCallout = true;
    private boolean collision = true;
    private MapInfo.ZoomLevel minZoomLevel = MapInfo.ZoomLevel.ZOOM_LEVEL_WORLD;
    private MapInfo.ZoomLevel maxZoomLevel = MapInfo.ZoomLevel.ZOOM_LEVEL_ATOM;
    private CollisionType collisionCondition = CollisionType.DEFAULT;
    private boolean scaleFixedToMap = false;
    private boolean rotationFixedToMap = false;
    private boolean disabled;
    /**
     * Only one tap listener is held. Setting another replaces it, and setting null turns tap
     * forwarding off.
     */
    private MarkerListener listener = null;
    private float weight = 1;
    private float xScale = 1;
    private float yScale = 1;
    private float alpha = 1;
    /**
     * Invalidation listeners are kept separately from the tap listener. A listener added twice is
     * called twice, and removeListener drops only its first occurrence.
     */
    private List<MarkerInvalidationListener> listeners = new ArrayList<>();

    protected Marker(float positionX, float positionY) {
        // The default anchor of 0.5, 0.5 is the centre of the image, since anchors are fractions
        // of width and height. The weight defaults to 1.
        this(positionX, positionY, 0.5f, 0.5f);
    }

    protected Marker(float positionX, float positionY, float anchorX, float anchorY) {
        this(positionX, positionY, anchorX, anchorY, 1);
    }

    protected Marker(float positionX, float positionY, float anchorX, float anchorY, float weight) {
        // The constructor goes through the public setters, so a subclass that overrides them has
        // its versions called during construction.
        this.setPosition(positionX, positionY);
        this.setAnchor(anchorX, anchorY);
        this.setWeight(weight);
    }

    /**
     * Both of these return true here. Subclasses can override them to opt out of selection or of
     * the pin.
     */
    public boolean canBeSelected() {
        return true;
    }

    public boolean showsPinMarker() {
        return true;
    }

    /**
     * The MarkerListener interface is used to create an interaction between a
     * Marker and an object that implements this interface.
     *
     *
     */
    public interface MarkerListener {

        /**
         * Called when a Marker is tapped.
         * @param marker The Marker that has been tapped.
         */
        public void onMarkerTapped(Marker marker);
    }


    /**
     * Sets a MarkerListener to the Marker
     *
     * @param listener A MarkerListener implementation.
     */
    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the anchor point of the Marker image. The anchorX and anchorY parameters are
     * specified as fractions of the drawn image's width and height, respectively.
     *
     * @param anchorX x-axis of the anchor point
     * @param anchorY y-axis of the anchor point
     */
    public void setAnchor(float anchorX, float anchorY) {
        // Values are stored as given, with no clamping to the 0 to 1 range.
        this.anchor[0] = anchorX;
        this.anchor[1] = anchorY;
    }

    /**
     * Sets the position of a Marker.
     *
     * @param positionX x-coordinate of the marker
     * @param positionY y-coordinate of the marker
     */
    public void setPosition(float positionX, float positionY) {
        // Only the stored coordinates change. Invalidation listeners hear nothing until invalidate
        // is called.
        this.position[0] = positionX;
        this.position[1] = positionY;
    }

    /**
     * Sets the weight of the marker.
     * @param weight weight of the marker
     *
     */
    public void setWeight(float weight) {
        // The weight is stored without any range check.
        this.weight = weight;
    }

    public float getWeight() {
        return this.weight;
    }

    public float[] getAnchor() {
        // Both getters return the live arrays, not copies, so writing to them moves the marker
        // without going through the setters.
        return this.anchor;
    }
    
    public float[] getPosition() {
        return this.position;
    }
    
    /**
     * Gets the name of this marker, which is also its callout title.
     *
     * @return name identified with this marker
     */
    public String getName() {
        return name;
    }
    /**
     * Sets the name of this marker, which is also its callout title.
     * @param name name of the marker
     */
    public void setName(String name) {
        this.name = name;
    }
    
    public String getDetails() {
        return details;
    }
    
    public void setDetails(String details) {
        this.details = details;
    }
    
    /**
     * Gets the title string of this marker
     *
     * @return name identified with this marker
     */
    public String getCalloutTitle() {
        // Callout title and details delegate to getName and getDetails, so overriding either
        // getter changes the callout too.
        return getName();
    }
    /**
     * Gets the details string of this marker
     *
     * @return details of this marker
     */
    public String getCalloutDetails() {
        return getDetails();
    }
    
    public boolean showsCallout() {
        return showsCallout;
    }

    /**
     * Sets whether this marker shows a callout bubble.
     * @param displayCallout boolean value to determine whether or not to show a callout bubble.
     */
    public void setShowsCallout(boolean displayCallout) {
        this.showsCallout = displayCallout;
    }

    public boolean getCollision() {
        return collision;
    }

    public void setCollision(boolean allowCollision) {
        this.collision = allowCollision;
    }

    public CollisionType getCollisionCondition() {
        return collisionCondition;
    }

    public void setCollisionCondition(CollisionType newCollisionCondition) {
        this.collisionCondition = newCollisionCondition;
    }

    public MapInfo.ZoomLevel getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public void setMaxZoomLevel(MapInfo.ZoomLevel maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
    }

    public MapInfo.ZoomLevel getMinZoomLevel() {
        return minZoomLevel;
    }
    
    /**
     * Nothing checks that the minimum zoom level stays below the maximum; both are stored as
     * given.
     */
    public void setMinZoomLevel(MapInfo.ZoomLevel minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
    }

    /**
     * Sets whether the rotation of this marker is fixed to the map.
     * @param rotationFixedToMap boolean value to fix the rotation of this marker to the map.
     */
    public void setRotationFixedToMap(boolean rotationFixedToMap){
        this.rotationFixedToMap = rotationFixedToMap;
    }

    public boolean getRotationFixedToMap() {
        return rotationFixedToMap;
    }

    /**
     * Sets whether the scale of this marker is fixed to the map.
     * @param scaleFixedToMap boolean value to fix the scale of this marker.
     */
    public void setScaleFixedToMap(boolean scaleFixedToMap) {
        this.scaleFixedToMap = scaleFixedToMap;
    }

    public boolean getScaleFixedToMap() {
        return scaleFixedToMap;
    }


    /**
     * Gets the x-scale value of this marker's image.
     *
     * @return x-scale value of this marker's image
     */
    public float getXScale() {
        return xScale;
    }

    /**
     * The x-scale value of this marker's image.
     *
     * @param scale x-scale value of this marker's image.
     *              The default value for this is 1.
     */
    public void setXScale(float scale) {
        this.xScale = scale;
    }

    /**
     * Gets the y-scale value of this marker's image.
     *
     * @return y-scale value of this marker's image
     */
    public float getYScale() {
        return yScale;
    }

    /**
     * Sets the y-scale of this marker's image.
     * Default value for this is 1.
     *
     * @param scale y-scale value of this marker's image
     */
    public void setYScale(float scale) {
        this.yScale = scale;
    }

    /**
     * Gets the transparency value of this marker.
     *
     * @return transparency value of this marker
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Sets the alpha, or opacity value of the image.
     *
     * @param alpha opacity value of the marker.
     *              The default value for this is 1 (fully opaque)
     */
    public void setAlpha(float alpha) {
        // Alpha is stored unchecked, and 1 means fully opaque.
        this.alpha = alpha;
    }

    /**
     * Sets whether this marker is disabled.
     * @param disabled boolean value to determine whether or not this marker is disabled.
     */
    public void setDisabled(boolean disabled) {
        // The flag is only stored here. Within this type, only isDisabled reads it.
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public void onTapped() {
        // A tap does nothing when no listener is set.
        if (listener != null) {
            listener.onMarkerTapped(this);
        }
    }

    
    /**
     * Notifies the marker's invalidation listeners without invalidating its bitmap.
     */
    public void invalidate() {
        invalidate(false);
    }

    public void invalidate(boolean invalidateBitmap) {
        // Listeners are called in the order they were added, and each receives the flag unchanged.
        for (MarkerInvalidationListener invalidationListener : listeners) {
            invalidationListener.onInvalidate(this, invalidateBitmap);
        }
    }

    /**
     * These methods are package-private, so only code in this package can register for
     * invalidation.
     */
    void addListener(MarkerInvalidationListener listener) {
        listeners.add(listener);
    }

    void removeListener(MarkerInvalidationListener listener) {
        listeners.remove(listener);
        }

    /**
     * Each constant carries an int code returned by getValue: DEFAULT is 0 and MATCHING_WEIGHT is
     * 1.
     */
    public static enum CollisionType {
        DEFAULT(0),
        MATCHING_WEIGHT(1);

        private int value;

        private CollisionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * This is the package-private callback fed by invalidate. A true invalidateBitmap signals that
     * the image changed as well, while false lets the bitmap be kept.
     */
    interface MarkerInvalidationListener {
        void onInvalidate(Marker marker, boolean invalidateBitmap);
    }
}
