/*
 * Runs a bus driver's live-tracking screen: it starts TrackingService, listens for "loc_points"
 * broadcasts and draws each fix as a bus marker on a growing green trail. The setup runs as a
 * chain of server calls: GetRoutes fills a route-picker dialog, the chosen route drives
 * GetLocations, and that response places stop markers, requests Google Directions for each pair of
 * consecutive points (DownloadTask, then ParserTask, which draws a red line) and fills the stop
 * dropdown. Picking a stop or tapping its marker calls GetStudents, whose names appear in a
 * dialog. Server responses all come back through onTaskComplete, keyed by the request code. The
 * "locatons" SharedPreferences hold the selected route and the is_bus_Selected flag, which
 * onDestroy, onDetachedFromWindow and the exit dialog reset to empty or false.
 */
package com.zenvotec.transport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.Locations;
import com.zenvotec.vivekananda.CircleImageView;
import com.zenvotec.vivekananda.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onTaskComplete branches on the same codes that GetRoutes (41), GetLocations (42), GetStudents
 * (43) and spinnerValues (0) pass to TransportTask. This activity also handles taps on the stop
 * markers that LoadDirectionMap adds.
 */
public class TransportDriver extends Activity implements ResponseListner, OnMarkerClickListener{
	
	/**
	 * Null until onMapReady assigns it. onResume checks for null before drawing, and every other
	 * map call runs only after a broadcast or a server response.
	 */
	private GoogleMap mMap; 
	
	/**
	 * The partner and academic-year IDs come from AppSettings in onCreate. The route ID is set
	 * when a route row or its radio button is tapped; an empty value means no route is chosen yet,
	 * which the route dialog's button checks.
	 */
	String m_strPartnerID = "", m_strAcademicYearID = "", m_strRouteId = "";
	AppSettings m_appSettings;
	Marker mMarker;
	/**
	 * Replaced on every code-43 response and read by StudentListAdapter, so it must be filled
	 * before showStudentsDialog builds that adapter.
	 */
	List<String> m_lstStudents;
	Typeface m_TypeFace; 
	/**
	 * Set from the dropdown choice or the marker title just before GetStudents, and shown as the
	 * students dialog heading.
	 */
	String m_strStudentTitle = "";
	Dialog  mRoutesDialog, mStudentsDialog; 
	AlertClass m_alert;
	List<Locations> m_lstLocations;
	private DrawerGarment mDrawerGarment; 
	Context ctx;
	/**
	 * Raw key/value maps, one per JSON row: routes from code 41 and stops from code 42. Responses
	 * append to these lists and nothing here clears them.
	 */
	ArrayList<HashMap<String, String>> mlstLocations, mlstRoutes;
	AutoCompleteTextView mTextView; 
	Polyline polyline; 
	/**
	 * Ordered points for the Directions requests: the bus position at index 0, inserted at most
	 * once, then each stop in response order. With one bus fix and three stops this holds four
	 * points, so three requests are made.
	 */
	ArrayList<LatLng> markerPoints;
	/**
	 * The current bus marker. It is removed and added again on every fix, so only one bus icon is
	 * ever on the map.
	 */
	Marker markerName;
	LatLng point;
	/**
	 * The last fix from the tracking broadcast. It stays (0, 0) until the first fix arrives,
	 * because 0 is the default for a missing extra.
	 */
	double latti = 0, longi = 0;
	/**
	 * Every fix received, in arrival order. Both the receiver and onResume feed this whole list to
	 * the trail polyline.
	 */
	ArrayList<LatLng> pathpoints = new ArrayList<LatLng>();
	/**
	 * Static, so its value outlives this instance. onMapReady reads it to decide whether to create
	 * the trail.
	 */
	public static boolean islive = false;
	/**
	 * Stays true until the bus position has been put at the front of markerPoints, which keeps
	 * that point from being inserted twice.
	 */
	boolean isfirst = true;
	List<locationsDto> loc_list; 
	NotificationManager notificationManager;
	/**
	 * Registered in onResume for the "loc_points" action. Each broadcast replaces the bus marker,
	 * extends the trail and zooms to the new point. polyline must already exist before the first
	 * broadcast, because it is updated here with no null check.
	 */
	BroadcastReceiver tracking = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			latti = arg1.getDoubleExtra("latti", 0);
			longi = arg1.getDoubleExtra("longi", 0);
			LatLng ltg = new LatLng(latti, longi);
			if (markerName != null) {
				markerName.remove();
			}
			// The first fix becomes the start of the Directions path, so the route is drawn from
			// the bus to the first stop.
			if (isfirst) {
				if (markerPoints != null) {
					markerPoints.add(0, ltg);
					isfirst = false;
				}
			}
			pathpoints.add(ltg);
			polyline.setPoints(pathpoints);
			markerName = mMap.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.bus)).position(ltg)
					.flat(true).rotation(0));
			// Zoom 18 follows the bus closely; onResume uses a wider zoom of 15.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ltg, 18));

		}
	};

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display on for as long as the screen is shown, so tracking stays visible while
		// driving.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.map);
		ctx = this;
		m_appSettings = new AppSettings(this);

		LocationManager locfinder = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// This only prompts the driver; setup goes on whether or not GPS is turned on.
		if (!locfinder.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			buildAlertMessageNoGps();
		}
		

		// is_bus_Selected becomes true once a code-42 response has been stored, and stays true
		// until one of the reset paths clears it.
		SharedPreferences sp = getSharedPreferences("locatons", 0);
		boolean is_bus_Selected = sp.getBoolean("is_bus_Selected", false);

	// Starting background service for tracking location

		startService(new Intent(TransportDriver.this, TrackingService.class));

	

		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		mlstRoutes = new ArrayList<HashMap<String, String>>();
		mlstLocations = new ArrayList<HashMap<String, String>>();
		m_lstLocations = new ArrayList<Locations>();
		// Created before the receiver or any response can add points to it.
		markerPoints = new ArrayList<LatLng>();
		// mMap is set only when this callback runs, which is after onCreate has returned and
		// can be after onResume, so the trail that onResume could not draw is drawn here.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				mMap = googleMap;
				// Showing the device location requires location permission to have been granted.
				mMap.setMyLocationEnabled(true);
				if (islive && polyline == null) {
					polyline = mMap.addPolyline(new PolylineOptions().color(Color.GREEN).width(5).addAll(pathpoints));
				}
			}
		});

		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_alert = new AlertClass(this);
		mTextView = (AutoCompleteTextView) findViewById(R.id.spinner);
		// Must run after setContentView, because it looks up views in the inflated layout.
		sidemenus();

		// Getting Routes for Driver
		if (!is_bus_Selected) {
			// Writes the same defaults used by the exit paths, so a fresh start never sees a stale
			// route or locations string.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("locations", "");
			editor.putString("m_strRouteId", "");
			editor.putBoolean("isservicecalled", false);
			editor.putBoolean("is_bus_Selected", false);
			editor.commit();
			GetRoutes();
		} else {
			// A selection is still flagged from an earlier session, so the driver is asked to
			// restart rather than pick a route again.
			ExitAlert("Close and Reopen the Application", 0);
		}

	}

	/**
	 * Sends the partner and academic year to GetRoutesList. The params travel as
	 * HashMap.toString() text, for example "{PartnerID=7, AcademicYearID=3}" (key order is not
	 * fixed); the response arrives as code 41.
	 */
	public void GetRoutes() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		String[] strArr = { "41",
				m_appSettings.getAppSetting("SettingURL") + "GetRoutesList/?",
				params.toString() };
		TransportTask revy = new TransportTask(ctx, 41, strArr[2]);
		revy.showProgress(true);
		revy.execute(strArr[1]);
	}

	/**
	 * Saves the chosen route ID to preferences before the request goes out, so it is stored even
	 * if no response comes back.
	 */
	public void GetLocations() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RouteId", m_strRouteId);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		SharedPreferences sp = getSharedPreferences("locatons", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("m_strRouteId", m_strRouteId);
		editor.commit();
		String[] strArr = {
				"42",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetLocationsByRouteId/?", params.toString() };
		TransportTask revy = new TransportTask(ctx, 42, strArr[2]);
		revy.showProgress(true);
		revy.execute(strArr[1]);
	}

	/**
	 * Asks for the students at one stop of the current route; the names come back as code 43.
	 */
	public void GetStudents(String strLocId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RouteId", m_strRouteId);
		params.put("LocationId", strLocId);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		String[] strArr = {
				"43",
				m_appSettings.getAppSetting("SettingURL")
						+ "GetStudentsDetails/?", params.toString() };
		TransportTask revy = new TransportTask(ctx, 43, strArr[2]);
		revy.showProgress(true);
		revy.execute(strArr[1]);
	}
	
	
	/**
	 * islive stays true only between onResume and onPause. Once the map is ready, the trail
	 * polyline is created once, starting at the last fix, which is (0, 0) before any fix arrives.
	 * Later resumes only reload the points gathered so far. The bus position goes first in
	 * markerPoints only once a fix has arrived.
	 */
	protected void onResume() {
		super.onResume();
		islive = true;
		// Registering again on each resume makes the receiver live while the screen is in the
		// foreground.
		registerReceiver(tracking, new IntentFilter("loc_points"));
		if (mMap != null) {
			if (polyline == null) {
				polyline = mMap
						.addPolyline(new PolylineOptions().color(Color.GREEN)
								.width(5).add(new LatLng(latti, longi)));
			} else {
				polyline.setPoints(pathpoints);
			}
			// Centers on the last fix, or on (0, 0) if none has arrived yet.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latti,
					longi), 15));
		}
		// LoadDirectionMap later overwrites point with each stop in turn.
		point = new LatLng(latti, longi);
		if (isfirst && !pathpoints.isEmpty()) {
			if (markerPoints != null) {
				markerPoints.add(0, point);
				isfirst = false;
			}
		}

	}

	protected void onPause() {
		super.onPause();
		// onMapReady reads this flag, so a map that becomes ready while the screen is paused
		// creates no trail.
		islive = false;
	}

	/**
	 * Handles every server response; nCase says which request it answers. Only a valid JSON object
	 * with a "Table" array is parsed; anything else shows a toast, except for code 0.
	 */
	public void onTaskComplete(String response, int nCase)
			throws JSONException, Exception {

		String strResult = m_appSettings.convertStandardJSONString(response);
		System.out.println("Service calling   " + nCase + "  " + strResult);

		// The raw locations JSON is saved and is_bus_Selected is set, so on the next onCreate the
		// driver is asked to restart instead of choosing a route.
		if (nCase == 42 && m_appSettings.isJSONValid(strResult)) {
			SharedPreferences sp = getSharedPreferences("locatons", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("locations", strResult);
			editor.putString("m_strRouteId", m_strRouteId);
			editor.putBoolean("isservicecalled", true);
			editor.putBoolean("is_bus_Selected", true);
			editor.commit();

		}
		// Every response is audit-logged, including its raw text, whatever the request code.
		String LogPath = ":TransportDriver";
		String ClassInfo = ":Getting data from server : ";
		String Message = ": Location Updated : " + response;
		AuditLog.AuditLogWriter(
				m_appSettings.getAppSetting("USERNAME"), LogPath,
				ClassInfo, Message);

		// equalsIgnoreCase(null) is false for any string, so in practice only an empty result
		// skips the parsing.
		if (strResult.equalsIgnoreCase(null)
				|| strResult.equalsIgnoreCase("")) {

		} else {
			if (m_appSettings.isJSONValid(strResult)) {

				JSONObject jobj = new JSONObject(strResult);
				// getJSONArray throws JSONException if "Table" is missing, and that exception
				// leaves this method through its throws clause.
				JSONArray jArr = jobj.getJSONArray("Table");
				if (nCase == 41) {
					// Each row is flattened into a map of string values, so numbers are kept as
					// text.
					for (int i = 0; i < jArr.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jj = jArr.getJSONObject(i);
						Iterator<String> itr = jj.keys();
						while (itr.hasNext()) {
							String key = itr.next();
							String value = jj.getString(key);
							map.put(key, value);
						}
						mlstRoutes.add(map);
					}

					if (mlstRoutes.size() > 0) {
						showRidesDialog();
					}
				}
				if (nCase == 42) {
					// Built again on each code-42 response, one entry per stop, carrying the
					// current route ID.
					loc_list = new ArrayList<locationsDto>();
					if (loc_list != null) {
						loc_list.clear();
					}
					// The static TrackingService.isservicecalled flag is false while the stop list
					// is rebuilt and true once every row has been added.
					TrackingService.isservicecalled = false;
					for (int i = 0; i < jArr.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jj = jArr.getJSONObject(i);
						Iterator<String> itr = jj.keys();
						while (itr.hasNext()) {
							String key = itr.next();
							String value = jj.getString(key);
							map.put(key, value);
						}
						locationsDto dto = new locationsDto();
						dto.setLattitude(jj.getDouble("LocationLatitude"));
						dto.setLongitude(jj.getDouble("LocationLongitude"));
						dto.setLocationId(jj.getString("LocationId"));
						dto.setRouteId(m_strRouteId);
						loc_list.add(dto);

						// locationOrder must be numeric text, or parseInt throws. The row with
						// order 1 is stored in AppSettings, and spinnerValues reads it back.
						int order = Integer.parseInt(jj.getString("locationOrder"));
						// Remember the first stop of the route
						if (order == 1) {
							m_appSettings.setAppSetting("RouteId", jj.getString("RouteId"));
							m_appSettings.setAppSetting("LocationId", jj.getString("LocationId"));
						}
						Locations loc = new Locations();
						loc.setRouteId(jj.getString("RouteId"));
						loc.setLatitude(jj.getString("LocationLatitude"));
						loc.setLongitude(jj.getString("LocationLongitude"));
						loc.setLocationId(jj.getString("LocationId"));
						loc.setLocationOrder(jj.getString("locationOrder"));
						loc.setDropTime(jj.getString("DropTime"));
						loc.setPickupTime(jj.getString("PickupTime"));
						loc.setEndPoint(jj.getString("EndPoint"));
						loc.setEndPointLatitude(jj.getString("EndPointLatitude"));
						loc.setEndPointLongitude(jj.getString("EndPointLongitude"));
						loc.setRouteName(jj.getString("RouteName"));
						loc.setStartPoint(jj.getString("StartPoint"));
						loc.setStartPointLatitude(jj.getString("StartPointLatitude"));
						loc.setStartPointLongitude(jj.getString("StartPointLongitude"));
						m_lstLocations.add(loc);
						// The stop maps and the Locations objects are appended in step, so the
						// same index refers to the same stop in both.
						mlstLocations.add(map);
					}
					TrackingService.isservicecalled = true;
					if (mlstLocations.size() > 0) {
						// LoadDirectionMap needs mMap to be ready, and spinnerValues builds the
						// dropdown from the same stop maps.
						LoadDirectionMap();
						spinnerValues();
					}
				} else if (nCase == 43) {
					m_lstStudents = new ArrayList<String>();
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject jj = jArr.getJSONObject(i);
						m_lstStudents.add(jj.getString("Name"));
					}

					if (m_lstStudents.size() > 0) {
						showStudentsDialog(m_strStudentTitle);
					}
				}
				// Code 0 is the stop-notification request sent by spinnerValues; its response is
				// only logged.
				if (nCase == 0) {
					System.out.println("Service calling");
				}
			} else if (nCase != 0) {
				// Text that is not valid JSON, such as a server message, is shown as is.
				Toast.makeText(ctx, strResult + "", 10).show();
			}
		}

	}

	/** A class, to download Google Directions */
	private class DownloadTask extends AsyncTask<String, Void, String> {

		// Downloading data in non-ui thread
		@Override
		protected String doInBackground(String... url) {

			// For storing data from web service
			String data = "";

			// Any failure leaves data as "". ParserTask then fails to build a JSONObject from it,
			// catches the exception and returns null, so nothing is drawn.
			try {
				// Fetching the data from web service
				data = downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		// Executes in UI thread, after the execution of
		// doInBackground()
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Parsing runs in a second AsyncTask, so the JSON work stays off the UI thread too.
			ParserTask parserTask = new ParserTask();

			// Invokes the thread for parsing the JSON data
			parserTask.execute(result);

		}
	}

	/** A method to download json data from url */
	private String downloadUrl(String strUrl) throws IOException {
		// Reads the whole response line by line into one string. Line breaks are dropped, which
		// does not change how JSON parses.
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			// Creating an http connection to communcate with url
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {

			// The exception is only logged, and the method returns the empty data string.
			Log.d("Exception while downloading url", e.toString());

		} finally {
			iStream.close();
			urlConnection.disconnect();
		}
		return data;
	}

	/**
	 * Posts notification ID 9999; tapping it reopens this activity through the PendingIntent.
	 */
	private void Notify(String notificationTitle, String notificationMessage) {

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Creates an Intent for the Activity
		Intent notificationIntent = new Intent(this, TransportDriver.class);

		// Creates the PendingIntent
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		// Puts the PendingIntent into the notification builder
		Notification notification = notification_details(this,
				notificationTitle, R.drawable.app_icon, System
						.currentTimeMillis(), pendingIntent,
				notificationTitle, notificationMessage,
				Notification.FLAG_AUTO_CANCEL, 9999);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		notificationManager.notify(9999, notification);

	}

	/**
	 * Builds the notification with NotificationCompat, then ORs the given flags onto the built
	 * notification, because the builder takes no raw flags.
	 */
	public static Notification notification_details(Context ctx, String title,
			int icon, long when, PendingIntent pIntent, String contentTitle,
			String contentText, int flags, int defaults) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		Notification notification = builder.setContentIntent(pIntent).setSmallIcon(icon).setTicker(title).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setDefaults(defaults).build();
		notification.flags |= flags;
		
		return notification;
	}

	@Override
	protected void onDestroy() {
		// Clears the route and locations state and stops the tracking service, the same reset the
		// exit dialog does.
		super.onDestroy();
		SharedPreferences sp = getSharedPreferences("locatons", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("locations", "");
		editor.putString("m_strRouteId", "");
		editor.putBoolean("isservicecalled", false);
		editor.putBoolean("is_bus_Selected", false);
		editor.commit();
		stopService(new Intent(TransportDriver.this, TrackingService.class));
	}

	@Override
	public void onDetachedFromWindow() {
		// Repeats the onDestroy reset when the window detaches, so the preferences are cleared on
		// either path.
		super.onDetachedFromWindow();
		Log.e("onDetachedFromWindow", "activity dying");
		SharedPreferences sp = getSharedPreferences("locatons", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("locations", "");
		editor.putString("m_strRouteId", "");
		editor.putBoolean("isservicecalled", false);
		editor.putBoolean("is_bus_Selected", false);
		editor.commit();
		stopService(new Intent(TransportDriver.this, TrackingService.class));

	}

	/**
	 * Requires mMap to be ready. Each stop gets a red marker whose title is
	 * "LocationId:Locations", the format onMarkerClick splits. Then one Directions download starts
	 * for each pair of consecutive points.
	 */
	private void LoadDirectionMap() {
		new CameraPosition.Builder()
                    .target(point)      // Sets the center of the map
                    .zoom(13)                   // Sets the zoom
                    .bearing(0)                // Sets the orientation of the camera to north
                    .build();                   // Creates a CameraPosition from the builder
		// Points are appended after any bus position already at index 0, so stops keep the order
		// of the response.
		for (int i = 0; i < mlstLocations.size(); i++) {

			HashMap<String, String> map = mlstLocations.get(i);

			point = new LatLng(Double.parseDouble(map.get("LocationLatitude")),
					Double.parseDouble(map.get("LocationLongitude")));
			markerPoints.add(point);

			// Creating MarkerOptions
			MarkerOptions options = new MarkerOptions();

			// Setting the position of the marker
			options.position(point);

			// Every stop uses the red default marker
			options.icon(BitmapDescriptorFactory.defaultMarker(0));

			mMarker = mMap.addMarker(options);
			mMarker.setTitle(map.get("LocationId") + ":" + map.get("Locations"));

		}
		// The cast is needed because setOnMarkerClickListener takes the listener type, which this
		// activity implements.
		mMap.setOnMarkerClickListener((OnMarkerClickListener) this);

		// Requests directions between each pair of consecutive points

		for (int j = 0; j < markerPoints.size() - 1; j++) {

			if ((j + 1) <= (markerPoints.size() - 1)) {
				LatLng origin = markerPoints.get(j);
				LatLng dest = markerPoints.get(j + 1);

				// Getting URL to the Google Directions API
				String url = getDirectionsUrl(origin, dest);

				// Each pair runs its own task, so the route pieces are drawn in whatever order the
				// downloads finish.
				DownloadTask downloadTask = new DownloadTask();

				// Start downloading json data from Google Directions API
				downloadTask.execute(url);
			}
		}
	}

	private String getDirectionsUrl(LatLng origin, LatLng dest) {

		// Origin of route
		String str_origin = "origin=" + origin.latitude + ","
				+ origin.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + ","
				+ dest.longitude;

		// Sensor flag
		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/" + output
				+ "?" + parameters;

		return url;
	}

	

	

	/**
	 * The dialog cannot be cancelled or closed by an outside touch. Its only way out is the
	 * button, which works once a route has been picked and then calls GetLocations.
	 */
	public void showRidesDialog() {
		mRoutesDialog = new Dialog(this, R.style.LightThemeSelector);
		mRoutesDialog.setCancelable(false);
		mRoutesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = li.inflate(R.layout.start_ride, null, false);

		mRoutesDialog.setCanceledOnTouchOutside(false);
		mRoutesDialog.setContentView(view);
		ColorDrawable back = new ColorDrawable(getResources().getColor(R.color.transparent));
		mRoutesDialog.getWindow().setBackgroundDrawable(back);

		final ListView lv = (ListView) mRoutesDialog
				.findViewById(R.id.listView1);
		ListAdapter la = new ListAdapter();
		lv.setAdapter(la);
		TextView tv_title = (TextView) mRoutesDialog
				.findViewById(R.id.textView1);
		tv_title.setTypeface(m_TypeFace);

		Button tv_Msg = (Button) mRoutesDialog.findViewById(R.id.button1);
		tv_Msg.setTypeface(m_TypeFace);
		tv_Msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_strRouteId != null && !m_strRouteId.equalsIgnoreCase("")) {
					mRoutesDialog.dismiss();
					GetLocations();
				} else {
					m_alert.ShowToast("Please Select Route");
				}
			}
		});

		mRoutesDialog.show();
	}

	public class ListAdapter extends BaseAdapter {

		/**
		 * -1 means no row is selected, so every radio button starts unchecked.
		 */
		int selectedIndex = -1;

		@Override
		public int getCount() {
			return mlstRoutes.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedIndex(int index) {
			selectedIndex = index;
		}

		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.ride_row, null,
					true);

			TextView name = (TextView) row.findViewById(R.id.textView1);
			TextView one = (TextView) row.findViewById(R.id.textView2);
			TextView two = (TextView) row.findViewById(R.id.textView3);
			RadioButton rb = (RadioButton) row.findViewById(R.id.radioButton1);

			HashMap<String, String> map = mlstRoutes.get(position);
			name.setText(map.get("RName"));
			name.setTypeface(m_TypeFace);
			one.setText("Bus Type : ");
			one.setTypeface(m_TypeFace);
			two.setText(map.get("VehicleType") + "-" + map.get("VehicleName"));
			two.setTypeface(m_TypeFace);

			// setChecked runs before the change listener is attached, so drawing a row never
			// triggers it.
			if (selectedIndex == position) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// notifyDataSetChanged redraws the rows, so only the tapped row's radio button
					// stays checked.
					setSelectedIndex(position);
					notifyDataSetChanged();
					m_strRouteId = mlstRoutes.get(position).get("RouteId");
					SharedPreferences sp = getSharedPreferences("locatons", 0);
					SharedPreferences.Editor editor = sp.edit();
					// A row tap stores both VehicleId and the route ID. A radio change stores only
					// VehicleId, and GetLocations saves the route ID later.
					editor.putString("VehicleId",mlstRoutes.get(position).get("VehicleId"));
					editor.putString("m_strRouteId",mlstRoutes.get(position).get("RouteId"));
					editor.commit();

				}
			});
			rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					setSelectedIndex(position);
					notifyDataSetChanged();
					m_strRouteId = mlstRoutes.get(position).get("RouteId");
					SharedPreferences sp = getSharedPreferences("locatons", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("VehicleId",mlstRoutes.get(position).get("VehicleId"));
					editor.commit();

				}
			});

			return row;
		}
	}
	
	/**
	 * Reuses the route dialog layout: the image is hidden, the title is the stop name, and the
	 * button becomes "Done", which only dismisses the dialog.
	 */
	public void showStudentsDialog(String strTitle) {
		mStudentsDialog = new Dialog(this, R.style.LightThemeSelector);
		mStudentsDialog.setCancelable(false);
		mStudentsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.start_ride, null, false);
		mStudentsDialog.setCanceledOnTouchOutside(false);
		mStudentsDialog.setContentView(view);
		ColorDrawable back = new ColorDrawable(getResources().getColor(R.color.transparent));
		mStudentsDialog.getWindow().setBackgroundDrawable(back);
		final ListView lv = (ListView) mStudentsDialog
				.findViewById(R.id.listView1);
		StudentListAdapter la = new StudentListAdapter();
		lv.setAdapter(la);
		CircleImageView imageView = (CircleImageView) mStudentsDialog
				.findViewById(R.id.imageView1);
		imageView.setVisibility(View.GONE);
		TextView tv_title = (TextView) mStudentsDialog
				.findViewById(R.id.textView1);
		tv_title.setTypeface(m_TypeFace);
		tv_title.setText(strTitle);
		Button tv_Msg = (Button) mStudentsDialog.findViewById(R.id.button1);
		tv_Msg.setTypeface(m_TypeFace);
		tv_Msg.setText("Done");
		tv_Msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStudentsDialog.dismiss();
			}
		});
		mStudentsDialog.show();
	}
	
	/**
	 * Reuses the route row layout but shows only the name, hiding the bus-type labels and the
	 * radio button.
	 */
	public class StudentListAdapter extends BaseAdapter {
			int selectedIndex = -1;
			@Override
			public int getCount() {
				return m_lstStudents.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			public void setSelectedIndex(int index) {
				selectedIndex = index;
			}

			@Override
			public View getView(final int position, View rowView, ViewGroup parent) {
				View row = getLayoutInflater().inflate(R.layout.ride_row, null, true);
				TextView name = (TextView) row.findViewById(R.id.textView1);
				TextView one = (TextView) row.findViewById(R.id.textView2);
				TextView two = (TextView) row.findViewById(R.id.textView3);
				RadioButton rb = (RadioButton) row.findViewById(R.id.radioButton1);
				name.setText(m_lstStudents.get(position));
				name.setTypeface(m_TypeFace);
				one.setVisibility(View.GONE);
				two.setVisibility(View.GONE);
				rb.setVisibility(View.GONE);
				return row;
			}
	}

	
	// Parses Google Directions JSON and draws the route
	private class ParserTask extends
			AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

		// Parsing the data in non-ui thread
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(
				String... jsonData) {

			// Returns null when the JSON is empty or cannot be parsed, and onPostExecute then
			// draws nothing.
			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;

			try {
				jObject = new JSONObject(jsonData[0]);
				DirectionsJSONParser parser = new DirectionsJSONParser();

				// Starts parsing data
				routes = parser.parse(jObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return routes;
		}

		// Executes in UI thread, after the parsing process
		@SuppressWarnings("null")
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			ArrayList<LatLng> points = null;
			PolylineOptions lineOptions = null;
			MarkerOptions markerOptions = new MarkerOptions();
			String distance = "";
			String duration = "";

			// In each path, entry 0 holds the distance and entry 1 the duration; the rest are
			// points. A path of 5 entries therefore yields 3 LatLng points.
			if (result != null && result.size() >= 1) {

				// Traversing through all the routes
				for (int i = 0; i < result.size(); i++) {
					points = new ArrayList<LatLng>();
					lineOptions = new PolylineOptions();

					// Fetching i-th route
					List<HashMap<String, String>> path = result.get(i);

					// Fetching all the points in i-th route
					for (int j = 0; j < path.size(); j++) {
						HashMap<String, String> point = path.get(j);

						if (j == 0) { // Get distance from the list
							distance = (String) point.get("distance");
							continue;
						} else if (j == 1) { // Get duration from the list
							duration = (String) point.get("duration");
							continue;
						}

						double lat = Double.parseDouble(point.get("lat"));
						double lng = Double.parseDouble(point.get("lng"));
						LatLng position = new LatLng(lat, lng);

						points.add(position);
					}

					// Adding all the points in the route to LineOptions
					lineOptions.addAll(points);
					lineOptions.width(3);
					lineOptions.color(Color.RED);

				}

				// Drawing the polyline of the last route in the Google Map
				mMap.addPolyline(lineOptions);
			}
		}
	}
	

	/**
	 * The label for each stop is the text before the first comma of "Locations", so "Main Gate,
	 * North" is shown as "Main Gate". lstValues and lstlocids are filled in step, so a chosen
	 * index finds its LocationId.
	 */
	public void spinnerValues() {
		final List<String> lstValues = new ArrayList<String>();
		final List<String> lstlocids = new ArrayList<String>();
		for (HashMap<String, String> location : mlstLocations) {
			String[] data=location.get("Locations").split(",");
			lstValues.add(data[0]);
			String locid = location.get("LocationId");
			lstlocids.add(locid);
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstValues);
		// A threshold of 100 typed characters, along with TYPE_NULL input, means the dropdown
		// opens only from the touch listener below, not from typing.
		mTextView.setThreshold(100);
		mTextView.setSingleLine();
		mTextView.setAdapter(adapter);
		mTextView.setTypeface(m_TypeFace);
		mTextView.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		mTextView.clearFocus();
		mTextView.setInputType(InputType.TYPE_NULL);
		adapter.getFilter();
		mTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mTextView.showDropDown();
				// Returning false lets the view handle the touch as usual after the dropdown
				// opens.
				return false;
			}
		});
		mTextView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				m_strStudentTitle = lstValues.get(index);
				GetStudents(lstlocids.get(index));
			}
		});
		
		// LocationId is the order-1 stop that onTaskComplete stored. When it is set, a stop
		// notification is requested under code 0.
		String LocationIds = m_appSettings.getAppSetting("LocationId");
		if(LocationIds != null && LocationIds.length() > 0)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("RouteId", m_strRouteId);
			map.put("LocationId", m_appSettings.getAppSetting("LocationId"));
			map.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
			map.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));

			String strUrl = m_appSettings.getAppSetting("SettingURL") + "SendNotificationByLocation/?";
			System.out.println("Service calling  spinner ");
			TransportTask revy = new TransportTask(this, 0, map.toString());
			revy.execute(strUrl);
		}

	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The bus marker has no title, so tapping it does nothing here. A stop title such as
		// "12:Main Gate" splits into the ID "12" and the name "Main Gate"; a name that contains
		// ':' gives more than two parts and is ignored.
		String strTitle = marker.getTitle();
		if(strTitle!=null && strTitle.contains(":"))
		{
			String values[] = strTitle.split(":");
			if(values!=null && values.length == 2)
			{
				m_strStudentTitle = values[1];
				mTextView.setText(m_strStudentTitle); 
				GetStudents(values[0]);
			}
		}
		// Returning false keeps the map's default marker behavior, which shows the info window and
		// moves the camera.
		return false;
	}
	
	
	/**
	 * Builds a drawer with two entries, "my account" and "logout", each with its icon. Item clicks
	 * go to ClickItemListener, and the header's menu button opens the drawer.
	 */
	private void sidemenus() {
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		strMenuItems.add(getString(R.string.txt_dash_ma));
		menuIcons.add(R.drawable.my_account_ic);
		strMenuItems.add(getString(R.string.txt_dash_lg));
		
		menuIcons.add(R.drawable.logout_ic);
		mDrawerGarment = new DrawerGarment(this,R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		listView_slider.setAdapter(new ImageAndTextAdapter(this, R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(this, true, mDrawerGarment, 0,this.getString(R.string.dashboard)));
		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
		final ImageView btnSlide = (ImageView) tabBar.findViewById(com.paytm.pgsdk.R.id.header).findViewById(R.id.menu);
		btnSlide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
		TextView tv_menu = (TextView) findViewById(R.id.options);
		TextView tv_title = (TextView) findViewById(com.paytm.pgsdk.R.id.title);
		tv_title.setText("Transport");
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView) findViewById(com.paytm.pgsdk.R.id.home);
		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The home icon closes the drawer and plays the slide animation; it does not
				// finish the activity.
				mDrawerGarment.closeDrawer();
				overridePendingTransition(R.anim.slide_in_left,	R.anim.slide_out_right);
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// When the drawer is open, back only closes it. Otherwise it only shows the exit prompt,
		// whose answer decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			} else {
				ExitAlert(getString(R.string.common_alert_exit),1);
				handled = true;
			}
		}
		return handled;
	}
	
	/**
	 * Asks for confirmation. "Yes" clears the stored route state, stops TrackingService and closes
	 * every activity in the task with finishAffinity; "No" only closes the dialog.
	 */
	public void ExitAlert(String msg,int nCase) {
		final Dialog exit_alert = new Dialog(this, R.style.LightThemeSelector);
		exit_alert.setCancelable(false);
		exit_alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = li.inflate(R.layout.logout_alert, null, false);

		exit_alert.setCanceledOnTouchOutside(false);
		exit_alert.setContentView(view);
		ColorDrawable back = new ColorDrawable(getResources().getColor(R.color.transparent));
		exit_alert.getWindow().setBackgroundDrawable(back);
		TextView tv_Msg = (TextView) exit_alert.findViewById(R.id.textView1);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);
		TextView tv_Yes = (TextView) exit_alert.findViewById(R.id.textView3);
		tv_Yes.setTypeface(m_TypeFace);
		tv_Yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exit_alert.dismiss();
				SharedPreferences sp = getSharedPreferences("locatons", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("locations", "");
				editor.putString("m_strRouteId", "");
				editor.putBoolean("isservicecalled", false);
				editor.putBoolean("is_bus_Selected", false);
				editor.commit();
				stopService(new Intent(TransportDriver.this,TrackingService.class));
				finishAffinity();
				overridePendingTransition(R.anim.slide_in_left,	R.anim.slide_out_right);
			}
		});

		TextView tv_No = (TextView) exit_alert.findViewById(R.id.textView2);
		tv_No.setTypeface(m_TypeFace);
		tv_No.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exit_alert.dismiss();

			}
		});
		exit_alert.show();
	}

	/**
	 * The dialog cannot be cancelled. "Yes" opens the system location settings and "No" closes the
	 * dialog; either way the screen keeps running.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								Intent setgps = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(setgps);
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							@SuppressWarnings("unused") final int id) {
						dialog.cancel();

					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
