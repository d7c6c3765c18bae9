/*
 * Drives the driver, student and address screens of the transport feature against the campus
 * server data in m_campus, using the sign-in, tile, looper and intent helpers inherited from
 * CampusTestSupport. Location readings are pushed through the shadow LocationManager, followed by
 * idle() so listeners run before the asserts. The map is read back through its fragment, and
 * dialogs through Robolectric's record of shown dialogs. Trip state is checked in the "locatons"
 * shared preferences the app writes.
 */
package com.zenvotec.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.zenvotec.CampusTestSupport;
import com.zenvotec.vivekananda.R;
import com.zenvotec.vivekananda.TrackingActivity;
import com.zenvotec.vivekananda.UpdateLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TransportTest extends CampusTestSupport {

	/**
	 * The application-level service is where the shadow keeps provider state and simulated
	 * locations, so the code under test must ask the same service.
	 */
	private static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The one-element array lets the lambda store the map. Because it is read right after
	 * getMapAsync, a map comes back only when the callback runs synchronously; otherwise the
	 * result is null.
	 */
	private static GoogleMap map(Activity screen) {
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
		return map[0];
	}

	/** The last dialog shown and still open that holds a view with the id. */
	private static Dialog dialogWith(int id) {
		// The list holds every dialog shown so far in order, so it is walked from the end and
		// closed dialogs are skipped through isShowing.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null)
				return shown.get(i);
		}
		// An AssertionError makes a missing dialog count as a failed assertion.
		throw new AssertionError("no dialog with that view");
	}

	/**
	 * Builds each row through the adapter with no convertView instead of reading ListView
	 * children, which exist only after layout.
	 */
	private static List<String> names(Dialog list) {
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.textView1)).getText().toString());
		return names;
	}

	/**
	 * The colour must match exactly as ARGB, so Color.RED, which is fully opaque, does not match a
	 * translucent red.
	 */
	private static List<Polyline> lines(GoogleMap map, int color) {
		List<Polyline> lines = new ArrayList<Polyline>();
		for (Polyline line : map.getPolylines()) {
			if (line.getColor() == color)
				lines.add(line);
		}
		return lines;
	}

	private static SharedPreferences trip() {
		// Mode 0 is MODE_PRIVATE. The tests read is_bus_Selected, locations and m_strRouteId from
		// this store.
		return RuntimeEnvironment.getApplication().getSharedPreferences("locatons", 0);
	}

	private static void moveTo(double latitude, double longitude, long time) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(time);
		// The elapsed time takes nanoseconds, so a time of 10000 ms becomes 10,000,000,000 ns.
		fix.setElapsedRealtimeNanos(time * 1000000L);
		// simulateLocation hands the reading to the registered listeners, and idle() then runs
		// what they posted.
		shadowOf(locations()).simulateLocation(fix);
		idle();
	}

	/**
	 * route is a 0-based adapter position. Clicking the built row relies on the row's own click
	 * listener to record the choice, and button1 confirms it.
	 */
	private static void chooseRoute(int route) {
		Dialog routes = dialogWith(R.id.listView1);
		ListView rows = (ListView) routes.findViewById(R.id.listView1);
		rows.getAdapter().getView(route, null, rows).performClick();
		routes.findViewById(R.id.button1).performClick();
		idle();
	}

	/** Signs the driver in and starts a trip on the route of the given index. */
	private TransportDriver startTrip(int route) {
		TransportDriver driver = openHome("9000000005", "DRV5001", TransportDriver.class);
		chooseRoute(route);
		return driver;
	}

	/** J47 and J48: the GPS question, the route dialog and its check, the stops, their road path and the parents' notice. */
	@Test
	public void j47_j48_startTrip() {
		// The count is taken first, so the later check asks for exactly one new notice for STU1004
		// whatever the data held before.
		int nNotices = m_campus.data().where("notices", "UserID", "STU1004").size();
		// GPS is switched off before the screen opens, so the screen asks the GPS question while
		// it is being created.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TransportDriver driver = openHome("9000000005", "DRV5001", TransportDriver.class);
		AlertDialog gps = null;
		// ProgressDialog extends AlertDialog, so it is excluded to keep the loading dialog out,
		// and the last remaining AlertDialog wins.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog && !(shown instanceof android.app.ProgressDialog))
				gps = (AlertDialog) shown;
		}
		assertEquals("Your GPS seems to be disabled, do you want to enable it?", shadowOf(gps).getMessage().toString());
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(driver).getAction());

		Dialog routes = dialogWith(R.id.listView1);
		assertEquals("[Route 1 - temple road, Route 2 - lake side]", names(routes).toString());
		// Confirming before any row is chosen must give a toast and leave the dialog open.
		routes.findViewById(R.id.button1).performClick();
		assertEquals("Please Select Route", toastText());
		chooseRoute(0);

		List<String> stops = new ArrayList<String>();
		for (Marker marker : map(driver).getMarkers())
			stops.add(marker.getTitle());
		// Marker titles join id and address with a colon, in route order.
		assertEquals("[101:Chamundi circle, mysuru, 102:Agrahara, mysuru, 103:12 temple road, mysuru]", stops.toString());
		List<Polyline> roads = lines(map(driver), Color.RED);
		// Three stops give two red road segments, one for each consecutive pair of stops.
		assertEquals(2, roads.size());
		// The first segment starts at the first stop's coordinates, and the second segment's point
		// at index 1 is where it ends.
		assertEquals(new LatLng(12.2958, 76.6394).toString(), roads.get(0).getPoints().get(0).toString());
		assertEquals(new LatLng(12.3075, 76.6552).toString(), roads.get(1).getPoints().get(1).toString());
		assertTrue(trip().getBoolean("is_bus_Selected", false));
		assertTrue(trip().getString("locations", "").contains("Agrahara"));
		assertEquals(nNotices + 1, m_campus.data().where("notices", "UserID", "STU1004").size());
		assertTrue(m_campus.data().where("notices", "UserID", "STU1001").isEmpty());
	}

	/** J49: who boards at a stop, from its marker or from the stop picker. */
	@Test
	public void j49_studentsAtStop() {
		TransportDriver driver = startTrip(0);
		// Marker index 1 is the second stop, Agrahara, and clicking it opens that stop's boarding
		// list.
		map(driver).clickMarker(map(driver).getMarkers().get(1));
		idle();
		Dialog boarding = dialogWith(R.id.listView1);
		assertEquals("Agrahara, mysuru", ((TextView) boarding.findViewById(R.id.textView1)).getText().toString());
		assertEquals("[asha rao]", names(boarding).toString());
		boarding.findViewById(R.id.button1).performClick();
		assertFalse(boarding.isShowing());

		// The stop picker leads to the same boarding dialog, whose header shows the name as
		// picked, without the city.
		AutoCompleteTextView picker = (AutoCompleteTextView) driver.findViewById(R.id.spinner);
		pick(picker, indexOf(picker, "12 temple road"));
		assertEquals("[ravi kumar]", names(dialogWith(R.id.listView1)).toString());
		assertEquals("12 temple road", ((TextView) dialogWith(R.id.listView1).findViewById(R.id.textView1)).getText().toString());
	}

	/** J50 and J56: the tracking service follows the device; the road path starts where the bus is; the bus marker moves and the trail grows. */
	@Test
	public void j50_j56_livePosition() {
		TransportDriver driver = openHome("9000000005", "DRV5001", TransportDriver.class);
		// Robolectric records started services but does not run them, so the test builds the
		// TrackingService and calls onStartCommand itself.
		assertEquals(TrackingService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		TrackingService service = Robolectric.buildService(TrackingService.class).create().get();
		// The service is given a null intent with flags 0 and startId 1.
		service.onStartCommand(null, 0, 1);
		// The first reading arrives before a route is chosen, so the red road path begins at the
		// bus position 12.2960, 76.6400 rather than at the first stop.
		moveTo(12.2960, 76.6400, 10000);
		chooseRoute(0);
		assertTrue(TrackingService.isservicecalled);
		assertEquals(new LatLng(12.2960, 76.6400).toString(), lines(map(driver), Color.RED).get(0).getPoints().get(0).toString());
		// The second reading, 10 s later, grows the green trail to two points and ends it at the
		// new position.
		moveTo(12.2990, 76.6450, 20000);
		List<Polyline> trail = lines(map(driver), Color.GREEN);
		assertEquals(1, trail.size());
		List<LatLng> points = trail.get(0).getPoints();
		assertEquals(2, points.size());
		assertEquals(new LatLng(12.2990, 76.6450).toString(), points.get(1).toString());
		int nBuses = 0;
		// Stop markers carry titles, so the one marker without a title is counted as the bus.
		for (Marker marker : map(driver).getMarkers())
			nBuses += marker.getTitle() == null ? 1 : 0;
		assertEquals(1, nBuses);
		// The zoom is compared with a tolerance of 0.01 because it is a float.
		assertEquals(18, map(driver).getCameraPosition().zoom, 0.01);
		// The service was built outside the app, so the test destroys it itself.
		service.onDestroy();
	}

	/** J51: turning the phone and its dark theme keep the trip; a second start while it runs is refused; ending it clears it and stops the service. */
	@Test
	public void j51_endTrip() {
		// The controller is kept so that configurationChange can be applied to this screen.
		ActivityController<TransportDriver> screen = Robolectric.buildActivity(TransportDriver.class, signIn("9000000005", "DRV5001")).setup();
		idle();
		chooseRoute(1);
		Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		turned.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
		// configurationChange either recreates the activity or calls onConfigurationChanged,
		// depending on the manifest, so screen.get() is read again afterwards.
		screen.configurationChange(turned);
		idle();
		assertTrue(trip().getBoolean("is_bus_Selected", false));
		TransportDriver driver = screen.get();
		// A second driver screen opened while the trip runs must show the reopen dialog, and
		// textView2 dismisses it.
		Robolectric.buildActivity(TransportDriver.class).setup();
		Dialog reopen = dialogWith(R.id.textView3);
		assertEquals("Close and Reopen the Application", ((TextView) reopen.findViewById(R.id.textView1)).getText().toString());
		reopen.findViewById(R.id.textView2).performClick();

		// A back press sent through dispatchKeyEvent is answered with textView2, which must keep
		// the trip and leave the screen open.
		driver.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		driver.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		dialogWith(R.id.textView3).findViewById(R.id.textView2).performClick();
		assertFalse(driver.isFinishing());
		assertTrue(trip().getBoolean("is_bus_Selected", false));
		// onKeyDown is called directly here, and textView3 confirms the exit, which clears the
		// trip, stops the service and finishes the screen.
		driver.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = dialogWith(R.id.textView3);
		assertEquals(driver.getString(R.string.common_alert_exit), ((TextView) exit.findViewById(R.id.textView1)).getText().toString());
		exit.findViewById(R.id.textView3).performClick();
		assertFalse(trip().getBoolean("is_bus_Selected", true));
		// The default "x" makes the assert fail if the key was removed instead of being set to an
		// empty string.
		assertEquals("", trip().getString("m_strRouteId", "x"));
		assertEquals(TrackingService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(driver.isFinishing());
	}

	/** J25: the stops of a student's route on the Transport screen, and a student without one. */
	@Test
	public void j25_busStops() {
		// Each stop is numbered from 1 and joined with a newline, and every stop gets a marker.
		TrackingActivity bus = openTile("9000000001", "STU1001", "Transport", TrackingActivity.class);
		assertEquals("1. Chamundi circle, mysuru\n2. Agrahara, mysuru\n3. 12 temple road, mysuru",
				((TextView) bus.findViewById(R.id.textView1)).getText().toString());
		assertEquals(3, map(bus).getMarkers().size());
		// An administrator has no route, so the screen shows the no-route text.
		TrackingActivity admin = openTile("9000000003", "ADM3001", "Transport", TrackingActivity.class);
		assertEquals(admin.getString(R.string.txt_no_route), ((TextView) admin.findViewById(R.id.textView1)).getText().toString());

		TrackingActivity none = openTile("9000000002", "STU1003", "Transport", TrackingActivity.class);
		assertEquals(none.getString(R.string.txt_no_route), ((TextView) none.findViewById(R.id.textView1)).getText().toString());
		assertTrue(map(none).getMarkers().isEmpty());
	}

	/** J58: the address of where the device is, once location is on. */
	@Test
	public void j58_currentAddress() {
		// With the network provider off, button1 asks to turn both providers on instead of looking
		// up the address.
		shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		UpdateLocation screen = Robolectric.buildActivity(UpdateLocation.class).setup().get();
		click(screen, R.id.button1);
		assertEquals("Would you like to enable Gps and Network?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(screen, R.id.button1);
		moveTo(12.3013, 76.6488, 10000);
		// The toast shows the latitude and longitude joined by " , ", and the address field shows
		// the place the app resolves for that position.
		assertEquals("12.3013 , 76.6488", ShadowToast.getTextOfLatestToast());
		assertEquals("Agrahara, mysuru", ((TextView) screen.findViewById(R.id.et_currentlocation)).getText().toString());
	}
}
