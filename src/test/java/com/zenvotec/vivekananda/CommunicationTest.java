/*
 * Drives the admin's Communication screen by picking a template, a recipient group and its
 * filters, then sending. Each step checks the recipient count label, and the test then looks in
 * the shared campus data for log rows, saved templates and the remaining credits. The helpers
 * below wrap the multi-select dialog, the count label and the log query so the tests read as user
 * steps. The checks test edits the school's credit record in place and puts the old value back in
 * a finally block, so later tests see the original count.
 */
package com.zenvotec.vivekananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvotec.CampusTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CommunicationTest extends CampusTestSupport {

	/**
	 * Signs in with the admin's number and opens the Communication tile, so each test starts from
	 * a fresh screen.
	 */
	private Communication openCommunication() {
		return openTile("9000000003", "ADM3001", "Communication", Communication.class);
	}

	/** Ticks the named items in the multi-select dialog the picker opens, and confirms. */
	private static void tick(Communication screen, int id, String... names) {
		// Touching the picker field opens its dialog, and the latest shown dialog is taken as that
		// picker's list.
		touch(screen.findViewById(id));
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView items = (ListView) dialog.findViewById(R.id.dlg_list);
		for (String name : names) {
			// Matching starts at index 1, so row 0 is never compared. Each name scans every row
			// and clicks every exact, case-sensitive match. A name that matches nothing clicks
			// nothing and raises no error.
			for (int i = 1; i < items.getAdapter().getCount(); i++) {
				// A null convertView makes the adapter inflate a new row, read here only for its
				// name text.
				TextView row = (TextView) items.getAdapter().getView(i, null, items).findViewById(R.id.user_name);
				if (name.equals(row.getText().toString()))
					items.performItemClick(null, i, 0);
			}
		}
		// Confirming applies the ticks, and idle lets the screen's posted work run so the caller
		// reads the updated recipient count.
		dialog.findViewById(R.id.dlg_btn).performClick();
		idle();
	}

	private static String recipients(Communication screen) {
		// The count is read as label text, so assertions compare strings such as "7".
		return ((TextView) screen.findViewById(R.id.tv_usercount)).getText().toString();
	}

	private List<JSONObject> sentTo(String userId, String text) {
		// Each row in smsLog that matches both the user and the exact text is one send to that
		// user.
		return m_campus.data().where("smsLog", "UserID", userId, "Text", text);
	}

	/** J43: a saved template to the entire school, which uses up credits that the next start shows. */
	@Test
	public void j43_templateToEntireSchool() {
		Communication screen = openCommunication();
		// The credit count is kept before sending so the check on the next start can subtract the
		// recipients from it.
		int nCredits = Integer.parseInt(screen.SMSCount);
		choose(screen, R.id.auto_message, "Holiday");
		assertEquals("School remains closed tomorrow for the festival.", ((TextView) screen.findViewById(R.id.et_sms_desc)).getText().toString());
		click(screen, R.id.rb_entireschool);
		assertEquals("7", recipients(screen));
		// Existing matching rows are counted first, so the assertion holds even if earlier tests
		// logged the same text, and exactly one new row is expected.
		int nLogged = sentTo("TCH2003", "School remains closed tomorrow for the festival.").size();
		click(screen, R.id.button1);
		assertEquals("SMS sent to 7 recipients", alertMessage());
		assertEquals(nLogged + 1, sentTo("TCH2003", "School remains closed tomorrow for the festival.").size());
		// Clicking this view on the result dialog starts the next screen. Opened again, it should
		// show the credits minus one per recipient: 7 recipients leave nCredits - 7.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		Communication again = open(Communication.class, nextStarted(screen));
		assertEquals(String.valueOf(nCredits - 7), again.SMSCount);
	}

	/** J43: a new template, saved on sending, to a student picked by type, class and section. */
	@Test
	public void j43_newTemplateToPickedStudent() {
		Communication screen = openCommunication();
		choose(screen, R.id.auto_message, "Create new SMS");
		type(screen, R.id.et_new, "Unit test");
		type(screen, R.id.et_sms_desc, "Maths unit test on Monday");
		click(screen, R.id.rb_students);
		// The filters narrow step by step: all students give 3, the class gives 2, the section
		// keeps 2, and one ticked student gives 1.
		assertEquals("3", recipients(screen));
		tick(screen, R.id.auto_classes, "Class 5");
		assertEquals("2", recipients(screen));
		choose(screen, R.id.auto_Sections, "A");
		assertEquals("2", recipients(screen));
		tick(screen, R.id.auto_students, "kiran shetty");
		assertEquals("1", recipients(screen));
		click(screen, R.id.button1);
		assertEquals("SMS sent to 1 recipients", alertMessage());
		assertEquals(1, sentTo("STU1004", "Maths unit test on Monday").size());
		assertTrue(sentTo("STU1001", "Maths unit test on Monday").isEmpty());
		// The new template is stored under the school's partner id with the title typed in et_new,
		// and its text becomes the description.
		assertEquals("Maths unit test on Monday",
				m_campus.data().first("smsTemplates", "PartnerID", "2097", "SMS_Type_Title", "Unit test").optString("SMS_Type_Description"));
	}

	/** J43: teachers only, narrowed to one picked from the staff list. */
	@Test
	public void j43_pickedTeacher() {
		Communication screen = openCommunication();
		choose(screen, R.id.auto_message, "Fee Reminder");
		click(screen, R.id.rb_staff);
		// All staff give 3, the teacher type gives 2, and one ticked teacher gives 1.
		assertEquals("3", recipients(screen));
		choose(screen, R.id.auto_staff, "User_Teacher");
		assertEquals("2", recipients(screen));
		tick(screen, R.id.auto_indi_staff, "farah khan");
		assertEquals("1", recipients(screen));
		click(screen, R.id.button1);
		assertEquals("SMS sent to 1 recipients", alertMessage());
		assertEquals(1, sentTo("TCH2003", "Please pay the term fee before the due date.").size());
		assertTrue(sentTo("TCH2001", "Please pay the term fee before the due date.").isEmpty());
	}

	/** J43: what the screen asks for before it sends, and too few credits for the recipients. */
	@Test
	public void j43_checksBeforeSending() throws Exception {
		Communication screen = openCommunication();
		click(screen, R.id.button1);
		assertEquals("Please Select Template", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.rb_entireschool);
		assertEquals("Please Select Template", ShadowToast.getTextOfLatestToast());
		// Choosing a recipient group before a template is refused, so the radio button stays
		// unchecked.
		assertFalse(((RadioButton) screen.findViewById(R.id.rb_entireschool)).isChecked());

		choose(screen, R.id.auto_message, "Holiday");
		click(screen, R.id.button1);
		assertEquals("Please select Send To", toastText());
		click(screen, R.id.rb_entireschool);
		// Clearing the text after a template is chosen makes the text check fail before the send.
		type(screen, R.id.et_sms_desc, "");
		click(screen, R.id.button1);
		assertEquals("Please enter Text message", toastText());
		choose(screen, R.id.auto_message, "Create new SMS");
		type(screen, R.id.et_sms_desc, "Sports day on Friday");
		click(screen, R.id.button1);
		// A new template needs a title even when the text is filled.
		assertEquals("Please enter Title", toastText());

		// The credit record is changed in place in the shared data, so the finally block restores
		// its old string value.
		JSONObject credits = m_campus.data().first("smsCredits", "PartnerID", "2097");
		String strCredits = credits.optString("Credits");
		try {
			// With 7 credits and the whole school's 7 recipients, the send is still expected to be
			// refused, so equal counts are treated as too few.
			credits.put("Credits", "7");
			// A new screen is opened after the change so it starts from the lowered credit count.
			Communication low = openCommunication();
			choose(low, R.id.auto_message, "Holiday");
			click(low, R.id.rb_entireschool);
			click(low, R.id.button1);
			assertEquals("\"Your SMS credits were low. Please add sms Credits\"", alertMessage());
		} finally {
			credits.put("Credits", strCredits);
		}
	}
}
