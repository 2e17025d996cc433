/*
 * Builds the bitmap for a selected placemark's map marker: a tinted backing drawable with an icon
 * inside its upper square, and optionally a centered, outlined caption underneath. The private
 * constructor, reached through Builder, reads colors and dimensions from resources and then calls
 * setTintColor, setText and setIconType. setText and setIconType both recompute geometry through
 * updateLayout, which sets drawable bounds, anchor and size. getBitmap renders everything once
 * into cachedBitmap and reuses it. Setters call invalidate(true) only after a bitmap has been
 * cached.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.math.MathUtils;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianIconDrawable;

public class SelectedPinMarker extends Marker {
	private final int textColor;
	private final int outlineColor;
	private final float fontSize;
	/**
	 * Pixel border: the caption outline stroke is twice this, and the bitmap is padded by twice
	 * this on every side, so its size grows by four times it.
	 */
	private final int borderSize;
	/**
	 * Upper bound for the caption layout width; the lower bound is the backing drawable's
	 * intrinsic width.
	 */
	private final float maxTextWidth;

	private final Drawable backingDrawable;
	private Drawable iconDrawable;
	/**
	 * outlineLayout and fillLayout are built together from the same text and width, so both are
	 * null or both are set.
	 */
	private StaticLayout outlineLayout;
	private StaticLayout fillLayout;
	private Rect textBounds;
	private @ColorInt int tintColor;
	private String text;
	private String iconType;

	private Bitmap cachedBitmap;

	/**
	 * Static, so every instance shares the font loaded through the first context that needs it.
	 */
	private static Typeface semiBoldTypeface;

	@Override
	public boolean canBeSelected() {
		return false;
	}

	private SelectedPinMarker(@NonNull Context context, float x, float y,
	                          @ColorInt int tintColor, String iconType, int iconId,
	                          String text, String label, boolean disabled) {
		// The vertical anchor of 0.05 holds only without a caption; updateLayout moves it down
		// when text is present and back when it is cleared.
		super(x, y, 0.5f, 0.05f);
		setWeight(Float.MAX_VALUE);
		setShowsCallout(false);
		setName(label);
		setDisabled(disabled);
		if (disabled) {
			setDetails(context.getString(R.string.mr_disabled_text));
		}

		if (semiBoldTypeface == null) {
			semiBoldTypeface = FontUtil.getSemiBoldFont(context);
		}
		if (isDisabled()) {
			textColor = ContextCompat.getColor(context, R.color.mr_disabled_tint);
		} else {
			textColor = ContextCompat.getColor(context, R.color.mr_placemark_text_tint);
		}
		outlineColor = ContextCompat.getColor(context, R.color.mr_placemark_outline_tint);

		fontSize = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_pin_font_size);
		borderSize = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_border_size);
		maxTextWidth = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_pin_text_max_width);

		backingDrawable = ContextCompat.getDrawable(context, R.drawable.mr_pin_marker_backing);

		// A disabled marker ignores the requested tint and uses the disabled color.
		if (isDisabled()) {
			setTintColor(ContextCompat.getColor(context, R.color.mr_disabled_tint));
		} else {
			setTintColor(tintColor);
		}
		// Order matters: setText reads backingDrawable, assigned above, and its updateLayout call
		// returns early because iconDrawable is still null; geometry is first computed when
		// setIconType assigns the icon.
		setText(text);
		setIconType(context, iconType, iconId);
	}

	/**
	 * Lays out backing, icon and caption in one rectangle, then sizes the marker from it. Does
	 * nothing until an icon exists.
	 */
	private void updateLayout() {
		if (iconDrawable == null) {
			return;
		}

		Rect background = new Rect(0, 0, backingDrawable.getIntrinsicWidth(), backingDrawable.getIntrinsicHeight());

		if (fillLayout != null) {
			// The caption sits directly below the backing. Example: backing 40x60 and caption
			// 80x30 give a background of 80x90 and an anchor y of 30/90 + 0.05 ≈ 0.383.
			textBounds = new Rect(0, background.bottom, outlineLayout.getWidth(), background.bottom + outlineLayout.getHeight());
			background.union(textBounds);

			setAnchor(0.5f, ((float) textBounds.height() / (float) background.height()) + 0.05f);
		} else {
			textBounds = null;
			setAnchor(0.5f, 0.05f);
		}

		Rect iconBounds = new Rect(0, 0, backingDrawable.getIntrinsicWidth(), backingDrawable.getIntrinsicHeight());
		// Centers the backing over a wider caption; with the numbers above it shifts right by (80
		// - 40) / 2 = 20.
		if (background.width() > iconBounds.width()) {
			iconBounds.offset((int) ((background.width() - iconBounds.width()) / 2f), 0);
		}

		Rect innerBounds = new Rect();
		// Uses the width for both sides, so the icon area is the square at the top of the backing.
		// Insetting 0.1875 per side leaves 62.5% of it: a width of 40 gives 7.5..32.5.
		RectF destinationRect = new RectF(0, 0, backingDrawable.getIntrinsicWidth(), backingDrawable.getIntrinsicWidth());
		destinationRect.inset(destinationRect.width() * 0.1875f, destinationRect.width() * 0.1875f);
		destinationRect.offset(iconBounds.left, 0);
		RectF sourceRect;
		sourceRect = new RectF(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
		Matrix matrix = new Matrix();
		// Scales the icon's intrinsic rectangle into that square, keeping its aspect ratio and
		// centering it, then rounds outward to whole pixels.
		matrix.setRectToRect(sourceRect, destinationRect, Matrix.ScaleToFit.CENTER);
		matrix.mapRect(sourceRect);
		sourceRect.roundOut(innerBounds);

		backingDrawable.setBounds(iconBounds);
		iconDrawable.setBounds(innerBounds);

		// The four borders in total are the padding that getBitmap's translate by twice the border
		// reserves on each side.
		setSize(background.width() + (borderSize * 4), background.height() + (borderSize * 4));
	}

	@Override
	public Bitmap getBitmap() {
		// Also redraws when the cached bitmap was recycled elsewhere.
		if (cachedBitmap == null || cachedBitmap.isRecycled()) {
			int[] size = getSize();
			Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			canvas.save();
			canvas.translate(borderSize * 2, borderSize * 2);
			backingDrawable.draw(canvas);
			iconDrawable.draw(canvas);

			if (fillLayout != null) {
				canvas.save();
				canvas.translate(textBounds.left, textBounds.top);

				// The stroked outline is drawn first and the fill over it, so only the outline's
				// outer edge shows around the glyphs.
				outlineLayout.draw(canvas);
				fillLayout.draw(canvas);

				canvas.restore();
			}
			canvas.restore();
			cachedBitmap = bitmap;
		}
		return cachedBitmap;
	}

	public void setTintColor(@ColorInt int tintColor) {
		this.tintColor = tintColor;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// SRC_IN keeps the drawable's alpha but replaces its colors with the tint. API 29 and
			// later use the BlendMode filter; older versions use the PorterDuff overload.
			backingDrawable.setColorFilter(new BlendModeColorFilter(tintColor, BlendMode.SRC_IN));
		} else {
			backingDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		if (cachedBitmap != null) {
			invalidate(true);
		}
	}

	public
	@ColorInt
	int getTintColor() {
		return this.tintColor;
	}

	public void setText(String text) {
		this.text = text;

		// Null or empty text clears both layouts, leaving the marker without a caption.
		if (!Strings.isNullOrEmpty(text)) {
			TextPaint outlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			outlinePaint.setTextSize(fontSize);
			outlinePaint.setTypeface(semiBoldTypeface);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeJoin(Paint.Join.ROUND);
			outlinePaint.setStrokeWidth(borderSize * 2);
			outlinePaint.setColor(outlineColor);
			// Example: with a backing 40 wide and a maximum of 120, text measuring 25 gets width
			// 40, and text measuring 300 gets width 120 and wraps over several lines.
			int layoutWidth = (int) MathUtils.clamp((int) Math.ceil(outlinePaint.measureText(text)), backingDrawable.getIntrinsicWidth(), maxTextWidth);

			outlineLayout = StaticLayout.Builder.obtain(text, 0, text.length(), outlinePaint, layoutWidth)
					.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
					.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
					.setAlignment(Layout.Alignment.ALIGN_CENTER)
					.setLineSpacing(0.0f, 1.0f)
					.setIncludePad(true)
					.build();

			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			textPaint.setTextSize(fontSize);
			textPaint.setTypeface(semiBoldTypeface);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(textColor);

			// Same text, width and settings as the outline layout, so both break lines identically
			// and overlay exactly.
			fillLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, layoutWidth)
					.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
					.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
					.setAlignment(Layout.Alignment.ALIGN_CENTER)
					.setLineSpacing(0.0f, 1.0f)
					.setIncludePad(true)
					.build();

		} else {
			outlineLayout = null;
			fillLayout = null;
		}

		updateLayout();
		if (cachedBitmap != null) {
			invalidate(true);
		}
	}

	public String getText() {
		return this.text;
	}

	public void setIconType(Context context, String type, int iconId) {
		this.iconType = type;

		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(1200f);

		// Disabled markers always show the generic icon in translucent white, ignoring iconId and
		// type; iconType is overwritten, so getIconType then returns "generic".
		if (isDisabled()) {
			paint.setColor(0x66ffffff);
			iconType = "generic";
			iconDrawable = new MeridianIconDrawable(context, paint, MeridianIconDrawable.TypeHandler.getStringForType(iconType));
		} else {
			// A positive resource id takes precedence over the type string.
			if (iconId > 0) {
				iconDrawable = ResourcesCompat.getDrawable(context.getResources(), iconId, null);
			} else {
				String icon = MeridianIconDrawable.TypeHandler.getStringForType(type);
				// Unknown types fall back to the generic icon.
				if (icon == null) {
					icon = MeridianIconDrawable.TypeHandler.getStringForType("generic");
				}
				iconDrawable = new MeridianIconDrawable(context, paint, icon);
			}
		}
		updateLayout();
		if (cachedBitmap != null) {
			invalidate(true);
		}
	}

	public String getIconType() {
		return iconType;
	}

	public static class Builder {
		private final Context context;
		private float x = 0;
		private float y = 0;
		/**
		 * Null marks an unset tint, which build replaces with the default pin tint.
		 */
		private Integer tintColor = null;
		private String iconType = null;
		private int iconResId = 0;
		private String text = null;
		private String name = null;
		private boolean disabled = false;

		public Builder(@NonNull Context context) {
			this.context = context;
		}

		public Builder setPlacemark(Placemark placemark) {
			if (placemark == null) {
				return this;
			}

			this.x = placemark.getX();
			this.y = placemark.getY();
			this.tintColor = placemark.getColor();
			this.iconType = placemark.getType();
			this.disabled = placemark.isDisabled();

			this.text = placemark.getName();
			// The name falls back to the placemark's type name when it has no name of its own.
			this.name = Strings.isNullOrEmpty(this.text) ? placemark.getTypeName() : this.text;

			// Types starting with "label_" upper-case only the caption; name was assigned before,
			// so it keeps its original case.
			if (!Strings.isNullOrEmpty(placemark.getType()) && placemark.getType().startsWith("label_")) {
				if (this.text != null) {
					this.text = this.text.toUpperCase();
				}
			}

			return this;
		}

		/**
		 * 設定pin的位置
		 *
		 * @param x x
		 * @param y y
		 * @return this
		 */
		public Builder setPosition(float x, float y) {
			this.x = x;
			this.y = y;
			return this;
		}

		/**
		 * 設定icon的tint
		 *
		 * @param color pin顏色
		 * @return this
		 */
		public Builder setTintColor(@ColorInt int color) {
			this.tintColor = color;
			return this;
		}

		/**
		 * 設定icon的type
		 *
		 * @param type icon class的type
		 * @return this
		 * @see com.valrorio.meridian.views.MeridianIconDrawable
		 */
		public Builder setIconType(String type) {
			this.iconType = type;
			return this;
		}

		/**
		 * 設定icon的resource
		 *
		 * @param drawableResId icon的resource
		 * @return this
		 */
		public Builder setIconId(int drawableResId) {
			this.iconResId = drawableResId;
			return this;
		}

		/**
		 * 設定顯示文字
		 *
		 * @param text 顯示文字
		 * @return this
		 */
		public Builder setText(String text) {
			this.text = text;
			return this;
		}

		/**
		 * 設定name
		 *
		 * @param name name
		 * @return this
		 */
		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		/**
		 * 設定是否為disabled
		 *
		 * @param disabled 是否為disabled
		 * @return this
		 */
		public Builder setDisabled(boolean disabled) {
			this.disabled = disabled;
			return this;
		}

		/**
		 * 實體化pin
		 *
		 * @return pin instance
		 */
		public SelectedPinMarker build() {
			// Writes the default back into the builder, so later build calls reuse it.
			if (this.tintColor == null) {
				this.tintColor = ContextCompat.getColor(context, R.color.mr_placemark_pin_tint);
			}

			return new SelectedPinMarker(this.context, this.x, this.y, this.tintColor, this.iconType, this.iconResId, this.text, this.name, this.disabled);
		}
	}
}
