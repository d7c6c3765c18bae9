/*
 * Exercises daily student attendance for teachers: choosing a class and section on the attendance
 * module starts the marking screen, where rows are toggled, saved to the campus server and
 * reverted per student. Other tests check bookmarks of a class and section, the per-class day
 * totals with their detail roster, and a teacher who has no teaching classes. absentToday reads
 * the server's absence records directly to confirm what a save or a revert did.
 */
package com.zenvotec.unicampus.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.CampusTestSupport;
import com.zenvotec.vivekananda.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.List;

public class DayAttendanceTest extends CampusTestSupport {

	private AttendanceModule openAttendance() {
		// The phone and id pair signs in as teacher TCH2001.
		return openTile("9000000006", "TCH2001", "Student Attendance", AttendanceModule.class);
	}

	/** Picks a teaching class and section on the Mark tab, which opens the marking screen. */
	private static MarkAttendance markClass(AttendanceModule module, String className, String section) {
		// Entries are picked by the index of their label, so the test does not depend on list
		// order, and picking the section starts the marking screen.
		AutoCompleteTextView classes = (AutoCompleteTextView) module.findViewById(R.id.et_class);
		pick(classes, indexOf(classes, className));
		AutoCompleteTextView sections = (AutoCompleteTextView) module.findViewById(R.id.et_section);
		pick(sections, indexOf(sections, section));
		return open(MarkAttendance.class, nextStarted(module));
	}

	private static void tap(MarkAttendance mark, String name) {
		int n = row(mark, name);
		// Position and id are both n. Each tap toggles the row, so two taps leave a student
		// unmarked.
		roster(mark).performItemClick(roster(mark).getAdapter().getView(n, null, roster(mark)), n, n);
		idle();
	}

	/** Whether the stand-in holds an absence of the student for today. */
	private boolean absentToday(String userId) {
		// Locale.ENGLISH keeps the month abbreviation in English whatever the default locale is,
		// to match the server's Date field.
		String strToday = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date());
		for (JSONObject absence : m_campus.data().where("absences", "UserID", userId)) {
			if (strToday.equals(absence.optString("Date")))
				return true;
		}
		return false;
	}

	/** J26 and J27: a class's absentees are saved for the day and come back marked; one is reverted. */
	@Test
	public void j26_j27_markAndRevertAbsentees() {
		MarkAttendance mark = markClass(openAttendance(), "Class 5", "A");
		assertEquals(3, roster(mark).getAdapter().getCount());
		// Saving with no row toggled must give a toast instead of saving.
		click(mark, R.id.tv_save);
		assertEquals("Please Select Students to Mark Absent", ShadowToast.getTextOfLatestToast());

		// The search filters the roster to one row, and clearing it brings all three back.
		type(mark, R.id.et_search, "ravi");
		assertEquals(1, roster(mark).getAdapter().getCount());
		type(mark, R.id.et_search, "");
		// asha rao is tapped twice and ends unmarked, while ravi kumar (STU1002) stays marked.
		tap(mark, "asha rao");
		tap(mark, "asha rao");
		tap(mark, "ravi kumar");
		click(mark, R.id.tv_save);
		assertEquals("Absent Attendance details Added Successfully.", alertMessage());
		assertTrue(absentToday("STU1002"));
		assertFalse(absentToday("STU1001"));

		// Reopening the class loads today's saved absences back as marked rows.
		MarkAttendance again = markClass(openAttendance(), "Class 5", "A");
		assertTrue(marked(again, "ravi kumar"));
		assertFalse(marked(again, "asha rao"));
		int n = row(again, "ravi kumar");
		// btn_clear on one row reverts only that student's absence on the server.
		roster(again).getAdapter().getView(n, null, roster(again)).findViewById(R.id.btn_clear).performClick();
		idle();
		assertEquals("Reverted successfully.", alertMessage());
		assertFalse(absentToday("STU1002"));
	}

	/** J26's check: a teacher with no teaching classes is told so. */
	@Test
	public void j26_teacherWithoutClasses() {
		// TCH2003 has no teaching classes, so opening the tile only gives a toast.
		openTile("9000000008", "TCH2003", "Student Attendance", AttendanceModule.class);
		assertEquals("No Teaching Classes for this Staff", toastText());
	}

	/** J28: a class-section bookmarked from the marking screen is listed and opens it; it can be removed. */
	@Test
	public void j28_bookmarks() {
		AttendanceModule module = openAttendance();
		MarkAttendance mark = markClass(module, "Class 6", "A");
		click(mark, R.id.img_bookmark);
		assertEquals("Book Mark Added Successfully.", alertMessage());
		// Leaving by the back key must return RESULT_OK to the module.
		mark.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(mark).getResultCode());

		AttendanceModule reopened = openAttendance();
		ListView bookmarks = (ListView) reopened.findViewById(R.id.lv_bookmark);
		assertEquals(1, bookmarks.getAdapter().getCount());
		bookmarks.performItemClick(bookmarks.getAdapter().getView(0, null, bookmarks), 0, 0);
		Intent markIntent = nextStarted(reopened);
		assertEquals("true", markIntent.getStringExtra("IsBookmark"));
		MarkAttendance fromBookmark = open(MarkAttendance.class, markIntent);
		assertEquals("Class 6 - A", ((TextView) fromBookmark.findViewById(R.id.tv_ClassName)).getText().toString());
		// Clicking the bookmark on a screen that is already bookmarked removes it, and the list
		// then has no adapter or an empty one.
		click(fromBookmark, R.id.img_bookmark);
		ListView none = (ListView) openAttendance().findViewById(R.id.lv_bookmark);
		assertTrue(none.getAdapter() == null || none.getAdapter().getCount() == 0);
	}

	/** J29: every teaching class's totals for the day, and one class's roster with its absentees first. */
	@Test
	public void j29_allClassesAndOneRoster() {
		MarkAttendance mark = markClass(openAttendance(), "Class 5", "A");
		tap(mark, "kiran shetty");
		click(mark, R.id.tv_save);
		// The finally block reverts kiran's absence even when an assertion fails, so today's
		// server data ends as it began.
		try {
			AttendanceModule module = openAttendance();
			click(module, R.id.ll_view);
			ListView classes = (ListView) module.findViewById(R.id.lv_abscentlist);
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < classes.getAdapter().getCount(); i++) {
				View row = classes.getAdapter().getView(i, null, classes);
				rows.add(((TextView) row.findViewById(R.id.tv_getclass)).getText() + " " + ((TextView) row.findViewById(R.id.tv_getsection)).getText()
						+ ": " + ((TextView) row.findViewById(R.id.tv_getTotal)).getText() + "/" + ((TextView) row.findViewById(R.id.tv_getAbsent)).getText());
			}
			// Each row reads class, section, total and absent, so three students with one absent
			// gives "Class 5 A: 3/1", and the message lists every row on failure.
			assertTrue(rows.toString(), rows.contains("Class 5 A: 3/1"));

			int n = rows.indexOf("Class 5 A: 3/1");
			classes.performItemClick(classes.getAdapter().getView(n, null, classes), n, n);
			AttendanceDetails details = open(AttendanceDetails.class, nextStarted(module));
			ListView roster = (ListView) details.findViewById(R.id.list_attendance);
			// The first position after the header views must be the absent student, because
			// absentees are listed first.
			View first = roster.getAdapter().getView(roster.getHeaderViewsCount(), null, roster);
			assertEquals("kiran shetty", ((TextView) first.findViewById(R.id.tv_sectionname)).getText().toString());
			assertEquals(View.VISIBLE, first.findViewById(R.id.ll_abscent).getVisibility());
			click(details, R.id.tv_Edit);
			assertEquals("Edit", nextStarted(details).getStringExtra("Action"));
		} finally {
			MarkAttendance revert = markClass(openAttendance(), "Class 5", "A");
			int n = row(revert, "kiran shetty");
			roster(revert).getAdapter().getView(n, null, roster(revert)).findViewById(R.id.btn_clear).performClick();
			idle();
		}
	}
}
