/*
 * Loads a texture bitmap from a file path that was checked when the provider was built.
 */
package com.valrorio.meridian.maprender;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class TextureProviderFile extends TextureProvider {

	private final File file;

	public TextureProviderFile(String path) {
		// A null path or one that is not a regular file leaves file null.
		if (path == null || !(new File(path)).isFile()) {
			file = null;
		} else {
			file = new File(path);
		}
	}

	@Override
	public Bitmap getBitmap() {
		if (file == null) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
