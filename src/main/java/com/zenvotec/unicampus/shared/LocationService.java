package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Follows the device's position for a screen: GPS and network fixes where the device has GPS,
 * network ones otherwise. Each fix goes to the handler as message 2 with the text "lat, lon".
 */
public class LocationService implements LocationListener {

	private static final int UPDATE_ADDRESS = 2;

	private final LocationManager m_locationManager;
	private final Handler m_handler;
	private final int m_nGpsAvailable;

	public LocationService(Context context, Handler handler, int gpsAvailable) {
		m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		m_handler = handler;
		m_nGpsAvailable = gpsAvailable;
	}

	/** Starts the updates; the interval is given in seconds. */
	public void identifyLocation(String mode, int interval) {
		try {
			if (m_nGpsAvailable == 1)
				m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval * 1000L, 0, this);
			if (m_locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
				m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval * 1000L, 0, this);
		} catch (SecurityException e) {
			// Without the location permission there are no fixes.
		}
	}

	public void removeUpdates() {
		m_locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		Message.obtain(m_handler, UPDATE_ADDRESS, location.getLatitude() + ", " + location.getLongitude()).sendToTarget();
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
