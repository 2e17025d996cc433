/*
 * Hosts a campaign list fragment full-screen and hands it the editor key and the notification flag
 * from the launching intent. The fragment calls back with title changes, which become this
 * activity's title, and with campaign picks, which are only logged.
 */
package com.valrorio.meridian.internal.debug;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;

/**
 * Opened from DebugActivity's campaign diagnostics row; hosts CampaignListFragment with the
 * editor key and the notification state passed in the intent.
 */
public class CampaignDebugActivity extends AppCompatActivity implements CampaignListFragment.OnCampaignSelectedListener {

    /**
     * Intent extra keys for launchers. The value under EDITOR_KEY_EXTRA must be an EditorKey or be
     * absent, because it is cast to EditorKey when the fragment is built.
     */
    public static final String EDITOR_KEY_EXTRA = "EDITOR_KEY_EXTRA";
    public static final String NOTIFICATIONS_ACTIVE_EXTRA = "NOTIFICATIONS_ACTIVE_EXTRA";
    private static final MeridianLogger logger = MeridianLogger.forTag("CampaignDebug").andFeature(MeridianLogger.Feature.CAMPAIGNS);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After a configuration change, the fragment
        // manager restores the existing fragment with its arguments, so building it again would
        // replace that fragment with a fresh one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("EDITOR_KEY", (EditorKey) getIntent().getSerializableExtra(EDITOR_KEY_EXTRA));
            // A missing extra counts as notifications not active.
            args.putBoolean("NOTIFICATIONS_ACTIVE", getIntent().getBooleanExtra(NOTIFICATIONS_ACTIVE_EXTRA, false));
            CampaignListFragment fragment = new CampaignListFragment();
            fragment.setArguments(args);
            // Replacing into android.R.id.content lets the fragment fill the window without a
            // layout of its own.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onTitleChanged(String title) {
        setTitle(title);
    }

    @Override
    public void onCampaignSelected(String campaignId) {
        logger.d("campaign %s selected", campaignId);
    }
}
