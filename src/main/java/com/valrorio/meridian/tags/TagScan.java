/*
 * Finds nearby asset tags by running a timed Bluetooth LE scan alongside a one-time download of
 * the app's tag list. It reports the downloaded tags that were also heard, with their measured
 * signal strength. findNearbyTags starts both: the scan callback fills beaconsByMac and the
 * request fills knownBeacons. notifyResults delivers once both the timer and the request have
 * finished. These callbacks may run on different threads and share the flag arrays and the
 * concurrent map. stopScan cancels everything and drops the listener.
 */
package com.valrorio.meridian.tags;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import androidx.annotation.NonNull;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.MeridianJSONRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagsRequest;
import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class TagScan {
    private static final MeridianLogger LOG = MeridianLogger.forTag("TagScan").andFeature(MeridianLogger.Feature.TAGS);

    private String macFilter;
    private Timer scanTimer;
    private MeridianJSONRequest request;
    private MeridianRequest.Listener<List<TagBeacon>> listener;
    /**
     * Keyed by the device address as the scan reports it; values hold only MAC and rssi.
     */
    private final ConcurrentHashMap<String,TagBeacon> beaconsByMac = new ConcurrentHashMap<>();
    /**
     * Filled once by a download that completes, so later scans reuse it without another request;
     * the pages of a download that fails or is cancelled are dropped.
     */
    private final List<TagBeacon> knownBeacons = new ArrayList<>();
    private final boolean[] requestInProgress = new boolean[1];
    private final boolean[] scanInProgress = new boolean[1];
    /**
     * Zero disables the signal filter. Otherwise a tag's rssi must be strictly above this value.
     */
    private int rssiThreshold;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord == null) return;

            // The first sighting of an address builds a beacon from the advertisement. Later
            // sightings only refresh its rssi through setRssi.
            TagBeacon known = beaconsByMac.get(result.getDevice().getAddress());
            if(known == null) {
                TagBeacon scanned = TagBeacon.fromScanData(result.getDevice(), scanRecord.getBytes(), result.getRssi());
                if (scanned != null) beaconsByMac.put(result.getDevice().getAddress(), scanned);
            } else {
                known.setRssi(result.getRssi());
            }
        }
    };

    private boolean startBleScan() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Any exception here, including one from a missing adapter, counts as Bluetooth being
            // unavailable.
            if(!adapter.isEnabled()) {
                return false;
            }
        } catch (Exception ignore) {
            return false;
        }

        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) return false;
        // Stops any scan already registered with this callback before starting it again.
        scanner.stopScan(scanCallback);

        ScanSettings.Builder builder = new ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(0)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .setNumOfMatches(3);

        // No filters are set, so every advertisement reaches the callback and
        // TagBeacon.fromScanData does the filtering.
        ArrayList<ScanFilter> filters = new ArrayList<>();

        ScanSettings settings = builder.build();

        try {
            scanner.startScan(filters, settings, scanCallback);
        } catch (Exception bluetoothPermissionDenied) {
            LOG.e("BTLE Scan failed: Is BLUETOOTH_SCAN permission enabled?");
            return false;
        }
        return true;
    }

    private void stopBleScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if(scanner != null) scanner.stopScan(scanCallback);
        }
    }

    private void notifyResults() {
        // Whichever of the timer or the request finishes last gets past this check and delivers.
        if (scanInProgress[0] || requestInProgress[0]) return;

        if (listener != null) {
            ArrayList<TagBeacon> results = new ArrayList<>(knownBeacons);
            if (!Strings.isNullOrEmpty(macFilter)) {
                // Find results w/ mac filter
                String mac = Dev.insertPeriodically(macFilter, ":", 2);
                // The filter goes through Dev.insertPeriodically with a colon before the lookup,
                // because the map's keys are scan-reported addresses.
                TagBeacon scanResult = beaconsByMac.get(mac);
                if (scanResult != null) {
                    // indexOf relies on TagBeacon.equals, which compares MACs, so the server entry
                    // is returned with the scanned rssi copied in.
                    int index = results.indexOf(scanResult);
                    TagBeacon found = index >= 0 ? results.get(index) : null;
                    // With a threshold of -70, an rssi of -65 passes but -70 does not.
                    if(found != null && (rssiThreshold == 0 || rssiThreshold < scanResult.getRssi())) {
                        found.setRssi(scanResult.getRssi());
                        ArrayList<TagBeacon> filtered = new ArrayList<>();
                        filtered.add(found);
                        listener.onResponse(filtered);
                        return;
                    }
                }
                listener.onResponse(new ArrayList<TagBeacon>());
                return;
            }

            // No mac filter, just return all results
            results.retainAll(beaconsByMac.values());
            ArrayList<TagBeacon> removals = new ArrayList<>();
            for (TagBeacon t : results) {
                TagBeacon scanned = beaconsByMac.get(Dev.insertPeriodically(t.getMac(), ":", 2));

                if(scanned != null) {
                    if(rssiThreshold != 0 && rssiThreshold >= scanned.getRssi()) {
                        removals.add(t);
                    } else {
                        t.setRssi(scanned.getRssi());
                    }
                }
            }
            results.removeAll(removals);
            listener.onResponse(results);
        }
    }

    /**
     * Find tags nearby by using a combination of Bluetooth LE and downloaded tag data
     * where the last reported location is shown for the tag
     * @param app An app to get tag data by
     * @param mac The mac address (beacon ID) of the tag to find. Nullable, set to "" or null for no filter
     * @param listener Listen for discovered tags
     * @param errorListener Produces an error when a scan is in progress or the app is not allowed to have tags
     */
    public void findNearbyTags(@NonNull EditorKey app, String mac, int scanLength, int rssiThreshold,
                               final MeridianRequest.Listener<List<TagBeacon>> listener,
                               final MeridianRequest.ErrorListener errorListener) {

        // Only one scan may run per instance.
        if(scanInProgress[0] || requestInProgress[0]) {
            if(errorListener != null) errorListener.onError(new IllegalStateException("Scan in progress"));
            return;
        }

        beaconsByMac.clear();
        this.listener = listener;
        macFilter = "";

        if(!Strings.isNullOrEmpty(mac)) {
            macFilter = mac.replace(":", "").toUpperCase();
        }

        final int scanLengthMs;
        // scanLength is in seconds, and zero or below selects 12 seconds; for example, 5 gives
        // 5000 ms.
        if(scanLength < 1) {
            scanLengthMs = 12000;
        } else {
            scanLengthMs = scanLength * 1000;
        }

        // A threshold outside -100..0 disables filtering, matching the range setRssi clamps to.
        if(rssiThreshold <= 0 && rssiThreshold >= -100) {
            this.rssiThreshold = rssiThreshold;
        } else {
            this.rssiThreshold = 0;
        }

        if(!Sku.getShared().showTags()) {
            if(errorListener != null) errorListener.onError(new IllegalStateException("You need the Asset tracking SKU to use this function"));
            return;
        }

        scanInProgress[0] = true;
        if(!startBleScan()) {
            if(errorListener != null) errorListener.onError(new IllegalStateException("Error starting BTLE scan.  Aborting"));
            scanInProgress[0] = false;
            return;
        }

        scanTimer = new Timer();
        // Runs once on the timer's own thread when the scan length has passed, and ends that thread.
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                scanTimer.cancel();
                stopBleScan();
                synchronized (scanInProgress) {
                    scanInProgress[0] = false;
                    notifyResults();
                }
            }
        }, scanLengthMs);

        // The tag list is downloaded only when none is cached; otherwise only the timer triggers
        // notifyResults.
        if(knownBeacons.size() == 0) {
            requestInProgress[0] = true;
            request = new TagsRequest.Builder().setAppKey(app).setListener(
                    new MeridianRequest.PageListener<List<TagBeacon>>() {
                        @Override
                        public void onResponse(List<TagBeacon> tagBeacons) {
                            // Pages are appended as they arrive, and results are reported only
                            // after onComplete.
                            knownBeacons.addAll(tagBeacons);
                        }

                        @Override
                        public void onComplete() {
                            synchronized (scanInProgress) {
                                requestInProgress[0] = false;
                                notifyResults();
                            }
                        }
                    }
            ).setErrorListener(new MeridianRequest.ErrorListener() {
                @Override
                public void onError(Throwable error) {
                    if(errorListener != null) errorListener.onError(error);
                    // stopScan clears the listener, so a failed download ends the scan with no
                    // result delivery.
                    stopScan();
                }
            }).build();
            request.sendRequest();
        }
    }

    public void stopScan() {
        stopBleScan();
        if(request != null) request.cancel();
        if(scanTimer != null) scanTimer.cancel();
        // With the listener null, a later notifyResults delivers nothing; resetting both flags
        // lets a new findNearbyTags start.
        listener = null;
        if (requestInProgress[0]) knownBeacons.clear();
        scanInProgress[0] = false;
        requestInProgress[0] = false;
    }
}
