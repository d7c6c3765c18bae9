/*
 * Each setter stores its argument unchanged, so latitudes, ids, orders and times stay text that is
 * neither parsed nor checked. A null argument is kept as null.
 */
package com.zenvotec.unicampus.shared;

/**
 * One stop of a bus route as GetLocationsByRouteId gives it, every field as text.
 */
public class Locations {

	private String m_strRouteId;
	/**
	 * Latitude and longitude of this stop, apart from the route's start and end points below.
	 */
	private String m_strLatitude;
	private String m_strLongitude;
	private String m_strLocationId;
	/**
	 * The stop's place in the route, kept as text, so comparing two values as strings puts "10"
	 * before "2".
	 */
	private String m_strLocationOrder;
	/**
	 * Drop and pickup times are stored in whatever form the caller passes.
	 */
	private String m_strDropTime;
	private String m_strPickupTime;
	/**
	 * The end point and the start point each carry a name with its own latitude and longitude,
	 * next to the route's id and name.
	 */
	private String m_strEndPoint;
	private String m_strEndPointLatitude;
	private String m_strEndPointLongitude;
	private String m_strRouteName;
	private String m_strStartPoint;
	private String m_strStartPointLatitude;
	private String m_strStartPointLongitude;

	public void setRouteId(String routeId) {
		m_strRouteId = routeId;
	}

	public void setLatitude(String latitude) {
		m_strLatitude = latitude;
	}

	public void setLongitude(String longitude) {
		m_strLongitude = longitude;
	}

	public void setLocationId(String locationId) {
		m_strLocationId = locationId;
	}

	public void setLocationOrder(String locationOrder) {
		m_strLocationOrder = locationOrder;
	}

	public void setDropTime(String dropTime) {
		m_strDropTime = dropTime;
	}

	public void setPickupTime(String pickupTime) {
		m_strPickupTime = pickupTime;
	}

	public void setEndPoint(String endPoint) {
		m_strEndPoint = endPoint;
	}

	public void setEndPointLatitude(String endPointLatitude) {
		m_strEndPointLatitude = endPointLatitude;
	}

	public void setEndPointLongitude(String endPointLongitude) {
		m_strEndPointLongitude = endPointLongitude;
	}

	public void setRouteName(String routeName) {
		m_strRouteName = routeName;
	}

	public void setStartPoint(String startPoint) {
		m_strStartPoint = startPoint;
	}

	public void setStartPointLatitude(String startPointLatitude) {
		m_strStartPointLatitude = startPointLatitude;
	}

	public void setStartPointLongitude(String startPointLongitude) {
		m_strStartPointLongitude = startPointLongitude;
	}
}
