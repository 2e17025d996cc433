/*
 * Chooses imperial or metric units from a locale's country and converts meters into the chosen
 * unit.
 */
package com.valrorio.meridian.internal.util;

import java.util.Locale;

public enum UnitLocale {
    Imperial,
    ImperialUS,
    Metric;

    public static UnitLocale getDefault() {
        return getFrom(Locale.getDefault());
    }

    public static UnitLocale getFrom(Locale locale) {
        String country = locale.getCountry();
        // Only the US, LR and MM country codes are imperial. Any other country, including an empty
        // one, is metric.
        if ("US".equals(country)) {
            return ImperialUS;
        } else if ("LR".equals(country)) {
            return Imperial;
        } else if ("MM".equals(country)) {
            return Imperial;
        } else {
            return Metric;
        }
    }

    public static double metersToDefaultDistanceMeasure(double distance) {
        return metersToDistanceMeasure(UnitLocale.getDefault(), distance);
    }

    public static double metersToDistanceMeasure(UnitLocale locale, double distance) {
        switch (locale) {
            case Imperial:
            case ImperialUS:
                // For example, 10 m gives 32.8084 ft for both imperial kinds.
                return distance * 3.28084d; // METERS TO FEET
            default:
                return distance;
        }
    }
}
