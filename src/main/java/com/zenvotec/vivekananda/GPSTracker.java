package com.zenvotec.vivekananda;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zenvotec.unicampus.shared.UnicampusJobManager;

/**
 * Follows the device's position for the background service when asked to track: each new fix
 * wakes the job manager's worker.
 */
public class GPSTracker implements LocationListener {

	private final UnicampusJobManager m_jobManager;

	public GPSTracker(Context context) {
		this(context, null, null, false);
	}

	public GPSTracker(Context context, UnicampusJobManager jobManager, MessengerService service, boolean track) {
		m_jobManager = jobManager;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!track)
			return;
		try {
			for (String provider : manager.getProviders(true))
				manager.requestLocationUpdates(provider, 60000, 10, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			// Without the location permission there is no position.
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (m_jobManager != null)
			m_jobManager.setEvent();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
