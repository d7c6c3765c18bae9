/*
 * After the device boots, arms a daily wake-up alarm that broadcasts to AlarmReceiver, and at the
 * same moment performs the same UPDATE_DATE refresh that AlarmReceiver does. The alarm intent
 * carries the action AlarmReceiver checks for, so the two strings must stay equal for the alarm to
 * have any effect.
 */
package com.zenvotec.vivekananda;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvotec.unicampus.shared.AppSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

	AppSettings m_AppSettings=null;
	Context m_context=null;
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			m_context=context.getApplicationContext();
			m_AppSettings=new AppSettings(m_context);
		    Intent intentsOpen = new Intent(m_context, AlarmReceiver.class);
		    intentsOpen.setAction("com.zenvotec.unicampus.ACTION"); 
		    // Request code 0 and no flags; setRepeating with an equal PendingIntent replaces any
		    // earlier alarm for it, so repeated boots do not stack alarms.
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(m_context, 0, intentsOpen, 0);
		    AlarmManager alarmManager = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
		    Calendar calendar = Calendar.getInstance();
		    calendar.setTimeInMillis(System.currentTimeMillis());
		    // hour 24 rolls over to the coming midnight
		    calendar.set(Calendar.HOUR_OF_DAY, 24);
		    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	         Calendar cal = Calendar.getInstance();
	         String strCurrentDate=dateFormat.format(cal.getTime());
	         String strUpdateDate=m_AppSettings.getAppSetting("UPDATE_DATE");
	         // The same null-to-empty step as in AlarmReceiver, so an unset value always gets
	         // today's date written.
	         if (strUpdateDate==null) strUpdateDate="";
	         System.out.println("DATES : "+strCurrentDate+" "+strUpdateDate);
	         if (strUpdateDate!=null && !strUpdateDate.equalsIgnoreCase(strCurrentDate)){
	        	 m_AppSettings.setAppSetting("UPDATE_DATE", strCurrentDate);
	         }
		    // Only HOUR_OF_DAY was set, so the first trigger keeps the current minutes and
		    // seconds; a boot at 14:37:10 fires at 00:37:10 the next day, then every 1000*60*60*24
		    // = 86,400,000 ms, which is one day.
		    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000*60*60*24, pendingIntent);
		}
	}

}
