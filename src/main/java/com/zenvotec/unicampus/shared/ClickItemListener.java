/*
 * Handles taps in the navigation drawer list. Each row's View tag holds its label string, which
 * onItemClick stores in strTag before selectedItem maps it to a screen. The mapping depends on the
 * module number read from AppSettings under MODULE when the listener is built, so one label can
 * open different screens per module, and labels outside a module's set do nothing. A matched
 * screen is started with the module number passed along. The current Activity is finished unless
 * the listener was created for the dashboard. The logout label instead shows
 * AlertClass.LogoutAlert, which clears IS_LOGIN and closes the task.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotec.unicampus.attendance.AttendanceModule;
import com.zenvotec.unicampus.attendance.AttendanceModulebatchregular;
import com.zenvotec.unicampus.fee.FeeModule;
import com.zenvotec.unicampus.superadmin.Analytics;
import com.zenvotec.unicampus.superadmin.MyInstitute;
import com.zenvotec.vivekananda.Attendance;
import com.zenvotec.vivekananda.CCESchedule;
import com.zenvotec.vivekananda.Communication;
import com.zenvotec.transport.TransportDriver;
import com.zenvotec.vivekananda.Events;
import com.zenvotec.vivekananda.FeeDetails;
import com.zenvotec.vivekananda.Feedback;
import com.zenvotec.vivekananda.HomeWork;
import com.zenvotec.vivekananda.Messages;
import com.zenvotec.vivekananda.Profile;
import com.zenvotec.vivekananda.R;
import com.zenvotec.vivekananda.Schedule;
import com.zenvotec.vivekananda.SingleLogin;
import com.zenvotec.vivekananda.StaffHomework;
import com.zenvotec.vivekananda.TimeTable;
import com.zenvotec.vivekananda.TrackingActivity;

public class ClickItemListener implements AdapterView.OnItemClickListener {


	/**
	 * Cast to Activity on every click, so it must be an Activity despite the constructor parameter
	 * name.
	 */
	Context 		context;
	DrawerGarment   m_drawerGarment;
	AlertClass      m_Alert;
	/**
	 * Tag of the screen now shown. Clicking the row with this tag only closes the drawer. The
	 * first constructor leaves it empty, so any row with a non-empty tag navigates.
	 */
	String 			m_straCurrentTag= "";
	/**
	 * True when the listener serves the dashboard. The dashboard then stays open under the new
	 * screen instead of being finished.
	 */
	boolean 		m_bdashboard    = false;
	/**
	 * Read once in the constructor, so a later change to the stored module is not seen by this
	 * listener.
	 */
	int             nModule			= 0;
	AppSettings     m_appSettings;
	int 			nCurrent=0;
	/**
	 * Written by onItemClick and read by selectedItem, so selectedItem must only run after a click
	 * has set it.
	 */
	String			strTag			= "";
	public static final int LOGOUT=1000;

	public ClickItemListener(Context applicationContext,boolean bdashborad,DrawerGarment drawerGarment)
	{
		m_bdashboard  = bdashborad;
		m_drawerGarment=drawerGarment;
		context = applicationContext;
		m_Alert = new AlertClass(context);
		m_appSettings=new AppSettings(context);
		// selectedItem has branches for 0, 6, 11, and 1 or 3. Any other value maps only the driver
		// label.
		nModule = m_appSettings.getModule("MODULE");
	}


	public ClickItemListener(Context applicationContext,boolean bdashborad,DrawerGarment drawerGarment,int nCurrent,String strCurrent)
	{
		this.nCurrent=nCurrent;	
		m_bdashboard  = bdashborad;
		context = applicationContext;
		m_drawerGarment=drawerGarment;
		m_straCurrentTag=strCurrent;
		m_Alert = new AlertClass(context);
		m_appSettings=new AppSettings(context);
		nModule = m_appSettings.getModule("MODULE");
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// The row's tag must be a String label that matches one of the string resources compared
		// in selectedItem.
		strTag=(String) arg1.getTag();

		if (!m_straCurrentTag.equalsIgnoreCase(strTag)) {				
			selectedItem((Activity)context,position);		
		} else {
			m_drawerGarment.closeDrawer();
		}
	}

	/***
	 * Description: selects the menu item which is clicked
	 * @param context
	 * @param position menu position
	 */
	public void selectedItem(Activity context,int position){
		// Stays null when no branch matches. The method then does nothing unless the tag is the
		// logout label.
		Intent intent = null;

		if (nModule == 0) {
			if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_al))) {
				intent = new Intent(context,Messages.class);
			} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_hw))) {
				intent = new Intent(context, HomeWork.class);
			} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_fd))) {
				intent = new Intent(context, FeeDetails.class);
			} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_ev))) {
				intent = new Intent(context, Events.class);
			} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_at))) {
				intent = new Intent(context, Attendance.class);
			} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_tt))) {
				intent = new Intent(context, TimeTable.class);
			}

			// These checks are separate ifs that follow the first chain, so a match here replaces
			// any intent set above.
			if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_ex))) {

				// A CBSE board opens CCESchedule, and every other BOARD_TYPE value opens Schedule.
				if(m_appSettings.getAppSetting("BOARD_TYPE").equalsIgnoreCase("CBSE"))
				{
					intent = new Intent(context, CCESchedule.class);
				}else
					intent = new Intent(context, Schedule.class);


			}

			if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_fb))) {


				intent = new Intent(context,
						Feedback.class);

			} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_ma))) {

				intent = new Intent(context,
						Profile.class);

			} else if (strTag.equalsIgnoreCase(context.getString(R.string.transport))) {
				intent = new Intent(context,TrackingActivity.class);
			}
		} else if (nModule ==6){
			if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_ev))) {
				intent = new Intent(context,Events.class);

			} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_sat))) {

				// When the stored HOURLY_ATTENADANCE value equals true, ignoring case,
				// AttendanceModulebatchregular opens. Otherwise AttendanceModule opens.
				if(m_appSettings.getAppSetting("HOURLY_ATTENADANCE").equalsIgnoreCase("true")) {
					intent = new Intent(context,AttendanceModulebatchregular.class);
				}else {

					intent = new Intent(context,AttendanceModule.class);
				}
			} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_hw))) {
				intent = new Intent(context,StaffHomework.class);

			} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_ma))) {
				intent = new Intent(context,Profile.class);
			}
		}else if(nModule == 11){
			if(strTag.equalsIgnoreCase(context.getString(R.string.analytics))){

				intent = new Intent(context, Analytics.class);
			}else if(strTag.equalsIgnoreCase(context.getString(R.string.events))){
				intent = new Intent(context, Events.class);
			}else if(strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_ma))){
				intent = new Intent(context, Profile.class);
			}else if(strTag.equalsIgnoreCase(context.getString(R.string.myinstitute))){
				intent = new Intent(context, MyInstitute.class);
			}else if(strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_fm))){

				intent = new Intent(context, FeeModule.class);
			}else if (strTag.equalsIgnoreCase(context.getString(R.string.transport))) {
				intent = new Intent(context,TrackingActivity.class);
			}

		}
		else if(nModule == 1 || nModule ==3)
		{

			if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_ev))) {
				intent = new Intent(context,Events.class);
			} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_fm))) {
				intent = new Intent(context, FeeModule.class);
			} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_ma))) {
				intent = new Intent(context,Profile.class);
			} else if (strTag.equalsIgnoreCase(context.getString(R.string.communication))) {
				intent = new Intent(context,Communication.class);
			}
			else if (strTag.equalsIgnoreCase(context.getString(R.string.transport))) {
				intent = new Intent(context,TrackingActivity.class);
			}
			else if (strTag.equalsIgnoreCase(context.getString(R.string.analytics))) {
				intent = new Intent(context, Analytics.class);
			}

		}
		else
		{

			// Modules other than 0, 1, 3, 6 and 11 map only this driver label.
			if (strTag.equalsIgnoreCase(context.getString(R.string.txt_slide_dr))) {
				intent = new Intent(context,TransportDriver.class);
			}		
		}


		if (intent != null) {

			// NEW_TASK is added to the launch flags. MODULE is forwarded so the started screen
			// receives the same module number.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("MODULE", nModule);
			context.startActivity(intent);

			// A non-dashboard screen is finished after launching, so back does not return to it.
			// The dashboard stays underneath.
			if(!m_bdashboard)
			{
				context.finish();
			}

			String m_strUserType = m_appSettings.getAppSetting("USER_TYPE");

			// The drawer is closed here only for DRIVER users. A missing USER_TYPE skips the
			// check.
			if(m_strUserType != null) {
				if (m_strUserType.equalsIgnoreCase("DRIVER")) {

					if (m_drawerGarment != null) {
							m_drawerGarment.closeDrawer();
					}

				}
			}
			context.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (strTag.equalsIgnoreCase(context.getString(R.string.txt_dash_lg))) {

			// Logout is checked only when no screen matched. The drawer closes before the
			// confirmation, and case 1 makes LogoutAlert clear IS_LOGIN.
			if (m_drawerGarment != null) {
				m_drawerGarment.closeDrawer();
			}

			m_Alert.LogoutAlert(context.getResources().getString(R.string.common_alert_logout), 1);

		}



	}


	/**
	 * Finishes the held Activity with the same slide animation used when opening screens.
	 */
	public void finishActivity() {

		((Activity) context).finish();
		((Activity) context).overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);

	}


	/**
	 * A second logout confirmation built with the platform AlertDialog. Yes closes the task,
	 * clears IS_LOGIN and starts SingleLogin; No just cancels.
	 */
	public void logoutAlert() {


		AlertDialog.Builder build = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.LightThemeSelector));

		build.setMessage(context.getResources().getString(R.string.common_alert_logout));

		build.setCancelable(false);

		build.setPositiveButton(context.getResources().getString(R.string.common_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						((Activity) context).finishAffinity();

						// CLEAR_TOP removes any Activities above an existing SingleLogin in the
						// task, so the login screen ends up on top.
						Intent intent = new Intent(context,SingleLogin.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Written before startActivity, so the stored flag is already false when
						// SingleLogin is launched.
						m_appSettings.setAppSetting("IS_LOGIN", "false");


						context.startActivity(intent);
						
						((Activity) context).overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);

					}

				});

		build.setNegativeButton(context.getResources().getString(R.string.common_no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});
		build.create();

		build.show();

	}



}
