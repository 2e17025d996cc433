/*
 * Wraps a shape overlay as a map marker. The constructor, directly or through the Builder, copies
 * an OverlayMarkerOptions and passes its position and zoom limits to Marker. The overlay getters
 * then read the points, type, width and colors from that copy. No bitmap is produced; the marker's
 * look comes only from those options.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;

public class OverlayMarker extends Marker {
		
	private OverlayMarkerOptions options;
	
	public OverlayMarker(Context context, OverlayMarkerOptions options) {
		this(context, options, null);
	}
	
	public OverlayMarker(Context context, OverlayMarkerOptions options, MarkerListener listener) {
		super(options.getX(), options.getY(), 0.5f, 0.5f, 1);
		
		// Copying means later edits to the caller's options do not reach this marker. A null
		// options has already thrown NullPointerException at options.getX().
		this.options = new OverlayMarkerOptions(options);
		this.setListener(listener);
		this.setMaxZoomLevel(options.getMaxZoomLevel());
		this.setMinZoomLevel(options.getMinZoomLevel());
	}
	
	public OverlayMarkerOptions getOverlayMarkerOptions() {
		// Returns the internal copy itself, so changes made through it alter this marker.
		return this.options;
	}
	
	public void setOverlayMarkerOptions(OverlayMarkerOptions options) {
		// Only the overlay data is replaced; the position and zoom limits given to Marker in the
		// constructor stay as they were.
		this.options = new OverlayMarkerOptions(options);
	}
	
	@Override
	public Bitmap getBitmap() {
		return null;
	}
	
	@Override
	public float[] getOverlayPoints() {
		return options.getPoints();
	}
	
	@Override
	public int getOverlayType() {
		return this.options.getOverlayType();
	}
	
	@Override
	public float getOverlayWidth() {
		return this.options.getOverlayWidth();
	}
	
	@Override
	public int getOverlayColor() {
		return this.options.getOverlayColor();
	}
	
	@Override
	public int getOverlayFillColor() {
		return this.options.getOverlayFillColor(); 
	}
	
	public static class Builder {
		private Context context;
		private OverlayMarkerOptions options;
		
		public Builder(Context context, OverlayMarkerOptions options) {
			if (context == null) {
				throw new UnsupportedOperationException("Must pass a non-null Context object to OverlayMarkerBuilder()");
			}
			if (options == null) {
				throw new UnsupportedOperationException("Must pass a non-null OverlayMarkerOptions object to OverlayMarkerBuilder()");
			}
			this.context = context;
			this.options = options;
		}
		
		public Builder setOverlayMarkerOptions(OverlayMarkerOptions options) {
			this.options = options;
			return this;
		}
		
		public OverlayMarker build() {
			return new OverlayMarker(this.context, this.options);
		}
	}
}
