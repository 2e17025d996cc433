/*
 * Tracks markers that have highlighted counterparts and groups those counterparts into clusters
 * according to a collision report. Each entry pairs a source marker with its highlighted marker,
 * which setHighlightedMarker attaches later, and stores the source's alpha at creation.
 * buildUpdateTransactions parses the collision JSON and compares it with the current clusters. It
 * keeps unchanged clusters, removes vanished ones and adds ClusteredMarkers at the mean position
 * of newly collided markers, returning an update transaction and then a remove transaction.
 * buildResetTransactions removes every cluster and highlighted marker and restores the source
 * alphas. The marker draws nothing and cannot be selected.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighlightedMarkers extends Marker
{
    private ArrayList<HighlightedEntry> highlights;
    private long lastUpdateTime;
    /**
     * Copy-on-write, so the loop in buildUpdateTransactions can remove sets while it iterates over
     * a snapshot.
     */
    private CopyOnWriteArrayList<ClusterSet> clusterSets;

    private HighlightedMarkers(ArrayList<Marker> markers)
    {
        this(markers, null);
    }

    private HighlightedMarkers(ArrayList<Marker> markers, MarkerListener listener)
    {
        super(-1, -1, 0, 0, 1.0f);

        highlights = new ArrayList<>();
        clusterSets = new CopyOnWriteArrayList<>();

        for (Marker m : markers) {
            highlights.add(new HighlightedEntry(m, null));
        }

        this.setListener(listener);
        this.setShowsCallout(false);
        this.setCollisionCondition(CollisionType.MATCHING_WEIGHT);

        // buildUpdateTransactions compares against this time to decide whether to animate.
        this.lastUpdateTime = SystemClock.uptimeMillis();

    }


    @Override
    public Bitmap getBitmap()
    {
        return null;
    }

    @Override
    public boolean canBeSelected()
    {
        return false;
    }

    ArrayList<HighlightedEntry> getHighlights()
    {
        return highlights;
    }

    /**
     * Matches by identity and updates every entry whose source is marker.
     */
    void setHighlightedMarker(Marker highlightedMarker, Marker marker)
    {
        for (HighlightedEntry highlight : highlights) {
            if (highlight.marker == marker) {
                highlight.highlightedMarker = highlightedMarker;
            }
        }
    }

    /**
     * Compares by identity, not equals.
     */
    public boolean containsMarker(Marker marker)
    {
        for (HighlightedEntry highlight : highlights) {
            if (highlight.marker == marker) return true;
        }
        return false;
    }

    public boolean containsHighlightedMarker(Marker marker)
    {
        for (HighlightedEntry highlight : highlights) {
            if (highlight.highlightedMarker == marker) return true;
        }
        return false;
    }

    /**
     * Returns the source marker for a highlighted marker, or null when none matches.
     */
    public Marker markerForHighlightedMarker(Marker marker)
    {
        for (HighlightedEntry highlight : highlights) {
            if (highlight.highlightedMarker == marker) return highlight.marker;
        }
        return null;
    }

    ArrayList<Transaction> buildUpdateTransactions(Context applicationContext, String collisions)
    {
        long animationDuration = 0;
        // Updates within 125 ms of construction apply instantly and later ones animate over 400
        // ms; removals always take 200 ms.
        if ((SystemClock.uptimeMillis() - lastUpdateTime) > 125) {
            animationDuration = 400;
        }
        Transaction.Builder updateTransactionBuilder = new Transaction.Builder().setAnimationDuration(animationDuration).setType(Transaction.Type.UPDATE);
        Transaction.Builder removeTransactionBuilder = new Transaction.Builder().setAnimationDuration(200).setType(Transaction.Type.REMOVE);
        ArrayList<Marker> markersToRestore = new ArrayList<>();
        ArrayList<Transaction> transactions = new ArrayList<>();

        // Expects {"log":[{"collisionSets":[{"ids":[...]}]}]} and merges the sets from every log
        // item; copy-on-write lets the diff below remove matched sets while iterating.
        CopyOnWriteArrayList<ArrayList<Integer>> newCollisionSets = new CopyOnWriteArrayList<>();
        try {
            JSONObject json = new JSONObject(collisions);
            JSONArray log = json.getJSONArray("log");
            for (int idx = 0; idx < log.length(); idx++) {
                JSONObject item = log.getJSONObject(idx);
                JSONArray collisionSets = item.getJSONArray("collisionSets");
                for (int i = 0; i < collisionSets.length(); i++) {
                    ArrayList<Integer> set = new ArrayList<>();
                    JSONArray ids = collisionSets.getJSONObject(i).getJSONArray("ids");
                    for (int j = 0; j < ids.length(); j++) {
                        set.add(ids.getInt(j));
                    }
                    newCollisionSets.add(set);
                }
            }
        } catch (JSONException e) {
            // keep whatever collision sets were parsed before the error
        }

        boolean contained;
        // A cluster whose id list equals a new set (same ids in the same order) stays, and that
        // set is dropped from the new list. Any other cluster is removed, and its members are
        // queued to be shown again.
        for (ClusterSet set : clusterSets) {
            contained = false;
            for (ArrayList<Integer> newSet : newCollisionSets) {
                if (set.collisionIds.equals(newSet)) {
                    contained = true;
                    newCollisionSets.remove(newSet);
                    break;
                }
            }
            if (!contained) {
                removeTransactionBuilder.addMarker(set.clusteredMarker);
                markersToRestore.addAll(set.clusteredMarker.getClusteredMarkers());
                clusterSets.remove(set);
            }
        }

        // Each remaining set becomes a new cluster: matching highlighted markers are hidden and
        // their positions averaged. Ids with no matching marker are left out, so ids at (10,20)
        // and (30,40) plus one unknown id give (20,30).
        for (ArrayList<Integer> collisionSet : newCollisionSets) {
            float avgXPosition = 0;
            float avgYPosition = 0;
            int notFoundCount = 0;
            ArrayList<Marker> clusterMarkers = new ArrayList<>();
            for (int collisionId : collisionSet) {
                boolean found = false;
                for (HighlightedEntry entry : highlights) {
                    Marker clusteredMarker = entry.getHighlightedMarker();
                    if (clusteredMarker.getId() == collisionId) {
                        clusteredMarker.setAlpha(0);
                        updateTransactionBuilder.addMarker(clusteredMarker);
                        avgXPosition += clusteredMarker.getPosition()[0];
                        avgYPosition += clusteredMarker.getPosition()[1];
                        clusterMarkers.add(clusteredMarker);
                        found = true;
                        // A marker moving from a removed cluster into a new one leaves the restore
                        // list, so it stays hidden.
                        markersToRestore.remove(clusteredMarker);
                        break;
                    }
                }
                if (!found) {
                    notFoundCount++;
                }
            }

            // A set whose ids match no highlighted marker makes no cluster.
            if (clusterMarkers.isEmpty()) continue;
            avgXPosition /= (collisionSet.size() - notFoundCount);
            avgYPosition /= (collisionSet.size() - notFoundCount);

            ClusteredMarker cluster = new ClusteredMarker.Builder(applicationContext, this, clusterMarkers)
                    .setPosition(avgXPosition, avgYPosition)
                    .build();
            updateTransactionBuilder.addMarker(cluster);
            clusterSets.add(new ClusterSet(cluster, collisionSet));
        }

        // Markers freed from removed clusters become fully opaque again.
        for (Marker marker : markersToRestore) {
            marker.setAlpha(1.0f);
            updateTransactionBuilder.addMarker(marker);
        }

        transactions.add(updateTransactionBuilder.build());
        transactions.add(removeTransactionBuilder.build());
        return transactions;
    }

    /**
     * Applies with zero duration and puts each source marker back to the alpha recorded when its
     * entry was created.
     */
    ArrayList<Transaction> buildResetTransactions()
    {
        Transaction.Builder updateTransactionBuilder = new Transaction.Builder().setAnimationDuration(0).setType(Transaction.Type.UPDATE);
        Transaction.Builder removeTransactionBuilder = new Transaction.Builder().setAnimationDuration(0).setType(Transaction.Type.REMOVE);
        ArrayList<Transaction> transactions = new ArrayList<>();
        for (ClusterSet set : clusterSets) {
            removeTransactionBuilder.addMarker(set.clusteredMarker);
        }
        for (HighlightedEntry highlight : highlights) {
            removeTransactionBuilder.addMarker(highlight.getHighlightedMarker());
            Marker sourceMarker = highlight.getMarker();
            sourceMarker.setAlpha(highlight.getOriginalAlpha());
            updateTransactionBuilder.addMarker(sourceMarker);
        }

        transactions.add(updateTransactionBuilder.build());
        transactions.add(removeTransactionBuilder.build());

        return transactions;
    }

    class HighlightedEntry
    {
        private Marker marker;
        private Marker highlightedMarker;
        private float originalAlpha;

        HighlightedEntry(Marker marker, Marker highlightedMarker)
        {
            this.marker = marker;
            this.highlightedMarker = highlightedMarker;
            // Recorded once, when the entry is created, and restored by buildResetTransactions.
            this.originalAlpha = marker.getAlpha();
        }

        Marker getMarker()
        {
            return marker;
        }

        Marker getHighlightedMarker()
        {
            return this.highlightedMarker;
        }

        float getOriginalAlpha()
        {
            return this.originalAlpha;
        }
    }

    /**
     * Pairs a cluster with the id list it came from, so later reports can be matched against it.
     */
    class ClusterSet
    {
        private ArrayList<Integer> collisionIds;
        private ClusteredMarker clusteredMarker;

        ClusterSet(ClusteredMarker clusteredMarker, ArrayList<Integer> collisionIds)
        {
            this.clusteredMarker = clusteredMarker;
            this.collisionIds = collisionIds;
        }
    }

    /**
     * The constructor rejects a null list, but setHighlightedMarkers accepts any list; build
     * attaches no listener.
     */
    public static class Builder
    {
        private ArrayList<Marker> markers;
        public Builder(ArrayList<Marker> markersToHighlight)
        {
            if (markersToHighlight != null) {
                markers = markersToHighlight;
            } else {
                throw new UnsupportedOperationException("Must pass a non-null markersToHighlight object to HighlightMarkersBuilder()");
            }
        }

        public Builder setHighlightedMarkers(ArrayList<Marker> markers)
        {
            this.markers = markers;
            return this;
        }

        public HighlightedMarkers build()
        {
            return new HighlightedMarkers(markers);
        }
    }
}
