/*
 * Walks through choosing an institute, signing in, and resetting or changing a password, across
 * the account screens. The helpers chain the screens: openRegister goes from the sign-in screen to
 * the institute list, openLogin adds and picks the school to reach Login, and logIn submits
 * credentials and returns the next intent. A test sees a failed sign-in as a null intent, because
 * no screen is started. The OTPs and request ids come from the open requests in m_campus, so each
 * OTP check uses the code the server side issued. A password changed in one step is the one that
 * must work at the next sign-in.
 */
package com.zenvotec.vivekananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenvotec.CampusTestSupport;
import com.zenvotec.transport.TransportDriver;
import com.zenvotec.unicampus.shared.AppSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.campus.CampusService;

public class AccountsTest extends CampusTestSupport {

	private static final String SCHOOL = "Vivekananda Vidyalaya";

	/** From the sign-in screen's "sign in with another account" to the institute list. */
	private static Register openRegister() {
		SingleLogin signIn = startSignIn();
		// This is the link to sign in with another account, which starts Register.
		click(signIn, R.id.textView2);
		return open(Register.class, nextStarted(signIn));
	}

	private static RadioButton institute(Register register, String name) {
		// Each saved institute is a radio button tagged with its name.
		return (RadioButton) ((LinearLayout) register.findViewById(R.id.ll_organisations)).findViewWithTag(name);
	}

	/** Adds the school on the institute list and picks it, which opens the password sign-in. */
	private static Login openLogin() {
		Register register = openRegister();
		AutoCompleteTextView find = (AutoCompleteTextView) register.findViewById(R.id.spinner);
		// The school is chosen in the search box and then added with button2. Clicking its radio
		// button afterwards starts Login.
		pick(find, indexOf(find, SCHOOL));
		click(register, R.id.button2);
		institute(register, SCHOOL).performClick();
		idle();
		return open(Login.class, nextStarted(register));
	}

	private static Intent logIn(Login login, String userId, String password) {
		type(login, R.id.editText1, userId);
		type(login, R.id.editText2, password);
		click(login, R.id.button1);
		// This returns null when the sign-in starts no screen, and the tests use that to spot a
		// rejected password.
		return nextStarted(login);
	}

	/** J7: the institute list comes from the school group; an added one is kept for next time. */
	@Test
	public void j7_chooseOrAddInstitute() {
		Register register = openRegister();
		click(register, R.id.button2);
		// Adding with nothing picked is refused with an alert.
		assertEquals("Please select atleast one Institute", alertMessage());
		AutoCompleteTextView find = (AutoCompleteTextView) register.findViewById(R.id.spinner);
		// The search box lists one entry for each row of the partners table.
		assertEquals(m_campus.data().rows("partners").size(), find.getAdapter().getCount());
		pick(find, indexOf(find, SCHOOL));
		click(register, R.id.button2);
		// The second click adds the same school again, which must be refused.
		click(register, R.id.button2);
		assertEquals("Requested Institute is already added to list", alertMessage());

		// A new Register already shows the school added above, so the list is kept between
		// launches.
		Register again = openRegister();
		institute(again, SCHOOL).performClick();
		idle();
		open(Login.class, nextStarted(again));
		// Picking the institute saves its partner id and the FromDate of its academic year in the
		// app settings.
		AppSettings settings = new AppSettings(again);
		assertEquals("2097", settings.getAppSetting("PartnerID"));
		assertEquals(m_campus.data().academicYear("2097").optString("FromDate"), settings.getAppSetting("FromDate"));
	}

	/** J8: the user id and password sign in to the home screen of the role the server gives. */
	@Test
	public void j8_passwordSignIn() {
		Intent home = logIn(openLogin(), "STU1001", "asha@123");
		assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
		// The Dashboard is opened with MODULE 0 for this student.
		assertEquals(0, home.getIntExtra("MODULE", -1));
		// A driver account opens the transport driver screen instead of the Dashboard.
		assertEquals(TransportDriver.class.getName(), logIn(openLogin(), "DRV5001", "drive@123").getComponent().getClassName());
	}

	/** J8's checks: an empty field, a wrong password, and a first login that goes to the OTP. */
	@Test
	public void j8_passwordChecks() {
		Login login = openLogin();
		type(login, R.id.editText1, "STU1001");
		click(login, R.id.button1);
		// With the password left empty, the fields-required alert is shown.
		assertEquals(login.getString(R.string.toast_fill_fields), alertMessage());
		// A wrong password starts nothing, so logIn gives null.
		assertEquals(null, logIn(login, "STU1001", "wrong"));
		assertEquals("Invalid username or password", alertMessage());

		// This user signs in for the first time, so any password leads to the OTP screen with the
		// open request's id and the user's mobile number.
		Intent otp = logIn(login, "STU1004", "anything");
		assertEquals(FirsttimePassword.class.getName(), otp.getComponent().getClassName());
		assertEquals(m_campus.openOtpRequest("STU1004").optString("RequestId"), otp.getStringExtra("REQUEST"));
		assertEquals("9000000004", otp.getStringExtra("MOBILE"));
	}

	/** Types a new password twice on ConfirmPassword and submits it. */
	private static void setNewPassword(Activity confirm, String password) {
		type(confirm, R.id.editnewpass, password);
		// The confirm field is touched before it is typed into, the same way a user reaches it.
		touch(confirm.findViewById(R.id.editconfirmpass));
		type(confirm, R.id.editconfirmpass, password);
		click(confirm, R.id.btn_submit);
	}

	/** J9: a forgotten password is reset by the OTP in the SMS; the new one signs in, the old not. */
	@Test
	public void j9_resetForgottenPassword() {
		Login login = openLogin();
		click(login, R.id.textView1);
		ForgotPass forgot = open(ForgotPass.class, nextStarted(login));
		type(forgot, R.id.userid, "STU1002");
		click(forgot, R.id.btn_go);
		FirsttimePassword otp = open(FirsttimePassword.class, nextStarted(forgot));
		JSONObject request = m_campus.openOtpRequest("STU1002");
		// An SMS from the school's sender that holds the OTP fills the OTP field by itself.
		receiveSms("VVVSCH", CampusService.otpSms(request));
		assertEquals(request.optString("OTP"), ((EditText) otp.findViewById(R.id.editText1)).getText().toString());
		click(otp, R.id.btn_submit);
		ConfirmPassword confirm = open(ConfirmPassword.class, nextStarted(otp));
		setNewPassword(confirm, "ravi@456");
		// RESULT_FIRST_USER is the code the screen returns after a successful reset.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(confirm).getResultCode());

		// After the reset the old password fails and the new one reaches the Dashboard.
		assertEquals(null, logIn(openLogin(), "STU1002", "ravi@123"));
		assertEquals(Dashboard.class.getName(), logIn(openLogin(), "STU1002", "ravi@456").getComponent().getClassName());
	}

	/** J9's checks: nothing typed, a number of two users, no OTP, a wrong OTP, unlike passwords. */
	@Test
	public void j9_resetChecks() {
		Login login = openLogin();
		click(login, R.id.textView1);
		ForgotPass forgot = open(ForgotPass.class, nextStarted(login));
		click(forgot, R.id.btn_go);
		// A submit with neither user id nor mobile is refused.
		assertEquals(forgot.getString(R.string.toast_fill_fields), toastText());
		type(forgot, R.id.mobile, "9000000002");
		click(forgot, R.id.btn_go);
		AutoCompleteTextView users = (AutoCompleteTextView) forgot.findViewById(R.id.spinner);
		assertEquals(View.VISIBLE, users.getVisibility());
		// This mobile number belongs to two users, so a picker is shown with both of them.
		assertEquals(2, users.getAdapter().getCount());

		// The mobile number is cleared so that the user id alone picks the user.
		type(forgot, R.id.mobile, "");
		type(forgot, R.id.userid, "STU1003");
		click(forgot, R.id.btn_go);
		FirsttimePassword otp = open(FirsttimePassword.class, nextStarted(forgot));
		click(otp, R.id.btn_submit);
		assertEquals("Please Enter OTP", toastText());
		String strRight = m_campus.openOtpRequest("STU1003").optString("OTP");
		// This takes an OTP that surely differs from the real one: "000000", or "111111" if the
		// real one is "000000".
		type(otp, R.id.editText1, strRight.equals("000000") ? "111111" : "000000");
		click(otp, R.id.btn_submit);
		assertTrue(alertMessage().startsWith("Invalid OTP"));
		type(otp, R.id.editText1, strRight);
		click(otp, R.id.btn_submit);
		ConfirmPassword confirm = open(ConfirmPassword.class, nextStarted(otp));
		type(confirm, R.id.editnewpass, "meena@1");
		touch(confirm.findViewById(R.id.editconfirmpass));
		type(confirm, R.id.editconfirmpass, "x");
		// Mismatched passwords are flagged as soon as the confirm field is typed into, and submit
		// stays disabled.
		assertEquals(confirm.getString(R.string.txt_password_notmatched), toastText());
		assertFalse(confirm.findViewById(R.id.btn_submit).isEnabled());
	}

	/** J10: the old password must match, and a corrected one is read again on submit; the new one then signs in. */
	@Test
	public void j10_changePassword() {
		// The sign-in is done first so ChangePassword acts for this teacher. The screen is then
		// built without an intent.
		logIn(openLogin(), "TCH2001", "teach@123");
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		type(change, R.id.et_oldpass, "wrong");
		touch(change.findViewById(R.id.et_newpass));
		type(change, R.id.et_newpass, "teach@456");
		touch(change.findViewById(R.id.et_confirmpass));
		type(change, R.id.et_confirmpass, "teach@456");
		click(change, R.id.button1);
		assertEquals("Old password is incorrect", alertMessage());

		// Only the old password is corrected. The new and confirm fields keep their values, and
		// submit reads them all again.
		type(change, R.id.et_oldpass, "teach@123");
		click(change, R.id.button1);
		// The screen finishes once the change succeeds.
		assertTrue(change.isFinishing());
		assertEquals(Dashboard.class.getName(), logIn(openLogin(), "TCH2001", "teach@456").getComponent().getClassName());
	}

	/** ForgotPassword (started by intent): user id, then request id and OTP, then the new password. */
	@Test
	public void forgotPasswordInThreeSteps() {
		// Only the side effect is needed here: the school is saved and picked before
		// ForgotPassword runs.
		openLogin();
		ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		type(forgot, R.id.userid, "ADM3001");
		click(forgot, R.id.btn_go);
		JSONObject request = m_campus.openOtpRequest("ADM3001");
		type(forgot, R.id.editrequest, request.optString("RequestId"));
		touch(forgot.findViewById(R.id.editpass));
		type(forgot, R.id.editpass, request.optString("OTP"));
		click(forgot, R.id.btn_submit);
		// A valid request id and OTP show the confirmation alert, which unlocks the new-password
		// step.
		assertEquals(forgot.getString(R.string.txt_otp_valid_msg), alertMessage());
		touch(forgot.findViewById(R.id.editnewpass));
		type(forgot, R.id.editnewpass, "admin@456");
		touch(forgot.findViewById(R.id.editconfirmpass));
		type(forgot, R.id.editconfirmpass, "admin@456");
		click(forgot, R.id.btn_login);
		// Result code 1, which is RESULT_FIRST_USER, marks a finished reset.
		assertEquals(1, shadowOf(forgot).getResultCode());
		assertEquals(TransportDriver.class.getName(), logIn(openLogin(), "ADM3001", "admin@456").getComponent().getClassName());
	}

	/** LoginOtherAccount (started by intent) signs in to a saved institute; LoginSelection picks a role. */
	@Test
	public void otherAccountAndRoleSelection() {
		// The school must already be saved so the saved-institute list on this screen can hold it.
		openLogin();
		LoginOtherAccount other = Robolectric.buildActivity(LoginOtherAccount.class).setup().get();
		click(other, R.id.button1);
		assertEquals("Please select atleast one Organisation", alertMessage());
		AutoCompleteTextView saved = (AutoCompleteTextView) other.findViewById(R.id.spinner);
		pick(saved, indexOf(saved, SCHOOL));
		click(other, R.id.button1);
		assertEquals(Login.class.getName(), nextStarted(other).getComponent().getClassName());

		LoginSelection roles = Robolectric.buildActivity(LoginSelection.class).setup().get();
		// This image selects the teacher role, and it starts Login with MODE set to "Teacher".
		click(roles, R.id.imageView3);
		Intent login = nextStarted(roles);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals("Teacher", login.getStringExtra("MODE"));
	}
}
