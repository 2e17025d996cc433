/*
 * Represents a group of markers as a single pin that shows how many markers it holds. The pin is a
 * tinted backing drawable with a centred white count label. That image is drawn once into a cached
 * bitmap and redrawn only after the cache is cleared, for example by a tint change. Builder
 * collects the context, the list of markers, the position and an optional tint, and falls back to
 * the placemark tint resource when no tint is given. getMarkers maps each clustered marker to its
 * counterpart in HighlightedMarkers.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.log.MeridianLogger;

import java.util.ArrayList;

/**
 * Clustered Markers allow you to take multiple markers and group them into a single pin that indicates how many
 * markers its currently grouping.
 */
public class ClusteredMarker extends Marker {
	private static final MeridianLogger LOG = MeridianLogger.forTag("ClusteredMarkers").andFeature(MeridianLogger.Feature.MAPS);

	/**
	 * Static, so the first context used loads the font, and every cluster marker after that shares
	 * it.
	 */
	private static Typeface font = null;

	private final Drawable backing;
	private Bitmap cachedBitmap;

	@ColorInt
	private int tintColor;

	private HighlightedMarkers highlightedMarkers;

	private ArrayList<Marker> clusteredMarkers;

	private ClusteredMarker(@NonNull Context context, HighlightedMarkers highlightedMarkers, ArrayList<Marker> markersToCluster, float x, float y, @ColorInt int tintColor) {
		super(x, y, .5f, .05f);

		// make it immune to collisions with other markers
		setCollision(false);
		setWeight(Float.MAX_VALUE);
		setShowsCallout(false);

		if (font == null) {
			font = FontUtil.getSemiBoldFont(context);
		}
		backing = ContextCompat.getDrawable(context, R.drawable.mr_pin_marker_backing);
		if (backing != null) {
			// The pin takes the drawable's intrinsic size, and getBitmap later reads that size
			// back as the bitmap dimensions.
			Rect pinBounds = new Rect(0, 0, backing.getIntrinsicWidth(), backing.getIntrinsicHeight());
			backing.setBounds(pinBounds);
			setSize(pinBounds.width(), pinBounds.height());
		}

		setTintColor(tintColor);

		clusteredMarkers = new ArrayList<>();
		// Copying means later changes to the caller's list do not change this cluster.
		clusteredMarkers.addAll(markersToCluster);
		this.highlightedMarkers = highlightedMarkers;

	}

	//We want just a simple number on the reported in the Marker
	//with 99 as the top number, then anything after that, just show 99.
	private String getCountLabel(){
		// Caps the label at two digits: 150 markers show "99", 7 show "7".
		if(clusteredMarkers.size() > 99){
			return "99";
		} else {
			return clusteredMarkers.size() +"";
		}
	}

	public void setTintColor(@ColorInt int tintColor) {
		this.tintColor = tintColor;
		// BlendModeColorFilter needs API 29 (Q); older devices use the PorterDuff overload. SRC_IN
		// keeps the backing's shape and alpha but fills it with the tint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			backing.setColorFilter(new BlendModeColorFilter(tintColor, BlendMode.SRC_IN));
		} else {
			backing.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		// instead of dumping the bitmap we are going to a expire it for when its next rendered.
		if (cachedBitmap != null) {
			invalidate(true);
		}
	}

	@ColorInt
	public int getTintColor() {
		return tintColor;
	}

	public ArrayList<Marker> getClusteredMarkers() {
		return clusteredMarkers;
	}

	/**
	 * Grab the highlighted markers from the clustered markers.
	 *
	 * @return an ArrayList of markers.
	 */
	public ArrayList<Marker> getMarkers() {
		// Keeps only markers that have a highlighted counterpart, so the result may be shorter
		// than the cluster. It is empty when highlightedMarkers is null.
		ArrayList<Marker> sourceMarkers = new ArrayList<>();
		for (Marker marker : clusteredMarkers) {
			if (highlightedMarkers != null) {
				Marker sourceMarker = highlightedMarkers.markerForHighlightedMarker(marker);
				if (sourceMarker != null) {
					sourceMarkers.add(sourceMarker);
				}
			}
		}
		return sourceMarkers;
	}

	@Override
	public Bitmap getBitmap() {
		// A recycled bitmap can no longer be drawn, so it is rebuilt just as if it were missing.
		if (cachedBitmap == null || cachedBitmap.isRecycled()) {
			int[] size = getSize();
			// Only when both sides are non-positive does this return the old value; if just one
			// is, createBitmap throws, and the catch below returns null.
			if (size[0] <= 0 && size[1] <= 0) {
				return cachedBitmap;
			}
			Bitmap bitmap;
			try {
				bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
			} catch (Exception ex) {
				return null;
			}

			Canvas c = new Canvas(bitmap);
			backing.draw(c);

			// calculate the text drawing location
			Paint countTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			countTextPaint.setColor(Color.WHITE);
			countTextPaint.setTypeface(font);
			countTextPaint.setTextSize(Dev.get().dpToPix(24));
			Rect bounds = new Rect();
			countTextPaint.getTextBounds(getCountLabel(), 0, getCountLabel().length(), bounds);
			// Centres the text horizontally: a width of 100 and a text width of 30 give xPos 35.
			int xPos = (bitmap.getWidth() - bounds.width()) / 2;
			// draw the text offset from the center of the image circle
			int yPos = ((bitmap.getHeight() + bounds.height()) / 2) - (int)((bitmap.getHeight() * 0.1875f) / 2f);
			c.drawText(getCountLabel(), xPos, yPos, countTextPaint);

			cachedBitmap = bitmap;
		}
		return cachedBitmap;
	}


	@Override
	@NonNull
	public String toString() {

		return "ClusteredMarker: "
				+ "X:" + this.getPosition()[0] + " "
				+ "Y:" + this.getPosition()[1];

	}

	public static class Builder {

		private final Context context;
		private float positionX = 0;
		private float positionY = 0;
		private Integer tintColor = null;
		private HighlightedMarkers highlightedMarkers;
		private ArrayList<Marker> clusteredMarkers;

		public Builder(@NonNull Context context, HighlightedMarkers highlightedMarkers, ArrayList<Marker> markersToCluster) {
			// Rejects a null list at once with UnsupportedOperationException, instead of failing
			// later in the marker constructor.
			if (markersToCluster != null) {

				this.clusteredMarkers = markersToCluster;
				this.highlightedMarkers = highlightedMarkers;
				this.context = context;

			} else {
				throw new UnsupportedOperationException("Must pass a non-null markersToCluster object to ClusteredMarkersBuilder()");
			}
		}

		public Builder setClusteredMarkers(ArrayList<Marker> markersToCluster) {
			clusteredMarkers = markersToCluster;
			return this;
		}

		public Builder setPosition(float x, float y) {
			positionX = x;
			positionY = y;
			return this;
		}

		public Builder setTintColor(@ColorInt int tintColor) {
			this.tintColor = tintColor;
			return this;
		}

		public ClusteredMarker build() {
			// The resolved default is stored in the builder, so later build() calls reuse it.
			if (tintColor == null) {
				tintColor = ContextCompat.getColor(context, R.color.mr_placemark_tint);
			}
			return new ClusteredMarker(context, highlightedMarkers, clusteredMarkers, positionX, positionY, tintColor);
		}
	}

}
