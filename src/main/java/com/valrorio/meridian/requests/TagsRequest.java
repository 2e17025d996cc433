/*
 * Pages an app's asset tags and turns each result into a TagBeacon. A non-empty tag MAC narrows
 * the query through a mac parameter. isPaged makes the base class follow each "next" link, so the
 * listener gets one list per page and then onComplete.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.tags.TagBeacon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Pages the asset tags of an app, or only the tag with one MAC when a tag MAC is set. */
public class TagsRequest extends MeridianJSONRequest<List<TagBeacon>> {
    private EditorKey appKey;
    private String tagMac;

    @Override
    protected String getPath() {
        String path = "api/locations/" + appKey.getId() + "/tags";
        // A null or empty MAC leaves the path unfiltered. Any other MAC is URL-encoded, so 00:11
        // becomes ?mac=00%3A11.
        return tagMac == null || tagMac.isEmpty() ? path : path + "?mac=" + Uri.encode(tagMac);
    }

    @Override
    protected boolean isPaged() {
        return true;
    }

    @Override
    protected List<TagBeacon> parse(JSONObject json) throws Exception {
        List<TagBeacon> list = new ArrayList<>();
        JSONArray results = json.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            TagBeacon t = TagBeacon.fromJSON(results.getJSONObject(i));
            // TagBeacon.fromJSON may return null, and such entries are dropped, so a page can
            // deliver a list shorter than its results array, or an empty one.
            if (t != null) list.add(t);
        }
        return list;
    }

    public static class Builder {
        private final TagsRequest r = new TagsRequest();
        public Builder setAppKey(EditorKey appKey) { r.appKey = appKey; return this; }
        public Builder setTagMac(String tagMac) { r.tagMac = tagMac; return this; }
        public Builder setListener(PageListener<List<TagBeacon>> l) { r.listener = l; return this; }
        public Builder setErrorListener(ErrorListener l) { r.errorListener = l; return this; }
        public TagsRequest build() { return r; }
    }
}
