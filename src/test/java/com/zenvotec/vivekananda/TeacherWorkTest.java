/*
 * Checks a teacher's screens: posting and deleting homework, uploading a student's photo, and
 * entering exam and co-scholastic marks. Each test also reads the result back from another side.
 * The homework and photo tests sign in as a school teacher and go through dashboard tiles. The
 * marks screens are started directly after signing in another teacher, through startForTeacher and
 * openMarks, which pick class, section, exam and subject in that order. Results are read from
 * toasts, alerts, list rows, field hints, the campus data, and files the service returns over
 * HTTP.
 */
package com.zenvotec.vivekananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.CampusTestSupport;
import com.zenvotec.unicampus.filechooser.FileChooser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

public class TeacherWorkTest extends CampusTestSupport {

	private static void submitExpecting(StaffHomework homework, String message) {
		click(homework, R.id.btn_submit);
		assertEquals(message, toastText());
	}

	/** The titles in the teacher's homework history, newest first. */
	private static java.util.List<String> history(StaffHomework homework) {
		ViewGroup rows = (ViewGroup) homework.findViewById(R.id.ll_history);
		java.util.List<String> titles = new java.util.ArrayList<String>();
		// The loop starts at 1, leaving the first child of ll_history out of the titles.
		for (int i = 1; i < rows.getChildCount(); i++)
			titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
		return titles;
	}

	/** J33 and J34: homework posted after the five checks, with its file, reaches the class; then it is deleted. */
	@Test
	public void j33_j34_postAndDeleteHomework() throws Exception {
		StaffHomework homework = openTile("9000000006", "TCH2001", "Home Work", StaffHomework.class);
		// Each empty field is refused in turn with its own toast, and filling it moves the refusal
		// on to the next field. The order of these steps is therefore the order the toasts expect.
		submitExpecting(homework, "Subject should not be Empty");
		choose(homework, R.id.auto_subject, "Science");
		submitExpecting(homework, "Class should not be Empty");
		choose(homework, R.id.et_class, "Class 6");
		submitExpecting(homework, "Section should not be Empty");
		choose(homework, R.id.et_section, "A");
		submitExpecting(homework, "Title should not be Empty");
		type(homework, R.id.et_title, "Leaf collection");
		submitExpecting(homework, "Due date should not be Empty");

		// Opens the due-date picker, then sets a date three days ahead of today and confirms it.
		touch(homework.findViewById(R.id.et_duedate));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 3);
		picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The attachment is written to external storage so that the file chooser lists it.
		File file = new File(Environment.getExternalStorageDirectory(), "leaves.txt");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write("Collect five kinds of leaves.");
		}
		click(homework, R.id.btn_choose);
		// The chooser is built from the intent the homework screen sent. Its result is handed back
		// with receiveResult, as a return from the chooser would be.
		Intent choose = nextStarted(homework);
		FileChooser chooser = open(FileChooser.class, choose);
		ListView files = chooser.getListView();
		// n stays -1 if leaves.txt is not listed, and getView then fails the test.
		int n = -1;
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if ("leaves.txt".equals(files.getAdapter().getItem(i)))
				n = i;
		}
		files.performItemClick(files.getAdapter().getView(n, null, files), n, n);
		shadowOf(homework).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("leaves.txt", ((TextView) homework.findViewById(R.id.tv_nochoose)).getText().toString());

		click(homework, R.id.btn_submit);
		assertEquals("Attachment uploaded successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Leaf collection", history(homework).get(0));

		// Student STU1003 of that class sees the new post first in the homework list.
		HomeWork student = openTile("9000000002", "STU1003", "Home Work", HomeWork.class);
		ListView list = (ListView) student.findViewById(R.id.listView1);
		assertEquals("Leaf collection", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView2)).getText().toString());
		JSONObject task = m_campus.data().first("homework", "Title", "Leaf collection");
		// The stored row's AttachmentFile names the uploaded file, and reading it back from the
		// service's files path shows the text arrived unchanged.
		try (InputStream in = new URL("http://live.school-service.example/files/" + task.optString("AttachmentFile")).openStream()) {
			assertEquals("Collect five kinds of leaves.", new String(in.readAllBytes()));
		}

		// Reopening the tile reloads the history. Clicking the first post row opens its dialog,
		// whose delete removes the post, and idle lets the delete finish.
		StaffHomework again = openTile("9000000006", "TCH2001", "Home Work", StaffHomework.class);
		ViewGroup rows = (ViewGroup) again.findViewById(R.id.ll_history);
		rows.getChildAt(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		idle();
		assertTrue(!history(again).contains("Leaf collection"));
	}

	/** J35: a photo taken for a student, picked before a namesake, is uploaded and becomes the one the school serves for them. */
	@Test
	public void j35_uploadStudentPhoto() throws Exception {
		StudentPhotoUploading upload = openTile("9000000006", "TCH2001", "Upload Photo", StudentPhotoUploading.class);
		chooseBeforeNamesake(upload, "STU1004", "Class 5", "A");
		upload.findViewById(R.id.imageView1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
		Intent camera = nextStarted(upload);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// A 40 by 40 bitmap filled with red 200, green 30, blue 30 is returned as the camera's
		// "data" extra with RESULT_OK.
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 30, 30));
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		idle();

		assertEquals("Image uploaded successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("STU1004.jpg", m_campus.data().user("STU1004").optString("Photo"));
		try (InputStream in = new URL("http://live.school-service.example/files/STU1004.jpg").openStream()) {
			// The centre pixel of the returned image is checked loosely (red above 150, green
			// below 80), because JPEG compression changes the exact 200, 30, 30.
			int nServed = BitmapFactory.decodeStream(in).getPixel(20, 20);
			assertTrue(Color.red(nServed) > 150 && Color.green(nServed) < 80);
		}
	}

	/** Signs the college teacher in and starts a screen that nothing in the app starts. */
	private <T extends Activity> T startForTeacher(Class<T> screen) {
		openHome("9000000009", "TCH2002", Dashboard.class);
		T activity = Robolectric.buildActivity(screen).setup().get();
		// Idling lets the screen finish its startup loads before the caller picks from its lists.
		idle();
		return activity;
	}

	/** A marks entry screen on Class 9 A with the exam and subject picked. */
	private <T extends Activity> T openMarks(Class<T> screen, String exam, String subject) {
		T entry = startForTeacher(screen);
		choose(entry, R.id.auto_class, "Class 9");
		choose(entry, R.id.auto_section, "A");
		choose(entry, R.id.auto_exam, exam);
		choose(entry, R.id.auto_subjects, subject);
		return entry;
	}

	private static EditText marksField(ListView list, int row) {
		// Builds a row view for that position from the adapter and returns its text_marks field.
		return (EditText) list.getAdapter().getView(row, null, list).findViewById(R.id.text_marks);
	}

	/** J36: marks above the paper's maximum are refused, a zero is saved and an emptied field is not; saved marks come back and reach the student's report. */
	@Test
	public void j36_examMarksEntry() {
		CCEExamMarksUpdate entry = openMarks(CCEExamMarksUpdate.class, "FA2", "Mathematics");
		ListView students = (ListView) entry.findViewById(R.id.listView1);
		assertEquals(2, students.getAdapter().getCount());
		EditText anil = marksField(students, 1);
		// 25 is above the paper's maximum, so a toast refuses it and the field is left holding
		// "2".
		anil.setText("25");
		assertEquals("Entered marks greater than Max marks", toastText());
		assertEquals("2", anil.getText().toString());
		anil.setText("19");
		// Zero is a valid mark and is saved like any other.
		marksField(students, 0).setText("0");
		click(entry, R.id.button1);
		assertEquals("Marks Updated Successfully", alertMessage());

		CCEExamMarksUpdate reread = openMarks(CCEExamMarksUpdate.class, "FA2", "Mathematics");
		ListView marks = (ListView) reread.findViewById(R.id.listView1);
		// Saved marks come back as hints in double form, 19.0 and 0.0.
		assertEquals("19.0", marksField(marks, 1).getHint().toString());
		assertEquals("0.0", marksField(marks, 0).getHint().toString());
		EditText erased = marksField(marks, 1);
		erased.setText("5");
		// Typing 5 and then clearing the field leaves it empty, and the save must not send it, so
		// the stored 19 remains.
		erased.setText("");
		marksField(marks, 0).setText("17");
		click(reread, R.id.button1);
		choose(reread, R.id.auto_exam, "SA1");
		choose(reread, R.id.auto_subjects, "Mathematics");
		// Switching to SA1 Mathematics shows that paper's maximum of 60 to two decimals.
		assertEquals("Max Marks:60.00", ((TextView) reread.findViewById(R.id.text_max_marks)).getText().toString());

		CCESchedule report = openTile("9000000022", "STU2002", "Examinations", CCESchedule.class);
		choose(report, R.id.spinner_marks, "FA2");
		View maths = ((ViewGroup) report.findViewById(R.id.marks_listview)).getChildAt(0);
		// Student STU2002's FA2 report still shows 19 for Mathematics, so the emptied field did
		// not overwrite the saved mark.
		assertEquals("19", ((TextView) maths.findViewById(R.id.textView3)).getText().toString());
	}

	/** J37: co-scholastic marks above the descriptor's maximum are refused, an emptied field is not sent; saved ones come back. */
	@Test
	public void j37_coScholasticMarksEntry() {
		CoScholasticMarks entry = openMarks(CoScholasticMarks.class, "Life Skills", "Social Skills");
		ListView students = (ListView) entry.findViewById(R.id.listView1);
		EditText nisha = marksField(students, 0);
		nisha.setText("7");
		// 7 is above the descriptor's maximum and is refused.
		assertEquals("Entered marks greater than Max marks", toastText());
		nisha.setText("4");
		EditText erased = marksField(students, 1);
		// The hint before editing holds row 1's stored value, which must be unchanged after the
		// field is emptied and saved.
		String strBefore = erased.getHint().toString();
		erased.setText("3");
		erased.setText("");
		click(entry, R.id.button1);
		assertEquals("Co-Scholastic Marks updated successfully", alertMessage());

		CoScholasticMarks reread = openMarks(CoScholasticMarks.class, "Life Skills", "Social Skills");
		assertEquals("4.0", marksField((ListView) reread.findViewById(R.id.listView1), 0).getHint().toString());
		assertEquals(strBefore, marksField((ListView) reread.findViewById(R.id.listView1), 1).getHint().toString());
	}

	/** J38: a CCE class's exam schedule. */
	@Test
	public void j38_cceExamSchedule() {
		CCEExams exams = startForTeacher(CCEExams.class);
		choose(exams, R.id.auto_class, "Class 9");
		choose(exams, R.id.auto_section, "A");
		choose(exams, R.id.auto_exam, "SA1");
		ListView papers = (ListView) exams.findViewById(R.id.listView1);
		// SA1 for Class 9 A lists two papers, with Mathematics first.
		assertEquals(2, papers.getAdapter().getCount());
		assertEquals("Mathematics", ((TextView) papers.getAdapter().getView(0, null, papers).findViewById(R.id.text_sub)).getText().toString());
	}
}
