/*
 * An image button for map controls that switches between a plain white background and a
 * highlighted one with a coloured fill as its selected state changes. setSelected applies the
 * whole look from the stored tint colour. setTintColor only stores the colour, so it shows at the
 * next setSelected call. Padding is reset to zero after every background or image change, because
 * a new background drawable can bring its own padding onto the view.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.valrorio.meridian.R;

public class MapButton extends AppCompatImageButton {
    /**
     * Opaque mid grey by default; used for the icon when unselected and for the background fill
     * when selected.
     */
    private int tintColor = Color.argb(255, 120, 120, 120);

    public MapButton(Context context, @DrawableRes int iconResource) {
        this(context, null);
        setIconResource(iconResource);
        setPadding(0, 0, 0, 0);
    }

    public MapButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.mr_map_controls_bg_white);

        setPadding(0, 0, 0, 0);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Selected gives a white icon over the tinted background; otherwise the icon takes the
        // stored tint.
        int iconColor = selected ? Color.WHITE : this.tintColor;

        // A button whose icon was cleared, or never set, has no drawable to tint.
        if (getDrawable() != null) {
            getDrawable().setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP));
        }

        setBackgroundResource(selected ? R.drawable.mr_map_controls_bg_highlighted : R.drawable.mr_map_controls_bg_white);

        // The colours swap: selected fills the highlighted background with the tint colour,
        // unselected keeps it white.
        setBackgroundTintList(ColorStateList.valueOf(selected ? this.tintColor : Color.WHITE));

        setPadding(0, 0, 0, 0);
    }

    public void setTintColor(int tintColor) {
        // Not applied here; the button keeps its current colours until setSelected runs again.
        this.tintColor = tintColor;

    }

    public void setIconResource(@DrawableRes int resource) {
        // Zero, the value for no resource, or any negative id clears the icon instead of loading a
        // drawable.
        if (resource > 0) {
            setImageDrawable(ContextCompat.getDrawable(getContext(), resource));
        } else {
            setImageDrawable(null);
        }
        setPadding(0, 0, 0, 0);
    }
}
