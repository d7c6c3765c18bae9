package com.zenvotec.unicampus.pushnotification;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the device while a pushed message is handled: acquire takes a wake lock that release gives
 * back.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock s_wakeLock;

	public static void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		s_wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "unicampus:WakeLock");
		s_wakeLock.acquire();
	}

	public static void release() {
		if (s_wakeLock != null && s_wakeLock.isHeld())
			s_wakeLock.release();
		s_wakeLock = null;
	}
}
