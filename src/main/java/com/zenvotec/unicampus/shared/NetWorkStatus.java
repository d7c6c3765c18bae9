package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. A screen creates one to hand over its context;
 * before any has, the query answers true and lets the request itself report a failure.
 */
public class NetWorkStatus {

	private static Context s_context;

	public NetWorkStatus(Context context) {
		s_context = context.getApplicationContext();
	}

	public static boolean getNetWorkStatus() {
		if (s_context == null)
			return true;
		ConnectivityManager manager = (ConnectivityManager) s_context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isAvailable() && info.isConnected();
	}
}
