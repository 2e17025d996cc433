/*
 * Draws a single glyph from a bundled icon font as a Drawable, so a map point type can be shown as
 * an icon. TypeHandler maps a type string to its glyph, getDrawableForType builds a paint at 12dp
 * and passes it to the constructor, and the constructor scales the text so the glyph fills a
 * square to get the intrinsic size. When bounds are set, onBoundsChange rescales the glyph to fill
 * the bounds and stores the offsets that draw uses to place it. The font is loaded once and shared
 * by every instance.
 */
package com.valrorio.meridian.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valrorio.meridian.R;
import com.valrorio.meridian.util.Strings;

import java.util.HashMap;

public class MeridianIconDrawable extends Drawable {
    private final TextPaint paint;
    private final String character;
    private final int height;
    private final int width;
    /**
     * Pixel distances from the text origin to the glyph's left edge and to its baseline-side
     * anchor, set in fitTextToBounds and subtracted in draw; they stay zero until bounds are first
     * set.
     */
    private int bottomOffset, leftOffset;

    public static class TypeHandler {
        /**
         * Filled on the first call to getStringForType and reused afterwards; several types map to
         * the same glyph.
         */
        private static HashMap<String, String> mGlyphsByType;
        public static final String GENERIC = "generic";

        /**
         * Returns null for any type not in the table, which getDrawableForType treats as "no
         * icon".
         */
        public static String getStringForType(String type) {
            if (mGlyphsByType == null) {
                mGlyphsByType = new HashMap<>();

                mGlyphsByType.put("location_beacon", "\ue624");
                mGlyphsByType.put("proximity_beacon", "\ue62e");

                mGlyphsByType.put("garden", "\ue600");

                mGlyphsByType.put("tours","^");
                mGlyphsByType.put("baggage_carts","_");
                mGlyphsByType.put("shoe_shine","`");
                mGlyphsByType.put("rental_cars","a");
                mGlyphsByType.put("mailbox","b");
                mGlyphsByType.put("lost_found","c");
                mGlyphsByType.put("global_entry_office","d");
                mGlyphsByType.put("currency_exchange","e");
                mGlyphsByType.put("baggage","f");
                mGlyphsByType.put("pet_relief","g");
                mGlyphsByType.put("restroom_women_ada","@");
                mGlyphsByType.put("restroom_men_ada","[");
                mGlyphsByType.put("restroom_ada","]");
                mGlyphsByType.put("charging_station","?");
                mGlyphsByType.put("valet","9");
                mGlyphsByType.put("security",":");
                mGlyphsByType.put("rewards",";");
                mGlyphsByType.put("registration","<");
                mGlyphsByType.put("kiosk","=");
                mGlyphsByType.put("cashier",">");
                mGlyphsByType.put("exhibit", ")");
                mGlyphsByType.put("club","5");
                mGlyphsByType.put("fountain","&");
                mGlyphsByType.put("gate","#");
                mGlyphsByType.put("stadium","\"");
                mGlyphsByType.put("museum","X");
                mGlyphsByType.put("bank","X");
                mGlyphsByType.put("pharmacy","U");
                mGlyphsByType.put("first_aid","(");
                mGlyphsByType.put("customer_service","Z");
                mGlyphsByType.put("lounge","Y");
                mGlyphsByType.put("ticketing","4");
                mGlyphsByType.put("coat_check","0");
                mGlyphsByType.put("cafeteria","Q");
                mGlyphsByType.put("cafe","Q");
                mGlyphsByType.put("changing_station","1");
                mGlyphsByType.put("emergency_dept","-");
                mGlyphsByType.put("water_fountain","B");
                mGlyphsByType.put("aed","8");
                mGlyphsByType.put("training","D");
                mGlyphsByType.put("spa","K");
                mGlyphsByType.put("bus","3");
                mGlyphsByType.put("taxi","G");
                mGlyphsByType.put("security_checkpoint","M");
                mGlyphsByType.put("elevator",".");
                mGlyphsByType.put("amusement_park","7");
                mGlyphsByType.put("attraction",")");
                mGlyphsByType.put("exit","*");
                mGlyphsByType.put("vending_machines","C");
                mGlyphsByType.put("laptop_lounge","2");
                mGlyphsByType.put("phone","T");
                mGlyphsByType.put("paging_phone","T");
                mGlyphsByType.put("train","E");
                mGlyphsByType.put("wedding","A");
                mGlyphsByType.put("stairs","I");
                mGlyphsByType.put("bar","5");
                mGlyphsByType.put("shop","L");
                mGlyphsByType.put("play_area","S");
                mGlyphsByType.put("fitness_center","'");
                mGlyphsByType.put("parking","V");
                mGlyphsByType.put("information","Z");
                mGlyphsByType.put("nursing_station","W");
                mGlyphsByType.put(GENERIC,"\"");
                mGlyphsByType.put("gaming","$");
                mGlyphsByType.put("printer","R");
                mGlyphsByType.put("handicap","!");
                mGlyphsByType.put("gallery","%");
                mGlyphsByType.put("escalator","+");
                mGlyphsByType.put("theater","F");
                mGlyphsByType.put("restaurant","Q");
                mGlyphsByType.put("atm","6");
                mGlyphsByType.put("restroom_men","P");
                mGlyphsByType.put("restroom_women","O");
                mGlyphsByType.put("restroom","N");
                mGlyphsByType.put("swimming_pool","H");
                mGlyphsByType.put("conference_room","/");
                mGlyphsByType.put("clinic","\ue900");
                mGlyphsByType.put("lab","\ue901");
                mGlyphsByType.put("operating_room","\ue902");
                mGlyphsByType.put("restroom_family","\ue903");
                mGlyphsByType.put("changing_room","\ue904");
                mGlyphsByType.put("tag","\ue905");
                mGlyphsByType.put("desk","\ue906");
                mGlyphsByType.put("device_charging","\ue907");
            }
            return mGlyphsByType.get(type);
        }
    }


    /**
     * Sets the text size so the glyph's measured height equals the target height, assuming height
     * grows in proportion to text size. Example: target 36, glyph measured 24 tall at size 36, so
     * the new size is 36*36/24 = 54, where the glyph is about 36 tall.
     */
    private void fitTextSize(Rect target) {
        float requestedHeight = target.height();
        Rect bounds = new Rect();

        paint.setTextSize(requestedHeight);
        // Resets horizontal stretch so the measurement is not skewed by an earlier
        // fitTextToBounds.
        paint.setTextScaleX(1);
        paint.getTextBounds(character, 0, character.length(), bounds);
        paint.setTextSize(requestedHeight * requestedHeight / bounds.height());
    }

    /**
     * Stretches the glyph horizontally to the target width, then stores offsets that align its
     * left edge and center it vertically.
     */
    private void fitTextToBounds(Rect target) {
        Rect originalTextBounds = new Rect();
        Rect targetTextBounds = new Rect();

        paint.setTextScaleX(1);
        paint.getTextBounds(character, 0, character.length(), originalTextBounds);

        float textWidthScale = target.width() / (float)originalTextBounds.width();
        paint.setTextScaleX(textWidthScale);
        paint.getTextBounds(character, 0, character.length(), targetTextBounds);

        leftOffset = targetTextBounds.left;
        // Example: target 40 tall, stretched glyph 30 tall with bottom 2 below the baseline, so
        // bottomOffset = 2 + (40-30)/2 = 7; the baseline then sits 7 above the bounds bottom and
        // the glyph bottom 5 above it.
        bottomOffset = (int)(targetTextBounds.bottom + (target.height() - targetTextBounds.height())/2.0f);
    }

    public MeridianIconDrawable(Context context, TextPaint textPaint, String character) {
        if (iconTypeface == null)
            iconTypeface = ResourcesCompat.getFont(context, R.font.mr_map_icons);

        paint = new TextPaint();
        paint.set(textPaint);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(iconTypeface);

        this.character = character;

        bottomOffset = 0;
        int textHeight = (int)paint.getTextSize();
        // Starts from a square as tall as the incoming text size, which fitTextSize then makes the
        // glyph fill.
        Rect target = new Rect(0, 0, textHeight, textHeight);

        fitTextSize(target);
        paint.getTextBounds(character, 0, character.length(), target);

        // A glyph wider than tall is refit into a smaller square of side h*h/w, which brings its
        // width down to about the original height. Example: 40 wide by 30 tall gives dim 22,
        // leaving roughly 29 wide by 22 tall.
        if (target.width() > target.height()) {
            int dim = target.height()*target.height()/target.width();
            target.set(0, 0, dim, dim);
            fitTextSize(target);
            paint.getTextBounds(character, 0, character.length(), target);
        }

        // The intrinsic size is the fitted glyph's own bounds, so it can differ from the incoming
        // text size.
        height = target.height();
        width = target.width();
    }

    /**
     * Returns null when the type has no glyph; callers must check before using the result.
     */
    public static MeridianIconDrawable getDrawableForType(Context context, String type) {
        String glyph = TypeHandler.getStringForType(type);
        if (Strings.isNullOrEmpty(glyph))
            return null;

        TextPaint paint = new TextPaint();
        paint.setStyle(Paint.Style.FILL);

        // 12dp converted to pixels for the current screen, e.g. 24px at a density of 2.
        int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

        paint.setTextSize(size);
        return new MeridianIconDrawable(context, paint, glyph);
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        // Order matters: fitTextSize sets the height first, and fitTextToBounds then measures at
        // that size to compute the horizontal stretch and offsets.
        super.onBoundsChange(rect);

        fitTextSize(rect);
        fitTextToBounds(rect);
    }

    /**
     * Static so the font resource is read only once; the first constructor call loads it.
     */
    private static Typeface iconTypeface;

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Subtracting leftOffset puts the glyph's left edge on bounds.left, and subtracting
        // bottomOffset from the bottom places the baseline so the glyph is centered vertically.
        canvas.drawText(character, bounds.left-leftOffset, bounds.bottom-bottomOffset, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter are applied to the shared paint, so they affect every later draw
        // of this drawable.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // The glyph leaves the rest of the bounds clear.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Fixed at construction from the fitted glyph; not updated when the bounds change.
        return width;
    }

    @Override
    public int getIntrinsicHeight() { return height; }
}
