package com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.Placemark;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkersTest {
    private final Context context = RuntimeEnvironment.getApplication();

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
