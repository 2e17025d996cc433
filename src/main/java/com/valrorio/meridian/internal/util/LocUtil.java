/*
 * Location helpers: building a Location from coordinates, summing the length of a flat point path,
 * and computing the bearing between latitude/longitude points.
 */
package com.valrorio.meridian.internal.util;

import android.graphics.PointF;
import android.location.Location;

public class LocUtil {
    public static Location fromLatLon(double latitude, double longitude) {
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

    public static float distOfPointPath(int... point) {
        // Values are x,y pairs, so fewer than two points (four ints) have no length. For example,
        // (0,0,3,4) gives one step of 5. An odd trailing value is ignored.
        if (point.length <= 3) return 0f;

        int xlen;
        int ylen;

        float dist = 0f;
        for (int i = 3; i<point.length; i+=2) {
            xlen = point[i-1]-point[i-3];
            ylen = point[i]-point[i-2];
            dist += Math.sqrt((xlen*xlen)+(ylen*ylen));
        }
        return dist;
    }

    public static float bearingFromLatLonPoints(PointF a, PointF b ) {
        // Latitude is read from x and longitude from y. The great-circle initial bearing is
        // returned in radians within [-PI, PI).
        double lat1 = Math.toRadians(a.x);
        double lat2 = Math.toRadians(b.x);
        double deltaLong = Math.toRadians(b.y-a.y);
        double x = Math.cos( lat1 ) * Math.sin( lat2 ) - Math.sin( lat1 )
                * Math.cos( lat2 ) * Math.cos( deltaLong );
        double y = Math.sin( deltaLong ) * Math.cos( lat2 );
        double bearingAngle = Math.atan2( y, x );
        double bearing = Geom.normalizeRadians( bearingAngle );
        return (float) bearing;
    }
}
