/*
 * Wraps one search hit parsed from server JSON. It holds one of four payloads chosen by the "kind"
 * field: a placemark, an asset tag, a map or a plain tag label. The private constructor leaves
 * fromJSONObject as the only way to build one. getType then reports which payload is set, so
 * callers check the type before using the matching getter.
 */
package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.util.Strings;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements Serializable {
    private static final MeridianLogger LOG = MeridianLogger.forTag("SearchResult").andFeature(MeridianLogger.Feature.SEARCH);

    public enum ResultType {
        PLACEMARK, BEACONTAG, TAG, MAP, NONE;
    }

    private Placemark placemark;
    private TagBeacon tag;
    private MapInfo map;
    private String tagLabel;

    private SearchResult() {}

    /**
     * Returns null when "kind" is missing, JSON null or unrecognised. The placemark parser gets
     * key's id and the map parser gets the whole key. A JSONException thrown by those parsers
     * reaches the caller.
     */
    public static SearchResult fromJSONObject(JSONObject jsonObject, EditorKey key) throws JSONException {
        SearchResult result = new SearchResult();
        if(!jsonObject.has("kind") || jsonObject.isNull("kind"))
            return null;

        String kind = jsonObject.getString("kind");
        switch(kind) {
            case "placemark":
                result.placemark = Placemark.fromJSONObject(jsonObject, key.getId());
                break;
            case "assetbeacon":
                // TagBeacon.fromJSON returns null when there is no "mac". That leaves the result
                // with no payload, so getType reports NONE.
                result.tag = TagBeacon.fromJSON(jsonObject);
                break;
            case "map":
                result.map = MapInfo.fromJSONObject(jsonObject, key);
                break;

            case "beacontag":
                // this is a "tag" - which is kindof like a label.
                result.tagLabel = jsonObject.optString("name");
                break;
            default:
                LOG.d("Search received unhandled kind:" + kind);
                result = null;
                break;
        }
        return result;

    }

    /**
     * Fields are checked in a fixed order and the first one set wins. An "assetbeacon" hit maps to
     * TAG, a "beacontag" label maps to BEACONTAG, and an empty label gives NONE.
     */
    public ResultType getType() {
        if(placemark != null) {
            return ResultType.PLACEMARK;
        } else if(tag != null) {
            return ResultType.TAG;
        } else if(map != null) {
            return ResultType.MAP;
        } else if(!Strings.isNullOrEmpty(tagLabel)) {
            return ResultType.BEACONTAG;
        }
        return ResultType.NONE;
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    public TagBeacon getTag() {
        return tag;
    }

    public MapInfo getMap() {
        return map;
    }

    public String getTagLabel() {
        return tagLabel;
    }
}
