/*
 * Receives the outcome of a one-off location request made for a MapView. On success it moves the
 * map to the fix, but only when the fix shares a parent with the map currently shown. On failure
 * it shows a no-location dialog whose text and buttons depend on the Bluetooth state. In both
 * paths the location button's spinner is stopped, so the button does not stay busy after the
 * request ends.
 */
package com.valrorio.meridian.maps;

import android.app.Activity;
import android.app.AlertDialog;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.location.LocationRequest;
import com.valrorio.meridian.location.MeridianLocation;

class LocationRequestCallback implements LocationRequest.LocationRequestListener {

    final MapView mapView;

    LocationRequestCallback(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onResult(MeridianLocation meridianLocation) {
        // Keys are compared by parent, so a fix on a sibling map still updates the view. For
        // example, a current key with parent P and a fix with parent P pass, while a fix with
        // parent Q is ignored. A null current map key skips the update entirely.
        if (mapView.mapKey != null && meridianLocation.getMapKey().getParent().equals(mapView.mapKey.getParent())) {
            mapView.updateForLocation(meridianLocation);
        }
        mapView.mapControls.locationButtonSpinner(false);
    }

    @Override
    public void onError(LocationRequest.ErrorType errorType) {
        mapView.mapControls.locationButtonSpinner(false);

        // The dialog is built only while the hosting activity is still running. The context is
        // cast to Activity here, so the view must be hosted by one.
        if (!(((Activity)mapView.getContext()).isFinishing())) {
            AlertDialog.Builder adb = new AlertDialog.Builder(mapView.getContext())
                    .setTitle(FontUtil.typeface(FontUtil.getBoldFont(mapView.getContext()),
                            mapView.getResources().getString(R.string.mr_location_no_location_dialog_title)))
                    .setPositiveButton(FontUtil.typeface(FontUtil.getBoldFont(mapView.getContext()),
                            mapView.getResources().getString(android.R.string.yes)), null);

            // The settings shortcut and the Bluetooth-specific text appear only when all three
            // hold: the device has BLE, the permission is granted and Bluetooth is off. Any other
            // combination gets the generic message.
            if (Dev.hasBLE(mapView.getContext()) && Dev.hasBLEPermission(mapView.getContext()) && !Dev.isBluetoothEnabled(mapView.getContext())) {
                adb.setNegativeButton(FontUtil.typeface(FontUtil.getBoldFont(mapView.getContext()),
                        mapView.getResources().getString(R.string.mr_location_goto_settings)),
                        new BluetoothSettingsClickListener(this));
                adb.setMessage(FontUtil.typeface(FontUtil.getFont(mapView.getContext()),
                        mapView.getResources().getString(R.string.mr_location_no_location_dialog_text_bluetooth)));
            } else {
                adb.setMessage(FontUtil.typeface(FontUtil.getFont(mapView.getContext()),
                        mapView.getResources().getString(R.string.mr_location_no_location_dialog_text_generic)));
            }
            AlertDialog dialog = adb.create();
            dialog.show();
            // The dialog's buttons exist only once it is shown, so the accent colour has to be
            // applied after show().
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mapView.options.ACCENT_COLOR);
        }
    }
}
