/*
 * Stand-in for the Google Maps Android API (not served by any reachable registry): only what the
 * app calls. It draws no map tiles; it keeps what it is given so that the screen and tests can
 * read it.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> m_points = new ArrayList<LatLng>();
	private int m_nColor = 0xFF000000;

	public PolylineOptions add(LatLng point) {
		m_points.add(point);
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points)
			m_points.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		m_nColor = color;
		return this;
	}

	/** The stand-in draws no lines, so the width is not kept. */
	public PolylineOptions width(float width) {
		return this;
	}

	public List<LatLng> getPoints() {
		return m_points;
	}

	public int getColor() {
		return m_nColor;
	}
}
