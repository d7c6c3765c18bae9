/*
 * The route request is sent from onCreate while the map loads asynchronously, so the two can
 * finish in either order. onTaskComplete parks the response in m_pendingResponse while m_map is
 * null, and onMapReady replays it. Once both are there, the JSON is converted and checked. Each
 * row of its Table array then becomes a red marker titled with the stop name and a numbered line
 * in the stops text, with the camera on the first stop.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenvotec.transport.ResponseListner;
import com.zenvotec.transport.TransportTask;
import com.zenvotec.unicampus.shared.AppSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The Transport screen: the stops of a student's bus route (the stored RouteID) on the map, listed
 * by name. Without a stored route, or for anyone but a student, it says that no route is stored.
 */
public class TrackingActivity extends Activity implements ResponseListner {

	AppSettings m_appSettings;
	GoogleMap m_map;
	TextView m_tvStops;
	/**
	 * Holds a response that arrived before the map. It is cleared when replayed, so it is drawn
	 * once.
	 */
	String m_pendingResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tracking);
		((TextView) findViewById(R.id.title)).setText(R.string.transport);
		m_tvStops = (TextView) findViewById(R.id.textView1);
		m_appSettings = new AppSettings(this);
		((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				m_map = googleMap;
				if (m_pendingResponse != null) {
					String response = m_pendingResponse;
					m_pendingResponse = null;
					try {
						// Replayed with the same case number the task uses. onMapReady cannot
						// throw the checked exception, so a failure here shows the server-problem
						// text.
						TrackingActivity.this.onTaskComplete(response, 42);
					} catch (Exception e) {
						m_tvStops.setText(getString(R.string.txt_server_problem));
					}
				}
			}
		});

		String strRouteId = m_appSettings.getAppSetting("RouteID");
		// An empty stored route, or any module value but 0, ends here with no request, leaving the
		// map without markers.
		if (strRouteId.length() == 0 || m_appSettings.getModule("MODULE") != 0) {
			m_tvStops.setText(R.string.txt_no_route);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RouteId", strRouteId);
		params.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		params.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
		// The parameters go as the map's toString text, such as {RouteId=7, PartnerID=...,
		// AcademicYearID=...}, in HashMap's unspecified order.
		TransportTask task = new TransportTask(this, 42, params.toString());
		task.showProgress(true);
		// The method name and a trailing "/?" are appended to the stored base URL.
		task.execute(m_appSettings.getAppSetting("SettingURL") + "GetLocationsByRouteId/?");
	}

	@Override
	public void onTaskComplete(String response, int ncase) throws Exception {
		if (m_map == null) {
			m_pendingResponse = response;
			return;
		}
		String strResult = m_appSettings.convertStandardJSONString(response);
		// Text that is not valid JSON after conversion shows the server-problem message and adds
		// no markers.
		if (!m_appSettings.isJSONValid(strResult)) {
			m_tvStops.setText(getString(R.string.txt_server_problem));
			return;
		}
		// A missing Table, or a row missing a field, throws to this method's caller.
		JSONArray jArr = new JSONObject(strResult).getJSONArray("Table");
		StringBuilder stops = new StringBuilder();
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject jj = jArr.getJSONObject(i);
			LatLng point = new LatLng(jj.getDouble("LocationLatitude"), jj.getDouble("LocationLongitude"));
			m_map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.defaultMarker(0)))
					.setTitle(jj.getString("Locations"));
			// Only the first stop moves the camera, at zoom 15. An empty Table leaves the camera
			// where it is and lists nothing.
			if (i == 0)
				m_map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
			stops.append(i + 1).append(". ").append(jj.getString("Locations")).append('\n');
		}
		// trim drops the final newline, so two rows give "1. A\n2. B".
		m_tvStops.setText(stops.toString().trim());
	}
}
