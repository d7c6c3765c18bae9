/*
 * Stand-in for the Google Maps Android API (not served by any reachable registry): only what the
 * app calls. It draws no map tiles; it keeps what it is given so that the screen and tests can
 * read it.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	/** The drawable resource shown, or 0 for the default marker of the given hue. */
	public final int resourceId;
	public final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
