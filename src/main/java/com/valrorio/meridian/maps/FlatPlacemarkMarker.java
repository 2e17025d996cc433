/*
 * Renders a map placemark as a single cached bitmap: either a tinted round backing with an icon
 * glyph on it and wrapped, outlined text below, or, when no icon resolves, bold outlined label
 * text alone. The Builder gathers values from a placemark or from its setters and calls the
 * private constructor. The constructor loads colors, sizes and fonts, then sets tint, text and
 * icon, marks the marker ready and computes the layout. Afterwards, setText and setIconType
 * rebuild their parts and re-run updateLayout, which places the backing, icon and text and sets
 * the marker's size and anchor. When a bitmap already exists, each setter invalidates it so
 * getBitmap redraws it on demand.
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
import androidx.core.math.MathUtils;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianIconDrawable;

public class FlatPlacemarkMarker extends Marker
{

	/**
	 * Shared by all instances and loaded once, by the first constructor call, from that call's
	 * context.
	 */
	private static Typeface semiBoldTypeface = null;
	private static Typeface boldTypeface = null;

	/**
	 * Fill color for text drawn under an icon; the constructor uses the disabled tint instead when
	 * the marker is disabled.
	 */
	private final int textColor;
	private final int labelTextColor;
	private final int outlineColor;
	private float textSize;
	private final float maxTextWidth;
	private final Drawable backingDrawable;
	/**
	 * Semibold stroke and fill layouts are used when an icon is present; the label pair uses the
	 * bold face and is used when there is no icon.
	 */
	private StaticLayout textLayout;
	private StaticLayout outlineLayout;
	private StaticLayout labelLayout;
	private StaticLayout labelOutlineLayout;
	/**
	 * Text block in layout coordinates, directly below the backing when there is an icon; null
	 * when there is no text.
	 */
	private Rect textBounds;
	private final int borderSize;
	/**
	 * Stays false until the constructor has set tint, text and icon, so updateLayout skips the
	 * work those setters trigger during construction and runs once at the end.
	 */
	private boolean ready;

	private int tintColor;
	private String iconType;
	private String text;

	private MeridianIconDrawable iconDrawable;

	/**
	 * Drawn on demand by getBitmap and reused until it is invalidated or recycled.
	 */
	private Bitmap cachedBitmap;

	private FlatPlacemarkMarker(@NonNull Context context, float x, float y, @ColorInt int tint, String iconType, String text, String name, boolean disabled, float textSize)
	{
		// The anchor starts at the centre; updateLayout moves it once the icon and text are known.
		super(x, y, 0.5f, 0.5f);
		this.setCollision(true);
		this.setName(name);
		this.setDisabled(disabled);
		if (disabled) {
			this.setDetails(context.getString(R.string.mr_disabled_text));
		}
		if (semiBoldTypeface == null) {
			semiBoldTypeface = FontUtil.getSemiBoldFont(context);
		}
		if (boldTypeface == null) {
			boldTypeface = FontUtil.getBoldFont(context);
		}

		if (disabled) {
			this.textColor = ContextCompat.getColor(context, R.color.mr_disabled_tint);
		} else {
			this.textColor = ContextCompat.getColor(context, R.color.mr_placemark_text_tint);
		}
		this.labelTextColor = ContextCompat.getColor(context, R.color.mr_placemark_label_text_tint);
		this.outlineColor = ContextCompat.getColor(context, R.color.mr_placemark_outline_tint);

		// A nonzero size is read as dp and converted to pixels; zero, the Builder's default, falls
		// back to the dimension resource.
		if (textSize != 0) {
			this.textSize = Dev.get().dpToPix(textSize);
		} else {
			this.textSize = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_font_size);
		}

		this.borderSize = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_border_size);
		this.maxTextWidth = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_text_max_width);
		this.backingDrawable = ContextCompat.getDrawable(context, R.drawable.mr_marker_backing);
		// A disabled marker ignores the requested tint.
		if (disabled) {
			this.setTintColor(ContextCompat.getColor(context, R.color.mr_disabled_tint));
		} else {
			this.setTintColor(tint);
		}
		// setIconType reads isDisabled, which was set above, so it must come after setDisabled.
		this.setText(text);
		this.setIconType(context, iconType);
		this.ready = true;
		updateLayout();
	}

	/**
	 * Stacks the backing square above the text block in one rectangle that starts at (0,0). It
	 * centres the backing over wider text, fits the icon into the backing's inner area, and
	 * derives the marker's anchor and size from the combined box.
	 */
	private void updateLayout()
	{
		if (!this.ready) return;
		Rect drawableRect = new Rect();
		int textWidth = 0;
		int textHeight = 0;
		if (this.iconDrawable != null) {
			// With an icon the box starts as the backing's intrinsic size; without one it stays
			// empty, so the text starts at the top.
			drawableRect.union(0, 0, this.backingDrawable.getIntrinsicWidth(), this.backingDrawable.getIntrinsicHeight());
		}

		this.textBounds = null;

		// Without an icon the bold label outline sets the text size; with an icon, the semibold
		// outline does.
		if (this.iconDrawable == null && this.labelLayout != null) {
			textWidth = this.labelOutlineLayout.getWidth();
			textHeight = this.labelOutlineLayout.getHeight();
		} else if (this.textLayout != null && this.outlineLayout != null) {
			textWidth = this.outlineLayout.getWidth();
			textHeight = this.outlineLayout.getHeight();
		}
		if (textHeight > 0 && textWidth > 0) {
			this.textBounds = new Rect(0, drawableRect.bottom, textWidth, drawableRect.bottom + textHeight);
			drawableRect.union(this.textBounds);
		}

		if (this.iconDrawable != null) {
			Rect iconRect = new Rect(0, 0, this.backingDrawable.getIntrinsicWidth(), this.backingDrawable.getIntrinsicHeight());
			// Example: a 48-px backing over 100-px text gives a 100-px box, so the backing is
			// shifted right by 26 px to sit centred.
			if (drawableRect.width() > iconRect.width()) {
				iconRect.offset((int) ((drawableRect.width() - iconRect.width()) / 2f), 0);
			}

			Rect drawableBounds = new Rect();
			RectF from = new RectF(0, 0, this.backingDrawable.getIntrinsicWidth(), this.backingDrawable.getIntrinsicWidth());
			RectF to = from;
			// Insets 18.75% of the width on each side, so the icon fits the middle 62.5%; a 48-px
			// backing gives a 30-px square inset by 9 px.
			to.inset(from.width() * .1875f, to.width() * .1875f);
			to.offset(iconRect.left, iconRect.top);

			from = new RectF(0, 0, this.iconDrawable.getIntrinsicWidth(), this.iconDrawable.getIntrinsicHeight());

			Matrix m = new Matrix();
			// CENTER scales the glyph uniformly and centres it in that square; roundOut gives
			// integer bounds that enclose the scaled rectangle.
			m.setRectToRect(from, to, Matrix.ScaleToFit.CENTER);
			m.mapRect(from);
			from.roundOut(drawableBounds);

			this.backingDrawable.setBounds(iconRect);
			this.iconDrawable.setBounds(drawableBounds);
		}

		if (this.iconDrawable != null && this.textBounds != null) {
			// Example: a 48-px backing over 32 px of text gives 1 − 24/80 = 0.7, derived from the
			// backing's half-height.
			this.setAnchor(0.5f, 1f - (this.backingDrawable.getIntrinsicHeight() / 2f)/drawableRect.height());
		} else {
			this.setAnchor(0.5f, 0.5f);
		}
		// Pads by two borders on every side, matching the translate in getBitmap, so the text
		// strokes, which are 2×borderSize wide, have room.
		this.setSize(drawableRect.width() + (4 * borderSize), drawableRect.height() + (4 * borderSize));
	}

	/**
	 * SRC_IN keeps the backing's alpha shape and replaces its color. API 29 and later use
	 * BlendModeColorFilter; earlier versions use the deprecated PorterDuff overload.
	 */
	public void setTintColor(@ColorInt int color)
	{
		this.tintColor = color;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			this.backingDrawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
		} else {
			//noinspection deprecation
			this.backingDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		// No bitmap exists during construction, so no invalidation happens there.
		if (this.cachedBitmap != null) {
			this.invalidate(true);
		}
	}

	public int getTintColor()
	{
		return this.tintColor;
	}

	/**
	 * Builds four layouts from one string: a semibold stroke and fill for use under an icon, and a
	 * bold stroke and fill for label-only mode. Each fill layout reuses the width measured with
	 * its stroke paint, so both wrap the same way and the outline lines up with the fill.
	 */
	public void setText(String text)
	{
		this.text = text;
		this.textLayout = null;
		this.outlineLayout = null;
		this.labelLayout = null;
		// Null or empty text leaves the layouts null, and updateLayout then gives no text block.
		if (!Strings.isNullOrEmpty(text)) {
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			textPaint.setTextSize(this.textSize);
			textPaint.setTypeface(semiBoldTypeface);
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeWidth(this.borderSize * 2);
			textPaint.setStrokeJoin(Paint.Join.ROUND);
			textPaint.setColor(this.outlineColor);
			// The single-line width is clamped between the backing's width and maxTextWidth, and
			// longer text wraps. Example: 30-px text beside a 48-px backing gets a 48-px layout.
			int layoutWidth = (int) MathUtils.clamp((int) Math.ceil(textPaint.measureText(text)), this.backingDrawable.getIntrinsicWidth(), this.maxTextWidth);
			this.outlineLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, layoutWidth)
					.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
					.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
					.setAlignment(Layout.Alignment.ALIGN_CENTER)
					.setLineSpacing(0, 1.0f)
					.setIncludePad(true)
					.build();

			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			textPaint.setTextSize(this.textSize);
			textPaint.setTypeface(semiBoldTypeface);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(this.textColor);

			this.textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, layoutWidth)
					.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
					.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
					.setAlignment(Layout.Alignment.ALIGN_CENTER)
					.setLineSpacing(0, 1.0f)
					.setIncludePad(true)
					.build();

			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			textPaint.setTextSize(this.textSize);
			textPaint.setTypeface(boldTypeface);
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeWidth(this.borderSize * 2);
			textPaint.setStrokeJoin(Paint.Join.ROUND);
			textPaint.setColor(this.outlineColor);
			// Re-measured because the bold face can differ in width from the semibold one.
			layoutWidth = (int) MathUtils.clamp((int) Math.ceil(textPaint.measureText(text)), this.backingDrawable.getIntrinsicWidth(), this.maxTextWidth);
			this.labelOutlineLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, layoutWidth)
					.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
					.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
					.setAlignment(Layout.Alignment.ALIGN_CENTER)
					.setLineSpacing(0, 1.0f)
					.setIncludePad(true)
					.build();

			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			textPaint.setTextSize(this.textSize);
			textPaint.setTypeface(boldTypeface);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(this.labelTextColor);

			this.labelLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, layoutWidth)
					.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
					.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
					.setAlignment(Layout.Alignment.ALIGN_CENTER)
					.setLineSpacing(0, 1.0f)
					.setIncludePad(true)
					.build();
		}
		this.updateLayout();
		if (this.cachedBitmap != null) {
			this.invalidate(true);
		}
	}

	public String getText()
	{
		return this.text;
	}

	/**
	 * Looks up the glyph name for the type; a type with no glyph leaves iconDrawable null, which
	 * switches the marker to label-only layout and drawing.
	 */
	public void setIconType(Context context, String type)
	{
		this.iconType = type;
		TextPaint iconPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		iconPaint.setColor(Color.WHITE);
		// The glyph is drawn at a large text size; updateLayout later scales its bounds into the
		// backing.
		iconPaint.setTextSize(100 * 12f);
		// A disabled marker gets a translucent white glyph and records its type as "generic",
		// while the glyph is still looked up from the passed type.
		if (this.isDisabled()) {
			iconPaint.setColor(0x66FFFFFF);
			this.iconType = "generic";
		}
		String iconName = MeridianIconDrawable.TypeHandler.getStringForType(type);
		if (iconName == null) {
			iconDrawable = null;
		} else {
			iconDrawable = new MeridianIconDrawable(context, iconPaint, iconName);
		}

		this.updateLayout();
		if (this.cachedBitmap != null) {
			this.invalidate(true);
		}
	}

	public String getIconType()
	{
		return this.iconType;
	}

	/**
	 * Reuses the cached bitmap unless it is absent or recycled. If allocation fails it returns
	 * null and leaves the cache unset, so the next call tries again.
	 */
	@Override
	public Bitmap getBitmap()
	{
		if (this.cachedBitmap == null || this.cachedBitmap.isRecycled()) {
			int[] size = getSize();
			if (size[0] > 0 || size[1] > 0) {
				try {
					this.cachedBitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError | Exception e) {
					return null;
				}
				Canvas c = new Canvas(this.cachedBitmap);
				c.save();
				// Skips the two-border padding that updateLayout adds to the size.
				c.translate(borderSize * 2, borderSize * 2);
				if (this.iconDrawable != null) {
					this.backingDrawable.draw(c);
					this.iconDrawable.draw(c);
					// Each stroke layout is drawn before its fill, so the fill sits on top of its
					// outline.
					if (this.textLayout != null) {
						c.save();
						c.translate(this.textBounds.left, this.textBounds.top);
						this.outlineLayout.draw(c);
						this.textLayout.draw(c);
						c.restore();
					}
				} else if (this.labelLayout != null) {
					c.save();
					c.translate(this.textBounds.left, this.textBounds.top);
					this.labelOutlineLayout.draw(c);
					this.labelLayout.draw(c);
					c.restore();
				}
				c.restore();
			}
		}
		return this.cachedBitmap;
	}

	/**
	 * Tint stays null until build fills in the default placemark color; the setters overwrite
	 * whatever setPlacemark copied.
	 */
	public static class Builder
	{
		private final Context context;
		
		private float x = 0.0f;
		private float y = 0.0f;
		private Integer tintColor = null;
		private String iconType = null;
		private String text = null;
		private String name = null;
		private boolean disabled;
		private float textSize = 0;
		
		public Builder(@NonNull Context context)
		{
			this.context = context;
		}
		
		/**
		 * A null placemark leaves the builder unchanged. An empty placemark name makes the type
		 * name the marker name, and types starting with "label_" get upper-cased text.
		 */
		public Builder setPlacemark(Placemark placemark)
		{
			if (placemark == null) return this;
			this.x = placemark.getX();
			this.y = placemark.getY();
			this.tintColor = placemark.getColor();
			this.iconType = placemark.getType();
			this.disabled = placemark.isDisabled();
			this.text = placemark.getName();
			this.name = (Strings.isNullOrEmpty(this.text) ? placemark.getTypeName() : this.text);
			if (!Strings.isNullOrEmpty(placemark.getType()) && placemark.getType().startsWith("label_") && this.text != null) {
				this.text = this.text.toUpperCase();
			}
			return this;
		}
		
		public Builder setPosition(float x, float y)
		{
			this.x = x;
			this.y = y;
			return this;
		}
		
		public Builder setTintColor(@ColorInt int tintColor)
		{
			this.tintColor = tintColor;
			return this;
		}
		
		public Builder setIconType(String iconType)
		{
			this.iconType = iconType;
			return this;
		}
		
		public Builder setText(String text)
		{
			this.text = text;
			return this;
		}
		
		public Builder setName(String name)
		{
			this.name = name;
			return this;
		}
		
		public Builder setDisabled(boolean disabled)
		{
			this.disabled = disabled;
			return this;
		}

		/**
		 * Zero keeps the resource default; any other value is in dp.
		 */
		public Builder setTextSize(float textSize) {
			this.textSize = textSize;
			return this;
		}
		
		public FlatPlacemarkMarker build()
		{
			if (this.tintColor == null) {
				this.tintColor = ContextCompat.getColor(this.context, R.color.mr_placemark_tint);
			}
			return new FlatPlacemarkMarker(this.context, this.x, this.y, this.tintColor, this.iconType, this.text, this.name, this.disabled, this.textSize);
		}
	}

}
