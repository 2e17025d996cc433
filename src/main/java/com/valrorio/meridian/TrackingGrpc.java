/*
 * gRPC binding of the Tracking service for the trackProto messages: one method descriptor per
 * call, the client stubs TagStream uses, and a base class for servers. Both calls stream batches
 * of asset updates: GetAllAssets sends the current snapshot and completes, TrackAssets stays open
 * and sends each later change.
 */
package com.valrorio.meridian;

import io.grpc.BindableService;
import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.util.Iterator;

/**
 * Holds only static members. The two method descriptors are shared by both client stubs, the
 * server base class and the service descriptor.
 */
public final class TrackingGrpc {

    private TrackingGrpc() {}

    /**
     * The name has no package prefix, so the full method names are Tracking/GetAllAssets and
     * Tracking/TrackAssets. A server must serve the same names for calls to match.
     */
    public static final String SERVICE_NAME = "Tracking";

    /**
     * Declared server-streaming: one request goes in and any number of AssetUpdateList batches
     * come out. The marshallers read and write lite protobuf, using each message's default
     * instance as the prototype.
     */
    public static final MethodDescriptor<trackProto.AllAssetRequest, trackProto.AssetUpdateList> METHOD_GET_ALL_ASSETS =
            MethodDescriptor.<trackProto.AllAssetRequest, trackProto.AssetUpdateList>newBuilder()
                    .setType(MethodDescriptor.MethodType.SERVER_STREAMING)
                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "GetAllAssets"))
                    .setRequestMarshaller(ProtoLiteUtils.marshaller(trackProto.AllAssetRequest.getDefaultInstance()))
                    .setResponseMarshaller(ProtoLiteUtils.marshaller(trackProto.AssetUpdateList.getDefaultInstance()))
                    .build();

    /**
     * Same shape as METHOD_GET_ALL_ASSETS, but it takes an AssetRequestList instead of an
     * AllAssetRequest.
     */
    public static final MethodDescriptor<trackProto.AssetRequestList, trackProto.AssetUpdateList> METHOD_TRACK_ASSETS =
            MethodDescriptor.<trackProto.AssetRequestList, trackProto.AssetUpdateList>newBuilder()
                    .setType(MethodDescriptor.MethodType.SERVER_STREAMING)
                    .setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME, "TrackAssets"))
                    .setRequestMarshaller(ProtoLiteUtils.marshaller(trackProto.AssetRequestList.getDefaultInstance()))
                    .setResponseMarshaller(ProtoLiteUtils.marshaller(trackProto.AssetUpdateList.getDefaultInstance()))
                    .build();

    /**
     * Built lazily by getServiceDescriptor; volatile so a thread that sees it non-null also sees
     * it fully built.
     */
    private static volatile ServiceDescriptor serviceDescriptor;

    /**
     * newStub and newBlockingStub are the only ways to make a stub from outside this class, since
     * the stub constructors are private.
     */
    public static TrackingStub newStub(Channel channel) {
        return new TrackingStub(channel);
    }

    public static TrackingBlockingStub newBlockingStub(Channel channel) {
        return new TrackingBlockingStub(channel);
    }

    /**
     * Double-checked locking: the volatile field is read once into a local on the fast path. It is
     * checked again under the class lock, so only one descriptor is ever built and stored.
     */
    public static ServiceDescriptor getServiceDescriptor() {
        ServiceDescriptor result = serviceDescriptor;
        if (result == null) {
            synchronized (TrackingGrpc.class) {
                result = serviceDescriptor;
                if (result == null) {
                    // The descriptor lists both methods, and bindService builds its definition
                    // from it, so a method added here needs a matching addMethod there.
                    serviceDescriptor = result = ServiceDescriptor.newBuilder(SERVICE_NAME)
                            .addMethod(METHOD_GET_ALL_ASSETS)
                            .addMethod(METHOD_TRACK_ASSETS)
                            .build();
                }
            }
        }
        return result;
    }

    /**
     * Servers extend this and override the calls they answer; a call left alone ends with
     * UNIMPLEMENTED.
     */
    public static abstract class TrackingImplBase implements BindableService {

        public void getAllAssets(trackProto.AllAssetRequest request,
                StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_GET_ALL_ASSETS, responseObserver);
        }

        public void trackAssets(trackProto.AssetRequestList request,
                StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            ServerCalls.asyncUnimplementedUnaryCall(METHOD_TRACK_ASSETS, responseObserver);
        }

        /**
         * Final so subclasses override only the call methods. Each descriptor is paired with a
         * MethodHandlers that carries its id, and each is registered as server-streaming to match
         * the descriptor type.
         */
        @Override
        public final ServerServiceDefinition bindService() {
            return ServerServiceDefinition.builder(getServiceDescriptor())
                    .addMethod(METHOD_GET_ALL_ASSETS, ServerCalls.asyncServerStreamingCall(
                            new MethodHandlers<trackProto.AllAssetRequest>(this, METHODID_GET_ALL_ASSETS)))
                    .addMethod(METHOD_TRACK_ASSETS, ServerCalls.asyncServerStreamingCall(
                            new MethodHandlers<trackProto.AssetRequestList>(this, METHODID_TRACK_ASSETS)))
                    .build();
        }
    }

    /**
     * Asynchronous client: batches arrive on the observer from gRPC's threads.
     */
    public static final class TrackingStub extends AbstractStub<TrackingStub> {

        private TrackingStub(Channel channel) {
            super(channel);
        }

        private TrackingStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * AbstractStub calls this when it derives a stub with changed call options, such as a
         * deadline, so the copy keeps this stub's type.
         */
        @Override
        protected TrackingStub build(Channel channel, CallOptions callOptions) {
            return new TrackingStub(channel, callOptions);
        }

        /**
         * Starts the call on the channel, sends the single request and returns at once; batches,
         * completion or an error then arrive on responseObserver.
         */
        public void getAllAssets(trackProto.AllAssetRequest request,
                StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            ClientCalls.asyncServerStreamingCall(
                    getChannel().newCall(METHOD_GET_ALL_ASSETS, getCallOptions()), request, responseObserver);
        }

        public void trackAssets(trackProto.AssetRequestList request,
                StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            ClientCalls.asyncServerStreamingCall(
                    getChannel().newCall(METHOD_TRACK_ASSETS, getCallOptions()), request, responseObserver);
        }
    }

    /**
     * Blocking client: each call returns an iterator whose next waits for the following batch.
     */
    public static final class TrackingBlockingStub extends AbstractStub<TrackingBlockingStub> {

        private TrackingBlockingStub(Channel channel) {
            super(channel);
        }

        private TrackingBlockingStub(Channel channel, CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected TrackingBlockingStub build(Channel channel, CallOptions callOptions) {
            return new TrackingBlockingStub(channel, callOptions);
        }

        /**
         * The iterator's hasNext and next block until the next batch, the end of the stream or an
         * error arrives.
         */
        public Iterator<trackProto.AssetUpdateList> getAllAssets(trackProto.AllAssetRequest request) {
            return ClientCalls.blockingServerStreamingCall(getChannel(), METHOD_GET_ALL_ASSETS, getCallOptions(), request);
        }

        public Iterator<trackProto.AssetUpdateList> trackAssets(trackProto.AssetRequestList request) {
            return ClientCalls.blockingServerStreamingCall(getChannel(), METHOD_TRACK_ASSETS, getCallOptions(), request);
        }
    }

    /**
     * Method ids that bindService hands to MethodHandlers and that invoke switches on; they must
     * stay distinct.
     */
    private static final int METHODID_GET_ALL_ASSETS = 0;
    private static final int METHODID_TRACK_ASSETS = 1;

    /**
     * Routes a server-side call to the matching method of the service implementation.
     */
    private static final class MethodHandlers<Req> implements
            ServerCalls.ServerStreamingMethod<Req, trackProto.AssetUpdateList> {

        private final TrackingImplBase serviceImpl;
        private final int methodId;

        MethodHandlers(TrackingImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        /**
         * Called by gRPC for each incoming call. The casts hold because bindService pairs each id
         * with the descriptor whose request type it casts to.
         */
        @Override
        public void invoke(Req request, StreamObserver<trackProto.AssetUpdateList> responseObserver) {
            switch (methodId) {
                case METHODID_GET_ALL_ASSETS:
                    serviceImpl.getAllAssets((trackProto.AllAssetRequest) request, responseObserver);
                    break;
                case METHODID_TRACK_ASSETS:
                    serviceImpl.trackAssets((trackProto.AssetRequestList) request, responseObserver);
                    break;
                default:
                    // Reached only for an id other than the two constants above, which bindService
                    // never passes.
                    throw new AssertionError();
            }
        }
    }
}
