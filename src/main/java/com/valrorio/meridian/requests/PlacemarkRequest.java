/*
 * Fetches a single placemark: getPath puts the app key's id and the placemark id into the URL, and
 * parse turns the whole JSON reply into one Placemark tied to that app id. The request is not
 * paged, so the base class delivers one result and never calls complete.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;

import org.json.JSONObject;

/** Fetches one placemark of an app by id. */
public class PlacemarkRequest extends MeridianJSONRequest<Placemark> {
    private EditorKey appKey;
    private String placemarkId;

    @Override
    protected String getPath() {
        return "api/locations/" + appKey.getId() + "/placemarks/" + placemarkId;
    }

    @Override
    protected Placemark parse(JSONObject json) throws Exception {
        return Placemark.fromJSONObject(json, appKey.getId());
    }

    /**
     * Every setter writes into the same request instance, and build returns that instance each
     * time; appKey must be set before sendRequest, because getPath calls appKey.getId().
     */
    public static class Builder {
        private final PlacemarkRequest r = new PlacemarkRequest();
        public Builder setAppKey(EditorKey appKey) { r.appKey = appKey; return this; }
        public Builder setPlacemarkID(String id) { r.placemarkId = id; return this; }
        public Builder setListener(Listener<Placemark> l) { r.listener = l; return this; }
        public Builder setErrorListener(ErrorListener l) { r.errorListener = l; return this; }
        public PlacemarkRequest build() { return r; }
    }
}
