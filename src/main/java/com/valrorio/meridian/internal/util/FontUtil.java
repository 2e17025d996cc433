/*
 * Resolves the regular, semibold and bold typefaces and applies a typeface to text through a span.
 * Each getter prefers the font set on the shared Meridian instance and falls back to a font
 * bundled as a resource. typeface() wraps text in a CustomTypeSpan that draws and measures the
 * text with that typeface.
 */
package com.valrorio.meridian.internal.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.res.ResourcesCompat;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;

public class FontUtil {
	public static Typeface getFont(Context c) {
		// The bundled font is loaded as an argument before chooseFont runs, so it is read even
		// when a configured font exists.
		return chooseFont(Meridian.getShared().getTextFont(), ResourcesCompat.getFont(c, R.font.mr_open_sans_regular));
	}
	
	public static Typeface getSemiBoldFont(Context c) {
		return chooseFont(Meridian.getShared().getTextSemiBoldFont(), ResourcesCompat.getFont(c, R.font.mr_open_sans_semibold));
	}

	public static Typeface getBoldFont(Context c) {
		return chooseFont(Meridian.getShared().getTextBoldFont(), ResourcesCompat.getFont(c, R.font.mr_open_sans_bold));
	}

	private static Typeface chooseFont(Typeface typeface, Typeface fallbackFont) {
		return typeface == null ? fallbackFont : typeface;
	}

	public static SpannableString typeface(Typeface typeface, @NonNull CharSequence string) {
		SpannableString charSequence = new SpannableString(string);
		// The span covers the whole text. With exclusive bounds, text later inserted at either end
		// does not take the typeface.
		charSequence.setSpan(new CustomTypeSpan(typeface), 0, charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return charSequence;
	}

	public static class CustomTypeSpan extends TypefaceSpan {
		@VisibleForTesting
		Typeface typeface;

		CustomTypeSpan(Typeface typeface) {
			super("");
			this.typeface = typeface;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setTypeface(typeface);
			ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}

		@Override
		public void updateMeasureState(@NonNull TextPaint p) {
			// Setting the typeface while measuring as well as drawing keeps measured widths
			// matching drawn text. OR-ing the flag keeps the paint's other flags.
			p.setTypeface(typeface);
			p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}
}
