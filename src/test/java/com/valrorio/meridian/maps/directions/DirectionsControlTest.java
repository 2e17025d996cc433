package com.valrorio.meridian.maps.directions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectionsControlTest {

    @Test
    public void aShownRouteCanBeCleared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DirectionsControl control = (DirectionsControl) LayoutInflater.from(activity).inflate(R.layout.mr_map_directions, null);
        control.setRoute(Route.fromJSONObject(new JSONObject("{distance: 20, time: 15, type: walking, steps: ["
                + "{map_id: ground, text: 'Turn Left', points: '0,0,10,0', distance: 10},"
                + "{map_id: ground, text: 'Arrive at Your Destination', points: '10,0,20,0', distance: 10}]}"),
                EditorKey.forApp("demo"), null, null));
        control.setRoute(null);
        assertEquals(0, control.stepPager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, control.findViewById(R.id.mr_next_step).getVisibility());
    }
}
