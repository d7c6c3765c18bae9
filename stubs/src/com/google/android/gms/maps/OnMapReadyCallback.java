/*
 * Stand-in for the Google Maps Android API (not served by any reachable registry): only what the
 * app calls. It draws no map tiles; it keeps what it is given so that the screen and tests can
 * read it.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
