package com.valrorio.meridian.campaigns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.stubs.RestStubServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampaignBroadcastReceiverTest {
    private final List<String> got = new ArrayList<>();

    @Test
    public void monitoredBeaconFiresTheCampaignAndAnUnknownCodeIsIgnored() throws Exception {
        RestStubServer server = new RestStubServer(Paths.get("stubs/rest-data"));
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new CampaignBroadcastReceiver() {
            protected void onReceive(Context c, Intent i, String title, String message) {
                got.add(getAppKey(i).getId() + ":" + getCampaignId(i) + ":" + title);
            }
        }, new IntentFilter(CampaignsService.ACTION_CAMPAIGN_NOTIFICATION), Context.RECEIVER_NOT_EXPORTED);

        app.sendOrderedBroadcast(new Intent(CampaignsService.ACTION_CAMPAIGN_NOTIFICATION).setPackage(app.getPackageName()),
                null, null, null, 12345, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, got.size());

        Intent start = new Intent(app, CampaignsService.class).putExtra(CampaignsService.APP_KEY_EXTRA, EditorKey.forApp("demo"));
        Robolectric.buildService(CampaignsService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            CampaignsService.beaconSeen(app, "AABBCCDDEEFF");
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        assertEquals("demo:welcome:Welcome", got.get(0));
    }
}
