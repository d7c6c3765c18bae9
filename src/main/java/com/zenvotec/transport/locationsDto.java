package com.zenvotec.transport;

/**
 * One stop of the driver's route: its position, its id and the route's id.
 */
public class locationsDto {

	private double m_dLattitude;
	private double m_dLongitude;
	private String m_strLocationId;
	private String m_strRouteId;

	public void setLattitude(double lattitude) {
		m_dLattitude = lattitude;
	}

	public void setLongitude(double longitude) {
		m_dLongitude = longitude;
	}

	public void setLocationId(String locationId) {
		m_strLocationId = locationId;
	}

	public void setRouteId(String routeId) {
		m_strRouteId = routeId;
	}
}
