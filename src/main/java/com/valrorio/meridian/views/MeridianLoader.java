/*
 * A compound view that shows a tinted looping spinner, with an optional caption and an optional
 * background, built from the layout, drawables and styleable attributes. The constructors read the
 * attributes into fields, and every public setter changes one field and then calls updateView,
 * which rebuilds text, background and spinner from those fields. The spinner loops because an end
 * callback restarts the drawable while the animating flag is true. runAnimation changes that flag,
 * and dispose removes the callback.
 */
package com.valrorio.meridian.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.ColorFilterGenerator;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.util.Strings;

/**
 * A simple Loader animation component for signifying processes that require a while to complete.
 */
public class MeridianLoader extends RelativeLayout {

    /**
     * Used only when the layout gives no tintColor attribute.
     */
    private static final int DEFAULT_TINT_COLOR = Color.parseColor("#FF2E7CBE");

    private AppCompatImageView imageView;
    private TextView textView;

    private boolean inverse;
    private int tintColor;
    private String text;
    private boolean enableBackground;

    /**
     * The current animated spinner; it stays null until an animated vector has been created.
     */
    private AnimatedVectorDrawableCompat animationDrawable;
    /**
     * Read by the end-of-animation callback to decide whether to start another cycle. It starts
     * true, so the first build spins; runAnimation(false) clears it.
     */
    private boolean animating = true;

    public MeridianLoader(Context context) {
        super(context);
        initialize(context, null);
    }


    public MeridianLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MeridianLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Inflation must come first, because the two findViewById lookups below search the
        // children it adds.
        inflate(context, R.layout.mr_loader_view, this);
        imageView = findViewById(R.id.mr_loader_image_view);
        textView = findViewById(R.id.mr_loader_text_view);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MeridianLoader);

        inverse = attributes.getBoolean(R.styleable.MeridianLoader_inverted, false);
        tintColor = attributes.getColor(R.styleable.MeridianLoader_tintColor, DEFAULT_TINT_COLOR);
        text = attributes.getString(R.styleable.MeridianLoader_text);
        enableBackground = attributes.getBoolean(R.styleable.MeridianLoader_backgroundEnabled, false);
        // The field values are copied out before recycling, since the TypedArray must not be read
        // afterwards.
        attributes.recycle();

        updateView();
    }

    private void updateView() {

        int spinnerRes;

        // Set TextView text and background
        if (Strings.isNullOrEmpty(text)) {
            textView.setVisibility(GONE);
        }
        else {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
            if (inverse) {
                textView.setTextAppearance(R.style.TextAppearance_AppCompat_Small_Inverse);
            }
            else {
                textView.setTextAppearance(R.style.TextAppearance_AppCompat_Small);
            }
            textView.setTypeface(FontUtil.getFont(getContext()));
        }

        if (enableBackground) {
            if (inverse) {
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.mr_loading_spinner_inverse_bg));
            }
            else {
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.mr_loading_spinner_bg));
            }
        }
        else {
            setBackground(null);
        }

        // Set ImageView animation
        spinnerRes = inverse ? R.drawable.mr_loading_spinner_inverse : R.drawable.mr_loading_spinner;

        // A new drawable is created on every call, so a changed inverse or tint gets fresh state
        // and not a stacked filter.
        AnimatedVectorDrawableCompat vectorDrawable = AnimatedVectorDrawableCompat.create(getContext(), spinnerRes);

        // If no animated vector can be created, a static image is shown instead, tinted against
        // the non-path reference color, and no looping is set up.
        if (vectorDrawable == null) {
            Drawable loaderImage = ContextCompat.getDrawable(getContext(), R.drawable.mr_ic_loader);
            tintDrawable(loaderImage, tintColor, inverse, false);
            imageView.setImageDrawable(loaderImage);
        }
        else {
            // The old drawable's callback is removed before the swap; otherwise its end callback
            // would keep restarting it after it is no longer shown.
            if (animationDrawable != null) {
                // If we have an animation already, we need to clear out the callbacks and stop it
                animationDrawable.clearAnimationCallbacks();
                animationDrawable.stop();
            }

            tintDrawable(vectorDrawable, tintColor, inverse, true);

            // Each cycle end restarts the same drawable while animating is true, giving an endless
            // loop. Clearing the flag lets the current cycle finish without restarting.
            vectorDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable animationDrawable) {
                    if (animating) {
                        vectorDrawable.start();
                    }
                }
            });

            this.animationDrawable = vectorDrawable;
            imageView.setImageDrawable(vectorDrawable);
            // The spinner is started only while animating is true, so a runAnimation(false)
            // before the setter that triggered the rebuild stays in force.
            if (animating) {
                vectorDrawable.start();
            }
        }
    }

    /**
     * Shifts a drawable's colors toward tintColor, measured from a fixed reference color. For
     * example, a tint hue of 200 against a reference hue of 180 gives a 20 degree hue shift. A
     * tint value of 0.8 against a reference value of 0.6 gives a brightness adjustment of 20.
     * Saturation is set straight to the tint's saturation, so a gray tint with saturation 0 turns
     * the drawable gray.
     */
    private static void tintDrawable(@Nullable Drawable drawable, @ColorInt int tintColor, boolean inverse, boolean tintingPathDrawable) {
        if (drawable != null) {
            // mutate keeps the color filter from reaching other drawables that share the same
            // constant state.
            drawable.mutate();
            float[] tintColorHsv = new float[3];
            Color.colorToHSV(tintColor, tintColorHsv);
            float[] sourceColorHsv = new float[3];
            // The reference color depends on the drawable kind and on inverse, because each source
            // drawable starts from different colors.
            if (tintingPathDrawable) {
                if (inverse) {
                    Color.colorToHSV(Color.argb(255, 255, 245, 245), sourceColorHsv);
                }
                else {
                    Color.colorToHSV(Color.argb(255, 52, 0, 0), sourceColorHsv);
                }
            }
            else {
                Color.colorToHSV(Color.argb(255, 112, 182, 240), sourceColorHsv);
            }
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(tintColorHsv[1]);
            ColorFilterGenerator.adjustHue(matrix, (tintColorHsv[0] - sourceColorHsv[0]));
            ColorFilterGenerator.adjustBrightness(matrix, (tintColorHsv[2] - sourceColorHsv[2]) * 100);
            drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    /**
     * Rebuilds only when the text really changes. Going from null to "" still triggers a rebuild,
     * although both hide the caption.
     */
    public void setText(String newText) {
        if (newText != null) {
            if (!newText.equals(text)) {
                text = newText;
                updateView();
            }
        }
        else {
            if (text != null) {
                text = null;
                updateView();
            }
        }
    }

    /**
     * As with the other setters, an unchanged value skips the costly rebuild.
     */
    public void setEnableBackground(boolean enable) {
        if (enableBackground != enable) {
            enableBackground = enable;
            updateView();
        }
    }

    public void setInverse(boolean inverse) {
        if (this.inverse != inverse) {
            this.inverse = inverse;
            updateView();
        }
    }

    public void setTintColor(int tint) {
        if (tintColor != tint) {
            tintColor = tint;
            updateView();
        }
    }

    /**
     * Does nothing until an animated drawable exists. Start is skipped while animating, so a
     * running cycle is not restarted. When stopping, the flag is cleared before stop so the end
     * callback does not restart the drawable.
     */
    public void runAnimation(boolean run) {
        if (animationDrawable != null) {
            if (run) {
                if (!animating) {
                    animating = true;
                    animationDrawable.start();
                }
            }
            else {
                animating = false;
                animationDrawable.stop();
            }
        }
    }

    /**
     * Removes the loop callback, so the drawable no longer restarts at the end of a cycle. It does
     * not stop the cycle that is currently running.
     */
    public void dispose() {
        if (animationDrawable != null) {
            animationDrawable.clearAnimationCallbacks();
        }
    }
}
