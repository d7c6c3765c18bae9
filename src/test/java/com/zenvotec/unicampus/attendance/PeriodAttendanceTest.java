/*
 * Exercises period attendance for teacher TCH2002, where a period is chosen either through a
 * regular cascade of department, semester, class, section and subject, or in batch mode through
 * semester and batch. Each choice fills the next list, so the choose calls keep their order.
 * Saves, reverts and the app's yes/no confirmations are checked by reopening the same period.
 * Other tests check the subject report, its per-student details, and ClassSelectedStudentList
 * started directly with its id map.
 */
package com.zenvotec.unicampus.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.CampusTestSupport;
import com.zenvotec.vivekananda.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;

public class PeriodAttendanceTest extends CampusTestSupport {

	private AttendanceModulebatchregular openAttendance() {
		return openTile("9000000009", "TCH2002", "Student Attendance", AttendanceModulebatchregular.class);
	}

	/** The regular cascade: department, semester, class, section, subject, then the period. */
	private static void chooseClassPeriod(android.app.Activity module, String subject, String period) {
		choose(module, R.id.auto_dept, "Science");
		choose(module, R.id.auto_semister, "Semester 1");
		choose(module, R.id.et_class, "Class 9");
		choose(module, R.id.et_section, "A");
		choose(module, R.id.auto_subject, subject);
		choose(module, R.id.auto_period, period);
	}

	private MarkAttendanceBatchRegular openClassPeriod(String period) {
		AttendanceModulebatchregular module = openAttendance();
		chooseClassPeriod(module, "Mathematics", period);
		return open(MarkAttendanceBatchRegular.class, nextStarted(module));
	}

	private MarkAttendanceBatchRegular openBatchPeriod(String period) {
		AttendanceModulebatchregular module = openAttendance();
		// Batch mode needs only the semester, batch and period, and idle() lets the switch take
		// effect before choosing.
		module.findViewById(R.id.rd_batch).performClick();
		idle();
		choose(module, R.id.auto_semister, "Semester 1");
		choose(module, R.id.auto_batch, "Lab batch A");
		choose(module, R.id.auto_period, period);
		return open(MarkAttendanceBatchRegular.class, nextStarted(module));
	}

	/**
	 * The row is tapped and then saved, so each call makes one save.
	 */
	private static void markAbsent(MarkAttendanceBatchRegular mark, String name) {
		int n = row(mark, name);
		roster(mark).performItemClick(roster(mark).getAdapter().getView(n, null, roster(mark)), n, n);
		click(mark, R.id.tv_save);
	}

	/** Answers the app's yes/no question (logout_alert) with yes. */
	private static void answerYes(String question) {
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) ask.findViewById(R.id.textView1)).getText().toString());
		// textView3 is the yes button, and idle() lets the work it starts finish.
		ask.findViewById(R.id.textView3).performClick();
		idle();
	}

	/** J30 and J31: a class period and a batch period are marked; saved absentees come back, and one tapped to unmark is not marked again by the next save; a period is reset. */
	@Test
	public void j30_j31_markAndResetPeriods() {
		MarkAttendanceBatchRegular allPresent = openClassPeriod("Period 1 (09:00-09:50)");
		assertEquals(2, roster(allPresent).getAdapter().getCount());
		// Saving with nobody marked asks first whether to save every student as present.
		click(allPresent, R.id.tv_save);
		answerYes("Do you want to save all students attendance data");
		assertEquals("Absent Attendance details Added Successfully.", alertMessage());

		MarkAttendanceBatchRegular second = openClassPeriod("Period 2 (09:50-10:40)");
		int nAnil = row(second, "anil joseph");
		// anil joseph is tapped and then cleared through btn_clear before the save, so the
		// following save marks only nisha patel.
		roster(second).performItemClick(roster(second).getAdapter().getView(nAnil, null, roster(second)), nAnil, nAnil);
		roster(second).getAdapter().getView(nAnil, null, roster(second)).findViewById(R.id.btn_clear).performClick();
		markAbsent(second, "nisha patel");
		assertTrue(marked(second, "nisha patel"));
		MarkAttendanceBatchRegular again = openClassPeriod("Period 2 (09:50-10:40)");
		assertTrue(marked(again, "nisha patel"));
		assertFalse(marked(again, "anil joseph"));
		int n = row(again, "nisha patel");
		// Tapping nisha patel unmarks her, so the save with anil joseph marked replaces her
		// absence with his.
		roster(again).performItemClick(roster(again).getAdapter().getView(n, null, roster(again)), n, n);
		markAbsent(again, "anil joseph");
		assertFalse(marked(again, "nisha patel"));
		assertTrue(marked(again, "anil joseph"));

		n = row(again, "anil joseph");
		// btn_clear asks to revert the whole period, and after yes nobody stays marked, which
		// reopening confirms.
		roster(again).getAdapter().getView(n, null, roster(again)).findViewById(R.id.btn_clear).performClick();
		answerYes("Do you want to revert all students attendance");
		assertEquals("Attendance is successfully reverted", alertMessage());
		assertFalse(marked(again, "nisha patel"));
		assertFalse(marked(openClassPeriod("Period 2 (09:50-10:40)"), "nisha patel"));

		AttendanceModulebatchregular markTab = openAttendance();
		click(markTab, R.id.ll_mark);
		chooseClassPeriod(markTab, "Mathematics", "Period 1 (09:00-09:50)");
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so March (2) becomes 3, and neither month nor day gets a
		// leading zero.
		assertEquals((today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH) + "/" + today.get(Calendar.YEAR),
				nextStarted(markTab).getStringExtra("AttDate"));

		// A batch period follows the same save, reopen and revert flow.
		markAbsent(openBatchPeriod("Period 3 (11:00-11:50)"), "anil joseph");
		MarkAttendanceBatchRegular batch = openBatchPeriod("Period 3 (11:00-11:50)");
		assertTrue(marked(batch, "anil joseph"));
		int m = row(batch, "anil joseph");
		roster(batch).getAdapter().getView(m, null, roster(batch)).findViewById(R.id.btn_clear).performClick();
		answerYes("Do you want to revert all students attendance");
		assertFalse(marked(openBatchPeriod("Period 3 (11:00-11:50)"), "anil joseph"));
	}

	/** J32: the periods taken per subject for the date range; a row opens each student's periods attended. */
	@Test
	public void j32_subjectReport() {
		// The absence in Period 3 gives anil joseph fewer attended periods than nisha patel.
		markAbsent(openClassPeriod("Period 3 (11:00-11:50)"), "anil joseph");
		AttendanceModulebatchregular module = openAttendance();
		click(module, R.id.ll_view);
		chooseClassPeriod(module, "Mathematics", "Period 3 (11:00-11:50)");
		ViewGroup report = (ViewGroup) module.findViewById(R.id.ll_abscentlist);
		assertEquals(1, report.getChildCount());
		View subject = report.getChildAt(0);
		assertEquals("Mathematics", ((TextView) subject.findViewById(R.id.tv_getsection)).getText().toString());
		// The total is at least 1 rather than exactly 1, since other periods in the range may
		// count too.
		assertTrue(Integer.parseInt(((TextView) subject.findViewById(R.id.tv_getTotal)).getText().toString()) >= 1);
		subject.performClick();
		Intent details = nextStarted(module);
		assertEquals("9", details.getStringExtra("ClassId"));
		AttendanceDetails roster = open(AttendanceDetails.class, details);
		ListView students = (ListView) roster.findViewById(R.id.list_attendance);
		// Header views are subtracted, leaving the two students of the class.
		assertEquals(2, students.getAdapter().getCount() - students.getHeaderViewsCount());
		HashMap<String, Integer> attended = new HashMap<String, Integer>();
		for (int i = students.getHeaderViewsCount(); i < students.getAdapter().getCount(); i++) {
			View student = students.getAdapter().getView(i, null, students);
			attended.put(((TextView) student.findViewById(R.id.tv_sname)).getText().toString(),
					Integer.parseInt(((TextView) student.findViewById(R.id.tv_attendence)).getText().toString()));
		}
		assertTrue(attended.toString(), attended.get("anil joseph") < attended.get("nisha patel"));

		// The marking screen's View tab opens the same report for the teacher.
		assertEquals("TCH2002", details.getStringExtra("facultyUserid"));
		MarkAttendanceBatchRegular mark = openClassPeriod("Period 3 (11:00-11:50)");
		click(mark, R.id.ll_view);
		chooseClassPeriod(mark, "Mathematics", "Period 3 (11:00-11:50)");
		((ViewGroup) mark.findViewById(R.id.ll_abscentlist)).getChildAt(0).performClick();
		assertEquals("TCH2002", nextStarted(mark).getStringExtra("facultyUserid"));
	}

	/** ClassSelectedStudentList (started by intent): each student's periods attended in the subject. */
	@Test
	public void subjectAttendancePerStudent() {
		markAbsent(openClassPeriod("Period 4 (11:50-12:40)"), "anil joseph");
		Calendar today = Calendar.getInstance();
		String strToday = (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH) + "/" + today.get(Calendar.YEAR);
		// The ids, dates and partner go in one HashMap under "paramids", and start and end are
		// both today, written like AttDate.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId", "9");
		params.put("SectionId", "91");
		params.put("SubjectsId", "901");
		params.put("StartDt", strToday);
		params.put("EndDt", strToday);
		params.put("PartnerID", "2098");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ClassSelectedStudentList.class).putExtra("paramids", params);
		ClassSelectedStudentList list = Robolectric.buildActivity(ClassSelectedStudentList.class, intent).setup().get();
		idle();
		ListView students = (ListView) list.findViewById(R.id.list_class);
		assertEquals(2, students.getAdapter().getCount());
		// Row 0 is read as nisha patel and row 1 as anil joseph, whose saved absence must leave
		// him with the smaller count.
		int nNisha = Integer.parseInt(((TextView) students.getAdapter().getView(0, null, students).findViewById(R.id.tv_attendence)).getText().toString());
		int nAnil = Integer.parseInt(((TextView) students.getAdapter().getView(1, null, students).findViewById(R.id.tv_attendence)).getText().toString());
		assertTrue(nNisha + " " + nAnil, nAnil < nNisha);
	}
}
