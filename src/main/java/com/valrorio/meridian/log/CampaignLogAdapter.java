package com.valrorio.meridian.log;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers when each campaign last fired in this process, for the campaign debug list.
 */
public class CampaignLogAdapter {
    private static final CampaignLogAdapter shared = new CampaignLogAdapter();
    private static final MeridianLogger logger = MeridianLogger.forTag("CampaignLog").andFeature(MeridianLogger.Feature.CAMPAIGNS);

    private final Map<String, Date> lastTriggered = new HashMap<>();

    public static CampaignLogAdapter getShared() {
        return shared;
    }

    public synchronized void logCampaignTriggered(String campaignId) {
        lastTriggered.put(campaignId, new Date());
        logger.d("campaign %s triggered", campaignId);
    }

    public synchronized void clear() {
        lastTriggered.clear();
    }

    /** "Never triggered", or "Last triggered " and the date and time. */
    public synchronized String getLastTriggeredStringForCampaign(String campaignId) {
        Date date = lastTriggered.get(campaignId);
        if (date == null) {
            return "Never triggered";
        }
        return "Last triggered " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }
}
