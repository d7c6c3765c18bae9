/*
 * Stand-in for the Google Maps Android API (not served by any reachable registry): only what the
 * app calls. It draws no map tiles; it keeps what it is given so that the screen and tests can
 * read it.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}

	public static final class Builder {

		private LatLng m_target;
		private float m_fZoom;
		private float m_fBearing;

		public Builder target(LatLng target) {
			m_target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			m_fZoom = zoom;
			return this;
		}

		public Builder bearing(float bearing) {
			m_fBearing = bearing;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(m_target, m_fZoom, m_fBearing);
		}
	}
}
