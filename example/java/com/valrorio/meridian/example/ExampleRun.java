/*
 * Starts the example host under Robolectric (the Android host here) with the REST stand-in from
 * stubs/ running, and prints what its screen shows. Run it as the README says:
 *   mvn -B -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.valrorio.meridian.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.directions.RouteStep;
import com.valrorio.meridian.stubs.RestStubServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs as a JUnit test so Robolectric can supply Android classes on the JVM; the single test
 * drives the whole example and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Serves the files under stubs/rest-data; start() below returns the base URI passed to the
        // activity.
        RestStubServer rest = new RestStubServer(Paths.get("stubs/rest-data"));
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 is 2.0.
        gl.reqGlEsVersion = 0x20000; // the device has OpenGL ES 2.0
        // Installs that configuration on the shadow ActivityManager, so code that reads the device
        // configuration sees GL ES 2.0.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Intent intent = new Intent(app, ExampleActivity.class)
                .putExtra(ExampleActivity.API_URI, rest.start().toString())
                .putExtra(ExampleActivity.APP, "demo").putExtra(ExampleActivity.MAP, "ground")
                .putExtra(ExampleActivity.FROM, "lobby")
                .putExtra(ExampleActivity.TO_MAP, "first").putExtra(ExampleActivity.TO, "room-101");
        // setup() takes the activity through create, start and resume, so onCreate has built and
        // attached the fragment by the time get() returns.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        MapView map = activity.fragment.getMapView();
        // Waits at least 200 rounds, then stops once a route exists, with a cap of 1000 rounds.
        // Each round sleeps 10 ms and runs the main looper's pending tasks. A route ready at round
        // 50 still waits until round 200; one ready at round 300 ends the loop there.
        for (int i = 0; i < 1000 && (map.getRoute() == null || i < 200); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String line : activity.shown) System.out.println(line);
        printTexts(map, "on screen: ");
        // First ListView in a depth-first walk of the map view, or null, in which case no picker
        // entries are printed.
        ListView levels = find(map, ListView.class);
        for (int i = 0; levels != null && i < levels.getAdapter().getCount(); i++) {
            // Asks the adapter for a fresh row at each position, with no view to reuse, and prints
            // that row's texts.
            printTexts(levels.getAdapter().getView(i, null, levels), "level picker entry: ");
        }
        // The route is still null when the wait ran out before directions arrived.
        if (map.getRoute() != null) {
            for (RouteStep step : map.getRoute().getSteps()) System.out.println("route step: " + step.getInstructions());
        }
        rest.stop();
    }

    /** The texts on screen: directions, banners, level picker rows. */
    private static void printTexts(View view, String prefix) {
        // A view that is not VISIBLE hides its whole subtree, since the recursion never reaches
        // its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only TextViews with some text print; a TextView is not searched for children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(prefix + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), prefix);
        }
    }

    /**
     * Pre-order depth-first search: the view itself is tested before its children, and the first
     * match found is returned.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
