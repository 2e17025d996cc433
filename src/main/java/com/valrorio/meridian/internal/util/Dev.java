/*
 * Device helpers: dp/pixel conversion with the display density (taken from the context given to
 * init, or the system's until then), night-mode check, radio and permission checks, and a string
 * helper that puts a separator every n characters.
 */
package com.valrorio.meridian.internal.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;

public class Dev {
    private static final Dev shared = new Dev();

    private float density = Resources.getSystem().getDisplayMetrics().density;

    public static Dev get() {
        return shared;
    }

    public static void init(Context context) {
        shared.density = context.getResources().getDisplayMetrics().density;
    }

    public int dpToPix(float dp) {
        return Math.round(dp * density);
    }

    public float pixToDp(int pix) {
        return pix / density;
    }

    public static boolean isDarkThemeOn(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Inserts the separator after every period characters, not after the last one; for example
     * ("AABBCC", ":", 2) gives "AA:BB:CC".
     */
    public static String insertPeriodically(String text, String insert, int period) {
        StringBuilder sb = new StringBuilder(text.length() + insert.length() * (text.length() / period));
        for (int i = 0; i < text.length(); i += period) {
            if (i > 0) sb.append(insert);
            sb.append(text, i, Math.min(i + period, text.length()));
        }
        return sb.toString();
    }

    public static boolean hasBLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Android 12 and later ask for the scan and connect permissions; older versions for the
     * Bluetooth and fine location ones.
     */
    public static boolean hasBLEPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Sec.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN) && Sec.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return Sec.hasPermission(context, Manifest.permission.BLUETOOTH) && Sec.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        try {
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return lm.isLocationEnabled();
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
