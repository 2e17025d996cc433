/*
 * Posted by EditorLoadListener when loading finishes. It hides the map controls' loader, then
 * reports onMapRenderFinish to the map event listener if one is set.
 */
package com.valrorio.meridian.maps;

class MapRenderFinishRunnable implements Runnable {

    final EditorLoadListener listener;

    MapRenderFinishRunnable(EditorLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.mapView.mapControls.showLoader(false);
        if (listener.mapView.mapEventListener != null) {
            listener.mapView.mapEventListener.onMapRenderFinish();
        }
    }
}
