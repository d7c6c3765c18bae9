package com.zenvotec.vivekananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zenvotec.CampusTestSupport;
import com.zenvotec.transport.TransportDriver;
import com.zenvotec.unicampus.shared.AppSettings;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.campus.CampusService;

public class SingleLoginTest extends CampusTestSupport {

	/** J2: the OTP the school sends, over https, signs a student in and opens the home screen as a student. */
	@Test
	public void j2_signInWithMobileAndOtp() {
		Intent home = signIn("9000000001", "STU1001");
		assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("MODULE", -1));
		AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
		assertTrue(settings.getAppSetting("SettingURL").startsWith("https://"));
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

	/** J54: the school's OTP SMS is read, filled in and submitted without typing, while sign-in is shown. */
	@Test
	public void j54_otpSmsSignsIn() {
		SingleLogin signIn = startSignIn();
		JSONObject request = requestOtp(signIn, "9000000003", "ADM3001");
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(signIn);
		receiveSms("VVVSCH", CampusService.otpSms(request));
		assertEquals("", ((TextView) signIn.findViewById(R.id.editText2)).getText().toString());
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(signIn);
		receiveSms("VVVSCH", CampusService.otpSms(request));
		assertEquals(request.optString("OTP"), ((TextView) signIn.findViewById(R.id.editText2)).getText().toString());
		assertEquals(Dashboard.class.getName(), nextStarted(signIn).getComponent().getClassName());
	}

	/** J3: offline, the number last signed in online signs in again; another number does not. */
	@Test
	public void j3_offlineSignIn() {
		// The number is edited after the OTP is asked for; the number the OTP went to is kept.
		SingleLogin online = startSignIn();
		JSONObject request = requestOtp(online, "9000000001", "STU1001");
		type(online, R.id.editText1, "9000000006");
		type(online, R.id.editText2, request.optString("OTP"));
		click(online, R.id.button1);
		new AppSettings(RuntimeEnvironment.getApplication()).setAppSetting("IS_LOGIN", "false");
		SingleLogin unknown = startSignIn();
		type(unknown, R.id.editText1, "9123456780");
		click(unknown, R.id.button1);
		assertEquals("No Users Exist with this number", alertMessage());
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		SingleLogin signIn = startSignIn();
		type(signIn, R.id.editText1, "9123456780");
		click(signIn, R.id.button1);
		assertEquals(signIn.getString(R.string.toast_offlineerror), toastText());

		type(signIn, R.id.editText1, "9000000001");
		click(signIn, R.id.button1);
		Dialog offline = ShadowDialog.getLatestDialog();
		assertEquals(signIn.getString(R.string.alert_eLoginOfflineLogin),
				((TextView) offline.findViewById(R.id.tv_upg_msg)).getText().toString());
		offline.findViewById(R.id.tv_upg_yes).performClick();
		idle();
		assertEquals(Dashboard.class.getName(), nextStarted(signIn).getComponent().getClassName());
	}

	/** J4: a signed-in user's next launch skips the sign-in screen. */
	@Test
	public void j4_nextLaunchSkipsSignIn() {
		signIn("9000000006", "TCH2001");
		SingleLogin again = startSignIn();
		assertEquals(Dashboard.class.getName(), nextStarted(again).getComponent().getClassName());
		assertTrue(again.isFinishing());

		signIn("9000000005", "DRV5001");
		assertEquals(TransportDriver.class.getName(), nextStarted(startSignIn()).getComponent().getClassName());
	}

	/** J6: the language text switches the screen to Hindi and back. */
	@Test
	public void j6_languageToggles() {
		SingleLogin signIn = startSignIn();
		click(signIn, R.id.textView3);
		SingleLogin hindi = Robolectric.buildActivity(SingleLogin.class, nextStarted(signIn)).setup().get();
		assertEquals("English", ((TextView) hindi.findViewById(R.id.textView3)).getText().toString());
		assertEquals("\u0932\u0949\u0917 \u0907\u0928 \u0915\u0930\u0947\u0902", ((TextView) hindi.findViewById(R.id.button1)).getText().toString());
		click(hindi, R.id.textView3);
		SingleLogin english = Robolectric.buildActivity(SingleLogin.class, nextStarted(hindi)).setup().get();
		assertEquals("\u0939\u093f\u0928\u094d\u0926\u0940", ((TextView) english.findViewById(R.id.textView3)).getText().toString());
		assertEquals("Login", ((TextView) english.findViewById(R.id.button1)).getText().toString());

		// The screen left is stopped after the new one shows; the new one still reads the OTP SMS.
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(hindi);
		JSONObject request = requestOtp(english, "9000000003", "ADM3001");
		receiveSms("VVVSCH", CampusService.otpSms(request));
		assertEquals(request.optString("OTP"), ((TextView) english.findViewById(R.id.editText2)).getText().toString());
	}
}
