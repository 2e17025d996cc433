/*
 * Opens the debug screen for app demo against a REST stub server, clicks the row at position 4 to
 * reach CampaignDebugActivity, and waits for that list to hold eight rows. One test checks that
 * the row at position 7 is titled Welcome. The other clicks the parent of the first row's title,
 * then checks that the stub recorded a campaign reset for demo and that CampaignsService was
 * started.
 */
package com.valrorio.meridian.internal.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.stubs.RestStubServer;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    private RestStubServer server;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new RestStubServer(Paths.get("stubs/rest-data"));
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.start().toString()));
        RuntimeEnvironment.getApplication().getApplicationInfo().nonLocalizedLabel = "Host"; // the host app's label
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class)
                .putExtra(DebugActivity.EDITOR_KEY_EXTRA, EditorKey.forApp("demo"));
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, start).setup().get();
        RecyclerView rows = debug.findViewById(R.id.mr_clf_sections);
        // The click starts the next activity, and that activity is then built from the recorded
        // intent.
        rows.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent next = shadowOf(debug).getNextStartedActivity();
        CampaignDebugActivity campaigns = Robolectric.buildActivity(CampaignDebugActivity.class, next).setup().get();
        list = campaigns.findViewById(R.id.mr_dlf_sections);
        // await does not fail when the count never reaches 8, so a slow or short load shows up
        // only as a failed assertion later.
        await(() -> list.getAdapter().getItemCount() == 8);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times at 10 ms intervals, idling the main looper each round so that posted
     * callbacks run, and returns quietly if the condition never holds.
     */
    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private TextView title(int position) {
        // Measuring and laying out the list at 480 by 2000 creates the view holders; without a
        // layout pass, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mr_cl_section_name);
    }

    @Test
    public void reachesTheCampaignListFromTheStandIn() {
        assertEquals("Welcome", title(7).getText().toString());
    }

    @Test
    public void resetCallsTheStandInThenRestartsMonitoring() throws Exception {
        ((android.view.View) title(0).getParent()).performClick();
        // A started service shows that the reset call has finished and monitoring was restarted.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals("demo", server.getCampaignResets().get(0));
        // getNextStartedService consumes the service intent that peekNextStartedService only
        // looked at.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CampaignsService.class.getName(), started.getComponent().getClassName());
    }
}
