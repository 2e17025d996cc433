/*
 * Turns a source and destination into a routing query and the reply into a DirectionsResponse.
 * getPath encodes the Builder's fields into the directions path under the app key, and parse hands
 * that key plus any map-point endpoints to DirectionsResponse.fromJSONObject. appKey, source and
 * destination must be set before getPath runs, since each is dereferenced there.
 */
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.TransportType;

import java.util.Locale;

import org.json.JSONObject;

/** Asks for routes from a placemark or map point to a placemark, placemark type or map point. */
public class DirectionsRequest extends MeridianJSONRequest<DirectionsResponse> {
    private EditorKey appKey;
    private DirectionsSource source;
    private DirectionsDestination destination;
    private TransportType transportType;
    private boolean reroute;

    @Override
    protected String getPath() {
        // A null transport type falls back to WALKING, and the name is lower-cased with Locale.US
        // so that, for example, ACCESSIBLE becomes accessible whatever the device locale.
        Uri.Builder b = new Uri.Builder().appendQueryParameter("transport_type",
                (transportType != null ? transportType : TransportType.WALKING).name().toLowerCase(Locale.US));
        if (source instanceof DirectionsSource.PlacemarkKey) {
            b.appendQueryParameter("from_placemark", ((DirectionsSource.PlacemarkKey) source).getPlacemarkKey().getId());
        } else {
            // Any source that is not a PlacemarkKey is cast to MapPoint, which sends its map id
            // and its point coordinates as text.
            DirectionsSource.MapPoint p = (DirectionsSource.MapPoint) source;
            b.appendQueryParameter("from_map", p.getMapKey().getId())
                    .appendQueryParameter("from_x", String.valueOf(p.getPoint().x))
                    .appendQueryParameter("from_y", String.valueOf(p.getPoint().y));
        }
        if (destination instanceof DirectionsDestination.PlacemarkKey) {
            b.appendQueryParameter("to_placemark", ((DirectionsDestination.PlacemarkKey) destination).getPlacemarkKey().getId());
        } else if (destination instanceof DirectionsDestination.PlacemarkType) {
            b.appendQueryParameter("to_type", ((DirectionsDestination.PlacemarkType) destination).getPlacemarkType());
        } else {
            // The destination likewise falls through to MapPoint when it is neither a placemark
            // key nor a placemark type, so exactly one group of to_ parameters is sent.
            DirectionsDestination.MapPoint p = (DirectionsDestination.MapPoint) destination;
            b.appendQueryParameter("to_map", p.getMapKey().getId())
                    .appendQueryParameter("to_x", String.valueOf(p.getPointF().x))
                    .appendQueryParameter("to_y", String.valueOf(p.getPointF().y));
        }
        // When reroute is false the parameter is left out entirely rather than sent as false.
        if (reroute) b.appendQueryParameter("reroute", "true");
        // A walking route from placemark p1 to type cafe yields the encoded query
        // transport_type=walking&from_placemark=p1&to_type=cafe.
        return "api/locations/" + appKey.getId() + "/directions?" + b.build().getEncodedQuery();
    }

    @Override
    protected DirectionsResponse parse(JSONObject json) throws Exception {
        // Only map-point endpoints are passed on; a placemark-based source or destination goes as
        // null.
        return DirectionsResponse.fromJSONObject(json, appKey,
                source instanceof DirectionsSource.MapPoint ? (DirectionsSource.MapPoint) source : null,
                destination instanceof DirectionsDestination.MapPoint ? (DirectionsDestination.MapPoint) destination : null);
    }

    public static class Builder {
        private final DirectionsRequest r = new DirectionsRequest();
        public Builder setAppKey(EditorKey appKey) { r.appKey = appKey; return this; }
        public Builder setSource(DirectionsSource source) { r.source = source; return this; }
        public Builder setDestination(DirectionsDestination d) { r.destination = d; return this; }
        public Builder setTransportType(TransportType t) { r.transportType = t; return this; }
        public Builder setReroute(boolean reroute) { r.reroute = reroute; return this; }
        public Builder setListener(Listener<DirectionsResponse> l) { r.listener = l; return this; }
        public Builder setErrorListener(ErrorListener l) { r.errorListener = l; return this; }
        public DirectionsRequest build() { return r; }
    }
}
