/*
 * Runs an attendance screen with two modes. In mark mode the user narrows a selection through
 * chained dropdowns and then opens MarkAttendanceBatchRegular. In view mode the same regular chain
 * ends in a subject-wise absentee report listed on screen. Most steps send a request through
 * setupTask with a numeric case code. onTaskComplete parses the reply for that code into a name
 * list plus a name-to-row map, and a Load or View method binds the list to an AutoCompleteTextView
 * whose item click stores an ID field and starts the next step. The regular path runs department,
 * semester, teaching class (read from settings), section, subject, period; the batch path runs
 * semester, batch, period, and later requests read the ID fields that earlier clicks left behind.
 */
package com.zenvotec.unicampus.attendance;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * onTaskComplete receives the finished tasks started by setupTask and dispatches on their case
 * code; every dropdown and the report list on this screen are filled from there.
 */
public class AttendanceModulebatchregular extends Activity implements ITaskCompleteListener
{
	/**
	 * All seven dropdowns get InputType.TYPE_NULL in onCreate, so nothing is typed into them;
	 * their lists open through touch listeners that call showDropDown.
	 */
	AutoCompleteTextView  m_autoSection,m_autoClass;
	AutoCompleteTextView  m_autoDept,m_autoPeriod, m_autoBatch,m_autoSubject,m_autoSemister;
	AppSettings m_appSettings;
	/**
	 * m_lstClassNames pairs with m_lstClassItems and m_lstBookmark with m_lstBookmarksItems: the
	 * list gives display order, the map gives the full row for a display name.
	 */
	List<String> m_lstSectionNames,m_lstClassNames,m_lstBookmark;
	/**
	 * Each entry is one report row joined as seven colon-separated fields (class name, section
	 * name, class id, subject name, total periods, section id, subject id); m_lstSearchAttendance
	 * is the subset that is actually rendered.
	 */
	List<String> m_lstAttendance,m_lstSearchAttendance;
	ArrayAdapter<String> Section_Adapter;
	ArrayAdapter<String> class_adapter;
	ListView lv_attendance;
	Typeface m_TypeFace;
	AlertClass m_alert;
	TableRow ll_semister,ll_dept;
	LinearLayout ll_Abscent;
	/**
	 * Every map here is keyed by the display name shown in a dropdown and holds all JSON fields of
	 * that row as strings; when a reply repeats a name, the first row for it is the one kept.
	 */
	HashMap<String , HashMap<String,String>> m_lstClassItems,m_lstSectionItems,m_lstBookmarksItems,m_lstDepartmentItems,m_lstDeptClassesItems,m_lstSemesterItems,m_lstDeptSectionItems,m_lstDeptPeriodsItems,m_lstDeptSubjectItems,m_lstBatchItems,m_lstBatchPeriodsItems;
	HashMap<String,String> m_hshDeptMap = null;
	/**
	 * Each list is the backing data of one dropdown, so an item-click position indexes straight
	 * into it and the name found there is the key into the matching Items map.
	 */
	List<String> m_lstDepartment,m_lstDeptClasses,m_lstSemester,m_lstDeptSection,m_lstDeptPeriods,m_lstDeptSubject,m_lstBatch,m_lstBatchPeriods;
	/**
	 * Teaching class names for the class dropdown, rebuilt on every LoadTeachingClasses call from
	 * the TeachingClassNames setting.
	 */
	List<String> m_lst_teachingclasses;
	DrawerGarment mDrawerGarment;

	/**
	 * Runs the network tasks; setupTask resets it before each new request.
	 */
	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;

	/**
	 * Set to 1 when the mark tab is chosen and 2 when the view tab is chosen.
	 */
	protected int nLayoutId;

	/**
	 * Scratch map reassigned for every parsed row and teaching class; the report row click in
	 * ViewAttendanceList also requires it to be non-null and non-empty, so it carries state
	 * between otherwise unrelated steps.
	 */
	HashMap<String, String> m_hshMap = null;
	HashMap<String, String> m_hshCurrentMap = null;

	String strSectionName ="";
	String strClassname ="";
	String m_strPartnerID ="";
	String  strBookmarkValues ="";

	String m_strUserName = "";
	
	String m_strAcademicYearID = "";
	String m_strDeptID = "";

	private RadioGroup rg_Option;
	TableRow m_classRow,m_sectionRow,m_periodRow,m_batchRow,tableRow5;

	TableRow m_Row;
	TableRow m_Row1;

	/**
	 * Indexed by Calendar.MONTH, so 0 is "Jan" and 11 is "Dec"; used to build the "D-Mon-YYYY"
	 * labels.
	 */
	String [] months = {"Jan","Feb","Mar","Apr" ,"May" ,"Jun" ,"Jul" ,"Aug" ,"Sep" ,"Oct" ,"Nov" ,"Dec"};

	/**
	 * m_et_date shows the mark date, which is also the report start date; m_et_date_view shows the
	 * report end date and is visible only in view mode.
	 */
	private EditText m_et_date;
	private EditText m_et_date_view;
	/**
	 * Mark/start date parts as used by DatePickerDialog, with the month 0-based.
	 */
	private int nYear;
	private int nMonth;
	private int nDay;
	/**
	 * View/end date parts, also with a 0-based month.
	 */
	private int nVYear;
	private int nVMonth;
	private int nVDay;
	/**
	 * Dialog ids handed to showDialog and switched on in onCreateDialog to choose which date pair
	 * and listener a picker uses.
	 */
	static final int DATE_PICKER_ID = 1111;
	static final int DATE_PICKER_ID_VIEW =  2222;
	/**
	 * m_strDate and m_strViewDate use "M/D/YYYY" with a 1-based month and no zero padding;
	 * m_strTodayDate is fixed once in onCreate and is what the "Today" labels compare against.
	 */
	String m_strDate,m_strTodayDate,m_strViewDate;
	private LinearLayout ll_mark,ll_view;
	int nModule=0;
	/**
	 * Raw "dd MMM yyyy" bounds from settings; the parsed Dates become the min and max of both date
	 * pickers.
	 */
	String m_strToDate = "",m_strFromDate = "";
	Date m_FromDate,m_ToDate;
	/**
	 * true selects the regular department path, false the batch path; the radio group sets it, and
	 * several click handlers branch on its value at click time.
	 */
	boolean bDept = true;
	/**
	 * true while the view tab is active; a period click then requests the report instead of
	 * opening the mark screen.
	 */
	boolean bView = false;

	/**
	 * IDs of the current selections, filled by dropdown clicks and read by later requests and
	 * Intent extras.
	 */
	String m_strSemesterID = "";
	String m_strSectionID = "";
	String m_strClassID ="";

	/**
	 * In the batch path m_strSubjectId comes from the chosen batch row; in the regular path it
	 * comes from the chosen subject row.
	 */
	String m_strPeriodID = "";
	String m_strSubjectId = "";
	String m_strBatchId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A window feature has to be requested before setContentView adds content, so this order
		// is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.attendance_mod_dept);



		// The typeface is created before initialize because initialize applies it to the labels it
		// finds.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initialize also registers the radio-group listener, which uses dropdown fields assigned
		// further down; it only runs on a later change of the checked button, by then those fields
		// are set.
		initialize();
		
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		m_lstSectionNames = new ArrayList<>();
		m_lstClassNames  = new ArrayList<>();
		m_lstBookmark = new ArrayList<>();
		m_lstAttendance = new ArrayList<>();
		m_lstSearchAttendance = new ArrayList<>();
		
		m_lstDepartment = new ArrayList<>();
		m_lstDeptClasses = new ArrayList<>();
		m_lstSemester = new ArrayList<>();
		m_lstDeptSection = new ArrayList<>();
		m_lstDeptPeriods = new ArrayList<>();
		m_lstDeptSubject = new ArrayList<>();
		m_lstBatch = new ArrayList<>();
		m_lstBatchPeriods = new ArrayList<>();

		m_lstBatchPeriodsItems = new HashMap<>();
		m_lstBatchItems = new HashMap<>();

		m_lstBookmarksItems = new HashMap<String, HashMap<String, String>>();
		m_lstDepartmentItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptClassesItems = new HashMap<String, HashMap<String, String>>();
		m_lstSemesterItems = new HashMap<String, HashMap<String, String>>();

		m_lstDeptSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptPeriodsItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptSubjectItems = new HashMap<String, HashMap<String, String>>();

		m_hshDeptMap = new HashMap<>();
		m_lstSectionItems = new HashMap<>();
		m_lstClassItems = new HashMap<>();

		// getLastNonConfigurationInstance returns what the previous instance retained, or null,
		// and it is handed to the manager before any new request is made.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID	 = m_appSettings.getAppSetting("AcademicYearID");


		// The mark date and the view date both start as today.
		Calendar cal = Calendar.getInstance();
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH);
		nDay = cal.get(Calendar.DAY_OF_MONTH);

		nVYear = cal.get(Calendar.YEAR);
		nVMonth = cal.get(Calendar.MONTH);
		nVDay = cal.get(Calendar.DAY_OF_MONTH);

		m_classRow = (TableRow)findViewById(R.id.tableRow2);
		m_sectionRow = (TableRow)findViewById(R.id.tableRow3);
		m_periodRow = (TableRow)findViewById(R.id.tableRow4);
		m_batchRow = (TableRow)findViewById(R.id.tableRow8);

		// convertStringToDate returns null for a missing or malformed setting, which leaves that
		// picker bound unset in onCreateDialog.
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);

		Bundle b = getIntent().getExtras();
		if(b!=null){
			// The MODULE extra only chooses the title: 6 gives the staff attendance title,
			// anything else the plain one.
			nModule = b.getInt("MODULE");
		}
		TextView tv_title = (TextView) findViewById(R.id.title);

		if(nModule == 6)
			tv_title.setText(this.getString(R.string.attendance_staff));
		else
			tv_title.setText(this.getString(R.string.attendance));

		tv_title.setTypeface(m_TypeFace);


		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView)this.findViewById(R.id.list1);
		// nModule is replaced here by the stored module, and that value, not the Intent extra,
		// decides which menu items follow.
		nModule = m_appSettings.getModule("MODULE");

		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		// Must exist before getUserModules runs, because that method adds to it without a null
		// check.
		m_LstUserModules = new ArrayList<String>();
		getUserModules();

		// Labels and icons are appended in pairs so that index i of strMenuItems matches index i
		// of menuIcons in ImageAndTextAdapter.
		if(m_LstUserModules!=null){
			// Module 0 gets one item per granted module name plus My Account and Logout, which are
			// always added.
			if(nModule ==0){

				if(m_LstUserModules.contains("Alerts")){
					strMenuItems.add(this.getString(R.string.txt_dash_al));
					menuIcons.add(R.drawable.alerts_ic);
				}
	
				if(m_LstUserModules.contains("Home Work")){
					strMenuItems.add(this.getString(R.string.txt_dash_hw));
					menuIcons.add(R.drawable.home_work_ic);
				}
	
	
	
				if(m_LstUserModules.contains("Fee Details")){
					strMenuItems.add(this.getString(R.string.txt_dash_fd));
					menuIcons.add(R.drawable.fee_ic);
				}
	
	
	
				if(m_LstUserModules.contains("Events")){
					strMenuItems.add(this.getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
	
	
	
				if(m_LstUserModules.contains("Attendance")){
					strMenuItems.add(this.getString(R.string.txt_dash_at));
					menuIcons.add(R.drawable.attendance_ic);
				}
	
	
	
	
				if(m_LstUserModules.contains("Time Table")){
					strMenuItems.add(this.getString(R.string.txt_dash_tt));
					menuIcons.add(R.drawable.time_table_ic);
				}
	
	
	
	
				if(m_LstUserModules.contains("Examination")){
					strMenuItems.add(this.getString(R.string.txt_dash_ex));
					menuIcons.add(R.drawable.exams_ic);
				}
	
	
	
	
				if(m_LstUserModules.contains("Feed Back")){
					strMenuItems.add(this.getString(R.string.txt_dash_fb));
					menuIcons.add(R.drawable.feedback_ic);
				}
	
				strMenuItems.add(this.getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
	
				strMenuItems.add(this.getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}else if(nModule == 6){
	
				if(m_LstUserModules.contains("Events")){
					strMenuItems.add(this.getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
	
	
	
	
				if(m_LstUserModules.contains("Attendance")){
					strMenuItems.add(this.getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
	
	
	
				strMenuItems.add(this.getString(R.string.txt_dash_hw));
				menuIcons.add(R.drawable.home_work_ic);
	
	
				strMenuItems.add(this.getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
	
				strMenuItems.add(this.getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
	
			}else{
	
	
				if(m_LstUserModules.contains("Events")){
					strMenuItems.add(this.getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}

	
				if(m_LstUserModules.contains("Fee Management")){
					strMenuItems.add(this.getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
				}

	
	
				strMenuItems.add(this.getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
	
			}
		}

		listView_slider.setAdapter(new ImageAndTextAdapter(this, R.layout.custom_listview,  strMenuItems, menuIcons));

		listView_slider.setOnItemClickListener(new ClickItemListener(this,false,mDrawerGarment,1,this.getString(R.string.txt_dash_sat)));

		View tabBar = findViewById(R.id.tabBar);    
		ViewGroup header = (ViewGroup) tabBar.findViewById(R.id.header);

		ImageView btnSlide = (ImageView)header.findViewById(R.id.menu);
		TextView tv_menu = (TextView)findViewById(R.id.options);

		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");

		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);

		ImageView iv_home=(ImageView)findViewById(R.id.home);

		// The home icon closes this screen with the same slide-out animation as the back key.
		iv_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		btnSlide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

		ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
		
		ll_view = (LinearLayout) findViewById(R.id.ll_view);

		m_Row1 = (TableRow)findViewById(R.id.tableRow1);

		m_Row = (TableRow)findViewById(R.id.tableRow0);
		// tableRow0 is hidden here and by the mark tab, and shown only by the view tab.
		m_Row.setVisibility(View.GONE);

		// header_bg and gray mark the initial state; once a tab is pressed, the active one turns
		// green and the other gray.
		ll_mark.setBackgroundResource(R.color.header_bg);
		ll_view.setBackgroundResource(R.color.gray);

		ll_mark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Switching to mark mode drops any view-date choice and resets the mark date to
				// today, discarding an earlier pick.
				bView = false;
				
				rg_Option.setVisibility(View.VISIBLE);
				m_Row.setVisibility(View.GONE);

				m_Row1.setVisibility(View.VISIBLE);
				
				m_et_date.setVisibility(View.VISIBLE);
				m_et_date_view.setVisibility(View.GONE);
				
				Calendar cal = Calendar.getInstance();
				nYear = cal.get(Calendar.YEAR);
				nMonth = cal.get(Calendar.MONTH);
				nDay = cal.get(Calendar.DAY_OF_MONTH);
				
				m_strDate = nMonth+1+"/"+nDay+"/"+nYear;

				// The label only differs when the clock has passed midnight since onCreate fixed
				// m_strTodayDate; then the new date is shown without "Today".
				if(m_strDate.equalsIgnoreCase(m_strTodayDate))
				{
					String s = nDay+"-"+months[nMonth]+"-"+nYear;
					m_et_date.setText("Today ( "+s+" )");
				}
				else{
					m_et_date.setText((nDay)+"-"+months[nMonth]+"-"+(nYear));
				}      

				nLayoutId = 1;

				ll_mark.setBackgroundResource(R.color.green);
				ll_view.setBackgroundResource(R.color.gray);

				lv_attendance.setVisibility(View.GONE);
				ll_Abscent.setVisibility(View.GONE);
				// The rows shown follow the path chosen on the radio group: department, class,
				// section, subject and period for regular, semester, batch and period for batch,
				// and the matching dropdown texts are blanked so no old selection shows.
				if(bDept){
					ll_semister.setVisibility(View.VISIBLE);
					ll_dept.setVisibility(View.VISIBLE);
					m_periodRow.setVisibility(View.VISIBLE);
					tableRow5.setVisibility(View.VISIBLE);
					m_batchRow.setVisibility(View.GONE);
					m_classRow.setVisibility(View.VISIBLE);
					m_sectionRow.setVisibility(View.VISIBLE);
					
					if(m_autoClass!=null){
						m_autoClass.setText("");
					}
					if(m_autoSection!=null){
						m_autoSection.setText("");
					}
					if(m_autoDept!=null){
						m_autoDept.setText("");
					}
					if(m_autoPeriod!=null){
						m_autoPeriod.setText("");
					}
					if(m_autoSemister!=null){
						m_autoSemister.setText("");
					}
					if(m_autoSubject!=null){
						m_autoSubject.setText("");
					}
				}else{
					ll_dept.setVisibility(View.GONE);
					ll_semister.setVisibility(View.VISIBLE);
					m_periodRow.setVisibility(View.VISIBLE);
					tableRow5.setVisibility(View.GONE);
					m_classRow.setVisibility(View.GONE);
					m_sectionRow.setVisibility(View.GONE);
					m_batchRow.setVisibility(View.VISIBLE);
					if(m_autoPeriod!=null){
						m_autoPeriod.setText("");
					}
					if(m_autoSemister!=null){
						m_autoSemister.setText("");
					}
					if(m_autoBatch!=null){
						m_autoBatch.setText("");
					}
				}

			}
		});

		ll_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bView = true;
				// RadioGroup.check fires the listener only when rd_regular was not already
				// checked; in that case bDept becomes true, fields are cleared and departments
				// reload, so view mode always uses the regular path.
				rg_Option.check(R.id.rd_regular);
				m_Row.setVisibility(View.VISIBLE);

				m_Row1.setVisibility(View.VISIBLE);
				
				Calendar cal = Calendar.getInstance();
				nVYear = cal.get(Calendar.YEAR);
				nVMonth = cal.get(Calendar.MONTH);
				nVDay = cal.get(Calendar.DAY_OF_MONTH);
				
				// The report end date is reset to today every time this tab is opened.
				m_strViewDate = nVMonth+1+"/"+nVDay+"/"+nVYear;
				
				if(m_strViewDate.equalsIgnoreCase(m_strTodayDate))
				{
					
					String s = nVDay+"-"+months[nVMonth]+"-"+nVYear;
					m_et_date_view.setText("Today ( "+s+" )");

				}
				else{
					m_et_date_view.setText((nVDay)+"-"+months[nVMonth]+"-"+(nVYear));
				}                              
				
				// The start date is reset to today as well, so the report range begins as a single
				// day until either picker is used.
				m_strDate = nVMonth+1+"/"+nVDay+"/"+nVYear;
				
				if(m_strDate.equalsIgnoreCase(m_strTodayDate))
				{
					
					String s = nVDay+"-"+months[nVMonth]+"-"+nVYear;
					m_et_date.setText("Today ( "+s+" )");

				}
				else{
					String s = nDay+"-"+months[nMonth]+"-"+nYear;
					m_et_date.setText("Today ( "+s+" )");
				}                              

				m_et_date.setVisibility(View.VISIBLE);
				m_et_date_view.setVisibility(View.VISIBLE);
				
				nLayoutId = 2;

				ll_mark.setBackgroundResource(R.color.gray);
				ll_view.setBackgroundResource(R.color.green);
				lv_attendance.setVisibility(View.VISIBLE);
				ll_Abscent.setVisibility(View.VISIBLE);
				ll_semister.setVisibility(View.VISIBLE);
				ll_dept.setVisibility(View.VISIBLE);
				m_periodRow.setVisibility(View.VISIBLE);
				tableRow5.setVisibility(View.VISIBLE);
				m_batchRow.setVisibility(View.GONE);
				m_classRow.setVisibility(View.VISIBLE);
				m_sectionRow.setVisibility(View.VISIBLE);
				lv_attendance.setVisibility(View.GONE);
				// Hiding the radio group keeps the user from switching to the batch path while
				// viewing.
				rg_Option.setVisibility(View.GONE);

			}
		});

		m_autoDept = (AutoCompleteTextView)findViewById(R.id.auto_dept);
		m_autoDept.setInputType(InputType.TYPE_NULL);
		m_autoDept.setTypeface(m_TypeFace);
		
		m_autoClass = (AutoCompleteTextView)findViewById(R.id.et_class);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setTypeface(m_TypeFace);

		m_autoSection = (AutoCompleteTextView)findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setTypeface(m_TypeFace);

		m_autoPeriod = (AutoCompleteTextView)findViewById(R.id.auto_period);
		m_autoPeriod.setTypeface(m_TypeFace);
		m_autoPeriod.setInputType(InputType.TYPE_NULL);
		
		m_autoBatch = (AutoCompleteTextView)findViewById(R.id.auto_batch);
		m_autoBatch.setTypeface(m_TypeFace);
		m_autoBatch.setInputType(InputType.TYPE_NULL);

		m_autoSubject = (AutoCompleteTextView)findViewById(R.id.auto_subject);
		m_autoSubject.setTypeface(m_TypeFace);
		m_autoSubject.setInputType(InputType.TYPE_NULL);

		m_autoSemister = (AutoCompleteTextView)findViewById(R.id.auto_semister);
		m_autoSemister.setInputType(InputType.TYPE_NULL);
		m_autoSemister.setTypeface(m_TypeFace);


		// m_strDate, m_strTodayDate and m_strViewDate all start as today in "M/D/YYYY" form; for
		// example month index 0 and day 5 give "1/5/" followed by the year, labelled "5-Jan-" and
		// the year.
		m_strDate = nMonth+1+"/"+nDay+"/"+nYear;
		m_strTodayDate = m_strDate;
		m_strViewDate = m_strDate;

		m_et_date = (EditText)findViewById(R.id.et_date);

		String s = nDay+"-"+months[nMonth]+"-"+nYear;
		m_et_date.setText("Today ( "+s+" )");
		m_et_date.setTypeface(m_TypeFace);
		m_et_date.clearFocus();
		// Every touch event calls showDialog; the Activity keeps one dialog per id, so repeats
		// reuse the dialog created on the first opening. Returning false lets the EditText handle
		// the touch as well.
		m_et_date.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {

				showDialog(DATE_PICKER_ID);
				return false;
			}
		});

		m_et_date_view = (EditText)findViewById(R.id.et_date_view);
		m_et_date_view.setVisibility(View.GONE);

		String s1 = nDay+"-"+months[nMonth]+"-"+nYear;
		m_et_date_view.setText("Today ( "+s1+" )");
		m_et_date_view.setTypeface(m_TypeFace);
		m_et_date_view.clearFocus();
		m_et_date_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {

				showDialog(DATE_PICKER_ID_VIEW);
				return false;
			}
		});

		lv_attendance = (ListView) findViewById(R.id.lv_abscentlist);

		lv_attendance.setVisibility(View.GONE);
		ll_Abscent = (LinearLayout) findViewById(R.id.ll_abscent);
		ll_Abscent.setVisibility(View.GONE);
		
		// Without a network nothing loads at start; a change on the radio group retries the
		// department or semester request.
		if(NetWorkStatus.getNetWorkStatus())
			GetDeptarmentList(m_strPartnerID,m_strAcademicYearID);
		else
			ShowToast(getString(R.string.netwrk_alert));

	}
	
	/**
	 * Report request (case 30) over the range m_strDate to m_strViewDate for the selected class,
	 * section and semester; the reply is rendered by ViewAttendanceList.
	 */
	protected void GetSubjectWiseAbsenteesforReport() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("StartDt",m_strDate);
		params.put("EndDt",m_strViewDate);
		params.put("ClassID",m_strClassID);
		params.put("SectionID",m_strSectionID);
		params.put("PartnerID",m_strPartnerID);
		params.put("AcademicYearID",m_strAcademicYearID);
		params.put("SemesterID",m_strSemesterID);
		
		// strArr holds the case code that onTaskComplete switches on, the endpoint URL built from
		// the SettingURL setting, and the parameters.
		String[] strArr = new String[3];
		strArr[0] = "30";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetSubjectWiseAbsenteesforReport/?";
		// The parameters travel as HashMap.toString() text, in the form {Key=value, ...} with no
		// fixed key order.
		strArr[2] = params.toString();

		setupTask(strArr);

	}

	private void GetDeptarmentList(String strPartnerID,String strAcademicYearID) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", strPartnerID);
		params.put("AcademicYearId", strAcademicYearID);
		
		
		String[] strArr = new String[3];
		strArr[0] = "44";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetDepartments/?";
		strArr[2] = params.toString();

		setupTask(strArr);
		
	}

	List<String> m_LstUserModules;
	public void getUserModules(){

		if(m_LstUserModules!=null)
			m_LstUserModules.clear();

		String strInput = m_appSettings.getAppSetting(m_strUserName+"_MODULES");

		// A null or empty setting leaves the list empty, so only the menu items that are always
		// added appear.
		if(strInput!=null&&!strInput.equalsIgnoreCase("")){

			if(strInput.contains(":")){
				// "Alerts: Events" becomes "Alerts" and "Events" after the trim of each part.
				String[] values = strInput.trim().split(":");

				if(values!=null&&values.length>0){
					for(String str:values){
						m_LstUserModules.add(str.trim());
					}
				}
			}else{

				// A value without a colon is added as one name, untrimmed.
				m_LstUserModules.add(strInput);
			}

		}

	}

	public void initialize()
	{

		TextView tv_class_at = (TextView)this.findViewById(R.id.textView1);
		tv_class_at.setTypeface(m_TypeFace);

		TextView tv_date = (TextView)this.findViewById(R.id.tv_date);
		tv_date.setTypeface(m_TypeFace);
		
		TextView tv_datev = (TextView)this.findViewById(R.id.tv_view_date);
		tv_datev.setTypeface(m_TypeFace);

		TextView tv_class = (TextView)this.findViewById(R.id.tv_class);
		tv_class.setTypeface(m_TypeFace);

		TextView tv_section = (TextView)this.findViewById(R.id.tv_section);
		tv_section.setTypeface(m_TypeFace);

		TextView tv_period = (TextView)this.findViewById(R.id.tv_period);
		tv_period.setTypeface(m_TypeFace);

		TextView tv_mark = (TextView)this.findViewById(R.id.tv_mark);
		tv_mark.setTypeface(m_TypeFace);

		TextView tv_view = (TextView)this.findViewById(R.id.tv_view);
		tv_view.setTypeface(m_TypeFace);

		TextView tv_getclass = (TextView)this.findViewById(R.id.tv_getclass);
		tv_getclass.setText("Section");
		tv_getclass.setTypeface(m_TypeFace);

		TextView tv_getsection = (TextView)this.findViewById(R.id.tv_getsection);
		tv_getsection.setTypeface(m_TypeFace);

		TextView tv_getTotal = (TextView)this.findViewById(R.id.tv_getTotal);
		tv_getTotal.setTypeface(m_TypeFace);

		TextView tv_dept = (TextView)this.findViewById(R.id.tv_dept);
		tv_dept.setTypeface(m_TypeFace);

		TextView tv_semister = (TextView)this.findViewById(R.id.tv_semister);
		tv_semister.setTypeface(m_TypeFace);
		
		TextView tv_subject = (TextView)this.findViewById(R.id.tv_subject);
		tv_subject.setTypeface(m_TypeFace);
		
		TextView tv_batch = (TextView)this.findViewById(R.id.tv_batch);
		tv_batch.setTypeface(m_TypeFace);
		
		ll_dept = (TableRow) this.findViewById(R.id.ll_dept);
		ll_semister = (TableRow) findViewById(R.id.ll_semister);
		tableRow5 = (TableRow) findViewById(R.id.tableRow5);
		
		rg_Option = (RadioGroup) findViewById(R.id.rg_option);
		
		RadioButton rd_regular = (RadioButton) findViewById(R.id.rd_regular);
		RadioButton rd_batch = (RadioButton) findViewById(R.id.rd_batch);
		
		rd_regular.setTypeface(m_TypeFace);
		rd_batch.setTypeface(m_TypeFace);
		
		
		rg_Option.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			
				if(checkedId == R.id.rd_regular){
					
					// Regular path: bDept is set, every dropdown text is blanked and the chain
					// restarts at the department list.
					bDept = true;
					
					// Clearing the adapter empties the class list it was built on.
					if(class_adapter!=null)
						class_adapter.clear();
					
					m_autoClass.setText("");
					m_autoSection.setText("");
					m_autoDept.setText("");
					m_autoPeriod.setText("");
					m_autoSemister.setText("");
					m_autoSubject.setText("");
					
					if(NetWorkStatus.getNetWorkStatus())
						GetDeptarmentList(m_strPartnerID,m_strAcademicYearID);
					else
						ShowToast(getString(R.string.netwrk_alert));
					
					ll_semister.setVisibility(View.VISIBLE);
					ll_dept.setVisibility(View.VISIBLE);
					m_periodRow.setVisibility(View.VISIBLE);
					tableRow5.setVisibility(View.VISIBLE);
					m_batchRow.setVisibility(View.GONE);
					m_classRow.setVisibility(View.VISIBLE);
					m_sectionRow.setVisibility(View.VISIBLE);

				}else if(checkedId == R.id.rd_batch){
					
					// Batch path: department, subject, class and section rows are hidden and the
					// batch row is shown.
					ll_dept.setVisibility(View.GONE);
					ll_semister.setVisibility(View.VISIBLE);
					m_periodRow.setVisibility(View.VISIBLE);
					tableRow5.setVisibility(View.GONE);
					m_classRow.setVisibility(View.GONE);
					m_sectionRow.setVisibility(View.GONE);
					m_batchRow.setVisibility(View.VISIBLE);
					
					m_autoPeriod.setText("");
					m_autoSemister.setText("");
					m_autoBatch.setText("");
					
					// bDept must be false before the semester reply arrives, because the semester
					// click in LoadDeptSemester reads it to pick GetBatchList over
					// LoadTeachingClasses.
					bDept = false;
					if(NetWorkStatus.getNetWorkStatus())
						GetSemesterList(m_strPartnerID);
					else
						ShowToast(getString(R.string.netwrk_alert));
					
				}
			}
		});
		
	}

	
	protected void GetSemesterList(String strPartnerID) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID",strPartnerID);
		
		String[] strArr = new String[3];
		strArr[0] = "47";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetSemesters/?";
		strArr[2] = params.toString();

		setupTask(strArr);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from both period clicks that open MarkAttendanceBatchRegular; on
		// success the class and section texts are cleared, the report list is hidden and the tabs
		// go back to their initial colors.
		if (resultCode == RESULT_OK) {
			if(requestCode == 1) {

				if(m_autoClass!=null){
					m_autoClass.setText("");
				}
				if(m_autoSection!=null){
					m_autoSection.setText("");
				}
				if(lv_attendance!=null){
					lv_attendance.setVisibility(View.GONE);
				}
				if(ll_Abscent!=null){
					ll_Abscent.setVisibility(View.GONE);
				}
				
				if(ll_mark!=null){
					ll_mark.setBackgroundResource(R.color.header_bg);
				}
				
				if(ll_view!=null){
					ll_view.setBackgroundResource(R.color.gray);
				}
				
				new NetWorkStatus(this);
			}
		}

		else if (resultCode == RESULT_CANCELED) {

			Log.d("RESULT", "CANCELLED");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{   
		// Only the back key is handled: the screen finishes with a slide animation and super's
		// answer is returned; every other key returns false without reaching super.
		boolean bBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{   
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			bBack = super.onKeyDown(keyCode, event);
		}    
		return bBack;         
	} 


	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		DatePickerDialog dpd = null;
		switch (id) 
		{
		case DATE_PICKER_ID:
			// open datepicker dialog for the attendance date
			dpd = new DatePickerDialog(AttendanceModulebatchregular.this, pickerListener, nYear, nMonth, nDay);
			break;


		case DATE_PICKER_ID_VIEW:
			// open datepicker dialog for the view date
			dpd = new DatePickerDialog(AttendanceModulebatchregular.this, pickerViewListener,  nVYear, nVMonth, nVDay);
			break;

		default:
			break;
		}

		// Both pickers share the same range from the FromDate and ToDate settings; a null bound
		// leaves that side open.
		if(m_FromDate!=null){
			long minMillis=m_FromDate.getTime();
			dpd.getDatePicker().setMinDate(minMillis);
		}
		if(m_ToDate!=null){
			long maxMillis=m_ToDate.getTime();
			dpd.getDatePicker().setMaxDate(maxMillis);
		}

		return dpd;
	}

	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// Stores the picked mark/start date and writes the label into whichever date field is
			// visible.
			nYear = selectedYear;
			nMonth = selectedMonth;
			nDay = selectedDay;
			
			EditText m_et_date_;
			
			// m_et_date is checked first, so the view field is only used when the mark field is
			// hidden.
			if(m_et_date.getVisibility()==View.VISIBLE)
				m_et_date_ = m_et_date;
			else
				m_et_date_ = m_et_date_view;
			
			m_et_date.setError(null);
			// set selected date into textview
			m_strDate = nMonth+1+"/"+nDay+"/"+nYear;
			// Picking month index 2 and day 7 gives m_strDate "3/7/" plus the year; only when that
			// equals m_strTodayDate is the label wrapped in "Today ( ... )".
			if(m_strDate.equalsIgnoreCase(m_strTodayDate))
			{
				String s = nDay+"-"+months[nMonth]+"-"+nYear;
				m_et_date_.setText("Today ( "+s+" )");
			}
			else{
				m_et_date_.setText((nDay)+"-"+months[nMonth]+"-"+(nYear));
			}   

		}
	};
	
	private DatePickerDialog.OnDateSetListener pickerViewListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// Stores the picked end date used as EndDt by the report request and by the details
			// screen.
			nVYear = selectedYear;
			nVMonth = selectedMonth;
			nVDay = selectedDay;

			m_et_date_view.setError(null);
			// set selected date into textview
			m_strViewDate = nVMonth+1+"/" + nVDay + "/" + nVYear;
			// Same labelling rule as the mark date, compared against the fixed m_strTodayDate.
			if(m_strViewDate.equalsIgnoreCase(m_strTodayDate))
			{

				String s = nVDay+"-"+months[nVMonth]+"-"+nVYear;
				m_et_date_view.setText("Today ( "+s+" )");

			}
			else{
				m_et_date_view.setText((nVDay)+"-"+months[nVMonth]+"-"+(nVYear));
			}    
		}
	};

	public boolean diffDays(String strFirst, Date strLast)
	{
		boolean bOk = false;
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
		Date date1;
		try 
		{
			date1 = (Date)formatter.parse(strFirst);

			long diff = date1.getTime() - strLast.getTime();

			// Integer division truncates toward zero: 36 hours after strLast gives 1 and false, 23
			// hours after gives 0 and true, and any earlier date gives a negative value and true.
			long diffDays = diff / (24 * 60 * 60 * 1000);
			if(diffDays > 0)
			{
				bOk = false;
			}
			else
			{
				bOk = true;
			}
		}
		catch (Exception e) {  }
		// A parse failure or null strLast throws inside the try, so the result stays false.
		return bOk;
	}


	/**
	 * Returns null if the text is null or not in "dd MMM yyyy". The month abbreviation is matched
	 * in English, as in diffDays.
	 */
	public Date convertStringToDate(String dateString)
	{
		Date date = null;

		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
		try {
			// DateFormat.parse(String) ignores any text left after a full match, so extra trailing
			// characters still yield a date.
			date = df.parse(dateString);
		} catch (Exception ex){
			System.out.println(ex);
		}
		return date;
	}

	public void LoadTeachingClasses() {

		String strClassIds = m_appSettings.getAppSetting("TeachingClassIds");
		String strClassNames = m_appSettings.getAppSetting("TeachingClassNames");

		// One trailing comma is removed before splitting, so "4,9," and "A,B," become the pairs 4
		// with A and 9 with B.
		if(strClassIds!=null&&!strClassIds.equalsIgnoreCase(""))
			if(strClassIds.endsWith(","))
				strClassIds = strClassIds.substring(0, strClassIds.length() - 1);

		if(strClassNames!=null&&!strClassNames.equalsIgnoreCase(""))
			if(strClassNames.endsWith(","))
				strClassNames = strClassNames.substring(0, strClassNames.length() - 1);

		if(strClassIds!=null&&!strClassIds.equalsIgnoreCase("")&&strClassNames!=null&&!strClassNames.equalsIgnoreCase("")){

			String[] Ids = strClassIds.split(",");
			String[] Names = strClassNames.split(",");

			if(Ids!=null&&Ids.length>0&&Names!=null&&Names.length>0){

				m_lst_teachingclasses = new ArrayList<>();

				for (int i = 0; i < Ids.length; i++) {

					// Each class gets a fresh map with "ClassId" and "ClassName", the keys
					// spinnerValues reads on click.
					m_hshMap = new HashMap<>();  

					m_hshMap.put("ClassId", Ids[i].trim());
					m_hshMap.put("ClassName", Names[i].trim());

					// m_lstClassNames and m_lstClassItems are not cleared here, so they accumulate
					// across calls and keep the first map stored for a name.
					if(!m_lstClassNames.contains(Names[i].trim())){

						m_lstClassNames.add(Names[i].trim());
						m_lst_teachingclasses.add(Names[i].trim());
						m_lstClassItems.put(Names[i].trim(),m_hshMap);
					}
					// Adds a name already known from an earlier call, so the fresh teaching list
					// still holds each class once.
					if(m_lst_teachingclasses!=null&&!m_lst_teachingclasses.contains(Names[i].trim())){
						m_lst_teachingclasses.add(Names[i].trim());
					}
				}
				spinnerValues();
			}

		}
		else{

				// Shown when either setting is empty; the class dropdown keeps whatever adapter it
				// had.
				m_alert.ShowToast("No Teaching Classes for this Staff");
		}
	}
	
	private void GetClasses(String m_strPartnerID) {

		HashMap<String, String> params = new HashMap<>();
		params.put("PartnerID", m_strPartnerID);
		
		
		String[] strArr = new String[3];
		strArr[0] = "25";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"LoadClasses/?";
		strArr[2] = params.toString();

		setupTask(strArr);
		
	}

	public void setupTask(String[] strArr)
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		if (task.isCancelled())
		{
			ShowToast(getString(R.string.task_cancelled));
		} 
		else 
		{
			try 
			{
				// The case is read from the task that completed, which may have been retained
				// across a configuration change.
				int nCase = ((KYCTask) task).m_nCase;
				// The raw result goes through convertStandardJSONString before the empty and JSON
				// checks.
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());

				if(strResult == null || strResult.equalsIgnoreCase("")){
					m_alert.showAlert("Alert", "Server Problem");
				}else{
					if(m_appSettings.isJSONValid(strResult)){

						JSONObject jObj = new JSONObject(strResult);

					
						if (nCase==25)
						{
							if(m_lstClassNames!=null)
								m_lstClassNames.clear();

							if(m_lstClassItems!=null)
								m_lstClassItems.clear();

							// Cases 25 and 26 read the "Table1" array; the other cases read
							// "Table", except 52.
							JSONArray jArr = jObj.getJSONArray("Table1");

							for (int i = 0; i < jArr.length(); i++)
							{
								m_hshMap = new HashMap<>();
								JSONObject jj = jArr.getJSONObject(i);
								@SuppressWarnings("unchecked")
								Iterator<String> itr = jj.keys();

								while(itr.hasNext())
								{
									String key = itr.next();
									// getString turns numbers and booleans into text too, so every
									// map value is a String.
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}

								if (!m_lstClassNames.contains(jj.getString("ClassName"))) 
								{
									m_lstClassNames.add(jj.getString("ClassName"));
									m_lstClassItems.put(jj.getString("ClassName"), m_hshMap);

								}

							}

						}
						else if (nCase==26)
						{

							// Case 26 rows are keyed by SectionName; spinnerSectionValues binds
							// them only on the batch path.
							if(m_lstSectionNames!=null)
								m_lstSectionNames.clear();

							if(m_lstSectionItems!=null)
								m_lstSectionItems.clear();

							JSONArray jArr = jObj.getJSONArray("Table1");

							for (int i = 0; i < jArr.length(); i++)
							{

								m_hshMap = new HashMap<>();

								JSONObject jj = jArr.getJSONObject(i);
								@SuppressWarnings("unchecked")
								Iterator<String> itr = jj.keys();


								while(itr.hasNext())
								{
									String key = itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}

								if (!m_lstSectionNames.contains(jj.getString("SectionName"))) 
								{
									m_lstSectionNames.add(jj.getString("SectionName"));
									m_lstSectionItems.put(jj.getString("SectionName"), m_hshMap);

								}

							}
							spinnerSectionValues();



						}else if (nCase==27)
						{

							// Case 27 builds bookmark labels for BookmarkAdapter.
							if(m_lstBookmark!=null)
								m_lstBookmark.clear();

							if(m_lstBookmarksItems!=null)
								m_lstBookmarksItems.clear();

							JSONArray jArr = jObj.getJSONArray("Table");

							for (int i = 0; i < jArr.length(); i++)
							{
								m_hshMap = new HashMap<>();
								JSONObject jj = jArr.getJSONObject(i);
								@SuppressWarnings("unchecked")
								Iterator<String> itr = jj.keys();

								while(itr.hasNext())
								{
									String key = itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}
								// Every parsed bookmark is flagged "true", so BookmarkAdapter
								// shows them all as filled stars.
								m_hshMap.put("IsBookmark", "true");

								if (!m_lstBookmarksItems.containsKey(jj.getString("ClassName"))) 
								{
									// Labels take the form "ClassName - SectionName" and key
									// m_lstBookmarksItems.
									m_lstBookmark.add(jj.getString("ClassName")+" - "+jj.getString("SectionName"));
									m_lstBookmarksItems.put(jj.getString("ClassName")+" - "+jj.getString("SectionName"), m_hshMap);
								}
							}
						}
						else
							if (nCase==30)
							{
								// Case 30 is shared by GetSubjectWiseAbsenteesforReport and
								// GetAllClassesAttendance, so both replies must carry the seven
								// fields joined below.
								if(m_lstAttendance!=null)
									m_lstAttendance.clear();

								if(m_lstSearchAttendance!=null)
									m_lstSearchAttendance.clear();

								JSONArray jArr = jObj.getJSONArray("Table");

								for (int i = 0; i < jArr.length(); i++) {
									JSONObject jj = jArr.getJSONObject(i);

									// Field order matters: ViewAttendanceList and the row click
									// read index 0 class, 1 section, 2 class id, 3 subject, 4
									// total periods, 5 section id and 6 subject id.
									m_lstAttendance.add(jj.getString("ClassName")+":"+jj.getString("SectionName")+":"+jj.getString("ClassId")+":"+jj.getString("SubjectName")+":"+jj.getString("TotalPeriods")+":"+jj.getString("SectionId")+":"+jj.getString("subjectID"));
									m_lstSearchAttendance.add(jj.getString("ClassName")+":"+jj.getString("SectionName")+":"+jj.getString("ClassId")+":"+jj.getString("SubjectName")+":"+jj.getString("TotalPeriods")+":"+jj.getString("SectionId")+":"+jj.getString("subjectID"));
								}
								// The rows are rebuilt for every reply, so an empty table clears the old ones.
								ViewAttendanceList();
								// The toast comes after the (empty) redraw, so the old rows are
								// already gone when it shows.
								if(m_lstAttendance.size()==0)
								{
									m_alert.ShowToast("No Teaching Classes for this Staff");
								}
							}else if(nCase==44)
								{
								
								// Case 44: departments keyed by DeptName; the dropdown is rebound
								// only when at least one arrived.
								if(m_lstDepartment!=null)
									m_lstDepartment.clear();

								if(m_lstDepartmentItems!=null)
									m_lstDepartmentItems.clear();

								JSONArray jArr = jObj.getJSONArray("Table");

								for (int i = 0; i < jArr.length(); i++)
								{
									m_hshMap = new HashMap<>();
									JSONObject jj = jArr.getJSONObject(i);
									@SuppressWarnings("unchecked")
									Iterator<String> itr = jj.keys();

									while(itr.hasNext())
									{
										String key = itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}

									if (!m_lstDepartmentItems.containsKey(jj.getString("DeptName")))
									{
										m_lstDepartment.add(jj.getString("DeptName"));
										m_lstDepartmentItems.put(jj.getString("DeptName"), m_hshMap);

									}

								}

								if (m_lstDepartment != null && m_lstDepartment.size() > 0){
										ViewDepartmentList(m_lstDepartment);
								}

							
							}
								else if(nCase==45){
								
								// Case 45: classes keyed by ClassName, bound through
								// LoadDeptClasses.
								if(m_lstDeptClasses!=null)
									m_lstDeptClasses.clear();

								if(m_lstDeptClassesItems!=null)
									m_lstDeptClassesItems.clear();

								JSONArray jArr = jObj.getJSONArray("Table");

								for (int i = 0; i < jArr.length(); i++)
								{
									m_hshMap = new HashMap<>();
									JSONObject jj = jArr.getJSONObject(i);
									@SuppressWarnings("unchecked")
									Iterator<String> itr = jj.keys();

									while(itr.hasNext())
									{
										String key = itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}

									if (!m_lstDeptClassesItems.containsKey(jj.getString("ClassName")))
									{
										m_lstDeptClasses.add(jj.getString("ClassName"));
										m_lstDeptClassesItems.put(jj.getString("ClassName"), m_hshMap);

									}

								}

								if (m_lstDeptClasses != null && m_lstDeptClasses.size() > 0){

									LoadDeptClasses(m_lstDeptClasses);
								}

							}else if(nCase==47){
								// Case 47: semesters keyed by "SemisterName", spelled as the reply
								// sends it.
								if(m_lstSemester!=null)
									m_lstSemester.clear();

								if(m_lstSemesterItems!=null)
									m_lstSemesterItems.clear();

								JSONArray jArr = jObj.getJSONArray("Table");

								for (int i = 0; i < jArr.length(); i++)
								{
									m_hshMap = new HashMap<>();
									JSONObject jj = jArr.getJSONObject(i);
									@SuppressWarnings("unchecked")
									Iterator<String> itr = jj.keys();

									while(itr.hasNext())
									{
										String key = itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}

									if (!m_lstSemesterItems.containsKey(jj.getString("SemisterName")))
									{
										m_lstSemester.add(jj.getString("SemisterName"));
										m_lstSemesterItems.put(jj.getString("SemisterName"), m_hshMap);

									}

								}

								if (m_lstSemester != null && m_lstSemester.size() > 0){

									LoadDeptSemester(m_lstSemester);
								}


							}else if(nCase==48){


								// Case 48: sections keyed by SectionName, bound through
								// LoadDeptSection.
								if(m_lstDeptSection!=null)
									m_lstDeptSection.clear();

								if(m_lstDeptSectionItems!=null)
									m_lstDeptSectionItems.clear();

								JSONArray jArr = jObj.getJSONArray("Table");

								for (int i = 0; i < jArr.length(); i++)
								{
									m_hshMap = new HashMap<>();
									JSONObject jj = jArr.getJSONObject(i);
									@SuppressWarnings("unchecked")
									Iterator<String> itr = jj.keys();

									while(itr.hasNext())
									{
										String key = itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}

									if (!m_lstDeptSectionItems.containsKey(jj.getString("SectionName")))
									{
										m_lstDeptSection.add(jj.getString("SectionName"));
										m_lstDeptSectionItems.put(jj.getString("SectionName"), m_hshMap);

									}

								}

								if (m_lstDeptSection != null && m_lstDeptSection.size() > 0){

									LoadDeptSection(m_lstDeptSection);
								}

							}else if(nCase==49){


								// Case 49: department periods keyed by lower-case "periodName",
								// unlike the batch reply's "PeriodName".
								if(m_lstDeptPeriods!=null)
									m_lstDeptPeriods.clear();

								if(m_lstDeptPeriodsItems!=null)
									m_lstDeptPeriodsItems.clear();

								JSONArray jArr = jObj.getJSONArray("Table");

								for (int i = 0; i < jArr.length(); i++)
								{
									m_hshMap = new HashMap<>();
									JSONObject jj = jArr.getJSONObject(i);
									@SuppressWarnings("unchecked")
									Iterator<String> itr = jj.keys();

									while(itr.hasNext())
									{
										String key = itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}

									if (!m_lstDeptPeriodsItems.containsKey(jj.getString("periodName")))
									{
										m_lstDeptPeriods.add(jj.getString("periodName"));
										m_lstDeptPeriodsItems.put(jj.getString("periodName"), m_hshMap);

									}

								}

								if (m_lstDeptPeriods != null && m_lstDeptPeriods.size() > 0){

									LoadDeptPeriods(m_lstDeptPeriods);
								}


							}else if(nCase==50){


								// Case 50: subjects keyed by SubjectName, bound through
								// LoadDeptSubject.
								if(m_lstDeptSubject!=null)
									m_lstDeptSubject.clear();

								if(m_lstDeptSubjectItems!=null)
									m_lstDeptSubjectItems.clear();

								JSONArray jArr = jObj.getJSONArray("Table");

								for (int i = 0; i < jArr.length(); i++)
								{
									m_hshMap = new HashMap<>();
									JSONObject jj = jArr.getJSONObject(i);
									@SuppressWarnings("unchecked")
									Iterator<String> itr = jj.keys();

									while(itr.hasNext())
									{
										String key = itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}

									if (!m_lstDeptSubjectItems.containsKey(jj.getString("SubjectName")))
									{
										m_lstDeptSubject.add(jj.getString("SubjectName"));
										m_lstDeptSubjectItems.put(jj.getString("SubjectName"), m_hshMap);

									}

								}

								if (m_lstDeptSubject != null && m_lstDeptSubject.size() > 0){

									LoadDeptSubject(m_lstDeptSubject);
								}

							}else if(nCase==51){


								// Case 51: batches keyed by BatchName, bound through LoadBatches.
								if(m_lstBatch!=null)
									m_lstBatch.clear();

								if(m_lstBatchItems!=null)
									m_lstBatchItems.clear();

								JSONArray jArr = jObj.getJSONArray("Table");

								for (int i = 0; i < jArr.length(); i++)
								{
									m_hshMap = new HashMap<>();
									JSONObject jj = jArr.getJSONObject(i);
									@SuppressWarnings("unchecked")
									Iterator<String> itr = jj.keys();

									while(itr.hasNext())
									{
										String key = itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}

									if (!m_lstBatchItems.containsKey(jj.getString("BatchName")))
									{
										m_lstBatch.add(jj.getString("BatchName"));
										m_lstBatchItems.put(jj.getString("BatchName"), m_hshMap);

									}

								}

								if (m_lstBatch != null && m_lstBatch.size() > 0){

									LoadBatches(m_lstBatch);
								}

							}else if(nCase==52){


								// Case 52: batch periods keyed by "PeriodName".
								if(m_lstBatchPeriods!=null)
									m_lstBatchPeriods.clear();

								if(m_lstBatchPeriodsItems!=null)
									m_lstBatchPeriodsItems.clear();

								// the periods come in the first array of the response, whatever its key
								Iterator<String> iter = jObj.keys();
								// A reply object with no keys makes next() throw, which the outer
								// catch prints.
								String jsonArraykey = iter.next();
								JSONArray jArr = jObj.getJSONArray(jsonArraykey);

								for (int i = 0; i < jArr.length(); i++)
								{
									m_hshMap = new HashMap<>();
									JSONObject jj = jArr.getJSONObject(i);
									@SuppressWarnings("unchecked")
									Iterator<String> itr = jj.keys();

									while(itr.hasNext())
									{
										String key = itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}

									if (!m_lstBatchPeriodsItems.containsKey(jj.getString("PeriodName")))
									{
										m_lstBatchPeriods.add(jj.getString("PeriodName"));
										m_lstBatchPeriodsItems.put(jj.getString("PeriodName"), m_hshMap);

									}

								}

								if (m_lstBatchPeriods != null && m_lstBatchPeriods.size() > 0){

									LoadBatchePeroids(m_lstBatchPeriods);
								}

							}
					}else{
						// Text that is not valid JSON is shown raw in an alert, except for case
						// 27, which gets a fixed toast.
						if(nCase == 27){
							m_alert.ShowToast("Please Select Class and Section to mark Attendance");
						}
						else
							m_alert.showAlert("Alert", strResult);
					}
				}

			} catch (Exception e) {
				// Any parse error, such as a missing key, is only printed; lists cleared earlier
				// in that branch stay cleared.
				e.printStackTrace();
			}

		}

	}


	private void LoadBatchePeroids(final List<String> lstBatchPeriods) {

		ArrayAdapter<String> periods_Adapter = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstBatchPeriods);
		// Only bound on the batch path, so a late reply after switching to regular does not
		// replace the department period handler.
		if(!bDept){
			m_autoPeriod.setAdapter(periods_Adapter);
			m_autoPeriod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The position indexes m_lstBatchPeriods, the same list the adapter was built
					// on.
					HashMap<String ,String> m_hshPeriodsMap=m_lstBatchPeriodsItems.get(m_lstBatchPeriods.get(position));
					if(m_hshPeriodsMap!=null){

						m_strPeriodID = m_hshPeriodsMap.get("PeriodID");
						
						Intent intent = new Intent(AttendanceModulebatchregular.this, MarkAttendanceBatchRegular.class);
						// "Department" is false here and no ClassID or YearID extra is sent, which
						// is how the mark screen receives a batch selection.
						intent.putExtra("Department", bDept);
						intent.putExtra("LoginUserId", m_strUserName);
						intent.putExtra("PatnerUserId", m_appSettings.getAppSetting("PartnerUserId"));
						intent.putExtra("PeriodsID", m_strPeriodID);
						intent.putExtra("AttDate", m_strDate);
						intent.putExtra("SubjectID", m_strSubjectId);
						intent.putExtra("PartnerID", m_strPartnerID);
						intent.putExtra("AcademicYearId", m_strAcademicYearID);
						intent.putExtra("SemesterID", m_strSemesterID);
						intent.putExtra("BatchID", m_strBatchId);

						// Request code 1 is what onActivityResult checks before resetting the
						// form.
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}
				}
			});

			m_autoPeriod.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					m_autoPeriod.showDropDown();
					return false;
				}
			});



		}
	}

	private void LoadBatches(final List<String> lstBatch) {

		ArrayAdapter<String> periods_Adapter = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstBatch);
		
			m_autoBatch.setAdapter(periods_Adapter);
			m_autoBatch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					HashMap<String ,String> m_hshPeriodsMap=m_lstBatchItems.get(m_lstBatch.get(position));
					if(m_hshPeriodsMap!=null){
						// Key spellings "BatchId" and "SubjectID" must match the case 51 reply
						// exactly.
						m_strBatchId = m_hshPeriodsMap.get("BatchId");
						m_strSubjectId = m_hshPeriodsMap.get("SubjectID");
						GetBatchPeriods(m_strBatchId,m_strSubjectId,m_strDate,m_strPartnerID,m_strAcademicYearID,m_strSemesterID);
					}
				}
			});

			m_autoBatch.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					m_autoBatch.showDropDown();
					return false;
				}
			});



		
	}
	protected void GetBatchPeriods(String strBatchId, String strSubjectId,String date,String strPartnerID,String strAcademicYearId,String strSemesterID) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("BatchId",m_strBatchId);
		params.put("SubjectId",m_strSubjectId);
		params.put("AttDate",m_strDate);
		params.put("PartnerID",m_strPartnerID);
		params.put("AcademicYearID",m_strAcademicYearID);
		params.put("SemesterID",m_strSemesterID);

		String[] strArr = new String[3];
		strArr[0] = "52";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetPeriodsOfBatch/?";
		strArr[2] = params.toString();

		setupTask(strArr);

	}

	private void LoadDeptSubject(final List<String> lstDeptSubject) {

		ArrayAdapter<String> periods_Adapter = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDeptSubject);
		m_autoSubject.setAdapter(periods_Adapter);
		m_autoSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String ,String> m_hshPeriodsMap=m_lstDeptSubjectItems.get(m_lstDeptSubject.get(position));
				if(m_hshPeriodsMap!=null){
					m_strSubjectId = m_hshPeriodsMap.get("SubjectId");
					// The section ID is passed in the year slot and sent as YearID.
					GetDeptPeriods(m_strClassID,m_strSectionID,m_strPartnerID,m_strAcademicYearID,m_strSemesterID);
				}
			}
		});

		m_autoSubject.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoSubject.showDropDown();
				return false;
			}
		});


	}

	private void LoadDeptPeriods(final List<String> lstDeptPeriods) {

		ArrayAdapter<String> periods_Adapter = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDeptPeriods);
		m_autoPeriod.setAdapter(periods_Adapter);
		m_autoPeriod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String ,String> m_hshPeriodsMap=m_lstDeptPeriodsItems.get(m_lstDeptPeriods.get(position));
				if(m_hshPeriodsMap!=null){
					m_strPeriodID = m_hshPeriodsMap.get("PeriodId");
					System.out.println("Period ID"+m_strPeriodID);
					if(bDept){
						
						// In view mode the chain ends here with the report for the chosen class,
						// section and semester over the two picked dates.
						if(bView)
							GetSubjectWiseAbsenteesforReport();
						else{
						System.out.println("Attendence data   "+m_appSettings.getAppSetting("PartnerUserId"));
						Intent intent = new Intent(AttendanceModulebatchregular.this, MarkAttendanceBatchRegular.class);
						intent.putExtra("Department", bDept);
						intent.putExtra("LoginUserId", m_strUserName);
						intent.putExtra("PatnerUserId", m_appSettings.getAppSetting("PartnerUserId"));
						intent.putExtra("PeriodsID", m_strPeriodID);
						intent.putExtra("ClassID", m_strClassID);
						intent.putExtra("AttDate", m_strDate);
						// The mark screen receives the section ID under the "YearID" key, matching
						// how the requests in this class send it.
						intent.putExtra("YearID", m_strSectionID);
						intent.putExtra("SubjectID", m_strSubjectId);
						intent.putExtra("PartnerID", m_strPartnerID);
						intent.putExtra("AcademicYearId", m_strAcademicYearID);
						intent.putExtra("SemesterID", m_strSemesterID);
						intent.putExtra("DepartmentID", m_strDeptID);

						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						}
					}

				}
			}
		});

		m_autoPeriod.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoPeriod.showDropDown();
				return false;
			}
		});


	}

	private void LoadDeptSection(final List<String> lstDeptSection) {

		if(Section_Adapter!=null)
			Section_Adapter.clear();

		// The adapter gets a copy, so clearing the old adapter above never empties
		// m_lstDeptSection itself.
		Section_Adapter = new ArrayAdapter<String>(AttendanceModulebatchregular.this, android.R.layout.simple_list_item_1, new ArrayList<String>(lstDeptSection));

		// On the batch path the reply is parsed but not bound here.
		if(bDept){
			m_autoSection.setAdapter(Section_Adapter);
			m_autoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{

					HashMap<String, String> m_hshSectionMap = m_lstDeptSectionItems.get(m_lstDeptSection.get(position));
					if (m_hshSectionMap != null)
					{
						m_strSectionID = m_hshSectionMap.get("SectionID");
						GetDeptSubject(m_strPartnerID,m_strSectionID);

					}
				}
			});

			m_autoSection.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					m_autoSection.showDropDown();
					return false;
				}
			});
		}


	}

	private void LoadDeptSemester(final List<String> lstSemester) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstSemester);
		m_autoSemister.setAdapter(adapter);
		m_autoSemister.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String, String> m_hshSemisterMap = m_lstSemesterItems.get(m_lstSemester.get(position));
				if (m_hshSemisterMap != null)
				{
					// If the name has no row, m_strSemesterID keeps its previous value.
					m_strSemesterID = m_hshSemisterMap.get("SemisterId");
				}

				m_autoClass.setText("");

				if(bDept){
					LoadTeachingClasses();
				}else{
					GetBatchList(m_strPartnerID,m_strAcademicYearID,m_strSemesterID);
				}
			}
		});
		m_autoSemister.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSemister.showDropDown();
				return false;
			}
		});

	}

	

	protected void GetBatchList(String strPartnerID,String strAcademicYearID,String strSemesterID){
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID",m_strPartnerID);
		params.put("AcademicYearID",m_strAcademicYearID);
		params.put("SemesterID",m_strSemesterID);

		String[] strArr = new String[3];
		strArr[0] = "51";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetBatches/?";
		strArr[2] = params.toString();

		setupTask(strArr);
		
	}
	private void LoadDeptClasses(final List<String> lstDeptClasses) {

		class_adapter = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDeptClasses);
		if(bDept){
			m_autoClass.setAdapter(class_adapter);
			m_autoClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					HashMap<String, String> m_hshDeptClassMap=m_lstDeptClassesItems.get(m_lstDeptClasses.get(position));

					if(m_hshDeptClassMap!=null){
						m_strClassID = m_hshDeptClassMap.get("ClassID");

						GetSectionsFromDept(m_strPartnerID, m_strClassID,m_strSemesterID);
					}

				}
			});
			m_autoClass.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					m_autoClass.showDropDown();
					return false;
				}
			});
		}
	}
	 protected void GetDeptSubject(String strPartnerID, String strYearID) {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PartnerID",m_strPartnerID);
			params.put("YearID",strYearID);
			
			
			String[] strArr = new String[3];
			strArr[0] = "50";
			strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetCollegeSubjects/?";
			strArr[2] = params.toString();

			setupTask(strArr);
			
		}
	 protected void GetSectionsFromDept(String strPartnerID, String strClassID,String strSemesterID) {

			m_strClassID = strClassID;
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ClassID",strClassID);
			params.put("PartnerID",m_strPartnerID);
			params.put("SemesterID",m_strSemesterID);
			
			

			String[] strArr = new String[3];
			strArr[0] = "48";
			strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetCollegeYears/?";
			strArr[2] = params.toString();

			setupTask(strArr);
			
		}

	 protected void GetDeptPeriods(String strClassID, String stryearId,
			String strPartnerID, String strAcademicYearID, String strSemesterID) {
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ClassID",m_strClassID);
			params.put("YearID",stryearId);
			params.put("PartnerID",strPartnerID);
			params.put("AcademicYearId",strAcademicYearID);
			params.put("SemesterID",strSemesterID);
			params.put("AttDate",m_strDate);
			
			String[] strArr = new String[3];
			strArr[0] = "49";
			strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetPeriods/?";
			strArr[2] = params.toString();

			setupTask(strArr);
			
		}
	
	private void ViewDepartmentList(List<String> lstDepartment) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AttendanceModulebatchregular.this, R.layout.spinner_row, R.id.textView1, lstDepartment);
		m_autoDept.setAdapter(adapter);
		m_autoDept.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// m_hshDeptMap keeps the full row of the last chosen department.
				m_hshDeptMap = m_lstDepartmentItems.get(m_lstDepartment.get(position));
				if(m_hshDeptMap!=null){
					m_strDeptID = m_hshDeptMap.get("DeptID");

					m_autoClass.setText("");
					m_autoSection.setText("");
					m_autoPeriod.setText("");
					m_autoSemister.setText("");
					m_autoSubject.setText("");
					
					GetSemesterList(m_strPartnerID);
				}
			}
		});
		m_autoDept.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoDept.showDropDown();
				return false;
			}
		});

	}

	protected void GetClassesFromDept(String strPartnerID, String strDeptID) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID",strPartnerID);
		params.put("DepartmentID",strDeptID);
		String[] strArr = new String[3];
		strArr[0] = "45";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetCollegeClasses/?";
		strArr[2] = params.toString();

		setupTask(strArr);
	}

	private void ViewAttendanceList() {

		lv_attendance.setVisibility(View.GONE);

		LinearLayout ll_attendance = (LinearLayout) findViewById(R.id.ll_abscentlist);

		// Old rows are removed first, so an empty list leaves the area blank.
		ll_attendance.removeAllViews();

		if(m_lstSearchAttendance.size()>0)
		{
			for(int i=0;i<m_lstSearchAttendance.size();i++)
			{

				LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = vi.inflate(R.layout.abscent_row, null,true);

				// The row's index is kept as a String tag and read back on click.
				view.setTag(""+i);
				
				TextView tv_getclass =(TextView) view.findViewById(R.id.tv_getclass);
				TextView tv_getsection =(TextView) view.findViewById(R.id.tv_getsection);
				TextView tv_getTotal =(TextView) view.findViewById(R.id.tv_getTotal);
				LinearLayout  tv_getPresent =(LinearLayout) view.findViewById(R.id.ll_getPresent);
				LinearLayout  tv_getAbsent =(LinearLayout) view.findViewById(R.id.ll_getAbsent);
				// Present and absent columns are hidden; this report shows only class, subject and
				// total periods.
				tv_getPresent.setVisibility(View.GONE);
				tv_getAbsent.setVisibility(View.GONE);
				
				try{

					String strPos = m_lstSearchAttendance.get(i);
					String[] values = strPos.split(":");
					
					// A colon inside any field splits into more than seven parts, and that row's
					// texts then stay as inflated.
					if(values.length==7){
						tv_getclass.setText(values[0]);
						tv_getclass.setTypeface(m_TypeFace);
						tv_getsection.setText(values[3]);
						tv_getsection.setTypeface(m_TypeFace);
						tv_getTotal.setText(values[4]);
						tv_getTotal.setTypeface(m_TypeFace);
					}
					
					tv_getclass.setTypeface(m_TypeFace);
					tv_getsection.setTypeface(m_TypeFace);
					tv_getTotal.setTypeface(m_TypeFace);
					
					view.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) {
							// The index is looked up in m_lstSearchAttendance at click time, not
							// when the row was built.
							String strPos = (String)view.getTag();
							int nPos = Integer.parseInt(strPos);
							System.out.println("Values : : "+nPos);
							System.out.println("m_lstSearchAttendance : : "+m_lstSearchAttendance);
							String[] values = m_lstSearchAttendance.get(nPos).split(":");
							System.out.println("Values : : "+values);
							
							// The shared m_hshMap field gates navigation, so a row only opens
							// details after some row map or teaching class has been stored there.
							if(m_hshMap!=null&&m_hshMap.size()>0){

								Intent intent = new Intent(AttendanceModulebatchregular.this, AttendanceDetails.class);
								intent.putExtra("PartnerID", m_strPartnerID);
								
								intent.putExtra("StartDt",m_strDate);
								intent.putExtra("EndDt",m_strViewDate);
								
								intent.putExtra("AcademicYearId", m_strAcademicYearID);
								intent.putExtra("SemesterID", m_strSemesterID);

								intent.putExtra("facultyUserid", m_strUserName);
								// With seven fields the details screen gets class and section
								// names, both IDs and the subject ID.
								if(values.length==7){
									intent.putExtra("ClassName", values[0]);
									intent.putExtra("SectionName", values[1]);
									intent.putExtra("SectionId", values[5]); 
									intent.putExtra("ClassId", values[2]); 
									System.out.println("ClassID"+values[2]);
									
									intent.putExtra("SubjectsId", values[6]); 
									startActivity(intent);
									overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
								}
							}
						}
					});

					ll_attendance.addView(view); 
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

		}else{
			ll_attendance.removeAllViews();
		}

	}


	public void ShowToast(String strMsg){
		// Short toast bound to this Activity.
		Toast.makeText(AttendanceModulebatchregular.this, strMsg, Toast.LENGTH_SHORT).show();
	}

	public class BookmarkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_lstBookmark.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) 
		{

			// A fresh row is inflated on each call; rowView is not reused.
			View view = (View) getLayoutInflater().inflate(R.layout.bookmark_row, parent,false);
			TextView id =(TextView) view.findViewById(R.id.tv_classname);
			ImageView image =(ImageView) view.findViewById(R.id.ratingBar1);

			HashMap<String, String> map = m_lstBookmarksItems.get(m_lstBookmark.get(position));

			id.setText(m_lstBookmark.get(position));
			id.setTypeface(m_TypeFace);
			// The map for each label has to exist and carry IsBookmark, which case 27 always sets.
			if(map.get("IsBookmark").equalsIgnoreCase("true"))
				image.setBackgroundResource(R.drawable.star_filled);
			else
				image.setBackgroundResource(R.drawable.star);


			return view;
		}

	}

	public class AttendanceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_lstSearchAttendance.size();
		}

		@Override
		public Object getItem(int name) {
			return name;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int maPos,View convertView, ViewGroup parent) 
		{

			View view1 = (View) getLayoutInflater().inflate(R.layout.abscent_row, null, true);

			TextView tv_getclass =(TextView) view1.findViewById(R.id.tv_getclass);
			TextView tv_getsection =(TextView) view1.findViewById(R.id.tv_getsection);
			TextView tv_getTotal =(TextView) view1.findViewById(R.id.tv_getTotal);

			String strPos = m_lstSearchAttendance.get(maPos);
			
			String[] values = strPos.split(":");

			if(values.length==7){
				tv_getclass.setText(values[0]);
				tv_getclass.setTypeface(m_TypeFace);
				tv_getsection.setText(values[3]);
				tv_getsection.setTypeface(m_TypeFace);
				tv_getTotal.setText(values[4]);
				tv_getTotal.setTypeface(m_TypeFace);
			}

			return view1;
		}

	}

	public String IsBookmark(String strInput){

		if(m_lstBookmarksItems!=null){
			HashMap<String, String> map =  m_lstBookmarksItems.get(strInput);

			if(map!=null)
				return map.get("IsBookmark");
		}

		return "";
	}

	public void spinnerValues()
	{



		// Clearing the previous adapter empties the list it was built on before the new one is
		// made.
		if(class_adapter != null){
			class_adapter.clear();
		}

		class_adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1, m_lst_teachingclasses);
		if(!bDept || bDept){
			m_autoClass.setAdapter(class_adapter);
			class_adapter.notifyDataSetChanged();
			class_adapter.setNotifyOnChange(true);
			// A threshold of 1 plus TYPE_NULL means the list opens from the touch listener below
			// rather than from typed text.
			m_autoClass.setThreshold(1);
			m_autoClass.setSingleLine();
			m_autoClass.setAdapter(class_adapter);
			m_autoClass.setTypeface(m_TypeFace);
			m_autoClass.setFocusableInTouchMode(true);
			m_autoClass.setInputType(InputType.TYPE_NULL);
			
			
			m_autoClass.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					m_autoClass.showDropDown();
					return false;
				}
			});

			m_autoClass.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					// The position indexes m_lst_teachingclasses, the same list the adapter holds.
					strClassname = m_lst_teachingclasses.get(position);

					if(m_autoSection!=null)
						m_autoSection.setText("");
					HashMap<String, String> map=null;
					if(m_lstClassItems.containsKey(strClassname)){
						map = m_lstClassItems.get(strClassname);
					}

					if(NetWorkStatus.getNetWorkStatus())
					{
						new HashMap<String,String>();
						// The "ClassId" key comes from the maps built in LoadTeachingClasses.
						GetSectionsFromDept(m_strPartnerID,map.get("ClassId"),m_strSemesterID);
					}
					else
					{
						ShowToast(getString(R.string.netwrk_alert));
					}


				}
			});


		}
	}

	public void spinnerSectionValues()
	{
		if(Section_Adapter!=null)
			Section_Adapter.clear();

		if(!bDept){
			Section_Adapter = new ArrayAdapter<String>(this,R.layout.spinner_row,R.id.textView1,m_lstSectionNames);
			m_autoSection.setThreshold(1);
			m_autoSection.setSingleLine();
			m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			m_autoSection.setAdapter(Section_Adapter);
			m_autoSection.setTypeface(m_TypeFace);
			m_autoSection.setTextColor(getResources().getColor(R.color.black));
			m_autoSection.setFocusableInTouchMode(true);
			m_autoSection.setInputType(InputType.TYPE_NULL);
			m_autoSection.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					m_autoSection.showDropDown();
					return false;
				}
			});


			m_autoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					strSectionName = m_lstSectionNames.get(position);	

				}
			});
		}
	}

	public void LoadAttendanceList(String strInput) {

			m_lstSearchAttendance.clear();
			for (String strItem : m_lstAttendance)
			{
				if (strItem.contains(strInput)) 
				{
					m_lstSearchAttendance.add(strItem);
				}
			}

			// With no matches only lv_attendance is hidden; the rows already in ll_abscentlist
			// stay as they were.
			if(m_lstSearchAttendance.size()>0){
				ViewAttendanceList();
			}
			else
				lv_attendance.setVisibility(View.GONE);	



	}

	
	protected void GetAllClassesAttendance() {
		// Case 30 request for one date, the view date; the reply goes through the same branch as
		// the subject-wise report.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Date",m_strViewDate);
		params.put("PartnerID",m_strPartnerID);
		params.put("AcademicYearID",m_strAcademicYearID);
		
		String[] strArr = new String[3];
		strArr[0] = "30";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetAllClassesAttendance/?";
		strArr[2] = params.toString();

		setupTask(strArr);
		
		
	}

	private void GetBookMarks(String strPartnerID, String strUserID, String strType) {
		

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId",m_strUserName);
		params.put("PartnerID",m_strPartnerID);
		params.put("type","a");
		
		String[] strArr = new String[3];
		strArr[0] = "27";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetBookMarks/?";
		strArr[2] = params.toString();

		setupTask(strArr);
		
	}

}
