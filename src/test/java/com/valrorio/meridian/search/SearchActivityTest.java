package com.valrorio.meridian.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.stubs.RestStubServer;

import java.nio.file.Paths;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private RestStubServer server;
    private Activity activity;
    private ListView list;
    private TextView empty;

    @Before
    public void setUp() throws Exception {
        server = new RestStubServer(Paths.get("stubs/rest-data"));
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));
        EditorKey lobby = EditorKey.forPlacemark("lobby", EditorKey.forMap("ground", "demo"));
        Intent intent = SearchActivity.createIntent(RuntimeEnvironment.getApplication(),
                EditorKey.forApp("demo"), Collections.singletonList(lobby));
        intent.putExtra("meridian.PendingDestinationKey", "room-101");
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        empty = (TextView) root.getChildAt(1);
        list = (ListView) root.getChildAt(2);
        type(root, "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void type(ViewGroup root, String text) throws InterruptedException {
        ((EditText) root.getChildAt(0)).setText(text);
        for (int i = 0; i < 100 && (!text.isEmpty() && list.getCount() == 0 && !empty.getText().toString().startsWith("No")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void chosenPlacemarkComesBackWithThePendingDestination() throws Exception {
        type((ViewGroup) list.getParent(), "caf");
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("cafe", SearchActivity.getSearchResult(shadow.getResultIntent()).getPlacemark().getKey().getId());
        assertEquals("room-101", shadow.getResultIntent().getStringExtra("meridian.PendingDestinationKey"));
    }

    @Test
    public void emptyQueryAsksForTextAndExcludedPlacemarksAreLeftOut() throws Exception {
        assertEquals(0, list.getCount());
        assertEquals("Type a name to search for", empty.getText().toString());
        type((ViewGroup) list.getParent(), "lobby");
        assertEquals(0, list.getCount());
        assertEquals("No places found", empty.getText().toString());
    }
}
