/*
 * Describes where a route starts, as either a placemark key or a point on a map. It is built by
 * static factories that reject null input and NaN coordinates with IllegalArgumentException.
 * Unlike the destination kinds, it has no search exclusions, and its point accessors are named
 * getPoint and setPoint.
 */
package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

public class DirectionsSource implements Serializable
{
	public static DirectionsSource forPlacemarkKey(EditorKey placemarkKey)
	{
		if (placemarkKey != null) {
			PlacemarkKey result = new PlacemarkKey();
			result.setPlacemarkKey(placemarkKey);
			return result;
		} else {
			throw new IllegalArgumentException("placemarkKey parameter must not be null.");
		}
	}

	public static DirectionsSource forMapPoint(EditorKey mapKey, PointF point)
	{
		if (mapKey != null) {
			// Only NaN is rejected; infinite coordinates pass.
			if (point != null && !Float.isNaN(point.x) && !Float.isNaN(point.y)) {
				MapPoint result = new MapPoint();
				result.setPoint(point);
				result.setMapKey(mapKey);
				return result;
			} else {
				throw new IllegalArgumentException("point parameter must not be null and must have real numbers.");
			}
		} else {
			throw new IllegalArgumentException("mapKey parameter must not be null.");
		}
	}

	public static class PlacemarkKey extends DirectionsSource
	{
		private EditorKey placemarkKey;

		public EditorKey getPlacemarkKey()
		{
			return placemarkKey;
		}

		public void setPlacemarkKey(EditorKey placemarkKey)
		{
			this.placemarkKey = placemarkKey;
		}
	}

	public static class MapPoint extends DirectionsSource
	{
		/**
		 * The point is stored as two floats. setPoint copies the values, and getPoint returns a
		 * new PointF on each call.
		 */
		private float pointX, pointY;
		private EditorKey mapKey;

		public EditorKey getMapKey()
		{
			return mapKey;
		}

		public void setMapKey(EditorKey mapKey)
		{
			this.mapKey = mapKey;
		}

		public PointF getPoint()
		{
			return new PointF(pointX, pointY);
		}

		public void setPoint(PointF point)
		{
			this.pointX = point.x;
			this.pointY = point.y;
		}
	}
}
