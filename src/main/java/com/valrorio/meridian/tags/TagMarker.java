/*
 * Map marker placed at a tag's last known position, drawn with a fixed tag icon and titled by
 * TagBeacon.getTitle.
 */
package com.valrorio.meridian.tags;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.valrorio.meridian.R;
import com.valrorio.meridian.maps.Marker;

public class TagMarker extends Marker {
	private TagBeacon tagBeacon;
	private final Context context;

    public TagMarker(@NonNull Context context, @NonNull TagBeacon beacon) {
		// beacon must have a map id, since getLocation returns null without one and its point is
		// read here.
		super(beacon.getLocation().getPoint().x, beacon.getLocation().getPoint().y);
		tagBeacon = beacon;
        this.context = context.getApplicationContext();
        setWeight(2.1f);
	}

	@Override
	public Bitmap getBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.mr_ic_tag);
	}

	@Override
	public String getName() {
		return tagBeacon.getTitle();
	}

	public TagBeacon getTagBeacon() {
		return tagBeacon;
	}
}
