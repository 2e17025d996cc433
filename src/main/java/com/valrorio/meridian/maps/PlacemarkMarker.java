/*
 * Renders a placemark as a bitmap marker: a colored backing shape holding an icon, with the name
 * below it drawn as outlined text. The Builder gathers options and a text color and calls the
 * private constructor, which sets up a stroke paint and a fill paint. The first getBitmap call
 * runs prepareLayouts to pick the drawables, wrap the text and size the bitmap. Later calls reuse
 * those until new options are set, drawing the backing, the icon, the outline text and then the
 * fill text. isDrawable is a separate static test of whether a placemark has anything to show.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianIconDrawable;

public class PlacemarkMarker extends Marker {
	
    /**
     * Shared by all instances and loaded from the first context passed to a constructor.
     */
    private static Typeface semiBoldTypeface;
    private final Placemark placemark;

	/**
	 * Application context that getBitmap uses later for lazy layout and tinting.
	 */
	private Context appContext;

	private PlacemarkMarkerOptions markerOptions;

	private final TextPaint fillPaint;
	private final TextPaint strokePaint;

	/**
	 * Zero means prepareLayouts has not produced a size yet; getBitmap uses this as its trigger to
	 * build the layouts.
	 */
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;

	private Drawable backingDrawable;
	private Drawable iconDrawable;
	
	/**
	 * Side of the square that holds the backing and the icon; it stays 0 when there is no icon.
	 */
	private int iconSize; // square icon
	private int textGap;

	/**
	 * Both layouts get the same text, width and spacing, so the outline and the fill break into
	 * the same lines and overlap exactly.
	 */
	private DynamicLayout fillLayout;
	private DynamicLayout strokeLayout;
	
	private PlacemarkMarker(Context context, @ColorInt int textColor, Placemark placemark, PlacemarkMarkerOptions options) {
		this(context, textColor, placemark, options, null);
	}
	
	private PlacemarkMarker(Context context, @ColorInt int textColor, Placemark placemark, PlacemarkMarkerOptions options, MarkerListener listener) {
		super(placemark.getX(), placemark.getY(), 0.5f, 0.5f, 1);
		
		int borderWidth = context.getResources().getDimensionPixelSize(Dev.isDarkThemeOn(context) ? R.dimen.mr_placemark_border_size_dark : R.dimen.mr_placemark_border_size);
		int borderColor = ContextCompat.getColor(context, R.color.mr_placemark_outline_tint);
		int fontSize = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_font_size);
		if (semiBoldTypeface == null) {
			semiBoldTypeface = FontUtil.getSemiBoldFont(context);
		}

		this.appContext = context.getApplicationContext();
		this.markerOptions = options;
		this.placemark = placemark;
		this.setDisabled(placemark.isDisabled());
		this.setListener(listener);
		this.setMaxZoomLevel(placemark.getMaxZoomLevel());
		this.setMinZoomLevel(placemark.getMinZoomLevel());

		// A disabled placemark gets the disabled tint and the disabled detail text, overriding any
		// text color. Otherwise 0, the Builder's default, means no color was chosen, and the
		// standard text tint is used.
		if (this.isDisabled()) {
			textColor = ContextCompat.getColor(context, R.color.mr_disabled_tint);
			this.setDetails(context.getString(R.string.mr_disabled_text));
		} else if (textColor == 0) {
			textColor = ContextCompat.getColor(context, R.color.mr_placemark_text_tint);
		}

		strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		strokePaint.setTextSize(fontSize);
		strokePaint.setTypeface(semiBoldTypeface);
		strokePaint.setStyle(Paint.Style.STROKE);
		// The stroke is centered on the glyph edges and the fill is drawn over it, so doubling
		// leaves an outline of borderWidth visible outside the letters.
		strokePaint.setStrokeWidth(borderWidth * 2);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setColor(borderColor);

		fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		fillPaint.setTextSize(fontSize);
		fillPaint.setTypeface(semiBoldTypeface);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(textColor);
		
		// When options exist, replaces the dimension-based font size with the options' dp size
		// converted to pixels.
		updateTextSizes();
	}
	
	private void updateTextSizes() {
		if (this.markerOptions != null) {
			this.fillPaint.setTextSize(Dev.get().dpToPix(this.markerOptions.getTextSize()));
			this.strokePaint.setTextSize(Dev.get().dpToPix(this.markerOptions.getTextSize()));
		}
	}
	
	private String getDisplayedText() {
		String text;
		// Text is hidden only when options exist and turn it off; null options still show the
		// name.
		if (this.markerOptions != null && !this.markerOptions.showsTextOnMap()) {
			text = "";
		} else {
			text = getName();
		}
		return text;
	}

	private void prepareLayouts(Context context) {
		String text = getDisplayedText();
		
		// get all the components ready
		iconDrawable = getIconDrawable(context, placemark, markerOptions != null ? markerOptions.getIcon() : 0);
		backingDrawable = getBackingDrawable(context, placemark, markerOptions);
		
		if (iconDrawable != null) {
			// The icon square is the larger intrinsic side plus 8dp plus the padding in dp (4 by
			// default). For example, a 48px icon at density 2 gives 48 + 16 + 8 = 72.
			iconSize = Math.max(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight()) + Dev.get().dpToPix(8f) + Dev.get().dpToPix(markerOptions != null ? markerOptions.getIconPadding() : 4);
		}
		// Without a backing shape no layouts or size are built, and bitmapWidth stays 0.
		if (backingDrawable == null) return;

		// Start at three icon widths, widen to fit the longest word so no word must break, then
		// narrow to the whole text's width. With iconSize 72 the start is 216. A 90px longest word
		// in 140px of text gives min(max(216, 90), 140) = 140, one line; a 400px text stays at 216
		// and wraps.
		int width = (int) Math.ceil(iconSize * 3f); // 3:1 based on iconDrawable size
		
		// increase width based on the longest individual word (in case one word is very long)
		float longestWordWidth = measureLongestWord(fillPaint, text);
		int longestWordInt = (int) Math.ceil(longestWordWidth);
		width = Math.max(width, longestWordInt);
		
		// see if we can shorten the width based on the text
		float measuredWidth = fillPaint.measureText(text);
		measuredWidth = (float) Math.ceil(measuredWidth);
		width = Math.min((int) measuredWidth, width);

		// Both branches build the same centered, unpadded layouts with a 0.8 line-spacing
		// multiplier; only the newer Builder path adds the break strategy and hyphenation
		// settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			fillLayout = DynamicLayout.Builder.obtain(text, fillPaint, width)
					.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
					.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
					.setAlignment(Layout.Alignment.ALIGN_CENTER)
					.setLineSpacing(0, 0.8f)
					.setIncludePad(false)
					.build();

			strokeLayout = DynamicLayout.Builder.obtain(text, strokePaint, width)
					.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
					.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
					.setAlignment(Layout.Alignment.ALIGN_CENTER)
					.setLineSpacing(0, 0.8f)
					.setIncludePad(false)
					.build();
		} else {
			fillLayout = new DynamicLayout(text, fillPaint, width, Layout.Alignment.ALIGN_CENTER, 0.8f, 0, false);
			strokeLayout = new DynamicLayout(text, strokePaint, width, Layout.Alignment.ALIGN_CENTER, 0.8f, 0, false);
		}
		// The bitmap is as wide as the wider of the text block and the icon square.
		bitmapWidth = Math.max(strokeLayout.getWidth(), iconSize);
		
		int height = strokeLayout.getHeight();
		// Three stacking cases: text height plus icon plus a 1dp gap (the same textGap getBitmap
		// translates by), icon only, or text only. Empty text gives a layout width of 0.
		if (strokeLayout.getWidth() > 0 && iconDrawable != null) {
			bitmapHeight = height + iconSize + Dev.get().dpToPix(1f);
		} else if (iconDrawable != null) {
			bitmapHeight = iconSize;
		} else {
			bitmapHeight = height;
		}
		textGap = Dev.get().dpToPix(1f);
	}
	
	private float measureLongestWord(TextPaint tp, String text) {
		float maxWidth = 0;
		// Splits on single whitespace characters; runs of spaces give empty pieces that measure 0,
		// and empty text returns 0.
		String[] strings = text.split("\\s");
		for (String string : strings) {
			float width = tp.measureText(string);
			maxWidth = maxWidth < width ? width : maxWidth;
		}
		return maxWidth;
	}
	
	public static boolean isDrawable(Context context, Placemark placemark) {
		boolean drawable = true;
		// Checked in order: hidden, or no context, gives false; otherwise a non-empty name, or a
		// type that maps to a non-empty string, gives true.
		if (placemark.isHideOnMap()) {
			drawable = false;
		} else if (context == null) {
			drawable = false;
		} else if (!Strings.isNullOrEmpty(placemark.getName())) {
			drawable = true;
		} else if (!Strings.isNullOrEmpty(MeridianIconDrawable.TypeHandler.getStringForType(placemark.getType()))) {
			drawable = true;
		} else {
			drawable = false;
		}
		return drawable;
	}
	
	private static Drawable getIconDrawable(Context context, Placemark placemark, int iconResId) {
		if (context == null) return null;
		
		Drawable drawable = null;
		// Disabled uses the generic icon, a positive resource id uses that drawable untinted, and
		// otherwise the type's icon is used. SRC_ATOP with opaque white turns the visible pixels
		// white while keeping the icon's alpha shape.
		if (placemark.isDisabled()) {
			drawable = MeridianIconDrawable.getDrawableForType(context, "generic");
			if (drawable != null) drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
		} else if (iconResId > 0) {
			drawable = ResourcesCompat.getDrawable(context.getResources(), iconResId, null);
		} else {
			drawable = MeridianIconDrawable.getDrawableForType(context, placemark.getType());
			if (drawable != null) drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
		}
		return drawable;
	}
	
	private static Drawable getBackingDrawable(Context context, Placemark placemark, PlacemarkMarkerOptions markerOptions) {
		if (context == null || placemark == null) return null;
		
		Drawable drawable = null;
		if (placemark.isDisabled()) {
			drawable = getDrawable(context, "iconbacking");
			if (drawable != null) drawable.setTint(ContextCompat.getColor(context, R.color.mr_disabled_tint));
		} else {
			drawable = getDrawable(context, "iconbacking");
			// The options' icon color wins over the placemark's color whenever options exist.
			int color = markerOptions != null ? markerOptions.getIconColor() : placemark.getColor();
			drawable = tintDrawable(drawable, color);
		}
		return drawable;
	}
	
	private static Drawable tintDrawable(Drawable drawable, int color) {
		if (drawable == null) return null;

		// Each channel becomes one third of its value plus the tint's channel as an offset, with
		// alpha unchanged. For example, source red 90 with tint red 200 gives 30 + 200 = 230;
		// results clamp at 255.
		ColorMatrix colorMatrix = new ColorMatrix();
		float[] arr = colorMatrix.getArray();
		arr[0] = 1f / 3;  arr[1] = 0;  		arr[2]  = 0;  		arr[3]  = 0;  		arr[4]  = Color.red(color);
		arr[5] = 0; 	  arr[6] = 1f / 3;  arr[7]  = 0;  		arr[8]  = 0;  		arr[9]  = Color.green(color);
		arr[10] = 0;  	  arr[11] = 0;  	arr[12] = 1f / 3;  	arr[13] = 0;  		arr[14] = Color.blue(color);
		arr[15] = 0;  	  arr[16] = 0;  	arr[17] = 0;  		arr[18] = 1f;  		arr[19] = 0;

		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		drawable.setColorFilter(colorFilter);
		return drawable;
	}

	public static Drawable getDrawable(Context context, String name) {
		// "mrs_" is looked up first and "mr_" only if that fails, so a resource with the mrs_
		// prefix takes precedence; an id of 0 means not found.
		int resId = context.getResources().getIdentifier("mrs_" + name, "drawable", context.getPackageName());
		if (resId == 0) {
			resId = context.getResources().getIdentifier("mr_" + name, "drawable", context.getPackageName());
		}
		if (resId == 0) return null;
		return context.getResources().getDrawable(resId, null);
	}
	
	public Placemark getPlacemark() {
		return this.placemark;
	}
	
	public PlacemarkMarkerOptions getPlacemarkMarkerOptions() {
		return this.markerOptions;
	}

	public void setPlacemarkMarkerOptions(PlacemarkMarkerOptions markerOptions) {
		this.markerOptions = markerOptions;
		// Text sizes are applied at once, and the next getBitmap runs prepareLayouts again for the
		// icon, padding and width; the icon color is re-read on every getBitmap.
		this.updateTextSizes();
		this.bitmapWidth = 0;
	}
	
	@Override
	public String getName() {
		// The Marker's own name wins, with the placemark name as fallback; types starting with
		// "label_" are shown in upper case.
		String name = super.getName();
		if (Strings.isNullOrEmpty(name)) {
			name = this.placemark.getName();
		}
		if (!Strings.isNullOrEmpty(this.placemark.getType()) && this.placemark.getType().startsWith("label_")) {
			name = name.toUpperCase();
		}
		return name;
	}
	
	@Override
	public String getCalloutTitle() {
		// Falls back to the placemark's type name when no title was set on the Marker.
		if (Strings.isNullOrEmpty(super.getCalloutTitle())) {
			return this.placemark.getTypeName();
		} else {
			return super.getCalloutTitle();
		}
	}
	
	/*
	 * Bitmap Creation
	 */
	@Override
	public Bitmap getBitmap() {
		// create layout 
		if (bitmapWidth == 0) {
			// Layouts are built on the first call and after new options; other calls draw from the
			// cached layouts and drawables.
			prepareLayouts(appContext);
		}
		// Nothing to draw: no backing, or neither an icon nor text.
		if (bitmapWidth == 0) return null;
		Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		
		// setup drawables
		int left = 0;
		// Centers the icon over the text: left = ceil(textWidth/2 − iconSize/2), which is 34 for
		// text 140 and icon 72. For narrower text, such as 30, left is −21, so the icon goes at 0
		// and leftShift 21 moves the text right to sit centered under it.
		if (strokeLayout.getWidth() > 0) {
			left = (int) Math.ceil((strokeLayout.getWidth() / 2f) - (iconSize / 2f));
		}
		int leftShift = 0;
		if (left < 0) {
			leftShift = Math.abs(left);
			left = 0;
		}
		if (backingDrawable != null && iconDrawable != null) {
			backingDrawable.setBounds(left, 0, left + iconSize, iconSize);
			// The tint is re-applied on each call, so an icon color changed in the options shows
			// up on the next bitmap.
			if (this.isDisabled()) {
				backingDrawable.setTint(ContextCompat.getColor(appContext, R.color.mr_disabled_tint));
			} else {
				int color = this.markerOptions != null ? this.markerOptions.getIconColor() : placemark.getColor();
				tintDrawable(backingDrawable, color);
			}
			backingDrawable.draw(canvas);

			// Centers the icon in its square; a 72 square with a 48 icon leaves 12 on each side.
			int xPadding = (iconSize - iconDrawable.getIntrinsicWidth()) / 2;
			int yPadding = (iconSize - iconDrawable.getIntrinsicHeight()) / 2;
			iconDrawable.setBounds(xPadding + left, 
								   yPadding, 
								   xPadding + left + iconDrawable.getIntrinsicWidth(), 
								   yPadding + iconDrawable.getIntrinsicHeight());
			iconDrawable.draw(canvas);
		}

		// draw text if we have any
		if (fillLayout.getWidth() > 0) {

			// scoot the text down below the icon
			if (backingDrawable != null && iconDrawable != null) {
				// The text is moved only when an icon was drawn; otherwise it starts at the
				// top-left corner.
				canvas.translate(leftShift, iconSize + textGap);
			}

			// The outline is drawn first so the fill covers its inner half.
			strokeLayout.draw(canvas);
			fillLayout.draw(canvas);
		}
		return bmp;
	}
	
	public static class Builder {
		private Context context;
		private Placemark placemark;
		private PlacemarkMarkerOptions options;
		private @ColorInt int textColor;
		
		public Builder(Context context, Placemark placemark) {
			if (context == null) {
				throw new UnsupportedOperationException("Must pass a non-null Context object to PlacemarkMarkerBuilder()");
			}
			if (placemark == null) {
				throw new UnsupportedOperationException("Must pass a non-null Placemark object to PlacemarkMarkerBuilder()");
			}
			this.context = context;
			this.placemark = placemark;
			// Options start from the placemark's color with 12dp text, and the setters below
			// change that object.
			this.options = PlacemarkMarkerOptions.fromPlacemark(placemark);
		}
		
		public Builder setTextSize(float textSize) {
			this.options.setTextSize(textSize);
			return this;
		}
		
		public Builder setTextSizeInDP(float textSizeInDP) {
			this.options.setTextSizeInDP(textSizeInDP);
			return this;
		}
		
		public Builder setTextColor(@ColorInt int textColor) {
			// Stays 0 unless set, which the constructor treats as the default text tint.
			this.textColor = textColor;
			return this;
		}
				
		public Builder setShowsTextOnMap(boolean showsTextOnMap) {
			this.options.setShowsTextOnMap(showsTextOnMap);
			return this;
		}
		
		public Builder setPlacemarkMarkerOptions(PlacemarkMarkerOptions options) {
			// Replaces the options wholesale: settings from earlier setters are dropped, and later
			// setters modify the new object.
			this.options = options;
			return this;
		}

		public Builder setIcon(int resourceId) {
			this.options.setIcon(resourceId);
			return this;
		}

		public Builder setIconColor(int color) {
			this.options.setIconColor(color);
			return this;
		}

		public Builder setIconPadding(int padding) {
			this.options.setIconPadding(padding);
			return this;
		}
		
		public PlacemarkMarker build() {
			return new PlacemarkMarker(this.context, this.textColor, this.placemark, this.options);
		}
	}
}
