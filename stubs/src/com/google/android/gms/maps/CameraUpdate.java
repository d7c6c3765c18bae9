/*
 * Stand-in for the Google Maps Android API (not served by any reachable registry): only what the
 * app calls. It draws no map tiles; it keeps what it is given so that the screen and tests can
 * read it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition m_position;

	CameraUpdate(CameraPosition position) {
		m_position = position;
	}
}
