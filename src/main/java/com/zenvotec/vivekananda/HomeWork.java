/*
 * Shows a student's class homework list, fetched from the server, with a details popup and
 * attachment downloads. onCreate reads the user, server and class settings and builds the slide
 * menu from the user's module list. When the network is up it calls HomeworkDetails, which hands a
 * KYCTask to AsyncTaskManager. The result comes back in onTaskComplete, which parses the JSON rows
 * into m_lstArray, sorts and filters them, and binds ListAdapter. Tapping a row's title or status
 * opens showDetailsPopup with the text from MapToList, and tapping an attachment name runs
 * downloadFile and then OpenTextFile.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so that AsyncTaskManager can deliver the finished KYCTask to
 * onTaskComplete.
 */
public class HomeWork extends Activity implements ITaskCompleteListener {
	TextView m_tv_date, m_tv_Homework;
	AsyncTaskManager mAsyncTaskManager = null;
	private DrawerGarment mDrawerGarment;
	/**
	 * Must match the case label in onCreateDialog, or showDialog gets a null dialog.
	 */
	static final int DATE_PICKER_ID = 1111;
	List<String> m_LstUserModules;
	Typeface m_TypeFace;
	KYCTask m_task;
	Date m_FromDate,m_ToDate;

	/**
	 * Both arrays are indexed by Calendar's 0-based month: index 2 gives "Mar" and "03".
	 */
	String[] months = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun","Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	String[] monthsNumeric = new String[] { "01", "02", "03", "04", "05", "06",
			"07", "08", "09", "10", "11", "12" };;
	private String m_strClassId = "", m_strSectionId = "";
	/**
	 * m_strPreviousDate holds the last date requested, in the same d/MM/yy text as m_strDate, so
	 * picking that date again starts no new fetch.
	 */
	String m_strDate = "", m_strPreviousDate = "", m_strPartnerID,
			m_strURL, m_strAcademicYearID;
	String m_strUserName = "";

	SimpleDateFormat df;
	AppSettings m_appSettings;

	ListView m_lvHomeWork;
	HashMap<String, String> m_hshMap;
	ArrayList<HashMap<String, String>> m_lstArray;
	ListAdapter m_Adapter;
	AlertClass m_alert;
	/**
	 * Set true when the date picker starts a fetch and cleared in onTaskComplete; while it is
	 * true, further date picks are ignored.
	 */
	boolean b_RecordsFetched = false;
	Dialog m_listDialog;

	/**
	 * Seeded with today in onCreate and overwritten by the picker; month is 0-based, as in
	 * Calendar.
	 */
	private int year, month, day;
	String m_strToDate = "", m_strFromDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homework);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.homework));
		m_tv_date = (TextView) findViewById(R.id.tv_date);
		m_tv_Homework = (TextView) findViewById(R.id.tv_Homework);

		m_hshMap = new HashMap<String, String>();
		m_lstArray = new ArrayList<HashMap<String, String>>();
		m_lvHomeWork = (ListView) findViewById(R.id.listView1);
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strClassId = m_appSettings.getAppSetting("ClassId");
		m_strSectionId = m_appSettings.getAppSetting("SectionId");
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		// Either date is null when its setting is missing or not in "dd MMM yyyy" form, and a null
		// date leaves that side of the picker unbounded.
		m_FromDate=convertStringToDate(m_strFromDate);
		m_ToDate=convertStringToDate(m_strToDate);
		
		m_tv_Homework.setText(m_appSettings.getAppSetting("ClassName"));
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept through a configuration change by
		// onRetainNonConfigurationInstance, so a running request is not lost.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		// The module code selects one of three menu sets: 0, 6, or any other value.
		int nModule = m_appSettings.getModule("MODULE");

		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();

		m_LstUserModules = new ArrayList<String>();
		// Must run before the contains checks below; if the stored module list is empty, only the
		// fixed entries are added.
		getUserModules();
		if (m_LstUserModules != null) {
			if (nModule == 0) {
				if (m_LstUserModules.contains("Alerts")) {

					strMenuItems.add(getString(R.string.txt_dash_al));
					menuIcons.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {

					strMenuItems.add(getString(R.string.txt_dash_hw));
					menuIcons.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {

					strMenuItems.add(getString(R.string.txt_dash_fd));
					menuIcons.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {

					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {

					strMenuItems.add(getString(R.string.txt_dash_at));
					menuIcons.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {

					strMenuItems.add(getString(R.string.txt_dash_tt));
					menuIcons.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {

					strMenuItems.add(getString(R.string.txt_dash_ex));
					menuIcons.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {

					strMenuItems.add(getString(R.string.txt_dash_fb));
					menuIcons.add(R.drawable.feedback_ic);
				}
				// These three entries are added whatever modules the user has.
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);

			} else if (nModule == 6) {

				if (m_LstUserModules.contains("Events")) {

					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}

				if (m_LstUserModules.contains("Attendance")) {

					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);

			} else {
				if (m_LstUserModules.contains("Events")) {

					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Fee Management")) {

					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
					// In this branch Transport appears only together with Fee Management.
					strMenuItems.add(getString(R.string.transport));
					menuIcons.add(R.drawable.transport_32x32);
				}
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);

			}

		}
		listView_slider.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(this,
				false, mDrawerGarment, 3, getString(R.string.txt_dash_hw)));

		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar).findViewById(
				R.id.header);

		TextView tv_menu = null;

		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);

		tv_menu = (TextView) findViewById(R.id.options);

		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		m_tv_date.setTypeface(m_TypeFace);
		m_tv_Homework.setTypeface(m_TypeFace);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setTypeface(m_TypeFace);
		TextView tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setTypeface(m_TypeFace);
		TextView tv3 = (TextView) findViewById(R.id.textView3);
		tv3.setTypeface(m_TypeFace);
		TextView tv4 = (TextView) findViewById(R.id.textView4);
		tv4.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView) findViewById(R.id.home);
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeWork.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
		btnSlide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();

			}
		});
		Calendar c = Calendar.getInstance();
		// Today's date is formatted twice: "dd-MMM-yyyy" for the label, then "dd/MM/yy" as the
		// value that later picks are compared against.
		df = new SimpleDateFormat("dd-MMM-yyyy");
		m_strDate = df.format(c.getTime());
		m_tv_date.setText(m_strDate);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		df = new SimpleDateFormat("dd/MM/yy");
		m_strDate = df.format(c.getTime());
		// Starting from today means picking today again does not fetch.
		m_strPreviousDate = m_strDate;

		m_tv_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID);
			}
		});
		// The label is hidden right after its listener is set, so the picker only opens if the
		// view is made visible again.
		m_tv_date.setVisibility(View.GONE);
		// Without a network only a toast is shown, and the list stays empty.
		if (NetWorkStatus.getNetWorkStatus()) {
			HomeworkDetails();
		} else
			m_alert.ShowToast(getString(R.string.netwrk_alert));

	}

	@Override
	protected void onStop() {
		// Closes the drawer so it is not still open when the activity is shown again.
		if (null != mDrawerGarment && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	/**
	 * Reads the "<username>_MODULES" setting, split on colons with each part trimmed: "Alerts:
	 * Home Work" gives "Alerts" and "Home Work". Text with no colon is added as one untrimmed
	 * entry, and a null or empty setting leaves the list empty.
	 */
	public void getUserModules() {
		if (null != m_LstUserModules)
			m_LstUserModules.clear();
		String strInput = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
		if (strInput != null && !strInput.equalsIgnoreCase("")) {
			if (strInput.contains(":")) {
				String[] values = strInput.trim().split(":");
				if (values != null && values.length > 0)
					for (String module : values)
						m_LstUserModules.add(module.trim());
			} else
				m_LstUserModules.add(strInput);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog datePickerDialog = null;
		// Only id 1111 builds a dialog; any other id returns null.
		switch (id) {
		case 1111:
			SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
			datePickerDialog = new DatePickerDialog(this, pickerListener, year,
					month, day);
			String strDate = day + " " + months[month] + " " + year;
			try {
				formatter.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			datePickerDialog.setCancelable(false);
			// Limits the picker to the range between the FromDate and ToDate settings, skipping
			// any bound that failed to parse.
			if (m_ToDate != null)
				datePickerDialog.getDatePicker().setMaxDate(m_ToDate.getTime());
			if (m_FromDate != null)
				datePickerDialog.getDatePicker().setMinDate(m_FromDate.getTime());
			break;

		}
		return datePickerDialog;
	}

	/**
	 * Parses "dd MMM yyyy" with an English locale, so "Mar" parses whatever the device language
	 * is. Any failure, including null input, is printed and gives null.
	 */
	public Date convertStringToDate(String dateString)
	{
		Date date = null;
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		try
		{
			date = df.parse(dateString);
		} catch ( Exception ex )
		{
			System.out.println(ex);
		}
		return date;
	}
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// The day is not zero-padded here: day 5 shows as "5-Mar-" plus the year.
			m_tv_date.setText((day) + "-" + months[month] + "-" + (year) + " ");
			// substring(2) keeps the last two digits of a four-digit year.
			String strYear = (year + "").substring(2);
			// Builds d/MM/yy with an unpadded day: day 5 of month index 2 gives "5/03/" plus the
			// two-digit year.
			m_strDate = (day) + "/" + monthsNumeric[(month)] + "/" + strYear;

			if (!m_strDate.equalsIgnoreCase("")) {

				// Ignored while a picker-started fetch is still waiting for onTaskComplete.
				if (!b_RecordsFetched) {

					if (m_strPreviousDate.equalsIgnoreCase(m_strDate)) {

					} else {
						if (NetWorkStatus.getNetWorkStatus()) {
							// The flag and the previous date are set before the task starts, so a
							// second pick before the result arrives is dropped.
							b_RecordsFetched = true;
							m_strPreviousDate = m_strDate;
							HomeworkDetails();
						} else
							m_alert.ShowToast(getString(R.string.netwrk_alert));
					}

				}
			}
		}
	};

	/**
	 * Packs the class, section, partner and academic-year settings into the request that KYCTask
	 * runs for case 11.
	 */
	public void HomeworkDetails() {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("userID", "");
		params.put("classID", m_strClassId);
		params.put("sectionID", m_strSectionId);
		params.put("partnerId", m_strPartnerID);
		params.put("academicyearid", m_strAcademicYearID);
		params.put("TaskID", "0");

		// Slot 0 is the case code that onTaskComplete reads back as m_nCase, slot 1 is the
		// endpoint built from the SettingURL setting, and slot 2 is the parameters in
		// HashMap.toString form, "{key=value, ...}".
		String[] strArr = new String[3];
		strArr[0] = "11";
		strArr[1] = m_appSettings.getAppSetting("SettingURL") + "GetAllTasksStudent/?";
		strArr[2] = params.toString();

		setupTask(strArr);
	}

	/**
	 * The retained task is handed back to handleRetainedTask in the next onCreate.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * Resets the manager's current task before installing a new KYCTask, so each call starts a
	 * fresh request.
	 */
	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Back first closes an open drawer and consumes the key by returning false. Otherwise it
	 * finishes with a slide animation and defers to the superclass. Other keys return false
	 * without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != mDrawerGarment && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return bBack;
			} else {
				HomeWork.this.finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				return super.onKeyDown(keyCode, event);
			}
		}
		return bBack;
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {

			try {

				JSONArray jArr;
				// Cleared before parsing, so the date picker can fetch again even if this result
				// turns out to be bad.
				b_RecordsFetched = false;
				int i, nCase;
				nCase = ((KYCTask) task).m_nCase;

				// A null task result throws here and ends in the catch block's "Server Problem"
				// alert.
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());

				// On an empty reply the list is not cleared, so the rows already shown stay.
				if (strResult == null || strResult.equalsIgnoreCase("")) {
					if (m_Adapter != null)
						m_Adapter.notifyDataSetChanged();
					m_alert.showAlert("Alert", "Server Problem");
				} else {
					// Cleared before the JSON check, so an invalid reply leaves an empty list
					// behind its alert.
					m_lstArray.clear();
					if (m_appSettings.isJSONValid(strResult)) {

						JSONObject jObj = new JSONObject(strResult);

						// Only case 11 fills the list; any other case leaves it empty.
						if (nCase == 11) {

							jArr = jObj.getJSONArray("Table");
							for (i = 0; i < jArr.length(); i++) {
								JSONObject jsonObj = jArr.getJSONObject(i);
								// A new map per row is needed; reusing one map would make every
								// list entry the same object. Every value is stored as trimmed
								// text.
								m_hshMap = new HashMap<String, String>();
								@SuppressWarnings("rawtypes")
								Iterator itr = jsonObj.keys();
								while (itr.hasNext()) {
									String strKey = (String) itr.next();
									String strValue = jsonObj.getString(strKey);
									m_hshMap.put(strKey, strValue.trim());
								}
								m_lstArray.add(m_hshMap);

							}
							if (m_lstArray.size() > 0) {
								// Collections.sort is stable, so sorting by DueDate and then by
								// Status groups the rows by Status in descending text order while
								// keeping ascending due dates inside each group.
								sortListOrder(m_lstArray, 1);
								sortListOrder(m_lstArray, 2);
								// drop pending tasks and notices
								for (i=0;i<m_lstArray.size();i++) {
									HashMap<String,String> hmap = m_lstArray.get(i);
									if(hmap.get("StatusName").equalsIgnoreCase("Pending") || hmap.get("TypeName").equalsIgnoreCase("Notice")){
										m_lstArray.remove(i);
										i=i-1;
									}
								}
								// Created only when the reply had at least one row; if every row
								// was filtered out, the adapter shows an empty list.
								m_Adapter = new ListAdapter();
								m_lvHomeWork.setAdapter(m_Adapter);
							}
						}
					} else {
						if (m_Adapter != null)
							m_Adapter.notifyDataSetChanged();
						m_alert.showAlert("Alert", strResult);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (m_Adapter != null)
					m_Adapter.notifyDataSetChanged();
				m_alert.showAlert("Alert", "Server Problem");
			}
		}
	}

	/**
	 * Expects a non-empty list whose last entry is the "AttachementUrl|..." line that MapToList
	 * always appends. That entry is removed from the shown rows and passed on as the download URL.
	 */
	public void showDetailsPopup(List<String> lstValues) {

		m_listDialog = new Dialog(HomeWork.this, R.style.LightThemeSelector);
		m_listDialog.setCancelable(false);
		m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = linf.inflate(R.layout.homework_popup, null, false);
		m_listDialog.setCanceledOnTouchOutside(true);
		m_listDialog.setContentView(view);
		// The transparent window background lets the popup layout's own background show.
		m_listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ListView lv = (ListView) m_listDialog.findViewById(R.id.listView1);
		String strurl = lstValues.get(lstValues.size() - 1);
		if(strurl.contains("AttachementUrl")){
			lstValues.remove(lstValues.size()-1);
		}
		PopupListAdapter adapter = new PopupListAdapter(lstValues,strurl);
		lv.setAdapter(adapter);
		TextView tv_Ok = (TextView) m_listDialog.findViewById(R.id.textView4);
		tv_Ok.setTypeface(m_TypeFace);
		tv_Ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_listDialog.dismiss();
			}
		});

		m_listDialog.show();

	}

	/**
	 * Sorts the list in place and returns it. Condition 1 compares DueDate parsed as "dd MMM
	 * yyyy", ascending; any other value compares Status text in descending order. A missing key or
	 * an unparsable date makes the pair compare equal.
	 */
	protected ArrayList<HashMap<String, String>> sortListOrder(
			ArrayList<HashMap<String, String>> studentList, final int nCondition) {
		Collections.sort(studentList, new Comparator<HashMap<String, String>>() {
			DateFormat f = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

			@Override
			public int compare(HashMap<String, String> o1,
					HashMap<String, String> o2) {
				int i = 0;
				try {
					if (nCondition == 1) {
						i = f.parse(o1.get("DueDate")).compareTo(
								f.parse(o2.get("DueDate")));
					} else {
						i = o2.get("Status").compareTo(o1.get("Status"));
					}
				} catch (Exception e) {
				}

				return i;
			}
		});
		
		return studentList;
	}

	/**
	 * Turns a row into "key|value" lines for the popup. A key is kept when it is a substring of
	 * requiredkeys, so short keys such as "Status", "Type" or "Date" would also match; status and
	 * type are excluded explicitly. The order follows HashMap iteration. The attachment line is
	 * always added last, and a missing URL becomes the text "null". A null map gives null.
	 */
	public List<String> MapToList(HashMap<String,String> map){ 
		List<String> lst; 

		if(null!=map){ 
			lst = new ArrayList<String>();
			Set<String> keySet = map.keySet();
			@SuppressWarnings("rawtypes")
			Iterator itr = keySet.iterator();
			String requiredkeys = "StatusName SubjectName DueDate SectionName Title TypeName CreatedDate AttachmentName ClassName";
			while (itr.hasNext()) {
				String strKey = (String) itr.next();
				String strVal = (String) map.get(strKey);
				if(requiredkeys.contains(strKey)&&(!strKey.equalsIgnoreCase("status")&&!strKey.equalsIgnoreCase("type")))
					lst.add(strKey+"|"+strVal);
			}
			lst.add("AttachementUrl"+"|"+map.get("AttachementUrl"));
		}else 
			lst = null; 
		return lst; 
	}

	/**
	 * Reads m_lstArray directly, so the rows shown are whatever the list holds at the time of
	 * drawing; getItem returns the position, not the row map.
	 */
	public class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_lstArray.size();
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
		public View getView(int position, View rowView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call; the recycled rowView is not used.
			final View view = inflater.inflate(R.layout.homework_row, null,
					true);

			TextView tv1 = (TextView) view.findViewById(R.id.textView1);
			TextView tv2 = (TextView) view.findViewById(R.id.textView2);
			TextView tv3 = (TextView) view.findViewById(R.id.textView3);
			TextView tv4 = (TextView) view.findViewById(R.id.textView4);
			final HashMap<String, String> hshMap = m_lstArray.get(position);
			// Odd rows get a grey background to stripe the list.
			if (position % 2 == 1) {
				tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv4.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}				
			tv1.setText(hshMap.get("SubjectName"));
			tv1.setTypeface(m_TypeFace);
			tv2.setText(hshMap.get("Title"));
			tv2.setTypeface(m_TypeFace);
			tv3.setText(hshMap.get("DueDate"));
			tv3.setTypeface(m_TypeFace);
			tv4.setText(hshMap.get("StatusName"));
			tv4.setTypeface(m_TypeFace);
			// Title and status open the same popup, built from this row's map.
			tv2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetailsPopup(MapToList(hshMap));
				}
			});
			tv4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetailsPopup(MapToList(hshMap));
				}
			});
			return view;
		}
	}

	/**
	 * Shows "key|value" lines as two-column rows and keeps the attachment URL for downloads.
	 */
	public class PopupListAdapter extends BaseAdapter {
		List<String> lst;
		String fileurl;

		public PopupListAdapter(List<String> lst, String url) {
			this.lst=lst;
			fileurl = url;
			// Strips the prefix: "AttachementUrl|" followed by a URL leaves only the URL.
			fileurl = fileurl.replace("AttachementUrl|", "");
		}

		@Override
		public int getCount() {
			return lst.size();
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
		public View getView(int position, View rowView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// The pipe is escaped because split takes a regex. "Title|Maths" gives two parts,
			// "Title|" gives one because the trailing empty part is dropped, and a value that
			// itself contains '|' gives more than two parts and hides the row.
			String[] data = lst.get(position).split("\\|");
			final View view = inflater.inflate(R.layout.profile_row, null,
					true);
			final TextView tv1 = (TextView) view.findViewById(R.id.tv_key);
			final TextView tv2 = (TextView) view.findViewById(R.id.tv_value);
			if(null!=data && data.length==2){
				tv1.setText(data[0]);
				tv2.setText(data[1]);
				// The attachment name is drawn like a link: underlined and blue.
				if (data[0].equalsIgnoreCase("AttachmentName")) {
					tv2.setPaintFlags(tv2.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
					tv2.setTextColor(Color.BLUE);
				}
			}else if(null!=data && data.length==1){
				tv1.setText(data[0]);
				tv2.setText("--");
			}else
				view.setVisibility(View.GONE);

			tv1.setTypeface(m_TypeFace);
			tv2.setTypeface(m_TypeFace);
			// Every value gets a listener, but only the AttachmentName row starts a download,
			// saved under the shown name.
			tv2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String text = tv1.getText().toString();
					String text1 = tv2.getText().toString();
					if (text.equalsIgnoreCase("AttachmentName")) {
						downloadFile(fileurl, text1);						
					}
				}
			});
			return view;
		}

	}

	/**
	 * Downloads the URL into the Unicampus folder on external storage, off the main thread, under
	 * a progress dialog, then opens the file.
	 */
	private void downloadFile(final String url,final String filename) {

		new AsyncTask<String, Object, File>() {

			ProgressDialog pdlg;

			@Override
			protected void onPreExecute() {
				pdlg = new ProgressDialog(HomeWork.this);
				pdlg.setMessage("Downloading...");
				pdlg.show();
			}

			@Override
			protected File doInBackground(String... arg0) {
				File file=null;				
				try {

					File filepath = new File(Environment.getExternalStorageDirectory(), "Unicampus/");
					if (!filepath.exists()) {
						filepath.mkdirs();
					}
					file = new File(filepath, filename);
					// Rejects names whose resolved path lies outside the folder, such as
					// "../x.pdf". It returns null, which makes OpenTextFile show its not-found
					// toast.
					String basePath = filepath.getCanonicalPath() + File.separator;
					if (!file.getCanonicalPath().startsWith(basePath)) {
						return null;
					}

					URL u = new URL(url);
					URLConnection conn = u.openConnection();
					// getContentLength is -1 when the server sends no length. Then the body is
					// read in 4096-byte chunks; otherwise exactly that many bytes are read, and an
					// early end of stream throws and yields null.
					int contentLength = conn.getContentLength();

					DataInputStream stream = new DataInputStream(u.openStream());

					byte[] buffer;
					try {
						if (contentLength < 0) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							byte[] chunk = new byte[4096];
							int n;
							while ((n = stream.read(chunk)) != -1)
								bos.write(chunk, 0, n);
							buffer = bos.toByteArray();
						} else {
							buffer = new byte[contentLength];
							stream.readFully(buffer);
						}
					} finally {
						stream.close();
					}

					// Overwrites any existing file with the same name.
					DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
					try {
						fos.write(buffer);
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (FileNotFoundException e) {
					file = null;
				} catch (IOException e) {
					file = null;
				}
				return file;
			}


			@Override
			protected void onPostExecute(File result) {

				// The progress dialog is dismissed before the viewer opens, whether or not the
				// download worked.
				pdlg.dismiss();
				OpenTextFile(result);
			}		

		}.execute("");

	}

	private void OpenTextFile(File file) {
		if(null!=file){
			MimeTypeMap map = MimeTypeMap.getSingleton();
			String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
			String type = map.getMimeTypeFromExtension(ext);

			if (type == null)
				type = "*/*";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.fromFile(file);

			intent.setDataAndType(data, type);

			startActivity(intent);
		}else
			Toast.makeText(HomeWork.this, "The Attachment not found", Toast.LENGTH_SHORT).show();
	}

}
