/*
 * Stand-in for the Google Maps web services the app calls (maps.googleapis.com: directions and
 * reverse geocoding), answered by the campus stand-in (see CampusServer). It knows no roads: a
 * route is the straight line between its ends, and an address is that of the nearest bus stop in
 * the data. Places farther than MAX_KM from every stop are outside the area it knows.
 */
package stubs.campus;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsService {

	static final double MAX_KM = 50;
	/** The average speed of a school bus in town, for the durations. */
	static final double KM_PER_HOUR = 25;

	private final CampusData m_data;

	MapsService(CampusData data) {
		m_data = data;
	}

	/** A "lat,lng" text as two numbers. */
	static double[] point(String latLng) {
		String[] parts = latLng.split(",");
		return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
	}

	/** The great-circle distance in kilometres. */
	static double km(double[] from, double[] to) {
		double dLat = Math.toRadians(to[0] - from[0]), dLng = Math.toRadians(to[1] - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double[] position(JSONObject stop) {
		return new double[] { CampusService.number(stop, "LocationLatitude"), CampusService.number(stop, "LocationLongitude") };
	}

	/** The stop nearest the point, or null when there are no stops. */
	JSONObject nearestStop(double[] point) {
		JSONObject nearest = null;
		for (JSONObject stop : m_data.rows("stops")) {
			if (nearest == null || km(point, position(stop)) < km(point, position(nearest)))
				nearest = stop;
		}
		return nearest;
	}

	boolean isKnownArea(double[] point) {
		JSONObject nearest = nearestStop(point);
		return nearest != null && km(point, position(nearest)) <= MAX_KM;
	}

	/** Google's encoded polyline of the points (degrees, 5 decimals). */
	static String encode(double[]... points) {
		StringBuilder encoded = new StringBuilder();
		long lLastLat = 0, lLastLng = 0;
		for (double[] point : points) {
			long lLat = Math.round(point[0] * 1E5), lLng = Math.round(point[1] * 1E5);
			for (long lDelta : new long[] { lLat - lLastLat, lLng - lLastLng }) {
				long lValue = lDelta < 0 ? ~(lDelta << 1) : lDelta << 1;
				while (lValue >= 0x20) {
					encoded.append((char) ((0x20 | (lValue & 0x1f)) + 63));
					lValue >>= 5;
				}
				encoded.append((char) (lValue + 63));
			}
			lLastLat = lLat;
			lLastLng = lLng;
		}
		return encoded.toString();
	}

	static JSONObject location(double[] point) {
		JSONObject location = new JSONObject();
		CampusData.put(location, "lat", point[0]);
		CampusData.put(location, "lng", point[1]);
		return location;
	}

	static JSONObject textAndValue(String text, long value) {
		JSONObject field = new JSONObject();
		CampusData.put(field, "text", text);
		CampusData.put(field, "value", value);
		return field;
	}

	static String answer(String status, String listName, JSONArray list) {
		JSONObject answer = new JSONObject();
		CampusData.put(answer, "status", status);
		CampusData.put(answer, listName, list);
		return answer.toString();
	}

	/** Directions from origin to destination: one route of one leg with one straight step. */
	public String directions(Params p) {
		double[] origin = point(p.get("origin")), destination = point(p.get("destination"));
		if (!isKnownArea(origin) || !isKnownArea(destination))
			return answer("ZERO_RESULTS", "routes", new JSONArray());
		double dKm = km(origin, destination);
		long lSeconds = Math.round(dKm / KM_PER_HOUR * 3600);
		JSONObject step = new JSONObject();
		JSONObject polyline = new JSONObject();
		CampusData.put(polyline, "points", encode(origin, destination));
		CampusData.put(step, "polyline", polyline);
		CampusData.put(step, "start_location", location(origin));
		CampusData.put(step, "end_location", location(destination));
		JSONObject leg = new JSONObject();
		CampusData.put(leg, "distance", textAndValue(String.format(java.util.Locale.ENGLISH, "%.1f km", dKm), Math.round(dKm * 1000)));
		CampusData.put(leg, "duration", textAndValue(Math.max(1, Math.round(lSeconds / 60.0)) + " mins", lSeconds));
		CampusData.put(leg, "start_location", location(origin));
		CampusData.put(leg, "end_location", location(destination));
		CampusData.put(leg, "steps", new JSONArray().put(step));
		JSONObject route = new JSONObject();
		CampusData.put(route, "legs", new JSONArray().put(leg));
		CampusData.put(route, "overview_polyline", polyline);
		return answer("OK", "routes", new JSONArray().put(route));
	}

	/** The address at a position ("latlng"): the nearest stop's. */
	public String geocode(Params p) {
		double[] point = point(p.get("latlng"));
		if (!isKnownArea(point))
			return answer("ZERO_RESULTS", "results", new JSONArray());
		JSONObject stop = nearestStop(point);
		JSONObject result = new JSONObject();
		CampusData.put(result, "formatted_address", stop.optString("Locations"));
		JSONObject geometry = new JSONObject();
		CampusData.put(geometry, "location", location(point));
		CampusData.put(result, "geometry", geometry);
		return answer("OK", "results", new JSONArray().put(result));
	}
}
