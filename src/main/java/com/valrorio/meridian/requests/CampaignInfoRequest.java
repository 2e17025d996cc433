/*
 * Fetches an app's campaigns as a paged request whose path comes from the app key set on the
 * Builder; parse returns the JSON object untouched, so reading it is left to the listener.
 */
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONObject;

/** Pages an app's campaigns; each page is handed over as its raw JSON object. */
public class CampaignInfoRequest extends MeridianJSONRequest<JSONObject> {
    private EditorKey appKey;

    @Override
    protected String getPath() {
        return "api/locations/" + appKey.getId() + "/campaigns";
    }

    @Override
    protected boolean isPaged() {
        return true;
    }

    @Override
    protected JSONObject parse(JSONObject json) {
        return json;
    }

    public static class Builder {
        /**
         * build hands back this one instance, so setters called after build still change the
         * request already built.
         */
        private final CampaignInfoRequest r = new CampaignInfoRequest();
        public Builder setAppKey(EditorKey appKey) { r.appKey = appKey; return this; }
        public Builder setListener(PageListener l) { r.listener = l; return this; }
        public Builder setErrorListener(ErrorListener l) { r.errorListener = l; return this; }
        public CampaignInfoRequest build() { return r; }
    }
}
