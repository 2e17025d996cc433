/*
 * Checks that Campaign.fromJSON accepts a beacons field that is null or a plain string instead of
 * an array. The on_enter campaign is still flagged on-enter, with no enter beacons, and the
 * on_exit one has no exit beacons.
 */
package com.valrorio.meridian.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
    @Test
    public void beaconsThatAreNullOrNoArrayLeaveTheListsEmpty() throws Exception {
        Campaign enter = Campaign.fromJSON(new JSONObject("{\"id\": \"a\", \"beacon_type\": \"on_enter\", \"beacons\": null}"));
        assertTrue(enter.getOnEnter());
        assertEquals(0, enter.getEnterBeacons().size());
        Campaign exit = Campaign.fromJSON(new JSONObject("{\"id\": \"b\", \"beacon_type\": \"on_exit\", \"beacons\": \"AABBCCDDEEFF\"}"));
        assertEquals(0, exit.getExitBeacons().size());
    }
}
