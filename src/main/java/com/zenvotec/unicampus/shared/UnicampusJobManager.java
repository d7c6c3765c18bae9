/*
 * Drives one WorkerThreadUnicap through a UnicapSemaphore for a MessengerService.
 * startWorkerThread reads SettingURL, builds the GPS tracker and web-service client, starts the
 * thread if it has never run, and signals it. startJob and setEvent signal only when the worker is
 * waiting. stopJobs sets bStopRunning and calls resetEvent. UpdateLogs and UpdateSessionExpired
 * forward to the service.
 */
package com.zenvotec.unicampus.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.zenvotec.vivekananda.GPSTracker;
import com.zenvotec.vivekananda.MessengerService;

public class UnicampusJobManager {
	MessengerService dad = null;
	
	GPSTracker gps = null;
	AppSettings m_appSettings;
	KYCWSClient m_client;
	String m_strUrl;
	String m_strFileName;
	
	BroadcastReceiver ReceverSent;
	BroadcastReceiver ReceverDeliver;
	/**
	 * volatile, so a write from any thread is seen by threads that read it without taking this
	 * object's lock.
	 */
	volatile boolean bStopRunning = false;

	public UnicampusJobManager(MessengerService parent) {
		dad = parent;
	}
	
	UnicapSemaphore unicapSemaphore = new UnicapSemaphore();
	String m_strReferenceNo = "";
	


	// start the job manager, can be many place that call start
	public synchronized void startJob() {
		bStopRunning = false;
		try {
			if (dad.bOnline) {
				Thread.State state = workerUnicap.getState();
				if (state.equals(Thread.State.WAITING)
						|| state.equals(Thread.State.TIMED_WAITING))
					unicapSemaphore.setEvent();
			}
		} catch (Exception e) {
			Log.e("Catch", e.toString());
		}
	}

	// starts the worker thread if it is not alive yet, then signals it
	public synchronized void startWorkerThread(Context pDad) {
		try {
			Boolean result = workerUnicap.isAlive();
			Log.e("Worker Alive", result.toString());
			Thread.State state = workerUnicap.getState();
			Log.e("Thread State", state.toString());
			if (!result) {
				m_appSettings = new AppSettings(pDad);
				gps = new GPSTracker(pDad);
				m_strUrl = m_appSettings.getAppSetting("SettingURL");
				m_client = new KYCWSClient(m_strUrl);
				// A finished thread cannot be started again, so once the worker has terminated,
				// this path reloads settings but starts nothing.
				if (!state.equals(Thread.State.TERMINATED))
					workerUnicap.start();
			}
				// Signals on every call, whether or not the thread was just started.
				unicapSemaphore.setEvent();
		} catch (Exception e) {
			Log.e("Catch", e.toString());
		}
	}

	/* wake the worker thread if it is waiting on the semaphore */
	public void setEvent() {
		bStopRunning = false;
		Thread.State state = workerUnicap.getState();

		if (state.equals(Thread.State.WAITING)
				|| state.equals(Thread.State.TIMED_WAITING))
			unicapSemaphore.setEvent();
	}

	public void resetEvent() {
		try {
			Thread.State state = workerUnicap.getState();
			if (!state.equals(Thread.State.WAITING)
					|| !state.equals(Thread.State.TIMED_WAITING)) {
				unicapSemaphore.resetEvent();
				unicapSemaphore.waitEvent();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	// stopJob function
	public synchronized void stopJobs() {
		bStopRunning = true;
		if (workerUnicap.isAlive())
			try {
				// stopJobs holds this object's lock during resetEvent, so if waitEvent blocks,
				// startJob and startWorkerThread block with it.
				resetEvent();
			} catch (Exception e) {
				// Ignore
			}
	}

	/**
	 * Field initializers run before the constructor body, so dad is still null when
	 * WorkerThreadUnicap receives this.
	 */
	WorkerThreadUnicap workerUnicap = new WorkerThreadUnicap(this);

	public void UpdateLogs() {
		dad.sendMessageToLogsClient();
	}
	
	public void UpdateSessionExpired() {
		dad.SessionExpired();
	}
}
