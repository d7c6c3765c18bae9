package com.zenvotec;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.vivekananda.R;
import com.zenvotec.vivekananda.SingleLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.campus.CampusServer;
import stubs.campus.CampusService;

/**
 * Runs each test against the campus stand-in, started in process once for the run. Background
 * tasks run at once on the calling thread, so a test sees their results after idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CampusTestSupport {

	protected CampusService m_campus;

	@Before
	public void startCampus() throws Exception {
		m_campus = CampusServer.start().service();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The user has granted what the app asks for at its start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.GET_ACCOUNTS, Manifest.permission.WAKE_LOCK);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The message of the app's alert dialog (custom_alert) last shown. */
	protected static String alertMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog shown", dialog);
		return ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
	}

	/** The text of the app's toast (layout toast) last shown. */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull("no toast shown", toast);
		View view = toast.getView();
		return ((TextView) view.findViewById(R.id.textView1)).getText().toString();
	}

	/** Picks item n of a drop-down as a tap on it does. */
	protected static void pick(AutoCompleteTextView view, int n) {
		ListView list = new ListView(view.getContext());
		list.setAdapter(view.getAdapter());
		view.getOnItemClickListener().onItemClick(list, null, n, n);
		idle();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the sign-in screen as the walkthrough does. */
	protected static SingleLogin startSignIn() {
		SingleLogin signIn = Robolectric.buildActivity(SingleLogin.class).setup().get();
		idle();
		return signIn;
	}

	/** Types the number and asks for an OTP; the user must be the only one with that number. */
	protected JSONObject requestOtp(SingleLogin signIn, String mobile, String userId) {
		type(signIn, R.id.editText1, mobile);
		click(signIn, R.id.button1);
		JSONObject request = m_campus.openOtpRequest(userId);
		assertNotNull("no OTP request for " + userId, request);
		return request;
	}

	/** Signs the user in with the OTP that the stand-in sent, and gives the screen it opens. */
	protected Intent signIn(String mobile, String userId) {
		SingleLogin signIn = startSignIn();
		JSONObject request = requestOtp(signIn, mobile, userId);
		type(signIn, R.id.editText2, request.optString("OTP"));
		click(signIn, R.id.button1);
		return nextStarted(signIn);
	}
}
