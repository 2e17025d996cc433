/*
 * Builds a debug list with a reset-all-campaigns action, device status rows for network,
 * Bluetooth, location and notifications, and one row per campaign fetched for an editor key.
 * onCreateView reads the key and notification flag from the fragment arguments. onResume then
 * either fetches campaigns through requestCampaigns or rebuilds the adapter. The request listener
 * appends parsed campaigns to a static list, and the adapter reads that list at row position minus
 * 7. Because the key and the list are static, they outlive any one fragment instance and are
 * dropped only when a different key arrives. The hosting activity must implement
 * OnCampaignSelectedListener, which receives title changes and the id of a tapped campaign.
 */
package com.valrorio.meridian.internal.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.campaigns.Campaign;
import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.log.CampaignLogAdapter;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.CampaignInfoRequest;
import com.valrorio.meridian.requests.MeridianJSONRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.views.RippleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignListFragment extends Fragment {
    /**
     * Set by the error listener and read in onComplete to choose between rebuilding the list and
     * showing an error dialog; cleared at the start of every request.
     */
    private boolean loadFailed;
    /**
     * Static, so the key survives the fragment; onCreateView compares it with a newly passed key
     * to decide whether the cached campaigns still apply.
     */
    private static EditorKey editorKey;
    /**
     * Shared by every fragment instance and adapter; rows from position 7 on map to index position
     * - 7. Replaced with a fresh list at each request and set to null when the key id changes.
     */
    private static List<Campaign> campaigns = new ArrayList<>();
    private static final MeridianLogger logger = MeridianLogger.forTag("CampaignList").andFeature(MeridianLogger.Feature.CAMPAIGNS);
    /**
     * Static, so that starting a new request, in this or a later instance, can cancel one still in
     * flight.
     */
    private static MeridianJSONRequest request;
    private SectionsAdapter adapter;
    private RecyclerView sectionsView;
    /**
     * Copied from the NOTIFICATIONS_ACTIVE argument and shown in the notifications row; the system
     * setting is not queried here.
     */
    private boolean notificationsActive;


    public CampaignListFragment() { }

    /**
     * Fails fast with ClassCastException unless the host is an Activity implementing
     * OnCampaignSelectedListener, because onResume and the adapter cast getActivity() to that
     * interface without checking.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!(activity instanceof OnCampaignSelectedListener)) {
                throw new ClassCastException(activity.toString() + " must implement OnCampaignSelectedListener");
            }
        } else {
            throw new ClassCastException(" calling activity must implement OnCampaignSelectedListener");
        }
    }

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mr_debug_list_fragment, container, false);

        sectionsView = (RecyclerView) v.findViewById(R.id.mr_dlf_sections);
        sectionsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CampaignListAdapter();
        sectionsView.setAdapter(adapter);

        // Without arguments, the static key and list from an earlier instance stay in use and
        // notificationsActive remains false.
        if (getArguments() != null) {
            EditorKey key = (EditorKey) getArguments().getSerializable("EDITOR_KEY");
            // Only a known, different id clears the cache; a null new key or a first key keeps it.
            // For example, cached key id "A" and new id "B" make campaigns null, so onResume
            // refetches.
            if (editorKey != null && key != null && !editorKey.getId().equals(key.getId())) {
                campaigns = null; // different key; drop the cached campaigns
            }
            editorKey = key;
            notificationsActive = getArguments().getBoolean("NOTIFICATIONS_ACTIVE", false);
        }
        return v;
    }

    /**
     * Fetches only when a key exists and no campaigns are cached; otherwise it rebuilds the
     * adapter so the status rows show current network, Bluetooth and location state.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            OnCampaignSelectedListener campaignSelectedListener = (OnCampaignSelectedListener) activity;
            campaignSelectedListener.onTitleChanged("Campaigns");

            if (editorKey != null && (campaigns == null || campaigns.size() == 0)) {
                requestCampaigns();
            } else {
                resetAdapter();
            }
        }
    }

    /**
     * Cancels any running request, clears the failure flag and starts an empty list before
     * sending; results arrive asynchronously through the page listener.
     */
    private void requestCampaigns() {
        if (request != null) {
            request.cancel();
        }
        loadFailed = false;
        // Each onResponse call appends its parsed entries to this list.
        campaigns = new ArrayList<>();
        request = new CampaignInfoRequest.Builder().setAppKey(editorKey).setListener(new MeridianRequest.PageListener() {

            // Reads the "results" array. A missing array adds nothing, and an entry that fails to
            // parse is logged and skipped so the remaining entries still load.
            public void parseCampaigns(JSONObject response) {
                JSONArray campaignsArray = response.optJSONArray("results");
                if (campaignsArray != null) {
                    for (int i = 0; i < campaignsArray.length(); i++) {
                        try {
                            campaigns.add(Campaign.fromJSON(campaignsArray.getJSONObject(i)));
                        } catch (JSONException e) {
                            logger.d("(Error parsing JSON) %s", e.toString());
                        }
                    }

                }
            }

            // Branches on loadFailed. A dialog is built only while the fragment is added, since
            // getActivity() and getString need an attached fragment. The screen analytics event is
            // recorded in either case.
            @Override
            public void onComplete() {
                if (!loadFailed){
                    resetAdapter();
                } else if (isAdded()) {
                    new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.mr_error_title)).setMessage(getString(R.string.mr_error_loading_campaigns)).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.mr_ok, null).show();
                }

                MeridianAnalytics.screen("campaignList");
            }

            @Override
            public void onResponse(Object result) {
                parseCampaigns((JSONObject)result);
            }
        }).setErrorListener(new MeridianRequest.ErrorListener() {
            @Override
            public void onError(Throwable error) {
                // Only flags the failure and logs it; the dialog is left to onComplete.
                loadFailed = true;
                logger.e("Error retrieving the list of campaigns", error);
            }
        }).build();
        request.sendRequest();
    }

    /**
     * Replaces the adapter instead of notifying changes, so every row, including the device status
     * rows, is bound again from current state.
     */
    private void resetAdapter() {
        adapter = new CampaignListAdapter();
        sectionsView.setAdapter(adapter);
    }

    /**
     * Implemented by the host activity. onTitleChanged is called on every resume, and
     * onCampaignSelected is called with a campaign's key id when its row is tapped.
     */
    public interface OnCampaignSelectedListener {
        void onTitleChanged(String title);
        void onCampaignSelected(String campaignId);
    }


    /**
     * Maps fixed row positions to view types and holds the header binding shared with the concrete
     * adapter; seven fixed rows come before the first campaign.
     */
    public abstract class SectionsAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
        // rows: reset, header, network, bluetooth, location, notifications, header, then one per campaign
        // view types: 0 header, 1 campaign, 2 reset, 3 network, 4 bluetooth, 5 location, 6 notifications
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                    return 2;
                case 1:
                    return 0;
                case 2:
                    return 3;
                case 3:
                    return 4;
                case 4:
                    return 5;
                case 5:
                    return 6;
                case 6:
                    return 0;
                default:
                    return 1;
            }
        }

        public int getItemCount() {
            // For example, 3 campaigns give 10 rows, with campaigns at positions 7 to 9.
            return campaigns.size() + 7;
        }

        /**
         * Turns the row position back into a list index by subtracting 7, so position 8 is
         * campaigns.get(1). It then passes that campaign's key id to the host, and does nothing
         * once detached.
         */
        void notifyCampaignSelected(int position) {
            if (getActivity() != null) {
                OnCampaignSelectedListener campaignSelectedListener = (OnCampaignSelectedListener) getActivity();
                Campaign campaign = campaigns.get(position - 7);
                campaignSelectedListener.onCampaignSelected(campaign.getKey().getId());
            }
        }

        /**
         * Only makes header separators visible; the subclass calls this first and then fills in
         * titles and details.
         */
        public void onBindViewHolder(@NonNull final T holder, int position) {
            if (getItemViewType(position) == 0) {
                SectionHeaderViewHolder headerViewHolder = (SectionHeaderViewHolder)holder;
                headerViewHolder.separator.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Headers sit at positions 1 and 6, so position 1 gets "Device" and position 6 falls
         * through to "Campaigns".
         */
        String getSectionTitle(int position) {
            if (position == 1) {
                return "Device";
            }

            // all other headers are for campaigns
            return "Campaigns";
        }

        class PlainViewHolder extends RecyclerView.ViewHolder {
            PlainViewHolder(View itemView) {
                super(itemView);
            }
        }

        class SectionHeaderViewHolder extends PlainViewHolder {

            TextView headerTitle;
            View separator;

            SectionHeaderViewHolder(View view) {
                super(view);
                headerTitle = (TextView) view.findViewById(R.id.mr_section_header);
                // The primary color is applied only when a context is available; otherwise the
                // layout's own color stays.
                if (getContext() != null) {
                    headerTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_color_primary));
                }
                separator = view.findViewById(R.id.mr_section_separator);
            }
        }

    }


    /**
     * Creates header holders for view type 0 and one ripple item holder for every other type, then
     * binds each type from live state at bind time.
     */
    public class CampaignListAdapter extends SectionsAdapter<SectionsAdapter.PlainViewHolder> {

        /**
         * Captured from the parent in onCreateViewHolder before any item holder is built.
         * CampaignItemViewHolder and the status rows read it, so that order matters.
         */
        Context context;

        public CampaignListAdapter() {
            super();
        }

        @Override
        @NonNull
        public SectionsAdapter.PlainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            context = parent.getContext();

            if (viewType == 0) {
                View view = LayoutInflater.from(context).inflate(R.layout.mr_list_section_header, parent, false);
                return new SectionHeaderViewHolder(view);
            }

            RippleView view = (RippleView) LayoutInflater.from(context).inflate(R.layout.mr_debug_list_item_fragment, parent, false);
            return new CampaignItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final SectionsAdapter.PlainViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Matches the seven fixed rows counted by getItemCount.
            final int POS_FIRST_CAMPAIGN = 7;

            if (getItemViewType(position) == 0) {
                SectionHeaderViewHolder headerViewHolder = (SectionHeaderViewHolder)holder;
                headerViewHolder.headerTitle.setText(getSectionTitle(position));
            } else if (getItemViewType(position) == 2) {
                // Stops monitoring before resetting all campaigns for the key, and restarts it on
                // both success and failure, so monitoring resumes however the reset ends.
                final CampaignItemViewHolder viewHolder = (CampaignItemViewHolder) holder;
                viewHolder.titleView.setText(R.string.mr_debug_mode_reset_all_campaigns);
                viewHolder.rippleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        CampaignsService.stopMonitoring(view.getContext(), true);
                        CampaignsService.resetAllCampaigns(view.getContext(), editorKey, new MeridianRequest.Listener() {
                            @Override
                            public void onResponse(Object result) {
                                handleResetSuccess((Void)result);
                            }

                            public void handleResetSuccess(Void response) {
                                Toast.makeText(view.getContext(), R.string.mr_debug_mode_reset_succeeded,
                                        Toast.LENGTH_SHORT).show();
                                CampaignsService.startMonitoring(view.getContext(), editorKey);
                            }
                        }, new MeridianRequest.ErrorListener() {
                            @Override
                            public void onError(Throwable error) {
                                Toast.makeText(view.getContext(), R.string.mr_debug_mode_reset_failed,
                                        Toast.LENGTH_SHORT).show();
                                CampaignsService.startMonitoring(view.getContext(), editorKey);
                            }
                        });
                    }
                });
            } else if (getItemViewType(position) == 3) {
                final CampaignItemViewHolder viewHolder = (CampaignItemViewHolder) holder;
                viewHolder.titleView.setText(R.string.mr_debug_mode_internet);
                // Connectivity is read on every bind. Both a missing service and an absent or
                // unconnected active network show as not connected.
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        viewHolder.detailView.setText(R.string.mr_debug_mode_connected);
                    } else {
                        viewHolder.detailView.setText(R.string.mr_debug_mode_not_connected);
                    }
                } else {
                    viewHolder.detailView.setText(R.string.mr_debug_mode_not_connected);
                }
            } else if (getItemViewType(position) == 4) {
                final CampaignItemViewHolder viewHolder = (CampaignItemViewHolder) holder;
                viewHolder.titleView.setText(R.string.mr_debug_mode_bluetooth);
                if (Dev.isBluetoothEnabled(context)) {
                    viewHolder.detailView.setText(R.string.mr_debug_mode_on);
                } else {
                    viewHolder.detailView.setText(R.string.mr_debug_mode_off);
                }
            } else if (getItemViewType(position) == 5) {
                final CampaignItemViewHolder viewHolder = (CampaignItemViewHolder) holder;
                viewHolder.titleView.setText(R.string.mr_debug_mode_location);
                if (Dev.isLocationEnabled(context)) {
                    viewHolder.detailView.setText(R.string.mr_debug_mode_enabled);
                } else {
                    viewHolder.detailView.setText(R.string.mr_debug_mode_disabled);
                }
            } else if (getItemViewType(position) == 6) {
                final CampaignItemViewHolder viewHolder = (CampaignItemViewHolder) holder;
                viewHolder.titleView.setText(R.string.mr_debug_mode_notifications);
                // Reflects the flag from the arguments as it was when the view was created.
                if (notificationsActive) {
                    viewHolder.detailView.setText(R.string.mr_debug_mode_enabled);
                } else {
                    viewHolder.detailView.setText(R.string.mr_debug_mode_disabled);
                }
            } else {
                final CampaignItemViewHolder viewHolder = (CampaignItemViewHolder) holder;
                // Picks the campaign from the holder's adapter position minus 7, not from the
                // position parameter.
                final Campaign campaign = campaigns.get(viewHolder.getAdapterPosition() - POS_FIRST_CAMPAIGN);
                viewHolder.titleView.setText(campaign.getTitle());
                if (!campaign.isActive()) {
                    // Inactive campaigns get a translucent tinted background. Active ones are set
                    // back to white because holders are recycled between rows.
                    viewHolder.rippleView.setBackgroundColor(Color.argb(50, 253, 78, 30));
                } else if (getContext() != null) {
                    viewHolder.rippleView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mr_white));
                }

                // The detail line shows the last trigger text for this campaign id, as reported by
                // the shared campaign log adapter.
                viewHolder.detailView.setText(CampaignLogAdapter.getShared().getLastTriggeredStringForCampaign(campaign.getKey().getId()));

                viewHolder.rippleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time, so the campaign chosen matches the
                        // row's current place in the list.
                        notifyCampaignSelected(viewHolder.getAdapterPosition());
                    }
                });
            }
        }

        class CampaignItemViewHolder extends PlainViewHolder {
            RippleView rippleView;
            TextView titleView;
            TextView detailView;

            /**
             * Colors both text views with the adapter's context, which onCreateViewHolder sets
             * before calling this constructor.
             */
            CampaignItemViewHolder(RippleView view) {
                super(view);
                this.rippleView = view;
                titleView = view.findViewById(R.id.mr_cl_section_name);
                titleView.setTextColor(ContextCompat.getColor(context, R.color.mr_color_secondary));
                detailView = view.findViewById(R.id.mr_cl_section_detail);
                detailView.setTextColor(ContextCompat.getColor(context, R.color.mr_color_secondary));
            }
        }
    }
}
