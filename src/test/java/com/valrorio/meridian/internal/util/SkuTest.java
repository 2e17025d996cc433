/*
 * Checks that Sku.processJSONObject disables a key given as false, resets every absent key to
 * enabled, and leaves the state alone for an empty object; toString lists the enabled SKUs in a
 * fixed order.
 */
package com.valrorio.meridian.internal.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkuTest {

    @Test
    public void absentKeysResetToEnabledAndEmptyObjectChangesNothing() throws Exception {
        Sku sku = Sku.getShared();
        sku.processJSONObject(new JSONObject("{\"sub1_maps_100\":false}"));
        assertEquals("sub1_tags_100,sub1_blue_100", sku.toString());

        // Maps stays disabled here, so an empty object is not handled as all keys absent.
        sku.processJSONObject(new JSONObject());
        assertEquals("sub1_tags_100,sub1_blue_100", sku.toString());

        sku.processJSONObject(new JSONObject("{\"sub1_tags_100\":false}"));
        assertEquals("sub1_maps_100,sub1_blue_100", sku.toString());
    }
}
