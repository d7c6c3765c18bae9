/*
 * Plain holder for one notification's action, text and date strings, with a getter and setter for
 * each. Nothing checks the values, and null is stored as given.
 */
package com.zenvotec.vivekananda;

public class NotificationRow {

	private String strAction;
	private String strNotification;
	private String strDate;
	
	/**
	 * The arguments are stored exactly as passed, in action, notification, date order.
	 */
	public NotificationRow(String strAction, String strNotification, String strDate) {
		this.strAction = strAction;
		this.strNotification = strNotification;
		this.strDate = strDate;
	}

	public String getStrAction() {
		return strAction;
	}

	public void setStrAction(String strAction) {
		this.strAction = strAction;
	}

	public String getStrNotification() {
		return strNotification;
	}

	public void setStrNotification(String strNotification) {
		this.strNotification = strNotification;
	}

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}

	
}
