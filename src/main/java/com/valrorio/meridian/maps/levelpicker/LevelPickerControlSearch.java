/*
 * A map level picker that sits collapsed as a single square levels icon and expands into a
 * searchable list of maps grouped by building. When the number of groups exceeds
 * buildingsThreshold, the list first shows one row per building through BuildingAdapter, and
 * tapping a row swaps the same ListView to FloorAdapter for that building's floors, with a back
 * arrow returning to the buildings. Otherwise FloorAdapter lists every group as a header row
 * followed by its floors. Typed text is debounced and handed to FilteredMapInfoList, which holds
 * the grouped, sorted maps and the filtered subset that both adapters read row positions from.
 * Tapping a floor records its id, collapses the control and notifies the listener after a short
 * delay.
 */
package com.valrorio.meridian.maps.levelpicker;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LevelPickerControlSearch extends LevelPickerControl {
    private static final MeridianLogger logger = MeridianLogger.forTag("PickerControl");
    /**
     * Side length in pixels of the collapsed square container (56dp), used by
     * getOriginalContainerParams.
     */
    private final int containerSize = Dev.get().dpToPix(56.0f);
    private final RelativeLayout container;
    private final ImageView levelIcon;
    private final ImageView clearIcon;
    private final ImageView backIcon;
    @VisibleForTesting
    final EditText searchField;
    private final View divider;
    private final ListView listView;
    /**
     * Both adapters are kept for the life of the control and swapped in and out of the one
     * listView; notifyAdaptersChanged decides which one to refresh by checking which is attached.
     */
    private final FloorAdapter floorAdapter;
    private final BuildingAdapter buildingAdapter;
    /**
     * Shared data source for both adapters; every row count, row text and scroll position is
     * computed from it.
     */
    private FilteredMapInfoList filteredList = new FilteredMapInfoList();
    /**
     * Id of the current map, compared with each row's map key to draw the check mark; while null
     * or empty, getListPosition and getPositionOfMap return -1.
     */
    private String selectedMapId = null;
    /**
     * True while FloorAdapter shows a single building's floors in many-buildings mode; set by a
     * building row tap and cleared by showBuildingList and by every BuildingAdapter row bind.
     */
    private boolean floorsShown;
    /**
     * Display text of the tapped building row, turned back into a group key by
     * findGroupKeyForName.
     */
    private String selectedBuilding;
    /**
     * Compared against the number of groups, not maps, in hasManyBuildings.
     */
    private int buildingsThreshold;
    /**
     * Debounce delay between the last keystroke and the search running.
     */
    private long searchDelayMs = 1000;
    @ColorInt
    private int accentColor;

    /**
     * Reads the field when it runs, not when it is posted, so a debounced search always uses the
     * latest text.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            filterMaps(searchField.getText().toString());
        }
    };

    /**
     * Uses default MapOptions by passing null options to the full constructor.
     */
    public LevelPickerControlSearch(Context ctx, List<MapInfo> maps, int buildingsThreshold) {
        this(ctx, null, maps, buildingsThreshold);
    }

    /**
     * Builds all child views once; later expand, collapse and mode changes only toggle their
     * visibility, layout params and the attached adapter.
     */
    public LevelPickerControlSearch(Context ctx, MapOptions options, List<MapInfo> maps, int buildingsThreshold) {
        super(ctx);
        if (options == null) {
            options = MapOptions.getDefaultOptions();
        }
        // The accent colour tints the levels icon, the back arrow, header row text and the
        // selected-floor check mark.
        this.accentColor = options.ACCENT_COLOR;
        this.buildingsThreshold = buildingsThreshold;

        container = new RelativeLayout(ctx);
        container.setBackgroundResource(R.drawable.mr_map_controls_bg_white);
        // In the collapsed state the whole container is the tap target; `expanded` is the state
        // kept by the base class.
        container.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });

        ViewCompat.setElevation(container, Dev.get().dpToPix(2.0f));

        levelIcon = new ImageView(ctx);
        levelIcon.setImageResource(R.drawable.mr_ic_action_levels);
        levelIcon.setContentDescription(getResources().getString(R.string.mr_mappicker_search_buildings_floors));
        // Fixed ids 100 to 105 let the RelativeLayout rules below (START_OF, BELOW) place siblings
        // relative to each other.
        levelIcon.setId(100);
        levelIcon.setColorFilter(accentColor);
        levelIcon.setClickable(false);

        // Must run before hasManyBuildings is first called for the hint and adapter choice, since
        // that method counts the groups built here.
        filteredList.setMaps(maps);

        searchField = new EditText(ctx);
        searchField.setVisibility(GONE);
        searchField.setId(101);
        // Converts 48dp to pixels, rounding to the nearest pixel by adding 0.5 before truncation;
        // at density 1.5 this gives 72.
        searchField.setMinHeight((int) ((getContext().getResources().getDisplayMetrics().density * 48) + 0.5f));
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dev.get().dpToPix(8.0f));
        searchField.setTypeface(FontUtil.getFont(getContext()));
        // With touch exploration on, the hint uses the content-description wording, which in the
        // few-buildings case names both buildings and floors instead of the generic search text.
        if (isExploreByTouchEnabled()) {
            searchField.setHint(getSearchHintContentDescription());
        } else {
            searchField.setHint(getSearchHintText());
        }
        searchField.setHintTextColor(ContextCompat.getColor(ctx, R.color.mr_search_picker_hint_text));
        searchField.setBackgroundColor(Color.TRANSPARENT);
        searchField.setCompoundDrawablePadding(Dev.get().dpToPix(8.0f));
        Drawable searchImage = ContextCompat.getDrawable(ctx, R.drawable.mr_ic_search);
        if (searchImage != null) {
            // Both branches tint the search icon to the hint colour with SRC_IN;
            // BlendModeColorFilter is only available from Android Q.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                searchImage.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(ctx, R.color.mr_search_picker_hint_text), BlendMode.SRC_IN));
            } else {
                searchImage.setColorFilter(ContextCompat.getColor(ctx, R.color.mr_search_picker_hint_text), PorterDuff.Mode.SRC_IN);
            }
        }
        searchField.setCompoundDrawablesWithIntrinsicBounds(searchImage, null, null, null);

        searchField.addTextChangedListener(new TextWatcher() {
            // Created without a Looper argument, so it posts to the looper of the thread running
            // the constructor.
            Handler handler = new Handler();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon only shows when there is text; once the field empties, the hint
                // is recomputed because the mode may have changed since it was last set.
                if (s.length() > 0) {
                    clearIcon.setVisibility(VISIBLE);
                } else {
                    clearIcon.setVisibility(GONE);
                    if (isExploreByTouchEnabled()) {
                        searchField.setHint(getSearchHintContentDescription());
                    } else {
                        searchField.setHint(getSearchHintText());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels the pending search, so only the last edit within searchDelayMs
                // filters; typing at 0 ms and 300 ms gives a single search at 1300 ms. Empty text
                // skips the delay and resets the filter at once.
                if (searchRunnable != null) {
                    handler.removeCallbacks(searchRunnable);
                }
                if (s.length() > 0) {
                    handler.postDelayed(searchRunnable, searchDelayMs);
                } else {
                    filterMaps(null);
                }
            }
        });

        // The watcher above reads clearIcon only when text changes, which cannot happen before
        // this assignment completes in the constructor.
        clearIcon = new ImageView(ctx);
        clearIcon.setImageResource(R.drawable.mr_ic_action_close);
        clearIcon.setContentDescription(getResources().getString(R.string.mr_mappicker_accessibility_search_clear_text));
        clearIcon.setId(104);
        clearIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.mr_search_picker_hint_text), PorterDuff.Mode.SRC_IN);
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the watcher, which resets the filter immediately with no
                // debounce.
                searchField.setText("");
            }
        });
        clearIcon.setVisibility(GONE);

        divider = new View(ctx);
        divider.setVisibility(GONE);
        divider.setBackgroundColor(ContextCompat.getColor(ctx, R.color.mr_md_gray_100));
        divider.setId(103);

        backIcon = new ImageView(ctx);
        backIcon.setImageResource(R.drawable.mr_level_picker_back_arrow);
        backIcon.setContentDescription(getResources().getString(R.string.mr_mappicker_search_buildings));
        backIcon.setId(105);
        backIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        backIcon.setVisibility(GONE);
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from one building's floors to the building list.
                showBuildingList();
            }
        });

        listView = new ListView(ctx);
        floorAdapter = new FloorAdapter(ctx);
        buildingAdapter = new BuildingAdapter(ctx);
        // The starting adapter depends on the group count: many buildings start on building rows,
        // otherwise on the flat header-and-floor list.
        ArrayAdapter<?> adapter = floorAdapter;
        listView.setDivider(null);
        if (hasManyBuildings()) {
            adapter = buildingAdapter;
        }
        listView.setAdapter(adapter);
        listView.setVisibility(GONE);
        listView.setId(102);

        // The container starts in its collapsed square form; setExpanded swaps these params later.
        addView(container, getOriginalContainerParams());

        container.addView(levelIcon, getLevelIconParams(false));

        LayoutParams backIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backIconParams.setMargins(Dev.get().dpToPix(18.0f), Dev.get().dpToPix(18.0f), Dev.get().dpToPix(18.0f), Dev.get().dpToPix(4.0f));
        backIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(backIcon, backIconParams);

        container.addView(searchField, getSearchFieldParams(false));

        LayoutParams clearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        clearParams.setMargins(0, Dev.get().dpToPix(12.0f), Dev.get().dpToPix(16.0f), 0);
        // ALIGN_PARENT_RIGHT takes no sibling, and any non-zero subject counts as true, so this
        // pins the clear icon to the container's right edge.
        clearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, searchField.getId());
        container.addView(clearIcon, clearParams);

        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, Dev.get().dpToPix(1.0f));
        dividerParams.setMargins(0, 0, 0, Dev.get().dpToPix(4.0f));
        // The divider hangs below the search field and the list below the divider, so hiding the
        // field or divider shifts the list up.
        dividerParams.addRule(RelativeLayout.BELOW, searchField.getId());
        container.addView(divider, dividerParams);

        LayoutParams buildingListParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buildingListParams.setMargins(Dev.get().dpToPix(0.5f), 0, Dev.get().dpToPix(0.5f), Dev.get().dpToPix(8.0f));
        buildingListParams.addRule(RelativeLayout.BELOW, divider.getId());
        container.addView(listView, buildingListParams);
    }

    /**
     * Passes the current mode so the filter works on the same scope the list shows, then refreshes
     * whichever adapter is attached.
     */
    private void filterMaps(String filterText) {
        this.filteredList.setFilter(filterText, hasManyBuildings(), floorsShown, selectedBuilding, getContext());
        notifyAdaptersChanged();
    }

    /**
     * In many-buildings mode the hint names whatever is listed (floors or buildings); otherwise it
     * is the generic search text.
     */
    private CharSequence getSearchHintText() {
        return hasManyBuildings() ?
            (floorsShown ? getResources().getString(R.string.mr_mappicker_search_floors) : getResources().getString(R.string.mr_mappicker_search_buildings)) : getResources().getString(R.string.mr_search);
    }

    private CharSequence getSearchHintContentDescription() {
        return hasManyBuildings() ?
            (floorsShown ? getResources().getString(R.string.mr_mappicker_search_floors) : getResources().getString(R.string.mr_mappicker_search_buildings)) : getResources().getString(R.string.mr_mappicker_search_buildings_floors);
    }

    /**
     * Only the attached adapter is notified; the detached one rebuilds its rows when it is set on
     * the list again.
     */
    private void notifyAdaptersChanged() {
        if (listView.getAdapter() instanceof BuildingAdapter) {
            buildingAdapter.notifyDataSetChanged();
        } else {
            floorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears floorsShown before computing the position so getListPosition returns the index of the
     * building that holds the selected map; the back arrow is hidden when BuildingAdapter binds
     * its rows.
     */
    private void showBuildingList() {
        floorsShown = false;
        listView.setAdapter(buildingAdapter);
        // A -1 position (no selection) is passed to setSelection as is.
        listView.setSelection(filteredList.getListPosition(selectedMapId, floorsShown, selectedBuilding, getContext()));
        searchField.setHint(getSearchHintText());
        // Restores the narrow start margin used when no back arrow is shown.
        searchField.setLayoutParams(getSearchFieldParams(false));
    }

    private void clearSearchText() {
        // Hides the keyboard before emptying the field; the emptying then resets the filter
        // through the watcher.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
        searchField.setText("");
    }

    /**
     * Returns layout params for the collapsed box at the top end.
     */
    private LayoutParams getOriginalContainerParams() {
        LayoutParams params = new LayoutParams(containerSize, containerSize);
        params.addRule(ALIGN_PARENT_END);
        params.addRule(ALIGN_PARENT_TOP);
        return params;
    }

    /**
     * Expanded, the icon sits at the top end with a 10dp top margin; collapsed, it is centred in
     * the square with a 2dp nudge.
     */
    private LayoutParams getLevelIconParams(boolean isExpanded) {
        LayoutParams params = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (isExpanded) {
            params.topMargin = Dev.get().dpToPix(10.0f);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            params.topMargin = Dev.get().dpToPix(2.0f);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        return params;
    }

    /**
     * The 44dp start margin leaves room for the back arrow, which sits at an 18dp margin; both
     * variants end at the levels icon's start edge.
     */
    private LayoutParams getSearchFieldParams(boolean hasBack) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (!hasBack) {
            params.setMargins(Dev.get().dpToPix(16.0f), Dev.get().dpToPix(4.0f), Dev.get().dpToPix(16.0f), Dev.get().dpToPix(2.0f));
        } else {
            params.setMargins(Dev.get().dpToPix(44.0f), Dev.get().dpToPix(4.0f), Dev.get().dpToPix(16.0f), Dev.get().dpToPix(2.0f));
        }
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(START_OF, levelIcon.getId());
        return params;
    }

    /**
     * getMaps returns one list per group, so this counts buildings: three buildings with a
     * threshold of 2 is true whatever their floor counts.
     */
    private boolean hasManyBuildings() {
        return filteredList.getMaps().size() > buildingsThreshold;
    }

    /**
     * Button mode hides the search field: it needs picker search disabled globally, fewer than 10
     * groups, and no group of 10 or more maps.
     */
    private boolean isListMode() {
            return !Meridian.getShared().isMapPickerSearchEnabled() &&
                filteredList.getMaps().size() < 10 &&
                !filteredList.hasLargeGroup;
    }

    private void updateSelectionIcon(TextView titleView, boolean isSelected) {
        // Unselected rows still get their drawables cleared because recycled row views may carry
        // an earlier check mark.
        if (isSelected) {
            Drawable checkMark;
            checkMark = getContext().getDrawable(R.drawable.mr_ic_selected_floor);
            if (checkMark != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    checkMark.setColorFilter(new BlendModeColorFilter(accentColor, BlendMode.SRC_IN));
                } else {
                    checkMark.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                }
            }
            // The relative end slot puts the check mark after the text in both left-to-right and
            // right-to-left layouts.
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, checkMark, null);
            titleView.setCompoundDrawablePadding(Dev.get().dpToPix(8.0f));
        } else {
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void setSelectedLevel(EditorKey currentMapKey) {
        setSelectedLevel(currentMapKey.getId());
    }

    public void setSelectedLevel(String currentMapId) {
        // Stores the id and rebinds visible rows so the check mark moves.
        this.selectedMapId = currentMapId;
        notifyAdaptersChanged();
    }

    public boolean isExploreByTouchEnabled() {
        // Returns true only when accessibility is on and touch exploration is active; a missing
        // service counts as off.
        AccessibilityManager accessibility = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibility == null) {
            return false;
        }
        boolean isEnabled = accessibility.isEnabled();
        boolean touchExplorationEnabled = accessibility.isTouchExplorationEnabled();
        return isEnabled && touchExplorationEnabled;
    }

    @Override
    public void toggleExpanded() {
        // Flips the expanded state, then hides the levels icon and removes the container tap
        // handler in either direction. The whole control becomes VISIBLE only when it is now
        // expanded and was hidden; every other case sets it GONE.
        setExpanded(!expanded);
        levelIcon.setVisibility(View.GONE);
        container.setOnClickListener(null);
        if (expanded && (getVisibility() == INVISIBLE || getVisibility() == GONE)) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Calls the base class first so its `expanded` flag matches before the layout is rebuilt.
        super.setExpanded(expanded);
        if (expanded) {
            levelIcon.setVisibility(View.GONE);
            levelIcon.setLayoutParams(getLevelIconParams(expanded));

            // Read once so the search and divider visibility below agree.
            boolean isButtonMode = isListMode();

            if (listView.getAdapter() instanceof FloorAdapter) {
                // With floors shown in button mode the field is INVISIBLE, which keeps its layout
                // space, rather than GONE, which gives the space up.
                searchField.setVisibility(!isButtonMode ? VISIBLE : (floorsShown ? INVISIBLE : GONE));
            } else {
                searchField.setVisibility(!isButtonMode ? VISIBLE : GONE);
            }
            divider.setVisibility(isButtonMode ? GONE : VISIBLE);
            listView.setVisibility(VISIBLE);
            // In many-buildings mode, a selection that cannot be located for the current mode (-1)
            // falls back to the building list; otherwise the list scrolls to it.
            if (hasManyBuildings()) {
                if (filteredList.getListPosition(selectedMapId, floorsShown, selectedBuilding, getContext()) == -1) {
                    showBuildingList();
                } else {
                    listView.setSelection(filteredList.getListPosition(selectedMapId, floorsShown, selectedBuilding, getContext()));
                }
            } else {
                // Without many buildings the scroll target is the flat position counting one
                // header per group, over the unfiltered maps.
                listView.setSelection(filteredList.getPositionOfMap(selectedMapId));
            }

            // Expanded, the container spans the full width with a 16dp bottom margin.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, Dev.get().dpToPix(16.0f));

            container.setBackgroundResource(R.drawable.mr_map_controls_bg);
            container.setLayoutParams(params);
            container.requestLayout();
        } else {
            // Collapsing clears the search text, which hides the keyboard and resets the filter,
            // then restores the square icon layout.
            clearSearchText();
            listView.setVisibility(View.GONE);
            searchField.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            backIcon.setVisibility(View.GONE);
            levelIcon.setImageResource(R.drawable.mr_ic_action_levels);
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setLayoutParams(getLevelIconParams(expanded));
            container.setBackgroundResource(R.drawable.mr_map_controls_bg_white);
            container.setLayoutParams(getOriginalContainerParams());
            container.requestLayout();
        }
    }

    /**
     * Serves two row layouts: the flat list of all groups (a header then the floors of each group)
     * and, with floors shown in many-buildings mode, one building's floors behind a single
     * building-name row at position 0.
     */
    class FloorAdapter extends ArrayAdapter<MapInfo> {
        /**
         * getView compares row types with this to find the header rows.
         */
        private final int headerViewType = 0;
        private final int itemViewType = 1;
        /**
         * Explicit reference to the enclosing control, which owns all picker state the rows read
         * and change.
         */
        final LevelPickerControlSearch owner;

        private FloorAdapter(Context ctx) {
            super(ctx, R.layout.mr_map_levels_item);
            this.owner = LevelPickerControlSearch.this;
        }

        @Override
        public int getCount() {
            if (owner.filteredList != null &&
                owner.filteredList.getFilteredMaps() != null &&
                !owner.filteredList.getFilteredMaps().isEmpty()) {
                int total = owner.filteredList.getFilteredMaps().size();
                if (owner.hasManyBuildings()) {
                        String groupKey = owner.filteredList.findGroupKeyForName(owner.selectedBuilding, getContext());
                        if (!Strings.isNullOrEmpty(groupKey)) {
                            return owner.filteredList.getMap().get(groupKey).size() + 1;
                        } else {
                            return total;
                        }
                } else {
                    for (List<MapInfo> group : owner.filteredList.getFilteredMaps()) {
                        total += group.size();
                    }
                    return total;
                }
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // we have to do special stuff if we have buildings vs. just floors
            if (owner.hasManyBuildings() && owner.floorsShown) {
                    // floors of the selected building: every position is its own type
                return position;
            } else {
                // In the flat layout getMapAtPosition returns null exactly at header positions,
                // which become the header type.
                MapInfo mapInfo = owner.filteredList.getMapAtPosition(position, true);
                if (mapInfo == null) {
                    return headerViewType;
                } else {
                    return itemViewType;
                }
            }
        }

        @Override
        public MapInfo getItem(int position) {
            // With floors shown, position 0 is the building-name row (getFloorInBuilding returns
            // null) and position n is the nth floor of that building.
            if (owner.hasManyBuildings() && owner.floorsShown) {
                String groupKey = owner.filteredList.findGroupKeyForName(owner.selectedBuilding, getContext());
                return owner.filteredList.getFloorInBuilding(groupKey, position);
            } else {
                return owner.filteredList.getMapAtPosition(position, true);
            }
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            // Rows are TextViews with a ViewHolder tag so recycled views skip inflation.
            if (convertView == null) {
                TextView titleView = (TextView) ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mr_map_levels_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = titleView;
                titleView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reset first because a recycled row may still carry a check mark from another map.
            owner.updateSelectionIcon(holder.titleView, false);

            // These controls are re-evaluated on every row bind, so the back arrow and search
            // field follow floorsShown whenever the list redraws.
            owner.backIcon.setVisibility(floorsShown ? VISIBLE : GONE);
            owner.searchField.setVisibility(owner.isListMode() ? (floorsShown ? INVISIBLE : GONE) : VISIBLE);

            // Type 0 rows are headers and take no taps; with floors shown the type equals the
            // position, so only row 0 counts as a header.
            if (getItemViewType(position) == headerViewType) {
                holder.titleView.setOnClickListener(null);
            } else {
                holder.titleView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The selection runs 250 ms after the tap, and getItem is called only
                        // then, so the map comes from the list state at that moment. It stores the
                        // id if present, collapses the control and passes the map to the listener.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MapInfo mapInfo = getItem(position);
                                if (mapInfo != null && mapInfo.getKey() != null) {
                                    owner.setSelectedLevel(mapInfo.getKey().getId());
                                }
                                owner.setExpanded(false);
                                if (owner.listener != null) {
                                    owner.listener.onLevelSelected(mapInfo);
                                }
                            }
                        }, 250);
                    }
                });
            }

            if (getItemViewType(position) == headerViewType) {
                // Header rows use the accent colour and bold font and drop any background.
                holder.titleView.setTextColor(accentColor);
                holder.titleView.setTypeface(FontUtil.getBoldFont(getContext()));
                holder.titleView.setBackground(null);
            } else {
                MapInfo mapInfo = getItem(position);
                holder.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_search_picker_level_text));
                holder.titleView.setTypeface(FontUtil.getFont(getContext()));
                // The check mark goes on the floor whose key id equals the selected map id.
                if (mapInfo != null && mapInfo.getKey().getId().equals(selectedMapId)) {
                    owner.updateSelectionIcon(holder.titleView, true);
                } else {
                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    holder.titleView.setBackgroundResource(outValue.resourceId);
                }
            }

            // Flat layout: walks the groups in the same order as getMapAtPosition, counting one
            // position per header and one per floor. For groups A(a1, a2) and B(b1) the rows are 0
            // A, 1 a1, 2 a2, 3 B, 4 b1.
            int current = 0;
            if (!owner.hasManyBuildings()) {
                groups:
                for (List<MapInfo> group : owner.filteredList.getFilteredMaps()) {
                    if (current == position) {
                        // header view
                        if (group.get(0).getGroupKey() == null) {
                            holder.titleView.setText(getResources().getString(R.string.mr_mappicker_no_associated_building).toUpperCase());
                        } else {
                            if (Strings.isNullOrEmpty(group.get(0).getGroupName())) {
                                holder.titleView.setText(owner.filteredList.unnamedGroupLabel(group.get(0).getGroupKey().getId(), parent.getContext()).toUpperCase());
                            } else {
                                holder.titleView.setText(group.get(0).getGroupName().toUpperCase());
                            }
                        }
                        break;
                    }
                    for (MapInfo info : group) {
                        current++;
                        if (current == position) {
                            holder.titleView.setText(info.getName());
                            break groups;
                        }
                    }
                    // Steps past the last floor so the next group's header lands on the following
                    // position.
                    current++;
                }
            } else {
                // items in floor list
                String groupKey = owner.filteredList.findGroupKeyForName(owner.selectedBuilding, getContext());
                // Row 0 gets the building name and row n the nth floor; position 2 passes the
                // first floor at count 1 and stops on the second at count 2.
                if (!Strings.isNullOrEmpty(groupKey)) {
                    for (MapInfo info : owner.filteredList.getMap().get(groupKey)) {
                        if (current == position && !Strings.isNullOrEmpty(owner.selectedBuilding)) {
                            holder.titleView.setText(owner.selectedBuilding.toUpperCase());
                            break;
                        }
                        current++;
                        if (current == position) {
                            holder.titleView.setText(info.getName());
                            break;
                        }
                    }
                }
            }
            return holder.titleView;
        }
    }

    /**
     * Lists one row per group in the current (filtered or full) view; tapping a row switches the
     * list to that building's floors.
     */
    private class BuildingAdapter extends ArrayAdapter<String> {
        final LevelPickerControlSearch owner;

        private BuildingAdapter(Context ctx) {
            super(ctx, R.layout.mr_map_levels_item);
            this.owner = LevelPickerControlSearch.this;
        }

        @Override
        public int getCount() {
            if (owner.filteredList != null &&
                owner.filteredList.getFilteredMaps() != null &&
                !owner.filteredList.getFilteredMaps().isEmpty()) {
                // One row per group, with no separate headers.
                return owner.filteredList.getFilteredMaps().size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is its own view type.
            return position;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                TextView titleView = (TextView) ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mr_map_levels_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = titleView;
                titleView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Binding any building row puts the control back into building mode, clearing
            // floorsShown and the chosen building.
            owner.floorsShown = false;
            owner.selectedBuilding = null;

            owner.backIcon.setVisibility(GONE);
            owner.updateSelectionIcon(holder.titleView, false);
            owner.searchField.setVisibility(owner.isListMode() ? GONE : VISIBLE);

            // floorsShown and selectedBuilding are set before getListPosition, so the scroll
            // target is the selected floor's row within this building. The row text becomes
            // selectedBuilding, so it must be a label findGroupKeyForName resolves: a group name,
            // the no-building label or the unnamed label, none upper-cased here.
            holder.titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.floorsShown = true;
                    owner.selectedBuilding = holder.titleView.getText().toString();
                    owner.searchField.setLayoutParams(getSearchFieldParams(true));
                    owner.listView.setAdapter(owner.floorAdapter);
                    owner.listView.setSelection(owner.filteredList.getListPosition(selectedMapId, floorsShown, selectedBuilding, getContext()));
                    // Runs after the adapter swap; clearing the text also hides the keyboard.
                    owner.clearSearchText();
                }
            });

            holder.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.mr_search_picker_level_text));
            holder.titleView.setBackground(null);
            holder.titleView.setTypeface(FontUtil.getFont(getContext()));

            // Finds the group for this position in display order, labels it like the floor-list
            // headers but without upper-casing, and checks it when it contains the selected map.
            int current = 0;
            for (List<MapInfo> group : owner.filteredList.getFilteredMaps()) {
                if (current == position) {
                    // header view
                    if (group.get(0).getGroupKey() == null) {
                        holder.titleView.setText(getResources().getString(R.string.mr_mappicker_no_associated_building));
                    } else {
                        if (Strings.isNullOrEmpty(group.get(0).getGroupName())) {
                            holder.titleView.setText(owner.filteredList.unnamedGroupLabel(group.get(0).getGroupKey().getId(), parent.getContext()));
                        } else {
                            holder.titleView.setText(group.get(0).getGroupName());
                        }
                    }

                    for (MapInfo info : group) {
                        if (info != null && info.getKey().getId().equals(owner.selectedMapId)) {
                            owner.updateSelectionIcon(holder.titleView, true);
                            break;
                        }
                    }
                    break;
                }
                current++;
            }
            return holder.titleView;
        }
    }

    /**
     * Groups maps by group key id, with a shared "NO_GROUP" bucket for maps without one. Floors
     * are sorted by level and groups by name, with NO_GROUP first. setFilter fills a parallel map,
     * and the getters return that filtered map whenever filter text is set.
     */
    public static class FilteredMapInfoList {
        /**
         * Pairs of group key and the group name of its first sorted map; this order defines the
         * row order for every ordered view.
         */
        private List<Pair<String, String>> groupOrder = new ArrayList<>();
        private Map<String, List<MapInfo>> mapsByGroup = new HashMap<>();
        /**
         * Filled by setFilter; read in place of mapsByGroup while filterText is non-empty.
         */
        private Map<String, List<MapInfo>> filteredByGroup = new HashMap<>();
        private String filterText;
        /**
         * True once any group holds 10 or more maps; isListMode reads it.
         */
        private boolean hasLargeGroup;

        public void setMaps(List<MapInfo> originalMaps) {

            mapsByGroup.clear();

            for (MapInfo current : originalMaps) {

                // Maps without a group key share the "NO_GROUP" bucket.
                if (current.getGroupKey() == null) {
                    if (mapsByGroup.get("NO_GROUP") == null) {
                        mapsByGroup.put("NO_GROUP", new ArrayList<MapInfo>());
                    }
                    mapsByGroup.get("NO_GROUP").add(current);
                } else {
                    if (mapsByGroup.get(current.getGroupKey().getId()) == null) {
                        mapsByGroup.put(current.getGroupKey().getId(), new ArrayList<MapInfo>());
                    }

                    mapsByGroup.get(current.getGroupKey().getId()).add(current);
                }
            }

            Iterator<List<MapInfo>> iter = mapsByGroup.values().iterator();
            while (iter.hasNext()) {
                List<MapInfo> group = iter.next();
                if (!hasLargeGroup && group.size() >= 10) {
                    hasLargeGroup = true;
                }
                // Orders each group by level, descending when the highest floor goes on top and
                // ascending otherwise; levels 1, 3, 2 become 3, 2, 1 in the first case.
                Collections.sort(group, new Comparator<MapInfo>() {
                    @Override
                    public int compare(MapInfo lhs, MapInfo rhs) {
                        if (Meridian.getShared().isMapPickerHighestFloorOnTop()) {
                            return Integer.compare(rhs.getLevel(), lhs.getLevel());
                        } else {
                            return Integer.compare(lhs.getLevel(), rhs.getLevel());
                        }
                    }
                });
            }

            for (String key : mapsByGroup.keySet()) {
                // Each group is named after its first map after sorting.
                groupOrder.add(new Pair<>(key, mapsByGroup.get(key).get(0).getGroupName()));
            }

            // NO_GROUP sorts first; other groups compare by upper-cased name, so "annex" comes
            // before "Main", and a group without a name before both.
            Collections.sort(groupOrder, new Comparator<Pair<String, String>>() {
                @Override
                public int compare(Pair<String, String> left, Pair<String, String> right) {
                    if ("NO_GROUP".equals(left.first)) {
                        return -1;
                    }
                    if ("NO_GROUP".equals(right.first)) {
                        return 1;
                    }
                    return (left.second == null ? "" : left.second).toUpperCase().compareTo((right.second == null ? "" : right.second).toUpperCase());
                }
            });
        }

        public void setFilter(String filter, boolean manyBuildings, boolean floorsShown, String selectedBuilding, Context context) {
            // A filter equal to the last non-null one returns at once and keeps the previous
            // result; any other value clears the filtered map first.
            if (this.filterText != null && filterText.equals(filter)) {
                return;
            } else {
                this.filterText = filter;
                filteredByGroup.clear();
            }
            // A null or empty filter leaves the filtered map empty, so the getters fall back to
            // all maps.
            if (Strings.isNullOrEmpty(filterText)) {
                return;
            }
            // With floors shown, only the selected building's floors whose names contain the
            // filter, ignoring case, are kept.
            if (floorsShown) {
                    String groupKey = findGroupKeyForName(selectedBuilding, context);
                    if (!Strings.isNullOrEmpty(groupKey)) {
                        for (MapInfo mapInfo : mapsByGroup.get(groupKey)) {
                            if (!mapInfo.getName().toLowerCase().contains(filter.toLowerCase())) {
                                continue;
                            }
                            if (filteredByGroup.get(groupKey) == null) {
                                filteredByGroup.put(groupKey, new ArrayList<MapInfo>());
                            }
                            filteredByGroup.get(groupKey).add(mapInfo);
                        }
                    }
            } else {
                for (List<MapInfo> infoList : mapsByGroup.values()) {
                    for (MapInfo info : infoList) {
                        // A map is kept when its own name contains the filter (only without many
                        // buildings), when it has no group name and the no-building label matches,
                        // when its unnamed label matches, or when its group name matches. So in
                        // many-buildings mode whole buildings match by name and floor names are
                        // ignored.
                        if ((manyBuildings || !info.getName().toLowerCase().contains(filter.toLowerCase())) &&
                                !(Strings.isNullOrEmpty(info.getGroupName()) && context.getResources().getString(R.string.mr_mappicker_no_associated_building).toLowerCase().contains(filterText.toLowerCase())) &&
                                !unnamedGroupLabelMatches(info, context, filterText) &&
                                !(info.getGroupName() != null && info.getGroupName().toLowerCase().contains(filterText.toLowerCase()))) {
                            continue;
                        }

                        String groupKey;
                        if (info.getGroupKey() == null) {
                            groupKey = "NO_GROUP";
                        } else {
                            groupKey = info.getGroupKey().getId();
                        }

                        if (filteredByGroup.get(groupKey) == null) {
                            filteredByGroup.put(groupKey, new ArrayList<MapInfo>());
                        }
                        filteredByGroup.get(groupKey).add(info);
                    }
                }
            }
        }

        /**
         * Label for a keyed group with no name, e.g. the unnamed-building text followed by "
         * (abc)" for key abc.
         */
        private String unnamedGroupLabel(String groupKey, Context context) {
            return context.getResources().getString(R.string.mr_mappicker_unnamed_building) + " (" + groupKey + ")";
        }

        private boolean unnamedGroupLabelMatches(MapInfo mapInfo, Context context, String filterText) {
            // Only keyed groups without a name use the unnamed label; all others return false.
            if (mapInfo.getGroupKey() != null && Strings.isNullOrEmpty(mapInfo.getGroupName())) {
                return unnamedGroupLabel(mapInfo.getGroupKey().getId(), context).toLowerCase().contains(filterText.toLowerCase());
            }
            return false;
        }

        /**
         * Lists the groups in groupOrder, skipping any absent from the given map, such as groups
         * with no filter match; null gives an empty list.
         */
        private List<List<MapInfo>> toOrderedGroupLists(Map<String, List<MapInfo>> map) {
            List<List<MapInfo>> result = new ArrayList<>();

            if (map == null) {
                return result;
            }

            for (Pair<String, String> pair : groupOrder) {
                if (map.get(pair.first) != null) {
                    result.add(map.get(pair.first));
                }
            }

            return result;
        }

        /**
         * Walks the flat header-and-floor layout, returning null for a header position or a
         * position past the end; `filtered` picks the filtered view over all maps.
         */
        private MapInfo getMapAtPosition(int listPosition, boolean filtered) {
            List<List<MapInfo>> data = filtered ? getFilteredMaps() : getMaps();

            int currentPosition = 0;

            for (List<MapInfo> group : data) {
                if (currentPosition == listPosition) {
                    return null;
                }
                currentPosition++;
                for (MapInfo info : group) {
                    if (currentPosition == listPosition) {
                        return info;
                    }
                    currentPosition++;
                }
            }

            return null;
        }

        private String findGroupKeyForName(String selectedBuilding, Context context) {
            // Reverses the building row labels: a group with no name matches the no-building label
            // or its unnamed label exactly, and a named group matches ignoring case. The first hit
            // in groupOrder wins; a null name or no hit returns null.
            for (Pair<String, String> pair : this.groupOrder) {
                if ((Strings.isNullOrEmpty(pair.second) && context != null &&
                        (context.getResources().getString(R.string.mr_mappicker_no_associated_building).equals(selectedBuilding) ||
                        unnamedGroupLabel(pair.first, context).equals(selectedBuilding))) ||
                        (!Strings.isNullOrEmpty(pair.second) && pair.second.equalsIgnoreCase(selectedBuilding))) {
                    return pair.first;
                }
            }
            return null;
        }

        private int getPositionOfMap(String selectedMapId) {
            // Flat row index of the map over the unfiltered groups, counting a header per group;
            // for A(a1, a2), B(b1), b1 is 4. Empty id or no match gives -1.
            if (Strings.isNullOrEmpty(selectedMapId)) {
                return -1;
            }

            int currentPosition = 0;

            for (List<MapInfo> floors : getMaps()) {
                for (MapInfo info : floors) {
                    currentPosition++;
                    if (info.getKey().getId().equals(selectedMapId)) {
                        return currentPosition;
                    }
                }
                currentPosition++;
            }

            return -1;
        }

        private int getListPosition(String selectedMapId, boolean floorsShown, String selectedBuilding, Context context) {
            if (Strings.isNullOrEmpty(selectedMapId)) {
                return -1;
            }

            int currentPosition = 0;

            // With floors shown, the result is the 1-based floor index in the building, since row
            // 0 is the building name; it reads unfiltered floors.
            if (floorsShown) {
                String groupKey = findGroupKeyForName(selectedBuilding, context);
                if (!Strings.isNullOrEmpty(groupKey)) {
                    for (MapInfo info : mapsByGroup.get(groupKey)) {
                        currentPosition++;
                        if (info.getKey().getId().equals(selectedMapId)) {
                            return currentPosition;
                        }
                    }
                }
            } else {
                // Otherwise the result is the index in groupOrder of the group holding the map,
                // which is its building row while no filter is set.
                Iterator<String> iter = mapsByGroup.keySet().iterator();
                while(iter.hasNext()) {
                    String groupKey = iter.next();
                    Iterator<MapInfo> floorIter = mapsByGroup.get(groupKey).iterator();
                    while (floorIter.hasNext()) {
                        MapInfo info = floorIter.next();
                        if (info.getKey().getId().equals(selectedMapId)) {
                            for (Pair<String, String> pair : groupOrder) {
                                if (pair.first.equals(groupKey)) {
                                    return groupOrder.indexOf(pair);
                                }
                            }
                        }
                    }
                }
            }

            return -1;
        }

        public List<List<MapInfo>> getMaps() {
            // All groups in display order, ignoring the filter.
            return toOrderedGroupLists(mapsByGroup);
        }

        public List<List<MapInfo>> getFilteredMaps() {
            // Groups in display order from the filtered map while filter text is set, else all
            // groups.
            return toOrderedGroupLists(Strings.isNullOrEmpty(filterText) ? mapsByGroup : filteredByGroup);
        }

        public Map<String, List<MapInfo>> getMap() {
            // Raw group map for lookups by key; filtered while filter text is set.
            return Strings.isNullOrEmpty(filterText) ? mapsByGroup : filteredByGroup;
        }

        public MapInfo getFloorInBuilding(String groupKey, int position) {
            // Position 0 is the building-name row and returns null; position n returns the nth
            // floor of the group in the current view, or null past the end or for an empty key.
            if (!Strings.isNullOrEmpty(groupKey)) {
                int currentPosition = 0;
                if (position == 0) {
                    return null;
                }
                for (MapInfo info : getMap().get(groupKey)) {
                    currentPosition++;
                    if (currentPosition == position) {
                        return info;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Set as each row's tag so a recycled row can reach its TextView without a lookup.
     */
    static class ViewHolder {
        TextView titleView;
    }
}
