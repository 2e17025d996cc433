package com.valrorio.meridian.tags;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.net.Uri;
import android.os.Looper;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.stubs.RestStubServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagScanTest {
    private RestStubServer server;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void setUp() throws Exception {
        server = new RestStubServer(Paths.get("stubs/rest-data"));
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));
        shadowOf(adapter).setEnabled(true);
        // The SKU is process-wide and another test may have switched tags off
        Sku.getShared().processJSONObject(new JSONObject("{\"sub1_tags_100\": true}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // A one-second scan of the demo app in which tag C0FFEE000001 advertises the given header.
    // The shadow scanner only replays results matching a filter, and TagScan sets none, so the
    // advert goes straight to the callback TagScan registered with it.
    private List<TagBeacon> scanHearing(TagScan scan, byte... header) throws Exception {
        AtomicReference<List<TagBeacon>> found = new AtomicReference<>();
        scan.findNearbyTags(EditorKey.forApp("demo"), null, 1, 0, found::set, null);
        byte[] advert = new byte[30];
        System.arraycopy(header, 0, advert, 0, header.length);
        ScanResult result = new ScanResult(adapter.getRemoteDevice("C0:FF:EE:00:00:01"), ScanRecord.parseFromBytes(advert), -60, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        for (int i = 0; i < 300 && found.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return found.get();
    }

    @Test
    public void heardTagComesWithItsServerDataAndSignal() throws Exception {
        List<TagBeacon> tags = scanHearing(new TagScan(), (byte) 2, (byte) 1, (byte) 6, (byte) 0x1a, (byte) 0xff, (byte) 0x1b, (byte) 1, (byte) 6);
        assertEquals(1, tags.size());
        assertEquals("Wheelchair 1", tags.get(0).getName());
        assertEquals(-60, tags.get(0).getRssi());
        assertEquals(2.5, tags.get(0).getLocation().getAccuracy(), 0);
    }

    @Test
    public void advertOfAnotherKindIsIgnored() throws Exception {
        // An iBeacon frame (company 0x004c) from the same address
        assertEquals(0, scanHearing(new TagScan(), (byte) 2, (byte) 1, (byte) 6, (byte) 0x1a, (byte) 0xff, (byte) 0x4c, (byte) 0, (byte) 2).size());
    }

    @Test
    public void scanAfterACancelledDownloadDownloadsAgain() throws Exception {
        // 20 other tags fill the stand-in's first page, so the heard tag comes on the second
        Path data = Files.createDirectories(Files.createTempDirectory("tags").resolve("apps/demo"));
        JSONArray tags = new JSONArray();
        for (int i = 0; i < 20; i++) tags.put(new JSONObject().put("mac", String.format("C0FFEE0001%02d", i)));
        tags.put(new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/rest-data/apps/demo/tags.json")))).get(0));
        Files.write(data.resolve("tags.json"), tags.toString().getBytes());
        server.stop();
        server = new RestStubServer(data.getParent().getParent());
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));

        TagScan scan = new TagScan();
        scan.findNearbyTags(EditorKey.forApp("demo"), null, 1, 0, found -> { }, null);
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the first page arrives
        scan.stopScan();
        assertEquals(1, scanHearing(scan, (byte) 2, (byte) 1, (byte) 6, (byte) 0x1a, (byte) 0xff, (byte) 0x1b, (byte) 1, (byte) 6).size());
    }
}
