/*
 * Holds the display settings PlacemarkMarker reads: icon color, padding and resource, text size in
 * dp, and whether the name shows. fromPlacemark seeds both colors from the placemark with 12dp
 * text; with a null placemark the colors and size stay 0.
 */
package com.valrorio.meridian.maps;

import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Dev;

import java.io.Serializable;

public class PlacemarkMarkerOptions implements Serializable {
	
	private int iconColor;
	/**
	 * -1 marks the padding as unset; getIconPadding reports 4 for any negative value.
	 */
	private int iconPadding = -1;
	private int textColor;
	private float textSize;
	/**
	 * 0 means none, so PlacemarkMarker falls back to the type's icon.
	 */
	private int iconResId;
	private boolean showsTextOnMap = true;
	
	private PlacemarkMarkerOptions(Placemark placemark) {
		if (placemark != null) {
			this.iconColor = placemark.getColor();
			this.textColor = placemark.getColor();
			this.textSize = 12f;
		}
	}
	
	public static PlacemarkMarkerOptions fromPlacemark(Placemark placemark) {
		return new PlacemarkMarkerOptions(placemark);
	}

	public int getIconColor() {
		return this.iconColor;
	}

	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
	}

	public int getIconPadding() {
		return this.iconPadding >= 0? this.iconPadding : 4;
	}

	public void setIconPadding(int iconPadding) {
		this.iconPadding = iconPadding;
	}
	
	public int getIcon() {
		return this.iconResId;
	}
	
	public void setIcon(int iconResId) {
		this.iconResId = iconResId;
	}
	
	public int getTextColor() {
		return this.textColor;
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	public float getTextSize() {
		return this.textSize;
	}
	
	public void setTextSize(float textSize) {
		// Takes pixels and stores dp; the value is cut to an int before conversion, so 36.7 is
		// treated as 36 px.
		this.textSize = Dev.get().pixToDp((int)textSize);
	}
	
	public void setTextSizeInDP(float textSizeInDP) {
		this.textSize = textSizeInDP;
	}
	
	public boolean showsTextOnMap() {
		return this.showsTextOnMap;
	}
	
	public void setShowsTextOnMap(boolean showsTextOnMap) {
		this.showsTextOnMap = showsTextOnMap;
	}
	
}
