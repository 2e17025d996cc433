/*
 * Builds a route from a directions JSON response, keeps its ordered steps with totals and endpoint
 * info, and answers drawing and progress questions about it. fromJSONObject parses each step
 * through RouteStep.fromJSONObject and takes the source and destination maps from the first and
 * last step. The drawing helpers filter or join step path points by map key, or work out segment
 * index ranges for one step. getAutoAdvanceInfo fills in a missing origin from the live location,
 * then builds an AutoAdvanceInfo. That object uses PathSnapper to snap the location onto the
 * nearest step on the same map, decides whether to move on to the next step, and decides whether
 * to reroute. Distances in map units are divided by the map's units per meter before they are
 * compared with the shared Meridian thresholds in meters.
 */
package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Geom;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.locationsharing.Location;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Route consists of one or more {@link RouteStep}s that together provide directions
 * from an origin location to a destination location.
 */
@SuppressWarnings("WeakerAccess")
public class Route implements Serializable {

    private static final long serialVersionUID = 0L;
    private static final MeridianLogger logger = MeridianLogger.forTag("Route").andFeature(MeridianLogger.Feature.DIRECTIONS);

    /**
     * Only fromJSONObject assigns this list, so on a Route built any other way it stays null and
     * the step helpers below would throw.
     */
    private List<RouteStep> steps;
    private float distance; // distance in meters of the total route
    private EditorKey sourceMap; // the map key that contains route's source location
    private EditorKey destinationMap; // the map key that contains route's destination location
    private double expectedTravelTime; // time is seconds to walk route
    private TransportType transportType;
    private Placemark nearestPlacemarkToOrigin;
    private Placemark nearestPlacemarkToDestination;

    /**
     * May be null from the parser; getAutoAdvanceInfo then fills it from the first live location
     * it receives and keeps it for later calls.
     */
    private DirectionsSource.MapPoint originInfo;
    private DirectionsDestination.MapPoint destinationInfo;

    /**
     * A helper class for auto-advancing holding information based on user's current snapped position.
     * Will tell you whether a user has completed their current step and what step index
     * they have completed.
     */
    public static class AutoAdvanceInfo {
        /**
         * Stays at (0,0) when the location has no map key or point. Otherwise it starts at the raw
         * location and is replaced only by a snapped or advanced point.
         */
        private final PointF snappedPoint;
        /**
         * Index of the step judged nearest to the location; stays 0 when no step lies on the
         * location's map.
         */
        private int autoAdvanceIndex;
        private Boolean shouldReroute;
        /**
         * Holds one slot per step. A slot stays NaN unless the location snapped onto that step, in
         * which case it holds the remaining path length in map units.
         */
        private final ArrayList<Double> distancesToTransitions;

        /**
         * All the work happens here, in order: nearest-step search with snapping, possible advance
         * to the next step, distance-from-route reroute check, then a check on whether a moving
         * destination has moved.
         */
        private AutoAdvanceInfo(MeridianLocation location, List<RouteStep> steps, MapInfo currentMap, DirectionsSource.MapPoint sourceLocation, DirectionsDestination.MapPoint destinationLocation) {
            snappedPoint = new PointF(0, 0);
            autoAdvanceIndex = 0;
            shouldReroute = false;
            distancesToTransitions = new ArrayList<>(Collections.nCopies(steps.size(), Double.NaN));
            // An early return keeps the defaults: index 0, no reroute, point (0,0), all distances
            // NaN.
            if (location.getMapKey() == null || location.getPoint() == null) {
                return;
            }
            snappedPoint.set(location.getPoint());

            // Let's find the RouteStep that is nearest to the current location
            double stepDistanceMeters;
            // Starts at MAX_VALUE so the first step on the current map always wins. If no step is
            // on this map, the value stays at MAX_VALUE and the reroute check below fires.
            double minDistanceMeters = Double.MAX_VALUE;
            PathSnapper pathSnapper = null;
            for (RouteStep step : steps) {
                if (step.getMapKey() == null || !step.getMapKey().equals(location.getMapKey())) {
                    continue;
                }
                pathSnapper = new PathSnapper(location.getPoint(), step.getPathPoints());
                // PathSnapper works in map units, so dividing converts to meters; for example, 30
                // units at 10 units per meter gives 3 m.
                stepDistanceMeters = pathSnapper.getMinDistance() / currentMap.getUnitsPerMeter();
                // Because the test uses <=, a later step at exactly the same distance replaces an
                // earlier one.
                if (stepDistanceMeters <= minDistanceMeters) {
                    autoAdvanceIndex = steps.indexOf(step);
                    if (stepDistanceMeters < Meridian.getShared().getRouteSnapDistance()) {
                        // only snap to the path when the location is close enough to it
                        snappedPoint.set(pathSnapper.getClosestPoint());
                        // The value is stored in map units, not meters, under the index of the
                        // chosen step.
                        distancesToTransitions.set(steps.indexOf(step),pathSnapper.getRemainingDistance());
                    }
                    minDistanceMeters = stepDistanceMeters;
                }
            }

            // if we have another step and are near its beginning, let's increment the step to it
            if (autoAdvanceIndex + 1 < steps.size()) {
                RouteStep currentStep = steps.get(autoAdvanceIndex);
                RouteStep upcomingStep = steps.get(autoAdvanceIndex + 1);
                float[] upcomingPathPoints = upcomingStep.getPathPoints();
                // The first x,y pair of the next step is the point the user must be near to
                // advance.
                PointF upcomingPoint = new PointF(upcomingPathPoints[0], upcomingPathPoints[1]);
                //We don't want floor changes to be auto advanced
                if (upcomingStep.getMapKey() != null && upcomingStep.getMapKey().equals(currentStep.getMapKey())) {
                    // Check the distance from the live location to the start of the next step
                    float distanceToStart = (float) (Geom.distanceBetweenTwoPoints(location.getPoint(), upcomingPoint) / currentMap.getUnitsPerMeter());
                    // You must be within 15% of the total step distance to the
                    // beginning of the next step, and your current distance (if the path had continued)
                    // must be less than autoAdvanceThreshold
                    float threshold = Math.min(currentStep.getDistance() * 0.15f, Route.autoAdvanceThreshold);
                    // With a 20 m step the threshold is min(3, 6.1) = 3 m; with a 100 m step it is
                    // min(15, 6.1) = 6.1 m.
                    if (distanceToStart < threshold) {
                        autoAdvanceIndex++;
                        // After advancing, the reported point jumps to the start of the next step
                        // instead of the snapped point on the current one.
                        snappedPoint.set(upcomingPoint);
                    }
                }
            }

            // Check how far the user is from the route.
            // If too far, it must be rerouted.
            if (minDistanceMeters > Meridian.getShared().getRerouteDistance()) {
                shouldReroute = true;
                RouteStep firstStep = steps.get(0);
                float[] firstPathPoints = firstStep.getPathPoints();
                PointF firstPoint = new PointF(firstPathPoints[0], firstPathPoints[1]);

                // The exception applies only when the location, the origin and the first step all
                // share one map.
                if (location.getMapKey() != null && location.getMapKey().equals(sourceLocation.getMapKey()) && location.getMapKey().equals(firstStep.getMapKey())) {
                    // Finds the point closest to the user on the line from the requested origin to
                    // the first route point, covering the stretch walked before the route begins.
                    PointF closestStartPoint = Geom.closestPointAlongLineToPoint(sourceLocation.getPoint(), firstPoint, location.getPoint());
                    double distanceFromRoute = Geom.distanceBetweenTwoPoints(closestStartPoint, location.getPoint()) / currentMap.getUnitsPerMeter();
                    // no reroute while the user is still close to the line from the origin
                    // to the start of the route
                    if (distanceFromRoute <= Meridian.getShared().getRerouteDistance()) {
                        shouldReroute = false;
                    }
                }
            }

            // For a friend destination, the route was built toward the friend's initial location,
            // so movement since then can force a reroute even when the user is on the path.
            if (destinationLocation instanceof DirectionsDestination.FriendPoint) {
                DirectionsDestination.FriendPoint friendDestinationInfo = (DirectionsDestination.FriendPoint) destinationLocation;
                Location initialFriendLocation = friendDestinationInfo.getInitialLocation();
                Location newFriendLocation = friendDestinationInfo.getFriend().getLocation();
                // Returning here keeps whatever reroute decision was already made.
                if (newFriendLocation == null || newFriendLocation.getMapKey() == null) {
                    return;
                }
                //only check for distance between starting destination and current destination if they are on the same map
                if (initialFriendLocation.getMapKey().equals(newFriendLocation.getMapKey())) {
                    //if the distance between the destination that the route was originally based off of, and the current destination is greater than reroute distance, reroute
                    PointF initialPoint = new PointF(initialFriendLocation.getX().intValue(), initialFriendLocation.getY().intValue());
                    PointF newPoint = new PointF(newFriendLocation.getX().intValue(), newFriendLocation.getY().intValue());
                    double distanceMoved = Geom.distanceBetweenTwoPoints(initialPoint, newPoint) / currentMap.getUnitsPerMeter();
                    if (distanceMoved > Meridian.getShared().getRerouteDistance()) {
                        shouldReroute = true;
                    }
                } else {
                    // A friend who is now on a different map always forces a reroute, whatever the
                    // distance.
                    shouldReroute = true;
                }
            } else if (destinationLocation instanceof DirectionsDestination.TagPoint) {
                DirectionsDestination.TagPoint tagDestinationInfo = (DirectionsDestination.TagPoint) destinationLocation;
                // A tag destination follows the same rules as a friend, using the tag's initial
                // and current locations.
                MeridianLocation initialTagLocation = tagDestinationInfo.getInitialLocation();
                MeridianLocation currentTagLocation = tagDestinationInfo.getCurrentLocation();
                if (currentTagLocation == null || currentTagLocation.getMapKey() == null) {
                    return;
                }
                //only check for distance between starting destination and current destination if they are on the same map
                if (initialTagLocation.getMapKey().equals(currentTagLocation.getMapKey())) {
                    double distanceMoved = Geom.distanceBetweenTwoPoints(initialTagLocation.getPoint(), currentTagLocation.getPoint())/ currentMap.getUnitsPerMeter();
                    //If distance tag has been relocated past reroute threshold redraw route, otherwise don't
                    if (distanceMoved > Meridian.getShared().getRerouteDistance()) {
                        shouldReroute = true;
                    }
                } else {
                    // As with friends, a tag that moved to another map always forces a reroute.
                    shouldReroute = true;
                }
            }
        }

        /**
         * Get the index of the step that we think has been completed based on the current
         * user's position.
         *
         * @return The index of the step
         */
        public int getAutoAdvanceIndex() {
            // Can be one more than the nearest step's index when the user is close to the start of
            // the next step on the same map.
            return autoAdvanceIndex;
        }

        /**
         * Returns true if the current success point is far enough away from the original route
         * that it should be recalculated.
         *
         * @return true if reroute is needed
         */
        public Boolean getShouldReroute() {
            // Set either by distance from the route or by a moved friend or tag destination.
            return shouldReroute;
        }

        /**
         * Gets the snapped success point based on the current user's position.
         * @return the snapped point or (0,0) if a navigation location without a map key is used
         */
        public PointF getPoint() {
            // Returns the live internal object, so changes a caller makes to it are visible
            // through this instance.
            return snappedPoint;
        }

        /**
         * Get the distance to the end of the step at the given index.
         *
         * @return double
         */
        public double getDistanceToStepTransition(int stepIndex) {
            // Returns NaN for steps the location did not snap onto; an index outside the step list
            // throws IndexOutOfBoundsException.
            return distancesToTransitions.get(stepIndex);
        }
    }

    /**
     * Upper limit, in meters, on the distance to the next step's start that allows an
     * auto-advance; it is static and shared by every route.
     */
    private static float autoAdvanceThreshold = 6.1f;

    /**
     * Reads the total distance, time, type and steps; getDouble, getString and getJSONArray throw
     * JSONException when a key is missing. The placemark fields are optional.
     */
    public static Route fromJSONObject(JSONObject jsonObject, EditorKey appKey, DirectionsSource.MapPoint originInfo, DirectionsDestination.MapPoint destinationInfo) throws JSONException {
        Route route = new Route();
        route.distance = (float) jsonObject.getDouble("distance");
        route.expectedTravelTime = jsonObject.getDouble("time");
        String transportType = jsonObject.getString("type");
        // A type other than walking or accessible leaves transportType null.
        if (transportType.equals("walking")) {
            route.transportType = TransportType.WALKING;
        } else if (transportType.equals("accessible")) {
            route.transportType = TransportType.ACCESSIBLE;
        }
        route.originInfo = originInfo;
        route.destinationInfo = destinationInfo;
        route.steps = new ArrayList<>();
        JSONArray stepsJSON = jsonObject.getJSONArray("steps");
        for (int i = 0; i < stepsJSON.length(); i++) {
            route.steps.add(RouteStep.fromJSONObject(stepsJSON.getJSONObject(i), appKey));
        }
        // With no steps, the source map, destination map and both placemarks stay null.
        if (route.steps.size() > 0) {
            route.sourceMap = route.steps.get(0).getMapKey();
            if (jsonObject.has("from_placemark_id")) {
                route.nearestPlacemarkToOrigin = new Placemark();
                // The placemark key is tied to the first step's map, and a missing name becomes an
                // empty string.
                route.nearestPlacemarkToOrigin.setKey(EditorKey.forPlacemark(jsonObject.optString("from_placemark_id"), route.sourceMap));
                route.nearestPlacemarkToOrigin.setName(jsonObject.optString("from_placemark_name", ""));
            }
            route.destinationMap = route.steps.get(route.steps.size()-1).getMapKey();
            if (jsonObject.has("to_placemark_id")) {
                route.nearestPlacemarkToDestination = new Placemark();
                route.nearestPlacemarkToDestination.setKey(EditorKey.forPlacemark(jsonObject.optString("to_placemark_id"), route.destinationMap));
                route.nearestPlacemarkToDestination.setName(jsonObject.optString("to_placemark_name", ""));
            }
        }
        return route;
    }

    /**
     * Gets the indexes of the route segments to be drawn for the provided step on the given route.
     *
     * @param currentStep the current step being traversed
     * @return the index of the first segment to be drawn at index 0 and index of the last segment drawn at index 1
     */
    public static int[] getIndexesForStepInRoute(RouteStep currentStep, Route route) {
        int[] segmentIndexes = new int[2];
        EditorKey lastMapKey = null;
        for (RouteStep step : route.getSteps()) {
            // don't count segments on past floors if the route has floor changes
            if (lastMapKey != null && !lastMapKey.equals(step.getMapKey())) {
                segmentIndexes[0] = 0;
            }
            // Steps are compared by identity, so a step from another route or an equal copy is
            // never found.
            if (step == currentStep) {
                segmentIndexes[1] += segmentIndexes[0] + step.getPathSegmentCount();
                break;
            }
            // don't draw on past floors if the route has floor changes
            if (lastMapKey != null && !lastMapKey.equals(step.getMapKey())) {
                // The first step on a new map seeds the count with its own segments, not with the
                // running total.
                segmentIndexes[0] = step.getPathSegmentCount();
            } else {
                segmentIndexes[0] += step.getPathSegmentCount();
            }
            lastMapKey = step.getMapKey();
        }
        // Returns null when the step was not found, or when neither it nor the steps before it on
        // its map have segments, such as a single-point path as the first step on a map.
        return segmentIndexes[1] == 0 ? null : segmentIndexes;
    }

    public List<RouteStep> getSteps() {
        return steps;
    }

    /**
     * Return only those RouteSteps that are on the provided map.
     *
     * @param mapKey as converted using {@link com.valrorio.meridian.editor.EditorKey}
     * @return the {@link com.valrorio.meridian.maps.directions.RouteStep}s or null
     */
    public List<RouteStep> getStepsForMapKey(EditorKey mapKey) {
        ArrayList<RouteStep> filteredSteps = new ArrayList<>();
        for (RouteStep step : getSteps()) {
            // Keeps the original step order, so the filtered list follows the route's direction.
            if (step.getMapKey().equals(mapKey)) {
                filteredSteps.add(step);
            }
        }
        // Returns null, not an empty list, when no step is on the map; getPointsFor relies on
        // this.
        return filteredSteps.size() > 0 ? filteredSteps : null;
    }

    /**
     * Gets the list of points on the provided map.
     *
     * @param mapKey the key of the map to retrieve points for
     * @return an array points that can be cast to PointF objects. Each PointF object representing
     * a corner of the route. - You could also get the list of steps associated to this map and
     * perform your own calculations.
     */
    public float[] getPointsFor(EditorKey mapKey) {
        // Joins all path points on this map into one flat x,y array in route order.
        List<RouteStep> stepsForMapKey = getStepsForMapKey(mapKey);
        if (stepsForMapKey == null) {
            return new float[0];
        }

        int pointsCount = 0;
        for (RouteStep step : stepsForMapKey) {
            pointsCount += step.getPathPoints().length;
        }
        // consecutive steps share a point, so the first point of every step after the first is skipped
        pointsCount -= (stepsForMapKey.size() - 1) * 2;

        // Example: two steps of three points each give 12 - 2 = 10 floats, which is five points.
        float[] pointsForMap = new float[pointsCount];

        int i = 0;
        for (int j = 0; j < stepsForMapKey.size(); j++) {
            RouteStep step = stepsForMapKey.get(j);
            for (int k = 0; k < step.getPathPoints().length; k++) {
                // The first x,y pair of every step after the first one is dropped, which matches
                // the size counted above.
                if (j == 0 || k >= 2) {
                    pointsForMap[i++] = step.getPathPoints()[k];
                }
            }
        }
        return pointsForMap;
    }

    /**
     * Get the step points for a particular map with multiple steps separated into their own array.
     *
     * @param mapKey the key of the map
     * @return the point array masked with null for non-active RouteSteps
     */
    public float[][] getSegmentedPointsFor(@NonNull EditorKey mapKey) {
        // Each slot lines up with the step at the same index in the route, so callers can tell
        // which step each array belongs to.
        float[][] points = new float[steps.size()][];
        for (int i = 0; i < steps.size(); i++) {
            RouteStep step = steps.get(i);
            if (mapKey.equals(step.getMapKey())) {
                // Copies the points so a caller changing the returned array cannot alter the
                // step's own path.
                points[i] = Arrays.copyOf(step.getPathPoints(), step.getPathPoints().length);
            } else {
                points[i] = null;
            }
        }
        return points;
    }

    public int[] getIndexesForStep(RouteStep step) {
        return getIndexesForStepInRoute(step, this);
    }

    /**
     * Returns {@link Route.AutoAdvanceInfo}, which you can use to monitor your user's progress
     * on the route.
     *
     * @param location   the user's live location
     * @param currentMap the user's current map
     * @return {@link com.valrorio.meridian.maps.directions.Route.AutoAdvanceInfo}
     */
    public AutoAdvanceInfo getAutoAdvanceInfo(MeridianLocation location, MapInfo currentMap) {
        // Fills in the origin only once; the live location of that first call stays as the origin
        // for all later calls on this route.
        if (originInfo == null) {
            originInfo = new DirectionsSource.MapPoint();
            originInfo.setMapKey(location.getMapKey());
            //noinspection SuspiciousNameCombination
            originInfo.setPoint(location.getPoint());
        }
        return new AutoAdvanceInfo(location, steps, currentMap, originInfo, destinationInfo);
    }

    /**
     * Returns the distance of the route in meters
     *
     * @return distance in meters
     */
    public float getDistance() {
        return distance;
    }

    /**
     * Returns the map key for the source map; useful when routes contain
     * multiple maps (when used for indoor maps).
     *
     * @return {@link com.valrorio.meridian.editor.EditorKey}
     */
    public EditorKey getSourceMap() {
        return sourceMap;
    }

    /**
     * Returns the map key for the destination map; useful when routes contain
     * multiple maps (when used for indoor maps).
     *
     * @return {@link com.valrorio.meridian.editor.EditorKey}
     */
    public EditorKey getDestinationMap() {
        return destinationMap;
    }

    /**
     * Returns the total expected travel time for the route in seconds.
     *
     * @return the duration in seconds
     */
    public double getExpectedTravelTime() {
        return expectedTravelTime;
    }

    /**
     * The transport type of this route.
     *
     * @return {@link com.valrorio.meridian.maps.directions.TransportType} The transport type of this route.
     */
    public TransportType getTransportType() {
        return transportType;
    }

    /**
     * Returns the placemark nearest to the destination, if there is one.
     *
     * @return {@link com.valrorio.meridian.editor.Placemark}
     */
    public Placemark getNearestPlacemarkToDestination() {
        return nearestPlacemarkToDestination;
    }

    /**
     * Returns the placemark nearest to the origin, if there is one.
     *
     * @return {@link com.valrorio.meridian.editor.Placemark}
     */
    public Placemark getNearestPlacemarkToOrigin() {
        return nearestPlacemarkToOrigin;
    }

    /**
     * Get the info for the originally requested map point.
     *
     * @return {@link com.valrorio.meridian.maps.directions.DirectionsSource.MapPoint}
     */
    public DirectionsSource.MapPoint getOriginInfo() {
        return originInfo;
    }

    /**
     * Get the info for the originally requested destination.
     *
     * @return {@link com.valrorio.meridian.maps.directions.DirectionsDestination.MapPoint}
     */
    public DirectionsDestination.MapPoint getDestinationInfo() {
        return destinationInfo;
    }

    /**
     * Snaps a point onto a polyline, tracking the nearest point, its distance, how far along the
     * path it lies, and the path's full length, all in map units.
     */
    private static class PathSnapper {

        // the point that is closest to the original point along the path
        private PointF closestPoint = new PointF(0, 0);

        // the minimum closest distance from the original point to the path
        private double minDistance = Double.MAX_VALUE;

        // the distance along the path to the closest point
        private double distanceAlongPath = 0;

        // the total length of the path
        private double totalLength = 0;

        /**
         * Used to find the closest point and distance to the path for an arbitrary point.
         *
         * @param point the original point
         * @param pathPoints an array of points alternating between x and y, the pathPoints are pulled as pairs
         *               in order to find every segment
         */
        public PathSnapper(PointF point, float[] pathPoints) {
            // Needs at least two points (four floats) to form a segment. A single point is handled
            // below, and any other length leaves minDistance at MAX_VALUE and the closest point at
            // (0,0).
            if (pathPoints.length > 3) {
                PointF start = new PointF(0, 0);
                PointF end = new PointF(0, 0);
                // i is the index of the segment end's y, so each pass covers one segment, from
                // index i-3 to index i. Any odd trailing float is never read.
                for (int i = 3; i < pathPoints.length; i+=2) {
                    start.set(pathPoints[i - 3], pathPoints[i - 2]);
                    end.set(pathPoints[i - 1], pathPoints[i]);
                    PointF currentSegmentPoint = Geom.closestPointAlongLineToPoint(start, end, point);
                    double currentSegmentDistance = Geom.distanceBetweenTwoPoints(point, currentSegmentPoint);
                    // The strict comparison means the earlier segment wins a tie, for example at a
                    // shared corner.
                    if (currentSegmentDistance < minDistance) {
                        closestPoint.set(currentSegmentPoint);
                        minDistance = currentSegmentDistance;
                        // totalLength still excludes this segment here, so this is the length of
                        // the earlier segments plus the offset within this one.
                        distanceAlongPath = totalLength + Geom.distanceBetweenTwoPoints(start, closestPoint);
                    }
                    totalLength += Geom.distanceBetweenTwoPoints(start, end);
                }
            } else if (pathPoints.length == 2) {
                closestPoint.set(pathPoints[0], pathPoints[1]);
                // With a single point, the total length and distance along stay 0, so the
                // remaining distance is 0.
                minDistance = Geom.distanceBetweenTwoPoints(point, new PointF(pathPoints[0], pathPoints[1]));
            }
        }

        public PointF getClosestPoint() {
            return closestPoint;
        }

        public double getMinDistance() {
            return minDistance;
        }

        public double getRemainingDistance() {
            // Example: two 10-unit segments with the snap 4 units into the second give 20 - 14 =
            // 6.
            return totalLength-distanceAlongPath;
        }
    }
}
