package com.valrorio.meridian.maps.directions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.stubs.RestStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

    @Test
    public void aFinishedRequestCanBeCalculatedAgainAndIsNotCanceled() throws Exception {
        RestStubServer server = new RestStubServer(Paths.get("stubs/rest-data"));
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));
        final List<String> calls = new ArrayList<>();
        EditorKey ground = EditorKey.forMap("ground", "demo");
        Directions directions = new Directions.Builder().setAppKey(ground.getParent())
                .setSource(DirectionsSource.forMapPoint(ground, new PointF(50, 100)))
                .setDestination(DirectionsDestination.forPlacemarkKey(EditorKey.forPlacemark("room-101", EditorKey.forMap("first", "demo"))))
                .setListener(new Directions.DirectionsRequestListener() {
                    public void onDirectionsRequestStart() { calls.add("start"); }
                    public void onDirectionsRequestComplete(DirectionsResponse response) { calls.add("complete"); }
                    public void onDirectionsRequestError(Throwable throwable) { calls.add("error"); }
                    public void onDirectionsRequestCanceled() { calls.add("canceled"); }
                }).build();
        for (int i = 0; i < 2; i++) {
            directions.calculate();
            for (int j = 0; j < 500 && calls.size() < 2 * i + 2; j++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            directions.cancel();
        }
        server.stop();
        assertEquals(Arrays.asList("start", "complete", "start", "complete"), calls);
    }
}
