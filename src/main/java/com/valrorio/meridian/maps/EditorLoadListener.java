/*
 * Bridges placemark-loading events from a PlacemarkMarkerController to a MapView. Load outcomes
 * are posted to the view as small Runnables that notify the map event listener later. Marker
 * lookups, options, render transactions and clears are answered directly from the view's marker
 * provider, options and renderer.
 */
package com.valrorio.meridian.maps;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;

import java.util.List;

class EditorLoadListener implements PlacemarkMarkerController.MarkerManagerListener {

    final MapView mapView;

    EditorLoadListener(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onLoadStarted(EditorKey mapKey) {}

    @Override
    public void onMarkersAdded(EditorKey mapKey, List<Marker> loadedMarkers) {
    }

    @Override
    public void onMarkersUpdated(EditorKey mapKey, List<Marker> loadedMarkers) {
        // Only updated markers, not added ones, trigger the placemarks-finished notification.
        mapView.post(new PlacemarksLoadFinishRunnable(this));
    }

    @Override
    public void onLoadFailed(EditorKey mapKey, Throwable error) {
        // The view's failure handling runs immediately. Only the listener notification is deferred
        // through post.
        mapView.handleLoadFailure();
        mapView.post(new MapLoadFailRunnable(this, error));
    }

    @Override
    public void onCancelled(EditorKey mapKey) {
        mapView.post(new PlacemarksLoadFinishRunnable(this));
    }

    @Override
    public void onLoadFinished(EditorKey mapKey) {
        mapView.post(new MapRenderFinishRunnable(this));
    }

    @Override
    public Marker markerForPlacemark(Placemark placemark) {
        // Without a marker provider, every placemark maps to a null marker.
        return mapView.markerProvider == null ? null : mapView.markerProvider.markerForPlacemark(placemark);
    }

    @Override
    public MapOptions getMapOptions() {
        return mapView.getOptions();
    }

    @Override
    public void onTransaction(Transaction transaction) {
        // Without a renderer, transactions and clears are dropped rather than queued.
        if (mapView.renderer != null) {
            mapView.renderer.addTransaction(transaction);
        }
    }

    @Override
    public void onClear() {
        if (mapView.renderer != null) {
            mapView.renderer.clearMarkers();
        }
    }
}
