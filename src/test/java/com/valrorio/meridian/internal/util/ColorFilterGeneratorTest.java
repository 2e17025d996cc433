/*
 * Checks that ColorFilterGenerator edits a ColorMatrix in place. A 120-degree hue turn must send
 * pure red towards green while leaving grey unchanged, and a brightness step added afterwards to
 * the same matrix must lift grey 100 to 150. The local apply helper computes the channels.
 */
package com.valrorio.meridian.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.ColorMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorFilterGeneratorTest {

    /** Applies the matrix to an RGB colour, clamping each channel to 0..255. */
    private static int[] apply(ColorMatrix cm, int r, int g, int b) {
        float[] m = cm.getArray();
        int[] out = new int[3];
        for (int row = 0; row < 3; row++) {
            // The 20-float array is a 4×5 row-major matrix, so each output channel is the first
            // three columns times R, G and B plus the offset in column 4; the alpha column at
            // index 3 is skipped.
            float v = m[row * 5] * r + m[row * 5 + 1] * g + m[row * 5 + 2] * b + m[row * 5 + 4];
            out[row] = Math.round(Math.max(0, Math.min(255, v)));
        }
        return out;
    }

    @Test
    public void hueTurnsRedGreenAndLeavesGreyThenBrightnessLifts() {
        ColorMatrix cm = new ColorMatrix();
        ColorFilterGenerator.adjustHue(cm, 120);
        int[] red = apply(cm, 255, 0, 0);
        assertEquals(0, red[0]);
        assertTrue(red[1] > 100);
        assertEquals(0, red[2]);
        int[] grey = apply(cm, 100, 100, 100);
        assertEquals(100, grey[0]);
        assertEquals(100, grey[1]);
        assertEquals(100, grey[2]);

        ColorFilterGenerator.adjustBrightness(cm, 50);
        assertEquals(150, apply(cm, 100, 100, 100)[2]);
    }
}
