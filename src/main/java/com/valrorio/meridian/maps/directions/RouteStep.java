/*
 * Parses one step of a directions response: its map key, instruction text, comma-separated
 * coordinate list, distance and optional icon. It also caches the path's bounding rect, which is
 * rebuilt after deserialization because that field is transient. The heading and segment count are
 * worked out from the path points on demand. updatingDistance starts equal to distance and can
 * later be changed through its setter.
 */
package com.valrorio.meridian.maps.directions;

import android.graphics.RectF;

import com.valrorio.meridian.editor.EditorKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RouteStep consists of an instruction for the user, as well as a path that is
 * mapped on a given MapInfo.
 *
 * @see com.valrorio.meridian.maps.directions.Route
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class RouteStep implements Serializable {
    private static final long serialVersionUID = 0L;

    private String instructions;
    private String icon;
    private String notice;
    private EditorKey mapKey;
    private float distance;
    // Starts equal to distance in fromJSONObject; after that only the setter changes it.
    private float updatingDistance;
    // Values alternate x then y in map coordinates.
    private float[] pathPoints; // points to draw min width is 4
    private transient RectF pathRect; // rect encapsulating path points for updating camera
						 // the field is declared transient to avoid serialization of
						 // recomputable cache value serialization

    public static RouteStep fromJSONObject(JSONObject jsonObject, EditorKey appKey) throws JSONException {
        RouteStep step = new RouteStep();
        // The map key is built from the step's map_id together with the given app key.
        step.mapKey = new EditorKey(jsonObject.getString("map_id"), appKey);
        step.instructions = jsonObject.getString("text");
        // For example, "1,2,3,4" becomes [1,2,3,4]; an empty or non-numeric piece makes
        // Float.parseFloat throw NumberFormatException.
        step.pathPoints = parsePoints(jsonObject.getString("points"));
        step.pathRect = computeBounds(step.pathPoints);
        step.distance = (float) jsonObject.getDouble("distance");
        step.updatingDistance = step.distance;
        // org.json's isNull is true both for a JSON null and for a missing key, so either case
        // leaves icon null.
        if (jsonObject.isNull("icon")) {
            step.icon = null;
        } else {
            step.icon = jsonObject.getString("icon");
        }
        return step;
    }


    private static float[] parsePoints(String pointsJSON) {
        String[] pointStrings = pointsJSON.split(",");
        float[] points = new float[pointStrings.length];
        for (int i = 0; i < pointStrings.length; ++i) {
            points[i] = Float.parseFloat(pointStrings[i]);
        }
        return points;
    }
    
    private static RectF computeBounds(float[] points) {
        // Because the max values start at 0, the rect's right and bottom never fall below 0. An
        // empty array gives MAX_VALUE for left and top.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
        // Reads x,y pairs and skips an odd trailing value; for example, [2,5,8,1] gives the rect
        // (2,1,8,5).
        for (int i = 0; i < points.length-1; i+=2) {
            float x = points[i];
            float y = points[i+1];
            if (x > maxX) {
                maxX = x;
            }
            if (y > maxY) {
                maxY = y;
            }
            if (x < minX) {
                minX = x;
            }
            if (y < minY) {
                minY = y;
            }
        }
        return new RectF(minX, minY, maxX, maxY);
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // pathRect is transient, so it is not stored and must be rebuilt from the restored points.
        this.pathRect = computeBounds(pathPoints);
    }
    
    /**
     * Returns the heading for a route line
     *
     * @return a heading in radians
     */
    public float getHeading() {
        // Fewer than two points give no direction, so 0 is returned.
        if (pathPoints.length < 4) {
            return 0;
        }
        float startX = pathPoints[0];
        float startY = pathPoints[1];
        double endX = pathPoints[pathPoints.length-2];
        double endY = pathPoints[pathPoints.length-1];

        double radians = Math.atan2(endY - startY, endX - startX);
        // Takes the angle from the first to the last point, then negates it and shifts it by a
        // quarter turn. Example: a path from (0,0) to (1,0) gives -π/2, and a path from (0,0) to
        // (0,1) gives -π.
        return (float) -(radians + Math.PI/2);
    }

    /**
     * Gets the kit-compatible rect for this route segment
     * @return the RectF
     */
    public RectF getPathRect() {
        return pathRect;
    }
    
    /**
     * Returns the total number of segments in the route step
     * @return the total number of segments
     */
    public int getPathSegmentCount() {
        // Example: 6 floats make 3 points, which gives 2 segments; a single point gives 0.
        return (getPathPoints().length/2 - 1);
    }
    
    /**
     * Returns the instructions for this step
     * @return The instructions
     */
    public String getInstructions() {
        return instructions;
    }

    /**
     * Returns the icon key
     * @return the String
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Returns the notice for this step
     * @return the String
     */
    public String getNotice() {
        return notice;
    }

    /**
     * Returns the map key for this step
     * @return {@link com.valrorio.meridian.editor.EditorKey}
     */
    public EditorKey getMapKey() {
        return mapKey;
    }

    /**
     * Returns a list of points corresponding to this step.
     *
     * The format of the points list is: <br/>
     *
     *  0:      x1<br/>
     *  1:      y1<br/>
     *  2:      x2<br/>
     *  3:      y2<br/>
     *  ...<br/>
     *  2n-2:   xn<br/>
     *  2n-1:   yn<br/>
     *
     * @return an array of points in order
     */
    public float[] getPathPoints() {
        return pathPoints;
    }

    public float getDistance() {
        return distance;
    }

    // Changes only the updating value; the parsed distance stays the same.
    public void setUpdatingDistance(float updatingDistance) {
        this.updatingDistance = updatingDistance;
    }

    public float getUpdatingDistance() {
        return updatingDistance;
    }
}
