package com.zenvotec.vivekananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.zenvotec.CampusTestSupport;
import com.zenvotec.unicampus.shared.AppSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SingleLoginTest extends CampusTestSupport {

	/** J2: the OTP the school sends signs a student in and opens the home screen as a student. */
	@Test
	public void j2_signInWithMobileAndOtp() {
		Intent home = signIn("9000000001", "STU1001");
		assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("MODULE", -1));
		AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
		assertEquals("true", settings.getAppSetting("IS_LOGIN"));
		assertEquals("STU1001", settings.getAppSetting("USERNAME"));
		assertEquals("VVVSCH", settings.getAppSetting("MESSAGE_SENDER"));
	}

	/** J2's checks: no number, a number nobody has, no OTP, a wrong OTP. */
	@Test
	public void j2_inputChecks() {
		SingleLogin signIn = startSignIn();
		click(signIn, R.id.button1);
		assertEquals(signIn.getString(R.string.toast_fill_fields), alertMessage());

		type(signIn, R.id.editText1, "9999999999");
		click(signIn, R.id.button1);
		assertEquals("No Users Exist with this number", alertMessage());

		JSONObject request = requestOtp(signIn, "9000000006", "TCH2001");
		assertEquals(View.VISIBLE, signIn.findViewById(R.id.editText2).getVisibility());
		click(signIn, R.id.button1);
		assertEquals(signIn.getString(R.string.toast_fill_fields), alertMessage());

		String wrong = request.optString("OTP").equals("000000") ? "111111" : "000000";
		type(signIn, R.id.editText2, wrong);
		click(signIn, R.id.button1);
		assertTrue(alertMessage().startsWith("Invalid OTP"));
		assertEquals(null, nextStarted(signIn));
	}

	/** J2: two children on one number are offered to pick from; picking one asks for its OTP. */
	@Test
	public void j2_sharedNumberShowsPicker() {
		SingleLogin signIn = startSignIn();
		type(signIn, R.id.editText1, "9000000002");
		click(signIn, R.id.button1);
		AutoCompleteTextView picker = (AutoCompleteTextView) signIn.findViewById(R.id.auto_cat);
		assertEquals(View.VISIBLE, picker.getVisibility());
		assertEquals(2, picker.getAdapter().getCount());
		int nMeena = picker.getAdapter().getItem(0).toString().startsWith("meena") ? 0 : 1;
		pick(picker, nMeena);
		assertEquals("STU1003", new AppSettings(signIn).getAppSetting("USERNAME"));
		assertTrue(m_campus.openOtpRequest("STU1003") != null);
	}
}
