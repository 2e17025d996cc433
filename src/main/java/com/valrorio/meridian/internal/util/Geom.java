/*
 * Plane and angle helpers for map work: point distances, projecting a point onto a segment,
 * wrapping radians, segment headings, magnetic declination and the gap between two angles.
 */
package com.valrorio.meridian.internal.util;

import android.graphics.PointF;
import android.hardware.GeomagneticField;

import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.maps.MapInfo;

public class Geom {
    private static double twoPi = 2 * Math.PI;

    public static double distanceBetweenTwoPoints(PointF v1, PointF v2) {
        return Math.sqrt(distanceBetweenTwoPointsSquared(v1, v2));
    }

    public static float distanceBetweenTwoPointsSquared(PointF v1, PointF v2) {
        float x = (v2.x - v1.x);
        float y = (v2.y - v1.y);
        return (x * x) + (y * y);
    }

    // Projects the point onto the segment l1-l2, clamped to the segment's ends
    public static PointF closestPointAlongLineToPoint(PointF l1, PointF l2, PointF point) {
        double l2lenSq = distanceBetweenTwoPointsSquared(l1, l2);
        // A zero-length segment has no direction, so l1 itself is returned, the same object and
        // not a copy.
        if (l2lenSq == 0) {
            return l1;
        }

        // t is the projection's fraction along the segment. For example, l1 (0,0), l2 (10,0) and
        // point (4,5) give t = 40/100 = 0.4 and the result (4,0).
        double t = ((point.x - l1.x) * (l2.x - l1.x) + (point.y - l1.y) * (l2.y - l1.y)) / l2lenSq;
        if (t < 0) {
            return l1;
        } else if (t > 1) {
            return l2;
        }

        return new PointF((float) (l1.x + t * (l2.x - l1.x)),
                (float) (l1.y + t * (l2.y - l1.y)));
    }

    /**
     * Normalize an radian angle to be between -PI and PI.
     *
     * @param unNormalizedRadians Angle to normalize, in radians.
     * @return a normalized angle.
     */
    public static double normalizeRadians(double unNormalizedRadians) {
        double normalizedRadians = unNormalizedRadians;
        // Shifts by whole turns into [-PI, PI). For example, 4 gives floor(7.14/6.28) = 1, so the
        // result is 4 - 6.28 = -2.28. PI itself maps to -PI.
        normalizedRadians -= twoPi * Math.floor((normalizedRadians + Math.PI) / (twoPi));
        return normalizedRadians;
    }

    public static double getDeclination(MeridianLocation loc, MapInfo mapInfo) {
        double declination = 0;
        if (loc != null && mapInfo != null) {
            PointF pt = loc.getPoint();
            // The point's x is passed as latitude and its y as longitude, at zero altitude. The
            // result is in degrees, and it is 0 when either argument is null.
            PointF latlong = mapInfo.mapPointLatLong(pt.x, pt.y);
            GeomagneticField field = new GeomagneticField(latlong.x, latlong.y, 0, System.currentTimeMillis());
            declination = field.getDeclination();
        }
        return declination;
    }

    public static double getLineOrientation(PointF start, PointF end) {
        // Adding PI/2 makes a segment pointing toward negative y give 0. For example, (0,0) to
        // (0,-1) gives -PI/2 + PI/2 = 0.
        return Math.atan2(end.y - start.y, end.x - start.x) + Math.PI / 2d;
    }

    public static double getDifferenceBetweenAngles(double firstAngle, double secondAngle) {
        // The result is the smaller gap in degrees, from 0 to 180. For example, 350 and 10 give
        // 340, which is reported as 20.
        double difference = Math.abs(secondAngle - firstAngle) % 360;
        if (difference > 180) {
            difference = 360 - difference;
        }
        return difference;
    }
}
