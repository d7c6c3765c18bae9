package com.zenvotec.transport;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Follows the bus's position while the driver's trip runs, and broadcasts each fix on "loc_points"
 * with the extras "latti" and "longi".
 */
public class TrackingService extends Service implements LocationListener {

	/** True once the stops of the chosen route have all been read. */
	public static boolean isservicecalled = false;

	private LocationManager m_locationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (m_locationManager == null) {
			m_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			try {
				for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
					if (m_locationManager.getAllProviders().contains(provider))
						m_locationManager.requestLocationUpdates(provider, 5000, 5, this);
				}
			} catch (SecurityException e) {
				// Without the location permission there are no fixes to send.
			}
		}
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		Intent intent = new Intent("loc_points");
		intent.putExtra("latti", location.getLatitude());
		intent.putExtra("longi", location.getLongitude());
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		if (m_locationManager != null)
			m_locationManager.removeUpdates(this);
		super.onDestroy();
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
