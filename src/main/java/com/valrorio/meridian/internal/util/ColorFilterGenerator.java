/*
 * Colour-matrix adjustments applied in place by post-concatenation: a hue rotation that keeps
 * luminance, and a brightness offset on the red, green and blue channels.
 */
package com.valrorio.meridian.internal.util;

import android.graphics.ColorMatrix;

public class ColorFilterGenerator {
    private static final float LUM_R = 0.213f;
    private static final float LUM_G = 0.715f;
    private static final float LUM_B = 0.072f;

    /**
     * Rotates hue by the given degrees; the angle is wrapped into [-180, 180].
     */
    public static void adjustHue(ColorMatrix cm, float degrees) {
        degrees = (float) (degrees - 360 * Math.floor((degrees + 180) / 360));
        if (degrees == 0) return;
        double angle = Math.toRadians(degrees);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float[] mat = new float[] {
                LUM_R + cos * (1 - LUM_R) + sin * (-LUM_R), LUM_G + cos * (-LUM_G) + sin * (-LUM_G), LUM_B + cos * (-LUM_B) + sin * (1 - LUM_B), 0, 0,
                LUM_R + cos * (-LUM_R) + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B + cos * (-LUM_B) + sin * -0.283f, 0, 0,
                LUM_R + cos * (-LUM_R) + sin * (-(1 - LUM_R)), LUM_G + cos * (-LUM_G) + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
                0, 0, 0, 1, 0
        };
        cm.postConcat(new ColorMatrix(mat));
    }

    /**
     * Adds the value, clamped to [-100, 100], to the red, green and blue channels.
     */
    public static void adjustBrightness(ColorMatrix cm, float value) {
        value = Math.max(-100, Math.min(100, value));
        if (value == 0) return;
        float[] mat = new float[] {
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0
        };
        cm.postConcat(new ColorMatrix(mat));
    }
}
