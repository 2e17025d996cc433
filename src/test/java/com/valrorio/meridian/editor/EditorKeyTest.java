/*
 * Checks that EditorKey equality follows the whole parent chain: a placemark key built by the
 * factories equals one built by the constructors, equal map keys hash alike, a different app
 * breaks equality, and getParent walks from placemark to map to app.
 */
package com.valrorio.meridian.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EditorKeyTest {

    @Test
    public void keysAreEqualOnlyWithTheSameParents() {
        EditorKey map = EditorKey.forMap("m1", "app1");
        assertEquals(EditorKey.forPlacemark("p1", map), new EditorKey("p1", new EditorKey("m1", EditorKey.forApp("app1"))));
        assertEquals(map.hashCode(), EditorKey.forMap("m1", "app1").hashCode());
        assertNotEquals(map, EditorKey.forMap("m1", "app2"));
        assertEquals("app1", EditorKey.forPlacemark("p1", map).getParent().getParent().getId());
    }
}
