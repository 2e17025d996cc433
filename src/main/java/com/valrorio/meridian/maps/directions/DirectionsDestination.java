/*
 * Describes where a route should end, as one of several serializable kinds built by static
 * factories that check their arguments and throw IllegalArgumentException on bad input. A
 * placemark key, a placemark type and a point on a map each get their own subclass. Friend and tag
 * destinations extend the map-point kind: when the friend or tag is set, its location is copied
 * into the map key and coordinates, and updateInitialLocation copies it again later. Only the
 * placemark-key factory fills searchExclusions, and it fills it with that key.
 */
package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.locationsharing.Location;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DirectionsDestination implements Serializable
{
	/**
	 * Null unless set. forPlacemarkKey stores an immutable one-element list here, so code that
	 * needs to add keys must replace the list through setSearchExclusions rather than add to it.
	 */
	private List<EditorKey> searchExclusions;

	public static DirectionsDestination forPlacemarkKey(EditorKey placemarkKey)
	{
		if (placemarkKey != null) {
			PlacemarkKey d = new PlacemarkKey();
			d.setPlacemarkKey(placemarkKey);
			// Keeps the target placemark itself out of search results for this destination.
			d.setSearchExclusions(Collections.singletonList(placemarkKey));
			return d;
		} else {
			throw new IllegalArgumentException("placemarkKey parameter must not be null.");
		}
	}

	/**
	 * Builds one destination per key, in the collection's iteration order. A null element makes
	 * forPlacemarkKey throw partway through, so no partial list is ever returned.
	 */
	public static List<DirectionsDestination> forPlacemarkKeys(Collection<EditorKey> placemarkKeys)
	{
		if (placemarkKeys != null && placemarkKeys.size() > 0) {
			List<DirectionsDestination> result = new ArrayList<DirectionsDestination>();
			for (EditorKey placemarkKey : placemarkKeys) {
				result.add(forPlacemarkKey(placemarkKey));
			}
			return result;
		} else {
			throw new IllegalArgumentException("placemarkKeys parameter must not be null or of zero size.");
		}
	}

	public static DirectionsDestination forPlacemarkType(String placemarkType)
	{
		if (!Strings.isNullOrEmpty(placemarkType)) {
			PlacemarkType result = new PlacemarkType();
			result.setPlacemarkType(placemarkType);
			return result;
		} else {
			throw new IllegalArgumentException("placemarkType parameter must not be null or empty.");
		}
	}

	public static DirectionsDestination forMapPoint(EditorKey mapKey, PointF point)
	{
		if (mapKey != null) {
			// Only NaN is rejected; infinite coordinates pass this check.
			if (point != null && !Float.isNaN(point.x) && !Float.isNaN(point.y)) {
				MapPoint result = new MapPoint();
				result.setMapKey(mapKey);
				// setPointF copies x and y, so later changes to the caller's PointF do not move
				// this destination.
				result.setPointF(point);
				return result;
			} else {
				throw new IllegalArgumentException("point parameter must not be null and must have real numbers.");
			}
		} else {
			throw new IllegalArgumentException("mapKey parameter must not be null.");
		}
	}

	public static DirectionsDestination forFriend(Friend friend)
	{
		if (friend != null) {
			// Checked here because setFriend copies the map key and point only when the friend's
			// location is not null.
			if (friend.getLocation() != null && friend.getLocation().getMapKey() != null) {
				FriendPoint result = new FriendPoint();
				result.setFriend(friend);
				return result;
			} else {
				throw new IllegalArgumentException("friend must have a valid location.");
			}
		} else {
			throw new IllegalArgumentException("friend parameter must not be null.");
		}
	}

	public static DirectionsDestination forTag(TagBeacon tag)
	{
		if (tag != null) {
			if (tag.getLocation() != null && tag.getLocation().getMapKey() != null) {
				TagPoint result = new TagPoint();
				result.setTag(tag);
				return result;
			} else {
				throw new IllegalArgumentException("tag must have a valid location.");
			}
		} else {
			throw new IllegalArgumentException("tag parameter must not be null.");
		}
	}

	public List<EditorKey> getSearchExclusions()
	{
		return searchExclusions;
	}

	public void setSearchExclusions(List<EditorKey> exclusions)
	{
		searchExclusions = exclusions;
	}

	public static class PlacemarkKey extends DirectionsDestination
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

	public static class PlacemarkType extends DirectionsDestination
	{
		private String placemarkType;

		public String getPlacemarkType()
		{
			return placemarkType;
		}

		public void setPlacemarkType(String placemarkType)
		{
			this.placemarkType = placemarkType;
		}
	}

	public static class MapPoint extends DirectionsDestination
	{
		/**
		 * The point is kept as two floats. getPointF builds a new PointF on each call, so callers
		 * cannot change the stored point through the returned object.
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

		public PointF getPointF()
		{
			return new PointF(pointX, pointY);
		}

		public void setPointF(PointF point)
		{
			this.pointX = point.x;
			this.pointY = point.y;
		}
	}

	public static class FriendPoint extends MapPoint
	{
		private Friend friend;
		/**
		 * Snapshot of the friend's location taken when setFriend or updateInitialLocation last
		 * ran.
		 */
		private Location initialLocation;

		public void setFriend(Friend friend)
		{
			this.friend = friend;
			this.initialLocation = friend.getLocation();

			if (initialLocation != null) {
				this.setMapKey(initialLocation.getMapKey());
				// intValue drops the fractional part, so a location at 12.7, 3.4 becomes the point
				// 12, 3.
				this.setPointF(new PointF(initialLocation.getX().intValue(), initialLocation.getY().intValue()));
			}
		}

		public Friend getFriend()
		{
			return friend;
		}

		public Location getInitialLocation()
		{
			return initialLocation;
		}

		/**
		 * Requires setFriend to have been called first. If the friend now has no location,
		 * initialLocation becomes null but the map key and point keep their previous values.
		 */
		public void updateInitialLocation()
		{
			this.initialLocation = friend.getLocation();

			if (initialLocation != null) {
				this.setMapKey(initialLocation.getMapKey());
				this.setPointF(new PointF(initialLocation.getX().intValue(), initialLocation.getY().intValue()));
			}
		}
	}

	public static class TagPoint extends MapPoint
	{
		private TagBeacon tag;
		private MeridianLocation initialLocation;
		/**
		 * Set only by updateLocation. When present, updateInitialLocation prefers it over the
		 * tag's own location.
		 */
		private MeridianLocation currentLocation;

		public void setTag(TagBeacon tag)
		{
			this.tag = tag;
			this.initialLocation = tag.getLocation();

			if (initialLocation != null) {
				this.setMapKey(initialLocation.getMapKey());
				// Unlike FriendPoint, the point is copied without truncating the coordinates.
				this.setPointF(initialLocation.getPoint());
			}
		}

		public void updateLocation(MeridianLocation location)
		{
			this.currentLocation = location;
		}

		public void updateInitialLocation()
		{
			// currentLocation is never cleared, so once updateLocation has run, every later call
			// keeps using it instead of the tag. With no current location, setTag must have been
			// called first.
			if (currentLocation != null) {
				this.initialLocation = currentLocation;
			} else {
				this.initialLocation = tag.getLocation();
			}
			if (initialLocation != null) {
				this.setMapKey(initialLocation.getMapKey());
				this.setPointF(initialLocation.getPoint());
			}
		}

		public TagBeacon getTag()
		{
			return tag;
		}

		public MeridianLocation getInitialLocation()
		{
			return initialLocation;
		}

		public MeridianLocation getCurrentLocation()
		{
			return currentLocation;
		}
	}
}
