/*
 * Tests the tracking gRPC service against a local TrackingServer over a plaintext channel; setUp
 * creates a new server and channel for each test, and tearDown removes them. The tests check that
 * a floor query answers only that floor's assets, that a streaming trackAssets call receives
 * pushed updates for the requested tag only, and that a call without an authorization header is
 * refused with UNAUTHENTICATED. The server starts on port 0, and the channel connects to whatever
 * port getPort then reports.
 */
package com.valrorio.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.valrorio.meridian.stubs.TrackingServer;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TrackingGrpcTest {

    private TrackingServer server;
    private ManagedChannel channel;

    @Before
    public void setUp() throws Exception {
        server = new TrackingServer("secret").start(0);
        channel = ManagedChannelBuilder.forAddress("127.0.0.1", server.getPort()).usePlaintext(true).build();
    }

    @After
    public void tearDown() {
        channel.shutdownNow();
        server.stop();
    }

    // The authorization header TagStream sends when only an editor token is set
    private static Metadata tokenHeaders() {
        Metadata headers = new Metadata();
        // The value is the word Token followed by the token the server was built with, the same
        // form openConnection uses for REST calls.
        headers.put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), "Token secret");
        return headers;
    }

    /**
     * Builds an UPDATE event at location loc on the given map. Only x is set, so y stays at its
     * default.
     */
    private static trackProto.AssetUpdate asset(String mac, String mapId, double x) {
        return trackProto.AssetUpdate.newBuilder().setMac(mac).setLocationId("loc").setMapId(mapId)
                .setX(x).setEventType(trackProto.AssetUpdate.EventType.UPDATE).build();
    }

    @Test
    public void getAllAssetsAnswersTheFloorsAssets() {
        // Two assets on different floors give the floor filter one asset to drop.
        server.push(asset("aa", "floor1", 1));
        server.push(asset("bb", "floor2", 2));
        TrackingGrpc.TrackingBlockingStub stub =
                MetadataUtils.attachHeaders(TrackingGrpc.newBlockingStub(channel), tokenHeaders());

        Iterator<trackProto.AssetUpdateList> batches = stub.getAllAssets(trackProto.AllAssetRequest.newBuilder()
                .setLocationId("loc").setFloorId("floor1").build());

        // Only the first batch is read, and it must hold just the floor1 asset.
        trackProto.AssetUpdateList batch = batches.next();
        assertEquals(1, batch.getAssetUpdatesCount());
        assertEquals("aa", batch.getAssetUpdates(0).getMac());
    }

    @Test
    public void pushedUpdateReachesTrackingObserver() throws Exception {
        final BlockingQueue<trackProto.AssetUpdateList> received = new LinkedBlockingQueue<>();
        TrackingGrpc.TrackingStub stub = MetadataUtils.attachHeaders(TrackingGrpc.newStub(channel), tokenHeaders());
        stub.trackAssets(trackProto.AssetRequestList.newBuilder()
                .addAssetRequests(trackProto.AssetRequest.newBuilder().setLocationId("loc")
                        .setResourceType(trackProto.AssetRequest.ResourceType.TAG).addResourceIds("aa"))
                .build(), new StreamObserver<trackProto.AssetUpdateList>() {
                    @Override
                    public void onNext(trackProto.AssetUpdateList list) {
                        received.add(list);
                    }

                    @Override
                    public void onError(Throwable t) {}

                    @Override
                    public void onCompleted() {}
                });

        // The call may not be open on the server yet, so push until a batch arrives
        trackProto.AssetUpdateList batch = null;
        // Up to 50 rounds of 100 ms, about five seconds in all. Each round pushes the unrequested
        // bb before the requested aa, so a batch whose first entry is aa with x 7 shows that the
        // id filter dropped bb.
        for (int i = 0; i < 50 && batch == null; i++) {
            server.push(asset("bb", "floor1", 9));
            server.push(asset("aa", "floor1", 7));
            batch = received.poll(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(batch);
        assertEquals("aa", batch.getAssetUpdates(0).getMac());
        assertEquals(7, batch.getAssetUpdates(0).getX(), 0);
    }

    @Test
    public void callWithoutTokenIsRefused() {
        try {
            // No headers are attached. hasNext forces the server-streaming call to start, so the
            // refusal surfaces here as a StatusRuntimeException.
            TrackingGrpc.newBlockingStub(channel)
                    .getAllAssets(trackProto.AllAssetRequest.newBuilder().setLocationId("loc").build())
                    .hasNext();
            // This is reached only if the call was not refused.
            fail();
        } catch (StatusRuntimeException ex) {
            assertEquals(Status.Code.UNAUTHENTICATED, ex.getStatus().getCode());
        }
    }
}
