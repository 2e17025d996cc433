/*
 * Calculates a route between a source and a destination by sending one asynchronous directions
 * request and relaying its progress to a caller-supplied listener. A Directions instance can only
 * be created through its nested Builder, which checks that the app key, source and destination are
 * set. calculate() tells the listener the request has started, then builds and sends the request.
 * The listener later receives either the response or an error. The in-flight request is held in a
 * single field: its presence makes calculate() refuse a second call, and cancel(), the response
 * or the error callback clear it again.
 */
package com.valrorio.meridian.maps.directions;

import androidx.annotation.NonNull;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.DirectionsRequest;
import com.valrorio.meridian.requests.MeridianRequest;

public class Directions {
    private static final MeridianLogger logger = MeridianLogger.forTag("Directions")
            .andFeature(MeridianLogger.Feature.DIRECTIONS);
    private EditorKey appKey;
    private DirectionsSource source;
    private DirectionsDestination destination;
    private TransportType transportType;
    private DirectionsRequestListener listener;
    private boolean reroute;

    /**
     * Set by calculate() and reset to null by the response and error callbacks and cancel(). While
     * it is non-null, isCalculating() returns true and calculate() refuses another request.
     */
    private DirectionsRequest request;

    /**
     * Reachable only from Builder.build(), which has already rejected a null app key, source or
     * destination. The transport type and listener may still be null here.
     */
    private Directions(EditorKey appKey,
                       DirectionsSource source,
                       DirectionsDestination destination,
                       TransportType transportType,
                       boolean reroute,
                       DirectionsRequestListener listener) {
        this.appKey = appKey;
        this.source = source;
        this.destination = destination;
        this.transportType = transportType;
        this.listener = listener;
        this.reroute = reroute;
    }

    public boolean isCalculating() {
        return request != null;
    }

    public DirectionsDestination getDestination() {
        return destination;
    }

    /**
     * Each listener callback is invoked directly, without a null check. A Directions built without
     * setListener() therefore cannot run calculate() or cancel() past their first listener call.
     */
    public void calculate() {
        logger.d("Calculating directions");
        // A second call is reported to the listener as an error rather than thrown, and the
        // existing request is left untouched.
        if (isCalculating()) {
            listener.onDirectionsRequestError(new Exception("Directions calculation already in progress."));
            return;
        }
        // The start callback fires before the request is built or sent, so the listener always
        // sees start before complete or error.
        listener.onDirectionsRequestStart();
        request = new DirectionsRequest.Builder()
                .setAppKey(appKey)
                .setSource(source)
                .setDestination(destination)
                .setTransportType(transportType)
                .setReroute(reroute)
                .setListener(new MeridianRequest.Listener<DirectionsResponse>() {
                    @Override
                    public void onResponse(DirectionsResponse response) {
                        request = null;
                        listener.onDirectionsRequestComplete(response);
                    }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        logger.e("Local Search request error", throwable);
                        // Clearing the field before notifying lets the listener call calculate()
                        // again from inside onDirectionsRequestError.
                        request = null;
                        listener.onDirectionsRequestError(throwable);
                    }
                })
                .build();
        request.sendRequest();
    }

    /**
     * Does nothing when no request is held. The canceled callback fires only when a held request
     * was actually canceled.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
            listener.onDirectionsRequestCanceled();
        }
    }

    /**
     * Callbacks raised by Directions: start and then complete or error from calculate(), an
     * immediate error for an overlapping calculate(), and canceled from cancel().
     */
    public interface DirectionsRequestListener {
        void onDirectionsRequestStart();
        void onDirectionsRequestComplete(DirectionsResponse response);
        void onDirectionsRequestError(Throwable throwable);
        void onDirectionsRequestCanceled();
    }

    /**
     * Defaults are WALKING transport and reroute false. The app key, source and destination have
     * no defaults and must be set before build().
     */
    public static class Builder {
        private EditorKey appKey;
        private DirectionsSource source;
        private DirectionsDestination destination;
        private TransportType transportType = TransportType.WALKING;
        private DirectionsRequestListener listener;
        private boolean reroute = false;

        public Builder() {
        }

        /**
         * Copies the app key, source, destination, transport type and listener through the
         * setters, so the null checks on the first three apply to the copied values as well.
         */
        public Builder(Directions dirs) {
            setAppKey(dirs.appKey);
            setSource(dirs.source);
            setDestination(dirs.destination);
            setTransportType(dirs.transportType);
            setListener(dirs.listener);
        }

        public Builder setAppKey(@NonNull EditorKey appKey) {
            if (appKey != null) {
                this.appKey = appKey;
                return this;
            }
            throw new IllegalArgumentException("appKey parameter must not be null.");
        }

        public Builder setSource(@NonNull DirectionsSource source) {
            if (source != null) {
                this.source = source;
                return this;
            }
            throw new IllegalArgumentException("source parameter must not be null.");
        }

        public Builder setDestination(@NonNull DirectionsDestination destination) {
            if (destination != null) {
                this.destination = destination;
                return this;
            }
            throw new IllegalArgumentException("destination parameter must not be null.");
        }

        /**
         * No null check here: a null transport type replaces the WALKING default and is passed on
         * to the request as is.
         */
        public Builder setTransportType(TransportType transportType) {
            this.transportType = transportType;
            return this;
        }

        public Builder setListener(DirectionsRequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setReroute(boolean reroute) {
            this.reroute = reroute;
            return this;
        }

        /**
         * Checks the app key first, then the source, then the destination, and throws
         * UnsupportedOperationException for the first one missing. For example, with only the
         * source set, the error concerns the app key.
         */
        public Directions build() {
            if (appKey != null) {
                if (source != null) {
                    if (destination != null) {
                        return new Directions(appKey, source, destination, transportType, reroute, listener);
                    } else {
                        throw new UnsupportedOperationException("Must call Builder.setDestination().");
                    }
                } else {
                    throw new UnsupportedOperationException("Must call Builder.setSource().");
                }
            } else {
                throw new UnsupportedOperationException("Must call Builder.setApp().");
            }
        }
    }
}
