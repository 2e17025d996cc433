package com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.stubs.RestStubServer;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** Names of the calls that the controller made on its listener. */
    private final List<String> calls = new ArrayList<>();

    private PlacemarkMarkerController controller(EditorKey map, boolean showsPlacemarks) {
        return new PlacemarkMarkerController(context, map, (PlacemarkMarkerController.MarkerManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {PlacemarkMarkerController.MarkerManagerListener.class},
                (p, m, a) -> { calls.add(m.getName()); return null; }), showsPlacemarks, null);
    }

    @Test
    public void aMapWithoutPlacemarksInitializedBeforeItsPlacemarksArriveReportsItsLoadFinishedOnce() throws Exception {
        Path data = Files.createTempDirectory("rest-data");
        Files.createDirectories(data.resolve("apps/demo/maps"));
        Files.writeString(data.resolve("apps/demo/maps/empty.placemarks.json"), "[]");
        RestStubServer server = new RestStubServer(data);
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));
        try {
            controller(EditorKey.forMap("empty", "demo"), true).onInitialized();
            for (int i = 0; i < 500 && !calls.contains("onMarkersUpdated"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, Collections.frequency(calls, "onLoadFinished"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRemovedExtraMarkerSendsNothingWhenItInvalidates() {
        PlacemarkMarkerController controller = controller(EditorKey.forMap("ground", "demo"), false);
        controller.onInitialized();
        Marker pin = new Marker(10, 20) {
            public Bitmap getBitmap() { return null; }
        };
        controller.addExtraMarkers(Collections.singletonList(pin));
        controller.removeExtraMarkers();
        calls.clear();
        pin.invalidate(false);
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void markersWithoutIconOrCaptionDrawAtTheirPlace() throws Exception {
        MapButton button = new MapButton(context, 0);
        button.setSelected(true);
        assertTrue(button.isSelected());

        SelectedPinMarker pin = new SelectedPinMarker.Builder(context).setIconType("cafe").setText("Cafe").build();
        pin.setText(null);
        assertEquals(0.05f, pin.getAnchor()[1], 0f);

        Placemark desk = Placemark.fromJSONObject(new JSONObject("{\"id\": \"desk\", \"map\": \"ground\", \"name\": \"Desk\", \"type\": \"none\"}"), "demo");
        assertNull(new PlacemarkMarker.Builder(context, desk).setShowsTextOnMap(false).build().getBitmap());
        assertNotNull(new PlacemarkMarker.Builder(context, desk).build().getBitmap()); // its caption on the backing
    }

    @Test
    public void overlaysTakeThePlacemarkTintAndAnUnanimatedTransactionSaysSo() {
        int tint = ContextCompat.getColor(context, R.color.mr_placemark_tint);
        OverlayMarkerOptions circle = OverlayMarkerOptions.fromCircle(100, 50, 10);
        assertEquals(tint | 0xFF000000, circle.getOverlayColor());
        assertEquals(tint & 0x00FFFFFF | 0x33000000, circle.getOverlayFillColor());

        assertFalse(new Transaction.Builder().setAnimated(false).build().isAnimated());
    }
}
