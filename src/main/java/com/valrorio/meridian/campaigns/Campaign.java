/*
 * Turns a campaign JSON object into a Campaign through fromJSON, which reads each field with a
 * default, fills one beacon list, and loads per-key RSSI thresholds. The remaining members are
 * plain accessors. Beacon ids go into the enter list or the exit list, never both, chosen by
 * "beacon_type", and onEnter records which one. Equality and hashing use only the key, so two
 * campaigns with the same id compare equal whatever their other fields hold. fromJSON never sets
 * startDate or endDate, so they stay null unless their setters are called.
 */
package com.valrorio.meridian.campaigns;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Campaign {

    private static final MeridianLogger logger = MeridianLogger.forTag("Campaign");

    private EditorKey key = null;

    private String title;
    private String message;
    private String targetUrl;
    private String type;

    private boolean alwaysBroadcast = false;
    private boolean active = false;
    private boolean allday = false;
    private boolean onEnter;

    private Date startDate;
    private Date endDate;
    private String ruleString;

    private ArrayList<String> enterBeacons = new ArrayList<>();
    private ArrayList<String> exitBeacons = new ArrayList<>();
    private Map<String, Integer> rssiThreshold = new HashMap<>();

    /**
     * Package-private, so code outside this package obtains instances only through fromJSON.
     */
    Campaign() {}

    public static Campaign fromJSON(JSONObject json) {
        Campaign campaign = new Campaign();

        // A missing "id" is not rejected; the key is built from whatever optString returns.
        campaign.setKey(EditorKey.forApp(json.optString("id")));
        campaign.setTitle(json.optString("title"));
        campaign.setMessage(json.optString("message"));
        campaign.setTargetUrl(json.optString("target_url"));
        // "type" falls back to "passive" when absent, and each boolean flag falls back to false.
        campaign.setType(json.optString("type", "passive"));
        campaign.setAlwaysBroadcast(json.optBoolean("always_broadcast", false));
        campaign.setActive(json.optBoolean("active", false));
        campaign.setAllday(json.optBoolean("allday", false));

        // The rule text is read only for campaigns that are not all-day, so all-day campaigns keep
        // a null ruleString.
        if (!campaign.getAllday()) {
            campaign.setRuleString(json.optString("rrule_text"));
        }

        // Any other beacon_type, including a missing one, leaves onEnter false and both lists
        // empty. For example, "on_exit" with beacons ["a","b"] gives exitBeacons [a, b] and
        // onEnter false.
        if (json.optString("beacon_type").equals("on_enter")) {
            campaign.setOnEnter(true);

            // A "beacons" value that is missing, null or not an array leaves the list empty.
            if (json.optJSONArray("beacons") != null) {
                campaign.addEnterBeacons(json.optJSONArray("beacons"));
            }

        } else if (json.optString("beacon_type").equals("on_exit")) {

            campaign.setOnEnter(false);

            if (json.optJSONArray("beacons") != null) {
                campaign.addExitBeacons(json.optJSONArray("beacons"));
            }
        }

        // optJSONObject returns null when the value is present but is not an object, so such a
        // value is skipped rather than failing the parse.
        if (json.has("beacons_rssi_trigger_level")) {
            JSONObject beaconsRSSIJSON = json.optJSONObject("beacons_rssi_trigger_level");
            if (beaconsRSSIJSON != null) {
                campaign.loadRssiThreshold(beaconsRSSIJSON);
            }
        }
        
        return campaign;
    }

    public EditorKey getKey() {
        return key;
    }

    public void setKey(EditorKey key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public boolean isAlwaysBroadcast() {
        return alwaysBroadcast;
    }

    public void setAlwaysBroadcast(boolean alwaysBroadcast) {
        this.alwaysBroadcast = alwaysBroadcast;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getAllday() {
        return allday;
    }

    public void setAllday(boolean allday) {
        this.allday = allday;
    }

    public String getRuleString() {
        return ruleString;
    }

    public void setRuleString(String ruleString) {
        this.ruleString = ruleString;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private void setOnEnter(boolean onEnter) {
        this.onEnter = onEnter;
    }

    public boolean getOnEnter() {
        return this.onEnter;
    }

    /**
     * Entries are appended in array order, so a second call adds to the list instead of replacing
     * it.
     */
    private void addEnterBeacons(JSONArray jsonArray) {

        for (int i=0; i<jsonArray.length(); i++) {
            this.enterBeacons.add(jsonArray.optString(i));
        }
    }

    private void addExitBeacons(JSONArray jsonArray) {

        for (int i=0; i<jsonArray.length(); i++) {
            this.exitBeacons.add(jsonArray.optString(i));
        }
    }

    /**
     * Callers receive the internal list itself, so changes they make alter this campaign.
     */
    public ArrayList<String> getEnterBeacons() {
        return enterBeacons;
    }

    public ArrayList<String> getExitBeacons() {
        return exitBeacons;
    }

    /**
     * Each key maps to optInt of its value, so a value that is not numeric is stored as 0. For
     * example, {"k": -70} yields k → -70.
     */
    private void loadRssiThreshold(JSONObject rssiJson) {
        Iterator<String> iterator = rssiJson.keys();
        while (iterator.hasNext()) {
            String mac = iterator.next();
            rssiThreshold.put(mac, rssiJson.optInt(mac));
        }
    }

    public Map<String, Integer> getRSSIThreshold() {
        return rssiThreshold;
    }

    /**
     * Only the key is compared, which matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Campaign)) {
            return false;
        }
        Campaign other = (Campaign) o;
        return getKey().equals(other.getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    /**
     * The beacon lists, thresholds, rule and dates are left out of this text.
     */
    @Override
    public String toString() {
        return "Campaign{" +
                "id='" + key.getId() + '\'' +
                ", title=" + title +
                ", message='" + message + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", type='" + type + '\'' +
                ", alwaysBroadcast='" + alwaysBroadcast + '\'' +
                ", active='" + active + '\'' +
                ", allday='" + allday + '}';
    }
}
