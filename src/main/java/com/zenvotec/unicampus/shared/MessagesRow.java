package com.zenvotec.unicampus.shared;

import com.zenvotec.vivekananda.NotificationRow;

/**
 * One message or notification of the alert lists: a NotificationRow (the sender id as action, the
 * subject as text, and the date) with the body beside it; the status is not kept.
 */
public class MessagesRow extends NotificationRow {

	private final String m_strBody;

	public MessagesRow(String fromId, String status, String body, String subject, String date) {
		super(fromId, subject, date);
		m_strBody = body;
	}

	public String getBody() {
		return m_strBody;
	}

	public String getSubject() {
		return getStrNotification();
	}

	public String getDate() {
		return getStrDate();
	}
}
