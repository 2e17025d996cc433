package com.valrorio.meridian.internal.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.stubs.RestStubServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private RestStubServer server;
    private final List<Boolean> sent = new ArrayList<>();
    private final Report report = new Report();
    private final SendReportTask send = new SendReportTask(new SendReportTask.Listener() {
        public void onProgress(String status) { }
        public void onResult(boolean ok) { sent.add(ok); }
    });

    @Before
    public void setUp() throws Exception {
        server = new RestStubServer(Paths.get("stubs/rest-data"));
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void collectAndSend() throws InterruptedException {
        MeridianLocation loc = new MeridianLocation();
        loc.setMap(EditorKey.forMap("ground", "demo"));
        loc.setPoint(new PointF(3, 4));
        report.setComment("dot jumps");
        new CollectDeviceInfoTask(RuntimeEnvironment.getApplication(), new View(RuntimeEnvironment.getApplication()), new CollectDeviceInfoTask.Listener() {
            public void onProgress(String status) { }
            public void onResult(Report.Device d) { report.setDevice(d); }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        new CollectLocationDataTask(null, "beacons", loc, new CollectLocationDataTask.Listener() {
            public void onProgress(String status) { }
            public void onResult(Report.Meridian m) { report.setMeridian(m); }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        new CollectLogTask(new CollectLogTask.Listener() {
            public void onProgress(String status) { }
            public void onResult(String log) {
                report.setLog(log);
                send.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, report);
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        for (int i = 0; i < 500 && sent.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void collectedReportReachesTheServer() throws Exception {
        MeridianLogger.forTag("Test").e("map failed to load");
        collectAndSend();
        assertEquals(List.of(true), sent);
        JSONObject stored = new JSONObject(server.getReports().get(0));
        assertEquals("dot jumps", stored.getString("comment"));
        assertEquals(Build.MODEL, stored.getJSONObject("device").getString("model"));
        assertEquals("demo/ground", stored.getJSONObject("meridian").getJSONObject("location").getString("map"));
        assertTrue(stored.getString("log").contains("E/NONE/Test: map failed to load"));
    }

    @Test
    public void sendFailureReachesTheListener() throws Exception {
        server.stop();
        collectAndSend();
        assertEquals(List.of(false), sent);
    }
}
