/*
 * Each broadcast's "pdus" extra is decoded part by part, and every part goes to
 * SingleLogin.instance() as it arrives. After the loop, the joined text is saved only if the last
 * part's sender contains the MESSAGE_SENDER setting.
 */
package com.zenvotec.unicampus.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.zenvotec.vivekananda.SingleLogin;

/**
 * Receives incoming SMS. It hands every part to SingleLogin while that screen is shown, and it
 * stores the joined text when the sender matches the MESSAGE_SENDER setting.
 */
public class SingleSms extends BroadcastReceiver {
   SingleLogin main=null;
  public void setMainActivityHandler(SingleLogin parent){
    main = parent;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    //---get the SMS message passed in---
    Bundle bundle = intent.getExtras();
    String storedMessage = "";
    String senderNum = "";
    AppSettings m_appSettings = new AppSettings(context);

    if (bundle != null)
    {
      //---retrieve the SMS message received---
      try{
        Object[] pdus = (Object[]) bundle.get("pdus");
        for(int i=0; i < pdus.length ; i++){

          SmsMessage currentMessage = SmsMessage.createFromPdu((byte[])pdus[i]);
          // Overwritten for each part, so after the loop it holds the sender of the last part, and
          // the check below uses only that one.
          senderNum = currentMessage.getDisplayOriginatingAddress();
          String message = currentMessage.getDisplayMessageBody();

          storedMessage += message;
          Log.i("SmsReceiver", "senderNum: "+ senderNum);
          SingleLogin singleLogin = SingleLogin.instance();
          if (singleLogin != null)
        	  singleLogin.ReceiveMessage(senderNum, message);
          
        }
         String messageSender = m_appSettings.getAppSetting("MESSAGE_SENDER");
        // contains is a substring test, so a setting ABC matches a sender shown as XY-ABC; an
        // empty or missing setting saves nothing.
        if(messageSender != null && messageSender.length() > 0 && senderNum.contains(messageSender)){
			// Stored as sender:::text under the current time in milliseconds, so two saves in the
			// same millisecond keep only the later one.
			saveMessage(context, (m_appSettings.getAppSetting("USERNAME")), ""+System.currentTimeMillis(), senderNum+":::"+storedMessage);
         }
      } catch(Exception e){
            // Any failure lands here, such as a bundle with no pdus, where pdus.length throws;
            // parts already forwarded stay forwarded and nothing is saved.
            Log.e("SmsReceiver", "Exception smsReceiver" +e);

      }
    }


    
  }
  
private static void saveMessage(Context context, String loginuser, String date, String message) {
	    	// One preferences file per user, named from USERNAME plus Msg_storage; a null name
	    	// gives nullMsg_storage through string concatenation.
	    	String SF_filename = loginuser + "Msg_storage";
	           final SharedPreferences gcmPrefs = context.getSharedPreferences(SF_filename, 0);
                SharedPreferences.Editor editor = gcmPrefs.edit();
                editor.putString(date, message);
	            editor.commit();
    }
}
