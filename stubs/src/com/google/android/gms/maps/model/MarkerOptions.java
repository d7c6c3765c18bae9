/*
 * Stand-in for the Google Maps Android API (not served by any reachable registry): only what the
 * app calls. It draws no map tiles; it keeps what it is given so that the screen and tests can
 * read it.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng m_position;
	BitmapDescriptor m_icon;
	boolean m_bFlat;
	float m_fRotation;

	public MarkerOptions position(LatLng position) {
		m_position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		m_icon = icon;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		m_bFlat = flat;
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		m_fRotation = rotation;
		return this;
	}
}
