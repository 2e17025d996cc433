package com.valrorio.meridian.stubs;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RestStubServerTest {

    private RestStubServer server;
    private URI base;

    @Before
    public void setUp() throws Exception {
        server = new RestStubServer(Paths.get("stubs/rest-data"));
        base = server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) base.resolve(path).toURL().openConnection();
    }

    @Test
    public void directionsBetweenPlacemarksOnTwoFloorsGoThroughTheLift() throws Exception {
        HttpURLConnection c = get("api/locations/demo/directions?from_placemark=lobby&to_placemark=room-101&transport_type=accessible");
        assertEquals(200, c.getResponseCode());
        JSONObject route = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("routes").getJSONObject(0);
        JSONArray steps = route.getJSONArray("steps");
        assertEquals(3, steps.length());
        assertEquals("50.0,100.0,200.0,180.0", steps.getJSONObject(0).getString("points"));
        assertEquals("first", steps.getJSONObject(2).getString("map_id"));
        // 170 units from the lobby to the lift and 192.1 from the lift to room 101, at 10 units per meter.
        assertEquals(36.21, route.getDouble("distance"), 0.01);
        assertEquals("room-101", route.getString("to_placemark_id"));
    }

    @Test
    public void unknownKeyIsNotFound() throws Exception {
        assertEquals(404, get("api/locations/demo/placemarks/nowhere").getResponseCode());
        assertEquals(404, get("api/locations/nobody/maps").getResponseCode());
    }
}
