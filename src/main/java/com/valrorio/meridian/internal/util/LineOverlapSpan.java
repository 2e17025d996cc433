/*
 * Lowers each line's descent and bottom by the size of the font's negative top, which shrinks the
 * line so the next line overlaps it.
 */
package com.valrorio.meridian.internal.util;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class LineOverlapSpan implements LineHeightSpan {
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
        fm.bottom += fm.top;
        fm.descent += fm.top;
    }
}
