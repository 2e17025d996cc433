package com.valrorio.meridian.tags;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.stubs.TrackingServer;
import com.valrorio.meridian.trackProto;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedChannelBuilder.class, instrumentedPackages = "io.grpc.ManagedChannelBuilder")
public class TagStreamTest {

    private static trackProto.AssetUpdate asset(String mac, String mapId) {
        return trackProto.AssetUpdate.newBuilder().setMac(mac).setLocationId("loc").setMapId(mapId)
                .setX(12).setEventType(trackProto.AssetUpdate.EventType.UPDATE).build();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getAllAssetsAsyncDeliversTheFloorsOrTheLocationsSnapshot() throws Exception {
        TrackingServer server = new TrackingServer("secret").start(0);
        ShadowManagedChannelBuilder.trackingPort = server.getPort();
        Meridian.getShared().setTagsBaseUri(Uri.parse("http://127.0.0.1/"));
        Meridian.getShared().setEditorToken("secret");
        server.push(asset("AA0000000001", "floor1"));
        server.push(asset("AA0000000002", "floor2"));
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        try {
            TagStream.getAllAssetsAsync(null, EditorKey.forMap("floor1", "loc"), got::add, got::add);
            List<TagBeacon> tags = (List<TagBeacon>) got.poll(10, TimeUnit.SECONDS);
            assertEquals(1, tags.size());
            assertEquals("AA0000000001", tags.get(0).getMac());
            assertEquals(12, tags.get(0).getLocation().getPoint().x, 0);

            TagStream.getAllAssetsAsync(EditorKey.forApp("loc"), null, got::add, got::add);
            tags = (List<TagBeacon>) got.poll(10, TimeUnit.SECONDS);
            assertEquals(2, tags.size());
        } finally {
            server.stop();
        }
    }
}
