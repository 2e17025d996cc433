/*
 * Checks that a bold typeface set on the shared Meridian instance replaces the bundled bold font
 * that FontUtil returns, while the regular font is left alone.
 */
package com.valrorio.meridian.internal.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;

import com.valrorio.meridian.Meridian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontUtilTest {

    @Test
    public void configuredFontWinsOverTheBundledOne() {
        Context c = RuntimeEnvironment.getApplication();
        Typeface bundled = FontUtil.getBoldFont(c);
        assertNotNull(bundled);
        Typeface mono = Typeface.MONOSPACE;
        Meridian.getShared().setTextBoldFont(mono);
        try {
            assertSame(mono, FontUtil.getBoldFont(c));
            assertNotSame(mono, FontUtil.getFont(c));
        } finally {
            // The shared instance outlives this test, so the override is cleared in finally even
            // when an assertion fails, and later tests see the bundled font again.
            Meridian.getShared().setTextBoldFont(null);
        }
    }
}
