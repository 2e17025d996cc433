/*
 * Builds styled text by appending pieces and opening and closing spans like tags. Each open span
 * remembers where it began and covers everything appended until it is popped.
 */
package com.valrorio.meridian.internal.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.Deque;

public class SpannableUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private final Deque<PendingSpan> spanStack = new ArrayDeque<>();

    public SpannableUtils append(String string) {
        builder.append(string);
        return this;
    }

    public SpannableUtils append(CharSequence string) {
        builder.append(string);
        return this;
    }

    public SpannableUtils append(char character) {
        builder.append(character);
        return this;
    }

    public SpannableUtils append(int number) {
        builder.append(String.valueOf(number));
        return this;
    }

    public SpannableUtils pushSpan(Object span) {
        // Spans nest, and the most recently pushed span is popped first.
        spanStack.addLast(new PendingSpan(builder.length(), span));
        return this;
    }

    public SpannableUtils popSpan() {
        // Popping with no open span throws, because removeLast throws on an empty deque.
        PendingSpan pending = spanStack.removeLast();
        // For example, push at 0, append "ab", then pop gives [0,2). The inclusive start means
        // text later inserted at the start joins the span.
        builder.setSpan(pending.span, pending.start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // Closes any still-open spans at the current end, innermost first. The builder itself is
        // returned, so later appends change the result.
        while (!spanStack.isEmpty()) {
            popSpan();
        }
        return builder;
    }

    private static final class PendingSpan {
        final int start;
        final Object span;

        public PendingSpan(int start, Object span) {
            this.start = start;
            this.span = span;
        }
    }
}
