/*
 * Stand-in for the Google Maps Android API (not served by any reachable registry): only what the
 * app calls. It draws no map tiles; it keeps what it is given so that the screen and tests can
 * read it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> m_markers = new ArrayList<Marker>();
	private final List<Polyline> m_polylines = new ArrayList<Polyline>();
	private CameraPosition m_camera;
	private boolean m_bMyLocationEnabled;
	private OnMarkerClickListener m_markerClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(m_markers, options);
		m_markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options.getPoints(), options.getColor());
		m_polylines.add(polyline);
		return polyline;
	}

	public void moveCamera(CameraUpdate update) {
		m_camera = update.m_position;
	}

	public void setMyLocationEnabled(boolean enabled) {
		m_bMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return m_bMyLocationEnabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		m_markerClickListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return m_camera;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(m_markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(m_polylines);
	}

	/** What a tap on the marker does: the listener's answer, or false without one. */
	public boolean clickMarker(Marker marker) {
		return m_markerClickListener != null && m_markerClickListener.onMarkerClick(marker);
	}
}
