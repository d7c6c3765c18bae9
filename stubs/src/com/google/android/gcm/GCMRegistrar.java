/*
 * Stand-in for the GCM client helper library (the service was shut down and the library is not
 * served): only what the app calls. Registration never reaches a server; it keeps a registration
 * id, made on this device, in the preferences file "GCMRegistrar".
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.UUID;

public final class GCMRegistrar {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("GCMRegistrar", Context.MODE_PRIVATE);
	}

	/** Every device may register here. */
	public static void checkDevice(Context context) {
	}

	/** Throws unless the manifest declares the C2D_MESSAGE permission of the app's package. */
	public static void checkManifest(Context context) {
		String strPermission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			PermissionInfo info = context.getPackageManager().getPermissionInfo(strPermission, 0);
			if (info == null)
				throw new IllegalStateException("Application does not define permission " + strPermission);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + strPermission);
		}
	}

	/** The registration id, or "" before register. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		if (getRegistrationId(context).length() == 0)
			prefs(context).edit().putString("regId", UUID.randomUUID().toString()).commit();
	}

	/** No registration ever reaches a server here. */
	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}
}
