/*
 * Posted by EditorLoadListener when markers are updated, and when loading is cancelled. It tells
 * the map event listener that placemarks finished loading, provided a listener is set.
 */
package com.valrorio.meridian.maps;

class PlacemarksLoadFinishRunnable implements Runnable {

    final EditorLoadListener listener;

    PlacemarksLoadFinishRunnable(EditorLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.mapView.mapEventListener != null) {
            listener.mapView.mapEventListener.onPlacemarksLoadFinish();
        }
    }
}
