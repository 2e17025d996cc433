/*
 * Runs after a map update. It starts placemark loading when a placemark controller exists, then
 * hides the loader and the loading curtain that covered the map while it loaded.
 */
package com.valrorio.meridian.maps;

class LoadingCurtainRunnable implements Runnable {

    final MapUpdateRunnable updateRunnable;

    LoadingCurtainRunnable(MapUpdateRunnable updateRunnable) {
        this.updateRunnable = updateRunnable;
    }

    @Override
    public void run() {
        if (updateRunnable.mapView.placemarkController != null) {
            updateRunnable.mapView.placemarkController.onInitialized();
            updateRunnable.mapView.mapControls.showLoader(true);
        }
        updateRunnable.mapView.mapControls.showLoader(false);
        updateRunnable.mapView.showLoadingCurtain(false);
    }
}
