/*
 * Implements the level picker as a collapsible floor list: a button above a ListView of the maps
 * in the given group, sorted by level. A button tap or toggleExpanded flips the flag through
 * setExpanded. That swaps the icon, resizes the container and animates the list height between
 * zero and the space left in the parent. A row tap or setSelectedLevel records selectedIndex and
 * refreshes the adapter, which colours the selected row and may widen the container to fit long
 * labels; only a row tap notifies the listener.
 */
package com.valrorio.meridian.maps.levelpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapButton;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LevelPickerControlFloorList extends LevelPickerControl {
    private static final MeridianLogger logger = MeridianLogger.forTag("LevelsControl").andFeature(MeridianLogger.Feature.MAPS);

    /**
     * The button is 44 dp square, and the collapsed container uses this same size for both width
     * and height.
     */
    private final int buttonSize = Dev.get().dpToPix(44);
    private LinearLayout container;
    private final MapButton button;

    /**
     * Holds only this group's maps, sorted by level; the adapter, selectedIndex and the list
     * height calculation all index into this list.
     */
    private final List<MapInfo> groupMaps = new ArrayList<>();

    private final ListView listView;
    private final MapListAdapter adapter;

    /**
     * Position in groupMaps of the highlighted row; -1 means no row is selected, so no row gets the
     * highlight colour.
     */
    @VisibleForTesting
    int selectedIndex = -1;

    public LevelPickerControlFloorList(Context context,
            EditorKey mapGroupKey, List<MapInfo> maps, final MapOptions mapOptions) {
        super(context);

        if (isInEditMode()) {
            Dev.init(context);
        }

        // mapOptions must be non-null here, because its accent colour tints the button.
        int tintColor = mapOptions.ACCENT_COLOR;

        container = new LinearLayout(context);
        container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        container.setBackgroundResource(R.drawable.mr_map_controls_bg);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setClipChildren(true);

        MapButton btn = new MapButton(context, R.drawable.mr_ic_action_levels);
        button = btn;
        btn.setLayoutParams(new LayoutParams(buttonSize, buttonSize));
        btn.setBackgroundResource(0);
        btn.setColorFilter(tintColor);
        btn.setContentDescription(getResources().getString(R.string.mr_mappicker_search_buildings_floors));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.d("onClick");
                // Reads the inherited flag, so each tap flips between expanded and collapsed.
                setExpanded(!expanded);
            }
        });

        // Keep only the maps that belong to this group.
        for (MapInfo info : maps) {
            // A null group key keeps only maps with no group; otherwise the keys must be equal, so
            // with group G a map in group H or in no group is dropped.
            if ((mapGroupKey != null && mapGroupKey.equals(info.getGroupKey())) ||
                    (mapGroupKey == null && info.getGroupKey() == null)) {
                groupMaps.add(info);
            }
        }

        // Sort maps by level
        Collections.sort(groupMaps, new Comparator<MapInfo>() {
            @Override
            public int compare(MapInfo lhs, MapInfo rhs) {
                if (Meridian.getShared().isMapPickerHighestFloorOnTop()) {
                    // Show the highest floor on the top (99,2,1,0 ...)
                    return Integer.compare(rhs.getLevel(), lhs.getLevel());
                } else {
                    // Show the lowest floor on the top (0,1,2,99 ...)
                    return Integer.compare(lhs.getLevel(), rhs.getLevel());
                }
            }
        });

        adapter = new MapListAdapter(context);
        listView = new ListView(context);
        // The height starts at zero, so the list stays hidden until setExpanded animates it open.
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        listView.setAdapter(adapter);
        listView.setSelector(android.R.color.transparent);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                logger.d("onItemClick");
                // The selection is stored before the listener runs, so groupMaps.get(selectedIndex)
                // returns the tapped row's map.
                setSelectedIndex(position);
                if (listener != null) {
                    listener.onLevelSelected(groupMaps.get(selectedIndex));
                }
            }
        });

        // The container starts collapsed at button size, pinned to the top end corner of this
        // layout.
        addView(container, getOriginalContainerParams());
        container.addView(btn);
        container.setGravity(Gravity.CENTER);
        container.addView(listView);
    }

    private RelativeLayout.LayoutParams getOriginalContainerParams() {
        return createParams(buttonSize, buttonSize);
    }

    /**
     * Height comes first and width second, which is the reverse of the LayoutParams constructor it
     * feeds.
     */
    private RelativeLayout.LayoutParams createParams(int height, int width) {
        RelativeLayout.LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }

    private void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        refreshAdapter();
    }

    private int getRowHeight() {
        return Dev.get().dpToPix(50);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSelectedLevel(EditorKey mapKey) {
        // Only the first map with an equal key is selected; if none matches, the old selection
        // stays. Unlike a row tap, this does not call the listener.
        for (MapInfo info : groupMaps) {
            if (info.getKey().equals(mapKey)) {
                setSelectedIndex(groupMaps.indexOf(info));
                break;
            }
        }
    }

    @VisibleForTesting
    List<MapInfo> getMaps() {
        return groupMaps;
    }

    @Override
    public void toggleExpanded() {
        setExpanded(!expanded);
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        // When expanded, the container keeps the button's width but wraps its height, so the list
        // can grow below the button.
        container.setLayoutParams(expanded ? createParams(LayoutParams.WRAP_CONTENT, buttonSize) : getOriginalContainerParams());

        // The picker must sit in a measured RelativeLayout; the list may use the parent's height
        // minus the button's.
        int maxListHeight = ((RelativeLayout)getParent()).getMeasuredHeight() - button.getMeasuredHeight();
        int requiredListHeight = groupMaps.size() * getRowHeight();
        final int currentHeight = listView.getMeasuredHeight();
        button.setIconResource(expanded ? R.drawable.mr_ic_action_close : R.drawable.mr_ic_action_levels);
        // Example: a 1000 px parent and a 132 px button give an 868 px limit; six 150 px rows need
        // 900, so the target is 868. Collapsing always targets 0.
        final int targetHeight = expanded ? Math.min(requiredListHeight, maxListHeight) : 0;

        // Each frame sets the list height linearly between the height measured at the start and
        // the target; halfway from 0 to 868 it is 434.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                listView.getLayoutParams().height = (int) (currentHeight + (targetHeight - currentHeight) * interpolatedTime);
                listView.requestLayout();
            }
        };
        animation.setDuration(250);
        startAnimation(animation);
    }

    private class MapListAdapter extends ArrayAdapter<MapInfo> {
        MapListAdapter(Context context) {
            // Backed by groupMaps itself, so the adapter's count and items follow that list.
            super(context, android.R.layout.simple_list_item_1, groupMaps);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView label = v.findViewById(android.R.id.text1);
            label.setSingleLine(true);
            label.setTypeface(FontUtil.getFont(getContext()));
            int rowHeight = getRowHeight();
            label.setMinHeight(rowHeight);
            label.setHeight(rowHeight);
            label.setPadding(8, 0, 8, 0);
            label.setGravity(Gravity.CENTER);

            MapInfo info = groupMaps.get(position);
            boolean isSelected = position == selectedIndex;
            // The selected row uses the highlight colour, and every other row is black.
            int textColor = ContextCompat.getColor(getContext(), R.color.mr_highlighted);
            if (!isSelected) {
                textColor = Color.BLACK;
            }
            label.setTextColor(textColor);
            // Falls back to the numeric level when the label is null or empty, so level 3 shows as
            // "3".
            if (Strings.isNullOrEmpty(info.getLevelLabel())) {
                label.setText(String.format(Locale.getDefault(), "%d", info.getLevel()));
            } else {
                label.setText(info.getLevelLabel());
            }

            Rect textRect = new Rect();
            Paint textPaint = label.getPaint();
            if (label.getText() != null) {
                String textStr = label.getText().toString();
                textPaint.getTextBounds(textStr, 0, textStr.length(), textRect);
                // The text-bounds width is already in pixels, as is the container's current width.
                int width = textRect.width();
                // Widen the container when the label doesn't fit.
                if (width > container.getWidth() && expanded) {
                    // The container is widened only while expanded, and it keeps this width until
                    // setExpanded replaces its params.
                    container.setLayoutParams(createParams(LayoutParams.WRAP_CONTENT, width));
                }
            }
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // Forces each row to the same height that setExpanded uses for requiredListHeight, so
            // the computed list height matches the rows drawn.
            lp.height = rowHeight;
            v.setLayoutParams(lp);
            return v;
        }
    }
}
