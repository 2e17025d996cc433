package com.valrorio.meridian.editor;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names an editor object by its id and the key of the object that holds it: an app key has no
 * parent, a map key has its app key as parent, a placemark key has its map key as parent.
 */
public class EditorKey implements Serializable {

    private final String id;
    private final EditorKey parent;

    public EditorKey(String id, EditorKey parent) {
        this.id = id;
        this.parent = parent;
    }

    public static EditorKey forApp(String appId) {
        return new EditorKey(appId, null);
    }

    public static EditorKey forMap(String mapId, String appId) {
        return new EditorKey(mapId, forApp(appId));
    }

    public static EditorKey forPlacemark(String placemarkId, EditorKey mapKey) {
        return new EditorKey(placemarkId, mapKey);
    }

    public String getId() {
        return id;
    }

    public EditorKey getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EditorKey)) {
            return false;
        }
        EditorKey other = (EditorKey) o;
        return Objects.equals(id, other.id) && Objects.equals(parent, other.parent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, parent);
    }

    @Override
    public String toString() {
        return parent == null ? id : parent + "/" + id;
    }
}
