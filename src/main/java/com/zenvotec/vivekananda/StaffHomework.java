/*
 * Lets a staff user compose a homework task from subject, class, section, title, details, due
 * date, an SMS flag and an optional attachment, submit it, and browse or delete earlier tasks.
 * Every server call goes through setupTask, which builds a KYCTask from a case number, a URL and a
 * parameter string; the result comes back in onTaskComplete, which branches on that case: 11
 * subjects, 12 history, 13 delete, 14 insert, 26 sections. Classes come from stored settings, and
 * choosing one fetches its sections. The pickers store ids in shared string fields that the submit
 * handler checks. After a successful insert, a chosen file is uploaded under the new task id, then
 * the form is cleared and the history reloaded.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.filechooser.FileChooser;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so that the AsyncTaskManager created in onCreate can report
 * each finished request back through onTaskComplete.
 */
public class StaffHomework extends Activity implements ITaskCompleteListener{
	/**
	 * The class picker is built from settings in onCreate. The section and subject pickers are
	 * only bound once their server responses arrive, so they stay null until then.
	 */
	AutoCompleteTextView m_autoClass,m_autoSection,m_autosubject;
	ListView m_lvHomeWork;
	Dialog m_listDialog;
	TextView tv_nochoose,m_tv_date,m_tv_Homework;
	LinearLayout ll_history;
	Typeface m_TypeFace;
	EditText et_title,et_details,et_duedate;
	CheckBox chk_smsreq;
	int nModule,nVDay,nVYear,nVMonth;
	List<String> m_LstUserModules;
	ArrayList<HashMap<String, String>> m_lstArray;
	String m_strDate = "", m_strPreviousDate = "", m_strTodayDate = "",m_strURL;
	boolean b_RecordsFetched = false;
	Date m_FromDate, m_ToDate;
	String m_strToDate = "", m_strFromDate = "", m_strUserName = "";
	List<String> m_lstClassNames;
	HashMap<String, String> m_hshMap;
	/**
	 * Lookup tables keyed by the text shown in a picker. Class name maps to {ClassId, ClassName},
	 * section name maps to every field of its row, and list_subhmap maps each field value of a
	 * subject row to that row.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassItems,m_lstSectionItems,list_subhmap;
	AlertClass m_alert;
	KYCTask m_task;
	List<String> m_lstSectionNames;
	AppSettings m_appSettings;
	String m_filepath = "",m_filename="";
	SimpleDateFormat df;
	/**
	 * Ids filled in by the pickers, empty until a choice is made. m_strsmsreq holds the literal
	 * "True" or "False" that is sent as SMSRequired.
	 */
	String m_strsubjectId="",m_strClassId="",m_strSectionId="",m_strtitle="",m_strdetails="",m_strduedate="",m_strPartnerID,m_strAcademicYearID,m_strsmsreq="False";
	AsyncTaskManager mAsyncTaskManager = null;
	String[] monthsNumeric = {"01","02","03","04","05","06","07","08","09","10","11","12"};
	
    private DrawerGarment mDrawerGarment;
    static final int DATE_PICKER_ID = 1111;  
    static final int DATE_PICKER_ID_VIEW = 2222; 
    
    /* Variables for getting current date*/
    private int year;
    private int month;
    private int day;
    /**
     * Seeded with today in onCreate and overwritten by each date picked, so a reopened picker
     * starts on the last chosen month and year.
     */
    private int nYear;
    private int nMonth;
    private int nDay;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the framework throws if it is
        // called after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.staffhomework);
        TextView tv_title = (TextView)findViewById(R.id.title);
        tv_title.setText(getString(R.string.homework));
        m_alert = new AlertClass(StaffHomework.this);
        m_appSettings = new AppSettings(StaffHomework.this);
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
    	mAsyncTaskManager = new AsyncTaskManager(this, this);
    	// getLastNonConfigurationInstance returns whatever the previous instance retained across a
    	// configuration change, or null on a fresh launch. It is handed to the manager so a
    	// request in flight is not lost on rotation.
    	mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
    	System.out.println("ABCD :"+m_appSettings.getAppSetting("TeachingClassNames"));
    	 
    	 final Calendar cal = Calendar.getInstance();
    	 nYear = cal.get(Calendar.YEAR);
    	 nMonth = cal.get(Calendar.MONTH);
    	 nDay = cal.get(Calendar.DAY_OF_MONTH);
 		
 		// Calendar months are zero-based, hence the +1. The result is not zero-padded: 5 March
 		// gives "5/3/" followed by the year.
 		m_strTodayDate = nDay + "/" + (nMonth + 1) + "/" + nYear;
    	
 		tv_nochoose = (TextView)findViewById(R.id.tv_nochoose);
 		tv_nochoose.setTypeface(m_TypeFace);
 		et_title = (EditText)findViewById(R.id.et_title);
 		et_title.setTypeface(m_TypeFace);
 		et_details = (EditText)findViewById(R.id.et_details);
 		et_details.setTypeface(m_TypeFace);
 		et_duedate = (EditText)findViewById(R.id.et_duedate);
 		et_duedate.setTypeface(m_TypeFace);
 		
 		et_duedate.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Managed dialog: the first showDialog call builds the picker through
				// onCreateDialog and later calls reuse it. Returning false lets the EditText still
				// handle the touch.
				showDialog(1);
				return false;
			}
		});
 		
		Button btn_choose = (Button)findViewById(R.id.btn_choose);
		btn_choose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(StaffHomework.this, FileChooser.class);
				 ArrayList<String> extensions = new ArrayList<String>();
		            extensions.add(".txt");
		            extensions.add(".jpg");
		            // The chooser is told to list only .txt and .jpg files. Request code 10 is
		            // what onActivityResult matches to read the chosen path and name.
		            intent.putStringArrayListExtra("filterFileExtension", extensions);

			          StaffHomework.this.startActivityForResult(intent, 10);
			}
		});
		
		Button btn_clear = (Button)findViewById(R.id.btn_clear );
		btn_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ClearAlldata();
			}
		});
		
		chk_smsreq = (CheckBox)findViewById(R.id.chk_smsreq);
		chk_smsreq.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Mirrors the checkbox into the string flag, because the insert request sends
				// text, not a boolean.
				if(arg1)
				{
				    m_strsmsreq = "True";
				}
				else
				{
					m_strsmsreq = "False";
				}
				
			}
		});
		
        Button btn_submit = (Button)findViewById(R.id.btn_submit );
        btn_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only title and details are read from the text fields here. Subject, class,
				// section and due date come from fields that only the pickers and the date
				// listener set.
				m_strtitle = et_title.getText().toString();
				m_strdetails = et_details.getText().toString();
				
				// Checks run in the order subject, class, section, title, due date. The first
				// empty one shows a toast and stops; details may be empty.
				if(m_strsubjectId!=null && !m_strsubjectId.isEmpty())
				{
					if(m_strClassId!=null && !m_strClassId.isEmpty())
					{
						if(m_strSectionId!=null && !m_strSectionId.isEmpty())
						{
							if(m_strtitle!=null && !m_strtitle.isEmpty())
							{
									if(m_strduedate!=null && !m_strduedate.isEmpty())
									{
										 Homeworkuploading();
									}
									else
									{
										m_alert.ShowToast("Due date should not be Empty");
									}
								
							}
							else
							{
								   m_alert.ShowToast("Title should not be Empty");
							}
						}
						else
						{
							m_alert.ShowToast("Section should not be Empty");
						}
						
					}
					else
					{
						m_alert.ShowToast("Class should not be Empty");
					}
					
				}
				else
				{
					m_alert.ShowToast("Subject should not be Empty");
				}
				
			}
		});
  	 
        // Classes load synchronously from settings, then the subject request (case 11) starts. The
        // history request is only chained after subjects arrive, so the two requests never overlap
        // in the single-task manager.
        initFields();
        LoadTeachingClasses();
        GetFacultySubjects();
    }
    
    private void initFields() {
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		// The module value picks which menu to build. Only value 6 adds entries; any other value
		// leaves the drawer menu empty.
		nModule = m_appSettings.getModule("MODULE");
		
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		// The list must exist before getUserModules runs, because that method adds to it without
		// creating it.
		m_LstUserModules = new ArrayList<String>();
		getUserModules();
		if (nModule == 6) {
			// Events and Attendance appear only when the user's module list names them. Homework,
			// account and logout are always added for module 6.
			if (m_LstUserModules.contains("Events")) {
				strMenuItems.add(getString(R.string.txt_dash_ev));
				menuIcons.add(R.drawable.events_ic);
			}
			if (m_LstUserModules.contains("Attendance")) {
				strMenuItems.add(getString(R.string.txt_dash_sat));
				menuIcons.add(R.drawable.attendance_ic);
			}
			strMenuItems.add(getString(R.string.txt_dash_hw));
			menuIcons.add(R.drawable.home_work_ic);
			
			strMenuItems.add(getString(R.string.txt_dash_ma));
			menuIcons.add(R.drawable.my_account_ic);
			strMenuItems.add(getString(R.string.txt_dash_lg));
			menuIcons.add(R.drawable.logout_ic);
		}
		listView_slider.setAdapter(new ImageAndTextAdapter(this,R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(this,false, mDrawerGarment, 2, getString(R.string.txt_dash_hw)));

		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
		ViewGroup headerView = (ViewGroup) tabBar.findViewById(R.id.header);
		ImageView btnSlide = (ImageView) headerView.findViewById(R.id.menu);
		 TextView tv_menu = (TextView) findViewById(R.id.options);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.txt_dash_hw));
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView) findViewById(R.id.home);
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StaffHomework.this.finish();
				// Paired with finish so the closing screen slides out to the right instead of
				// using the default animation.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);				
			}
		});
		btnSlide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
	}
    
    /**
     * Reads the logged-in user name, then the setting "<username>_MODULES". A colon-separated
     * value such as "Events:Attendance" becomes two trimmed entries. A value without a colon is
     * added whole, and a null or empty value leaves the list empty.
     */
    public void getUserModules() {
		if (m_LstUserModules != null)
			m_LstUserModules.clear();
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		String strInput = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (strInput != null && !strInput.equalsIgnoreCase("")) {
			if (strInput.contains(":")) {
				String[] values = strInput.trim().split(":");
				if (values != null && values.length > 0) {
					for (String module : values) {
						m_LstUserModules.add(module.trim());
					}
				}
			} else
				m_LstUserModules.add(strInput);
		}
	}
    
    //Clear all values after submit
    private void ClearAlldata(){
    
    	// A picker can still be null if its data never loaded, for example when the staff has no
    	// teaching classes.
    	if (m_autosubject != null)
    		m_autosubject.setText("");
    	if (m_autoClass != null)
    		m_autoClass.setText("");
    	if (m_autoSection!=null) 
    	{
    	m_autoSection.setText("");	
		}
    	et_title.setText("");
    	et_details.setText("");
    	et_duedate.setText("");
    	// Clearing m_filename below as well means a later insert will not try to upload the
    	// previous attachment.
    	tv_nochoose.setText("X No file choosen");
    	chk_smsreq.setChecked(false);
    	m_strsubjectId="";
    	m_strClassId="";
    	m_strSectionId="";
    	m_strtitle="";
    	m_strdetails="";
    	m_strduedate="";
    	m_filepath="";
    	m_filename="";
    	m_strsmsreq="False";
    	
    }
    
    
    
    /**
     * Resets the manager before installing the new task, so only the latest request is tracked.
     * The array is {case number, endpoint URL, parameters}, and the case comes back in
     * onTaskComplete as m_nCase.
     */
    public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
    
    private void GetFacultySubjects() {
    	HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId", m_appSettings.getAppSetting("USERNAME"));
		params.put("PartnerId", m_appSettings.getAppSetting("PartnerID"));
		params.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));
		// Parameters travel as the map's toString form, such as "{PartnerId=..., UserId=...}",
		// with entry order left to HashMap.
		String[] strArr = { "11",m_appSettings.getAppSetting("SettingURL")+"GetFacultySubjects/?",params.toString()};
		setupTask(strArr);
	}
    
    /**
     * Ids and names are parallel comma-separated settings, and a trailing comma is dropped first:
     * "4,7," with "IX,X," pairs 4 with IX and 7 with X. If either setting is empty, a toast is
     * shown and the class picker is never bound.
     */
    public void LoadTeachingClasses() {
		String strClassIds = m_appSettings.getAppSetting("TeachingClassIds");
		String strClassNames = m_appSettings.getAppSetting("TeachingClassNames");
		if (strClassIds != null && !strClassIds.equalsIgnoreCase("")
				&& strClassIds.endsWith(",")) {
			strClassIds = strClassIds.substring(0, strClassIds.length() - 1);
		}
		if (strClassNames != null && !strClassNames.equalsIgnoreCase("")
				&& strClassNames.endsWith(",")) {
			strClassNames = strClassNames
					.substring(0, strClassNames.length() - 1);
		}
		if (strClassIds == null || strClassIds.equalsIgnoreCase("")
				|| strClassNames == null
				|| strClassNames.equalsIgnoreCase("")) {
			m_alert.ShowToast("No Teaching Classes for this Staff");
			return;
		} else {
			String[] Ids = strClassIds.split(",");
			String[] Names = strClassNames.split(",");
			m_lstClassNames = new ArrayList<String>();
			m_lstClassItems = new HashMap<String, HashMap<String, String>>();
			if (Ids != null && Ids.length > 0 && Names != null && Names.length>0) {
				// The loop runs over the id count, so the names setting needs at least as many
				// entries as the ids setting. A repeated name keeps the id of its first
				// occurrence.
				for (int i = 0; i < Ids.length; i++) {
					m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", Ids[i].trim());
					m_hshMap.put("ClassName", Names[i].trim());
					if (!m_lstClassNames.contains(Names[i].trim())) {
						m_lstClassNames.add(Names[i].trim());
						m_lstClassItems.put(Names[i].trim(), m_hshMap);
					}
				}
			}
			spinnerValues();
		}
	}
    
    public void spinnerValues() {
		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		// Input type 0 keeps the soft keyboard away, so the field works as a drop-down. Touching
		// it opens the full list.
		m_autoClass.setInputType(0);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstClassNames);
		m_autoClass.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setNotifyOnChange(true);
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setAdapter(adapter);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(R.color.black));
		m_autoClass.setFocusableInTouchMode(true);
		m_autoClass.setInputType(0);
		m_autoClass.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				m_autoClass.showDropDown();
				return false;
			}
		});

		m_autoClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// With typing disabled the adapter shows the whole unfiltered list, so the clicked
				// position indexes m_lstClassNames directly.
				String strClassname = m_lstClassNames.get(position);

				// A new class makes the shown section meaningless, so its text is cleared before
				// the class's sections are requested.
				if (m_autoSection != null)
					m_autoSection.setText("");

				HashMap<String, String> map = null;
				if (m_lstClassItems.containsKey(strClassname)) {
					map = m_lstClassItems.get(strClassname);
				}
				m_strClassId = map.get("ClassId");
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> params = new HashMap<String, String>();
					if (map != null)
						params.put("classId", map.get("ClassId"));
					params.put("PartnerId", m_appSettings.getAppSetting("PartnerID"));
					params.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));
					// Case 26 asks for the sections of the chosen class. Its response rebuilds the
					// section picker in onTaskComplete.
					String[] strArr = { "26",m_appSettings.getAppSetting("SettingURL")+ "GetClassSections/?",params.toString() };
					setupTask(strArr);
				} else {
					// Without a connection no request is made, and the class id set above is kept.
					ShowToast(getString(R.string.netwrk_alert));
				}

			}
		});

	}
    
    /**
     * Called again each time sections arrive. It replaces the adapter and listeners with ones
     * bound to the new m_lstSectionNames.
     */
    public void spinnerSectionValues() {
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(0);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstSectionNames);
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(adapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(getResources().getColor(R.color.black));
		m_autoSection.setFocusableInTouchMode(true);
		m_autoSection.setInputType(0);
		m_autoSection.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSection.showDropDown();
				return false;
			}
		});

		m_autoSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String strSectionName = m_lstSectionNames.get(position);
				if (m_lstSectionItems != null) {
					// Section rows are keyed by SectionName, and the id is read from that row's
					// "SectionId" field.
					HashMap<String, String> hmap = m_lstSectionItems.get(strSectionName);
					m_strSectionId = hmap.get("SectionId").toString();
				}

			}
		});

	}
    
    /**
     * Binds the subject picker to the names parsed in case 11. A click opens the list, and a
     * selection resolves the name through list_subhmap to store SubjectID. It ends by requesting
     * the history (case 12).
     */
    private void loadSujects(final List<String> list)
    {
    	 m_autosubject = (AutoCompleteTextView) findViewById(R.id.auto_subject);
     	 
    	    	 m_autosubject.setInputType(0);
    	    	 m_autosubject.setTypeface(m_TypeFace);
    	         m_autosubject.setOnClickListener(new OnClickListener() {
    	 			
    	 			@Override
    	 			public void onClick(View arg0) {
    	 				m_autosubject.showDropDown();
    	 			}


    	    		
    	     	  	});
    	         
    	         m_autosubject.setOnItemClickListener(new OnItemClickListener() {

    	     		@Override
    	     		public void onItemClick(AdapterView<?> parent, View view,
    	     				int position, long id) {
    	     				
    	     		// Uses the captured list rather than the adapter, which holds the same names
    	     		// in the same order since nothing filters them.
    	     		String subjectname	= list.get(position);
    	     		HashMap<String,String> hmap = list_subhmap.get(subjectname);
    	     		m_strsubjectId = hmap.get("SubjectID");
    	     			
    	     		}
    	     	});
    	         
    	         ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row, R.id.textView1, list);
  	    		 m_autosubject.setAdapter(adapter);
  	    		 
  	    		HomeworkHistory();
 	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (requestCode == 10) {
			 if (resultCode == RESULT_OK) {
				 // The chooser returns the full path in "fileSelected" and the display name in
				 // "filename". The name is what later decides whether an upload follows the
				 // insert.
				 String fileSelected = data.getStringExtra("fileSelected");
				  m_filename = data.getStringExtra("filename");
				 m_filepath = fileSelected;
				 tv_nochoose.setText(m_filename);
			 }
		 }
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				
				b_RecordsFetched = false;
				int nCase = ((KYCTask) task).m_nCase;
				// The raw result is normalised by convertStandardJSONString before it is checked.
				// Any exception below is only printed, which leaves the screen as it was.
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				
				if(strResult == null || strResult.equalsIgnoreCase("")){
					// An empty subject response still triggers the history load, so past tasks
					// show even when subjects fail. The alert is raised after the request has
					// started.
					if (nCase == 11){
						HomeworkHistory();					
					}
					m_alert.showAlert("Alert", "Server Problem");
				}else{
				// Casting of strResult to JsonObject				
				if (m_appSettings.isJSONValid(strResult)) {
					JSONObject Jparent = new JSONObject(strResult);
				if (nCase == 11) {
					
					JSONObject job=null;
				
					 // Each row under "Table" becomes a map of all its fields plus
					 // isChecked=false. That map is stored under every field value, so
					 // {SubjectID:"3", SubjectName:"Maths"} is reachable by "3" and by "Maths". A
					 // later row with a matching value replaces the earlier entry.
					 list_subhmap = new HashMap<String, HashMap<String,String>>();
					 List<String> strList = new ArrayList<String>();
					 JSONArray jarr = Jparent.getJSONArray("Table");
						for(int i=0;i<jarr.length();i++){
							job = jarr.getJSONObject(i);		
							 Iterator<String> itr = job.keys();
							 HashMap<String,String> hmap = new HashMap<String,String>();
							 while(itr.hasNext()){
								 String key = itr.next();
								 String value = job.getString(key);
								 hmap.put(key, value);
								 hmap.put("isChecked","false");
								 System.out.println("Key and values  :" + key  +"  :  "  + job.getString(key));
								 list_subhmap.put(value, hmap);
							 }							
						// Names are collected in row order; they feed the adapter and the position
						// lookup in loadSujects.
						strList.add(job.getString("SubjectName"));
						 }
					 
					 loadSujects(strList);
					 }
				else if (nCase == 12) {
					JSONArray jarr = Jparent.getJSONArray("Table");
					 LoadHistory(jarr);
				}
				else if (nCase == 13) {
					// A delete only triggers a fresh history request; the list is redrawn when
					// case 12 answers.
					HomeworkHistory();
				}
				else if (nCase == 14)
				{
					JSONArray Jarr = Jparent.getJSONArray("Table1");
					if(Jarr.length()>0){
						JSONObject job = Jarr.getJSONObject(0);
						     if(job.has("Status"))
						    {
						       // The status is expected as "<code>-<task id>". For "1-57", index 1
						       // gives "57", which names the uploaded attachment. A status without
						       // a hyphen ends the case with no action.
						       String status=job.optString("Status");
						       if(status.contains("-"))
						     {
						    	 String[] status_taskid = status.split("-");
						    	 
						    	 // Without a chosen file the insert is complete here. With one,
						    	 // clearing and refreshing wait until the upload finishes in
						    	 // onPostExecute.
						    	 if(m_filename!=null && !m_filename.isEmpty()){
						    		 AsynctaskforFileupload(status_taskid[1]);	
						    	 }else
						    	 {
						    		 ClearAlldata();   
						    		 HomeworkHistory();
						    	 }
						     }
						    	 
						   }
					      
					}	
				
				}		
				else if (nCase==26){
					// Section names and rows are rebuilt from scratch for each class. When a name
					// repeats, the row that appears first is kept.
					m_lstSectionNames = new ArrayList<String>();
					if (m_lstSectionNames != null)
						m_lstSectionNames.clear();
					if (m_lstSectionItems != null)
						m_lstSectionItems.clear();
					m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
					    JSONArray jArr = Jparent.getJSONArray("");
						for (int i = 0; i < jArr.length(); i++) {
							m_hshMap = new HashMap<String, String>();
							JSONObject jj = jArr.getJSONObject(i);
							Iterator<String> itr = jj.keys();
							
							  while (itr.hasNext()) {
							  String key = itr.next(); 
							  String value  = jj.getString(key);							
							  m_hshMap.put(key, value);
					           }
							
							  if (!m_lstSectionNames.contains(jj.getString("SectionName"))) {							
								m_lstSectionNames.add(jj.getString("SectionName"));
								m_lstSectionItems.put(jj.getString("SectionName"), m_hshMap);
							   }
							 
						}
						spinnerSectionValues();
				}
				}
				else{
					// For subjects or a delete, an answer that is not valid JSON still empties the
					// history and reloads it. Other cases do nothing.
					if(nCase == 11 || nCase == 13){
						if (ll_history != null)
							ll_history.removeAllViews();
						HomeworkHistory();
					}
				}					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Requests the history with ClassId, SectionId and TaskId sent as "0". Its response is drawn
	 * by LoadHistory through case 12.
	 */
	public void HomeworkHistory() {
		 
	
		 HashMap<String,String> params = new HashMap<String,String>();
		 params.put("UserId",m_appSettings.getAppSetting("USERNAME"));
		 params.put("PartnerId",m_appSettings.getAppSetting("PartnerID"));
		 params.put("AcademicYearId",m_appSettings.getAppSetting("AcademicYearID"));
		 params.put("ClassId","0");
		 params.put("SectionId","0");
		 params.put("TaskId","0");
				
		 String[] strArr = {"12" , m_appSettings.getAppSetting("SettingURL")+"GetHomeWorkDetails/?",params.toString()};
		 setupTask(strArr);
		
	}
	
	private void LoadHistory(JSONArray jarr) throws JSONException
	{
		// The container is emptied and rebuilt on every load, so repeated refreshes do not stack
		// rows.
		ll_history = (LinearLayout)findViewById(R.id.ll_history);
		ll_history.removeAllViews();
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View viewheader = inflater.inflate(R.layout.hmitemheader,null, false);
		ll_history.addView(viewheader);
		
		// Rows are added from the last array element to the first, reversing the server order.
		for(int i=jarr.length()-1;i>=0;i--)
		{
		 // The row object is captured by the click handler, so the popup and the delete both use
		 // this row's data.
		 final JSONObject job = jarr.getJSONObject(i);
		 	View viewitem = inflater.inflate(R.layout.hmhistoryitem,null, false);
		 	TextView taskid = (TextView)viewitem.findViewById(R.id.taskid);
		 	taskid.setTypeface(m_TypeFace);
		 	TextView type = (TextView)viewitem.findViewById(R.id.type);
		 	type.setTypeface(m_TypeFace);
		 	TextView tv_class = (TextView)viewitem.findViewById(R.id.tv_class);
		 	tv_class.setTypeface(m_TypeFace);
		 	TextView tv_title = (TextView)viewitem.findViewById(R.id.tv_title);
		 	tv_title.setTypeface(m_TypeFace);
		 	
		 	taskid.setText(job.optString("HomeworkTaskID"));
		 	tv_class.setText(job.optString("ClassName")+"/"+job.optString("SectionName"));
		 	tv_title.setText(job.optString("Title"));
		 	ll_history.addView(viewitem);
		 	
		 	viewitem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					final Dialog dlg = new Dialog(StaffHomework.this);
					dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dlg.setContentView(R.layout.hmhistorypopup);
					dlg.show();
					LinearLayout ll_list = (LinearLayout)dlg.findViewById(R.id.ll_list);
					
					
					
					// The popup lists every field of the row as key and value, except those
					// filtered out below.
					Iterator<String> itr = job.keys();
					 while(itr.hasNext()){
					
						 View dialogitem = inflater.inflate(R.layout.cce_popup_row, null);
						 TextView tv_key = (TextView)dialogitem.findViewById(R.id.tv_key);
						 TextView tv_value = (TextView)dialogitem.findViewById(R.id.tv_value);
						 
						 String key = itr.next();
						 String value = job.optString(key);
						 tv_key.setText(key);
						 tv_value.setText(": "+value);
						 
						 // internal fields that are not shown in the details popup
						 String notinclude  = "ClassID,SectionID,Type,Status,SMSRequired,EmailRequired,Remainder,RemainderDate,RemainderTime,Color,AcademicYearID,PartnerID,AttachmentID";
						
						 // The filter tests for a substring within one comma-joined string, not
						 // for a whole name. A key is hidden whenever it appears inside that
						 // string, including a fragment such as "Class".
						 if (!notinclude.contains(key)) {
							 ll_list.addView(dialogitem);
						}
						 
						 
						
					 }	
					
					TextView tv_close1 = (TextView)dlg.findViewById(R.id.tv_close1);
					tv_close1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
						}
					});
					
					Button btn_close = (Button)dlg.findViewById(R.id.btn_close);
					btn_close.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dlg.dismiss();							
						}
					});
					
					Button btn_delete = (Button)dlg.findViewById(R.id.btn_delete);
					btn_delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// The popup closes before the delete request (case 13) starts. The
							// list refreshes once the server answers.
							dlg.dismiss();
							String Taskid =	job.optString("HomeworkTaskID");
							DeleteHomework(Taskid);							
						}
					});
					
				}
			});
		
		}
		
	}
	
	private void DeleteHomework(String TaskID)
	{
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("TaskID",TaskID);
		params.put("PartnerId",m_appSettings.getAppSetting("PartnerID"));
		params.put("AcademicYearId",m_appSettings.getAppSetting("AcademicYearID"));
		String[] strArr = {"13" , m_appSettings.getAppSetting("SettingURL")+"DeleteHomework/?",params.toString()};
		setupTask(strArr);
	}
	
	public void ShowToast(String strMsg) {
		Toast.makeText(StaffHomework.this, strMsg, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * Sends the form as a new task with HomeWorkTaskID "0", Type "H", Status "1" and EmailRequired
     * "False" fixed. The attachment is not part of this request; it follows under the id returned
     * in case 14.
     */
    private void Homeworkuploading()
    {
    	HashMap<String,String> params = new HashMap<String,String>();
    	params.put("HomeWorkTaskID", "0");
    	params.put("CreatedBy", m_appSettings.getAppSetting("USERNAME"));
    	params.put("ClassID", m_strClassId);
    	params.put("SectionID", m_strSectionId);
    	params.put("Type", "H");
    	params.put("Title", m_strtitle);
    	params.put("Details", m_strdetails);
    	params.put("DueDate", m_strduedate);
    	params.put("Status", "1");
    	params.put("SMSRequired", m_strsmsreq);
    	params.put("EmailRequired", "False");
    	params.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
    	params.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
    	params.put("SubjectsID", m_strsubjectId);
    	params.put("partneruserid", m_appSettings.getAppSetting("USERNAME"));
    	
    	 String[] strArr = {"14" , m_appSettings.getAppSetting("SettingURL")+"InsertORUpdateTask/?",params.toString()};
		 setupTask(strArr);
	}
    
    private void AsynctaskforFileupload(final String TaskId)
    {
    	// The whole file is read into memory on the calling thread before the background upload
    	// begins.
    	final byte[] fpData =   ConvertingFileToBytes(m_filepath);
    	
    	 new AsyncTask<String, Object,String >() {

  	    	@Override
  	    	protected String doInBackground(String... arg0) {
  	    
  				// The name splits at its last dot: "notes v2.txt" becomes "notes v2" and "txt".
  				int nDot = m_filename.lastIndexOf('.');
  				String result = UploadImage(m_filename.substring(0, nDot), m_filename.substring(nDot + 1), fpData,TaskId);
  				
	    	   return result;
  	    	}

  	    	@Override
  	    	protected void onPostExecute(String result) {

  	    	// Any reply not containing the success phrase, including an error message from
  	    	// UploadImage, is shown as is. The form is cleared and the history reloaded either
  	    	// way.
  	    	if (result.contains("Attachment uploaded successfully")) {
  				 Toast.makeText(StaffHomework.this,"Attachment uploaded successfully" , 10).show();
				} else {
					 Toast.makeText(StaffHomework.this, result, 10).show();
				}
  	    	
  	    	//Clear All data's
  	    	ClearAlldata();  
  	    	//Refresh the layout to Show history all recent added
  	    	HomeworkHistory();  	    	
  	    
  	    	}

  	   	}.execute("");
    	
    	
    }
    
    /**
     * Builds the target path from the task id, the file name with spaces removed, partner id,
     * academic year, extension and the stored short name. For task "57" and "notes v2.txt" the
     * segment begins "57_notesv2_". It returns the concatenated reply, or the exception's message
     * if the call throws.
     */
    public String UploadImage(String strFileName, String fileEXT,
			final byte[] fpData, String taskid) {

    	if (strFileName.contains(" ")) {
    		strFileName = strFileName.replace(" ", "");
		}
    	String taskid_doc1_partnaerid_academicyearid = taskid + "_"+ strFileName + "_" + m_appSettings.getAppSetting("PartnerID")+ "_" + m_appSettings.getAppSetting("AcademicYearID");
		
		String strUrl = m_appSettings.getAppSetting("SettingURL") + "UploadAttachment/"+ taskid_doc1_partnaerid_academicyearid+ "." + fileEXT + "/"+ m_appSettings.getAppSetting("shortname") + "/PI";
		 
		StringBuilder strResp = new StringBuilder();
		// The URL is written to the audit log before the request and the reply after it, so a
		// failed upload leaves only the first entry.
		AuditLog.AuditLogWriter (m_appSettings.getAppSetting("USERNAME"), ":Unicampus", ":UploadImage : ", strUrl );

		byte[] data = fpData;
		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(strUrl);
			ByteArrayBody bab = new ByteArrayBody(data, strFileName);
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("uploaded", bab);
            postRequest.setEntity(reqEntity);
			postRequest.setEntity(new ByteArrayEntity(data));
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String sResponse = "";
			
			// readLine drops line breaks, so a multi-line reply is joined with no separators
			// before the success check.
			while ((sResponse = reader.readLine()) != null) {
				strResp = strResp.append(sResponse);
				
			}
			
			AuditLog.AuditLogWriter (m_appSettings.getAppSetting("USERNAME"), ":Unicampus", ":UploadImage response: ",  strResp.toString());
			

		} catch (Exception e) {

			Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
			return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
		}
		
		return strResp.toString();
	}
    
    /**
     * Sizes the buffer from the file length and fills it with one read. On FileNotFoundException
     * or IOException the message is printed and the array is returned as it stands. The stream is
     * closed in finally whenever it was opened.
     */
    private byte[] ConvertingFileToBytes( String filepath) {
    	 	  
    	 File file = new File(filepath);
           byte[] b = new byte[(int) file.length()];
           FileInputStream fileInputStream = null;
           try {
                 fileInputStream = new FileInputStream(file);
                 fileInputStream.read(b);
                 for (int i = 0; i < b.length; i++) {
                       System.out.print((char)b[i]);
                 }
           } catch (FileNotFoundException e) {
                 System.out.println("File Not Found.");
                 e.printStackTrace();
           }
           catch (IOException e1) {
                 System.out.println("Error Reading The File.");
                 e1.printStackTrace();
           }
           finally {
                 if (fileInputStream != null) {
                       try {
                             fileInputStream.close();
                       } catch (IOException e2) {
                             e2.printStackTrace();
                       }
                 }
           }
           return b;

     }
    
    
    // values to calender   
    String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    
    // Calendar onCreateDialog
    @Override
    protected Dialog onCreateDialog(int id) {
    	Calendar cal = Calendar.getInstance();
    	int yr = cal.get(Calendar.YEAR);
    	int mnth = cal.get(Calendar.MONTH);
    	// The minimum selectable day is tomorrow. The parser is lenient, so on the 31st the string
    	// "32/<month>/<year>" rolls over to the first of the next month.
    	int day = 	cal.get(Calendar.DAY_OF_MONTH) + 1;
    	
    	String mindate = day + "/" + (mnth+1) + "/"+yr;
    	  // The picker opens on the last chosen year and month but on tomorrow's day number.
    	  DatePickerDialog _date = new DatePickerDialog(this, pickerListener, nYear,
					nMonth, day);
    	    Date dd = convertStringToDate(mindate);
		    _date.getDatePicker().setMinDate(dd.getTime());
        return _date;
      
    }
    /**
     * Parses "dd/MM/yyyy" text with a lenient parser. Text that cannot be parsed is printed, and
     * null is returned.
     */
    public Date convertStringToDate(String dateString)
	{
		 Date date = null;
	     SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	     try {
	            date = df.parse(dateString);
	       
	     }
	     catch ( Exception ex )
	     {
	            System.out.println(ex);
	     }
	     return date;
	}

	// Calendar OnDateSetListener
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
      
		// when a date is set in the dialog, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

			// The selection is kept so that reopening the dialog starts from it.
			nYear = selectedYear;
			nMonth = selectedMonth;
			nDay = selectedDay;

			
			EditText b_date = null;
			if (et_duedate.getVisibility() == View.VISIBLE) {
				b_date = et_duedate;
			}

			 et_duedate.setError(null);
			 
			 // The due date is sent as "7 Mar <year>" and shown as "7-Mar-<year>". months is
			 // indexed by the zero-based month, so 2 gives "Mar".
			 m_strduedate = nDay + " " + months[nMonth]+ " " + nYear;
			 m_strDate = nDay + "-" + months[nMonth]+ "-" + nYear;
			 b_date.setText(m_strDate);
		}
	};
  
	
}
