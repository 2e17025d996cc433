/*
 * Declares the callbacks a map view uses to report its state and user input to an interested
 * object. They cover transform changes (passed as an android.graphics.Matrix), load success and
 * parse failure, and gestures: plain and marker taps, one-, two- and three-finger long presses,
 * double taps, two-finger taps, and collisions described by a string.
 */
package com.valrorio.meridian.maprender;

import android.graphics.Matrix;

import com.valrorio.meridian.maps.Marker;

/**
 * No method has a default body, so an implementer must define every callback, even the ones it
 * ignores.
 */
public interface GLMapViewListener {

	/**
	 * Called when the map view has been transformed.
	 *
	 * @param transform the updated transform matrix.
	 */
	public void onTransformUpdated(Matrix transform);

	/**
	 * Called when the map has finished loading.
	 */
	public void onMapFinishedLoading();


	/**
	 * Called when we fail to parse the map.
	 */
	public void onMapParsingError();


	/**
	 * Called when the map detects a touch, not on a marker
	 */
	public void onMapClick();


	/** Called when the map view detects a touch, on a marker.
	 *
	 * @param marker that was touched.
	 */
	public void onMarkerClick(Marker marker);


	/**
	 * Called when the map detects a long press with one finger.
	 *
	 * @param x  X value of the long press.
	 * @param y  Y value of the long press.
	 */
	public void onOneFingerLongPress(float x, float y);


	/**
	 * Called when the map detects a long press with two fingers.
	 */
	public void onTwoFingerLongPress();


	/**
	 * Called when the map detects a long press with three fingers.
	 */
	public void onThreeFingerLongPress();


	/**
	 * Called when the map detects a double tap on the map.
	 *
	 * @param x  X value of the double tap.
	 * @param y  Y value of the double tap.
	 */
	public void onDoubleTap(float x, float y) ;


	/**
	 * Called when the map detects a two finger tap on the map.
	 *
	 * @param x  X value of the two finger tap.
	 * @param y  Y value of the two finger tap.
	 */
	public void onTwoFingerTap(float x, float y);


	/**
	 * Called when the map detects a collision.
	 *
	 * @param detail Details about the collision
	 */
	public void onCollision(String detail);
}
