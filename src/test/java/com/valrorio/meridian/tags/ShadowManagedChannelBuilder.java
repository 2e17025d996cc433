package com.valrorio.meridian.tags;

import io.grpc.ManagedChannelBuilder;
import io.grpc.netty.NettyChannelBuilder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test transport: TagStream's channel to the tags host on port 50051 becomes a plaintext one to
 * the port the test's TrackingServer got.
 */
@Implements(ManagedChannelBuilder.class)
public class ShadowManagedChannelBuilder {
    static int trackingPort;

    @Implementation
    public static ManagedChannelBuilder<?> forAddress(String host, int port) {
        return NettyChannelBuilder.forAddress(host, port == 50051 ? trackingPort : port).usePlaintext(true);
    }
}
