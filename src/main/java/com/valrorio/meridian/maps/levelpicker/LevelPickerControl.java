/*
 * Defines the shared base for level pickers: a layout that keeps an expanded flag, a map group
 * key, the full map list and a listener, plus a static factory that creates the concrete picker.
 * The factory either pages every map for the app through an AllMapsInfoRequest or takes a list the
 * caller already has. It then picks the search or floor-list subclass from the shared Meridian
 * picker style and fills in the maps, group key and listener. Finally it hands the picker to the
 * callback before telling the listener that levels are loaded. Subclasses supply selection and
 * toggling, and may override setExpanded to animate while calling this version to keep the flag.
 */
package com.valrorio.meridian.maps.levelpicker;

import android.content.Context;
import android.widget.RelativeLayout;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapOptions;
import com.valrorio.meridian.requests.AllMapsInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class LevelPickerControl extends RelativeLayout {
    private static final MeridianLogger logger = MeridianLogger.forTag("LevelPickerControl");

    /**
     * Subclasses read this to pick the next state when toggling; only setExpanded here writes it.
     */
    protected boolean expanded;
    /**
     * Package-private so subclasses in this package can report row taps; when it is null, nothing
     * is notified.
     */
    Listener listener;

    private EditorKey mapGroupKey;
    /**
     * The full list given to the factory, with no group filtering; it is set only by the Factory
     * after construction, so it is still null while a subclass constructor runs.
     */
    private List<MapInfo> maps;

    public LevelPickerControl(Context context) {
        super(context);
    }

    /**
     * Set the selected map.
     * @param mapKey key of the map to set as selected
     */
    public abstract void setSelectedLevel(EditorKey mapKey);

    /**
     * The early return only leaves this method, so a subclass override that calls super first
     * still runs its own work when the state is unchanged.
     */
    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded)
            return;
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public abstract void toggleExpanded();

    public void setListener(Listener l) {
        listener = l;
    }

    protected void setMapGroupKey(EditorKey key) {
        mapGroupKey = key;
    }

    public  EditorKey getMapGroupKey() {
        return mapGroupKey;
    }

    /**
     * Linear scan that returns the first map whose key equals the given one; it returns null when
     * nothing matches or when maps was never set.
     */
    public MapInfo getMapInfoForKey(EditorKey key) {
        if (maps != null) {
            for (MapInfo info : maps) {
                if (info.getKey().equals(key)) {
                    return info;
                }
            }
        }
        return null;
    }

    public enum PickerStyle {PICKER_SEARCH, PICKER_FLOOR_LIST}

    public interface Listener {
        void onLevelsLoaded();
        void onLevelSelected(MapInfo map);
    }

    public static class Factory {
        /**
         * Static and shared by all callers: a new network build cancels any build still pending,
         * and the slot is cleared on completion or on error.
         */
        private static AllMapsInfoRequest pendingRequest;

        public interface Callback {
            void onLevelPickerCreated(LevelPickerControl levelPicker);
        }

        /**
         * Builds a {@link LevelPickerControl} for the map group given by <code>mapGroupKey</code>.
         * The specific subclass that is constructed depends on the configured picker style.
         * This method requests information about all the maps in the application.
         * The method parameter <code>callback</code> will be called once the picker has been
         * built and is ready to add to the UI.
         * @param context the context for the picker
         * @param mapGroupKey the group key of the floor group
         * @param listener a listener for updates to the level picker
         * @param callback a callback to be run once the picker is built
         */
        public static void buildPickerForGroupKey(final Context context, final EditorKey mapGroupKey,
                                                  final Listener listener, final Callback callback) {
            // Passes null map options into the full overload.
            buildPickerForGroupKey(context, mapGroupKey, null, listener, callback);
        }

        public static void buildPickerForGroupKey(final Context context, final EditorKey mapGroupKey,
                                                  final MapOptions mapOptions,
                                                  final Listener listener, final Callback callback) {
            if (pendingRequest != null) {
                pendingRequest.cancel();
            }
            // The app key is taken as the parent of the group key, so the request asks for all
            // maps in the app, not only this group.
            pendingRequest = new AllMapsInfoRequest.Builder()
                    .setAppKey(mapGroupKey.getParent())
                    .setListener(new MeridianRequest.PageListener<List<MapInfo>>() {
                        // Pages arrive one at a time through onResponse; this list gathers them
                        // all, and only onComplete uses the result.
                        List<MapInfo> results = new ArrayList<>();
                        @Override
                        public void onResponse(List<MapInfo> infos) {
                            results.addAll(infos);
                        }

                        @Override
                        public void onComplete() {
                            // Runs after the last page; this switch repeats the style choice made
                            // in the list-based overload.
                            LevelPickerControl levelPicker;
                            PickerStyle pickerStyle = Meridian.getShared().getPickerStyle();
                            switch (pickerStyle) {
                                case PICKER_SEARCH:
                                    levelPicker = new LevelPickerControlSearch(context, mapOptions,
                                            results,
                                            Meridian.getShared().getBuildingsThreshold());
                                    break;
                                case PICKER_FLOOR_LIST:
                                default:
                                    levelPicker = new LevelPickerControlFloorList(context,
                                            mapGroupKey, results, mapOptions);
                                    break;
                            }
                            // Set after construction, so subclass constructors see only the list
                            // argument; getMapInfoForKey searches this full list, not any subset a
                            // subclass keeps.
                            levelPicker.maps = results;
                            levelPicker.setMapGroupKey(mapGroupKey);
                            levelPicker.setListener(listener);
                            // The callback runs before onLevelsLoaded, so the caller can attach
                            // the picker before the listener reacts.
                            if (callback != null) {
                                callback.onLevelPickerCreated(levelPicker);
                            }
                            if (listener != null) {
                                listener.onLevelsLoaded();
                            }
                            pendingRequest = null;
                        }
                    })
                    .setErrorListener(new MeridianRequest.ErrorListener() {
                        @Override
                        public void onError(Throwable e) {
                            // On failure neither the callback nor the listener is called; the error
                            // is logged and the pending slot is cleared.
                            logger.e("Unable to load the maps for the level picker", e);
                            pendingRequest = null;
                        }
                    })
                    .build();
            pendingRequest.sendRequest();
        }

        /**
         * Builds a {@link LevelPickerControl} for the map group given by <code>mapGroupKey</code>.
         * The specific subclass that is constructed depends on the configured picker style.
         * This method doesn't hit the network; it uses the given list of maps.
         * The method parameter <code>callback</code> will be called once the picker has been
         * built and is ready to add to the UI.
         * @param context the context for the picker
         * @param mapGroupKey the group key of the floor group (null for ungrouped maps)
         * @param listener a listener for updates to the level picker
         * @param maps list of maps
         * @param callback a callback to be run once the picker is built
         */
        public static void buildPickerForGroupKey(Context context, EditorKey mapGroupKey,
                                                  List<MapInfo> maps, MapOptions mapOptions,
                                                  final Listener listener,
                                                  final Callback callback) {
            // Builds synchronously from the given list: the callback and onLevelsLoaded both run
            // before this method returns, and the pending network request is left alone.
            LevelPickerControl levelPicker;
            PickerStyle pickerStyle = Meridian.getShared().getPickerStyle();
            switch (pickerStyle) {
                case PICKER_SEARCH:
                    levelPicker = new LevelPickerControlSearch(context, mapOptions,
                            maps,
                            Meridian.getShared().getBuildingsThreshold());
                    break;
                case PICKER_FLOOR_LIST:
                default:
                    levelPicker = new LevelPickerControlFloorList(context,
                            mapGroupKey, maps, mapOptions);
                    break;
            }
            levelPicker.maps = maps;
            levelPicker.setMapGroupKey(mapGroupKey);
            levelPicker.setListener(listener);
            if (callback != null) {
                callback.onLevelPickerCreated(levelPicker);
            }
            if (listener != null) {
                listener.onLevelsLoaded();
            }
        }
    }
}
