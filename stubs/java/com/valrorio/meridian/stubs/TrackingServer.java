/*
 * Stand-in for the maker's tracking server, for tests and local runs: a gRPC server on localhost
 * (port 50051, where TagStream connects, unless another is given) that keeps a set of assets with
 * their positions. GetAllAssets answers with one batch of the assets on the requested location and
 * floor; TrackAssets stays open and sends each update pushed into the set that one of its
 * requests covers. Calls without "authorization: Token <token>" end with UNAUTHENTICATED.
 */
package com.valrorio.meridian.stubs;

import com.valrorio.meridian.TrackingGrpc;
import com.valrorio.meridian.trackProto;

import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingServer extends TrackingGrpc.TrackingImplBase {

    public static final int PORT = 50051;
    public static final Metadata.Key<String> AUTHORIZATION =
            Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);

    private final String token;
    // Keyed by MAC, the identity TagStream matches tags by
    private final Map<String, trackProto.AssetUpdate> assets = new LinkedHashMap<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();
    private Server server;

    private static class Watch {
        final trackProto.AssetRequestList requests;
        final StreamObserver<trackProto.AssetUpdateList> observer;

        Watch(trackProto.AssetRequestList requests, StreamObserver<trackProto.AssetUpdateList> observer) {
            this.requests = requests;
            this.observer = observer;
        }
    }

    public TrackingServer(String token) {
        this.token = token;
    }

    public static void main(String[] args) throws Exception {
        TrackingServer server = new TrackingServer(args.length > 0 ? args[0] : "token").start(PORT);
        server.server.awaitTermination();
    }

    public TrackingServer start(int port) throws IOException {
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
                .addService(ServerInterceptors.intercept(this, new ServerInterceptor() {
                    @Override
                    public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call,
                            Metadata headers, ServerCallHandler<Q, R> next) {
                        if (!("Token " + token).equals(headers.get(AUTHORIZATION))) {
                            call.close(Status.UNAUTHENTICATED.withDescription("Missing or wrong token"), new Metadata());
                            return new ServerCall.Listener<Q>() {};
                        }
                        return next.startCall(call, headers);
                    }
                }))
                .build()
                .start();
        return this;
    }

    public int getPort() {
        return server.getPort();
    }

    public void stop() {
        for (Watch watch : watches) {
            watch.observer.onCompleted();
        }
        watches.clear();
        server.shutdownNow();
    }

    /**
     * Stores an UPDATE or drops the asset for a DELETE, then sends the update to every open
     * TrackAssets call that asked for it.
     */
    public void push(trackProto.AssetUpdate update) {
        synchronized (assets) {
            if (update.getEventType() == trackProto.AssetUpdate.EventType.DELETE) {
                assets.remove(update.getMac());
            } else {
                assets.put(update.getMac(), update);
            }
        }
        trackProto.AssetUpdateList batch = trackProto.AssetUpdateList.newBuilder().addAssetUpdates(update).build();
        for (Watch watch : watches) {
            if (covers(watch.requests, update)) {
                synchronized (watch) {
                    watch.observer.onNext(batch);
                }
            }
        }
    }

    @Override
    public void getAllAssets(trackProto.AllAssetRequest request,
            StreamObserver<trackProto.AssetUpdateList> responseObserver) {
        trackProto.AssetUpdateList.Builder batch = trackProto.AssetUpdateList.newBuilder();
        synchronized (assets) {
            for (trackProto.AssetUpdate asset : assets.values()) {
                if (asset.getLocationId().equals(request.getLocationId())
                        && (request.getFloorId().isEmpty() || asset.getMapId().equals(request.getFloorId()))) {
                    batch.addAssetUpdates(asset);
                }
            }
        }
        responseObserver.onNext(batch.build());
        responseObserver.onCompleted();
    }

    @Override
    public void trackAssets(trackProto.AssetRequestList request,
            StreamObserver<trackProto.AssetUpdateList> responseObserver) {
        final Watch watch = new Watch(request, responseObserver);
        ((ServerCallStreamObserver<trackProto.AssetUpdateList>) responseObserver).setOnCancelHandler(new Runnable() {
            @Override
            public void run() {
                watches.remove(watch);
            }
        });
        watches.add(watch);
    }

    private static boolean covers(trackProto.AssetRequestList requests, trackProto.AssetUpdate update) {
        for (trackProto.AssetRequest request : requests.getAssetRequestsList()) {
            if (!request.getLocationId().equals(update.getLocationId())) {
                continue;
            }
            List<String> ids = request.getResourceIdsList();
            List<String> labels = new ArrayList<>();
            for (trackProto.Tag tag : update.getTagsList()) {
                labels.add(tag.getId());
                labels.add(tag.getName());
            }
            switch (request.getResourceType()) {
                case LOCATION:
                    return true;
                case TAG:
                    if (ids.contains(update.getMac())) return true;
                    break;
                case FLOOR:
                    if (ids.contains(update.getMapId())) return true;
                    break;
                case LABEL:
                    for (String id : ids) {
                        if (labels.contains(id)) return true;
                    }
                    break;
                case ZONE:
                    if (ids.contains(String.valueOf(update.getCurrentZoneId()))) return true;
                    break;
                default:
                    break;
            }
        }
        return false;
    }
}
