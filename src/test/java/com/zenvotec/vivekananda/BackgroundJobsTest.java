/*
 * Covers the work the app does off screen: the boot and daily alarm broadcasts, the
 * MessengerService worker, push registration and push messages, and the audit log. The tests drive
 * broadcasts and services through Robolectric's application and shadows, and they read and write
 * state through AppSettings on the application context. Where a background thread is involved, a
 * test waits for an outcome with await instead of idle alone. The push-message test also depends
 * on the signed-in state left by openHome, so its steps must run in their written order.
 */
package com.zenvotec.vivekananda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.CampusTestSupport;
import com.zenvotec.unicampus.shared.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackgroundJobsTest extends CampusTestSupport {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String today() {
		// This is the same dd/MM/yyyy form that is stored in UPDATE_DATE.
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	/** J52: the boot broadcast stamps the date and sets the daily alarm, whose broadcast stamps it again. */
	@Test
	public void j52_bootAndDailyAlarm() throws Exception {
		AppSettings settings = new AppSettings(app());
		// An old date is stored first so that the broadcast's change to today's date can be seen.
		settings.setAppSetting("UPDATE_DATE", "01/01/2020");
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(today(), settings.getAppSetting("UPDATE_DATE"));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm repeats every 24 hours, which is 86,400,000 ms.
		assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		// midnight keeps the current minutes and seconds, so an hour is taken off as slack. At
		// 14:35 the bound is 23:35 today, and a trigger at the coming midnight passes.
		assertTrue(alarm.triggerAtTime >= midnight.getTimeInMillis() - 60 * 60 * 1000L);

		settings.setAppSetting("UPDATE_DATE", "01/01/2020");
		// Sending the alarm's PendingIntent fires the same broadcast the alarm would, and it must
		// stamp the date again.
		alarm.operation.send();
		idle();
		assertEquals(today(), settings.getAppSetting("UPDATE_DATE"));
	}

	/** J53: the legacy sign-in starts and binds the service; a connection wakes its worker, which tells the clients and stops when told. */
	@Test
	public void j53_syncWorker() throws Exception {
		ServiceController<MessengerService> controller = Robolectric.buildService(MessengerService.class).create();
		MessengerService service = controller.get();
		// Robolectric only binds to a service that has been registered, so the created service's
		// binder is set up for binding here.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MessengerService.class), service.onBind(null));
		AppSettings settings = new AppSettings(app());
		// A signed-in state with MODULE 1 is what makes the legacy Login screen start and bind the
		// service.
		settings.setAppSetting("IS_LOGIN", "true");
		settings.setAppSetting("MODULE", "1");
		settings.setAppSetting("LocationId", "101");
		Robolectric.buildActivity(Login.class).setup();
		idle();
		assertEquals(MessengerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(1, service.mClients.size());
		// Login clears LocationId when it starts.
		assertEquals("", settings.getAppSetting("LocationId"));

		// A CopyOnWriteArrayList lets await read the list while messages are still being added.
		List<Integer> received = new CopyOnWriteArrayList<Integer>();
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(msg.what);
			}
		});
		Messenger toService = new Messenger(service.onBind(null));
		// Messages 1 and 7 are sent with replyTo set to the client, which registers that client
		// with the service.
		for (int nWhat : new int[] { 1, 7 }) {
			Message register = Message.obtain(null, nWhat);
			register.replyTo = client;
			toService.send(register);
		}
		idle();
		// The connectivity broadcast wakes the worker. The test waits until the client gets
		// message 10 and a log message.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> received.contains(10) && received.contains(MessengerService.MSG_LOGSClient));

		controller.destroy();
		// Destroying the service must stop the thread named WorkerThreadUnicap. The test polls
		// until no live thread has that name.
		await(() -> {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().equals("WorkerThreadUnicap") && thread.isAlive())
					return false;
			}
			return true;
		});
	}

	/** J55: registering for push keeps an id; a pushed message takes the wake lock and gives it back. */
	@Test
	public void j55_pushRegistrationAndWakeLock() {
		SingleLogin signIn = startSignIn();
		signIn.RegisterGCM();
		String strRegId = com.google.android.gcm.GCMRegistrar.getRegistrationId(signIn);
		assertFalse(strRegId.isEmpty());
		// Registering a second time keeps the same id.
		signIn.RegisterGCM();
		assertEquals(strRegId, com.google.android.gcm.GCMRegistrar.getRegistrationId(signIn));

		Intent push = new Intent("com.zenvotec.unicampus.DISPLAY_MESSAGE");
		push.putExtra("message", "School closed tomorrow");
		app().sendBroadcast(push);
		idle();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(lock);
		// The pushed message took a wake lock, and it must have released it by the time idle
		// returns.
		assertFalse(lock.isHeld());
	}

	/** J5: a pushed message opens a signed-in student's alerts, a teacher's home, and the sign-in for anyone else. */
	@Test
	public void j5_pushedMessageOpensAlerts() {
		Intent push = new Intent(app(), WalkThrough.class).putExtra("message", "Exam on Monday");
		WalkThrough before = Robolectric.buildActivity(WalkThrough.class, push).setup().get();
		// With nobody signed in, a pushed message starts the sign-in screen.
		Intent signIn = nextStarted(before);
		assertEquals(SingleLogin.class.getName(), signIn.getComponent().getClassName());

		openHome("9000000001", "STU1001", Dashboard.class);
		WalkThrough after = Robolectric.buildActivity(WalkThrough.class, push).setup().get();
		SingleLogin resume = open(SingleLogin.class, nextStarted(after));
		// For a signed-in student, SingleLogin goes on to the Messages screen.
		Intent open = nextStarted(resume);
		assertEquals(Messages.class.getName(), open.getComponent().getClassName());
		// The Messages screen is recreated to check that the message extra and the list survive a
		// rebuild.
		Messages alerts = Robolectric.buildActivity(Messages.class, open).setup().recreate().get();
		idle();
		assertEquals("Exam on Monday", alerts.getIntent().getStringExtra("MESSAGE"));
		assertEquals(alerts.getString(R.string.txt_notifications), ((TextView) alerts.findViewById(R.id.title)).getText().toString());
		ListView notices = (ListView) alerts.findViewById(R.id.listView2);
		assertEquals(1, notices.getAdapter().getCount());
		assertEquals("Exam on Monday", ((TextView) notices.getAdapter().getView(0, null, notices).findViewById(R.id.tv_notification)).getText().toString());

		openHome("9000000006", "TCH2001", Dashboard.class);
		WalkThrough teacher = Robolectric.buildActivity(WalkThrough.class, push).setup().get();
		SingleLogin resumeTeacher = open(SingleLogin.class, nextStarted(teacher));
		// For a teacher, the message leads to the Dashboard, and the sign-in screen finishes.
		assertEquals(Dashboard.class.getName(), nextStarted(resumeTeacher).getComponent().getClassName());
		assertTrue(resumeTeacher.isFinishing());

		// Signed out, the teacher signs in by OTP from the message and reaches the home screen.
		new AppSettings(app()).setAppSetting("IS_LOGIN", "false");
		WalkThrough signedOut = Robolectric.buildActivity(WalkThrough.class, push).setup().get();
		SingleLogin form = open(SingleLogin.class, nextStarted(signedOut));
		type(form, R.id.editText2, requestOtp(form, "9000000006", "TCH2001").optString("OTP"));
		// requestOtp may queue other screens, so the queue is cleared to let nextStarted return
		// the one started by the sign-in click.
		shadowOf(form).clearNextStartedActivities();
		click(form, R.id.button1);
		assertEquals(Dashboard.class.getName(), nextStarted(form).getComponent().getClassName());
	}

	/** J57: the lines the screens send go to the audit log, which each launch starts empty. */
	@Test
	public void j57_auditLog() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), "Unicampus/AuditLog.txt");
		openHome("9000000005", "DRV5001", com.zenvotec.transport.TransportDriver.class);
		// The driver's home screen writes its server call to the log as "user:screen:text".
		String strLog = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(strLog, strLog.contains(" DRV5001:TransportDriver:Getting data from server : : Location Updated : {\"Table\""));
		Robolectric.buildActivity(WalkThrough.class).setup();
		// A new launch of WalkThrough empties the log, so its length is 0.
		assertEquals(0, log.length());
	}
}
