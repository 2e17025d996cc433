/*
 * Posted by EditorLoadListener after a load failure. It passes the captured error to the map event
 * listener's onMapLoadFail, provided a listener is set.
 */
package com.valrorio.meridian.maps;

class MapLoadFailRunnable implements Runnable {

    final EditorLoadListener listener;
    final Throwable error;

    MapLoadFailRunnable(EditorLoadListener listener, Throwable error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        if (listener.mapView.mapEventListener != null) {
            listener.mapView.mapEventListener.onMapLoadFail(error);
        }
    }
}
