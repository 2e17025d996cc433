package com.valrorio.meridian.maps.levelpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelPickerControlSearchTest {

    private static List<MapInfo> maps(String... json) throws Exception {
        List<MapInfo> maps = new ArrayList<>();
        for (String map : json) {
            maps.add(MapInfo.fromJSONObject(new JSONObject(map), EditorKey.forApp("demo")));
        }
        return maps;
    }

    private static int rows(LevelPickerControlSearch picker) {
        return ((ListView) picker.findViewById(102)).getAdapter().getCount();
    }

    @Test
    public void aBuildingWithoutANameIsListed() throws Exception {
        LevelPickerControlSearch picker = new LevelPickerControlSearch(Robolectric.buildActivity(Activity.class).setup().get(),
                maps("{id: a1, name: A1, group_id: a}", "{id: b1, name: B1, group_id: b, group_name: Annex}"), 5);
        assertEquals(4, rows(picker)); // a header and a floor for each
    }

    @Test
    public void searchSkipsMapsWithoutABuildingThatDoNotMatch() throws Exception {
        LevelPickerControlSearch picker = new LevelPickerControlSearch(Robolectric.buildActivity(Activity.class).setup().get(),
                maps("{id: k, name: Kiosk}", "{id: b1, name: B1, group_id: b, group_name: Annex}"), 5);
        picker.searchField.setText("annex");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, rows(picker));
    }
}
