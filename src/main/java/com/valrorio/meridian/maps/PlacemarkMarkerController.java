/*
 * Loads placemarks for one map, or for a single placemark, turns them into map markers on
 * background tasks, and passes marker changes to a MarkerManagerListener as Transaction objects.
 * Responses arrive through onResponse and onComplete, each batch goes through generateMarkers to a
 * MarkerGeneratorTask, and finished batches come back through onMarkersGenerated, which records
 * the markers and dispatches them. Transactions created before onInitialized runs are held back:
 * those for extra or handled markers go to queuedTransactions, and those for placemark markers go
 * to pendingTransactions. Four RunningStatus objects track the request, map initialization,
 * response processing and transaction delivery, and together they decide when onLoadFinished
 * fires.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.RunningStatus;
import com.valrorio.meridian.requests.MeridianJSONRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.PlacemarkRequest;
import com.valrorio.meridian.requests.PlacemarksRequest;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianIconDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class PlacemarkMarkerController implements MeridianRequest.PageListener<List<Placemark>>, MeridianRequest.ErrorListener {

    private final Context context;
    private final MarkerManagerListener listener;
    /**
     * Every placemark received so far, across all pages; getPlacemarks returns a copy.
     */
    private CopyOnWriteArrayList<Placemark> placemarks = new CopyOnWriteArrayList<>();
    /**
     * Placemarks from pages after the first, held until onComplete turns them into markers as one
     * batch.
     */
    private CopyOnWriteArrayList<Placemark> pendingPlacemarks = new CopyOnWriteArrayList<>();
    /**
     * Markers built from placemarks, as opposed to extraMarkers, which are added from outside or
     * adopted by handleTransaction.
     */
    private CopyOnWriteArrayList<Marker> markers = new CopyOnWriteArrayList<>();
    /**
     * Extra-marker transactions created before onInitialized; they are flushed and cleared there.
     */
    private CopyOnWriteArrayList<Transaction> queuedTransactions = new CopyOnWriteArrayList<>();
    /**
     * Placemark-marker transactions created before onInitialized. They are sent there but stay in
     * the list until their listener reports complete, canceled or failed.
     */
    private CopyOnWriteArrayList<Transaction> pendingTransactions = new CopyOnWriteArrayList<>();
    /**
     * Generator tasks that have not yet delivered; once it is empty and loading is done, response
     * processing is treated as finished.
     */
    private CopyOnWriteArrayList<MarkerGeneratorTask> generatorTasks = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<Marker> extraMarkers = new CopyOnWriteArrayList<>();

    private final MeridianJSONRequest request;
    private final EditorKey mapKey;
    /**
     * Filled from the background generator threads and read on the caller's thread, which is why a
     * concurrent map is used.
     */
    private final ConcurrentHashMap<Marker, Placemark> markerPlacemarks = new ConcurrentHashMap<>();
    private RunningStatus placemarkLoadStatus = new RunningStatus();
    private RunningStatus initStatus = new RunningStatus(true);
    private RunningStatus responseStatus = new RunningStatus();
    private RunningStatus transactionStatus = new RunningStatus();
    private boolean showPlacemarks;

    private float markerWeight = 2f; // Start with a high Z-score, but adjust it down as we load markers.
    private MarkerGeneratorTask currentGeneratorTask;
    /**
     * Re-sends a marker whenever it invalidates itself: an animated invalidation becomes an
     * INVALIDATE transaction, and any other becomes an UPDATE. Either way the transaction itself
     * is not animated, and it bypasses the init queue.
     */
    private Marker.MarkerInvalidationListener markerListener = new Marker.MarkerInvalidationListener() {
        @Override
        public void onInvalidate(Marker marker, boolean animated) {
            Transaction.Builder builder = new Transaction.Builder()
                .addMarker(marker);
            Transaction.Type type;
            if (animated) {
                type = Transaction.Type.INVALIDATE;
            } else {
                type = Transaction.Type.UPDATE;
            }
            Transaction transaction = builder
                .setType(type)
                .setAnimated(false)
                .build();
            listener.onTransaction(transaction);
        }
    };

    /**
     * Builds the request but sends it only when placemarks are shown; otherwise loading waits for
     * setShowPlacemarks(true).
     */
    PlacemarkMarkerController(Context context, EditorKey mapKey, MarkerManagerListener listener, boolean showsPlacemarks, EditorKey singlePlacemark) {
        this.listener = listener;
        this.mapKey = mapKey;
        this.context = context;
        this.showPlacemarks = showsPlacemarks;
        if (singlePlacemark != null) {
            // For a single placemark, the app key is taken from the placemark key's grandparent,
            // and the one result is wrapped in a list so it flows through the same onResponse path
            // as a page.
            request = new PlacemarkRequest.Builder()
                .setPlacemarkID(singlePlacemark.getId())
                .setAppKey(singlePlacemark.getParent().getParent())
                .setErrorListener(this)
                .setListener(new MeridianRequest.Listener<Placemark>() {
                    @Override
                    public void onResponse(Placemark response) {
                        if (response == null) {
                            PlacemarkMarkerController.this.onResponse(null);
                        } else {
                            ArrayList<Placemark> placemarks = new ArrayList<>();
                            placemarks.add(response);
                            // The load is marked finished before onResponse, because this request
                            // never calls onComplete, and onMarkersGenerated only wraps up once
                            // the load status is done.
                            PlacemarkMarkerController.this.placemarkLoadStatus.finish();
                            PlacemarkMarkerController.this.onResponse(placemarks);
                        }
                    }
                })
                .build();
        } else {
            // In paged mode this controller is both the page listener and the error listener, so
            // each page calls onResponse and the end of paging calls onComplete.
            request = new PlacemarksRequest.Builder()
                .setMapKey(mapKey)
                .setListener(this)
                .setErrorListener(this)
                .build();
        }
        if (this.showPlacemarks) {
            startLoading();
        }
    }

    /**
     * Guarded so that repeated setShowPlacemarks(true) calls send the request at most once.
     */
    private void startLoading() {
        if (!placemarkLoadStatus.isStarted()) {
            placemarkLoadStatus.start();
            request.sendRequest();
            listener.onLoadStarted(mapKey);
        }
    }

    /**
     * Empty or marker-less transactions are dropped. Otherwise the transaction goes straight to
     * the listener once the map is initialized, and is kept in queuedTransactions until
     * onInitialized before that.
     */
    private void dispatchOrQueue(Transaction transaction) {
        if (transaction.getMarkers() == null || transaction.getMarkers().length <= 0) {
            return;
        }

        if (initStatus.isDone()) {
            listener.onTransaction(transaction);
        } else {
            queuedTransactions.add(transaction);
        }
    }

    /**
     * Unlike dispatchOrQueue, a transaction sent after init is not tracked in pendingTransactions
     * and is skipped entirely while placemarks are hidden. Its first use also starts
     * transactionStatus.
     */
    private void dispatchWhenReady(Transaction transaction) {
        if (transaction.getMarkers() == null || transaction.getMarkers().length <= 0) {
            return;
        }

        if (initStatus.isDone()) {
            if (!transactionStatus.isStarted()) {
                transactionStatus.start();
            }
            if (showPlacemarks) {
                listener.onTransaction(transaction);
            }
        } else {
            pendingTransactions.add(transaction);
        }
    }

    /**
     * Only the onComplete batch becomes currentGeneratorTask, so its completion is what clears
     * pendingPlacemarks. Each task gets a lower weight than the one before: starting from 2, the
     * first task gets 1.9 and the second 1.8. Once markerWeight has dropped to 1 or below, every
     * later task gets exactly 1.
     */
    private void generateMarkers(Placemark[] placemarks, boolean isPendingBatch) {
        MarkerGeneratorTask generatorTask = new MarkerGeneratorTask();
        if (isPendingBatch) {
            currentGeneratorTask = generatorTask;
        }
        float weight;
        if (markerWeight <= 1) {
            weight = 1;
        } else {
            weight = markerWeight -= 0.1f;
        }
        generatorTask.setWeight(weight);
        generatorTasks.add(generatorTask);
        generatorTask.execute(placemarks);
    }

    /**
     * Runs on the main thread when a task delivers. It registers and dispatches the new markers,
     * then checks whether the whole load has finished.
     */
    private void onMarkersGenerated(MarkerGeneratorTask markerGeneratorTask, ArrayList<Marker> markers) {
        generatorTasks.remove(markerGeneratorTask);

        if (markerGeneratorTask == currentGeneratorTask) {
            pendingPlacemarks.clear();
            currentGeneratorTask = null;
        }

        if (markers.size() > 0) {
            this.listener.onMarkersAdded(mapKey, markers);
            this.markers.addAll(markers);
            for (Marker marker : markers) {
                marker.addListener(markerListener);
            }
            // The listener uses removePendingTransactions(this) on every outcome, so a transaction
            // held before init is released however it ends.
            dispatchWhenReady(new Transaction.Builder()
                .addMarkers(markers)
                .setListener(new Transaction.Listener() {
                    @Override
                    public void onTransactionAnimationComplete() {
                    }

                    @Override
                    public void onTransactionComplete() {
                        removePendingTransactions(this);
                    }

                    @Override
                    public void onTransactionCanceled() {
                        removePendingTransactions(this);
                    }

                    @Override
                    public void onTransactionFailed() {
                        removePendingTransactions(this);
                    }
                })
                .build());
        }

        // This block runs only when no request pages and no generator tasks remain. If nothing is
        // waiting on delivery, transactionStatus is opened and closed at once so the load can be
        // reported finished.
        if (placemarkLoadStatus.isDone() && generatorTasks.size() <= 0) {
            responseStatus.finish();
            this.listener.onMarkersUpdated(mapKey, new ArrayList<>(this.markers));

            if (pendingTransactions.size() <= 0 && !transactionStatus.isStarted()) {
                transactionStatus.start();
                transactionStatus.finish();
                // Before init, onInitialized reports it.
                if (initStatus.isDone()) {
                    this.listener.onLoadFinished(mapKey);
                }
            } else if (markers.size() <= 0 && transactionStatus.isStarted()) {
                // Here markers is the parameter, so this checks whether this batch produced no
                // markers.
                transactionStatus.finish();
                this.listener.onLoadFinished(mapKey);
            }
        }
    }

    /**
     * Matching is by listener, and each transaction built in onMarkersGenerated has its own
     * listener instance. The copy-on-write list allows removal while iterating.
     */
    private void removePendingTransactions(Transaction.Listener listener) {
        for (Transaction tran : pendingTransactions) {
            if (tran.getListener().equals(listener)) {
                pendingTransactions.remove(tran);
            }
        }

        // Load finished is reported only after the responses are processed and the last held
        // transaction has ended.
        if (responseStatus.isDone() && transactionStatus.isRunning() && pendingTransactions.size() <= 0) {
            transactionStatus.finish();
            this.listener.onLoadFinished(mapKey);
        }
    }

    /* package */ void setShowPlacemarks(boolean shouldShow) {
        showPlacemarks = shouldShow;
        if (showPlacemarks) {
            startLoading();
        }

        // Once markers exist, toggling visibility re-sends all placemark markers as UPDATE to show
        // them or REMOVE to hide them; extra markers are not affected.
        if (responseStatus.isDone() && markers.size() > 0) {
            listener.onTransaction(new Transaction.Builder()
                .addMarkers(markers)
                .setType(showPlacemarks ? Transaction.Type.UPDATE : Transaction.Type.REMOVE)
                .build());
        }
    }

    /* package */ void cancelAll() {
        boolean cancelled = false;
        if (placemarkLoadStatus.isRunning()) {
            request.cancel();
            placemarkLoadStatus.cancel();
            cancelled = true;
        }
        if (responseStatus.isRunning()) {
            // Tasks are interrupted. A cancelled task returns null, so onPostExecute never reaches
            // onMarkersGenerated.
            for (MarkerGeneratorTask task : generatorTasks) {
                task.cancel(true);
            }
            generatorTasks.clear();
            responseStatus.cancel();
            cancelled = true;
        }
        if (transactionStatus.isRunning()) {
            transactionStatus.cancel();
            pendingTransactions.clear();
            cancelled = true;
        }
        if (cancelled && listener != null) {
            listener.onCancelled(mapKey);
        }
    }

    /* package */ List<Placemark> getPlacemarks() {
        return new ArrayList<>(placemarks);
    }

    /* package */ List<Marker> getExtraMarkers() {
        return new ArrayList<>(extraMarkers);
    }

    /* package */ List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    @Nullable
    /* package */ Placemark getPlacemark(@NonNull Marker marker) {
        return markerPlacemarks == null ? null : markerPlacemarks.get(marker);
    }

    /* package */ void reset() {
        // Clears markers, placemarks, tasks and held transactions, and unregisters the
        // invalidation listener so that dropped markers no longer produce transactions.
        for (MarkerGeneratorTask task : generatorTasks) {
            task.cancel(true);
        }
        generatorTasks.clear();
        placemarks.clear();
        pendingPlacemarks.clear();
        for (Marker marker : markers) {
            marker.removeListener(markerListener);
        }
        markers.clear();
        for (Marker marker : extraMarkers) {
            marker.removeListener(markerListener);
        }
        extraMarkers.clear();
        markerPlacemarks.clear();
        listener.onClear();
        pendingTransactions.clear();
        queuedTransactions.clear();
        currentGeneratorTask = null;
    }

    /* package */ void removeExtraMarkers() {
        if (extraMarkers.size() > 0) {
            listener.onTransaction(new Transaction.Builder()
                .setType(Transaction.Type.REMOVE)
                .addMarkers(extraMarkers)
                .build());

            for (Marker marker : extraMarkers) {
                marker.removeListener(markerListener);
            }
            extraMarkers.clear();
        }
    }

    /* package */ void addExtraMarkers(Collection<Marker> markers) {
        if (markers.size() > 0) {
            extraMarkers.addAll(markers);
            for (Marker marker : markers) {
                marker.addListener(markerListener);
            }
            dispatchOrQueue(new Transaction.Builder()
                .setType(Transaction.Type.UPDATE)
                .addMarkers(extraMarkers)
                .build());
        }
    }

    /* package */ void handleTransaction(Transaction transaction) {
        if (transaction.getMarkers() == null || transaction.getMarkers().length <= 0) {
            return;
        }

        for (Marker marker : transaction.getMarkers()) {
            if (transaction.getType() == Transaction.Type.REMOVE) {
                if (extraMarkers.contains(marker)) {
                    marker.removeListener(markerListener);
                    extraMarkers.remove(marker);
                }
                if (markers.contains(marker)) {
                    marker.removeListener(markerListener);
                    markers.remove(marker);
                }
                markerPlacemarks.remove(marker);
            } else {
                if (!extraMarkers.contains(marker) && !markers.contains(marker)) {
                    extraMarkers.add(marker);
                    marker.addListener(markerListener);
                }
            }
        }
        dispatchOrQueue(transaction);
    }

    /* package */ void onInitialized() {
        initStatus.finish();
        for (Transaction transaction : queuedTransactions) {
            listener.onTransaction(transaction);
        }
        queuedTransactions.clear();

        if (showPlacemarks) {
            if (!transactionStatus.isStarted()) {
                // Held transactions are sent but not removed here; they leave the list through
                // their own listeners.
                for (Transaction transaction : pendingTransactions) {
                    listener.onTransaction(transaction);
                }
                transactionStatus.start();
            }

            if (!transactionStatus.isDone()) {
                return;
            }
        }
        this.listener.onLoadFinished(mapKey);
    }

    @Override
    public void onResponse(List<Placemark> placemarks) {
        if (!responseStatus.isStarted()) {
            responseStatus.start();
        }

        if (placemarks != null && placemarks.size() > 0) {
            if (this.placemarks.size() == 0) {
                this.placemarks.addAll(placemarks);
                generateMarkers(placemarks.toArray(new Placemark[placemarks.size()]), false);
            } else {
                this.placemarks.addAll(placemarks);
                pendingPlacemarks.addAll(placemarks);
            }
        } else {
            placemarkLoadStatus.finish();
            // With nothing generating, there is no batch to wait for, so updated markers are
            // reported here and delivery is marked done directly.
            if (generatorTasks.size() <= 0) {
                responseStatus.finish();
                this.listener.onMarkersUpdated(mapKey, new ArrayList<>(markers));

                // onInitialized may have started delivery already; either way nothing is left to
                // deliver.
                if (!transactionStatus.isStarted()) {
                    transactionStatus.start();
                }
                transactionStatus.finish();
                if (initStatus.isDone() && transactionStatus.isDone()) {
                    this.listener.onLoadFinished(mapKey);
                }
            }
        }
    }

    @Override
    public void onComplete() {
        // Builds every page after the first in a single task, marked as current so its completion
        // clears pendingPlacemarks.
        if (pendingPlacemarks.size() > 0) {
            Placemark[] extraPlacemarks = new Placemark[pendingPlacemarks.size()];
            generateMarkers(pendingPlacemarks.toArray(extraPlacemarks), true);
        }
        placemarkLoadStatus.finish();
    }

    @Override
    public void onError(Throwable e) {
        // Only the request status records the error; generator tasks already running are not
        // stopped.
        placemarkLoadStatus.error(e);
        listener.onLoadFailed(mapKey, e);
    }

    /**
     * Callbacks that report load progress and marker changes. They also supply custom markers per
     * placemark and the map options used for text size.
     */
    interface MarkerManagerListener {
        void onLoadStarted(EditorKey mapKey);

        void onMarkersAdded(EditorKey mapKey, List<Marker> markers);

        void onMarkersUpdated(EditorKey mapKey, List<Marker> markers);

        void onLoadFailed(EditorKey mapKey, Throwable throwable);

        void onCancelled(EditorKey mapKey);

        void onLoadFinished(EditorKey mapKey);

        Marker markerForPlacemark(Placemark placemark);

        MapOptions getMapOptions();

        void onTransaction(Transaction transaction);

        void onClear();
    }

    /**
     * Builds markers off the main thread, then hands the list back through onPostExecute.
     */
    private class MarkerGeneratorTask extends AsyncTask<Placemark, Void, ArrayList<Marker>> {

        /**
         * Set by generateMarkers before execute; applied only to FlatPlacemarkMarker instances
         * built here, not to markers from markerForPlacemark.
         */
        private float weight = 1f;

        @Override
        final protected ArrayList<Marker> doInBackground(Placemark... params) {
            ArrayList<Marker> markers = new ArrayList<>(params.length);
            for (Placemark placemark : params) {
                // Checked per placemark so that cancel(true) stops a long batch early.
                if (isCancelled()) {
                    break;
                }
                Marker marker = null;
                PlacemarkMarkerOptions markerOptions =
                    PlacemarkMarkerOptions.fromPlacemark(placemark);
                markerOptions.setTextSizeInDP(listener.getMapOptions().PLACEMARK_FONT_SIZE);
                // A marker from the listener takes priority and is kept even if the placemark is
                // hidden on the map. A PlacemarkMarker gets the built options if it has none, and
                // gets the configured font size if its text size is 12.
                if ((marker = listener.markerForPlacemark(placemark)) != null) {
                    if (marker instanceof PlacemarkMarker) {
                        PlacemarkMarker pm = (PlacemarkMarker) marker;
                        if (pm.getPlacemarkMarkerOptions() == null) {
                            pm.setPlacemarkMarkerOptions(markerOptions);
                        } else if (pm.getPlacemarkMarkerOptions().getTextSize() == 12f) {
                            pm.getPlacemarkMarkerOptions().setTextSizeInDP(markerOptions.getTextSize());
                        }
                    }
                    markers.add(marker);
                } else if (!placemark.isHideOnMap()) {
                    // A default marker is made only for a visible placemark that has a name or a
                    // type with a known icon string. Placemarks that fail both tests get no marker
                    // and no lookup entry.
                    if (!Strings.isNullOrEmpty(placemark.getName()) ||
                        MeridianIconDrawable.TypeHandler.getStringForType(placemark.getType()) != null) {
                        marker = new FlatPlacemarkMarker.Builder(context)
                            .setPlacemark(placemark)
                            .setTextSize(markerOptions.getTextSize())
                            .build();
                        marker.setWeight(weight);
                        markers.add(marker);
                    }
                }
                if (marker != null) {
                    markerPlacemarks.put(marker, placemark);
                }
            }
            // Returning null tells onPostExecute to discard a cancelled batch, even if some
            // markers were already built.
            if (isCancelled()) {
                markers = null;
            }
            return markers;
        }

        @Override
        protected void onPostExecute(ArrayList<Marker> markers) {
            if (markers == null) {
                return;
            }
            onMarkersGenerated(this, markers);
        }

        void setWeight(float weight) {
            this.weight = weight;
        }
    }
}
