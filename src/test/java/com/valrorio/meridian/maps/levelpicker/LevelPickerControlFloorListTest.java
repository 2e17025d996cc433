package com.valrorio.meridian.maps.levelpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapOptions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelPickerControlFloorListTest {

    @After
    public void tearDown() {
        RuntimeEnvironment.setQualifiers("mdpi");
        Dev.init(RuntimeEnvironment.getApplication());
    }

    /** "M1" is about 62 px wide at this density, so it fits the 132 px container. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void anExpandedPickerKeepsItsWidthForALabelThatFits() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dev.init(activity);
        EditorKey app = EditorKey.forApp("demo");
        LevelPickerControlFloorList picker = new LevelPickerControlFloorList(activity, new EditorKey("main", app), Arrays.asList(
                MapInfo.fromJSONObject(new JSONObject("{id: m, name: Mezzanine, level: 1, level_label: M1, group_id: main}"), app)),
                MapOptions.getDefaultOptions());
        RelativeLayout holder = new RelativeLayout(activity);
        holder.addView(picker);
        activity.setContentView(holder);
        shadowOf(Looper.getMainLooper()).idle();
        picker.setExpanded(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Dev.get().dpToPix(44), picker.getChildAt(0).getLayoutParams().width);
    }
}
