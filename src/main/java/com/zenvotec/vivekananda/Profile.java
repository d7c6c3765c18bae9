/*
 * Shows the signed-in user's profile: it reads stored settings, builds a slide-out menu from the
 * module code and the user's enabled modules, and asks the server for profile data. onCreate
 * parses the module list through getUserModules, then calls GetProfileData, which hands a KYCTask
 * to the AsyncTaskManager; the result comes back in onTaskComplete. onTaskComplete fills
 * m_lstProfile with "label|value" strings, and ListAdapter splits them into rows. The photo is
 * loaded by URL through LoadImage, and tapping it opens it in a zoomable popup.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.unicampus.shared.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Profile extends Activity implements ITaskCompleteListener{

	AsyncTaskManager mAsyncTaskManager = null;
	ListView m_listView;
	/**
	 * Each entry is "label|value". onTaskComplete appends to it and ListAdapter reads it by
	 * position.
	 */
	List<String> m_lstProfile;
	/**
	 * Module code from settings. It picks the menu branch (0, 6, 11 or other) and the set of
	 * profile fields (0/3/11 or 6/1).
	 */
	int nModule;
	AppSettings m_appSettings;
	ListAdapter m_adapter;
	Typeface m_TypeFace;
	KYCTask m_task;
	AlertClass m_alert;
	String m_strURL;
	String m_strUserName = "";
	CircleImageView m_iv_PhotoImg;
	String m_strPartnerID = "";
	String m_strAcademicYearID = "";
	String m_strImageUrl = "";
	ImageLoader imageLoader;
	private DrawerGarment mDrawerGarment;
	/**
	 * Module names parsed from the "<username>_MODULES" setting. The menu branches for modules 0,
	 * 6 and the fallback check them by exact, case-sensitive name.
	 */
	List<String> m_LstUserModules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName =  m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_lstProfile = new ArrayList<String>();
		m_iv_PhotoImg = (CircleImageView) findViewById(R.id.imageView1);
		m_listView = (ListView)findViewById(R.id.listView1);
		TextView tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText(getString(R.string.profile));
		// reloading ongoing background task if any (required when orientation changes)
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// On a fresh start getLastNonConfigurationInstance returns null. After a configuration
		// change it returns whatever onRetainNonConfigurationInstance handed back.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		nModule = m_appSettings.getModule("MODULE");

		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		// The list must exist before getUserModules runs, because that method only clears it when
		// it is non-null but always adds to it.
		m_LstUserModules = new ArrayList<String>();
		getUserModules();

		if(m_LstUserModules != null){
			// strMenuItems and menuIcons are parallel lists, so every add to one needs a matching
			// add to the other. For example, modules "Alerts:Events" give Alerts, Events, My
			// Account, Transport and Logout; the last three are always added here.
			if(nModule == 0){
				if(m_LstUserModules.contains("Alerts")){
					strMenuItems.add(getString(R.string.txt_dash_al));
					menuIcons.add(R.drawable.alerts_ic);
				}
				if(m_LstUserModules.contains("Home Work")){
					strMenuItems.add(getString(R.string.txt_dash_hw));
					menuIcons.add(R.drawable.home_work_ic);
				}
				if(m_LstUserModules.contains("Fee Details")){
					strMenuItems.add(getString(R.string.txt_dash_fd));
					menuIcons.add(R.drawable.fee_ic);
				}
				if(m_LstUserModules.contains("Events")){
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					strMenuItems.add(getString(R.string.txt_dash_at));
					menuIcons.add(R.drawable.attendance_ic);
				}
				if(m_LstUserModules.contains("Time Table")){
					strMenuItems.add(getString(R.string.txt_dash_tt));
					menuIcons.add(R.drawable.time_table_ic);
				}
				if(m_LstUserModules.contains("Examination")){
					strMenuItems.add(getString(R.string.txt_dash_ex));
					menuIcons.add(R.drawable.exams_ic);
				}
				if(m_LstUserModules.contains("Feed Back")){
					strMenuItems.add(getString(R.string.txt_dash_fb));
					menuIcons.add(R.drawable.feedback_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}else if(nModule == 6){
				if(m_LstUserModules.contains("Events")){
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_hw));
				menuIcons.add(R.drawable.home_work_ic);

				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);

			}else if(nModule == 11){
				strMenuItems.add(getString(R.string.analytics));
				menuIcons.add(R.drawable.analytics);

				strMenuItems.add(getString(R.string.txt_dash_ev));
				menuIcons.add(R.drawable.events_ic);

				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				// My Institute appears only when "ismainbranch" is exactly "0", ignoring case. A
				// null or any other value leaves it out.
				String m_strUserType = m_appSettings.getAppSetting("ismainbranch");
				if(m_strUserType != null && m_strUserType.equalsIgnoreCase("0")){
					strMenuItems.add(getString(R.string.myinstitute));
					menuIcons.add(R.drawable.my_institute_32x32);
				}

				strMenuItems.add(getString(R.string.txt_dash_fm));
				menuIcons.add(R.drawable.fee_ic);

				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);

			} else {
				if(m_LstUserModules.contains("Events")){
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Fee Management")){
					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				String m_strUserType = m_appSettings.getAppSetting("USER_TYPE");
				// A missing USER_TYPE setting hides these three entries too, just as "DRIVER" (any
				// case) does.
				if(m_strUserType != null && !m_strUserType.equalsIgnoreCase("DRIVER")){
					strMenuItems.add(getString(R.string.communication));
					menuIcons.add(R.drawable.comunication_32x32);

					strMenuItems.add(getString(R.string.analytics));
					menuIcons.add(R.drawable.analytics);

					strMenuItems.add(getString(R.string.transport));
					menuIcons.add(R.drawable.transport_32x32);
				}

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);

			}
		}

		listView_slider.setAdapter(new ImageAndTextAdapter(this,R.layout.custom_listview, strMenuItems, menuIcons));

		if(nModule == 6)
			listView_slider.setOnItemClickListener(new ClickItemListener(this,false,mDrawerGarment,2,getString(R.string.txt_dash_ma)));
		else
			listView_slider.setOnItemClickListener(new ClickItemListener(this,false,mDrawerGarment,8,getString(R.string.txt_dash_ma)));
		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
		// The menu button is searched inside the header view, which is itself looked up inside the
		// tab bar.
		tabBar = (ViewGroup) tabBar.findViewById(R.id.header);
		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);
		TextView tv_menu = (TextView) findViewById(R.id.options);
		m_TypeFace =  Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);

		m_iv_PhotoImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImagePopup(((BitmapDrawable)m_iv_PhotoImg.getDrawable()).getBitmap());
			}
		});

		ImageView iv_home = (ImageView) findViewById(R.id.home);
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		btnSlide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				mDrawerGarment.openDrawer();
			}
		});


		Button btn_changePass = (Button)findViewById(R.id.tv_changepass);
		btn_changePass.setText(getString(R.string.txt_change_pass).toUpperCase());
		btn_changePass.setVisibility(View.GONE);
		btn_changePass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Profile.this, ChangePassword.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});


		// Without a network the toast is shown and no request is made, so the profile list stays
		// empty.
		if(NetWorkStatus.getNetWorkStatus())
			GetProfileData();
		else
			m_alert.ShowToast(getString(R.string.netwrk_alert));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press only closes an open drawer and returns false. A later press finishes
		// with the slide-out animation. Keys other than Back return false without reaching
		// super.onKeyDown.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}

	@Override
	protected void onStop() {
		// Closing the drawer here means the screen is not shown with the drawer open when it
		// becomes visible again.
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	/**
	 * The setting holds colon-separated names, for example "Alerts : Events" becomes "Alerts" and
	 * "Events" after trimming. A value without a colon is added whole and untrimmed. A null or
	 * empty value leaves the list empty. "Alerts::Events" gives an empty entry between the two
	 * names.
	 */
	public void getUserModules(){

		if(m_LstUserModules != null)
			m_LstUserModules.clear();

		String strInput = m_appSettings.getAppSetting(m_strUserName + "_MODULES");		
		if(strInput != null && !strInput.equalsIgnoreCase("")){
			if(strInput.contains(":")){
				String[] values = strInput.trim().split(":");
				if(values != null && values.length > 0){
					for (String module : values) {
						m_LstUserModules.add(module.trim());
					}
				}
			}else{
				m_LstUserModules.add(strInput);
			}
		}
	}
	public void GetProfileData(){

		// The task receives params1.toString(), HashMap's "{key=value, ...}" text, whose key order
		// is not fixed.
		HashMap<String, String> params1 = new HashMap<String, String>();
		params1.put("UserId", m_strUserName);
		params1.put("partnerId", m_strPartnerID);
		params1.put("acdemicId", m_strAcademicYearID);

		// Delegate work to AsyncTask
		String taskParams[] = new String[3];
		// "3" is the case number that onTaskComplete compares with the finished task's m_nCase to
		// choose the profile branch.
		taskParams[0] = "3";
		// The base URL is read from settings again rather than taken from m_strURL. Both read the
		// "SettingURL" key.
		taskParams[1] = m_appSettings.getAppSetting("SettingURL") + "GetUserProfile/?";
		taskParams[2] = params1.toString();
		// setting up task (create new or reconnect running)
		setupTask(taskParams);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] taskParams) {
		// Any task the manager already holds is reset before the new KYCTask is built and
		// registered, so only the latest request is tracked.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), taskParams); 
		mAsyncTaskManager.setupTask(m_task);
	}
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled())
			m_alert.ShowToast(getString(R.string.task_cancelled));
		else {
			try {
				// The case is read from the task that completed, which may have been retained
				// across a configuration change.
				int nCase = ((KYCTask) task).m_nCase;
				// Any exception from get(), the JSON conversion or parsing ends in the outer
				// catch. Rows already appended stay in m_lstProfile, but the adapter is not set.
				String strResult = task.get().toString();
				strResult = m_appSettings.convertStandardJSONString(strResult);

				// An empty or null normalised result shows the "Server Problem" alert and adds no
				// rows.
				if(strResult == null || strResult.equalsIgnoreCase("")){
					m_alert.showAlert("Alert", "Server Problem");
				}else{
					if (m_appSettings.isJSONValid(strResult)) {
						JSONObject jObj = new JSONObject(strResult);

						// Rows are appended to m_lstProfile, which is not cleared here, so every
						// completion adds its rows after any earlier ones.
						if(nCase == 3){
							// A missing "Table1" array, an empty array or a missing field makes
							// getJSONArray, getJSONObject or getString throw. Control then goes to
							// the outer catch, and fields read before the failure remain in the
							// list.
							JSONObject jj = jObj.getJSONArray("Table1").getJSONObject(0);

							// Module 0 or 3 gives seven rows. Module 11 skips admission number,
							// class and section, giving four: Name, Institution, Institution
							// Adress and Academic Year.
							if(nModule == 0 || nModule == 11 || nModule == 3){
								m_lstProfile.add("Name" + "|" + capitalize(jj.getString("Name")));
								if(nModule != 11){
									m_lstProfile.add("Admission No" + "|" + jj.getString("EnrollNo"));
									m_lstProfile.add("Class Name" + "|" + capitalize(jj.getString("ClassName")));
									m_lstProfile.add("Section" + "|" + capitalize(jj.getString("SectionName")));
								}
								m_lstProfile.add("Institution" + "|" + capitalize(jj.getString("SchoolName")));
								m_lstProfile.add("Institution Adress" + "|" + capitalize(jj.getString("SchoolAdress")));
								m_lstProfile.add("Academic Year" + "|" + jj.getString("AcademicYear"));
							}else if(nModule == 6 || nModule == 1){
								m_lstProfile.add("Name" + "|" + capitalize(jj.getString("Name")));
								m_lstProfile.add("Employee Id" + "|" + jj.getString("EmployeeId"));	
								m_lstProfile.add("Role" + "|" + capitalize(jj.getString("RoleName")));	
								m_lstProfile.add("Mobile No" + "|" + capitalize(jj.getString("MobileNo")));	
								m_lstProfile.add("Email Id" + "|" + jj.getString("EmailId"));	
							}

							// The inner try keeps a photo failure from skipping the adapter setup
							// below.
							try{
								if(jj.has("PhotoPath")){
									m_strImageUrl = jj.getString("PhotoPath");
									LoadImage(m_iv_PhotoImg);
								}else{
									m_iv_PhotoImg.setBackgroundResource(R.drawable.def_image);
								}
							}catch (Exception e) {
								e.printStackTrace();
							}

							m_adapter = new ListAdapter();
							m_listView.setAdapter(m_adapter);
						}else if(nCase == 4){
							// Case 4 turns every key of the first "Table" row into a row, in the
							// order keys() yields them. A value containing "|" is cut at that
							// character when getView splits it.
							JSONObject jj = jObj.getJSONArray("Table").getJSONObject(0);
							Iterator <?> keys = jj.keys();

							while( keys.hasNext() ){
								String key = (String)keys.next();
								String value = jj.getString(key);
								m_lstProfile.add(key + "|" + value);
							}
							m_adapter = new ListAdapter();
							m_listView.setAdapter(m_adapter);
						}

					}else{
						// For a non-JSON reply in case 3, placeholder labels get empty values.
						// "Name|" splits to just ["Name"], so getView shows "--". Modules 3 and 11
						// get no placeholder rows. For every case the raw reply text is then shown
						// as an alert.
						if(nCase == 3){
							m_iv_PhotoImg.setBackgroundResource(R.drawable.profile);
							if(nModule == 0){
								m_lstProfile.add("Name" + "|" + "");
								m_lstProfile.add("Admission No" + "|" + "");
								m_lstProfile.add("Class Name" + "|" + "");
								m_lstProfile.add("Section" + "|" + "");
								m_lstProfile.add("Institution" + "|" + "");
								m_lstProfile.add("Institution Adress" + "|" + "");
								m_lstProfile.add("Academic Year" + "|" + "");
							}else if(nModule == 6){
								m_lstProfile.add("Name" + "|" + "");
								m_lstProfile.add("Employee Id" + "|" + "");	
								m_lstProfile.add("Role" + "|" + "");	
								m_lstProfile.add("Mobile No" + "|" + "");	
								m_lstProfile.add("Email Id" + "|" + "");	
							}else if(nModule == 1){
								m_lstProfile.add("Name" + "|" + "");
								m_lstProfile.add("Employee Id" + "|" + "");	
								m_lstProfile.add("Role" + "|" + "");	
								m_lstProfile.add("Mobile No" + "|" + "");	
								m_lstProfile.add("Email Id" + "|" + "");	
							}
							m_adapter = new ListAdapter();
							m_listView.setAdapter(m_adapter);
						}
						m_alert.showAlert("Alert", strResult);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With no network or an empty URL, the default image is set as the background of
	 * m_iv_PhotoImg, not of iv. So the popup's fallback call changes the main photo's background.
	 * A new ImageLoader is created on every call.
	 */
	public void LoadImage(ImageView iv){
		if(NetWorkStatus.getNetWorkStatus()){
			if(m_strImageUrl == null || m_strImageUrl.equalsIgnoreCase("")){
				m_iv_PhotoImg.setBackgroundResource(R.drawable.def_image);
			}else{
				imageLoader=new ImageLoader(Profile.this);
				imageLoader.DisplayImage(m_strImageUrl, iv, R.drawable.def_image);
			}
		}else{
			m_iv_PhotoImg.setBackgroundResource(R.drawable.def_image);
		}
	}

	public void showImagePopup(final Bitmap bitmap){
		// Back cannot cancel the popup because setCancelable is false. A touch outside it, or a
		// tap on the "ll" layout, dismisses it.
		final Dialog dialog = new Dialog(this, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view1 = inflater.inflate(R.layout.popup_image, null, false);		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view1);		
		// The transparent window background lets the popup layout show without the default dialog
		// frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

		TouchImageView iv_Event = (TouchImageView)dialog.findViewById(R.id.imageView1);
		LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.ll);
		// When no bitmap is passed, the zoomable view is filled by a fresh LoadImage call from
		// m_strImageUrl.
		if(bitmap != null)
			iv_Event.setImageBitmap(bitmap);
		else
			LoadImage(iv_Event);

		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Splits on single spaces and skips the empty words that repeated spaces produce. Each word
	 * gets an upper-case first letter and a lower-case rest. Every word is prefixed with a space,
	 * so "JOHN  smith" becomes " John Smith", with a leading space. A null argument throws.
	 */
	public String capitalize(String s){
		String strName = "";
		String space = " ";
		String[] words = s.split(space);
		for (String word : words) {
			if(word == null || word.length() <= 0)
				continue;
			word = word.trim().substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
			strName = strName + space + word;
		}

		return strName;
	}

	/**
	 * Rows come straight from m_lstProfile, so the adapter must be set again, as onTaskComplete
	 * does, to show newly added entries.
	 */
	public class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return m_lstProfile.size();
		}

		@Override
		public Object getItem(int position) {
			// The position itself is returned instead of the stored string.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call; the recycled rowView passed in is replaced
			// rather than reused.
			rowView = inflater.inflate(R.layout.profile_row, null,true);
			TextView tv_key = (TextView)rowView.findViewById(R.id.tv_key);
			TextView tv_value = (TextView)rowView.findViewById(R.id.tv_value);
			// The whole entry is trimmed before splitting on the literal "|". Spaces around the
			// label and value themselves are kept, such as the leading space from capitalize.
			String[] data = m_lstProfile.get(position).trim().split("\\|");
			tv_key.setText(data[0]);
			tv_key.setTypeface(m_TypeFace);

			// split drops trailing empty strings, so an entry with nothing after "|" yields one
			// element and shows "--". Any text after a second "|" is not displayed.
			if(data.length >1 )
				tv_value.setText(data[1]);
			else
				tv_value.setText("--");

			tv_value.setTypeface(m_TypeFace);

			return rowView;
		}
	}
}
