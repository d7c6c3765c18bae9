/*
 * Shows the periods of one class and section for a chosen date, fetched from the server, and
 * builds a side menu from the modules enabled for the user. onCreate reads the stored settings,
 * shows today's date and requests today's timetable as case 8. When a date is picked,
 * pickerListener shows it and then stops at a Sunday or a known holiday. For a month whose
 * holidays are not cached it requests the attendance data first as case 13. The timetable is
 * fetched only after that reply. Both requests go through setupTask and come back in
 * onTaskComplete, which fills m_lstValues for ListAdapter or stores the month's holiday map. The
 * two request paths share year, month, day, m_strDate, m_strPreviousDate and b_RecordsFetched.
 */
package com.zenvotec.vivekananda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class TimeTable extends Activity implements ITaskCompleteListener {
	private TextView m_tv_class;
	private TextView m_tv_Date;
	
	ListView m_lvTimeTable;
	/**
	 * One entry per period, joined as PeriodID|FromTime|ToTime|FacultyInfo in onTaskComplete and
	 * split back apart by ListAdapter.getView.
	 */
	List<String> m_lstValues;
	/**
	 * Stays null until the first timetable reply that has rows, so every notifyDataSetChanged call
	 * is guarded.
	 */
	ListAdapter m_Adapter;
	/**
	 * The selected date; month is 0-based as Calendar gives it and is used directly as an index
	 * into months.
	 */
	int year;
	int month;
	int day;
	int nCurrentMonth;
	/**
	 * Month of the last picked date, joined with year to form the holiday cache key when the case
	 * 13 reply arrives.
	 */
	int nSelectedMonth;
	/**
	 * Passed to showDialog by the date label and matched in onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111;
	String m_strTTURL;
	/**
	 * Its task is handed on through onRetainNonConfigurationInstance and taken up again by
	 * handleRetainedTask in onCreate.
	 */
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	AlertClass m_alert;
	AppSettings m_appSettings;
	String m_strURL;
	/**
	 * Date sent with the timetable request, in dd/MM/yy form from onCreate onward.
	 */
	String m_strDate = "";
	/**
	 * Date of the last timetable asked for; a pick with the same m_strDate is not fetched again,
	 * and it is set to empty after a Sunday or holiday so that date can be fetched once more.
	 */
	String m_strPreviousDate = "";
	private String m_strPartnerID;
	private String m_strAcademicYearID;
	String m_strUserName = "";
	private String m_strClassId = "";
	private String m_strSectionId = "";
	/**
	 * True from the moment a pick starts a timetable request until any task completes, so no
	 * second pick-driven request starts meanwhile.
	 */
	boolean b_RecordsFetched = false;
	/**
	 * Reassigned in onCreate and left as dd/MM/yy, the form pickerListener also formats with.
	 */
	private SimpleDateFormat df;
	private DrawerGarment mDrawerGarment;
	
	/**
	 * Indexed by 0-based month; these abbreviations build the shown date, the holiday keys and the
	 * cache keys.
	 */
	String[] months = new String[]{"Jan",
	        "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
	        "Nov", "Dec" };
	/**
	 * Only months with at least one holiday get an entry, so a month with none is requested again
	 * each time one of its dates is picked.
	 */
	HashMap<String,HashMap<String,String>> m_hshHolidays;
	/**
	 * Holidays of the month being checked, from a dd-MMM-yyyy date to its reason.
	 */
	HashMap<String,String> m_hshHolidaysMap;
	String m_strToDate = "";
	String m_strFromDate = "";
	Date m_FromDate;
	Date m_ToDate;
	Typeface m_TypeFace;
	/**
	 * Module names allowed for this user, filled by getUserModules.
	 */
	List<String> m_LstUserModules;
	/**
	 * Zero-padded dd-MMM-yyyy form of the picked date, kept for the lookup made when the case 13
	 * reply arrives.
	 */
	String m_strSelectedDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timetable);
		// The manager must exist before handleRetainedTask so a task kept across a configuration
		// change is attached to this new instance.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_hshHolidays = new HashMap<String,HashMap<String,String>>();
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		
		m_strClassId = m_appSettings.getAppSetting("ClassId");
		m_strSectionId = m_appSettings.getAppSetting("SectionId");
		
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		
		// Both bounds are null if the FromDate/ToDate settings are missing or not in "dd MMM
		// yyyy". The picker limits in onCreateDialog are set only for a bound that parsed.
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);
		
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.time_table));
		
		m_tv_class = (TextView) findViewById(R.id.tv_class);
		
		m_tv_Date = (TextView) findViewById(R.id.tv_Date);
		m_tv_class.setText(m_appSettings.getAppSetting("ClassName"));
		// Today is shown as dd-MMM-yyyy, while the request below uses dd/MM/yy made from the same
		// Calendar.
		final Calendar c = Calendar.getInstance();
		df = new SimpleDateFormat("dd-MMM-yyyy");
		m_strDate = df.format(c.getTime());
		m_tv_Date.setText(m_strDate);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		nCurrentMonth = c.get(Calendar.MONTH);
		
		df = new SimpleDateFormat("dd/MM/yy");
		m_strDate = df.format(c.getTime()); 
		// Marks today as already requested, so picking today again does not repeat the fetch
		// started below.
		m_strPreviousDate = m_strDate;
		
		m_tv_Date.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_PICKER_ID);
			}
		});
		
		// Must exist before TimeTableDetails, because onTaskComplete clears and fills it.
		m_lstValues = new ArrayList<String>();
		m_lvTimeTable = (ListView) findViewById(R.id.listView1);
		
		// First request, case 8, for today's periods.
		TimeTableDetails();
		
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		// The menu depends on nModule (0, 6 or any other value) and on which module names the user
		// has; the final entries of each branch are added whatever the modules.
		int nModule = m_appSettings.getModule("MODULE");
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		// Needs the list created just above, since it adds into it.
		getUserModules();
		if(m_LstUserModules != null) {
			if(nModule == 0) {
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
			}
			else if(nModule == 6) {
				if(m_LstUserModules.contains("Events")){
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")){
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
			else {
				if(m_LstUserModules.contains("Events")){
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Fee Management")){
					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
				}
				
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
		}
		// The two lists are filled in step, so each label keeps its icon at the same index.
		listView_slider.setAdapter(new ImageAndTextAdapter(this, R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(TimeTable.this, false, mDrawerGarment, 4, getString(R.string.txt_dash_tt)));

		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar)
				.findViewById(R.id.header);
		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);
		TextView tv_menu = (TextView) findViewById(R.id.options);
		
		// One Roboto Light face from the assets is applied to the header texts here and to every
		// list row.
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		m_tv_class.setTypeface(m_TypeFace);
		m_tv_Date.setTypeface(m_TypeFace);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setTypeface(m_TypeFace);
		TextView tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setTypeface(m_TypeFace);
		TextView tv3 = (TextView) findViewById(R.id.textView3);
		tv3.setTypeface(m_TypeFace);
		
		ImageView iv_home = (ImageView) findViewById(R.id.home);
		// Home leaves the screen with the same slide animation as Back.
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
	}
	
	
	/*Drawer Closing Code when Activity Stop*/
	@Override
	protected void onStop() {
		// An open drawer is closed whenever the activity stops.
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}
	
	
	/**
	 * Reads the setting named by the user name plus "_MODULES" as a colon-separated list, so
	 * "Alerts:Home Work" gives two trimmed entries. Text without a colon becomes one untrimmed
	 * entry, and a null or empty setting leaves the list empty.
	 */
	public void getUserModules() {
		if(m_LstUserModules != null)
			m_LstUserModules.clear();
		
		String strInput = m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		if(strInput != null && !strInput.equalsIgnoreCase("")) {
			if(strInput.contains(":")){
				String []values = strInput.trim().split(":");
				if(values != null && values.length > 0) {
					for(String str : values)
						m_LstUserModules.add(str.trim());
				}
			}
			else
				m_LstUserModules.add(strInput);
		}
	}
	

	/**
	 * Back closes an open drawer and returns false without finishing. Otherwise it finishes with
	 * the slide animation and returns the superclass result. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return handled;
			}
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	
	/**
	 * Parses "dd MMM yyyy" with English month names. Any failure, a null input included, prints
	 * the exception and returns null.
	 */
	public Date convertStringToDate(String dateString)
	{
	    Date date = null;
	    SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
	    try
	    {
	        date = df.parse(dateString);
	    }
	    
	    catch (Exception ex)
	    {
	        System.out.println(ex);
	    }
	    return date;

	}
	
	
	/**
	 * Builds the picker opened from the date label, starting at the selected year, month and day;
	 * any other id gives null. Managed dialogs are created once per id and then reused, so later
	 * openings keep the first dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	 {
	    switch(id) {
	    case DATE_PICKER_ID:
	    	SimpleDateFormat formatter = new SimpleDateFormat ("dd MMM yyyy"); 
	        DatePickerDialog dialog = new DatePickerDialog(this, pickerListener, year, month, day);
	        String strDate = day+" "+months[month]+" "+year;
	        try {
				formatter.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        // Limits picking to the FromDate..ToDate range. A bound that did not parse in onCreate
	        // is left unset.
	        if (m_ToDate != null)
	        	dialog.getDatePicker().setMaxDate(m_ToDate.getTime());
	        if (m_FromDate != null)
	        	dialog.getDatePicker().setMinDate(m_FromDate.getTime());
	        return dialog;
	    }
		return null;
	 }
	
	
	@SuppressLint("SimpleDateFormat")
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
	    @Override
	    public void onDateSet(DatePicker view, int year, int month, int day)
	    {
			// m_strDate comes from the callback's year/month/day. It is formatted with df
			// ("dd/MM/yy").
			Calendar picked = Calendar.getInstance();
			picked.set(year, month, day);
			m_strDate = df.format(picked.getTime());
			String dayOfTheWeek = "";
			Date dt = null;
			
			try {
				// The weekday is found by reparsing the date as yyyy-M-d; if that fails
				// dayOfTheWeek stays empty and the date is not treated as a Sunday.
				String sDate1=String.format("%d-%d-%d",year,month+1,day);
				dt=new SimpleDateFormat("yyyy-M-d").parse(sDate1);  
		        dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(dt);
			} catch (Exception e) {}
			nSelectedMonth = month;
			
			TimeTable.this.year = year;
			TimeTable.this.month = month;
			TimeTable.this.day= day;
			// The label leaves the day unpadded, so day 5 of month index 2 shows as 5-Mar- plus
			// the year.
			m_tv_Date.setText(TimeTable.this.day+"-"+months[TimeTable.this.month]+"-"+TimeTable.this.year+" ");
			
			// Without a network only a toast appears, yet m_strDate and the label already hold the
			// new date.
			if(NetWorkStatus.getNetWorkStatus()) {
				if(!dayOfTheWeek.equalsIgnoreCase("Sunday")) {
					// Holidays are cached per month abbreviation and year, for example "Mar-" plus
					// the year. A month not yet cached triggers an attendance request, and the
					// timetable load waits for that response.
					String strMonthKey = months[nSelectedMonth]+"-"+year;
					if( m_hshHolidays != null && !m_hshHolidays.containsKey(strMonthKey)) {
						TimeTable.this.year = year;
						TimeTable.this.month = month;
						TimeTable.this.day= day;
						
						// Padded so it matches holiday keys, which are the server's Date with
						// spaces turned into dashes, so day 5 of month index 2 gives 05-Mar- plus
						// the year.
						if(day <10)
							m_strSelectedDate=  "0"+day+"-"+months[month]+"-"+year;
						else
							m_strSelectedDate =  day+"-"+months[month]+"-"+year;
						
						
						// Month goes 1-based; onTaskComplete case 13 finishes this pick once the
						// reply arrives.
						AttendanceDetails(String.valueOf(month+1),String.valueOf(year));
					} else {
						
						
						if( m_hshHolidays != null && m_hshHolidays.containsKey(strMonthKey)) 
							m_hshHolidaysMap = m_hshHolidays.get(strMonthKey);
						
						TimeTable.this.year = year;
						TimeTable.this.month = month;
						TimeTable.this.day= day;
						String strD = "";
						
						if(day <10)
							strD =  "0"+day+"-"+months[month]+"-"+year;
						else
							strD =  day+"-"+months[month]+"-"+year;
						
						
						if(m_hshHolidaysMap == null )
							m_hshHolidaysMap = new HashMap<String,String>();
						
						if (!m_hshHolidaysMap.containsKey(strD)) {
							// Fetch only when no pick-driven request is in flight and the date
							// differs from the last one requested.
							if(!m_strDate.equalsIgnoreCase("") && !b_RecordsFetched && !m_strPreviousDate.equalsIgnoreCase(m_strDate)) {
								b_RecordsFetched = true;
								m_strPreviousDate = m_strDate;
								TimeTableDetails();
							}
						} else {
							// On a holiday the list is emptied so the previous day's periods are
							// not shown under the new date, and that day is forgotten.
							if(m_lstValues != null)
								m_lstValues.clear();
							m_strPreviousDate = "";
							
							if(m_Adapter != null)
								m_Adapter.notifyDataSetChanged();
							
							String strReason = m_hshHolidaysMap.get(strD);
							
							// A missing or empty reason is shown as "Holiday".
							if(strReason == null || strReason.equalsIgnoreCase(""))
								strReason = "Holiday";
							
							if (!m_alert.getAlertShowing())
								m_alert.showAlert("", "Selected date is "+strReason);
						}
						
					}
				} else {
					// A Sunday is handled like a holiday: periods cleared, the date forgotten and
					// an alert shown.
					if(m_lstValues != null)
						m_lstValues.clear();
					m_strPreviousDate = "";
					
					if(m_Adapter != null)
						m_Adapter.notifyDataSetChanged();
					
					if (!m_alert.getAlertShowing())
						m_alert.showAlert("", "Selected date is Sunday");
				}
			} else {
				m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
	    }
	};
	
	
	/**
	 * Requests the month's attendance records, whose rows carry Date, Type and Reason, as case 13.
	 * The parameters travel as the HashMap's toString text, whose key order is not fixed.
	 */
	public void AttendanceDetails(String nMonth, String nYear) {
		HashMap<String, String> params;
		String[] strArr;
		params = new HashMap<String, String>();
		params.put("UserId", m_strUserName);
		params.put("PartnerID", m_strPartnerID);
		params.put("acdemicId", m_strAcademicYearID);
		params.put("Month", nMonth);
		params.put("Year", nYear);
		strArr = new String[] { "13",
				m_appSettings.getAppSetting("SettingURL")+"LoadAttendance/?",
				params.toString() };
		setupTask(strArr);
	}
	
	
	/**
	 * Requests the periods on m_strDate for the stored class and section as case 8; with no
	 * network it only shows a toast.
	 */
	public void TimeTableDetails() {
		if(NetWorkStatus.getNetWorkStatus()) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ClassId", m_strClassId);
			params.put("SectionId", m_strSectionId);
			params.put("PartnerID", m_strPartnerID);
			params.put("acdemicId", m_strAcademicYearID);
			params.put("date", m_strDate);
			
			String [] strArr = new String[]{"8",m_appSettings.getAppSetting("SettingURL")+"LoadTimeTable/?", params.toString()};
			setupTask(strArr);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	
	
	/**
	 * Gives the running task to the next instance, which takes it in onCreate.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	
	/**
	 * The array holds the case code (8 or 13) that onTaskComplete branches on, then the URL, then
	 * the parameter text.
	 */
	public void setupTask(String strArr[]) {
		// execute the task
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	
	/**
	 * Receives every finished request. A cancelled one only clears the in-flight flag and shows a
	 * toast. Otherwise the result is normalised and then handled as case 8 (periods) or case 13
	 * (holidays, then the rest of the pick).
	 */
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			b_RecordsFetched = false;
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				
				// The case is read from the task that completed, which may have been retained
				// across a configuration change.
				int nCase = ((KYCTask) task).m_nCase;
				b_RecordsFetched = false;
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				// Emptied for a timetable response (8) before its rows are parsed. The holiday
				// lookup (13) keeps the periods shown until the picked date's own reply.
				if(nCase == 8)
					m_lstValues.clear();
				// An empty or null result shows "Server Problem".
				if(strResult == null || strResult.equalsIgnoreCase("")) {
					if(m_Adapter != null)
						m_Adapter.notifyDataSetChanged();
					
					if (!m_alert.getAlertShowing())
						m_alert.showAlert("Alert", "Server Problem");
				} else if(m_appSettings.isJSONValid(strResult)) {
					JSONObject jObj = new JSONObject(strResult);
					if(nCase == 8) {
						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {
						    JSONObject jsonObj = jArr.getJSONObject(i);
						    // A row with PeriodID 1, FromTime 09:00, ToTime 09:45 and FacultyInfo
						    // X is stored as 1|09:00|09:45|X.
						    m_lstValues.add(jsonObj.getString("PeriodID")+"|"+jsonObj.getString("FromTime")+"|"+jsonObj.getString("ToTime")+"|"+jsonObj.getString("FacultyInfo"));
						}
						
						// A new adapter is set only when rows came back; an empty reply refreshes
						// the old adapter over the now empty list.
						if(m_lstValues.size() > 0) {
							m_Adapter = new ListAdapter();
							m_lvTimeTable.setAdapter(m_Adapter);
						} else if(m_Adapter != null) {
							m_Adapter.notifyDataSetChanged();
						}
					}  else if(nCase == 13) {
						JSONArray jArr = jObj.getJSONArray("Table");
						m_hshHolidaysMap = new HashMap<String,String>();
						for (int i = 0; i < jArr.length(); i++) {
						    JSONObject jsonObj = jArr.getJSONObject(i);
						    // Spaces become dashes so keys take the dd-MMM-yyyy form built in
						    // pickerListener; only rows of Type "H" are kept.
						    String strDate = jsonObj.getString("Date").trim().replace(" ", "-");
						    if(jsonObj.getString("Type") != null && jsonObj.getString("Type").equalsIgnoreCase("H"))
						    	m_hshHolidaysMap.put(strDate, jsonObj.getString("Reason"));
						}
						
						// Cached under the picked month and the year field onDateSet just set.
						if(m_hshHolidaysMap.size() > 0)
							m_hshHolidays.put(months[nSelectedMonth]+"-"+year, m_hshHolidaysMap);
						
						if(m_hshHolidaysMap == null )
							m_hshHolidaysMap = new HashMap<String,String>();
						
						if (!m_hshHolidaysMap.containsKey(m_strSelectedDate)) {
							// The label is reset to the picked date before its timetable is
							// fetched.
							m_tv_Date.setText(day+"-"+months[month]+"-"+year+" ");
							if(!m_strDate.equalsIgnoreCase("") && !b_RecordsFetched && !m_strPreviousDate.equalsIgnoreCase(m_strDate)) {
								// Network is checked again because this reply arrives some time
								// after the pick.
								if(NetWorkStatus.getNetWorkStatus()) {
									b_RecordsFetched = true;
									m_strPreviousDate = m_strDate;
									TimeTableDetails();
								} else {
									m_alert.ShowToast(getString(R.string.netwrk_alert));
								}
							}
						} else {
							// If an alert is already showing, nothing is cleared and the earlier
							// periods stay listed.
							if (!m_alert.getAlertShowing()) {
								if(m_lstValues != null)
									m_lstValues.clear();
								m_strPreviousDate = "";
								
								if(m_Adapter != null)
									m_Adapter.notifyDataSetChanged();
								
								String strReason = m_hshHolidaysMap.get(m_strSelectedDate);
								if(strReason != null && strReason.equalsIgnoreCase(""))
									strReason = "Holiday";
								
								m_alert.showAlert("", "Selected date is "+strReason);
							}
						}
					}
				} else {
					// A result that is not valid JSON is shown as the alert text itself.
					if(m_Adapter != null)
						m_Adapter.notifyDataSetChanged();
					
					if (!m_alert.getAlertShowing())
						m_alert.showAlert("Alert", strResult);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any error while parsing, such as a missing Table array or field, ends in "Server
				// Problem"; the period list is emptied only for a case 8 reply.
				if(((KYCTask) task).m_nCase == 8)
					m_lstValues.clear();
				if(m_Adapter != null)
					m_Adapter.notifyDataSetChanged();
				if (!m_alert.getAlertShowing())
					m_alert.showAlert("Alert", "Server Problem");
			}
		}
	}

	

	/**
	 * Shows m_lstValues as three columns; getItem returns the position, not the row.
	 */
	public class ListAdapter extends BaseAdapter {

		public int getCount() {
			return m_lstValues.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = getLayoutInflater().inflate(R.layout.time_table_row,
					null, true);
			TextView tv1 = (TextView) view.findViewById(R.id.textView1);
			TextView tv2 = (TextView) view.findViewById(R.id.textView2);
			TextView tv3 = (TextView) view.findViewById(R.id.textView3);
			
			// Odd positions get a grey background, giving alternating stripes.
			if(position%2 == 1){
				tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
		
			// Limit -1 keeps trailing empty fields, so a blank FacultyInfo still gives four parts
			// and data[3] exists.
			String[] data = m_lstValues.get(position).trim().split("\\|", -1);
			tv1.setText(data[0]);
			tv1.setTypeface(m_TypeFace);
			// The times are joined by "to" with no spaces, so 09:00 and 09:45 show as
			// 09:00to09:45.
			tv2.setText(data[1] + "to" + data[2]);
			tv2.setTypeface(m_TypeFace);
			tv3.setText(data[3]);
			tv3.setTypeface(m_TypeFace);
			
			
			return view;
		}
	}
}
