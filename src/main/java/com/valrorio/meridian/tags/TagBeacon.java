/*
 * Models one asset tag, identified by its MAC address. It is filled from server JSON, from
 * protobuf asset updates or from raw Bluetooth LE advertisements. JSON goes through readEditorData
 * for name, image, labels and control flag, readCalculations for the latest computed position, and
 * readMapData for map and group names. Scan-built instances carry only the MAC and signal
 * strength. The update methods change an existing instance in place and refuse a message for a
 * different MAC. Equality and hashing use the MAC alone, so a scanned instance and a server
 * instance of one tag compare equal.
 */
package com.valrorio.meridian.tags;

import android.bluetooth.BluetoothDevice;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.trackProto;
import com.valrorio.meridian.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagBeacon implements Serializable {
    private static final MeridianLogger LOG = MeridianLogger.forTag("TagBeacon").andFeature(MeridianLogger.Feature.TAGS);

    /**
     * Sentinel for lastHeard, kept until a JSON last_heard value or a positive asset-update
     * timestamp replaces it.
     */
    public static final double INVALID_LAST_HEARD = -9999.0;

    /**
     * The only final field and the sole basis of equals and hashCode; scan-built instances store
     * it without colons.
     */
    private final String mac;
    private String name;
    private String imageUrl;
    private String locationId;
    private String externalId;
    private String mapId;
    /**
     * labels and labelIds are parallel: entry i of each comes from the same tag entry. Both stay
     * null on scan-built instances.
     */
    private List<String> labels;
    private List<String> labelIds;
    private double x;
    private double y;
    private boolean controlTag;
    private double timestamp;
    private double accuracy;
    private String mapName;
    private String groupName;
    private int rssi;
    private double lastHeard = INVALID_LAST_HEARD;

    private TagBeacon(String mac) {
        this.mac = mac;
    }

    /**
     * Copies the label lists into new ArrayLists. previous must have non-null label lists, as set
     * by readEditorData or applyAssetUpdate.
     */
    public TagBeacon(TagBeacon previous) {
        this.mac = previous.mac;
        this.name = previous.name;
        this.imageUrl = previous.imageUrl;
        this.locationId = previous.locationId;
        this.externalId = previous.externalId;
        this.mapId = previous.mapId;
        this.labels = new ArrayList<>();
        this.labelIds = new ArrayList<>();
        this.labels.addAll(previous.labels);
        this.labelIds.addAll(previous.labelIds);
        this.x = previous.x;
        this.y = previous.y;
        this.timestamp = previous.timestamp;
        this.accuracy = previous.accuracy;
        this.controlTag = previous.controlTag;
        this.mapName = previous.mapName;
        this.groupName = previous.groupName;
        this.rssi = previous.rssi;
        this.lastHeard = previous.lastHeard;
    }

    public static TagBeacon fromJSON(JSONObject obj) throws JSONException {
        if(!obj.has("mac")) return null;
        TagBeacon t = new TagBeacon(obj.getString("mac"));

        // Editor fields may be nested under editor_data or sit flat on the object. Calculations
        // and map are always read from the top level.
        if (obj.optJSONObject("editor_data") != null) {
            t.readEditorData(obj.getJSONObject("editor_data"));
        } else {
            t.readEditorData(obj);
        }

        t.readCalculations(obj);

        if (obj.optJSONObject("map") != null) {
            t.readMapData(obj.getJSONObject("map"));
        }

        return t;
    }

    private void readEditorData(JSONObject obj) throws JSONException {
        name = obj.optString("name");
        imageUrl = obj.optString("image_url");
        externalId = obj.optString("external_id");

        // An explicit is_control_tag wins. Otherwise a numeric control_x or control_y marks a
        // control tag, and with neither the flag keeps its prior value.
        if (obj.has("is_control_tag")) {
            controlTag = obj.getBoolean("is_control_tag");
        } else if ((obj.has("control_x") && !Double.isNaN(obj.optDouble("control_x")))
                || (obj.has("control_y") && !Double.isNaN(obj.optDouble("control_y")))) {
            controlTag = true;
        }

        labels = new ArrayList<>();
        labelIds = new ArrayList<>();
        if(obj.has("tags")) {
            JSONArray tags = obj.getJSONArray("tags");
            JSONObject label;
            for (int i = 0; i < tags.length(); i++) {
                label = tags.getJSONObject(i);
                // Entries missing either name or id are skipped whole, so the two label lists stay
                // aligned by index.
                if(label.has("name") && label.has("id")) {
                    labels.add(label.getString("name"));
                    labelIds.add(label.getString("id"));
                }
            }
        }

        // Falls back to INVALID_LAST_HEARD when last_heard is absent or not numeric.
        lastHeard = obj.optDouble("last_heard", INVALID_LAST_HEARD);
    }

    private void readMapData(JSONObject obj) {
        mapName = obj.optString("name");
        groupName = obj.optString("group_name");
    }

    /**
     * Reads calculations.default.location. A missing block at any level leaves the position fields
     * unchanged.
     */
    private void readCalculations(JSONObject obj) {
        JSONObject calculation;
        JSONObject loc;
        if (obj.optJSONObject("calculations") != null) {
            try {
                calculation = obj.getJSONObject("calculations");
                if (calculation.optJSONObject("default") != null) {
                    calculation = calculation.getJSONObject("default");
                    if (calculation.optJSONObject("location") != null) {
                        loc = calculation.getJSONObject("location");
                        // map_id and location_id are required. If either is absent, getString
                        // throws and the error is logged, and any field assigned before the
                        // failure keeps its new value.
                        mapId = loc.getString("map_id");
                        // Empty ids become null, so getLocation treats them as no location.
                        if (Strings.isNullOrEmpty(mapId)) mapId = null;
                        locationId = loc.getString("location_id");
                        if (Strings.isNullOrEmpty(locationId)) locationId = null;
                        // optDouble gives NaN for absent coordinates. Confidence and timestamp
                        // come from the default block, not from location.
                        x = loc.optDouble("x");
                        y = loc.optDouble("y");
                        accuracy = calculation.optDouble("confidence");
                        timestamp = calculation.optDouble("timestamp");
                    }
                }
            } catch (JSONException e) {
                LOG.e("Error parsing location", e);
            }
        }
    }

    public static TagBeacon fromUpdateJSON(JSONObject updateMessage) {
        String mac = updateMessage.optString("mac");
        // optString yields an empty string for a missing mac, and that is rejected here.
        if(Strings.isNullOrEmpty(mac)) return null;

        return new TagBeacon(mac).updateFromJSON(updateMessage);
    }

    public static TagBeacon fromAssetUpdate(trackProto.AssetUpdate au) {
        if(au == null) return null;

        TagBeacon updated = new TagBeacon(au.getMac());
        updated.applyAssetUpdate(au);
        return updated;
    }

    /**
     * Replaces every field the update carries, including fresh label lists, but leaves mapName,
     * groupName and rssi untouched.
     */
    private void applyAssetUpdate(trackProto.AssetUpdate au) {
        locationId = au.getLocationId();
        if(Strings.isNullOrEmpty(locationId)) locationId = null;
        x = au.getX();
        y = au.getY();
        labels = new ArrayList<>();
        labelIds = new ArrayList<>();
        for(trackProto.Tag label : au.getTagsList()) {
            labels.add(label.getName());
            labelIds.add(label.getId());
        }
        name = au.getName();
        imageUrl = au.getImageUrl();
        controlTag = au.getIsControlTag();
        externalId = au.getExternalId();
        timestamp = au.getTimestamp();
        // A timestamp of zero or below is treated as absent, so lastHeard keeps its previous
        // value.
        if(timestamp > 0) {
            lastHeard = timestamp;
        }
        mapId = au.getMapId();
        if(Strings.isNullOrEmpty(mapId)) mapId = null;
    }

    public static TagBeacon fromScanData(BluetoothDevice device, byte[] scanData, int rssi) {
        String mac;
        // Accepts only frames that match the fixed header tested by isBeaconFrame and are at least
        // 30 bytes long.
        if(!isBeaconFrame(scanData, device.getAddress()) || scanData.length < 30) return null;

        mac = device.getAddress();
        if(mac != null) {
            // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF. The rssi is stored as given, without the
            // clamping setRssi applies.
            mac = mac.replace(":", "");
            TagBeacon b = new TagBeacon(mac);
            b.rssi = rssi;
            return b;
        }
        return null;
    }

    private static boolean isBeaconFrame(byte[] scanBytes, String addr) {
        return (scanBytes[0] & 0xff) == 0x02 /* Length */
                && (scanBytes[1] & 0xff) == 0x01 /* Flags data type value */
                && (scanBytes[3] & 0xff) == 0x1a /* Manufacturer specific data length */
                && (scanBytes[4] & 0xff) == 0xff /* Manufacturer specific type */
                && (scanBytes[5] & 0xff) == 0x1b /* Company ID (2 bytes) */
                && (scanBytes[6] & 0xff) == 0x01
                && (scanBytes[7] & 0xff) == 0x06;
    }

    /**
     * Update this TagBeacon with new data
     * @param obj Update message with the tag's mac and an editor_data block
     * @return A reference to this object, for call chaining, or null if the editor data can't be parsed.
     */
    /* package */ TagBeacon updateFromJSON(JSONObject obj) {
        // The MAC comparison ignores case. A message without editor_data returns this unchanged,
        // and its calculations are skipped too.
        if (!obj.optString("mac").equalsIgnoreCase(mac)) throw new IllegalArgumentException("MAC address must be the same when updating.");

        if (obj.optJSONObject("editor_data") != null) {
            try {
                readEditorData(obj.getJSONObject("editor_data"));
                readCalculations(obj);
            } catch (JSONException e) {
                LOG.e("Error parsing editor data", e);
                return null;
            }
        }
        return this;
    }

    /* package */ TagBeacon updateFromAssetUpdate(trackProto.AssetUpdate au) {
        if (!au.getMac().equalsIgnoreCase(mac)) throw new IllegalArgumentException("MAC address must be the same when updating.");

        applyAssetUpdate(au);
        return this;
    }

    /**
     * The name, or the last four characters of the MAC address if the name is not set
     */
    public String getTitle() {
        // For example, MAC AABBCCDDEEFF with no name gives EEFF. A MAC under four characters
        // returns the name even if it is null or empty.
        if (Strings.isNullOrEmpty(name) && mac.length() >= 4) {
            return mac.substring(mac.length() - 4);
        } else {
            return name;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageURL() {
        return imageUrl;
    }

    public String getMapId() {
        return mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getExternalId() {
        return externalId;
    }

    public List<String> getLabels() {
        // Returns the internal list itself, so changes made by the caller alter this tag.
        return labels;
    }

    public List<String> getLabelIDs() {
        return labelIds;
    }

    public MeridianLocation getLocation() {
        if (mapId == null) return null;
        final MeridianLocation location = new MeridianLocation();
        location.setMap(EditorKey.forMap(mapId, locationId));
        location.setPoint(new PointF((float)x, (float)y));
        location.setAccuracy(accuracy);
        // timestamp is in seconds and the clock is in milliseconds: a timestamp of 1000 read at
        // 1,005,000 ms gives an age of 5000 ms.
        location.setAgeMillis((long)(System.currentTimeMillis() - timestamp * 1000));
        return location;
    }

    /**
     *
     * @return true if this is a control tag
     */
    public boolean isControlTag() {
        return controlTag;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        // Clamps to -100..0, so 5 becomes 0 and -120 becomes -100.
        this.rssi = Math.max(-100, Math.min(rssi, 0));
    }

    /**
     * The last time we heard from this beacon in seconds since
     * midnight January 1 1970. Will be INVALID_LAST_HEARD if never
     * heard.
     */
    public double getLastHeard() {
        return lastHeard;
    }

    @Override
    public int hashCode() {
        return mac.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares MACs case-sensitively, unlike the update methods.
        return (obj instanceof TagBeacon) && ((TagBeacon) obj).getMac().equals(mac);
    }

    @NonNull
    @Override
    public String toString() {
        return "TagBeacon{" +
                "mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", imageURL='" + imageUrl + '\'' +
                ", locationId='" + locationId + '\'' +
                ", externalId='" + externalId + '\'' +
                ", mapId='" + mapId + '\'' +
                ", labels=" + labels +
                ", x=" + x +
                ", y=" + y +
                ", isControlTag=" + controlTag +
                ", timestamp=" + timestamp +
                ", confidence=" + accuracy +
                '}';
    }
}
