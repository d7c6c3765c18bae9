/*
 * Runs as a sticky, bound service that clients talk to through a Messenger. IncomingHandler
 * handles register, unregister, UI update, logout and log-client messages, and the service answers
 * through sendMessageToClient and sendMessageToLogsClient. onCreate builds the
 * UnicampusJobManager, registers a connectivity receiver and prepares the alarm PendingIntent.
 * onDestroy stops the jobs and unregisters that receiver. Registering a client starts a job. The
 * first connected-network broadcast starts the worker thread, and later ones only signal it.
 */
package com.zenvotec.vivekananda;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.Locations;
import com.zenvotec.unicampus.shared.UnicampusJobManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessengerService extends Service {

	/**
	 * Clients get this Messenger's binder from onBind and send their requests to IncomingHandler
	 * through it.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	public static final int MSG_UPDATE_UI = 3;
	public static final int MSG_PendingActivation = 4;
	public static final int MSG_LOGOUT = 6;
	public static final int MSG_LOGSClient = 7;
	public static final int MSG_UNREGISTERLOGSClient = 8;

	UnicampusJobManager unicapJobManager;
	public List<Locations> m_lstLocations;
	GPSTracker mGps;
	Context m_context;
	AppSettings m_appSettings;
	/**
	 * Set by the connectivity receiver, and by nothing else in the code shown.
	 */
	public Boolean bOnline = true; 
	public Boolean bLoggedIn = true;
	/**
	 * Handler of incoming messages from clients.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Registering records the client's reply Messenger, marks the user as logged in,
			// clears the stored RouteId and LocationId, then starts a job on the job manager.
			case MSG_REGISTER_CLIENT:
				mClients.add(msg.replyTo);
				bLoggedIn = true;
				m_appSettings = new AppSettings(m_context);
				if (m_appSettings != null) {
					m_appSettings.setAppSetting("RouteId", "");
					m_appSettings.setAppSetting("LocationId", "");
					unicapJobManager.startJob();
				}
				break;

			case MSG_PendingActivation:
				break;

			case MSG_UNREGISTER_CLIENT:
				mClients.remove(msg.replyTo);
				break;

			// The sender must put a List of Locations in msg.obj, or this cast fails. A new
			// GPSTracker is built on every such message.
			case MSG_UPDATE_UI:
				m_lstLocations = (List<Locations>) msg.obj;
				mGps = new GPSTracker(m_context, unicapJobManager, MessengerService.this, true);
				break;

			case MSG_LOGOUT:
				bLoggedIn = false;
				break;

			// Only one log client is kept: a second registration replaces the first, and
			// unregistering clears it.
			case MSG_LOGSClient:
				LogClient = msg.replyTo;
				break;

			case MSG_UNREGISTERLOGSClient:
				LogClient = null;
				break;

			default:
				super.handleMessage(msg);
			}
		}
	}
	ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Keeps track of all current registered clients.
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	Messenger LogClient = null;
	int mValue = 0;


	public MessengerService() {
	}

	Boolean bThreadStart = false;
	@Override
	public void onCreate() {
		super.onCreate();
		m_context = getApplicationContext();
		// The job manager must exist before the receiver is registered, because the receiver calls
		// it.
		unicapJobManager = new UnicampusJobManager(MessengerService.this);
		Log.i("resume", "Activity resumed. Registering connectivity receiver");
		registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent intentsOpen = new Intent(this, AlarmReceiver.class);
		intentsOpen.setAction("com.zenvotec.unicampus.ACTION");
		// FLAG_UPDATE_CURRENT reuses any matching pending broadcast and updates its extras, so
		// repeated onCreate calls do not pile up separate intents.
		m_PendingIntent = PendingIntent.getBroadcast(m_context, 0, intentsOpen, PendingIntent.FLAG_UPDATE_CURRENT);
		m_AlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	}
	
	private final int m_nStartMode = START_STICKY;       // indicates how to behave if the service is killed
	boolean m_bAllowRebind = true;        // indicates whether onRebind should be used

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when a client binds again after all had
		// unbound.
		return m_bAllowRebind;
	}

	/**
	 * Each registered client receives a message whose what is 10 and whose obj is an empty string,
	 * so clients must handle that code.
	 */
	public synchronized void sendMessageToClient(){
		for (int i=mClients.size()-1; i>=0; i--) {
			try {
				mClients.get(i).send(Message.obtain(null,
						10, ""));
			} catch (RemoteException e) {
				// The client is dead.  Remove it from the list;
				// we are going through the list from back to front
				// so this is safe to do inside the loop.
				mClients.remove(i);
			}
		}
	}

	/**
	 * A failed send to the log client is ignored, and the client stays registered.
	 */
	public synchronized void sendMessageToLogsClient(){
		try {
			if (LogClient != null)
				LogClient.send(Message.obtain(null,
						MSG_LOGSClient, ""));
		} catch (RemoteException e) {
		}
	}

	public void SessionExpired() {
		bLoggedIn = false;
	}

	/**
	 * Network Connectivity Receiver will check for network availability
	 * and if it is available, start or signal the job worker thread.
	 */
	private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

		/** Receives system connectivity broadcasts and respond accordingly. */
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// The network counts as online only when there is an active network that is both
			// available and connected; anything else sets bOnline to false.
			if (activeNetwork != null  && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
				bOnline = true;
				// bThreadStart makes sure the worker thread is started only once. Every later
				// connected broadcast only signals the running thread through setEvent.
				if (bThreadStart)
					unicapJobManager.setEvent();
				else {
					bThreadStart = true;
					unicapJobManager.startWorkerThread(m_context);
				}
			} else {
				bOnline = false;
			}
		}
	};

	/*
	 * fire alarm service.
	 */

	static AlarmManager m_AlarmManager ;
	static PendingIntent m_PendingIntent;

	/**
	 * Schedules a daily repeating wake-up broadcast through the PendingIntent built in onCreate,
	 * so it must not be called before onCreate.
	 */
	public void FireAlarmService() {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		// The Calendar is lenient by default, so hour 24 rolls over to hour 0 of the next day, and
		// minutes and seconds keep their current values. At 14:30:10 the first alarm is at
		// 00:30:10 tomorrow, then every 86,400,000 ms.
		now.set(Calendar.HOUR_OF_DAY, 24);      
		m_AlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(),
                (24 * 1000 * 60 * 60), m_PendingIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unicapJobManager.stopJobs();
		unregisterReceiver(mConnReceiver);
		Log.i("Unicap Service","Service Stopped.");
	}
	
}
