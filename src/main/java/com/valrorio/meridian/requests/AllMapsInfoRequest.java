/*
 * Fetches the map list of one app as a paged JSON request: the Builder fills the app key and
 * listeners, getPath builds the maps path from that key, and parse turns the results array of a
 * reply into MapInfo objects tied to the same key.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Pages the map infos of every map in an app. */
public class AllMapsInfoRequest extends MeridianJSONRequest<List<MapInfo>> {
    private EditorKey appKey;

    @Override
    protected String getPath() {
        return "api/locations/" + appKey.getId() + "/maps";
    }

    @Override
    protected boolean isPaged() {
        return true;
    }

    @Override
    protected List<MapInfo> parse(JSONObject json) throws Exception {
        // Results keep their array order; an empty array yields an empty list, and a reply without
        // a results key makes getJSONArray throw out of parse.
        List<MapInfo> list = new ArrayList<>();
        JSONArray results = json.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            list.add(MapInfo.fromJSONObject(results.getJSONObject(i), appKey));
        }
        return list;
    }

    public static class Builder {
        private final AllMapsInfoRequest r = new AllMapsInfoRequest();
        public Builder setAppKey(EditorKey appKey) { r.appKey = appKey; return this; }
        public Builder setListener(PageListener<List<MapInfo>> l) { r.listener = l; return this; }
        public Builder setErrorListener(ErrorListener l) { r.errorListener = l; return this; }
        public AllMapsInfoRequest build() { return r; }
    }
}
