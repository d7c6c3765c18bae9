/*
 * Checks the home screen for each role: the greeting, the tile labels taken from each grid cell's
 * tag, and the settings stored at sign-in. It also checks the update prompt, which comes from the
 * school's partner record. The navigation helper clicks every tile and every drawer item except
 * the last, then builds the activity each click starts to confirm it opens. The last test also
 * covers the Back confirmation and logout. The update test edits the partner record in place and
 * restores version "1.0" and no forced update in a finally block.
 */
package com.zenvotec.vivekananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.CampusTestSupport;
import com.zenvotec.transport.TransportDriver;
import com.zenvotec.unicampus.attendance.AttendanceModule;
import com.zenvotec.unicampus.fee.FeeModule;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.superadmin.Analytics;
import com.zenvotec.unicampus.superadmin.MyInstitute;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DashboardTest extends CampusTestSupport {

	/**
	 * Each item view is newly inflated and its tag, which holds the label string, is collected in
	 * adapter order. A tag that is not a String fails the cast.
	 */
	private static List<String> labels(ListAdapter adapter, android.view.ViewGroup parent) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			labels.add((String) adapter.getView(i, null, parent).getTag());
		return labels;
	}

	private static List<String> tiles(Dashboard home) {
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		return labels(grid.getAdapter(), grid);
	}

	/** J11: each role's home screen greets it and shows its own tiles, from its profile. */
	@Test
	public void j11_homeScreenForEachRole() {
		Dashboard student = openHome("9000000001", "STU1001", Dashboard.class);
		// The greeting puts the formatted name, which starts with a space, into the txt_dash
		// string.
		assertEquals(String.format(student.getString(R.string.txt_dash), " Asha Rao"),
				((TextView) student.findViewById(R.id.tv_hi)).getText().toString());
		assertEquals(List.of("Alerts", "Home Work", "Fee Details", "Events", "Attendance", "Time Table", "Examinations",
				"Feedback", "Transport", "My Account"), tiles(student));
		// The settings read through the student's context hold the values stored when the student
		// signed in.
		AppSettings settings = new AppSettings(student);
		assertEquals("1", settings.getAppSetting("RouteID"));
		assertEquals("false", settings.getAppSetting("HOURLY_ATTENADANCE"));
		assertEquals("30", settings.getAppSetting("Fee_Daysrestriction"));
		assertTrue(m_campus.data().user("STU1001").has("DeviceId"));

		assertEquals(List.of("Events", "Student Attendance", "Home Work", "Upload Photo", "My Account"),
				tiles(openHome("9000000006", "TCH2001", Dashboard.class)));
		// The same settings object, read after the teacher signs in, returns the teacher's class
		// ids with their trailing comma. This shows the values are read from storage rather than
		// captured earlier.
		assertEquals("5,6,", settings.getAppSetting("TeachingClassIds"));
		assertEquals(List.of("Events", "Fee Management", "Communication", "Analytics", "Transport", "Upload Photo", "My Account"),
				tiles(openHome("9000000003", "ADM3001", Dashboard.class)));
		assertEquals(List.of("Analytics", "Events", "My Account", "My Institute", "Fee Management", "Transport"),
				tiles(openHome("9000000011", "PTR4001", Dashboard.class)));
		// The driver role opens TransportDriver instead of Dashboard, so it has no tiles to check.
		openHome("9000000005", "DRV5001", TransportDriver.class);
	}

	/** J12: a newer version on the server asks to update; a declined forced update closes the app. */
	@Test
	public void j12_updatePrompt() throws Exception {
		JSONObject school = m_campus.data().partner("2097");
		// Version "2.0" on the partner record makes the next home screen show the update prompt.
		school.put("VersionNo", "2.0");
		try {
			school.put("IsForceUpdate", "No");
			Dashboard optional = openHome("9000000003", "ADM3001", Dashboard.class);
			Dialog update = ShadowDialog.getLatestDialog();
			assertEquals(optional.getString(R.string.alert_download),
					((TextView) update.findViewById(R.id.tv_upg_msg)).getText().toString());
			// Declining an optional update leaves the home screen usable with all 7 admin tiles.
			update.findViewById(R.id.tv_upg_no).performClick();
			idle();
			assertEquals(7, tiles(optional).size());
			// onRestart is called through reflection to run the version check again, and declining
			// once more still keeps the 7 tiles.
			ReflectionHelpers.callInstanceMethod(optional, "onRestart");
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_upg_no).performClick();
			idle();
			assertEquals(7, tiles(optional).size());

			school.put("IsForceUpdate", "Yes");
			Dashboard forced = openHome("9000000003", "ADM3001", Dashboard.class);
			update = ShadowDialog.getLatestDialog();
			assertEquals(forced.getString(R.string.alert_force_download),
					((TextView) update.findViewById(R.id.tv_upg_msg)).getText().toString());
			// Declining a forced update finishes the home screen.
			update.findViewById(R.id.tv_upg_no).performClick();
			idle();
			assertTrue(forced.isFinishing());
		} finally {
			school.put("VersionNo", "1.0");
			school.put("IsForceUpdate", "No");
		}
	}

	private static void assertOpens(Activity from, Intent intent, Class<? extends Activity> screen) {
		// The started intent must name the expected class. A null class, from a label missing in
		// the map, throws here.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs the target through its start-up lifecycle with that intent, so a crash while
		// it starts fails the test.
		Robolectric.buildActivity(screen, intent).setup();
		idle();
	}

	/** Clicks every tile and drawer item and checks the screen each one opens. */
	private void assertNavigation(Dashboard home, Map<String, Class<? extends Activity>> screens) {
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			// Each click should start one activity, which nextStarted reads from the home screen.
			// The cell's tag picks the expected class from the map.
			grid.performItemClick(tile, i, i);
			assertOpens(home, nextStarted(home), screens.get(tile.getTag()));
		}
		ListView drawer = (ListView) home.findViewById(R.id.list1);
		// The last drawer item is Logout, which asks for confirmation instead of starting a
		// screen, so the loop stops one short.
		for (int i = 0; i < drawer.getAdapter().getCount() - 1; i++) {
			View item = drawer.getAdapter().getView(i, null, drawer);
			drawer.performItemClick(item, i, i);
			assertOpens(home, nextStarted(home), screens.get(item.getTag()));
		}
	}

	/** J13: every tile and drawer item opens its screen; Back asks before leaving; Logout asks, then signs out. */
	@Test
	public void j13_navigateAndLogOut() {
		// Keys must equal the tile and drawer tags exactly, because the lookup uses the tag of the
		// clicked view.
		Map<String, Class<? extends Activity>> student = new LinkedHashMap<String, Class<? extends Activity>>();
		student.put("Alerts", Messages.class);
		student.put("Home Work", HomeWork.class);
		student.put("Fee Details", FeeDetails.class);
		student.put("Events", Events.class);
		student.put("Attendance", Attendance.class);
		student.put("Time Table", TimeTable.class);
		student.put("Examinations", Schedule.class);
		student.put("Feedback", Feedback.class);
		student.put("Transport", TrackingActivity.class);
		student.put("My Account", Profile.class);
		assertNavigation(openHome("9000000001", "STU1001", Dashboard.class), student);

		Map<String, Class<? extends Activity>> teacher = new LinkedHashMap<String, Class<? extends Activity>>();
		teacher.put("Events", Events.class);
		teacher.put("Student Attendance", AttendanceModule.class);
		teacher.put("Home Work", StaffHomework.class);
		teacher.put("Upload Photo", StudentPhotoUploading.class);
		teacher.put("My Account", Profile.class);
		assertNavigation(openHome("9000000006", "TCH2001", Dashboard.class), teacher);

		Map<String, Class<? extends Activity>> admin = new LinkedHashMap<String, Class<? extends Activity>>();
		admin.put("Events", Events.class);
		admin.put("Fee Management", FeeModule.class);
		admin.put("Communication", Communication.class);
		admin.put("Analytics", Analytics.class);
		admin.put("Transport", TrackingActivity.class);
		admin.put("Upload Photo", StudentPhotoUploading.class);
		admin.put("My Account", Profile.class);
		assertNavigation(openHome("9000000003", "ADM3001", Dashboard.class), admin);

		Map<String, Class<? extends Activity>> superAdmin = new LinkedHashMap<String, Class<? extends Activity>>();
		superAdmin.put("Analytics", Analytics.class);
		superAdmin.put("Events", Events.class);
		superAdmin.put("My Account", Profile.class);
		superAdmin.put("My Institute", MyInstitute.class);
		superAdmin.put("Fee Management", FeeModule.class);
		superAdmin.put("Transport", TrackingActivity.class);
		Dashboard home = openHome("9000000011", "PTR4001", Dashboard.class);
		assertNavigation(home, superAdmin);

		// Back is sent as a down and up pair. The screen must show a confirmation dialog and must
		// not finish yet.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(home.isFinishing());
		// The Back dialog is dismissed so the next latest dialog is the logout confirmation.
		ShadowDialog.getLatestDialog().dismiss();

		ListView drawer = (ListView) home.findViewById(R.id.list1);
		// Logout is the last drawer item, and its tag is checked against txt_dash_lg before it is
		// clicked.
		int nLogout = drawer.getAdapter().getCount() - 1;
		View logout = drawer.getAdapter().getView(nLogout, null, drawer);
		assertEquals(home.getString(R.string.txt_dash_lg), logout.getTag());
		drawer.performItemClick(logout, nLogout, nLogout);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.common_alert_logout),
				((TextView) ask.findViewById(R.id.textView1)).getText().toString());
		// Confirming logout stores IS_LOGIN as the string "false" and finishes the home screen.
		ask.findViewById(R.id.textView3).performClick();
		assertEquals("false", new AppSettings(home).getAppSetting("IS_LOGIN"));
		assertTrue(home.isFinishing());
	}
}
