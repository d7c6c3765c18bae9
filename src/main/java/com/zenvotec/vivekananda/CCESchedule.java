/*
 * Shows a student's CCE exam schedule and marks screen, with a slide-out menu whose entries depend
 * on the stored module list and module number. Setup reads identity and server values from
 * AppSettings, builds the views, then requests the exam list. Every server call goes through
 * GetScheduleMarks, which builds a request keyed by a case number from 21 to 25 and hands it to
 * the task manager; onTaskComplete branches on the same number to fill the lists and tables. Case
 * 21 (exam list) chains case 25 (term list), and a pick in a dropdown issues case 22, 23 or 24.
 * Two header tabs toggle between the schedule and marks panels, and a radio group switches the
 * marks panel between the per-exam "Basic" report and the per-term "Term" report.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own task listener: the result of each background request started here comes back to
 * onTaskComplete on this activity.
 */
public class CCESchedule extends Activity implements ITaskCompleteListener {
	
	/**
	 * Identity and server values are copied from AppSettings in initialize; m_strURL is
	 * overwritten with the full endpoint for each request.
	 */
	String m_strURL = "",m_strUserName = "",m_strClassId= "", m_strSectionId = "", m_strPartnerID = "";
	/**
	 * Current dropdown choices: the exam name with its ID looked up in m_hshExamItems, and the
	 * term name with its ID from m_hshTermItems. Cases 22 to 24 send them as request parameters.
	 */
	String m_strSelectedExam = "",m_strSelectedExamId = "",m_strAcademicYearID = "",m_strTerm = "",m_strTermId = "";
	TextView m_tvMarks,m_tv_Absent,m_tv_Working,m_tv_Present,m_tvHMax,m_tvHAct,m_tvHGrade,m_tvHGpa;
    ListView m_lvSchedule;LinearLayout m_lvMarks ,ll_Marks,ll_MarksAtt,ll_Schedule;
    LinearLayout ll_SHeader,ll_MHeader; RelativeLayout rl_Schedule,rl_Marks;
    /**
     * m_lstSpinnerValues and m_lstMarksValues both receive the same exam names from case 21, one
     * for the schedule dropdown and one for the marks dropdown; m_lstTermsValues is filled by case
     * 25.
     */
    List<String> m_lstSpinnerValues,m_lstMarksValues,m_lstTermsValues;
    ScheduleListAdapter m_scheduleAdapter;
    KYCTask m_task;AutoCompleteTextView m_autoScheduleTextview,m_autoMarksTextview;AlertClass m_alert;RadioButton rb1,rb2;
    AppSettings m_appSettings;RadioGroup m_marksGroup;
    DrawerGarment mDrawerGarment;
    List<String> m_LstUserModules;
    Typeface m_TypeFace;
    /**
     * Must exist before any request is made, since setupTask hands every task to it.
     */
    AsyncTaskManager mAsyncTaskManager = null;
    /**
     * Map display names to server IDs; a name repeated across rows keeps the ID of the last row
     * that carried it.
     */
    HashMap<String, String> m_hshExamItems,m_hshTermItems;
    /**
     * m_JsonArr keeps the rows of the latest basic report so row click handlers can index into it
     * by tag. m_strReportType is "Basic" or "Term" and decides whether a pick in the marks
     * dropdown issues case 23 or case 24.
     */
    JSONArray m_JsonArr = null;String m_strReportType = "Basic";
    
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
    	// The title feature has to be requested before setContentView adds content, otherwise the
    	// window throws.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.cce_schedule);
    	initialize();
    }
	
	//TO INITIALIZE THE COMPONENTS
	public void initialize(){
		
		m_alert = new AlertClass(CCESchedule.this);
		m_appSettings = new AppSettings(CCESchedule.this);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		
		mAsyncTaskManager = new AsyncTaskManager(CCESchedule.this, this);
		// Re-attaches a task kept by onRetainNonConfigurationInstance, so a request started before
		// a configuration change still reports to this instance.
		mAsyncTaskManager
				.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_hshExamItems = new HashMap<String, String>(); m_hshTermItems = new HashMap<String, String>();
		m_lstSpinnerValues = new ArrayList<String>();
		m_lstMarksValues  = new ArrayList<String>();
		m_lstTermsValues  = new ArrayList<String>();
		
		// Read once here; GetScheduleMarks re-reads SettingURL for each request but uses these
		// copies for every other parameter.
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
    	m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
    	m_strUserName = m_appSettings.getAppSetting("USERNAME");
    	m_strClassId = m_appSettings.getAppSetting("ClassId");
    	m_strSectionId = m_appSettings.getAppSetting("SectionId");
    	
    	TextView tv_title = (TextView)findViewById(R.id.title);
    	tv_title.setText(getString(R.string.schedule_marks));
    	
    	// The schedule tab starts selected: its header gets the highlight colour and only the
    	// schedule panels are visible.
    	ll_SHeader = (LinearLayout)findViewById(R.id.ll_sheader);
    	ll_SHeader.setBackgroundResource(R.color.header_bg);
    	ll_MHeader = (LinearLayout)findViewById(R.id.ll_mheader);
    	ll_MHeader.setBackgroundResource(R.color.gray);
    	ll_Schedule = (LinearLayout)findViewById(R.id.ll_schedule);
    	ll_Schedule.setVisibility(View.VISIBLE);
    	ll_Marks = (LinearLayout)findViewById(R.id.ll_marks);
    	ll_Marks.setVisibility(View.GONE);
    	rl_Schedule = (RelativeLayout)findViewById(R.id.rl_schedule);
    	rl_Marks = (RelativeLayout)findViewById(R.id.rl_marks);
    	rl_Marks.setVisibility(View.GONE);
    	
        // Keeps the keyboard hidden on entry, since both dropdowns are used only by tapping.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    	mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
    	ListView listView_slider = (ListView)findViewById(R.id.list1);
    	
        // The stored module number picks one of three menu layouts: 0, 6, or any other value. Each
        // layout starts with the optional entries the user's module list allows and ends with
        // fixed entries such as logout.
        int nModule = m_appSettings.getModule("MODULE");
        
        // The two lists are filled in step, so index i of each describes the same menu row when
        // ImageAndTextAdapter pairs them.
        List<String> strMenuItems = new ArrayList<String>();
    	List<Integer> menuIcons = new ArrayList<Integer>();
    	m_LstUserModules = new ArrayList<String>();
    	// Must run after m_LstUserModules is created, because getUserModules adds into that list.
    	getUserModules();
		if(m_LstUserModules != null ){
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
				
				// These entries are added whatever the module list holds.
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
				
	    	}else if (nModule == 6){
	    		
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
	    		
	    	}else{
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
    	
    	ImageAndTextAdapter adapter = new ImageAndTextAdapter(CCESchedule.this, R.layout.custom_listview, strMenuItems, menuIcons);
        listView_slider.setAdapter(adapter);
        listView_slider.setOnItemClickListener(new ClickItemListener(CCESchedule.this, false, mDrawerGarment, 2, getString(R.string.txt_dash_ex)));

        View tabBar = findViewById(R.id.tabBar);
    	ViewGroup assm = (ViewGroup) tabBar.findViewById(R.id.header);
        ImageView btnSlide = (ImageView)assm.findViewById(R.id.menu);
        TextView tv_menu = (TextView)findViewById(R.id.options);
        tv_menu.setTypeface(m_TypeFace);
        tv_title.setTypeface(m_TypeFace);
        
        TextView tv_Sch = (TextView)findViewById(R.id.tv_image);
        tv_Sch.setTypeface(m_TypeFace);
    	TextView tv_Mar = (TextView)findViewById(R.id.tv_payment);
    	tv_Mar.setTypeface(m_TypeFace);
        
    	ImageView iv_home = (ImageView)findViewById(R.id.home);
    	// Home finishes the activity with a slide-to-the-right transition, the same exit the back
    	// key uses.
    	iv_home.setOnClickListener(new  View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			CCESchedule.this.finish();
        	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
    	});
    	
    	// The menu image inside the header opens the slide-out drawer; the back key and onStop
    	// close it again.
    	btnSlide.setOnClickListener(new  View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDrawerGarment.openDrawer(); 
		}
    	});
    	
    	// Schedule tab: highlights its header, hides the marks views and both result areas, clears
    	// both dropdowns, resets the report type to Basic and rebuilds the marks dropdown from the
    	// exam list. These listeners use fields such as m_lvSchedule and ll_MarksAtt that are
    	// assigned further down in initialize, which works because taps only arrive after
    	// initialize returns.
    	ll_SHeader.setOnClickListener(new  View.OnClickListener() {

    		@Override
    		public void onClick(View arg0) {
    			ll_SHeader.setBackgroundResource(R.color.header_bg);
    			ll_MHeader.setBackgroundResource(R.color.gray);
    			ll_Schedule.setVisibility(View.VISIBLE);
    			ll_Marks.setVisibility(View.GONE);
    			rl_Schedule.setVisibility(View.VISIBLE);
    			rl_Marks.setVisibility(View.GONE);
    			m_lvSchedule.setVisibility(View.GONE);
    			m_marksGroup.setVisibility(View.GONE);
    			ll_MarksAtt.setVisibility(View.GONE);
    			m_autoMarksTextview.setText("");m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
    			
    			m_autoScheduleTextview.setText("");m_autoScheduleTextview.setHint(getString(R.string.txt_select_exam));
    			rb1.setChecked(true);rb2.setChecked(false);m_strReportType = "Basic";
    			ProceedToMarks(m_lstMarksValues);
    		}
    	});
    	
    	// Marks tab: swaps visibility to the marks panels and shows the Basic/Term radio group,
    	// clearing both dropdowns but keeping the current report type.
    	ll_MHeader.setOnClickListener(new  View.OnClickListener() {

    		@Override
    		public void onClick(View arg0) {
    			ll_SHeader.setBackgroundResource(R.color.gray);
    			ll_MHeader.setBackgroundResource(R.color.header_bg);
    			ll_Schedule.setVisibility(View.GONE);
    			ll_Marks.setVisibility(View.VISIBLE);
    			rl_Schedule.setVisibility(View.GONE);
    			rl_Marks.setVisibility(View.VISIBLE);
    			m_marksGroup.setVisibility(View.VISIBLE);m_autoMarksTextview.setText("");m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
    			m_autoScheduleTextview.setText("");m_autoScheduleTextview.setHint(getString(R.string.txt_select_exam));
    		}
    	});
    	
        TextView tv_date = (TextView)findViewById(R.id.text_date);
        tv_date.setTypeface(m_TypeFace);
        TextView tv_time = (TextView)findViewById(R.id.text_time);
        tv_time.setTypeface(m_TypeFace);
        TextView tv_subject = (TextView)findViewById(R.id.text_sub);
        tv_subject.setTypeface(m_TypeFace);
        TextView tv_sch = (TextView)findViewById(R.id.text_sc_exm);
        tv_sch.setTypeface(m_TypeFace);
        m_tvMarks = (TextView)findViewById(R.id.text_mar_exm);
        m_tvMarks.setTypeface(m_TypeFace);
        
        TextView tv_lsub = (TextView)findViewById(R.id.text_lsub);
        tv_lsub.setTypeface(m_TypeFace);
        m_tvHMax = (TextView)findViewById(R.id.text_lmax);
        m_tvHMax.setTypeface(m_TypeFace);
        m_tvHAct = (TextView)findViewById(R.id.text_lact);
        m_tvHAct.setTypeface(m_TypeFace);
        m_tvHGrade = (TextView)findViewById(R.id.text_lgrade);
        m_tvHGrade.setTypeface(m_TypeFace);
        m_tvHGpa = (TextView)findViewById(R.id.text_lgpa);
        // The fifth column header is needed only for the term report's total, so it starts hidden.
        m_tvHGpa.setTypeface(m_TypeFace);m_tvHGpa.setVisibility(View.GONE);
        
        m_lvSchedule = (ListView)findViewById(R.id.schedule_listview);
        m_lvMarks = (LinearLayout)findViewById(R.id.marks_listview);
        
        m_autoScheduleTextview = (AutoCompleteTextView)findViewById(R.id.spinner_schedule);
        // Both dropdowns stay disabled until case 21 returns at least one exam and
        // spinnerMarksValues and spinnerScheduleValues enable them.
        m_autoScheduleTextview.setEnabled(false);
		
        m_autoMarksTextview = (AutoCompleteTextView)findViewById(R.id.spinner_marks);
        m_autoMarksTextview.setEnabled(false);
        
        m_marksGroup = (RadioGroup)findViewById(R.id.marks_group);
        m_marksGroup.setVisibility(View.GONE);
        
        rb1 = (RadioButton)findViewById(R.id.radio0);
        rb1.setTypeface(m_TypeFace);
        rb2= (RadioButton)findViewById(R.id.radio1);
        rb2.setTypeface(m_TypeFace);
        // Switching report type relabels the column headers and refills the marks dropdown: Basic
        // shows max, actual and grade columns with the exam list; Term shows FA1, FA2, SA1 and a
        // total column with the term list. The term headers set here are defaults that case 24
        // replaces with the component names found in the server's total column.
        m_marksGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch(arg1){
				case R.id.radio0:
					m_strReportType = "Basic";
					m_tvMarks.setText(getString(R.string.txt_exam));
					m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
					
			        m_tvHMax.setText(getString(R.string.txt_max_marks));
			        m_tvHAct.setText(getString(R.string.txt_act_marks));
			        m_tvHGrade.setText(getString(R.string.txt_grade));
			        m_tvHGpa.setVisibility(View.GONE);
			        
	    			ll_MarksAtt.setVisibility(View.GONE);
	    			ProceedToMarks(m_lstMarksValues);
					break;
				case R.id.radio1:
					m_strReportType = "Term";
					m_tvMarks.setText(getString(R.string.txt_term));
					m_autoMarksTextview.setHint(getString(R.string.txt_select_term));
			        m_tvHMax.setText("FA1");
			        m_tvHAct.setText("FA2");
			        m_tvHGrade.setText("SA1");
			        m_tvHGpa.setText("Total (FA1+FA2+SA1)");
			        m_tvHGpa.setVisibility(View.VISIBLE);
			        
	    			ll_MarksAtt.setVisibility(View.GONE);
			        ProceedToMarks(m_lstTermsValues);
					break;
				}
			}
		});
        
        ll_MarksAtt =(LinearLayout)findViewById(R.id.ll_marks_att);
        ll_MarksAtt.setVisibility(View.GONE);
        
        TextView tv_head = (TextView)findViewById(R.id.text_mark_att_head);
        tv_head.setTypeface(m_TypeFace);
        TextView tv_Absent = (TextView)findViewById(R.id.text_mark_absent);
        tv_Absent.setTypeface(m_TypeFace);
        TextView tv_Working = (TextView)findViewById(R.id.text_mark_working);
        tv_Working.setTypeface(m_TypeFace);
        TextView tv_Present = (TextView)findViewById(R.id.text_mark_present);
        tv_Present.setTypeface(m_TypeFace);
        
        m_tv_Absent = (TextView)findViewById(R.id.text_mark_absent_value);
        m_tv_Absent.setTypeface(m_TypeFace);
        m_tv_Working = (TextView)findViewById(R.id.text_mark_working_value);
        m_tv_Working.setTypeface(m_TypeFace);
        m_tv_Present = (TextView)findViewById(R.id.text_mark_present_value);
        m_tv_Present.setTypeface(m_TypeFace);
		
        // Starts the load chain: case 21 fetches the exams and, once it returns, requests the
        // terms with case 25.
        GetScheduleMarks(21);
	}
	
	/**
	 * Rebuilds the marks dropdown from the given list and hides the marks table, so no stale rows
	 * show before a new pick. A null list leaves the dropdown as it was but still hides the table.
	 */
	public void ProceedToMarks(List<String> lstValues){
		if(lstValues != null){
			spinnerMarksValues(lstValues);
		}
		m_lvMarks.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if ((mDrawerGarment != null) && (mDrawerGarment.isDrawerOpened())) {
				mDrawerGarment.closeDrawer();
				return bHandled;
			}
			CCESchedule.this.finish();
        	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}
	
	@Override
	protected void onStop() {
		if ((mDrawerGarment != null) && (mDrawerGarment.isDrawerOpened()))
			mDrawerGarment.closeDrawer();
		super.onStop();
	}
	
	/**
	 * Rebuilds m_LstUserModules from the setting named by the user name plus "_MODULES", a
	 * colon-separated list: "Alerts: Events" becomes "Alerts" and "Events", each trimmed. A value
	 * with no colon is added whole and untrimmed, and a missing or empty setting leaves the list
	 * empty. The caller must create the list first, because the adds are not guarded the way the
	 * clear is.
	 */
	public void getUserModules() {
		if (m_LstUserModules != null)
			m_LstUserModules.clear();
		
		String strInput = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
        if((strInput != null) && (!strInput.equalsIgnoreCase(""))){
            if((strInput.contains(":"))){
            	String[] values = strInput.trim().split(":");            	
            	if((values != null) && (values.length > 0)){
                	for(String str: values){
                		m_LstUserModules.add(str.trim());
                	}
            	}
            }else{
            	m_LstUserModules.add(strInput);
            }
        }
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}
	
	//INITIALIZE THE ASYNC TASK
	public void setupTask(String[] strArr) {
		// strArr carries the case number as text, the endpoint URL and the parameter map's string
		// form, in that order, as GetScheduleMarks builds it.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	/**
	 * Turns the schedule field into a tap-only dropdown of exam names. It is not focusable, and a
	 * threshold of 100 characters keeps typing from opening filtered suggestions; a click hides
	 * the keyboard and opens the full list. Picking an exam stores its name and ID, hides the
	 * previous schedule list and requests case 22.
	 */
	public void spinnerScheduleValues() {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstSpinnerValues);
        m_autoScheduleTextview.setEnabled(true);
        m_autoScheduleTextview.setSingleLine();
        m_autoScheduleTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_autoScheduleTextview.setAdapter(adapter);
        m_autoScheduleTextview.setFocusable(false);
        m_autoScheduleTextview.setTypeface(m_TypeFace);
		InputMethodManager inputManager = (InputMethodManager)
	            this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		m_autoScheduleTextview.setThreshold(100);
		m_autoScheduleTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	inputManager.hideSoftInputFromWindow(m_autoScheduleTextview.getWindowToken(), 0);
            	m_autoScheduleTextview.showDropDown();	
            }
        });
        m_autoScheduleTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	m_strSelectedExam = (String) parent.getItemAtPosition(position);
            	m_strSelectedExamId = (String)m_hshExamItems.get(m_strSelectedExam);
            	m_lvSchedule.setVisibility(View.GONE);
            	GetScheduleMarks(22);
            }
        });
	}
	
	/**
	 * Same tap-only dropdown setup for the marks field, reused for both the exam list and the term
	 * list. The text is cleared so an earlier pick does not stay shown after the list changes. A
	 * pick hides the marks table and attendance block, then requests the basic report (case 23)
	 * with the exam's ID or the term report (case 24) with the term's ID, according to
	 * m_strReportType.
	 */
	public void spinnerMarksValues(List<String> m_lstValues) {
        m_autoMarksTextview.setEnabled(true);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstValues);
        m_autoMarksTextview.setSingleLine();
        m_autoMarksTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_autoMarksTextview.setAdapter(adapter);
        m_autoMarksTextview.setFocusable(false);
        m_autoMarksTextview.setTypeface(m_TypeFace);
		m_autoMarksTextview.setText("");
		InputMethodManager inputManager = (InputMethodManager)
	            this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		m_autoMarksTextview.setThreshold(100);
		m_autoMarksTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	inputManager.hideSoftInputFromWindow(m_autoMarksTextview.getWindowToken(), 0);
            	m_autoMarksTextview.showDropDown();	
            }
        });
        m_autoMarksTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	m_lvMarks.setVisibility(View.GONE);
    			ll_MarksAtt.setVisibility(View.GONE);
            	
            	// Any report type other than "Basic", including null, takes the term branch.
            	if(m_strReportType != null && m_strReportType.equalsIgnoreCase("Basic")){
                	m_strSelectedExam = (String) parent.getItemAtPosition(position);
                	m_strSelectedExamId = (String)m_hshExamItems.get(m_strSelectedExam);
                	GetScheduleMarks(23);
            	}else{
            		m_strTerm = (String) parent.getItemAtPosition(position);
            		m_strTermId = (String)m_hshTermItems.get(m_strTerm);
                	GetScheduleMarks(24);
            	}
            }
        });
	}
	
	//TO FETCH THE EXAM SCHEDULE, MARKS AND TERMS
	public void GetScheduleMarks(int nCase){
		boolean bOnline = NetWorkStatus.getNetWorkStatus();
		if(bOnline){
			HashMap<String, String> params = new HashMap<String, String>();
			if(nCase == 21){
				params.put("ClassId", m_strClassId);
				params.put("PartnerID", m_strPartnerID);
				params.put("acdemicId", m_strAcademicYearID);
				// Each case rebuilds the URL from the stored base, so an earlier endpoint suffix
				// never accumulates.
				m_strURL = m_appSettings.getAppSetting("SettingURL")+"LoadScheduleExams/?";
			}else if(nCase == 22){
				params.put("ClassId", m_strClassId);
				params.put("Section", m_strSectionId);
				params.put("PartnerID", m_strPartnerID);
				params.put("SelectedExam", m_strSelectedExam);
				params.put("AcademicYearID", m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL")+"ViewCCEExamSchedule/?";
			}else if(nCase == 23){
				params.put("userID", m_strUserName);
            	params.put("classId", m_strClassId);
            	params.put("sectionId", m_strSectionId);
            	params.put("partnerId", m_strPartnerID);
            	params.put("examslist", m_strSelectedExamId);
            	params.put("academicyearid", m_strAcademicYearID);
            	
				m_strURL = m_appSettings.getAppSetting("SettingURL")+"BasicProgressReportData/?";
			}else if(nCase == 24){
				params.put("userID", m_strUserName);
            	params.put("classId", m_strClassId);
            	params.put("sectionId", m_strSectionId);
            	params.put("partnerId", m_strPartnerID);
            	params.put("termId", m_strTermId);
            	params.put("academicyearid", m_strAcademicYearID);
            	
				m_strURL = m_appSettings.getAppSetting("SettingURL")+"CCETermReport/?";
			}else if(nCase == 25){
				params.put("partnerId", m_strPartnerID);
            	params.put("academicyearid", m_strAcademicYearID);
            	
				m_strURL = m_appSettings.getAppSetting("SettingURL")+"CCETerms/?";
			}
			// The case travels as the first string so onTaskComplete can read it back from the
			// task. A number outside 21 to 25 still starts a task, with an empty parameter map and
			// whatever m_strURL held before.
			String[] strArr = new String[]{ 
					 "" + nCase, m_strURL, params.toString()};
			setupTask(strArr);
		}else{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	
	/**
	 * Handles every finished request: a cancelled task shows a toast, an empty result shows
	 * "Server Problem", text that is not valid JSON is shown as the alert message, and valid JSON
	 * is parsed and dispatched on the task's case number. Any exception, such as a missing table
	 * key, is printed and leaves the screen as far as it got.
	 */
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The case is read from the task that completed, which may have been retained
				// across a configuration change.
				int nCase = ((KYCTask) task).m_nCase;
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				if ((strResult == null) || (strResult.equalsIgnoreCase(""))) {					
					m_alert.showAlert("Alert", "Server Problem");
				}else{
					if(m_appSettings.isJSONValid(strResult)){
						JSONObject jObj = new JSONObject(strResult);
						if(nCase == 21){
							// Case 21: each row adds its exam name once to both exam lists, while
							// the name-to-ID map is updated for every row.
							JSONArray jArr = jObj.getJSONArray("Table");
							String Str_cceTermid;
							
							if(jArr != null && jArr.length()>0){
								for (int i = 0; i < jArr.length(); i++) {
									JSONObject jj =	jArr.getJSONObject(i);
									if(jj != null){
										 Str_cceTermid = jj.getString("CCETermID");
										 if(Str_cceTermid!=null && !Str_cceTermid.equals("")){			 
											 Integer.parseInt(Str_cceTermid);
										 }
										 if(!m_lstSpinnerValues.contains(jj.getString("Examination"))){
												m_lstSpinnerValues.add(jj.getString("Examination"));m_lstMarksValues.add(jj.getString("Examination"));
											}
											m_hshExamItems.put(jj.getString("Examination"),jj.getString("ExaminationID") );
									}
								}
							}
							// The dropdowns are enabled only when at least one exam came back; the
							// term request below is issued either way.
							if(m_lstSpinnerValues.size() > 0){
								spinnerMarksValues(m_lstMarksValues);
								spinnerScheduleValues();
							}
							
							GetScheduleMarks(25);
						}else if(nCase == 22){
							JSONArray jArr = jObj.getJSONArray("");
							// The list is made visible only after the array was read, so a failed
							// parse leaves it hidden, as the exam pick left it.
							m_lvSchedule.setVisibility(View.VISIBLE);
							m_scheduleAdapter = new ScheduleListAdapter(jArr);
					    	m_lvSchedule.setAdapter(m_scheduleAdapter);
						}else if(nCase == 23){
							// Case 23: builds one marks row per subject straight into the
							// LinearLayout, after removing the rows of any earlier report. The
							// array is kept in m_JsonArr for the row click handlers.
							JSONArray jArr = jObj.getJSONArray("Table1");
							
							m_JsonArr = jArr;
							m_lvMarks.setVisibility(View.VISIBLE);
							m_lvMarks.removeAllViews();
							
							for (int i = 0; i < jArr.length(); i++) {
								
								LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
								final View mLinearView = inflater.inflate(R.layout.marks_row, null);
								TextView tv1 = (TextView)mLinearView.findViewById(R.id.textView1);
								TextView tv2 = (TextView)mLinearView.findViewById(R.id.textView2);
								TextView tv3 = (TextView)mLinearView.findViewById(R.id.textView3);
								TextView tv4 = (TextView)mLinearView.findViewById(R.id.textView4);	
								TextView tv5 = (TextView)mLinearView.findViewById(R.id.textView5);	
						
								// Odd rows (1, 3, 5, ...) get a light grey background to stripe
								// the table.
								if(i%2 == 1){
									tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
									tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
									tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
									tv4.setBackgroundColor(Color.parseColor("#EAEAEA"));
									tv5.setBackgroundColor(Color.parseColor("#EAEAEA"));
								}
								JSONObject jj = jArr.getJSONObject(i);
								tv1.setText(jj.getString("Subject"));
								 tv1.setTypeface(m_TypeFace);
								// "Total" holds either obtained/max or a single value: "45/50"
								// puts 50 in the max column and 45 in the actual column, and a
								// value without a slash fills both. A value with more than one
								// slash, or an empty one, leaves both blank.
								String strTotal = jj.getString("Total");
								if(strTotal != null && !strTotal.equalsIgnoreCase("")){
									if(strTotal.contains("/")){
										String[] data = strTotal.split("/");
										if(data!=null && data.length==2){
											tv2.setText(data[1]);tv3.setText(data[0]);
										}
									}else{
										tv2.setText(strTotal);tv3.setText(strTotal);
									}
								}
								tv2.setTypeface(m_TypeFace);tv3.setTypeface(m_TypeFace);
								tv4.setText(jj.getString("Grade"));
								tv4.setTypeface(m_TypeFace);
								// The fifth column stays hidden for the basic report.
								tv5.setText("--");
								tv5.setVisibility(View.GONE);
								tv5.setTypeface(m_TypeFace);
								
								// The tag stores the row index; the click handler reads it back to
								// look up the same row in m_JsonArr and show all of its fields in
								// a popup.
								mLinearView.setTag(Integer.valueOf(i));
								m_lvMarks.addView(mLinearView);
								
								mLinearView.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										try{
											int tag = Integer.parseInt(mLinearView.getTag().toString());
											
											Log.d("ITEM", m_JsonArr.getJSONObject(tag).toString());
											
											showPopupDialog(m_JsonArr.getJSONObject(tag));
										}catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
							
							// When the response has "Table2", its first row fills the attendance
							// block; an empty Table2 still shows the block, with whatever values
							// it held before.
							if(jObj.has("Table2")){
					    		 ll_MarksAtt.setVisibility(View.VISIBLE);
					    		 JSONArray jArr1 = jObj.getJSONArray("Table2");
					    		 if(jArr1.length()>0){
					    			 JSONObject jObjAtt = jArr1.getJSONObject(0);
					     			 m_tv_Absent.setText(jObjAtt.getString("AbsentDays"));
					     			 m_tv_Working.setText(jObjAtt.getString("NoOfDaysWorking"));
					     			 m_tv_Present.setText(jObjAtt.getString("NoDaysPresent"));
					    		 }
					    	 }
						} else if(nCase == 24){
                                // Case 24: the column names are not fixed; they are taken from the
                                // name of the total column in the first row.
                                JSONArray jArr = jObj.getJSONArray("Table1");
							
							m_lvMarks.setVisibility(View.VISIBLE);
							m_lvMarks.removeAllViews();
							 String strTotalKey = "";
							 String[] strKeys = null;
							if(jArr != null && jArr.length() > 0){
									JSONObject jObj1 = jArr.getJSONObject(0);
									// Scans every key of the first row; if several contain
									// "Total", the last one the iterator returns wins.
									Iterator<?> itr = jObj1.keys();									
									while(itr.hasNext()) {
									    String key = itr.next().toString().trim(); 
									    if(key.contains("Total")){
									    	strTotalKey = key;
									    }
									}
									// the total column name lists the component columns, e.g. "Total (FA1+FA2+SA1)"
									if(strTotalKey != null && strTotalKey.contains("(")){
										// Takes the text between the parentheses: "Total
										// (FA1+FA2+SA1)" gives "FA1+FA2+SA1", which splits on "+"
										// into FA1, FA2 and SA1. The headers are relabelled only
										// when exactly three parts result.
										strTotalKey = strTotalKey.substring(strTotalKey.indexOf("(") + 1,strTotalKey.indexOf(")"));
										Log.d("KEY",strTotalKey);
										if(strTotalKey.contains("+")){
											strKeys = strTotalKey.split("\\+");
										}
										if(strKeys != null && strKeys.length == 3){
								        	m_tvHMax.setText(strKeys[0].toString().trim());
								            m_tvHAct.setText(strKeys[1].toString().trim());
								            m_tvHGrade.setText(strKeys[2].toString().trim());
								            m_tvHGpa.setText("Total ("+strTotalKey+")");
										}
									}
								
							}
							for (int i = 0; i < jArr.length(); i++) {
								
								LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
								final View mLinearView = inflater.inflate(R.layout.marks_row, null);
								TextView tv1 = (TextView)mLinearView.findViewById(R.id.textView1);
								TextView tv2 = (TextView)mLinearView.findViewById(R.id.textView2);
								TextView tv3 = (TextView)mLinearView.findViewById(R.id.textView3);
								TextView tv4 = (TextView)mLinearView.findViewById(R.id.textView4);	
								TextView tv5 = (TextView)mLinearView.findViewById(R.id.textView5);	
								
								if(i%2 == 1){
									tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
									tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
									tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
									tv4.setBackgroundColor(Color.parseColor("#EAEAEA"));
									tv5.setBackgroundColor(Color.parseColor("#EAEAEA"));
								}
								JSONObject jj = jArr.getJSONObject(i);
								tv1.setText(jj.getString("SUBJECT"));
								 tv1.setTypeface(m_TypeFace);
							
								// A row gets its mark columns only when three component names were
								// found; otherwise only the subject is shown. The total cell is
								// read with the key rebuilt as "Total (" plus the components plus
								// ")", so a server key spaced differently makes getString throw
								// and ends the rendering.
								if(strKeys != null && strKeys.length == 3){
									tv2.setText(jj.getString(strKeys[0].toString().trim()));
									tv2.setTypeface(m_TypeFace);tv3.setText(jj.getString(strKeys[1].toString().trim()));
									tv3.setTypeface(m_TypeFace);tv4.setText(jj.getString(strKeys[2].toString().trim()));
									tv4.setTypeface(m_TypeFace);tv5.setText(jj.getString("Total ("+strTotalKey+")"));
									tv5.setTypeface(m_TypeFace);
								}
								mLinearView.setTag(Integer.valueOf(i));
								m_lvMarks.addView(mLinearView);
								
							}
							
							if(jObj.has("Table2")){
					    		 ll_MarksAtt.setVisibility(View.VISIBLE);
					    		 JSONArray jArr1 = jObj.getJSONArray("Table2");
					    		 if(jArr1.length()>0){
					    			 JSONObject jObjAtt = jArr1.getJSONObject(0);
					     			 m_tv_Absent.setText(jObjAtt.getString("AbsentDays"));
					     			 m_tv_Working.setText(jObjAtt.getString("NoOfDaysWorking"));
					     			 m_tv_Present.setText(jObjAtt.getString("NoDaysPresent"));
					    		 }
					    	 }
						}else if(nCase == 25){
							// Case 25: adds each term name once with its master ID; the term
							// dropdown is built from this list when the Term radio button is
							// chosen.
							JSONArray jArr = jObj.getJSONArray("Table");
							
							if(jArr != null && jArr.length() >0){
								for(int i=0;i<jArr.length() ;i++){
									JSONObject jObjTerm = jArr.getJSONObject(i);
									if(jObjTerm != null){
										if(!m_lstTermsValues.contains(jObjTerm.getString("TermName"))){
											m_lstTermsValues.add(jObjTerm.getString("TermName"));
											m_hshTermItems.put(jObjTerm.getString("TermName"),jObjTerm.getString("TermMasterId") );
										}
									}
								}	
							}
							
						}
					}else{
						m_alert.showAlert("Alert", strResult);
					}
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sizes a ListView to show all its rows without scrolling: each row from the adapter is
	 * measured with unspecified specs, the heights are summed and one divider is added between
	 * each pair of rows. For three rows of 40 px with a 1 px divider the height becomes 40 + 40 +
	 * 40 + 2 = 122. The view returned by getView is passed back in as the recycled view for the
	 * next position.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView){
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
	    if (listAdapter != null) {
	        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	        int totalHeight = 0;
	        View view = null;
	        for (int i = 0; i < listAdapter.getCount(); i++) {
	            view = listAdapter.getView(i, view, listView);
	            if (i == 0) {
	                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
	            }
	            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	            totalHeight += view.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams params = listView.getLayoutParams();params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	        listView.setLayoutParams(params);listView.requestLayout();
	    }
	}
	
	/**
	 * Shows one schedule row per JSON entry: date, "from to to" time range, and subject. getView
	 * inflates a new row each time without reusing rowView, and a missing field stops the filling
	 * there, leaving the later columns blank.
	 */
	public class ScheduleListAdapter extends BaseAdapter {

		JSONArray jArr;
		public ScheduleListAdapter(JSONArray jArr) {
			this.jArr = jArr;
		}
		@Override
		public int getCount() {
			return jArr.length();
		}

		@Override
		public Object getItem(int arg0) {
			// Items are identified only by their position; the data itself stays in jArr.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View rowView, ViewGroup arg2) {
			View view = getLayoutInflater().inflate(R.layout.exam_row, null, true);
			TextView tv1 = (TextView)view.findViewById(R.id.textView1);
			TextView tv2 = (TextView)view.findViewById(R.id.textView2);
			TextView tv3 = (TextView)view.findViewById(R.id.textView3);
			
			if(arg0%2 == 1){
				tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
			
			try {
				JSONObject jObj = jArr.getJSONObject(arg0);
				tv1.setText(jObj.getString("ExamDate"));
				tv1.setTypeface(m_TypeFace);
				tv2.setText(jObj.getString("FromTime")+" to "+jObj.getString("ToTime"));
				tv2.setTypeface(m_TypeFace);
				tv3.setText(jObj.getString("SubjectName"));
				tv3.setTypeface(m_TypeFace);
			} catch (Exception e) { }
			
			return view;
		}	
	}
	
	/**
	 * Shows every field of one report row as a key/value list in a cancelable, untitled dialog
	 * with a transparent window background. Tapping the outer layout, tapping outside or pressing
	 * back closes it.
	 */
	public void showPopupDialog(JSONObject jsonObj){
       
        Dialog m_CaptureDialog = new Dialog(CCESchedule.this, R.style.LightThemeSelector);
        m_CaptureDialog.setCancelable(true);
        m_CaptureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.cce_popup, null, false);

        m_CaptureDialog.setCanceledOnTouchOutside(true);
        m_CaptureDialog.setContentView(view);
        m_CaptureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        LinearLayout llLay = (LinearLayout)view.findViewById(R.id.lllay);
        llLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				m_CaptureDialog.dismiss();
			}
		});
        
        LinearLayout ll_List = (LinearLayout)view.findViewById(R.id.ll_list);
        
        // i counts rows for striping and is advanced before the key is read, so a row that fails
        // to load still shifts the stripe pattern of the rows after it.
        int i = 0;
	    Iterator<?> itr = jsonObj.keys();	    
	    while (itr.hasNext()) {
	    	
	    	
	    	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View mLinearView = inflater.inflate(R.layout.cce_popup_row, null);
			TextView tv1 = (TextView)mLinearView.findViewById(R.id.tv_key);
			TextView tv2 = (TextView)mLinearView.findViewById(R.id.tv_value);
			
			if(i%2 == 1){
				tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}i++;
			try{
		    String strKey = (String)itr.next();
		    String strVal = jsonObj.getString(strKey);
		    
			tv1.setText(strKey);
			tv1.setTypeface(m_TypeFace);
			tv2.setText(strVal);
			tv2.setTypeface(m_TypeFace);  
			
			ll_List.addView(mLinearView);
		    
		    }catch(Exception e){
		    	
		    }
			
	    }   
        m_CaptureDialog.show();		
	}
	
	/**
	 * Fills a five-column marks row from a JSON entry: subject (with "Mathematics" shown as
	 * "Maths"), max marks, actual marks, grade and grade point. When "isabsent" is "True", an
	 * ActualMarks above zero is still shown, while zero or less shows "AB"; without an "isabsent"
	 * key the actual-marks cell stays empty.
	 */
	public class MarksListAdapter extends BaseAdapter {

		JSONArray jArr;
		
		/**
		 * Shared by all rows and overwritten by each getView that finds an "isabsent" key.
		 */
		String strIsAbsent = "";
		public MarksListAdapter(JSONArray jArr) {
			this.jArr = jArr;
		}
		@Override
		public int getCount() {
			return jArr.length();
		}
		@Override
		public Object getItem(int arg0) {
			return arg0;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int arg0, View rowView, ViewGroup arg2) {
			View view = getLayoutInflater().inflate(R.layout.marks_row, null, true);
			TextView tv1 = (TextView)view.findViewById(R.id.textView1);
			TextView tv2 = (TextView)view.findViewById(R.id.textView2);
			TextView tv3 = (TextView)view.findViewById(R.id.textView3);
			TextView tv4 = (TextView)view.findViewById(R.id.textView4);	
			TextView tv5 = (TextView)view.findViewById(R.id.textView5);	
			try {
				JSONObject jObj = jArr.getJSONObject(arg0);
				if(jObj.getString("SubjectName") != null && jObj.getString("SubjectName").equalsIgnoreCase("Mathematics")){
					tv1.setText("Maths");
				}else{
					tv1.setText(jObj.getString("SubjectName"));
				}
				tv1.setTypeface(m_TypeFace);
				tv2.setText(jObj.getString("MaxMarks"));
				tv2.setTypeface(m_TypeFace);
				
				if(jObj.has("isabsent")){
					strIsAbsent = jObj.getString("isabsent");
					if(strIsAbsent != null && strIsAbsent.equalsIgnoreCase("True")){
						int ActualMarks = jObj.getInt("ActualMarks");
						if(ActualMarks > 0){
							tv3.setText(jObj.getString("ActualMarks"));
						}else{
						   tv3.setText("AB");
						}
					}else{
						tv3.setText(jObj.getString("ActualMarks"));
					}
				}
				tv3.setTypeface(m_TypeFace);
				tv4.setText(jObj.getString("Grade"));			
				tv4.setTypeface(m_TypeFace);
				tv5.setText(jObj.getString("GradePoint"));
				tv5.setTypeface(m_TypeFace);
			} catch (Exception e) { }
			
			return view;
		}	
	}
}
