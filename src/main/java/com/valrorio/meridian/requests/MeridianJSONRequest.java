/*
 * A GET against Meridian's API base URI that parses the JSON reply. Paged replies
 * ({"next": url, "results": [...]}) are followed page by page until "next" is null.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.Meridian;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public abstract class MeridianJSONRequest<T> extends MeridianRequest<T> {

    /** The path under the API base URI, e.g. api/locations/APP/maps. */
    protected abstract String getPath();

    protected abstract T parse(JSONObject json) throws Exception;

    protected boolean isPaged() {
        return false;
    }

    @Override
    protected void execute() throws Exception {
        Uri base = Meridian.getShared().getAPIBaseUri();
        String url = base.toString().replaceAll("/+$", "") + "/" + getPath();
        while (url != null && !isCanceled()) {
            JSONObject json = get(url);
            deliver(parse(json));
            url = isPaged() && !json.isNull("next") ? json.optString("next", null) : null;
        }
        if (isPaged()) complete();
    }

    private static JSONObject get(String url) throws IOException, org.json.JSONException {
        HttpURLConnection c = openConnection(url);
        try {
            int code = c.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            c.disconnect();
        }
    }
}
