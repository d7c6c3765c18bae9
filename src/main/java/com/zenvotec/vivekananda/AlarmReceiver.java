/*
 * Receives the scheduled broadcast and records today's date under the UPDATE_DATE setting, writing
 * only when the stored value differs.
 */
package com.zenvotec.vivekananda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvotec.unicampus.shared.AppSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
/**
 * Must equal the action that BootCompletedIntentReceiver sets on the alarm intent; broadcasts with
 * any other action are ignored.
 */
private final String SOMEACTION = "com.zenvotec.unicampus.ACTION";
AppSettings m_AppSettings=null;
Context m_context=null;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
        if (SOMEACTION.equals(action)) {
        	 m_context=context.getApplicationContext();
        	 m_AppSettings=new AppSettings(m_context);
        	 // Formats the date as day/month/year in the device's default time zone, the same
        	 // format BootCompletedIntentReceiver writes.
        	 DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
             Calendar cal = Calendar.getInstance();
             String strCurrentDate=dateFormat.format(cal.getTime());
             String strUpdateDate=m_AppSettings.getAppSetting("UPDATE_DATE");
             // A missing setting becomes empty, which never equals a formatted date, so the first
             // run always writes one.
             if (strUpdateDate==null) strUpdateDate="";
             if (strUpdateDate!=null && !strUpdateDate.equalsIgnoreCase(strCurrentDate)){
            	 m_AppSettings.setAppSetting("UPDATE_DATE", strCurrentDate);
             }
        }
	}

}
