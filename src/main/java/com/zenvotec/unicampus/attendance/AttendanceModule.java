/*
 * Runs a staff attendance screen with two modes: marking, where a bookmark list and class and
 * section pickers lead to MarkAttendance, and viewing, where a per-date summary of every taught
 * class comes from the server and can be narrowed by class and section before opening
 * AttendanceDetails. Each server request goes through setupTask with a case code ("26" sections,
 * "27" bookmarks, "30" attendance summary, "25" classes), and onTaskComplete reads that code back
 * to decide how to parse the JSON. Parsed rows land in name lists paired with maps keyed by the
 * same display string, which the adapters and click handlers then read. LoadTeachingClasses fills
 * the class list at start, and attendance results are later kept only for class names in that
 * list. Both detail screens are started with request code 1, and a successful return resets the
 * screen to mark mode and fetches bookmarks again.
 */
package com.zenvotec.unicampus.attendance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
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
import com.zenvotec.vivekananda.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself to AsyncTaskManager as both context and listener, so every task started through
 * setupTask reports back to onTaskComplete on this activity.
 */
public class AttendanceModule extends Activity implements ITaskCompleteListener
{
	/**
	 * Dialog ids for showDialog; onCreateDialog uses them to choose between the mark-date listener
	 * and triple and the view-date listener and triple.
	 */
	static final int DATE_PICKER_ID = 1111,DATE_PICKER_ID_VIEW=2222;
	
	/**
	 * Set to 1 when the mark tab is tapped and to 2 when the view tab is tapped.
	 */
	protected int nLayoutId;
	ListView lv_attendance,lv_bookmark;
	Typeface m_TypeFace;	
	AppSettings m_appSettings;
	DrawerGarment mDrawerGarment;
	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager = null;

	/**
	 * m_hshMap is rebuilt for each parsed row, so after a load it holds the last row;
	 * ViewAttendanceList checks it before opening details. m_hshCurrentMap holds the class and
	 * section being chosen in mark mode.
	 */
	HashMap<String, String> m_hshMap = null,m_hshCurrentMap=null;
	/**
	 * Values hold one row's fields. Bookmarks are keyed by "ClassName - SectionName", sections by
	 * SectionName and classes by ClassName, matching the strings in the lists below.
	 */
	HashMap<String,HashMap<String,String>>m_lstBookmarksItems,m_lstSectionItems,m_lstClassItems;
	/**
	 * Each name list gives the display order for its map. m_lstAttendance holds every packed
	 * summary row for the view date; m_lstSearchAttendance is the subset AttendanceAdapter shows
	 * and click positions index.
	 */
	List<String>m_lstSectionNames,m_lstClassNames,m_lstBookmark,m_lstAttendance,m_lstSearchAttendance;	 
	/**
	 * strClassname is set by the class picker and, in view mode, re-read from the class field
	 * before filtering by class and section.
	 */
	String strSectionName="",strClassname="";
	
	AutoCompleteTextView m_autoClass;
	AutoCompleteTextView m_autoSection;
	/**
	 * Filled from AppSettings in onCreate and sent with the bookmark, section and attendance
	 * requests.
	 */
	String  m_strPartnerID="",strBookmarkValues="",m_strUserName="",m_strAcademicYearID="";	
	/**
	 * Indexed by the 0-based Calendar.MONTH value, so month 0 gives "Jan" and month 11 gives
	 * "Dec".
	 */
	String[] months={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug",
			 "Sep","Oct","Nov","Dec"};
	/**
	 * Mark-date picker callback. It stores the picked date in nYear, nMonth and nDay, which
	 * onCreateDialog uses as the picker's start date, and stores it in m_strDate, which
	 * MarkAttendance receives as "DATE".
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			nYear = selectedYear;
			nMonth = selectedMonth;
			nDay = selectedDay;
			EditText et;
			// Writes into whichever date field is on screen: the mark field while it is visible,
			// otherwise the view field.
			if(m_et_date.getVisibility()==View.VISIBLE){
				et=m_et_date;
			}else{
				et=m_et_date_view;
			}
			// Builds the same unpadded d/M/yyyy form as m_strTodayDate; day 5 with selectedMonth 2
			// gives "5/3/" plus the year. Because both strings share this form, an exact match
			// means the pick is today.
			m_strDate=selectedDay+"/"+(selectedMonth+1)+"/"+selectedYear;
			if(m_strDate.equalsIgnoreCase(m_strTodayDate)){
				String strDate=nDay+"-"+months[nMonth]+"-"+nYear;
				et.setText("Today ( "+strDate+" )");
			}else{
			et.setText(nDay + "-" + months[nMonth] + "-" + nYear);

			}
		}
	};
	/**
	 * m_strDate is the mark date passed to MarkAttendance. m_strTodayDate is fixed once in
	 * onCreate. m_strViewDate is sent as "Date" with the attendance request and passed to
	 * AttendanceDetails.
	 */
	String m_strDate,m_strTodayDate;
	String m_strViewDate;
	private EditText m_et_date,m_et_date_view;
	/**
	 * Mark and view dates are kept in separate triples, so picking a date in one mode leaves the
	 * other unchanged. Both start at today, and each is reset to today when its tab is tapped.
	 */
	private int nYear, nMonth, nDay;
	private int nVYear, nVMonth, nVDay;
	private LinearLayout ll_mark,ll_view;
	/**
	 * Read from the launch intent's "MODULE" extra for the title, then replaced by AppSettings'
	 * module value, which drives the menu and is passed on to the detail screens; 6 selects the
	 * staff variants.
	 */
	int nModule=0;
	LinearLayout ll_Abscent;
	AlertClass m_alert;
	List<String>m_LstUserModules;
	/**
	 * m_Row is shown in view mode and m_Row1 in mark mode. The period row is set to GONE at every
	 * point where its visibility changes.
	 */
	TableRow m_Row1,m_Row,m_classRow,m_sectionRow,m_periodRow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_module);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		// Keeps the soft keyboard hidden; the class and section fields also use input type 0, so
		// values come only from the dropdowns.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		
		initialize();
		m_appSettings = new AppSettings(this);
		m_alert=new AlertClass(this);
		m_lstSectionNames=new ArrayList<String>();
		m_lstClassNames=new ArrayList<String>();
		m_lstBookmark=new ArrayList<String>();
		m_lstAttendance=new ArrayList<String>();
		m_lstSearchAttendance=new ArrayList<String>();
		// The academic date range comes from settings in "dd MMM yyyy" form. convertStringToDate
		// returns null for a missing or malformed value, and onCreateDialog then sets no minimum
		// date.
		m_strToDate=m_appSettings.getAppSetting("ToDate");
		m_strFromDate=m_appSettings.getAppSetting("FromDate");
		m_FromDate=convertStringToDate(m_strFromDate);
		m_ToDate=convertStringToDate(m_strToDate);

		m_lstBookmarksItems=new HashMap<String, HashMap<String,String>>();
		m_lstSectionItems=new HashMap<String, HashMap<String,String>>();
		m_lstClassItems=new HashMap<String, HashMap<String,String>>();
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands the manager the object retained by the previous instance across a configuration
		// change, if there is one.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID= m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID= m_appSettings.getAppSetting("AcademicYearID");
		final Calendar cal = Calendar.getInstance();
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH);
		nDay = cal.get(Calendar.DAY_OF_MONTH);
		nVYear = cal.get(Calendar.YEAR);
		nVMonth = cal.get(Calendar.MONTH);
		nVDay = cal.get(Calendar.DAY_OF_MONTH);
		m_classRow=(TableRow)findViewById(R.id.tableRow2);
		m_sectionRow=(TableRow)findViewById(R.id.tableRow3);
		m_periodRow=(TableRow)findViewById(R.id.tableRow4);
		m_periodRow.setVisibility(View.GONE);
		// Extras are optional; without them nModule stays 0 here and the general title is shown.
		Bundle b=getIntent().getExtras();
		if(b!=null)
		{
			nModule=b.getInt("MODULE");
		}
		TextView tv_title=(TextView) findViewById(com.paytm.pgsdk.R.id.title);
		if(nModule==6)
		{
			tv_title.setText(getString(R.string.attendance_staff));
		}
		else
		{
			tv_title.setText(getString(R.string.attendance));
		}
		tv_title.setTypeface(m_TypeFace);
		mDrawerGarment=new DrawerGarment(this, R.layout.menuslide);
		
		ListView listView_slider=(ListView)findViewById(R.id.list1);
		// Replaces the intent value with the stored module. From here on, the menu and the
		// "MODULE" extra sent to detail screens both use this value.
		nModule= m_appSettings.getModule("MODULE");
		List<String>strMenuItems=new ArrayList<String>();
		List<Integer>menuIcons=new ArrayList<Integer>();
		m_LstUserModules=new ArrayList<String>();
		// Must run before the menu is built: each optional menu entry is added only when its
		// module name appears in m_LstUserModules.
		getUserModules();
		if(m_LstUserModules!=null)
		{
			// Module 0 gets the full optional list plus account and logout, module 6 gets the
			// staff set, and any other value gets events, fee management and logout.
			if(nModule==0)
			{
				if(m_LstUserModules.contains("Alerts"))
				{
					strMenuItems.add(getString(R.string.txt_dash_al));
					menuIcons.add(R.drawable.alerts_ic);
				}
				if(m_LstUserModules.contains("Home Work"))
				{
					strMenuItems.add(getString(R.string.txt_dash_hw));
					menuIcons.add(R.drawable.home_work_ic);
				}
				if(m_LstUserModules.contains("Fee Details"))
				{
					strMenuItems.add(getString(R.string.txt_dash_fd));
					menuIcons.add(R.drawable.fee_ic);
				}
				if(m_LstUserModules.contains("Events"))
				{
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance"))
				{
					strMenuItems.add(getString(R.string.txt_dash_at));
					menuIcons.add(R.drawable.attendance_ic);
				}
				if(m_LstUserModules.contains("Time Table"))
				{
					strMenuItems.add(getString(R.string.txt_dash_tt));
					menuIcons.add(R.drawable.time_table_ic);
				}
				if(m_LstUserModules.contains("Examination"))
				{
					strMenuItems.add(getString(R.string.txt_dash_ex));
					menuIcons.add(R.drawable.exams_ic);
				}
				if(m_LstUserModules.contains("Feed Back"))
				{
					strMenuItems.add(getString(R.string.txt_dash_fb));
					menuIcons.add(R.drawable.feedback_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
			else if(nModule==6)
			{
				if(m_LstUserModules.contains("Events"))
				{
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance"))
				{
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
					// In the staff menu, homework is added whatever modules the user has.
					strMenuItems.add(getString(R.string.txt_dash_hw));
					menuIcons.add(R.drawable.home_work_ic);
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
				
			}
			else
			{
				if(m_LstUserModules.contains("Events"))
				{
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Fee Management"))
				{
					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
		}
		// The adapter pairs strings and icons by index, so each menu entry has to be added to both
		// lists in the same step.
		listView_slider.setAdapter(new ImageAndTextAdapter(this,R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(this, false,mDrawerGarment, 1,getString(R.string.txt_dash_sat)));
		
		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar).findViewById(com.paytm.pgsdk.R.id.header);
		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);
		TextView tv_menu=(TextView) findViewById(R.id.options);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView) findViewById(com.paytm.pgsdk.R.id.home);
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
		
		// Initial state is mark mode: the view-date row is hidden and the mark tab uses the header
		// colour.
		m_Row1=(TableRow)findViewById(R.id.tableRow1);
		m_Row=(TableRow)findViewById(R.id.tableRow0);
		m_Row.setVisibility(View.GONE);
				ll_mark=(LinearLayout)findViewById(R.id.ll_mark);
				ll_view=(LinearLayout)findViewById(R.id.ll_view);
				ll_mark.setBackgroundResource(R.color.header_bg);
				ll_view.setBackgroundResource(R.color.gray);
		// Switches to mark mode. It resets the mark date to today, shows the bookmark list, hides
		// the summary and clears both pickers. Bookmarks are not fetched again here.
		ll_mark.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_Row.setVisibility(View.GONE);
				m_Row1.setVisibility(View.VISIBLE);
				m_et_date.setVisibility(View.VISIBLE);
				m_et_date_view.setVisibility(View.GONE);
				final Calendar cal = Calendar.getInstance();
				nYear = cal.get(Calendar.YEAR);
				nMonth = cal.get(Calendar.MONTH);
				nDay = cal.get(Calendar.DAY_OF_MONTH);
				// If the screen has stayed open past midnight, m_strTodayDate still holds the
				// earlier day, so the new date is shown without the "Today" prefix.
				m_strDate=nDay+"/"+(nMonth+1)+"/"+nYear;
				if(m_strDate.equalsIgnoreCase(m_strTodayDate)){
					String strDate=nDay+"-"+months[nMonth]+"-"+nYear;
					m_et_date.setText("Today ( "+strDate+" )");
				}else{
				m_et_date.setText(nDay + "-" + months[nMonth] + "-" + nYear);

				}
				nLayoutId=1;
				ll_mark.setBackgroundResource(R.color.green);
				ll_view.setBackgroundResource(R.color.gray);
				lv_bookmark.setVisibility(View.VISIBLE);
				lv_attendance.setVisibility(View.GONE);
				ll_Abscent.setVisibility(View.GONE);
				if (m_autoClass != null) {
					m_autoClass.setText("");
				}
				if (m_autoSection != null) {
					m_autoSection.setText("");
				}
				m_periodRow.setVisibility(View.GONE);
			}
		});
		// Switches to view mode. It resets the view date to today, shows the class and section
		// rows, clears both pickers and requests the summary for that date as case 30.
		ll_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_Row.setVisibility(View.VISIBLE);
				m_Row1.setVisibility(View.GONE);
				final Calendar cal = Calendar.getInstance();
				nVYear = cal.get(Calendar.YEAR);
				nVMonth = cal.get(Calendar.MONTH);
				nVDay = cal.get(Calendar.DAY_OF_MONTH);
				m_strViewDate=nVDay+"/"+(nVMonth+1)+"/"+nVYear;
				if(m_strViewDate.equalsIgnoreCase(m_strTodayDate)){
					String strDate=nVDay+"-"+months[nVMonth]+"-"+nVYear;
					m_et_date_view.setText("Today ( "+strDate+" )");
				}else{
				m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-" + nVYear);

				}
				m_et_date.setVisibility(View.GONE);
				m_et_date_view.setVisibility(View.VISIBLE);
				nLayoutId=2;
				ll_mark.setBackgroundResource(R.color.gray);
				ll_view.setBackgroundResource(R.color.green);
				lv_bookmark.setVisibility(View.GONE);
				lv_attendance.setVisibility(View.VISIBLE);
				ll_Abscent.setVisibility(View.VISIBLE);
				m_classRow.setVisibility(View.VISIBLE);
				m_sectionRow.setVisibility(View.VISIBLE);
				m_periodRow.setVisibility(View.GONE);
				if (m_autoClass != null) {
					m_autoClass.setText("");
				}
				if (m_autoSection != null) {
					m_autoSection.setText("");
				}
				// The list was made visible a few steps earlier, but it stays hidden until a case
				// 30 result with rows calls ViewAttendanceList.
				lv_attendance.setVisibility(View.GONE);
				if(NetWorkStatus.getNetWorkStatus())
				{
					GetAllClassesAttendance();
				}
				else
				{
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
		
		// Input type 0 means no keyboard text can be typed, so these fields change only through a
		// dropdown pick or setText.
		m_autoClass=(AutoCompleteTextView)findViewById(R.id.et_class);
		m_autoClass.setInputType(0);;
		m_autoSection=(AutoCompleteTextView)findViewById(R.id.et_section);
		m_autoSection.setInputType(0);;
		// All three date strings start as today's d/M/yyyy, so both labels begin with "Today".
		m_strDate=nDay+"/"+(nMonth+1)+"/"+nYear;
		m_strTodayDate=m_strDate;
		m_strViewDate=m_strDate;
		m_et_date = (EditText)findViewById(R.id.et_date);
		m_et_date.setText("Today ( "+nDay + "-" + months[nMonth] + "-" + nYear+" )");
		m_et_date.setTypeface(m_TypeFace);
		m_et_date.clearFocus();
		// Returning false lets the EditText keep its normal touch handling. Because the dialog is
		// managed by showDialog, onCreateDialog builds it only once per id and later touches reuse
		// that dialog.
		m_et_date.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_PICKER_ID);
				return false;
			}
		});
		m_et_date_view = (EditText)findViewById(R.id.et_date_view);
		m_et_date_view.setVisibility(View.GONE);
		m_et_date_view.setText("Today ( "+nDay + "-" + months[nMonth] + "-" + nYear+" )");
		m_et_date_view.setTypeface(m_TypeFace);
		m_et_date_view.clearFocus();
		m_et_date_view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDialog(DATE_PICKER_ID_VIEW);
				return false;
			}
		});
		// Bookmark list visible and summary list and header hidden, matching the mark-mode start.
		lv_bookmark=(ListView)findViewById(R.id.lv_bookmark);
		lv_bookmark.setVisibility(View.VISIBLE);
		lv_attendance=(ListView)findViewById(R.id.lv_abscentlist);
		lv_attendance.setVisibility(View.GONE);
		ll_Abscent=(LinearLayout)findViewById(R.id.ll_abscent);
		ll_Abscent.setVisibility(View.GONE);
		// The start-up bookmark fetch depends on the network, but LoadTeachingClasses below reads
		// only stored settings, so the class picker is filled either way.
		if(NetWorkStatus.getNetWorkStatus())
		{
		  GetBookMarks(m_strPartnerID, m_strUserName, "a");
		}
		else
		{
			ShowToast(getString(R.string.netwrk_alert));
		}
		 LoadTeachingClasses();
	}
	/**
	 * Reads the setting named by the user name plus "_MODULES". A colon-separated value such as
	 * "Alerts:Events" gives two trimmed names; a value with no colon becomes one untrimmed entry;
	 * null or empty leaves the list empty. m_LstUserModules must already exist.
	 */
	public void getUserModules()
	{
		if(m_LstUserModules!=null)
		{
			m_LstUserModules.clear();
		}
		String strInput=m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		if(strInput!=null &&!strInput.equalsIgnoreCase(""))
		{
			if(strInput.contains(":"))
			{
				String []values=strInput.trim().split(":");
				if(values!=null && values.length>0)
				{
					for(String str:values)
					{
						m_LstUserModules.add(str.trim());
					}
				}
			}
			else
			{
				m_LstUserModules.add(strInput);
			}
		}
	}
	/**
	 * Applies m_TypeFace to the static labels, so it needs the content view set and the typeface
	 * loaded first. It also sets the summary header's first column text to "Section".
	 */
	public void initialize() {
		TextView tv_class_at=(TextView)findViewById(R.id.textView1);
		tv_class_at.setTypeface(m_TypeFace);
		TextView tv_date=(TextView)findViewById(R.id.tv_date);
		tv_date.setTypeface(m_TypeFace);
		TextView tv_datev=(TextView)findViewById(R.id.tv_view_date);
		tv_datev.setTypeface(m_TypeFace);
		TextView tv_class=(TextView)findViewById(R.id.tv_class);
		tv_class.setTypeface(m_TypeFace);
		TextView tv_section=(TextView)findViewById(R.id.tv_section);
		tv_section.setTypeface(m_TypeFace);
		TextView tv_period=(TextView)findViewById(R.id.tv_period);
		tv_period.setTypeface(m_TypeFace);
		TextView tv_mark=(TextView)findViewById(R.id.tv_mark);
		tv_mark.setTypeface(m_TypeFace);
		TextView tv_view=(TextView)findViewById(R.id.tv_view);
		tv_view.setTypeface(m_TypeFace);
		TextView tv_getclass=(TextView)findViewById(R.id.tv_getclass);
		tv_getclass.setText("Section");
		tv_getclass.setTypeface(m_TypeFace);
		TextView tv_getsection=(TextView)findViewById(R.id.tv_getsection);
		tv_getsection.setTypeface(m_TypeFace);
		TextView tv_getTotal=(TextView)findViewById(R.id.tv_getTotal);
		tv_getTotal.setTypeface(m_TypeFace);
		TextView tv_getPresent=(TextView)findViewById(R.id.tv_getPresent);
		tv_getPresent.setTypeface(m_TypeFace);
		TextView tv_getAbsent=(TextView)findViewById(R.id.tv_getAbsent);
		tv_getAbsent.setTypeface(m_TypeFace);		

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode==1){
				if (m_autoClass != null) {
					m_autoClass.setText("");
				}
				if (m_autoSection != null) {
					m_autoSection.setText("");
				}
				if (lv_bookmark != null) {
					lv_bookmark.setVisibility(View.VISIBLE);
				}
				if (lv_attendance != null) {
					lv_attendance.setVisibility(View.GONE);
				}
				if (ll_Abscent != null) {
					ll_Abscent.setVisibility(View.GONE);
				}
				if (ll_mark != null) {
					ll_mark.setBackgroundResource(R.color.header_bg);
				}
				if (ll_view != null) {
					ll_view.setBackgroundResource(R.color.gray);
				}
				new NetWorkStatus(this);
				if(NetWorkStatus.getNetWorkStatus())
				{
				  GetBookMarks(m_strPartnerID, m_strUserName, "a");
				}
				else
				{
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			Log.d("RESULT", "CANCELLED");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			bResult=super.onKeyDown(keyCode, event);
		}
		return bResult;
	}
	@Override
	protected Dialog onCreateDialog(final int id) {
		DatePickerDialog dp = null;
		switch (id) {
		case DATE_PICKER_ID:
			 dp = new DatePickerDialog(this, pickerListener, nYear, nMonth, nDay);
			break;
		case DATE_PICKER_ID_VIEW:
			 dp = new DatePickerDialog(this, pickerViewListener, nVYear, nVMonth, nVDay);
			break;
		default:
			break;
		}
		
		if (m_FromDate != null) {
			long startDate=m_FromDate.getTime();
			dp.getDatePicker().setMinDate(startDate);
		}

		// Dates after today cannot be picked
		Calendar cal = Calendar.getInstance();
	       Date d= cal.getTime();
	        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

	       long todate=d.getTime();
	        dp.getDatePicker().setMaxDate(todate);
	       
		return dp;
		

	}
	/**
	 * Parses strFirst as "dd MMM yyyy" in English and subtracts strLast. Dividing by the
	 * milliseconds in a day truncates toward zero, so 12 hours later gives 0 and returns true, 36
	 * hours later gives 1 and returns false, and any earlier date returns true. A parse failure
	 * returns false.
	 */
	public boolean diffDays(String strFirst,Date strLast) {
		boolean bResult=false;
        SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
        try {
            Date date1 = myFormat.parse(strFirst);
            long diff = date1.getTime() - strLast.getTime();

            if(diff/(24 * 60 * 60 * 1000)<=0)
            {
            	bResult=true;
            }
        } catch (Exception e) {
        }
		return bResult;
        
    }
	/**
	 * View-date picker callback. It updates the view triple and label, then fetches the summary
	 * for the new date straight away, unlike the mark picker, which only stores its date.
	 */
	private DatePickerDialog.OnDateSetListener pickerViewListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			nVYear = selectedYear;
			nVMonth = selectedMonth;
			nVDay = selectedDay;
			m_strViewDate=nVDay+"/"+(nVMonth+1)+"/"+nVYear;
			if(m_strViewDate.equalsIgnoreCase(m_strTodayDate)){
				String strDate=nVDay+"-"+months[nVMonth]+"-"+nVYear;
				m_et_date_view.setText("Today ( "+strDate+" )");
			}else{
			m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-" + nVYear);
			}

			if (NetWorkStatus.getNetWorkStatus()) {
				GetAllClassesAttendance();
			} else {
				ShowToast(getString(R.string.netwrk_alert));
			}
		}
	};
	/**
	 * Parsed academic range from settings; either is null when its setting is missing or does not
	 * parse.
	 */
	Date m_FromDate,m_ToDate;
	public Date convertStringToDate(String dateString) {
	        // Month abbreviations are parsed in English, as in diffDays. Returns null when the
	        // string does not parse.
	        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
	        Date startDate = null;
	        try {
	            startDate = df.parse(dateString);
	        } catch (Exception ex) {
	            System.out.println(ex);

	        }
	        return startDate;
	    }
	 String m_strToDate="",m_strFromDate="";
	/**
	 * Builds the class picker from two comma lists in settings, paired by position after one
	 * trailing comma is removed. Ids "4,7," with names "V,VI," give V to {ClassId 4, ClassName V}
	 * and VI to {ClassId 7, ClassName VI}. Names are read at each id's index, so the names setting
	 * needs at least as many entries as the ids setting. A repeated name keeps its first id.
	 */
	public void LoadTeachingClasses()
		{
		 	String strClassIds=m_appSettings.getAppSetting("TeachingClassIds");
		 	String strClassNames=m_appSettings.getAppSetting("TeachingClassNames");
		 	if(strClassIds!=null && !strClassIds.equalsIgnoreCase("") && strClassIds.endsWith(","))
		 	{
		 		strClassIds=strClassIds.substring(0, strClassIds.length()-1);
		 	}
		 	if(strClassNames!=null && !strClassNames.equalsIgnoreCase("") && strClassNames.endsWith(","))
		 	{
		 		strClassNames=strClassNames.substring(0, strClassNames.length()-1);
		 	}
		 	if(strClassIds!=null && !strClassIds.equalsIgnoreCase("") && strClassNames!=null && !strClassNames.equalsIgnoreCase(""))
		 	{
		 		String []Ids=strClassIds.split(",");
		 		String []Names=strClassNames.split(",");
		 		if(Ids!=null && Ids.length>0 && Names!=null && Names.length>0)
		 		{
		 			for(int i=0;i<Ids.length;i++)
		 			{	
		 				m_hshMap = new HashMap<String, String>();
				        m_hshMap.put("ClassId",Ids[i].trim());
				        m_hshMap.put("ClassName",Names[i].trim());
				       
						if(!m_lstClassNames.contains(Names[i].trim()))
						{
							m_lstClassNames.add(Names[i].trim());
							m_lstClassItems.put(Names[i].trim(),m_hshMap);
						}
		 			}
		 		}
		 		
		 		spinnerValues();
		 	}
		 	else
		 	{
		 		m_alert.ShowToast("No Teaching Classes for this Staff");
		 	}
			
			
		}

	/**
	 * Request for case 25. The parameter string is the map's toString form, such as
	 * "{PartnerID=...}".
	 */
	private void GetClasses(String m_strPartnerID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		String strArr[] = { "25", m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?",params.toString() };
		setupTask(strArr);
	}

	/**
	 * Packs the request as {case code, URL, parameter string}. The code comes back as m_nCase in
	 * onTaskComplete, and the manager's current task is reset before the new one is set up.
	 */
	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		}
		else 
		{
			try
			{
				int nCase = ((KYCTask) task).m_nCase;
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				if (strResult == null || strResult.equalsIgnoreCase(""))
				{
					m_alert.showAlert("Alert", "Server Problem");
				}
				else if(m_appSettings.isJSONValid(strResult))
				{
					JSONObject jObj=new JSONObject(strResult);
					// Case 25 replaces the class names and maps with the "Table1" rows, converting
					// every field to a string and keeping the first row for a repeated ClassName.
					if (nCase == 25) 
					{
						if (m_lstClassNames != null) 
						{
							m_lstClassNames.clear();
						}
						if (m_lstClassItems != null) 
						{
							m_lstClassItems.clear();
						}
						JSONArray jArr=jObj.getJSONArray("Table1");
			     		for(int i=0;i<jArr.length();i++)
			     		{
			     			 m_hshMap = new HashMap<String, String>();
		     	        	 JSONObject jj=jArr.getJSONObject(i);
		     	        	 Iterator<String>itr=jj.keys();
		     	        	 while(itr.hasNext())
		     	        	 {
			     	        	  String key=itr.next();
			     	        	  String value=jj.getString(key);
			     	        	  m_hshMap.put(key,value);
		     	        	 }
		     	        	if(!m_lstClassNames.contains(jj.getString("ClassName")))
		     	        	{
		     	        		m_lstClassNames.add(jj.getString("ClassName"));
		     	        		m_lstClassItems.put(jj.getString("ClassName"), m_hshMap);
		     	        	}
			     		}
			     		spinnerValues();
					}
					else if (nCase == 26) 
					{
						if (m_lstSectionNames != null) 
						{
							m_lstSectionNames.clear();
						}
						if (m_lstSectionItems != null) 
						{
							m_lstSectionItems.clear();
						}
						JSONArray jArr=jObj.getJSONArray("Table1");
			     		for(int i=0;i<jArr.length();i++)
			     		{
			     			 m_hshMap = new HashMap<String, String>();
		     	        	 JSONObject jj=jArr.getJSONObject(i);
		     	        	 Iterator<String>itr=jj.keys();
		     	        	 while(itr.hasNext())
		     	        	 {
			     	        	  String key=itr.next();
			     	        	  String value=jj.getString(key);
			     	        	  m_hshMap.put(key,value);
		     	        	 }
		     	        	if(!m_lstSectionNames.contains(jj.getString("SectionName")))
		     	        	{
		     	        		m_lstSectionNames.add(jj.getString("SectionName"));
		     	        		m_lstSectionItems.put(jj.getString("SectionName"), m_hshMap);
		     	        	}
			     		}
			     		spinnerSectionValues();
					}
					else if (nCase == 27) 
					{
						if (m_lstBookmark != null) 
						{
							m_lstBookmark.clear();
						}
						if(m_lstBookmarksItems!=null)
			     		{
			     			m_lstBookmarksItems.clear();
			     		}
			     		JSONArray jArr=jObj.getJSONArray("Table");
			     		for(int i=0;i<jArr.length();i++)
			     		{
			     			 m_hshMap = new HashMap<String, String>();
		     	        	 JSONObject jj=jArr.getJSONObject(i);
		     	        	 Iterator<String>itr=jj.keys();
		     	        	 while(itr.hasNext())
		     	        	 {
			     	        	  String key=itr.next();
			     	        	  String value=jj.getString(key);
			     	        	  m_hshMap.put(key,value);
		     	        	 }
		     	        	m_hshMap.put("IsBookmark", "true");
		     	        	if(!m_lstBookmarksItems.containsKey(jj.getString("ClassName")+" - "+jj.getString("SectionName")))
		     	        	{
		     	        		m_lstBookmark.add(jj.getString("ClassName")+" - "+jj.getString("SectionName"));
		     	        		m_lstBookmarksItems.put(jj.getString("ClassName")+" - "+ jj.getString("SectionName"),m_hshMap);
		     	        	}
			     		}
			     		// With no bookmarks, the list is cleared and any existing adapter is told
			     		// to redraw, so stale rows disappear.
			     		if(m_lstBookmark!=null && m_lstBookmark.size()>0)
			     		{
			     			ViewBookmarkList(m_lstBookmark);
			     		}
			     		else if (lv_bookmark.getAdapter() instanceof BaseAdapter)
			     		{
			     			((BaseAdapter) lv_bookmark.getAdapter()).notifyDataSetChanged();
			     		}
					}
					else if (nCase == 30) 
					{
						if (m_lstAttendance != null) 
						{
							m_lstAttendance.clear();
						}
						if (m_lstSearchAttendance != null) 
						{
							m_lstSearchAttendance.clear();
						}
						// Each entry: ClassName:SectionName:classid:SectionID:Total:Absent:Present:Percentage:SelectedDate
						 JSONArray jArr=jObj.getJSONArray("Table");
	     		    	 for(int i=0;i<jArr.length();i++)
	     		    	 {
		     	        	 JSONObject jj=jArr.getJSONObject(i);
		     	        	 if (m_lstClassNames.contains(jj.getString("ClassName")))
		     	        	 {
		     	           		 m_lstAttendance.add(jj.getString("ClassName")+":"+jj.getString("SectionName")+":"+jj.getString("classid")+":"+jj.getString("SectionID")+":"+jj.getString("Total")+":"+jj.getString("Absent")+":"+jj.getString("Present")+":"+jj.getString("Percentage")+":"+jj.getString("SelectedDate"));
		     	           		 m_lstSearchAttendance.add(jj.getString("ClassName")+":"+jj.getString("SectionName")+":"+jj.getString("classid")+":"+jj.getString("SectionID")+":"+jj.getString("Total")+":"+jj.getString("Absent")+":"+jj.getString("Present")+":"+jj.getString("Percentage")+":"+jj.getString("SelectedDate"));

		     	        	 }
	     		    	 }
	     		    	 // When no taught class has a summary row, a toast is shown and any
	     		    	 // existing adapter is refreshed over the now-empty list.
	     		    	 if(m_lstAttendance.size()>0)
	    		    	 {
	    		    		 ViewAttendanceList();
	    		    	 }
	    		    	 else
	    		    	 {
	    		    		 m_alert.ShowToast("No Teaching Classes for this Staff");
	    		    		 if (lv_attendance.getAdapter() instanceof BaseAdapter)
	    		    		 {
	    		    			 ((BaseAdapter) lv_attendance.getAdapter()).notifyDataSetChanged();
	    		    		 }
	    		    	 }
					}
				}
				else
				{
					if (nCase == 27) 
					{
						m_alert.ShowToast("Please Select Class and Section to mark Attendance");
					}
					else
					{
						m_alert.showAlert("Alert", strResult);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * A new adapter is set on each call, so the list redraws from the current m_lstBookmark. A tap
	 * looks up the row by its label and opens MarkAttendance with the mark date. Server rows and
	 * picker-built entries are both read with the "ClassID" and "SectionID" keys, which the
	 * pickers write explicitly.
	 */
	private void ViewBookmarkList(final List<String> m_lstBookmark) {
		lv_bookmark.setAdapter(new BookmarkAdapter());
		lv_bookmark.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_hshCurrentMap = m_lstBookmarksItems.get(m_lstBookmark.get(position));
				if (m_hshCurrentMap != null) {
					Intent intent = new Intent(AttendanceModule.this,
							MarkAttendance.class);
					
					intent.putExtra("ClassName", m_hshCurrentMap.get("ClassName")
							.toString());
					intent.putExtra("SectionName", m_hshCurrentMap.get(
							"SectionName").toString());
					intent.putExtra("ClassId", m_hshCurrentMap.get("ClassID")
							.toString());
					intent.putExtra("SectionId", m_hshCurrentMap.get("SectionID")
							.toString());
					intent.putExtra("IsBookmark", m_hshCurrentMap.get("IsBookmark")
							.toString());
					intent.putExtra("MODULE", nModule);
					intent.putExtra("DATE", m_strDate);
					intent.putExtra("Action","None");

					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
			}
		});
	}
	/**
	 * Clicks index m_lstSearchAttendance, the same list the adapter shows, so a position in a
	 * filtered list maps to the right packed row. The row opens only when it splits into exactly
	 * nine fields.
	 */
	private void ViewAttendanceList() {
		lv_attendance.setVisibility(View.VISIBLE);
		lv_attendance.setAdapter(new AttendanceAdapter());
		lv_attendance.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String []values=m_lstSearchAttendance.get(position).split(":");
				if(m_hshMap!=null && m_hshMap.size()>0)
				{
					Intent intent = new Intent(AttendanceModule.this,
							AttendanceDetails.class);
					if(values.length==9)
					{
						intent.putExtra("SectionId", values[3]);
						intent.putExtra("ClassId", values[2]);
						intent.putExtra("ClassName", values[0]);
						intent.putExtra("SectionName", values[1]);
						intent.putExtra("MODULE", nModule);
						intent.putExtra("DATE",m_strViewDate);
						// Sends "true" for a server bookmark, "false" for an entry added through
						// the pickers, and an empty string when the class and section have no
						// bookmark entry.
						intent.putExtra("IsBookmark",IsBookmark(values[0]+" - "+values[1]));
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}
				}
			}
		});

	}
	/**
	 * Returns the stored IsBookmark flag for a "Class - Section" label, or an empty string when
	 * there is no such entry.
	 */
	public String IsBookmark(String strInput) {
		String strBookmark="";
		if(m_lstBookmarksItems!=null)
		{
			HashMap<String,String>map=m_lstBookmarksItems.get(strInput);
			if(map!=null)
			{
				strBookmark=map.get("IsBookmark"); 
			}
		}
		return strBookmark;
	}
	/**
	 * Binds the class names to the class field, and any touch opens the full dropdown because
	 * nothing can be typed. A pick clears the section field. In both modes it then requests that
	 * class's sections as case 26, leaving ClassId out when the name has no map entry.
	 */
	public void spinnerValues()
	{
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1,m_lstClassNames);
		m_autoClass.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setNotifyOnChange(true);
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setAdapter(adapter);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		m_autoClass.setFocusableInTouchMode(true);
		m_autoClass.setInputType(0);
		m_autoClass.setOnTouchListener(new OnTouchListener() {
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
				  m_autoClass.showDropDown();
			    return false;
			    }
			});
		m_autoClass.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				strClassname = ((String) m_lstClassNames.get(position));
				 if (m_autoSection != null) {
						m_autoSection.setText("");
				 }
				HashMap<String, String> hashmap=null;
				// The bookmark list being visible means mark mode. There a fresh m_hshCurrentMap
				// is started, so section fields from an earlier choice do not carry over; in view
				// mode the summary is filtered to the picked class instead.
				if(lv_bookmark.getVisibility()==View.VISIBLE)
				{
					m_hshCurrentMap=new HashMap<String, String>();
					if(m_hshCurrentMap!=null)
					{
						m_hshCurrentMap.clear();
						if(m_lstClassItems.containsKey(strClassname))
						{	
							hashmap = m_lstClassItems.get(strClassname);
							m_hshCurrentMap.put("ClassID", hashmap.get("ClassId").toString());
							m_hshCurrentMap.put("ClassName",hashmap.get("ClassName").toString());
						}
					}
				}
				else
				{
				  	if(m_lstClassItems.containsKey(strClassname))
					{	
						hashmap = m_lstClassItems.get(strClassname);
					}
				  	LoadAttendanceList(strClassname);
				}
				if(NetWorkStatus.getNetWorkStatus())
				{	
				HashMap<String,String>params=new HashMap<String,String>();
				if (hashmap != null) {
					params.put("ClassId",hashmap.get("ClassId"));
				}
				params.put("PartnerID",m_strPartnerID);
				String strArr[] = { "26", m_appSettings.getAppSetting("SettingURL") + "LoadSections/?",params.toString() };
				setupTask(strArr);

			}
				else
				{
					ShowToast(getString(R.string.netwrk_alert));
				}

			}
		});
	}

	/**
	 * Binds the section names to the section field. The value 5 passed to setImeOptions is
	 * EditorInfo.IME_ACTION_NEXT.
	 */
	public void spinnerSectionValues()
	{
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1,m_lstSectionNames);
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(5);
		m_autoSection.setAdapter(adapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		m_autoSection.setFocusableInTouchMode(true);
		m_autoSection.setInputType(0);
		m_autoSection.setOnTouchListener(new OnTouchListener() {
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
				  m_autoSection.showDropDown();
			    return false;
			    }
			});
		m_autoSection.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				strSectionName = ((String) m_lstSectionNames.get(position));
				// In mark mode the section completes m_hshCurrentMap. The section map's
				// "SectionId" is stored as "SectionID", the key the launch code reads. A new label
				// is added as a non-bookmarked entry, shown in the list, and MarkAttendance opens
				// at once.
				if(lv_bookmark.getVisibility()==View.VISIBLE)
				{
					if(m_hshCurrentMap!=null)
					{
						m_hshCurrentMap.put("SectionID", m_lstSectionItems.get(strSectionName).get("SectionId").toString());
						m_hshCurrentMap.put("SectionName", m_lstSectionItems.get(strSectionName).get("SectionName").toString());
						m_hshCurrentMap.put("IsBookmark", "false");
					}
					if (m_lstBookmarksItems != null && m_lstBookmark != null) 
					{	
						// A label already in the list keeps its existing entry, so picking a
						// bookmarked class and section again does not add a second row.
						if(!m_lstBookmark.contains(strClassname+" - "+ strSectionName ))
						{
							m_lstBookmark.add(strClassname+" - "+ strSectionName);
							m_lstBookmarksItems.put(strClassname+" - "+ strSectionName, m_hshCurrentMap);
						}
					}
					if(!m_lstBookmark.isEmpty())
					{
						ViewBookmarkList(m_lstBookmark);
					}
					if (m_hshCurrentMap != null) {
						Intent intent = new Intent(AttendanceModule.this,
								MarkAttendance.class);
						intent.putExtra("ClassName", m_hshCurrentMap.get("ClassName")
								.toString());
						intent.putExtra("SectionName", m_hshCurrentMap.get(
								"SectionName").toString());
						intent.putExtra("ClassId", m_hshCurrentMap.get("ClassID")
								.toString());
						intent.putExtra("SectionId", m_hshCurrentMap.get("SectionID")
								.toString());
						intent.putExtra("IsBookmark", m_hshCurrentMap.get("IsBookmark")
								.toString());
						intent.putExtra("MODULE", nModule);
						intent.putExtra("DATE", m_strDate);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}
				}
				else
				{
					if (m_autoClass != null) {
						strClassname = m_autoClass.getText().toString();
					}
					// Keeps entries beginning with "ClassName:SectionName:", so "5:A" keeps entries
					// beginning "5:A:".
					LoadAttendanceList(strClassname+":"+strSectionName);	
				}
			
			}
		});

	}
	//Load Values here for Attendance list here
	
	public void LoadAttendanceList(String strInput)
	{
		// The filtered list is cleared first, so each filter starts from the full result set
		// rather than from the previous filter.
		m_lstSearchAttendance.clear();

		// Matches the leading colon-separated fields of the packed entry. With only a class name (from the class
		// picker), every section of that class is kept. An empty result hides the list.
		for (String strItem : m_lstAttendance) 
		{
			// The appended colon stops a class from matching a longer name: "5" becomes "5:",
			// which matches "5:A:..." but not "50:A:...".
			if (strItem.startsWith(strInput + ":")) 
			{
				m_lstSearchAttendance.add(strItem);
			}
		}
		if(m_lstSearchAttendance.size()>0)
			{
			ViewAttendanceList();
			}
			else
			{
				lv_attendance.setVisibility(View.GONE);
			}
		
	}
	//Get All the Schedule Attendance by date
	 protected void GetAllClassesAttendance() {
         // Sends the view date in unpadded d/M/yyyy form along with the partner and academic-year
         // ids; the reply is handled as case 30.
         HashMap<String, String> params = new HashMap<String, String>();
         params.put("Date",m_strViewDate);
         params.put("PartnerID", m_strPartnerID);
         params.put("AcademicYearID", m_strAcademicYearID);
         String strArr[] = { "30",m_appSettings.getAppSetting("SettingURL") + "GetAllClassesAttendance/?",params.toString() };
         setupTask(strArr);
	 }

	private void GetBookMarks(String strPartnerID, String strUserID,
			String strType) {
		// Builds the request from the user-name and partner-id fields and the literal type "a",
		// and sends it as case 27.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId",m_strUserName);
		params.put("PartnerID", m_strPartnerID);
		params.put("type", "a");
		String strArr[] = { "27",m_appSettings.getAppSetting("SettingURL") + "GetBookMarks/?",params.toString() };
		setupTask(strArr);
	}
	public void ShowToast(String strMsg)
	{
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Draws one row per bookmark label, inflating a new row view each time. Every label in
	 * m_lstBookmark needs a map with an IsBookmark value; both the server path and the picker path
	 * set one.
	 */
	public class BookmarkAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return m_lstBookmark.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself; the click handler reads the data from m_lstBookmark
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View rowLayoutView,
							ViewGroup parent) {
			final LayoutInflater rowInflator = getLayoutInflater();
			View customView = rowInflator.inflate(R.layout.bookmark_row, parent, false);
			TextView id = null;
			ImageView image = null;
			id = (TextView) customView.findViewById(R.id.tv_classname);
			image = (ImageView) customView.findViewById(R.id.ratingBar1);
			HashMap<String,String>map=m_lstBookmarksItems.get(m_lstBookmark.get(position));
			id.setText(m_lstBookmark.get(position));
			id.setTypeface(m_TypeFace);
			
			// A filled star marks server bookmarks ("true"); entries added through the pickers
			// carry "false" and get the outline star.
			if(map.get("IsBookmark").equalsIgnoreCase("true"))
			{
				 image.setBackgroundResource(R.drawable.star_filled);
			}
			else
			{
				 image.setBackgroundResource(R.drawable.star);
			}
			return customView;
		}
	}	
	/**
	 * Shows the filtered summary rows. Each packed row is split on ":" and read by index: 0 class,
	 * 1 section, 4 total, 5 absent and 6 present.
	 */
	public class AttendanceAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return m_lstSearchAttendance.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			 
			final LayoutInflater rowInflator = getLayoutInflater();;
			View rowView = rowInflator.inflate(R.layout.abscent_row, null, true);
			TextView tv_getclass=(TextView)rowView.findViewById(R.id.tv_getclass);
			TextView tv_getsection=(TextView)rowView.findViewById(R.id.tv_getsection);
			TextView tv_getTotal=(TextView)rowView.findViewById(R.id.tv_getTotal);
			TextView tv_getPresent=(TextView)rowView.findViewById(R.id.tv_getPresent);
			TextView tv_getAbsent=(TextView)rowView.findViewById(R.id.tv_getAbsent);
		
			String []values=m_lstSearchAttendance.get(position).split(":");
			// A field containing its own colon changes the split count; such rows keep the
			// layout's default text, and their clicks open nothing.
			if(values.length==9)
			{
			tv_getclass.setText(values[0]);
			tv_getclass.setTypeface(m_TypeFace);
			tv_getsection.setText(values[1]);
			tv_getsection.setTypeface(m_TypeFace);
			tv_getTotal.setText(values[4]);
			tv_getTotal.setTypeface(m_TypeFace);
			tv_getPresent.setText(values[6]);
			tv_getPresent.setTypeface(m_TypeFace);
			tv_getAbsent.setText(values[5]);
			tv_getAbsent.setTypeface(m_TypeFace);
			
			}
             
			return rowView;
		}
	
	}
	
}
