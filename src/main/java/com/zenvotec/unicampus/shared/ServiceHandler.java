package com.zenvotec.unicampus.shared;

import android.os.Messenger;

/**
 * Keeps the Messenger of the bound MessengerService, so that it can be sent messages later.
 */
public class ServiceHandler {

	static Messenger s_service;

	public void putHandler(Messenger service) {
		s_service = service;
	}
}
