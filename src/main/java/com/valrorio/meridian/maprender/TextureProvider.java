/*
 * Supplies bitmaps and overlay settings for the map renderer. Each instance takes a sequential id
 * from a static counter when it is constructed. Subclasses supply pixels through getBitmap.
 * getNativeBitmap wraps that call and records the bitmap's width and height in a shared size
 * array. The overlay getters (points, type, border width, border colour and fill colour) have
 * overridable defaults, and each has an "Interface" method that delegates to it, so an override
 * changes what the Interface method returns. OverlayType lists the overlay shape codes, and
 * overlayClosed sorts them into closed and open shapes.
 */
package com.valrorio.meridian.maprender;

import android.graphics.Bitmap;

public abstract class TextureProvider {
	/**
	 * Holds width at index 0 and height at index 1; it stays {0, 0} until setSize or a non-null
	 * getNativeBitmap runs.
	 */
	private final int[] size = new int[2];
	private final long textureId;

	/**
	 * Shared by all subclasses, so ids start at 0 and go up by one for each provider built of any
	 * type.
	 */
	private static long nextTextureId = 0;

	/**
	 * The colour of R.color.mr_placemark_tint; a provider holds no Context to resolve the
	 * resource, so its value is kept here.
	 */
	private static final int PLACEMARK_TINT = 0xff1e88e5;

	protected TextureProvider() {
		textureId = nextTextureId++;
	}


	/**
	 * Determines whether the given overlay type
	 * describes a closed shape.
	 *
	 * @param polygonType location overlay type
	 * @return true if the overlay is closed, false otherwise
	 */
	public static boolean overlayClosed(int polygonType) {
		// NONE, OPEN_PATH and any unknown code fall to false.
		switch (polygonType) {
			case OverlayType.FILL:
			case OverlayType.OUTLINE_WITH_FILL:
			case OverlayType.OUTLINE:
				return true;
			default:
				return false;
		}
	}


	/**
	 * Method for constructing the bitmap of this texture.
	 *
	 * @return a Bitmap object
	 */
	public abstract Bitmap getBitmap();

	/**
	 * Marked final so every subclass records the size; when getBitmap returns null, the previous
	 * size is left unchanged.
	 */
	public final Bitmap getNativeBitmap() {
		Bitmap bitmap = getBitmap();
		if (bitmap == null) {
			return null;
		}
		setSize(bitmap.getWidth(), bitmap.getHeight());
		return bitmap;
	}

	public final long getId() {
		return textureId;
	}


	/**
	 * Sets the size of the location overlay.
	 *
	 * @param width  location overlay being set
	 * @param height location overlay being set
	 */
	public void setSize(int width, int height) {
		size[0] = width;
		size[1] = height;
	}


	/**
	 * Gives the size of the
	 * location overlay.
	 *
	 * @return an integer array containing the location overlay size value
	 */
	public int[] getSize() {
		// Returns the internal array itself, so callers see later size updates, and writing into
		// it changes this provider's size.
		return size;
	}


	/**
	 * Overriding this method in subclass for
	 * retrieving a points to return for rendering a polygon
	 * on the map.
	 *
	 * @return float array that contains the location overlay points
	 */
	public float[] getOverlayPoints() {
		// null means no overlay points.
		return null;
	}


	/**
	 * Retrieves the overlay points
	 *
	 * @return float array that contains the location overlay points
	 */
	public float[] getOverlayPointsInterface() {
		return getOverlayPoints();
	}


	/**
	 *
	 * To override in subclass for
	 * retrieving the overlay type.
	 *
	 * @return an int of the overlay type.
	 */
	public int getOverlayType() {
		return OverlayType.NONE;
	}


	/**
	 * Retrieves the overlay type.
	 *
	 * @return an int of the overlay type.
	 */
	public int getOverlayTypeInterface() {
		return getOverlayType();
	}


	/**
	 * Overriding this in subclass for retrieving
	 * the width of the overlay border.
	 *
	 * @return the border width of the location overlay
	 */
	public float getOverlayWidth() {
		return 5;
	}


	/**
	 * Returns the width of the overlay border.
	 *
	 * @return a float value for referencing the width of the border of
	 * the location overlay.
	 */
	public float getOverlayWidthInterface() {
		return getOverlayWidth();
	}


	/**
	 * Determines the color of the location overlay
	 * border.
	 *
	 * @return an int
	 */
	public int getOverlayColor() {
		// Forces full alpha (0xff) and keeps only the low 24 bits of the constant as RGB.
		return 0xff000000 | (PLACEMARK_TINT & 0x00ffffff);
	}


	/**
	 * The getOverlayColor accessor method
	 *
	 * @return an int
	 */
	public int getOverlayColorInterface() {
		return getOverlayColor();
	}


	/**
	 * Implement in subclass
	 * in order to get the location overlay fill color.
	 */
	public int getOverlayFillColor() {
		// Same RGB bits as the border, with alpha 0x33, about 20% opacity.
		return 0x33000000 | (PLACEMARK_TINT & 0x00ffffff);
	}


	public int getOverlayFillColorInterface() {
		return getOverlayFillColor();
	}

	/**
	 * An inner class, but its fields are compile-time constants, so code can read them without an
	 * instance, as the switch above does.
	 */
	public class OverlayType {
		public static final short NONE = 0;
		public static final short OUTLINE_WITH_FILL = 1;
		public static final short OUTLINE = 2;
		public static final short FILL = 3;
		public static final short OPEN_PATH = 4;
	}
}
