/*
 * Parses placemark JSON under app demo. A full record yields a key nested under its map and the
 * app, its x, a valid state, an area built from the comma-separated coordinates, and a related map
 * key under the same app. A record with only id and map is invalid and has neither an area nor a
 * related map.
 */
package com.valrorio.meridian.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacemarkTest {

    @Test
    public void placemarkJsonGivesKeyUnderItsMapAndArea() throws Exception {
        Placemark pm = Placemark.fromJSONObject(new JSONObject(
                "{\"id\":\"cafe\",\"name\":\"Cafe\",\"map\":\"ground\",\"x\":350,\"y\":40,\"type\":\"cafe\","
                        + "\"area\":\"320,20,380,20,380,60\",\"related_map\":\"first\"}"), "demo");
        assertEquals(EditorKey.forPlacemark("cafe", EditorKey.forMap("ground", "demo")), pm.getKey());
        assertEquals(350f, pm.getX(), 0f);
        assertFalse(pm.isInvalid());
        // (350,30) lies inside the triangle (320,20), (380,20), (380,60); at x = 350 the triangle
        // spans y from 20 to 40.
        assertTrue(pm.getArea().contains(350, 30));
        assertEquals(EditorKey.forMap("first", "demo"), pm.getRelatedMapKey());
    }

    @Test
    public void placemarkWithoutPositionIsInvalid() throws Exception {
        Placemark pm = Placemark.fromJSONObject(new JSONObject("{\"id\":\"p\",\"map\":\"m\"}"), "demo");
        assertTrue(pm.isInvalid());
        assertNull(pm.getArea());
        assertNull(pm.getRelatedMapKey());
    }
}
