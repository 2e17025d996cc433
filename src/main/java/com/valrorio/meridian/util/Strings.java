package com.valrorio.meridian.util;

/**
 * String helpers for the SDK and its host apps.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * @return true when the string is null or has no characters.
     */
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }
}
