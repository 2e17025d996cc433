/*
 * Applies loaded map data to the renderer and declares the map ready. It does nothing until
 * mapInfo is set. It fills in the max zoom scale from the map info when none was chosen, then
 * posts LoadingCurtainRunnable to run 500 ms after onMapReady.
 */
package com.valrorio.meridian.maps;

class MapUpdateRunnable implements Runnable {

    final MapView mapView;

    MapUpdateRunnable(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void run() {
        if (mapView.mapInfo == null) {
            return;
        }
        // Zero means no max scale was chosen, so the map's own value is used. A nonzero value set
        // earlier is kept.
        if (mapView.maxZoomScale == 0) {
            mapView.maxZoomScale = mapView.mapInfo.getMaxZoomScale();
        }
        mapView.renderer.setMaxScale(mapView.maxZoomScale);
        mapView.renderer.setMap(mapView.mapData);
        // The loaded flag is set only after the renderer has the map and its max scale.
        mapView.mapLoaded.set(true);
        mapView.renderer.setMapScale((float) mapView.mapInfo.getUnitsPerMeter());
        mapView.onMapReady();
        mapView.handler.postDelayed(new LoadingCurtainRunnable(this), 500);
    }
}
