/*
 * Debug landing screen listing the host app's name and version, the SDK version and the API
 * server, plus a row that opens campaign diagnostics. The editor key arrives in the intent extra
 * named by EDITOR_KEY_EXTRA. When the diagnostics row is tapped, the key is forwarded to
 * CampaignDebugActivity together with the current notification permission state. The adapter shows
 * five fixed rows, mapped to view types by position. A base class binds the one header, and every
 * non-header row uses the same ripple item layout.
 */
package com.valrorio.meridian.internal.debug;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.views.RippleView;

public class DebugActivity extends AppCompatActivity {

    /**
     * Names the intent extra read in onCreate. The extra may be absent; editorKey then stays null
     * and is not forwarded.
     */
    public static final String EDITOR_KEY_EXTRA = "EDITOR_KEY_EXTRA";
    private EditorKey editorKey;
    RecyclerView sectionsView;
    RecyclerView.LayoutManager layoutManager;
    SectionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mr_debug_activity);

        // The title and up navigation are set only when an action bar exists and is showing.
        if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
            getSupportActionBar().setTitle("Meridian Debug");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        editorKey = (EditorKey) getIntent().getSerializableExtra(EDITOR_KEY_EXTRA);

        sectionsView = (RecyclerView)findViewById(R.id.mr_clf_sections);
        layoutManager = new LinearLayoutManager(this);
        sectionsView.setLayoutManager(layoutManager);
        adapter = new DebugActivityAdapter();
        sectionsView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply acts as the back button; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rows are 0 app, 1 SDK version, 2 server, 3 header and 4 diagnostics. Type 1 is never
     * produced, because getItemCount limits positions to 0 through 4.
     */
    public abstract class SectionsAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
        // view types: 0 header, 1 unused, 2 app, 3 Meridian version, 4 server, 5 campaign diagnostics
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                    return 2;
                case 1:
                    return 3;
                case 2:
                    return 4;
                case 3:
                    return 0;
                case 4:
                    return 5;
                default:
                    return 1;
            }
        }

        public int getItemCount() {
            return 5;
        }

        /**
         * Ignores both arguments and always opens CampaignDebugActivity. The key is added only
         * when one exists, and the notification setting is sampled at click time.
         */
        protected void onClickHandler(int position, View v) {
            Intent intent = new Intent(getApplicationContext(), CampaignDebugActivity.class);
            if (editorKey != null) intent.putExtra(CampaignDebugActivity.EDITOR_KEY_EXTRA, editorKey);
            intent.putExtra(CampaignDebugActivity.NOTIFICATIONS_ACTIVE_EXTRA, NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled());
            startActivity(intent);
        }

        public void onBindViewHolder(final T holder, int position) {
            if (getItemViewType(position) == 0) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                headerViewHolder.separator.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The only header is at position 3, so this always returns "Campaigns" here.
         */
        protected String getSectionTitleForPosition(int position) {
            if (position == 1) {
                return "Device";
            }

            // all other headers are for campaigns
            return "Campaigns";
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View v) {
                super(v);
            }
        }

        public class HeaderViewHolder extends ViewHolder {
            TextView headerTitle;
            View separator;

            /**
             * Title color comes from the application context; the separator's visibility is set
             * later during binding.
             */
            HeaderViewHolder(View v) {
                super(v);
                headerTitle = (TextView) v.findViewById(R.id.mr_section_header);
                headerTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.mr_color_primary));
                separator = v.findViewById(R.id.mr_section_separator);
            }
        }

    }


    /**
     * Creates a header holder for type 0 and a DebugItemViewHolder for every other type, then
     * fills each row from the application and SDK state at bind time.
     */
    public class DebugActivityAdapter extends SectionsAdapter<SectionsAdapter.ViewHolder> {

        public DebugActivityAdapter() {
            super();
        }

        @Override
        @NonNull
        public SectionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mr_list_section_header, parent, false);
                return new HeaderViewHolder(v);
            }

            RippleView v = (RippleView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.mr_debug_list_item_fragment, parent, false);
            return new DebugItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final SectionsAdapter.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (getItemViewType(position) == 0) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                headerViewHolder.headerTitle.setText(getSectionTitleForPosition(position));
            } else if (getItemViewType(position) == 2) {
                final DebugItemViewHolder viewHolder = (DebugItemViewHolder) holder;
                viewHolder.titleView.setText(R.string.mr_debug_mode_app);

                final ApplicationInfo app = getApplicationContext().getApplicationInfo();

                final int labelRes = app.labelRes;
                String applicationName = null;
                // labelRes 0 means the label is a plain, non-localized string; otherwise the label
                // is resolved as a string resource.
                if (labelRes == 0) {
                    applicationName = app.nonLocalizedLabel.toString();
                } else {
                    applicationName = getApplicationContext().getString(labelRes);
                }

                // Appends version name and code, for example "Demo" with version "1.2" and code 12
                // gives "Demo 1.2 (12)". On any failure the plain name is kept, or "Unknown" if it
                // is empty.
                try {
                    final PackageManager packageManager = getApplicationContext().getPackageManager();
                    final PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
                    applicationName = String.format("%s %s (%s)", applicationName, packageInfo.versionName, packageInfo.versionCode);
                } catch (Throwable t) {
                    if (applicationName.length() <= 0) {
                        applicationName = "Unknown";
                    }
                }

                viewHolder.detailView.setText(applicationName);
            } else if (getItemViewType(position) == 3) {
                final DebugItemViewHolder viewHolder = (DebugItemViewHolder) holder;
                viewHolder.titleView.setText(R.string.mr_debug_mode_meridian_version);
                // Both values come from the shared Meridian instance on every bind.
                viewHolder.detailView.setText(Meridian.getShared().getSDKVersion());
            } else if (getItemViewType(position) == 4) {
                final DebugItemViewHolder viewHolder = (DebugItemViewHolder)holder;
                viewHolder.titleView.setText(R.string.mr_debug_mode_server);
                viewHolder.detailView.setText(Meridian.getShared().getAPIBaseUri().toString());
            } else if (getItemViewType(position) == 5) {
                final DebugItemViewHolder viewHolder = (DebugItemViewHolder)holder;
                viewHolder.titleView.setText(R.string.mr_debug_mode_campaign_diagnostics);
                // Only the diagnostics row gets a click handler; the other item rows only display
                // text.
                viewHolder.rippleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickHandler(viewHolder.getAdapterPosition(), v);
                    }
                });
            }
        }

        class DebugItemViewHolder extends ViewHolder {
            RippleView rippleView;
            TextView titleView;
            TextView detailView;

            /**
             * Colors title and detail with the application context, so no activity context is
             * needed while holders are created.
             */
            DebugItemViewHolder(RippleView v) {
                super(v);
                this.rippleView = v;
                titleView = (TextView)v.findViewById(R.id.mr_cl_section_name);
                titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.mr_color_secondary));
                detailView = (TextView)v.findViewById(R.id.mr_cl_section_detail);
                detailView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.mr_color_secondary));
            }
        }
    }
}
