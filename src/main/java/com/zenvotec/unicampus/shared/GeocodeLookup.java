package com.zenvotec.unicampus.shared;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the geocoding service for the addresses at a position and gives back its JSON, or null when
 * the request fails.
 */
public class GeocodeLookup {

	public static String reverseGeocode(Double latitude, Double longitude) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL("https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ latitude + "," + longitude + "&sensor=false").openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			return KYCWSClient.read(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
