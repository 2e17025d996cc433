/*
 * Checks that an AssetUpdate built with a MAC, map id, position and timestamp keeps all five
 * values after toByteArray and parseFrom. The doubles are compared with zero tolerance because the
 * round trip must preserve their exact bits.
 */
package com.valrorio.meridian;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrackProtoTest {

    @Test
    public void assetUpdateSurvivesBytesRoundTrip() throws Exception {
        trackProto.AssetUpdate update = trackProto.AssetUpdate.newBuilder()
                .setMac("00:11:22:33:44:55")
                .setMapId("map-1")
                .setX(12.5)
                .setY(-3.25)
                .setTimestamp(1234567890L)
                .build();

        trackProto.AssetUpdate parsed = trackProto.AssetUpdate.parseFrom(update.toByteArray());

        assertEquals("00:11:22:33:44:55", parsed.getMac());
        assertEquals("map-1", parsed.getMapId());
        assertEquals(12.5, parsed.getX(), 0);
        assertEquals(-3.25, parsed.getY(), 0);
        assertEquals(1234567890L, parsed.getTimestamp());
    }
}
