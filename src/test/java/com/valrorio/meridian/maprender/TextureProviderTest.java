/*
 * Checks that a TextureProvider which overrides only getBitmap takes its overlay colours from the
 * placemark tint resource.
 */
package com.valrorio.meridian.maprender;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import com.valrorio.meridian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextureProviderTest {

    @Test
    public void defaultOverlayColoursAreThePlacemarkTint() {
        TextureProvider provider = new TextureProvider() {
            public Bitmap getBitmap() { return null; }
        };
        // Masking with 0x00ffffff keeps the tint's RGB, so the asserts expect that colour opaque
        // for the outline and at alpha 0x33 for the fill.
        int rgb = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.mr_placemark_tint) & 0x00ffffff;
        assertEquals(0xff000000 | rgb, provider.getOverlayColorInterface());
        assertEquals(0x33000000 | rgb, provider.getOverlayFillColorInterface());
    }
}
