package com.zenvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.StudentObject;
import com.zenvotec.vivekananda.R;
import com.zenvotec.vivekananda.SingleLogin;
import com.zenvotec.vivekananda.WalkThrough;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.campus.CampusServer;
import stubs.campus.CampusService;

/**
 * Runs each test against the campus stand-in, started in process once for the run. Background
 * tasks run at once on the calling thread, so a test sees their results after idle().
 */
@RunWith(CampusTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

	/** The message of the app's alert dialog (custom_alert) last shown, which shows whole. */
	protected static String alertMessage() {
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog shown", dialog);
		TextView message = (TextView) dialog.findViewById(R.id.textView1);
		assertEquals("message cut short", message.getLayout().getHeight(),
				message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom());
		return message.getText().toString();
	}

	/** The text of the app's toast (layout toast) last shown. */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull("no toast shown", toast);
		View view = toast.getView();
		return ((TextView) view.findViewById(R.id.textView1)).getText().toString();
	}

	/** Picks item n of a drop-down as a tap on it does: its text goes in the box, then the listener runs. */
	protected static void pick(AutoCompleteTextView view, int n) {
		ListView list = new ListView(view.getContext());
		list.setAdapter(view.getAdapter());
		view.setText(view.getAdapter().getItem(n).toString(), false);
		view.getOnItemClickListener().onItemClick(list, null, n, n);
		idle();
	}

	/** Delivers an SMS to the receivers of SMS_RECEIVED, as the phone does. */
	protected static void receiveSms(String sender, String text) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { smsDeliverPdu(sender, text) });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		idle();
	}

	/** A GSM SMS-DELIVER PDU in the 7-bit alphabet, from an alphanumeric sender. */
	private static byte[] smsDeliverPdu(String sender, String text) {
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		byte[] address = pack7bit(sender);
		pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
		pdu.write(0xD0); // alphanumeric address
		pdu.write(address, 0, address.length);
		pdu.write(0x00); // protocol identifier
		pdu.write(0x00); // GSM 7-bit data coding
		pdu.write(new byte[] { 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00 }, 0, 7); // time stamp
		byte[] body = pack7bit(text);
		pdu.write(text.length());
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	private static byte[] pack7bit(String text) {
		byte[] packed = new byte[(text.length() * 7 + 7) / 8];
		for (int i = 0; i < text.length(); i++) {
			int nBit = i * 7;
			int c = text.charAt(i) & 0x7f;
			packed[nBit / 8] |= (byte) (c << (nBit % 8));
			if (nBit % 8 > 1)
				packed[nBit / 8 + 1] |= (byte) (c >> (8 - nBit % 8));
		}
		return packed;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Launches the app and goes on to the sign-in screen, as a person does. */
	protected static SingleLogin startSignIn() {
		WalkThrough walkThrough = Robolectric.buildActivity(WalkThrough.class).setup().get();
		Intent next = nextStarted(walkThrough);
		if (next == null) {
			click(walkThrough, R.id.tv_skip);
			next = nextStarted(walkThrough);
		}
		SingleLogin signIn = Robolectric.buildActivity(SingleLogin.class, next).setup().get();
		idle();
		return signIn;
	}

	/** Types the number and asks for the user's OTP, picking the user where the number has several. */
	protected JSONObject requestOtp(SingleLogin signIn, String mobile, String userId) {
		type(signIn, R.id.editText1, mobile);
		click(signIn, R.id.button1);
		AutoCompleteTextView users = (AutoCompleteTextView) signIn.findViewById(R.id.auto_cat);
		if (users.getVisibility() == View.VISIBLE)
			pick(users, indexOf(users, m_campus.data().user(userId).optString("Name")));
		JSONObject request = m_campus.openOtpRequest(userId);
		assertNotNull("no OTP request for " + userId, request);
		return request;
	}

	/** Signs the user in and opens the screen that sign-in leads to. */
	protected <T extends Activity> T openHome(String mobile, String userId, Class<T> screen) {
		Intent intent = signIn(mobile, userId);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T home = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return home;
	}

	/** Opens a screen with the intent another screen started it with. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Waits (5 s at most) for the condition that background loading makes true. */
	protected static void await(java.util.function.BooleanSupplier condition) {
		long lEnd = System.currentTimeMillis() + 5000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > lEnd)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Picks the item with the given text in the screen's drop-down. */
	protected static void choose(Activity screen, int id, String item) {
		AutoCompleteTextView picker = (AutoCompleteTextView) screen.findViewById(id);
		pick(picker, indexOf(picker, item));
	}

	/** Index of the drop-down item with the given text. */
	protected static int indexOf(AutoCompleteTextView view, String item) {
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (view.getAdapter().getItem(i).toString().equals(item))
				return i;
		}
		throw new AssertionError("no item " + item);
	}

	/** Touches a view, as a finger does before typing into it. */
	protected static void touch(View view) {
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Picks the student's class, section and name on the screen while the stand-in lists a second student of that name after them. */
	protected void chooseBeforeNamesake(Activity screen, String userId, String className, String section) throws Exception {
		JSONObject namesake = new JSONObject(m_campus.data().user(userId).toString());
		namesake.put("UserID", userId + "B").put("EnrollNo", namesake.optString("EnrollNo") + "B").put("RollNo", "99");
		m_campus.data().insert("users", namesake);
		try {
			choose(screen, R.id.actv_class, className);
			choose(screen, R.id.actv_section, section);
			choose(screen, R.id.actv_name, namesake.optString("Name"));
		} finally {
			m_campus.data().delete("users", namesake);
		}
	}

	/** Signs the user in and opens the home screen tile with the given label. */
	protected <T extends Activity> T openTile(String mobile, String userId, String label, Class<T> screen) {
		return open(screen, tileIntent(mobile, userId, label));
	}

	/** Signs the user in and gives the intent that the home screen tile with the given label starts. */
	protected Intent tileIntent(String mobile, String userId, String label) {
		Activity home = openHome(mobile, userId, com.zenvotec.vivekananda.Dashboard.class);
		android.widget.GridView grid = (android.widget.GridView) home.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (label.equals(tile.getTag())) {
				grid.performItemClick(tile, i, i);
				return nextStarted(home);
			}
		}
		throw new AssertionError("no tile " + label);
	}

	/** The student roster (list_attendance) of an attendance marking screen. */
	protected static ListView roster(Activity mark) {
		return (ListView) mark.findViewById(R.id.list_attendance);
	}

	/** The roster row of the named student. */
	protected static int row(Activity mark, String name) {
		ListAdapter students = roster(mark).getAdapter();
		for (int i = 0; i < students.getCount(); i++) {
			if (((StudentObject) students.getItem(i)).getName().equals(name))
				return i;
		}
		throw new AssertionError("no student " + name);
	}

	/** Whether the named student is marked on the roster. */
	protected static boolean marked(Activity mark, String name) {
		return ((StudentObject) roster(mark).getAdapter().getItem(row(mark, name))).isSelected();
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
