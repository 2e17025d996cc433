/*
 * Monitors an app's campaigns: the service loads the campaigns for the app key it was started
 * with and scans for Bluetooth LE adverts. An active on_enter campaign fires when one of its
 * beacons is heard after not being heard, an on_exit one when a beacon of it that was heard goes
 * unheard for EXIT_TIMEOUT_MS; firing sends the host app an ordered broadcast (result code
 * RESULT_OK) that its CampaignBroadcastReceiver subclass turns into a notification.
 */
package com.valrorio.meridian.campaigns;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.CampaignLogAdapter;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.CampaignInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignsService extends Service {

    public static final String ACTION_CAMPAIGN_NOTIFICATION = "com.valrorio.meridian.CAMPAIGNS_NOTIFICATION";
    static final String APP_KEY_EXTRA = "com.valrorio.meridian.CAMPAIGNS_APP_KEY";
    private static final MeridianLogger logger = MeridianLogger.forTag("CampaignsService").andFeature(MeridianLogger.Feature.CAMPAIGNS);

    private static EditorKey appKey;
    private static final List<Campaign> campaigns = new ArrayList<>();
    /** When each campaign last heard each of its beacons, keyed "campaignId:beaconId"; guarded by campaigns. */
    private static final Map<String, Long> lastHeard = new HashMap<>();
    private static final long EXIT_TIMEOUT_MS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // Looks for beacons gone unheard every EXIT_TIMEOUT_MS while monitoring.
    private final Runnable lostCheck = new Runnable() {
        @Override
        public void run() {
            beaconsLost(CampaignsService.this);
            handler.postDelayed(this, EXIT_TIMEOUT_MS);
        }
    };
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            beaconSeen(CampaignsService.this, result.getDevice().getAddress().replace(":", "").toUpperCase(), result.getRssi());
        }
    };

    public static void startMonitoring(Context context, EditorKey appKey) {
        context.startService(new Intent(context, CampaignsService.class).putExtra(APP_KEY_EXTRA, appKey));
    }

    /** Stops the service and its scan; clearState also forgets the loaded campaigns and when they last fired. */
    public static void stopMonitoring(Context context, boolean clearState) {
        context.stopService(new Intent(context, CampaignsService.class));
        if (clearState) {
            synchronized (campaigns) {
                campaigns.clear();
            }
            CampaignLogAdapter.getShared().clear();
        }
    }

    /** Asks the server to forget which campaigns have fired for this app; the listener gets null. */
    public static void resetAllCampaigns(Context context, EditorKey appKey, MeridianRequest.Listener<Void> listener, MeridianRequest.ErrorListener errorListener) {
        new ResetRequest(appKey, listener, errorListener).sendRequest();
    }

    /**
     * Called with each beacon heard (its address without colons, upper case) and its signal; a
     * loaded, active campaign that watches it hears it when the signal is at or above the
     * campaign's trigger level for it, if any, and fires then if on_enter and it had not heard it.
     */
    public static void beaconSeen(Context context, String beaconId, int rssi) {
        List<Campaign> hits = new ArrayList<>();
        synchronized (campaigns) {
            for (Campaign c : campaigns) {
                Integer level = c.getRSSIThreshold().get(beaconId);
                if (c.isActive() && (c.getEnterBeacons().contains(beaconId) || c.getExitBeacons().contains(beaconId)) && (level == null || rssi >= level)) {
                    if (lastHeard.put(c.getKey().getId() + ":" + beaconId, SystemClock.elapsedRealtime()) == null && c.getOnEnter()) hits.add(c);
                }
            }
        }
        fire(context, hits);
    }

    /** Forgets the beacons unheard for EXIT_TIMEOUT_MS, firing the on_exit campaigns that heard them. */
    private static void beaconsLost(Context context) {
        List<Campaign> hits = new ArrayList<>();
        synchronized (campaigns) {
            for (Campaign c : campaigns) {
                for (String beaconId : c.getOnEnter() ? c.getEnterBeacons() : c.getExitBeacons()) {
                    Long heard = lastHeard.get(c.getKey().getId() + ":" + beaconId);
                    if (heard != null && SystemClock.elapsedRealtime() - heard >= EXIT_TIMEOUT_MS) {
                        lastHeard.remove(c.getKey().getId() + ":" + beaconId);
                        if (!c.getOnEnter()) hits.add(c);
                    }
                }
            }
        }
        fire(context, hits);
    }

    /** Logs each campaign as triggered and broadcasts it. */
    private static void fire(Context context, List<Campaign> hits) {
        for (Campaign c : hits) {
            CampaignLogAdapter.getShared().logCampaignTriggered(c.getKey().getId());
            Intent intent = new Intent(ACTION_CAMPAIGN_NOTIFICATION).setPackage(context.getPackageName())
                    .putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_TITLE", c.getTitle())
                    .putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_MESSAGE", c.getMessage())
                    .putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_APPID", appKey == null ? null : appKey.getId())
                    .putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_CAMPAIGNID", c.getKey().getId());
            context.sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_OK, null, null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EditorKey key = intent == null ? null : (EditorKey) intent.getSerializableExtra(APP_KEY_EXTRA);
        if (key != null) {
            appKey = key;
            loadCampaigns(key);
            startScan();
            handler.removeCallbacks(lostCheck);
            handler.postDelayed(lostCheck, EXIT_TIMEOUT_MS);
        }
        return START_REDELIVER_INTENT;
    }

    /** Scans with no filters, as TagScan does; a scan already running goes on. */
    private void startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) return;
        try {
            scanner.startScan(scanCallback);
        } catch (Exception bluetoothPermissionDenied) {
            logger.e("BTLE Scan failed: Is BLUETOOTH_SCAN permission enabled?");
        }
    }

    /** The device's BLE scanner, or null while Bluetooth is off or missing. */
    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    /** Stops the scan and the lost-beacon checks, and forgets which beacons were heard. */
    @Override
    public void onDestroy() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) scanner.stopScan(scanCallback);
        handler.removeCallbacks(lostCheck);
        synchronized (campaigns) {
            lastHeard.clear();
        }
        super.onDestroy();
    }

    private static void loadCampaigns(EditorKey key) {
        final List<Campaign> loaded = new ArrayList<>();
        new CampaignInfoRequest.Builder().setAppKey(key).setListener(new MeridianRequest.PageListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject page) {
                JSONArray results = page.optJSONArray("results");
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject json = results.optJSONObject(i);
                    if (json != null) loaded.add(Campaign.fromJSON(json));
                }
            }

            @Override
            public void onComplete() {
                synchronized (campaigns) {
                    campaigns.clear();
                    campaigns.addAll(loaded);
                }
                logger.d("monitoring %d campaigns", loaded.size());
            }
        }).setErrorListener(new MeridianRequest.ErrorListener() {
            @Override
            public void onError(Throwable error) {
                logger.e("Error loading campaigns for monitoring", error);
            }
        }).build().sendRequest();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** POST api/locations/APP/campaigns/reset. */
    private static class ResetRequest extends MeridianRequest<Void> {
        private final EditorKey appKey;

        ResetRequest(EditorKey appKey, Listener<Void> listener, ErrorListener errorListener) {
            this.appKey = appKey;
            this.listener = listener;
            this.errorListener = errorListener;
        }

        @Override
        protected void execute() throws Exception {
            String url = Meridian.getShared().getAPIBaseUri().toString().replaceAll("/+$", "")
                    + "/api/locations/" + appKey.getId() + "/campaigns/reset";
            HttpURLConnection c = openConnection(url);
            try {
                c.setRequestMethod("POST");
                int code = c.getResponseCode();
                if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
            } finally {
                c.disconnect();
            }
            deliver(null);
        }
    }
}
