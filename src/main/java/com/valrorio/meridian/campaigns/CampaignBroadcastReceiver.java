/*
 * Forms an abstract Android receiver that acts on the current result code of an ordered broadcast.
 * Two codes ask the subclass for a user-info map and copy it into the result extras, so later
 * receivers or the sender can read it. RESULT_OK and RESULT_CANCELED pass the notification title
 * and message to the subclass callback, and any other code is ignored. The static helpers each
 * read one string extra from an intent.
 */
package com.valrorio.meridian.campaigns;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrorio.meridian.editor.EditorKey;

import java.util.HashMap;
import java.util.Map;

public abstract class CampaignBroadcastReceiver extends BroadcastReceiver {

    /**
     * Runs only for RESULT_OK or RESULT_CANCELED. The title is never null and is empty when the
     * extra is missing, while the message may be null.
     */
    protected abstract void onReceive(Context context, Intent intent, String title, String message);

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch(getResultCode()) {
            default:
                break;

            // Ordered-broadcast request for user info attached to the push registration
            case 91827356: {
                // The default hook returns null, so nothing is added unless a subclass overrides
                // it.
                Map<String, String> userInfoMap = getPushRegistrationUserInfo(context);
                if (userInfoMap != null) {
                    // Passing true creates a bundle when none exists and keeps extras that earlier
                    // receivers set. The map is copied into a HashMap so it can be stored as a
                    // Serializable.
                    Bundle bundle = getResultExtras(true);
                    bundle.putSerializable("com.valrorio.meridian.CAMPAIGN_REGISTRATION_USER_DATA", new HashMap<String, String>(userInfoMap));
                    setResultExtras(bundle);
                }
                break;
            }

            // Ordered-broadcast request for user info attached to a campaign notification
            case 29837456: {
                Map<String, String> userInfoMap = getUserInfoForCampaign(context, getCampaignId(intent));
                if (userInfoMap != null) {
                    Bundle bundle = getResultExtras(true);
                    bundle.putSerializable("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_USER_DATA", new HashMap<String, String>(userInfoMap));
                    setResultExtras(bundle);
                }
                break;
            }

            case Activity.RESULT_OK:
            case Activity.RESULT_CANCELED: {
                String title = intent.getStringExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_TITLE");
                if (title == null) {
                    title = "";
                }
                String message = intent.getStringExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_MESSAGE");
                this.onReceive(context, intent, title, message);
                break;
            }
        }
    }

    /**
     * This is an override hook, and returning null leaves the result extras untouched.
     * campaignIdentifier is null when the intent lacks the campaign id extra.
     */
    protected Map<String, String> getUserInfoForCampaign(Context context, String campaignIdentifier) {
        return null;
    }

    protected Map<String, String> getPushRegistrationUserInfo(Context context) {
        return null;
    }

    /**
     * Returns null when the app id extra is missing or empty. Otherwise it builds a key with a
     * null second argument.
     */
    public static EditorKey getAppKey(Intent i) {
        String appId = i.getStringExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_APPID");
        if(appId != null && appId.length() > 0) {
            return new EditorKey(appId, null);
        }
        return null;
    }

    public static String getUserData(Intent i) {
        return i.getStringExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_USER_DATA");
    }

    public static String getCustom(Intent i) {
        return i.getStringExtra("com.valrorio.meridian.NOTIFICATION_CUSTOM_EXTRA");
    }

    public static String getCampaignId(Intent i) {
        return i.getStringExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_CAMPAIGNID");
    }
}
