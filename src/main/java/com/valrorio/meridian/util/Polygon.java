package com.valrorio.meridian.util;

import android.graphics.Path;
import android.graphics.PointF;

import com.valrorio.meridian.internal.util.Geom;
import com.valrorio.meridian.log.MeridianLogger;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
    private final Path path;
    private final ArrayList<PointF> points;
    private static MeridianLogger logger = MeridianLogger.forTag("Polygon").andFeature(MeridianLogger.Feature.LOCATION);

    /**
     * Convenience class for storing and comparing to a polygon.
     *
     * @param points the polygon's vertices, in order.
     */
    public Polygon(ArrayList<PointF> points) {
        // The list is kept, not copied; later edits to it change contains() but not the path
        // already built.
        this.points = points;

        path = new Path();
        if(points.size() > 0) {
            path.moveTo(points.get(0).x, points.get(0).y);

            for(int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
    }

    /**
     * Constructs a deep copy of another polygon.
     * @param polygon the polygon to duplicate
     * @return a new polygon.
     */
    public static Polygon fromPolygon(Polygon polygon) {
        if(polygon == null) {
            return null;
        }
        ArrayList<PointF> pointfs = new ArrayList<>(polygon.points.size());
        for(int i = 0; i < polygon.points.size(); i++) {
            pointfs.add(new PointF(polygon.points.get(i).x, polygon.points.get(i).y));
        }
        return new Polygon(pointfs);
    }

    /**
     * Parses a polygon from comma-separated coordinates.
     *
     * @param pointsCSV Floats as CSV string, as x,y pairs.
     */
    public static Polygon fromCSVPoints(String pointsCSV) {
        if(Strings.isNullOrEmpty(pointsCSV)) {
            return null;
        }
        String[] pointsString = pointsCSV.split(",");
        // Needs at least two x,y pairs and an even count; "0,0,10,0,10,10" gives three points.
        // split drops trailing empty tokens, so "1,2,3,4," passes.
        if(pointsString.length < 4 || (pointsString.length % 2) != 0) {
            return null;
        }

        try {
            ArrayList<PointF> points = new ArrayList<>(pointsString.length/2);
            for(int i = 0; i < pointsString.length; i += 2) {
                float x = Float.valueOf(pointsString[i]);
                float y = Float.valueOf(pointsString[i+1]);
                points.add(new PointF(x, y));
            }

            return new Polygon(points);
        } catch (NumberFormatException e) {
            logger.d("PolygonParseError", "Failed to parse polygon.(%s)", pointsCSV, e);
            return null;
        }
    }

    /**
     * @return the polygon's points as CSV string, or null if its points are not set
     */
    public String toCSVPoints() {
        if (points == null || points.size() < 1) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (PointF p : points) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // A single point gives two numbers, which fromCSVPoints rejects.
            sb.append(p.x).append(',').append(p.y);
        }
        return sb.toString();
    }

    /**
     * Determines if an x/y pair is inside the polygon.
     */
    public boolean contains(float x, float y) {
        // j trails i as the previous vertex and starts at the last one, so the closing edge is
        // included. An empty list gives false.
        int j = points.size() - 1;
        boolean oddNodes = false;

        for (int i = 0; i < points.size(); i++) {
            // Even-odd ray cast that counts edges crossing the horizontal line through (x, y) to
            // the left of x. The half-open test (one end below y, the other at or above it) counts
            // a vertex on that line once and never admits a horizontal edge, so the division
            // cannot be by zero.
            if ((points.get(i).y < y && points.get(j).y >= y || points.get(j).y < y && points.get(i).y >= y) &&
                    (points.get(i).x + (y - points.get(i).y) / (points.get(j).y - points.get(i).y) * (points.get(j).x - points.get(i).x) < x)) {
                oddNodes = !oddNodes;
            }
            j=i;
        }
        return oddNodes;
    }

    public boolean containsPoint(PointF point) {
        return contains(point.x, point.y);
    }

    /**
     * Given a point, finds the closest point on any line of the polygon
     * @param point The point we're starting from
     * @return the closest point on any line of the polygon
     */
    public PointF findClosestPointFromPoint(PointF point) {
        PointF closestPoint = new PointF();
        float bestDist = Float.MAX_VALUE;

        if (points.size() > 1) {
            // Consecutive vertex pairs are tested, and i == size wraps to 0 for the edge from the
            // last vertex back to the first. With no points the result is (0, 0).
            for (int i = 1; i <= points.size(); i++) {
                PointF newPoint = Geom.closestPointAlongLineToPoint(points.get(i - 1), points.get(i % points.size()),
                        point);
                float testDist = (float) Geom.distanceBetweenTwoPoints(point, newPoint);

                if (testDist < bestDist) {
                    closestPoint.set(newPoint);
                    bestDist = testDist;
                }
            }
        } else if (points.size() == 1) {
            closestPoint.set(points.get(0));
        }

        return closestPoint;
    }

    public Path getPath() {
        return path;
    }

    public List<PointF> getPoints() {
        return this.points;
    }

    public static float[] getPolygonAsPoints(Polygon polygon) {
        if (polygon == null || polygon.getPoints() == null)
            return null;

        int length = polygon.getPoints().size();
        if (length == 0) return null;
        // Layout is [count, x0, y0, x1, y1, ...]; three points give 7 floats with [0] = 3.
        float[] returnArray = new float[length * 2 + 1];
        returnArray[0] = length;
        PointF p;

        for (int i = 0; i < length; i++) {
            p = polygon.getPoints().get(i);
            returnArray[i*2 + 1] = p.x;
            returnArray[i*2 + 2] = p.y;
        }

        return returnArray;
    }
}
