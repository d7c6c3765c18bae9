/*
 * Builds the home screen after login: a grid and a slide-out drawer whose entries depend on the
 * user's role code (`nModule`) and on the module names saved for that user. With a network,
 * `onCreate` starts a chain of server requests through `setupTask`, and `onTaskComplete` advances
 * it. A student's device id is sent first (case 5), then the profile is fetched (case 3); for
 * other roles the chain begins at the profile. The profile reply stores settings and may lead to
 * `CheckUpdateVersion`, which either shows an update dialog or builds the screen and fetches
 * business rules (cases 4 then 6). Offline, the screen is built at once from saved settings.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.attendance.AttendanceModule;
import com.zenvotec.unicampus.attendance.AttendanceModulebatchregular;
import com.zenvotec.unicampus.fee.FeeModule;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.unicampus.superadmin.Analytics;
import com.zenvotec.unicampus.superadmin.MyInstitute;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home activity; it is also the listener that `AsyncTaskManager` calls back with each finished
 * request, so all server replies for this screen arrive in `onTaskComplete`.
 */
public class Dashboard extends Activity  implements ITaskCompleteListener{
	
	GridView m_gridView;
	List<Integer> m_strIcons;
	List<String> m_strModules;
	/**
	 * Module names allowed for the current user, parsed by `getUserModules` from the saved
	 * `<username>_MODULES` setting; `initialize` checks names such as "Alerts" or "Events" against
	 * it.
	 */
	List<String> m_LstUserModules;
	Typeface m_TypeFace;
	DrawerGarment mDrawerGarment;
	/**
	 * Result code a child activity can return; `onActivityResult` finishes this screen when it
	 * arrives.
	 */
	public static final int LOGOUT = 1000;
	AlertClass m_alert;
	String m_strResYes = "";
	String m_strResNo = "";
	String m_strResOk = "";
	String m_strResExit = "";
	String m_strUserName = "";
	String m_strPartnerID = "";
	String m_strAcademicYearID = "";
	AppSettings m_appSettings;
	HashMap<String, String> m_hshMap = null;
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	/**
	 * Role code read from settings: 0 gives the Student layout, 6 Teacher, 11 Super Admin, and any
	 * other value Admin, both in the greeting and in `initialize`.
	 */
	int nModule = 0;
	/**
	 * Force-update flag from the profile reply, lower-cased before it is stored; the update
	 * dialog's cancel button rereads it from settings before deciding whether to close the app.
	 */
	String m_strIsForceUpdate = "";
	float nAppVersion;
	/**
	 * Stays null until `UpdateAlert` first runs; `onRestart` uses it as the sign that an update
	 * prompt was shown before.
	 */
	Dialog m_UpdateDialog;
	TextView m_tv_Hi;
	
	/**
	 * Month and year of the device clock, filled in `onCreate`.
	 */
	int nMonth = 0,nYear = 0;
	 @Override
		protected void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.dashboard);
		 m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		 m_alert = new AlertClass(this);
		 m_appSettings = new AppSettings(this);
		 m_strUserName = m_appSettings.getAppSetting("USERNAME");
		 m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		 
		 m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		 
		 TextView tv_title = (TextView)findViewById(R.id.title);
		 tv_title.setText(getString(R.string.txt_home));
		 tv_title.setTypeface(m_TypeFace);
		 m_tv_Hi = (TextView)findViewById(R.id.tv_hi);
		 m_tv_Hi.setTypeface(m_TypeFace);
		 m_strResYes = getString(R.string.common_yes);
		 m_strResNo = getString(R.string.common_no);
		 m_strResOk = getString(R.string.common_ok);
		 m_strResExit = getString(R.string.common_alert_exit);
		 
		 // The role must be known before the greeting, the grid and the first request are chosen
		 // below.
		 nModule = m_appSettings.getModule("MODULE");
		 
		 String str ;
	
		
		 // Placeholder greeting by role; when the profile reply contains a name, `onTaskComplete`
		 // replaces it.
		 if(nModule == 0)
			 str =String.format(getString(R.string.txt_dash),"Student");
		 else if(nModule == 6)
			 str =String.format(getString(R.string.txt_dash),"Teacher");
		 else if(nModule == 11)
			 str =String.format(getString(R.string.txt_dash),"Super Admin");
		 else
		    str =String.format(getString(R.string.txt_dash),"Admin");
		
		 
		 m_tv_Hi.setText(str);
			
		
		m_strModules = new ArrayList<String>();
		m_strIcons = new ArrayList<Integer>();
		m_LstUserModules= new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		Date d = c.getTime();
		// The date is formatted as "dd MM yyyy" and split on spaces, so index 1 is the month and
		// index 2 the year; for example a formatted day of "05 11 …" gives `nMonth` 11.
		SimpleDateFormat Format = new SimpleDateFormat("dd MM yyyy");
		String [] dd = Format.format(d).split(" ");
		 nMonth = Integer.parseInt(dd[1]);
		 nYear = Integer.parseInt(dd[2]);
		 mAsyncTaskManager = new AsyncTaskManager(this, this);
		 // Reattaches a request that was kept by `onRetainNonConfigurationInstance` across a
		 // configuration change, so its reply still reaches `onTaskComplete`.
		 mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		 
	// When a network is present, `initialize` is not called here; it runs later from
	// `CheckUpdateVersion` or the update dialog, after the profile has refreshed the saved module
	// list.
	if(NetWorkStatus.getNetWorkStatus()){
		if(nModule==0)
			AddAppDeviceId();
		else
			GetProfileData();
	}else{
			initialize();	
		}
			 
	}
	 
	/**
	 * Fills the grid lists (m_strModules and m_strIcons) and the drawer lists (strMenuItems and
	 * menuIcons). Each pair must stay the same length and in the same order, because items are
	 * matched by position. The grid lists are fields, started afresh on each call.
	 */
	public void initialize(){
		// The module list is reread on every call, so a list saved by the profile reply takes
		// effect when `initialize` runs again.
		getUserModules();
		m_strModules.clear();
		m_strIcons.clear();
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		
		// If the saved module string is missing, the list stays empty: conditional entries are
		// skipped and only the entries added without a check appear.
		if(m_LstUserModules != null){
			
			if(nModule == 0)
			{
			
				// Exact, case-sensitive match against the names the server sent; a name that
				// differs in spelling or case hides the entry.
				if(m_LstUserModules.contains("Alerts")){
					m_strModules.add(getString(R.string.txt_dash_al));
					m_strIcons.add(R.drawable.alerts_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_al));
					menuIcons.add(R.drawable.alerts_ic);
				}
				if(m_LstUserModules.contains("Home Work")){
					m_strModules.add(getString(R.string.txt_dash_hw));
					m_strIcons.add(R.drawable.home_work_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_hw));
					menuIcons.add(R.drawable.home_work_ic);
				}
				if(m_LstUserModules.contains("Fee Details")){
					m_strModules.add(getString(R.string.txt_dash_fd));
					m_strIcons.add(R.drawable.fee_details_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_fd));
					menuIcons.add(R.drawable.fee_ic);
				}
				if(m_LstUserModules.contains("Events")){
					m_strModules.add(getString(R.string.txt_dash_ev));
					m_strIcons.add(R.drawable.events_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					m_strModules.add(getString(R.string.txt_dash_at));
					m_strIcons.add(R.drawable.attendance_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_at));
					menuIcons.add(R.drawable.attendance_ic);
				}
				if(m_LstUserModules.contains("Time Table")){
					m_strModules.add(getString(R.string.txt_dash_tt));
					m_strIcons.add(R.drawable.time_table_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_tt));
					menuIcons.add(R.drawable.time_table_ic);
				}
				if(m_LstUserModules.contains("Examination")){
					m_strModules.add(getString(R.string.txt_dash_ex));
					m_strIcons.add(R.drawable.examinations_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_ex));
					menuIcons.add(R.drawable.exams_ic);
				}
				
				if(m_LstUserModules.contains("Feed Back")){
					m_strModules.add(getString(R.string.txt_dash_fb));
					m_strIcons.add(R.drawable.feed_back_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_fb));
					menuIcons.add(R.drawable.feedback_ic);
				}
				// for student
                   
					m_strModules.add(getString(R.string.transport));
					m_strIcons.add(R.drawable.transport);
					strMenuItems.add(getString(R.string.transport));
					menuIcons.add(R.drawable.transport_32x32);
				
				
				// Added without checking the module list, as are the transport entry above and the
				// logout entry below.
				m_strModules.add(getString(R.string.txt_dash_ma));
				m_strIcons.add(R.drawable.my_account_home_ic_latest);
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				
				// Logout exists only in the drawer list, so the drawer holds one more row than the
				// grid here.
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
				
			}
			else if( nModule == 6 ){
				if(m_LstUserModules.contains("Events")){
					m_strModules.add(getString(R.string.txt_dash_ev));
					m_strIcons.add(R.drawable.events_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					m_strModules.add(getString(R.string.txt_dash_sat));
					m_strIcons.add(R.drawable.attendance_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
				
				m_strModules.add(getString(R.string.txt_dash_hw));
				m_strIcons.add(R.drawable.home_work_home_ic_latest);
				strMenuItems.add(getString(R.string.txt_dash_hw));
				menuIcons.add(R.drawable.home_work_ic);
				
				// Photo upload is added to the grid only, so from here on the grid and drawer
				// lists differ in length and order.
				m_strModules.add(getString(R.string.txt_upload_photo));
				m_strIcons.add(R.drawable.my_account_home_ic_latest);
				
				m_strModules.add(getString(R.string.txt_dash_ma));
				m_strIcons.add(R.drawable.my_account_home_ic_latest);
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
				
			
				
			}
			else if(nModule == 11){
				m_strModules.add(getString(R.string.analytics));
				m_strIcons.add(R.drawable.analytics_171x171);
				strMenuItems.add(getString(R.string.analytics));
				menuIcons.add(R.drawable.analytics);
				
				m_strModules.add(getString(R.string.txt_dash_ev));
				m_strIcons.add(R.drawable.events_home_ic_latest);
				strMenuItems.add(getString(R.string.txt_dash_ev));
				menuIcons.add(R.drawable.events_ic);
			
				m_strModules.add(getString(R.string.txt_dash_ma));
				m_strIcons.add(R.drawable.my_account_home_ic_latest);
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				
				String m_strUserType = m_appSettings.getAppSetting("ismainbranch");
				
				
				// My Institute appears only when the saved `ismainbranch` value is "0"; null or
				// any other value leaves it out.
				if(m_strUserType != null && m_strUserType.equalsIgnoreCase("0")){
					
					
					m_strModules.add(getString(R.string.myinstitute));
					m_strIcons.add(R.drawable.my_institute_171x171);
					strMenuItems.add(getString(R.string.myinstitute));
					menuIcons.add(R.drawable.my_institute_32x32);
				}
			
				m_strModules.add(getString(R.string.txt_dash_fm));
				m_strIcons.add(R.drawable.fee_details_home_ic_latest);
				strMenuItems.add(getString(R.string.txt_dash_fm));
				menuIcons.add(R.drawable.fee_ic);
				
				m_strModules.add(getString(R.string.transport));
				m_strIcons.add(R.drawable.transport);
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				
				
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
			else{
				if(m_LstUserModules.contains("Events")){
					m_strModules.add(getString(R.string.txt_dash_ev));
					m_strIcons.add(R.drawable.events_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Fee Management")){
					m_strModules.add(getString(R.string.txt_dash_fm));
					m_strIcons.add(R.drawable.fee_details_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
				}
				
					m_strModules.add(getString(R.string.communication));
					m_strIcons.add(R.drawable.comunication_171x171);
					strMenuItems.add(getString(R.string.communication));
					menuIcons.add(R.drawable.comunication_32x32);
				
				
					m_strModules.add(getString(R.string.analytics));
					m_strIcons.add(R.drawable.analytics_171x171);
					strMenuItems.add(getString(R.string.analytics));
					menuIcons.add(R.drawable.analytics);
				
					m_strModules.add(getString(R.string.transport));
					m_strIcons.add(R.drawable.transport);
					strMenuItems.add(getString(R.string.transport));
					menuIcons.add(R.drawable.transport_32x32);
					
					m_strModules.add(getString(R.string.txt_upload_photo));
					m_strIcons.add(R.drawable.my_account_home_ic_latest);
				
					m_strModules.add(getString(R.string.txt_dash_ma));
					m_strIcons.add(R.drawable.my_account_home_ic_latest);
					strMenuItems.add(getString(R.string.txt_dash_ma));
					menuIcons.add(R.drawable.my_account_ic);
					
					strMenuItems.add(getString(R.string.txt_dash_lg));
					menuIcons.add(R.drawable.logout_ic);
				
			}

			
		}
			
			// The adapter reads the field lists each time it is asked, so these must be filled
			// before it is attached.
			GridAdapter adapter = new GridAdapter(nModule);
			m_gridView = (GridView)findViewById(R.id.gridView1);
			m_gridView.setAdapter(adapter);
			// Every role except Student gets two columns; the student grid keeps the column count
			// from the layout.
			if(nModule != 0)
				m_gridView.setNumColumns(2);
			m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					
					// Each grid cell is tagged with its label in `GridAdapter.getView`, so a click
					// is routed by comparing that label, ignoring case, with the same string
					// resources used in `initialize`. Changing a label's resource in one place but
					// not the other makes the entry do nothing.
					String strTag = (String) view.getTag();
					
					Intent intent = null;
					if(nModule == 0)
					{
						if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_al))) {
							intent = new Intent(Dashboard.this, Messages.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_hw))) {
							intent = new Intent(Dashboard.this, HomeWork.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_fd))) {
							intent = new Intent(Dashboard.this, FeeDetails.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_ev))) {
							intent = new Intent(Dashboard.this, Events.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_at))) {
							intent = new Intent(Dashboard.this, Attendance.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_tt))) {
							intent = new Intent(Dashboard.this, TimeTable.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_ex))) {
							// `BOARD_TYPE` is saved from the profile's `boardtype` field; "CBSE"
							// opens the `CCESchedule` screen, and any other value opens
							// `Schedule`.
							if(m_appSettings.getAppSetting("BOARD_TYPE").equalsIgnoreCase("CBSE"))
							  intent = new Intent(Dashboard.this, CCESchedule.class);
							else
					          intent = new Intent(Dashboard.this, Schedule.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_fb))) {
							intent = new Intent(Dashboard.this, Feedback.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_ma))) {
							intent = new Intent(Dashboard.this, Profile.class);
						}
						else if(strTag.equalsIgnoreCase(getString(R.string.transport))){
							 intent = new Intent(Dashboard.this, TrackingActivity.class);
						}
					}
					else if( nModule == 6 )
					{
						// `HOURLY_ATTENADANCE` is saved by the business-rule replies; the value
						// "true" picks the batch-regular attendance screen, and any other value
						// picks the plain one.
						String ss = m_appSettings.getAppSetting("HOURLY_ATTENADANCE");
						if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_ev))) {
							intent = new Intent(Dashboard.this, Events.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_sat))) {
							
							if(ss.equalsIgnoreCase("true"))
								intent = new Intent(Dashboard.this, AttendanceModulebatchregular.class);
							else
								intent = new Intent(Dashboard.this, AttendanceModule.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_hw))) {
							intent = new Intent(Dashboard.this, StaffHomework.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_ma))) {
							intent = new Intent(Dashboard.this, Profile.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_upload_photo))) {
							intent = new Intent(Dashboard.this, StudentPhotoUploading.class);
						}
					}else if(nModule == 11){
						
						if (strTag.equalsIgnoreCase(getString(R.string.analytics))) {
							intent = new Intent(Dashboard.this, Analytics.class);
						}
						
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_ev))) {
							intent = new Intent(Dashboard.this, Events.class);
						}
						
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_ma))) {
							intent = new Intent(Dashboard.this, Profile.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.myinstitute))) {
							intent = new Intent(Dashboard.this, MyInstitute.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_fm))) {
							intent = new Intent(Dashboard.this, FeeModule.class);
						}
						else if(strTag.equalsIgnoreCase(getString(R.string.transport))){
							 intent = new Intent(Dashboard.this, TrackingActivity.class);
						}
					}
					else
					{
						if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_ev))) {
							intent = new Intent(Dashboard.this, Events.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_fm))) {
							intent = new Intent(Dashboard.this, FeeModule.class);
						}
						
						
						else if (strTag.equalsIgnoreCase(getString(R.string.txt_dash_ma))) {
							intent = new Intent(Dashboard.this, Profile.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.communication))) {
							intent = new Intent(Dashboard.this, Communication.class);
						}
						else if (strTag.equalsIgnoreCase(getString(R.string.analytics))) {
							intent = new Intent(Dashboard.this, Analytics.class);
						}
						else if(strTag.equalsIgnoreCase(getString(R.string.transport))){
							 intent = new Intent(Dashboard.this, TrackingActivity.class);
						}
						else if(strTag.equalsIgnoreCase(getString(R.string.txt_upload_photo))){
							 intent = new Intent(Dashboard.this, StudentPhotoUploading.class);
						}
					}
					
					
					// A label that matches no branch leaves `intent` null and the click is
					// ignored.
					if(intent != null){
						intent.putExtra("MODULE",nModule);
						
						// Every screen is opened for a result with request code 1 and receives the
						// role code, so a `LOGOUT` result can close this screen in
						// `onActivityResult`.
						startActivityForResult(intent,1);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					
				}
			});
		
		// A new drawer is built on each `initialize` call, and the menu views below are looked up
		// and wired after it.
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		
		ListView listView_slider = (ListView)findViewById(R.id.list1);
		
		ImageAndTextAdapter imageTextAdapter = new ImageAndTextAdapter(Dashboard.this, R.layout.custom_listview, strMenuItems, menuIcons);
		listView_slider.setAdapter(imageTextAdapter);
		// Drawer row clicks are handled by `ClickItemListener`, which is given this activity, the
		// drawer and the "Dashboard" name.
		listView_slider.setOnItemClickListener(new ClickItemListener(Dashboard.this,true,mDrawerGarment,100,"Dashboard"));
		
		
		ImageView btnSlide;
		ViewGroup vGroup = (ViewGroup)findViewById(R.id.tabBar);
		ViewGroup inVGroup = (ViewGroup)vGroup.findViewById(R.id.header);
		btnSlide = (ImageView)inVGroup.findViewById(R.id.menu);
		//Options
		TextView tv_menu = (TextView)findViewById(R.id.options);
		tv_menu.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView)findViewById(R.id.home);
		iv_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The home icon only closes an open drawer, since this screen is already home.
				if(mDrawerGarment.isDrawerOpened())
					mDrawerGarment.closeDrawer();
				
			}
		});
		
		btnSlide.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
				
			}
		});

	 }
	 
	 @Override
	 protected void onStop() {
			
			// Closes the drawer when the screen leaves view, so returning from a child screen
			// shows it closed.
			if(mDrawerGarment!= null){
				if(mDrawerGarment.isDrawerOpened())
					mDrawerGarment.closeDrawer();
			}
			super.onStop();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only the result code is checked, so a `LOGOUT` from any child finishes the
			// dashboard.
			if(resultCode == LOGOUT)
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		// Back first closes an open drawer and reports the key as not consumed; otherwise it asks
		// for confirmation before the app closes.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mDrawerGarment != null){
				if(mDrawerGarment.isDrawerOpened()){
					mDrawerGarment.closeDrawer();
					return bResult;
				} else {
					ExitAlert(m_strResExit, 1);
					return true;
				}
			} else {
				ExitAlert(m_strResExit, 1);
				return true;
			}
		}
		return bResult;
	}
	 
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		
		// Settings are re-created if missing, because the check below reads saved values.
		if(m_appSettings == null)
			 m_appSettings = new AppSettings(this);
		
		if(m_UpdateDialog != null){
			if(!m_UpdateDialog.isShowing()){
				 // Runs again only when an update prompt was shown and has since been dismissed,
				 // for example after the user went to the store and came back. It reuses the
				 // version and force flag saved from the last profile reply.
				 CheckUpdateVersion(Float.parseFloat(m_appSettings.getAppSetting("APP_VERSION")),m_appSettings.getAppSetting("FORCE_UPDATE"));
			}
		}
	}
	 
	/**
	 * Shows one grid cell per entry in the icon and label field lists; the `nModule` value it is
	 * given does not affect its cells.
	 */
	public class GridAdapter extends BaseAdapter 
	{
		int nModule;
		public GridAdapter(int nModule) {
			this.nModule = nModule;
		}
		
		@Override
		public int getCount() {
			// The count comes from the icon list and `getView` reads the label list at the same
			// index, so the two lists must match in length.
			return m_strIcons.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A new cell is inflated for every position and `convertView` is not reused.
			View GridView = getLayoutInflater().inflate(R.layout.dashboard_icon, null, true);
			ImageView image = (ImageView) GridView.findViewById(R.id.imageView1);
			TextView text =(TextView) GridView.findViewById(R.id.textView1);
			image.setImageResource(m_strIcons.get(position));
			text.setText(m_strModules.get(position));
			text.setTypeface(m_TypeFace);
			// The label becomes the view tag that the grid click listener uses to choose the
			// screen.
			GridView.setTag(m_strModules.get(position));
			
			return GridView;
		}
		
	}

		public void getUserModules(){

			// Cleared rather than replaced, so repeated calls from `initialize` do not pile up
			// duplicate names.
			if(m_LstUserModules != null)
				m_LstUserModules.clear();
			// The key is per user, such as `alice_MODULES`, and the profile reply writes it from
			// `AccessModules`.
			String strInput = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
			if(strInput != null && !strInput.equalsIgnoreCase("")){
				
				// A colon-separated value such as "Alerts:Home Work:Events" becomes three trimmed
				// names. A value with no colon is added whole without trimming.
				if(strInput.contains(":")){
					String [] values = strInput.trim().split(":");
					if(values != null && values.length>0){
						for(String str : values){
							m_LstUserModules.add(str.trim());
						}
					}						
				}
				else
					m_LstUserModules.add(strInput);
			}
		}
		
		/**
		 * Profile request (case 3); its reply is handled in `onTaskComplete`, which saves class
		 * details and the module list and then checks the app version.
		 */
		public void GetProfileData(){
			HashMap<String, String> hshp = new HashMap<String, String>();
			hshp.put("UserId", m_strUserName);
			hshp.put("partnerId",m_strPartnerID);
			hshp.put("acdemicId",m_strAcademicYearID);
			// Each request array holds the case code, the endpoint built from the saved
			// `SettingURL`, and the parameters as `HashMap.toString()` text in "{key=value, ...}"
			// form, whose key order is not fixed.
			String []strArr = {"3", m_appSettings.getAppSetting("SettingURL") +"GetUserProfile/?",hshp.toString()};
			setupTask(strArr);
		}
		
		/**
		 * Student-only first request (case 5); whatever it returns, a non-empty reply leads
		 * straight on to `GetProfileData`.
		 */
		private void AddAppDeviceId(){
			String DeviceId = "";
			SharedPreferences regPref = getSharedPreferences("RegisterGCM",Context.MODE_PRIVATE);
			// Reads the push registration id from the "RegisterGCM" preferences; an empty string
			// is sent when none has been stored.
			DeviceId = regPref.getString("REG_ID", "");
			HashMap<String, String> hshp = new HashMap<String, String>();
			hshp.put("UserId", m_strUserName);
			hshp.put("PartnerID",m_strPartnerID);
			hshp.put("AcademicYearId",m_strAcademicYearID);
			hshp.put("DeviceId", DeviceId);
			// Case 5 marks this as the device-id request in `onTaskComplete`.
			String []strArr = {"5", m_appSettings.getAppSetting("SettingURL") +"AddAppDeviceId/?",hshp.toString()};
			setupTask(strArr);
		}
		
		/**
		 * Business-rule request (case 4), started only after the version check passes; its reply
		 * saves the rules and starts `GetIECONBusinessRules`.
		 */
		public void GetBusinessRules(){
			HashMap<String, String> hshp = new HashMap<String, String>();
			hshp.put("PartnerID",m_strPartnerID);
			String []strArr = {"4", m_appSettings.getAppSetting("SettingURL") +"GetBusinessRules/?",hshp.toString()};
			setupTask(strArr);
			
		}
		/**
		 * Second business-rule request (case 6), last in the chain. Its values are written after
		 * case 4's, so for a rule name that both replies contain, this reply's value is the one
		 * kept.
		 */
		public void GetIECONBusinessRules(){
			HashMap<String, String> hshp = new HashMap<String, String>();
			hshp.put("PartnerID",m_strPartnerID);
			String []strArr = {"6", m_appSettings.getAppSetting("SettingURL") +"GetIECONBusinessRules/?",hshp.toString()};
			setupTask(strArr);
			
		}
		@Override
		public Object onRetainNonConfigurationInstance()
		{
			// Hands the running request to the framework so the next instance can pick it up in
			// `onCreate`.
			return mAsyncTaskManager.retainTask();
		}
		
		public void setupTask(String[] strArr) {
			// Drops any earlier task before the next one, so only one request is tracked at a
			// time. The chain stays in order because each next request is started from
			// `onTaskComplete`.
			mAsyncTaskManager.resetTask();

			// Create a new task
			m_task = new KYCTask(getResources(), strArr);
			// Set up a new task
			mAsyncTaskManager.setupTask(m_task);
		}
		
		public void ExitAlert(String msg, int nCase){
			// The dialog cannot be cancelled by back or by an outside touch, so it closes only
			// through its two buttons.
			final Dialog dialog = new Dialog(this,R.style.LightThemeSelector);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(R.layout.logout_alert, null, false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(view);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));	

			TextView tv_Msg = (TextView)dialog.findViewById(R.id.textView1);
			tv_Msg.setText(msg);
			tv_Msg.setTypeface(m_TypeFace);
			
			TextView tv_Yes = (TextView)dialog.findViewById(R.id.textView3);
			tv_Yes.setTypeface(m_TypeFace);
			tv_Yes.setOnClickListener(new View.OnClickListener() {
									
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// `finishAffinity` finishes this activity and the ones below it in the task
					// that share its affinity, closing the app rather than just the dashboard.
					finishAffinity();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});
			
			TextView tv_No = (TextView)dialog.findViewById(R.id.textView2);
			tv_No.setTypeface(m_TypeFace);
			tv_No.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
		
		
		/**
		 * Standard alert-dialog version of the exit prompt; each button acts only if its label
		 * equals the matching yes or no resource string.
		 */
		public void exitAlert(String msg, final String positive,final String negative){
			
			AlertDialog.Builder build = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.LightThemeSelector));
			build.setMessage(msg);
			build.setCancelable(false);
			
			build.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// A positive label other than the "yes" resource makes the button only dismiss
					// the dialog.
					if(positive.equalsIgnoreCase(m_strResYes)){
						finishAffinity();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}
			});
					
			build.setNegativeButton(negative, new DialogInterface.OnClickListener() {
						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if(negative.equalsIgnoreCase(m_strResNo))
						dialog.cancel();
					
				}
			});		
			build.create();
			build.show();
		}

		@Override
		public void onTaskComplete(TaskBase<?, ?> task) 
		{
			// A cancelled request shows a toast and stops the chain here, so no later request is
			// started.
			if (task.isCancelled()) {
				m_alert.ShowToast(getString(R.string.task_cancelled));
			} else {
				try {
					String strResult;
					// The case code selects the handler; the request methods send 5, 3, 4 and 6 as
					// the first array element.
					int nCase = ((KYCTask) task).m_nCase;
					strResult = m_appSettings.convertStandardJSONString(task.get().toString());
					// An empty reply shows a server-problem alert and ends the chain.
					if(strResult == null || strResult.equalsIgnoreCase("")){
						m_alert.showAlert("Alert", "Server Problem");
					}
					else{
						// Case 5 moves on to the profile request before the reply is even checked
						// as JSON.
						if(nCase == 5){
							GetProfileData();
						}
						// Replies that are not valid JSON are shown as an alert, except for the
						// profile reply (case 3), whose failure is silent.
						if(m_appSettings.isJSONValid(strResult)){
							JSONObject jObj = new JSONObject(strResult);
							
							if(nCase == 3){
								// The profile values are taken from the first row of `Table1`; a
								// missing table or an empty array throws and is caught below.
								JSONArray jArr = jObj.getJSONArray("Table1");
								JSONObject jj = jArr.getJSONObject(0);
								if(nModule  == 0)
									m_appSettings.setAppSetting("RouteID", jj.getString("RouteID"));
								m_appSettings.setAppSetting("ClassId", jj.getString("ClassId"));
								m_appSettings.setAppSetting("SectionId", jj.getString("SectionId"));
								m_appSettings.setAppSetting("ClassName", jj.getString("ClassName"));
								
								// Saves the module list that `getUserModules` parses when
								// `initialize` next runs.
								if(jj.has("AccessModules"))
									m_appSettings.setAppSetting(m_strUserName +"_MODULES", jj.getString("AccessModules"));
								
								String str;
								if(jj.has("Name")){
									String strName = jj.getString("Name");
									if(strName != null && !strName.equalsIgnoreCase(""))
									{
											// A name such as "ab cd" becomes " Ab Cd", leading
											// space included, before it is put into the greeting.
											strName = capitalize(strName);
									}
									 str =String.format(getString(R.string.txt_dash),strName);
								}
								else
									str =String.format(getString(R.string.txt_dash),"Student");
								
								if(jj.has("boardtype")){
									m_appSettings.setAppSetting("BOARD_TYPE", jj.getString("boardtype"));
								}
								
								m_tv_Hi.setText(str);
								
								if(jj.has("TeachingClassNames")){
									m_appSettings.setAppSetting("TeachingClassNames", jj.getString("TeachingClassNames"));
								}
								if(jj.has("TeachingClassIds")){
									m_appSettings.setAppSetting("TeachingClassIds", jj.getString("TeachingClassIds"));
								}
								
								// Only a reply with `VersionNo` goes on to the version check, and
								// that check is where the screen is built and the business rules
								// are requested.
								if(jj.has("VersionNo")){
									nAppVersion = Float.parseFloat(jj.getString("VersionNo"));
									if(jj.has("AdmissionNo"))
										m_appSettings.setAppSetting("AdmissionNo", jj.getString("AdmissionNo"));
									if(jj.has("IsForceUpdate"))
										m_strIsForceUpdate = jj.getString("IsForceUpdate").toLowerCase(Locale.ENGLISH);
									m_appSettings.setAppSetting("APP_VERSION", nAppVersion+"");
									m_appSettings.setAppSetting("FORCE_UPDATE", m_strIsForceUpdate);
									
									// The version and flag are saved first so that `onRestart` and
									// the update dialog can reread them.
									CheckUpdateVersion(nAppVersion,m_strIsForceUpdate);
								}
							}
							else if(nCase == 4){
								JSONArray jArr = jObj.getJSONArray("");
								for(int i = 0; i < jArr.length(); i++)
								{
									JSONObject jj = jArr.getJSONObject(i);
									String s = jj.getString("ValueFrom") + " "+jj.getString("BusinessRulename");
									// Each row's `BusinessRulename` selects the setting key and
									// its `ValueFrom` is stored under it; names not listed are
									// ignored.
									if(jj.getString("BusinessRulename").equalsIgnoreCase("BACKDAYS_RESTRICTION")){
											m_appSettings.setAppSetting("BACKDAYS_RESTRICTION", jj.getString("ValueFrom"));
									}
									else if(jj.getString("BusinessRulename").equalsIgnoreCase("PARTIAL_FEE_PAYMENTS_PRIVILEGE")){
										m_appSettings.setAppSetting("PARTIAL_FEE_PAYMENTS_PRIVILEGE", jj.getString("ValueFrom"));
									}
									else if(jj.getString("BusinessRulename").equalsIgnoreCase("HOURLY_ATTENADANCE")){
										
										String ss = jj.getString("ValueFrom");
										m_appSettings.setAppSetting("HOURLY_ATTENADANCE", jj.getString("ValueFrom"));
									}
									else if(jj.getString("BusinessRulename").equalsIgnoreCase("FineDays")){
										String ValueFrom = jj.getString("ValueFrom");
										m_appSettings.setAppSetting("FineDays", ValueFrom);
									}
									else if(jj.getString("BusinessRulename").equalsIgnoreCase("Fine_Process")){
										String ValueFrom = jj.getString("ValueFrom");
										m_appSettings.setAppSetting("Fine_Process", ValueFrom);
									}
								}
								
								// Starts the second rule request only after this reply has been
								// processed.
								GetIECONBusinessRules();
							}else if(nCase == 6){
								// Handles the same rule names as case 4 plus
								// `Fee_Daysrestriction`, saving each `ValueFrom` the same way.
								JSONArray jArr = jObj.getJSONArray("");
								for(int i = 0; i < jArr.length(); i++)
								{
									JSONObject jj = jArr.getJSONObject(i);
									String s = jj.getString("ValueFrom") + " "+jj.getString("BusinessRulename");
									if(jj.getString("BusinessRulename").equalsIgnoreCase("BACKDAYS_RESTRICTION")){
											m_appSettings.setAppSetting("BACKDAYS_RESTRICTION", jj.getString("ValueFrom"));
									}
									else if(jj.getString("BusinessRulename").equalsIgnoreCase("PARTIAL_FEE_PAYMENTS_PRIVILEGE")){
										m_appSettings.setAppSetting("PARTIAL_FEE_PAYMENTS_PRIVILEGE", jj.getString("ValueFrom"));
									}
									else if(jj.getString("BusinessRulename").equalsIgnoreCase("HOURLY_ATTENADANCE")){
										String ss = jj.getString("ValueFrom");
										m_appSettings.setAppSetting("HOURLY_ATTENADANCE", jj.getString("ValueFrom"));
									
									}
									else if(jj.getString("BusinessRulename").equalsIgnoreCase("Fee_Daysrestriction")){
										String ss = jj.getString("ValueFrom");
										m_appSettings.setAppSetting("Fee_Daysrestriction", jj.getString("ValueFrom"));
									
									}
										
								}
								
							}
						}else{
							// For cases 4, 5 and 6 the server's raw text is shown as the alert
							// message.
							if(nCase != 3)
								m_alert.showAlert("Alert", strResult);
						}
					}
				}
				catch (Exception e) {
					// Any parse or lookup failure is only logged, so the chain stops without a
					// message to the user.
					e.printStackTrace();
				}
			}
		}
		
		
		/**
		 * Compares the server's version with the installed `versionName` as floats. A newer server
		 * version leads to the update dialog; otherwise the screen is built and business rules are
		 * fetched.
		 */
		public void CheckUpdateVersion(float nVersion,String isUpdate)
		{	
			try {
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
				// The installed `versionName` must parse as a float; if it doesn't, the exception
				// is swallowed and neither the dialog nor the screen build happens.
				float nCurrentVersion = Float.parseFloat(pInfo.versionName);
			
				if (nVersion >nCurrentVersion){
						// For example, server 1.5 against installed 1.4 with the flag "yes" shows
						// the forced prompt; with any other flag it shows the optional prompt with
						// a later button.
						if(isUpdate.equalsIgnoreCase("yes"))
							UpdateAlert(getString(R.string.txt_upgrade),getString(R.string.alert_force_download),getString(R.string.txt_upgrade_cancel),getString(R.string.txt_upgrade));
						else
							UpdateAlert(getString(R.string.txt_upgrade),getString(R.string.alert_download),getString(R.string.txt_no_later),getString(R.string.txt_yes_upgrade));
				
				}  else{
						// An equal or older server version builds the screen now, and the rule
						// requests run only when a network is present.
						initialize();
						if(NetWorkStatus.getNetWorkStatus()){
							GetBusinessRules();
						}
				}
			}catch (Exception e) {
				}
			
		}
		
		
		/**
		 * Shows a non-cancellable update prompt and keeps it in `m_UpdateDialog` so that
		 * `onRestart` can tell one was shown. `str1` labels the decline button and `str2` the
		 * upgrade button.
		 */
		public void UpdateAlert(String Title,String msg,String str1,String str2){
			m_UpdateDialog = new Dialog(this,R.style.LightThemeSelector);
			m_UpdateDialog.setCancelable(false);
			m_UpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mInflater.inflate(R.layout.update_alert, null, false);
			m_UpdateDialog.setCanceledOnTouchOutside(false);
			m_UpdateDialog.setContentView(view);
			m_UpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));	

			TextView tv_title = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_title);
			tv_title.setText(Title);
			tv_title.setTypeface(m_TypeFace);
			
			TextView tv_Msg = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_msg);
			tv_Msg.setText(msg);
			tv_Msg.setTypeface(m_TypeFace);
			
			TextView tv_Yes = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_yes);
			tv_Yes.setText(str2);
			tv_Yes.setTypeface(m_TypeFace);
			tv_Yes.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {
					m_UpdateDialog.dismiss();
					// The upgrade button opens the app's store listing with an `ACTION_VIEW`
					// intent. The dialog is dismissed first, so `onRestart` re-checks the version
					// when the user comes back.
					String market_uri = "https://play.google.com/store/apps/details?id=com.zenvotec.unicampus&hl=en";
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(market_uri));
					// `FLAG_ACTIVITY_NEW_TASK` opens the store listing in its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					 overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					
				}
			});
			
			TextView tv_No = (TextView)m_UpdateDialog.findViewById(R.id.tv_upg_no);
			tv_No.setText(str1);
			tv_No.setTypeface(m_TypeFace);
			tv_No.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View view) {
					m_UpdateDialog.dismiss();
					if(m_appSettings != null){
						// The flag is reread from settings so that a value saved by a later
						// profile reply is the one used.
						m_strIsForceUpdate = m_appSettings.getAppSetting("FORCE_UPDATE");
						
					}
					// On a forced update, declining closes the app; otherwise the screen is built
					// just as when no update is needed.
					if( m_strIsForceUpdate.equalsIgnoreCase("yes")){
						finishAffinity();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}else{
					
					initialize();
					if(NetWorkStatus.getNetWorkStatus()){
						GetBusinessRules();
					}
				  }
				}
			});
			
			m_UpdateDialog.show();
		}
		/**
		 * Splits on single spaces, upper-cases the first letter of each word and lower-cases the
		 * rest, and joins the words each preceded by one space. Empty pieces from repeated spaces
		 * are skipped, and an empty name gives an empty string.
		 */
		public String capitalize(String s) {
			String strName = "";
			String str[] = s.split(" ");
			
			for(String ss : str){
				if(ss != null && ss.length()> 0)
				{
					// `substring(0, 1)` is safe here because the length check above has already
					// ruled out empty pieces.
					ss = ss.trim().substring(0, 1).toUpperCase() + ss.substring(1).toLowerCase();
					strName = strName + " "+ ss;
					
				}
			}
			return strName;
		  }

}
