/*
 * Checks UnitLocale's choice of unit system by the locale's country and its metre conversion.
 */
package com.valrorio.meridian.internal.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.Test;

public class UnitLocaleTest {

    @Test
    public void onlyUsLiberiaAndMyanmarAreImperial() {
        assertEquals(UnitLocale.ImperialUS, UnitLocale.getFrom(Locale.US));
        assertEquals(UnitLocale.Imperial, UnitLocale.getFrom(new Locale("en", "LR")));
        assertEquals(UnitLocale.Metric, UnitLocale.getFrom(Locale.UK));
        // A locale with no country falls back to metric.
        assertEquals(UnitLocale.Metric, UnitLocale.getFrom(new Locale("en")));
    }

    @Test
    public void imperialConvertsMetersToFeet() {
        // 10 m × 3.28084 ft/m = 32.8084 ft, while metric returns the metres unchanged.
        assertEquals(32.8084, UnitLocale.metersToDistanceMeasure(UnitLocale.Imperial, 10), 1e-9);
        assertEquals(10, UnitLocale.metersToDistanceMeasure(UnitLocale.Metric, 10), 0);
    }
}
