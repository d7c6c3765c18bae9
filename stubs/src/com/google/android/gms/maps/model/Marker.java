/*
 * Stand-in for the Google Maps Android API (not served by any reachable registry): only what the
 * app calls. It draws no map tiles; it keeps what it is given so that the screen and tests can
 * read it.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> m_owner;
	private final LatLng m_position;
	private final BitmapDescriptor m_icon;
	private String m_strTitle;

	/** A marker of the list of markers that a map shows. */
	public Marker(List<Marker> owner, MarkerOptions options) {
		m_owner = owner;
		m_position = options.m_position;
		m_icon = options.m_icon;
	}

	public LatLng getPosition() {
		return m_position;
	}

	public BitmapDescriptor getIcon() {
		return m_icon;
	}

	public void setTitle(String title) {
		m_strTitle = title;
	}

	public String getTitle() {
		return m_strTitle;
	}

	public void remove() {
		m_owner.remove(this);
	}
}
