/*
 * Checks a student's screens against the campus data: fee dues and payments, the monthly
 * attendance calendar, the day's timetable, and state-board and CBSE exam marks. Each test opens a
 * screen as a signed-in student and drives its widgets. It then reads the shown rows back as text
 * through rows and text and compares them with fixed expectations. Dates come from inAcademicYear,
 * so they fall inside partner 2097's current academic year whatever today is. The timetable test
 * deletes Tuesday's rows and inserts them again in a finally block, because the data is kept
 * between tests.
 */
package com.zenvotec.vivekananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.CampusTestSupport;
import com.zenvotec.unicampus.shared.AppSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StudentRecordsTest extends CampusTestSupport {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the texts of the given ids in each child, in id order, with " | " between them, so a
	 * row with head Tuition Fee and amount 7000 reads "Tuition Fee | 7000". It reads the list's
	 * child views, not its adapter, so only rows the list has built are counted.
	 */
	private static List<String> rows(ViewGroup list, int... ids) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			for (int id : ids)
				row.append(row.length() == 0 ? "" : " | ").append(text(list.getChildAt(i), id));
			rows.add(row.toString());
		}
		return rows;
	}

	/** A date of the student's current academic year, from its day and month. */
	private Date inAcademicYear(String dayMonth) throws Exception {
		// dateOf takes the day and month from "On" and the year of the academic year's FromDate.
		// If that date falls before the year's start, it moves one year on, so a month earlier
		// than the start month lands in the following calendar year.
		JSONObject row = new JSONObject().put("On", dayMonth);
		return m_campus.data().dateOf(row, "2097");
	}

	/** J18: the dues left per fee head after the payments made, and the payments, with totals. */
	@Test
	public void j18_feeDuesAndPayments() {
		FeeDetails fees = openTile("9000000001", "STU1001", "Fee Details", FeeDetails.class);
		assertEquals(List.of("Tuition Fee | 7000", "Transport Fee | 3000", "Library Fee | 500"),
				rows((ViewGroup) fees.findViewById(R.id.due_listView), R.id.text_head, R.id.text_amount));
		// The total is the sum of the three dues, 7000 + 3000 + 500 = 10500, shown as a double.
		assertEquals("10500.0", text(fees.getWindow().getDecorView(), R.id.text_totalvalue));
		// Switching to the payments view fills pay_listView, where only the tuition head has
		// payments.
		click(fees, R.id.ll_payment);
		assertEquals(List.of("Tuition Fee | 17000"), rows((ViewGroup) fees.findViewById(R.id.pay_listView), R.id.text_head, R.id.text_amount));
	}

	private static CalendarFragment calendar(Attendance attendance) {
		return (CalendarFragment) attendance.getSupportFragmentManager().findFragmentById(R.id.calendar1);
	}

	/** J19: a month's absences and holidays with their counts; out of the year, no request. */
	@Test
	public void j19_monthlyAttendance() throws Exception {
		Attendance attendance = openTile("9000000001", "STU1001", "Attendance", Attendance.class);
		Date christmas = inAcademicYear("25 Dec");
		calendar(attendance).moveToDate(christmas);
		// Moving the calendar starts the month's load, and idle lets it finish before the counts
		// are read.
		idle();
		assertEquals(String.format(attendance.getString(R.string.txt_a), "2"), text(attendance.getWindow().getDecorView(), R.id.tv_abscent));
		Calendar month = Calendar.getInstance();
		month.setTime(christmas);
		// Expected holidays are Christmas itself, counted in the start value of 1, plus each
		// December Sunday other than the 25th, so a Christmas on a Sunday is not counted twice.
		// With four Sundays, none on the 25th, the count is 5.
		int nNoSchool = 1;
		for (month.set(Calendar.DAY_OF_MONTH, 1); month.get(Calendar.MONTH) == Calendar.DECEMBER; month.add(Calendar.DAY_OF_MONTH, 1))
			nNoSchool += month.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && month.get(Calendar.DAY_OF_MONTH) != 25 ? 1 : 0;
		assertEquals(String.format(attendance.getString(R.string.txt_h), String.valueOf(nNoSchool)), text(attendance.getWindow().getDecorView(), R.id.tv_holiday));
		// Selecting the holiday's date is expected to show its name in an alert.
		calendar(attendance).getCaldroidListener().onSelectDate(christmas, null);
		assertEquals("Christmas", alertMessage());

		Calendar before = Calendar.getInstance();
		before.setTime(inAcademicYear("15 Jun"));
		// Two months before mid-June of the academic year the screen must refuse the month with an
		// alert instead of loading it.
		before.add(Calendar.MONTH, -2);
		calendar(attendance).moveToDate(before.getTime());
		idle();
		assertEquals("Oops! Present Date Out of Academic year", alertMessage());
	}

	/** Attendance1 (started by intent) shows the same month's record. */
	@Test
	public void attendance1ShowsTheMonth() throws Exception {
		openHome("9000000004", "STU1004", Dashboard.class);
		// Attendance1 is built directly after signing in as STU1004, who has one absence in
		// December.
		Attendance1 attendance = Robolectric.buildActivity(Attendance1.class).setup().get();
		idle();
		((CalendarFragment) attendance.getSupportFragmentManager().findFragmentById(R.id.calendar1)).moveToDate(inAcademicYear("11 Dec"));
		idle();
		assertEquals(String.format(attendance.getString(R.string.txt_a), "1"), text(attendance.getWindow().getDecorView(), R.id.tv_abscent));
	}

	/**
	 * Opens the picker from tv_Date, sets the day on the latest dialog and confirms it. It then
	 * idles so that the timetable load started by the pick completes before callers read the list.
	 */
	private static void pickDate(TimeTable timeTable, Date date) {
		timeTable.findViewById(R.id.tv_Date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void dismissAlert() {
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
	}

	private static int count(ListView list) {
		// A list with no adapter yet counts as zero rows, so the count can be taken before any
		// periods have loaded.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** J20: a weekday's periods; the date shown, picked again, keeps them; a Sunday and a holiday are refused with their alerts. */
	@Test
	public void j20_timetable() throws Exception {
		TimeTable timeTable = openTile("9000000001", "STU1001", "Time Table", TimeTable.class);
		ListView shown = (ListView) timeTable.findViewById(R.id.listView1);
		int nShown = count(shown);
		Date today = new Date();
		// Today is a school day when it is not a Sunday and partner 2097 has no holiday whose "On"
		// matches today's day and month. On such a day picking today again must keep the rows
		// shown at start; otherwise the refusal alert has to be closed.
		boolean bSchoolDay = !new SimpleDateFormat("EEEE", Locale.ENGLISH).format(today).equals("Sunday")
				&& m_campus.data().first("holidays", "PartnerID", "2097", "On", new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(today)) == null;
		pickDate(timeTable, today);
		if (bSchoolDay)
			assertEquals(nShown, count(shown));
		else
			dismissAlert();
		Calendar monday = Calendar.getInstance();
		monday.setTime(inAcademicYear("01 Dec"));
		// Steps forward to the first Monday on or after 1 December, at most six days on.
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			monday.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(timeTable, monday.getTime());
		ListView periods = (ListView) timeTable.findViewById(R.id.listView1);
		assertEquals(3, periods.getAdapter().getCount());

		// Six days after a Monday is a Sunday, which the screen refuses.
		monday.add(Calendar.DAY_OF_MONTH, 6);
		pickDate(timeTable, monday.getTime());
		assertEquals("Selected date is Sunday", alertMessage());
		dismissAlert();
		// Back on Monday, the three periods return after the refusal.
		monday.add(Calendar.DAY_OF_MONTH, -6);
		pickDate(timeTable, monday.getTime());
		assertEquals(3, periods.getAdapter().getCount());
		// A school day without periods shows none under its date; the day before's rows go.
		List<JSONObject> tuesday = m_campus.data().where("timetable", "ClassId", "5", "SectionId", "51", "Day", "Tuesday");
		for (JSONObject slot : tuesday)
			m_campus.data().delete("timetable", slot);
		try {
			monday.add(Calendar.DAY_OF_MONTH, 1);
			pickDate(timeTable, monday.getTime());
		} finally {
			for (JSONObject slot : tuesday)
				m_campus.data().insert("timetable", slot);
		}
		// No child views means the Monday rows were cleared and nothing replaced them.
		assertEquals(0, periods.getChildCount());
		Date christmas = inAcademicYear("25 Dec");
		Calendar day = Calendar.getInstance();
		day.setTime(christmas);
		// When Christmas is a Sunday the Sunday alert would show instead, so the holiday alert is
		// only checked otherwise.
		if (day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			pickDate(timeTable, christmas);
			assertEquals("Selected date is Christmas", alertMessage());
		}
	}

	/** J21: a state-board exam's papers, and the student's marks with the summary. */
	@Test
	public void j21_examsStateBoard() {
		Schedule exams = openTile("9000000001", "STU1001", "Examinations", Schedule.class);
		AutoCompleteTextView schedule = (AutoCompleteTextView) exams.findViewById(R.id.spinner_schedule);
		pick(schedule, indexOf(schedule, "Half Yearly"));
		assertEquals(2, ((ListView) exams.findViewById(R.id.schedule_listview)).getAdapter().getCount());

		AutoCompleteTextView marks = (AutoCompleteTextView) exams.findViewById(R.id.spinner_marks);
		pick(marks, indexOf(marks, "Unit Test 1"));
		// Columns are subject, maximum, marks and grade; an absent paper shows AB with grade E.
		assertEquals(List.of("Mathematics | 25 | 23 | A1", "Science | 25 | 20 | A2", "English | 25 | AB | E"),
				rows((ViewGroup) exams.findViewById(R.id.marks_listview), R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4));
		View summary = exams.getWindow().getDecorView();
		// 23 + 20 = 43 out of 75 gives 57.33: the absent English paper adds its 25 to the maximum
		// and nothing to the marks.
		assertEquals("57.33", text(summary, R.id.tv_percentage));
		assertEquals("Fail", text(summary, R.id.tv_result));
		assertEquals("NA", text(summary, R.id.tv_rank));

		// With radio1 selected, the Half Yearly marks fill the summary with rank and grade as
		// well.
		exams.findViewById(R.id.radio1).performClick();
		pick(marks, indexOf(marks, "Half Yearly"));
		assertEquals("82.00", text(summary, R.id.tv_percentage));
		assertEquals("Pass", text(summary, R.id.tv_result));
		assertEquals("1", text(summary, R.id.tv_rank));
		assertEquals("A2", text(summary, R.id.tv_grade));
	}

	/** J22: a CBSE student's exam schedule, an exam's marks and the term report. */
	@Test
	public void j22_examsCbse() {
		CCESchedule exams = openTile("9000000021", "STU2001", "Examinations", CCESchedule.class);
		// The assertion reads the school's board from the stored app settings and expects CBSE.
		assertEquals("CBSE", new AppSettings(exams).getAppSetting("BOARD_TYPE"));
		AutoCompleteTextView schedule = (AutoCompleteTextView) exams.findViewById(R.id.spinner_schedule);
		pick(schedule, indexOf(schedule, "SA1"));
		assertEquals(2, ((ListView) exams.findViewById(R.id.schedule_listview)).getAdapter().getCount());

		AutoCompleteTextView marks = (AutoCompleteTextView) exams.findViewById(R.id.spinner_marks);
		pick(marks, indexOf(marks, "FA1"));
		assertEquals(List.of("Mathematics | 20 | 18 | A1", "Science | 20 | 15 | B1"),
				rows((ViewGroup) exams.findViewById(R.id.marks_listview), R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4));

		exams.findViewById(R.id.radio1).performClick();
		pick(marks, indexOf(marks, "Term 1"));
		// In the term report the first column matches the FA1 marks above (18 and 15). The last
		// column adds the three before it: 18 + 17 + 52 = 87 and 15 + 16 + 47 = 78.
		assertEquals(List.of("Mathematics | 18 | 17 | 52 | 87", "Science | 15 | 16 | 47 | 78"),
				rows((ViewGroup) exams.findViewById(R.id.marks_listview), R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5));
	}
}
