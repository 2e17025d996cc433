package com.valrorio.meridian.internal.util;

/**
 * String helpers used inside the SDK.
 */
public final class Strings {

    private Strings() {
    }

    public static boolean isNullOrEmpty(String string) {
        return com.valrorio.meridian.util.Strings.isNullOrEmpty(string);
    }
}
