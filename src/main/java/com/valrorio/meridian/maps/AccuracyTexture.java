/*
 * Draws a filled circle in a given colour as a texture. Its diameter is half the display width,
 * measured once when the texture is built.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.WindowManager;

import com.valrorio.meridian.maprender.TextureProvider;

/** The Accuracy Texture creates a texture based on its
 * width and color.
 *
 */
public class AccuracyTexture extends TextureProvider {
	private final Paint paint = new Paint();
	private final float radius;
	private final int color;

	protected AccuracyTexture(Context context, int color) {
		Point windowSize = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			wm.getDefaultDisplay().getSize(windowSize);
			// Example: a 1080 px wide display gives a radius of 270 and, in getBitmap, a 540 x 540
			// bitmap.
			radius = windowSize.x / 4.0f;
		} else {
			// A zero radius gives a 0 x 0 request, which Bitmap.createBitmap rejects; getBitmap
			// then returns null.
			radius = 0;
		}
		this.color = color;
	}

	@Override
	public Bitmap getBitmap() {
		// For radius 270, bitmapSize is 540 and center is 269.5.
		int bitmapSize = (int) Math.ceil(radius * 2);
		// circle centre and radius, kept half a pixel inside the bitmap edge
		float center = ((float) bitmapSize) / 2 - 0.5f;
		Bitmap bitmap;
		try {
			// ARGB_4444 uses half the memory of ARGB_8888, at lower colour depth.
			bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_4444);
		} catch (Exception ex) {
			return null;
		} catch (OutOfMemoryError err) {
			return null;
		}

		Canvas canvas = new Canvas(bitmap);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(this.color);
		canvas.drawCircle(center, center, center, paint);
		return bitmap;
	}

}
