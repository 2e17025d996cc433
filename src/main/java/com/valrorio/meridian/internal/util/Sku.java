/*
 * Holds which of three features, maps, blue dot and tags, are enabled. It is a process-wide
 * singleton that starts with all three on and is updated from a JSON object.
 */
package com.valrorio.meridian.internal.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Sku {
	private static final Sku shared = new Sku();

	public static Sku getShared() { return shared; }

	private boolean mapsEnabled = true;
	private boolean blueDotEnabled = true;
	private boolean tagsEnabled = true;

	private Sku() {
	}

	public boolean showMaps() { return mapsEnabled; }
	public boolean showBlueDot() { return blueDotEnabled; }
	public boolean showTags() { return tagsEnabled; }

	public void processJSONObject(JSONObject json) {
		// An empty object changes nothing. Otherwise each absent key resets its feature to
		// enabled.
		if (json.length() > 0) {
			tagsEnabled = json.optBoolean("sub1_tags_100", true);
			mapsEnabled = json.optBoolean("sub1_maps_100", true);
			blueDotEnabled = json.optBoolean("sub1_blue_100", true);
		}
	}

	@Override
	@NonNull
	public String toString() {
		List<String> enabledSkus = new ArrayList<>();
		if (tagsEnabled) { enabledSkus.add("sub1_tags_100"); }
		if (mapsEnabled) { enabledSkus.add("sub1_maps_100"); }
		if (blueDotEnabled) { enabledSkus.add("sub1_blue_100"); }

		// Keys are joined in tags, maps, blue order. For example, maps off gives
		// sub1_tags_100,sub1_blue_100, and all off gives an empty string.
		return TextUtils.join(",", enabledSkus);
	}
}
