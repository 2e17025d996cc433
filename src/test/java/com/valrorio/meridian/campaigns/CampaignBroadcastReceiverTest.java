/*
 * Runs CampaignsService against a REST stub server and Robolectric's Bluetooth shadows, and
 * records each notification a registered CampaignBroadcastReceiver passes to onReceive. First, an
 * ordered broadcast with result code 12345 and no extras must produce nothing. Then the service
 * scans for app demo: a strong advert from the campaign's beacon fires the campaign once, while
 * repeated adverts, a weak one and an unknown address do not. After the beacon has been absent for
 * a long time, a new advert fires it again. Destroying the service must remove its scan callback.
 */
package com.valrorio.meridian.campaigns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.stubs.RestStubServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CampaignBroadcastReceiverTest {
    private final List<String> got = new ArrayList<>();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    // An advert from the given address, handed straight to the callbacks scanning with the shadow scanner
    private void hear(String address, int rssi) {
        // When the service is not scanning yet, there are no callbacks and the advert is lost,
        // which is why the start-up loop keeps repeating it.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice(address), null, rssi, 0));
        }
    }

    @Test
    public void heardBeaconFiresTheCampaignOnceAndAnUnknownCodeIsIgnored() throws Exception {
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
        // Idling the main looper delivers the broadcast before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, got.size());

        Intent start = new Intent(app, CampaignsService.class).putExtra(CampaignsService.APP_KEY_EXTRA, EditorKey.forApp("demo"));
        shadowOf(adapter).setEnabled(true);
        ServiceController<CampaignsService> service = Robolectric.buildService(CampaignsService.class, start).create().startCommand(0, 1);
        // Up to 500 rounds of 10 ms. Each round idles the main looper and sends the advert again,
        // so it arrives once the service has registered its scan callback.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            hear("AA:BB:CC:DD:EE:FF", -60);
        }
        // A hundred more adverts while the beacon stays in range must not fire the campaign again.
        for (int i = 0; i < 100; i++) hear("AA:BB:CC:DD:EE:FF", -60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70)); // long enough to count as gone
        hear("AA:BB:CC:DD:EE:FF", -90); // below the campaign's trigger level of -80
        hear("11:22:33:44:55:66", -60); // no campaign's beacon
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        // At exactly -80 the advert counts as in range, so together with the earlier -90 this
        // shows the trigger level is inclusive; it produces the second entry.
        hear("AA:BB:CC:DD:EE:FF", -80); // back in range
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        server.stop();
        assertEquals(Arrays.asList("demo:welcome:Welcome", "demo:welcome:Welcome"), got);
        // Destroying the service must leave no scan callback on the shadow scanner.
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }
}
