/*
 * Posted by EditorLoadListener when loading is cancelled. It reports onPlacemarksLoadFinish to the
 * map event listener, if one is set, exactly as a completed update does.
 */
package com.valrorio.meridian.maps;

class PlacemarksLoadFinishNotifier implements Runnable {

    final EditorLoadListener listener;

    PlacemarksLoadFinishNotifier(EditorLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.mapView.mapEventListener != null) {
            listener.mapView.mapEventListener.onPlacemarksLoadFinish();
        }
    }
}
