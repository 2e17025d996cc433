package com.valrorio.meridian.requests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.RouteStep;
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

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    private RestStubServer server;
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new RestStubServer(Paths.get("stubs/rest-data"));
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await(int n) throws InterruptedException {
        for (int i = 0; i < 500 && got.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void allMapsArePagedThenCompleted() throws Exception {
        new AllMapsInfoRequest.Builder().setAppKey(EditorKey.forApp("demo"))
                .setListener(new MeridianRequest.PageListener<List<MapInfo>>() {
                    public void onResponse(List<MapInfo> maps) { got.addAll(maps); }
                    public void onComplete() { got.add("done"); }
                }).build().sendRequest();
        await(3);
        assertEquals("ground", ((MapInfo) got.get(1)).getKey().getId());
        assertEquals("done", got.get(2));
    }

    @Test
    public void unknownMapKeyReachesTheErrorListener() throws Exception {
        new PlacemarksRequest.Builder().setMapKey(EditorKey.forMap("nowhere", "demo"))
                .setListener(new MeridianRequest.PageListener<List<com.valrorio.meridian.editor.Placemark>>() {
                    public void onResponse(List<com.valrorio.meridian.editor.Placemark> p) { got.add(p); }
                    public void onComplete() { }
                })
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    public void onError(Throwable e) { got.add(e); }
                }).build().sendRequest();
        await(1);
        assertEquals(java.io.IOException.class, got.get(0).getClass());
    }
    @Test
    public void directionsBetweenPlacemarksOnTwoMapsGoThroughTheLift() throws Exception {
        EditorKey demo = EditorKey.forApp("demo");
        new DirectionsRequest.Builder().setAppKey(demo)
                .setSource(DirectionsSource.forPlacemarkKey(EditorKey.forPlacemark("lobby", EditorKey.forMap("ground", "demo"))))
                .setDestination(DirectionsDestination.forPlacemarkKey(EditorKey.forPlacemark("room-101", EditorKey.forMap("first", "demo"))))
                .setListener(r -> got.addAll(r.getRoutes().get(0).getSteps())).build().sendRequest();
        await(3);
        assertEquals("first", ((RouteStep) got.get(2)).getMapKey().getId());
        assertEquals("Take the Lift to the first map", ((RouteStep) got.get(1)).getInstructions());
    }

    @Test
    public void onePlacemarkById() throws Exception {
        new PlacemarkRequest.Builder().setAppKey(EditorKey.forApp("demo")).setPlacemarkID("cafe")
                .setListener(p -> got.add(p.getName())).build().sendRequest();
        await(1);
        assertEquals("Cafe", got.get(0));
    }

    @Test
    public void campaignsComeAsRawPages() throws Exception {
        new CampaignInfoRequest.Builder().setAppKey(EditorKey.forApp("demo"))
                .setListener(new MeridianRequest.PageListener<JSONObject>() {
                    public void onResponse(JSONObject page) { got.add(page.optJSONArray("results").optJSONObject(0).optString("title")); }
                    public void onComplete() { got.add("done"); }
                }).build().sendRequest();
        await(2);
        assertEquals(List.of("Welcome", "done"), got);
    }
}
