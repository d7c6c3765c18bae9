/*
 * Stand-in for the Google Maps Android API (not served by any reachable registry): only what the
 * app calls. It draws no map tiles; it keeps what it is given so that the screen and tests can
 * read it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap m_map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE0E8D8);
		return view;
	}

	/** Hands the map back at once: the stand-in has nothing to load. */
	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(m_map);
	}
}
