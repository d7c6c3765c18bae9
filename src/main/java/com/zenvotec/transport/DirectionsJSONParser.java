/*
 * Turns a parsed directions reply into lists of string maps: parse walks routes, legs and steps,
 * and decodePoly turns each step's encoded polyline into absolute coordinates that parse appends
 * in order. A consumer reads entries 0 and 1 of a route's list as distance and duration, and every
 * later entry as one point.
 */
package com.zenvotec.transport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a directions reply into one list per route: the first leg's distance, its duration, then
 * the points of every step's encoded polyline as "lat"/"lng" texts.
 */
public class DirectionsJSONParser {

	public List<List<HashMap<String, String>>> parse(JSONObject directions) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = directions.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> distance = new HashMap<String, String>();
			// Distance and duration come from the first leg only; a route without legs makes
			// getJSONObject(0) throw JSONException.
			distance.put("distance", jLegs.getJSONObject(0).getJSONObject("distance").getString("text"));
			path.add(distance);
			HashMap<String, String> duration = new HashMap<String, String>();
			duration.put("duration", jLegs.getJSONObject(0).getJSONObject("duration").getString("text"));
			path.add(duration);
			for (int j = 0; j < jLegs.length(); j++) {
				JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					String strPolyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
					for (double[] point : decodePoly(strPolyline)) {
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("lat", Double.toString(point[0]));
						hm.put("lng", Double.toString(point[1]));
						path.add(hm);
					}
				}
			}
			routes.add(path);
		}
		return routes;
	}

	/** Decodes an encoded polyline into its latitude/longitude pairs. */
	private List<double[]> decodePoly(String encoded) {
		List<double[]> poly = new ArrayList<double[]>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int n = 0; n < 2; n++) {
				int b, shift = 0, result = 0;
				do {
					// Each character minus 63 is a 6-bit chunk: the low 5 bits are data, least
					// significant first, and 0x20 set means another chunk follows.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Undoes the sign folding: an odd result is negative, so 5 gives ~2 = -3 and 4
				// gives 2.
				delta[n] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			// Each pair is a delta from the previous point, so the running sums give absolute
			// values in units of 1e-5 degrees; 1234567 becomes 12.34567.
			lat += delta[0];
			lng += delta[1];
			poly.add(new double[] { lat / 1E5, lng / 1E5 });
		}
		return poly;
	}
}
