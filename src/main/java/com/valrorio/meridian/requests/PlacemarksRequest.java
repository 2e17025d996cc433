/*
 * Pages the placemarks of one map. getPath takes the app id from the map key's parent and the map
 * id from the key itself. Because isPaged is true, the base class follows each page's "next" link
 * and parses each page separately, so onResponse gets one list per page and onComplete follows the
 * last page.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Pages the placemarks of one map. */
public class PlacemarksRequest extends MeridianJSONRequest<List<Placemark>> {
    private EditorKey mapKey;

    @Override
    protected String getPath() {
        return "api/locations/" + mapKey.getParent().getId() + "/maps/" + mapKey.getId() + "/placemarks";
    }

    @Override
    protected boolean isPaged() {
        return true;
    }

    @Override
    protected List<Placemark> parse(JSONObject json) throws Exception {
        List<Placemark> list = new ArrayList<>();
        // getJSONArray throws when "results" is missing, which stops paging; the error listener is
        // called and then onComplete.
        JSONArray results = json.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            list.add(Placemark.fromJSONObject(results.getJSONObject(i), mapKey.getParent().getId()));
        }
        return list;
    }

    public static class Builder {
        private final PlacemarksRequest r = new PlacemarksRequest();
        public Builder setMapKey(EditorKey mapKey) { r.mapKey = mapKey; return this; }
        /**
         * A PageListener is required because paged requests end with onComplete.
         */
        public Builder setListener(PageListener<List<Placemark>> l) { r.listener = l; return this; }
        public Builder setErrorListener(ErrorListener l) { r.errorListener = l; return this; }
        public PlacemarksRequest build() { return r; }
    }
}
