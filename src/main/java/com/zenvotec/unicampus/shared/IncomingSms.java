package com.zenvotec.unicampus.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.zenvotec.vivekananda.FirsttimePassword;

/**
 * Registered by FirsttimePassword while it shows: hands each part of an incoming SMS to it, so that
 * the OTP is filled in without typing.
 */
public class IncomingSms extends BroadcastReceiver {

	FirsttimePassword main = null;

	public void setMainActivityHandler(FirsttimePassword parent) {
		main = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || main == null)
			return;
		try {
			Object[] pdus = (Object[]) bundle.get("pdus");
			for (Object pdu : pdus) {
				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
				main.ReceiveMessage(message.getDisplayOriginatingAddress(), message.getDisplayMessageBody());
			}
		} catch (Exception e) {
			Log.e("SmsReceiver", "Exception smsReceiver" + e);
		}
	}
}
