/*
 * Binds Java calls to a native map renderer through static native methods, after loading the
 * shared library once when the class is initialised. The calls cover the drawing surface
 * lifecycle, SVG map data, frame drawing with collision results written into a RenderResult, the
 * view transform, the location dot, direction paths, textures, markers and hit testing. The native
 * methods have no access modifier, so only classes in the maprender package can call them. The one
 * method with a Java body wraps a file path in a TextureProviderFile.
 */
package com.valrorio.meridian.maprender;

import com.valrorio.meridian.maps.Transaction;

/**
 * A class that provides a JNI interface to the Map renderer.
 */
public class MapJNILib {

	static {
		// Runs before any native method can be reached; if the library cannot be found, class
		// initialisation fails with UnsatisfiedLinkError and every call into this class fails with
		// it.
		System.loadLibrary("meridianmap-shared");
	}

	/**
	 * Takes no arguments; any surface state it sets up lives on the native side.
	 */
	static native void onSurfaceCreated();


	/**
	 * Passes the new surface size in pixels to the renderer.
	 */
	static native void onSurfaceChanged(int width, int height);


	/**
	 * Hands the whole SVG document to the renderer as one string.
	 */
	static native boolean onMapChanged(String svgData);


	/**
	 * Draws a frame and fills the given RenderResult with
	 * the collision details of the frame.
	 *
	 * @param paused - is the map paused?
	 * @param renderResult - an instance of the RenderResult class.
	 */
	static native boolean onDrawFrame(boolean paused, RenderResult renderResult);


	/**
	 * Pause the onDrawFrame which occurs when
	 * the app is no longer in focus.
	 */
	static native void onPause();


	/**
	 * Resume the onDrawFrame method after pausing
	 * the flow of data.
	 *
	 * @param svgData - new SVG data to show.
	 */
	static native void onResume(String svgData);


	/**
	 * This gets the MapRect is currently seen by
	 * the application.
	 */
	static native float[] getMapRect();


	/**
	 * This sets the MapView Transformation
	 * and translates the rendered results into
	 * the MapView.
	 */
	static native void setTransform(float[] mat);


	/**
	 * Set the location dot to display on the map
	 */
	static native void setLocationDot(float x,float y,float invertedMapTransformScale,float invertedAdjustedMapTransformScale,float mapScale,int pathId);


	/**
	 * Clears the location dot from the map
	 */
	static native void clearLocationDot();


	/*
	 * Set the background color of the rendered canvas
	 *
	 * @param color 32bit representation of color, formatted 0xAARRGGBB
	 */
	static native void setBackgroundColor(int color);


	/*
	 * Set the scale of the map.
	 *
	 * @param mapScale scale of the map to apply.
	 */
	static native void setMapScale(float mapScale);


	/**
	 * Clears the directions
	 */
	static native void clearDirectionPath();


	/**
	 * Sets the direction polyline(s).
	 *
	 * @param paths two dimensional array (path x points)
	 */
	static native boolean setDirectionPath(float[][] paths);


	/**
	 * Sets the currently active navigation polyline
	 *
	 * @param step a navigation polyline index
	 */
	 static native boolean setDirectionStep(int step);


	/**
	 * Sets the directions color, weight and inactive color.
	 *
	 * @param direction_color_active int color of the path
	 * @param direction_color_inactive int color of paths not in the current floor
	 * @param direction_stroke_weight float padding for tap detection
	 */
	static native void setDirectionPathOptions(int direction_color_active, int direction_color_inactive, float direction_stroke_weight);


	/**
	 * Adds or updates a texture by tag to be used on a marker.
	 *
	 * @param texture TextureProvider for fetching a bitmap to add or update by tag.
	 * @return tag
	 */
	static native long setLocationTexture(TextureProvider texture);

	/**
	 * Adds or updates a texture by tag to be used on the location accuracy.
	 *
	 * @param texture TextureProvider for fetching a bitmap to add or update by tag.
	 * @return tag
	 */
	static native long setAccuracyTexture(TextureProvider texture);

	/**
	 * Takes no arguments, so it removes markers as a group rather than one at a time.
	 */
	static native void clearMarkers();

	/**
	 * Marker changes reach the renderer as one Transaction object rather than through separate
	 * calls.
	 */
	static native void commitTransaction(Transaction transaction);



	/**
	 * This allows Android to detect specific touches.
	 *
	 * @param x X coordinate for where the hit test begins
	 * @param y Y coordinate for where the hit test begins.
	 */
	static native long hitTest(float x, float y);


	/**
	 * Generates a texture provided by file path.
	 *
	 * @param filepath file path for fetching a bitmap to add or update by tag.
	 * @return TextureProvider for fetching a bitmap to add or update by tag.
	 */
	public static TextureProvider getTextureProviderForFilePath(String filepath) {
		// A missing or non-file path still yields a provider; its getBitmap then returns null
		// instead of failing here.
		return new TextureProviderFile(filepath);
	}

}
