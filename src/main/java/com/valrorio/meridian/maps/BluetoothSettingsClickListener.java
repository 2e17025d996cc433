/*
 * Handles a dialog button by opening the system Bluetooth settings screen. It reaches a context
 * through the map view of the location callback that created it.
 */
package com.valrorio.meridian.maps;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class BluetoothSettingsClickListener implements DialogInterface.OnClickListener {

    final LocationRequestCallback callback;

    BluetoothSettingsClickListener(LocationRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.mapView.getContext().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
