/*
 * Monitors an app's campaigns: the service loads the campaigns for the app key it was started
 * with, and when a beacon of an active campaign is seen it sends the host app an ordered broadcast
 * (result code RESULT_OK) that its CampaignBroadcastReceiver subclass turns into a notification.
 */
package com.valrorio.meridian.campaigns;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.CampaignLogAdapter;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.CampaignInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignsService extends Service {

    public static final String ACTION_CAMPAIGN_NOTIFICATION = "com.valrorio.meridian.CAMPAIGNS_NOTIFICATION";
    static final String APP_KEY_EXTRA = "com.valrorio.meridian.CAMPAIGNS_APP_KEY";
    private static final MeridianLogger logger = MeridianLogger.forTag("CampaignsService").andFeature(MeridianLogger.Feature.CAMPAIGNS);

    private static EditorKey appKey;
    private static final List<Campaign> campaigns = new ArrayList<>();

    public static void startMonitoring(Context context, EditorKey appKey) {
        context.startService(new Intent(context, CampaignsService.class).putExtra(APP_KEY_EXTRA, appKey));
    }

    /** Stops the service; clearState also forgets the loaded campaigns and when they last fired. */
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

    /** Called with each beacon seen; fires every loaded, active campaign that watches it. */
    public static void beaconSeen(Context context, String beaconId) {
        List<Campaign> hits = new ArrayList<>();
        synchronized (campaigns) {
            for (Campaign c : campaigns) {
                if (c.isActive() && (c.getEnterBeacons().contains(beaconId) || c.getExitBeacons().contains(beaconId))) hits.add(c);
            }
        }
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
        }
        return START_REDELIVER_INTENT;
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
