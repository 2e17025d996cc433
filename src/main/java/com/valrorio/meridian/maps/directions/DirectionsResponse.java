/*
 * Parses a JSON directions reply into a list of Route objects. The app key and the request's
 * source and destination points are passed through to each Route parser.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsResponse
{
	private List<Route> routes;

	private DirectionsResponse()
	{
	}

	public static DirectionsResponse fromJSONObject(JSONObject json,
	                                                EditorKey appKey,
	                                                DirectionsSource.MapPoint sourcePoint,
	                                                DirectionsDestination.MapPoint destinationPoint)
			throws JSONException
	{
		DirectionsResponse resp = new DirectionsResponse();

		resp.routes = new ArrayList<Route>();
		// Throws JSONException if "routes" is missing or not an array. An empty array gives an
		// empty list.
		JSONArray routes = json.getJSONArray("routes");
		for (int i = 0; i < routes.length(); i++) {
			JSONObject routeJSON = routes.getJSONObject(i);
			// Routes keep the order of the JSON array.
			Route route = Route.fromJSONObject(routeJSON, appKey, sourcePoint, destinationPoint);
			resp.routes.add(route);
		}

		return resp;
	}

	public List<Route> getRoutes()
	{
		return routes;
	}
}
