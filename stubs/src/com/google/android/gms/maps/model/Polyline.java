/*
 * Stand-in for the Google Maps Android API (not served by any reachable registry): only what the
 * app calls. It draws no map tiles; it keeps what it is given so that the screen and tests can
 * read it.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private List<LatLng> m_points;
	private final int m_nColor;

	public Polyline(List<LatLng> points, int color) {
		m_points = new ArrayList<LatLng>(points);
		m_nColor = color;
	}

	public void setPoints(List<LatLng> points) {
		m_points = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(m_points);
	}

	public int getColor() {
		return m_nColor;
	}
}
