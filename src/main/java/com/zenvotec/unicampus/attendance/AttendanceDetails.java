/*
 * Loads a class roster and that day's absentees from the server and lists students with absentees
 * first, or loads a subject-wise attendance report when report parameters arrive. onCreate reads
 * the section and date from the intent and starts one request through AsyncTaskManager, and
 * onTaskComplete handles each reply by its case number. The roster reply (29) fills
 * m_lstStudentItems keyed by UserID, marks each student "P", and only then fires the absentee
 * request (31). That reply flips matching entries to "A" before LoadStudentList sorts and shows
 * them. The report reply (46) instead fills list and shows it through AttendanceAdapter.
 */
package com.zenvotec.unicampus.attendance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.vivekananda.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a class's students, absentees first. When the intent carries "paramids" or a report
 * row's SubjectsId, it shows a subject-wise attendance report instead.
 */
public class AttendanceDetails extends Activity implements ITaskCompleteListener{

     private String m_strAcademicYearID, m_strPartnerID, m_strUserID;
     private AppSettings m_appSettings;
     private KYCTask m_task; 
     private AsyncTaskManager mAsyncTaskManager;
     /**
      * Roster keyed by trimmed UserID, where each value is the student's server row plus an
      * Attendance entry. A repeated UserID replaces the earlier row.
      */
     private HashMap<String, HashMap<String,String>> m_lstStudentItems;
     /**
      * Scratch map shared by the parse loops and LoadStudentList, holding whichever entry was
      * handled last.
      */
     private HashMap<String, String> m_hshMap;
     private String m_strClassID,m_strSectionID,m_strClassName,m_strSectionName;
     
     /**
      * Flattened and sorted roster that is handed to AbscentListAdapter.
      */
     ArrayList<HashMap<String, String>> m_lstStudents;
     private int nYear, nMonth, nDay;
     String m_strDate ;
     Typeface m_TypeFace;
     private ListView lv_attendance;
     private AlertClass m_alert;
     int nModule=0;
     /**
      * Both values come from the intent and are passed on unchanged to MarkAttendance.
      * m_strDisplayDate is also the date the absentee request asks for.
      */
     String m_strIsBookmark = "", m_strDisplayDate = "";
     View v;
     LinearLayout ll_mark,ll_view;
     TextView tv_ClassName;
     /**
      * Rows of the subject-wise report, rebuilt on each case-46 reply.
      */
     List<HashMap<String, String>> list ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_details);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		lv_attendance = (ListView) findViewById(R.id.list_attendance);

		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		// initialize reads a setting through m_appSettings and applies m_TypeFace, so it must come
		// after both of the lines above.
		initialize();
		
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands the manager whatever the previous instance retained across a configuration change,
		// before any new task is set up.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_strPartnerID=m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID=m_appSettings.getAppSetting("AcademicYearID");
		m_strUserID=m_appSettings.getAppSetting("USERNAME");
		
        Bundle b = getIntent().getExtras();
        if(b != null)
        {
        	m_strClassID = b.getString("ClassId");
        	m_strSectionID = b.getString("SectionId");
        	m_strClassName = b.getString("ClassName");
        	m_strSectionName = b.getString("SectionName");
        	m_strIsBookmark = b.getString("IsBookmark");
        	nModule = b.getInt("MODULE");
        	m_strDisplayDate = b.getString("DATE");
        	
        	tv_ClassName=(TextView) findViewById(R.id.tv_ClassName);
			tv_ClassName.setText(m_strClassName+" - "+m_strSectionName);
		}
		
		final Calendar cal = Calendar.getInstance();
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH);
		nDay = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, hence the +1, so a MONTH of 0 prints as 1.
		m_strDate =nDay + "/" + (nMonth + 1) + "/" + nYear;
		
		m_lstStudents = new ArrayList<HashMap<String, String>>();
		m_lstStudentItems = new HashMap<String, HashMap<String, String>>();
		
		ll_mark=(LinearLayout)findViewById(R.id.ll_mark);
		ll_view=(LinearLayout)findViewById(R.id.ll_view);
		ll_mark.setBackgroundResource(R.color.gray);
		ll_view.setBackgroundResource(R.color.header_bg);
		
		// The mark tab closes with RESULT_OK, while GoBack closes with RESULT_CANCELED, so the
		// caller can tell the two exits apart.
		ll_mark.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK);
		    	finish();
		    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				
			}
		});
		
		HashMap<String, String> params = (HashMap) getIntent().getSerializableExtra("paramids");
		// A report row of the attendance screens passes the report's values as separate extras.
		if(params == null && b != null && b.getString("SubjectsId") != null)
		{
			params = new HashMap<String, String>();
			// Each report value is copied under its own key. A missing extra is stored as a null
			// value rather than being skipped.
			for(String strKey : new String[]{"ClassId", "SectionId", "ClassName", "StartDt", "EndDt", "SemesterID", "facultyUserid", "SubjectsId", "AcademicYearId", "PartnerID"})
				params.put(strKey, b.getString(strKey));
		}

		// Without a network, only a toast is shown and no request starts, so the list stays empty.
		if(NetWorkStatus.getNetWorkStatus())
		{
			// paramids is itself an extra, so whenever params is non-null the bundle b exists and
			// tv_ClassName was bound above, before GetAllStudentsList writes to it.
			if(params != null)
				GetAllStudentsList(true,params);
			else
				GetAllStudentsList(false,null);
		}else{
			ShowToast(getString(R.string.netwrk_alert));
		}
	}
	
	public void initialize()
    {
    	TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(getString(R.string.attendance));
 		tv_title.setTypeface(m_TypeFace);
 		tv_title.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GoBack();
			}
		});
 		
 		
 		TextView tv_class_at = (TextView) findViewById(R.id.tv_ClassName);
 		tv_class_at.setTypeface(m_TypeFace);
 		TextView tv_classname = (TextView) findViewById(R.id.tv_classname); 
 		tv_classname.setTypeface(m_TypeFace);
 		TextView tv_sectionname = (TextView) findViewById(R.id.tv_sectionname); 
 		tv_sectionname.setTypeface(m_TypeFace);
 		TextView tv_mark = (TextView) findViewById(R.id.tv_mark); 
 		tv_mark.setTypeface(m_TypeFace);
 		TextView tv_view = (TextView) findViewById(R.id.tv_view);
 		tv_view.setTypeface(m_TypeFace);
 		
 		ImageView iv_back = (ImageView) findViewById(R.id.menu);
        iv_back.setOnClickListener(new OnClickListener() 
        {		
			public void onClick(View arg0) 
			{
				GoBack();
			}
		});
        TextView tv_Edit = (TextView) findViewById(R.id.tv_Edit);
		tv_Edit.setTypeface(m_TypeFace);
		// The Edit button shows only when this setting reads "false" in any letter case. A
		// missing, empty or different value hides it.
		String ss = m_appSettings.getAppSetting("HOURLY_ATTENADANCE");
		if(ss != null && !ss.equals("") && ss.equalsIgnoreCase("false"))
			tv_Edit.setVisibility(View.VISIBLE);
		else
			tv_Edit.setVisibility(View.GONE);	
		tv_Edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AttendanceDetails.this, MarkAttendance.class);
				intent.putExtra("Action", "Edit");
				intent.putExtra("SectionId", m_strSectionID);
				intent.putExtra("ClassId", m_strClassID);
				intent.putExtra("ClassName", m_strClassName);
				intent.putExtra("SectionName", m_strSectionName);
				intent.putExtra("IsBookmark", m_strIsBookmark);
				intent.putExtra("MODULE", nModule);
				intent.putExtra("DATE", m_strDisplayDate);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	 }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// Back closes the screen through GoBack and still passes the key to the base class. Every
		// other key returns false, marking it unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			b = super.onKeyDown(keyCode, event);
		} else
			b = false;
		return b;
	}

	public void GoBack() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	private void GetAllStudentsList(boolean isfromview,HashMap<String, String> params){
		 // taskArgs holds the case number that onTaskComplete branches on, the endpoint built from
		 // the SettingURL setting, and the parameters in HashMap.toString() form, such as
		 // {ClassId=4, SectionId=2}.
		 String[] taskArgs = new String[3];
		 
		 if(isfromview){
			// In report mode this replaces the class-section header set in onCreate.
			tv_ClassName.setText("Class Name - "+(String)params.get("ClassName"));
			taskArgs[0] = "46";
			taskArgs[1] = m_appSettings.getAppSetting("SettingURL")+"ViewSubjectWiseAttendanceReport/?";
			taskArgs[2] = params.toString();
			
		 } else{
			 HashMap<String, String> params1 = new HashMap<String, String>();
			 params1.put("ClassId",m_strClassID);
			 params1.put("SectionId", m_strSectionID);
			 params1.put("PartnerID", m_strPartnerID);
			 params1.put("AcademicYearID", m_strAcademicYearID);
			 taskArgs[0] = "29";
			 taskArgs[1] = m_appSettings.getAppSetting("SettingURL")+"GetStudentByClass/?";
			 taskArgs[2] = params1.toString();
		 }
		setupTask(taskArgs);
	}
	
	/**
	 * This request must follow the roster reply, because its reply can only mark students who are
	 * already in m_lstStudentItems.
	 */
	private void GetAbsentStudList() {
		 HashMap<String, String> params = new HashMap<String, String>();
		 params.put("Date", m_strDisplayDate);
		 params.put("PartnerID", m_strPartnerID);
		 params.put("AcademicYearID", m_strAcademicYearID);
		 params.put("ClassId",m_strClassID);
		 params.put("SectionId", m_strSectionID);
		 String[] taskArgs = { "31", m_appSettings.getAppSetting("SettingURL")+"GetMarkAbsentStudents/?", params.toString() };
		 setupTask(taskArgs);
	}
	
	public void setupTask(String[] taskArgs) {
		 // The previous task is cleared first, because requests 29 and 31 run one after another
		 // through this single manager.
		 mAsyncTaskManager.resetTask();
		 m_task = new KYCTask(getResources(), taskArgs);
		 mAsyncTaskManager.setupTask(m_task);
	 }

	 @Override
	 public void onTaskComplete(TaskBase<?, ?> task) {
		 if (task.isCancelled()) {
		    ShowToast(getString(R.string.task_cancelled));
		 }else{
			 try {
				 int nCase = ((KYCTask) task).m_nCase;
				 // The reply text is normalised through AppSettings before it is validated and
				 // parsed.
				 String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				 if (!strResult.equalsIgnoreCase(null) || !strResult.equalsIgnoreCase("")) {
					if (m_appSettings.isJSONValid(strResult)) {
						JSONObject jObj = new JSONObject(strResult);
						if (nCase == 29) {
							JSONArray jArr = jObj.getJSONArray("Table1");
								for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator temp = jj.keys();
								String key;
									String value;
									String strUserId = "";
									// getString throws if a row lacks UserID, which ends the whole
									// parse in the catch below with the Server Problem alert.
									strUserId = jj.getString("UserID").trim();
									while(temp.hasNext())
									{
									   key = (String)temp.next();
									   value = jj.getString(key);
									   m_hshMap.put(key, value);
									}
								 // Every roster student starts as present, and the absentee reply
								 // later flips some of them to "A".
								 m_hshMap.put("Attendance", "P");
								 m_lstStudentItems.put(strUserId, m_hshMap);
							}
							// The absentee request is chained here so it only starts after every
							// roster entry exists.
							GetAbsentStudList();
						}else if (nCase == 31) {
								JSONArray jArr = jObj.getJSONArray("Table");
									for (int i = 0; i < jArr.length(); i++) {
									m_hshMap = new HashMap<String, String>();
									JSONObject jj = jArr.getJSONObject(i);
									jj.keys();
									String userId = "";
									userId = jj.getString("UserID").trim();
									// Absentee IDs that are empty or not on the roster are
									// ignored. For example, roster {u1, u2} with absentees {u2,
									// u9} leaves u1 as "P" and u2 as "A", and drops u9.
									if(!userId.isEmpty() && m_lstStudentItems.containsKey(userId)){
										m_hshMap = m_lstStudentItems.get(userId);
										m_hshMap.put("Attendance", "A");
										m_lstStudentItems.put(userId, m_hshMap);
									}
								}
									LoadStudentList();
							}else if(nCase == 46){
								list = new ArrayList<HashMap<String, String>>();
								if(list!=null)
								{
									list.clear();
								}
								JSONArray jArr = jObj.getJSONArray("");
				            	for(int i=0;i<jArr.length();i++){
				            		JSONObject job = jArr.getJSONObject(i);
				            		
				            		HashMap<String, String> h_map = new HashMap<String, String>();
				            		Iterator iter = job.keys();
				            		while(iter.hasNext()){
				            			String key = (String)iter.next();
				            			job.getString(key);
				            			// Column names are matched by substring. A key containing
				            			// "Total Clasess Attended" is stored as total and a key
				            			// containing "Roll" as Roll, the keys DateComparator and
				            			// AttendanceAdapter read. Other columns, such as Student
				            			// Name and Attendance (%), keep their server names.
				            			if(key.contains("Total Clasess Attended")){
				            				h_map.put("total", job.getString(key));
				            				
				            			}
				            			else if(key.contains("Roll")){
				            				h_map.put("Roll", job.getString(key));
				            			}
				            			else{
				            				h_map.put(key, job.getString(key));
				            			}
				            		}
				            		list.add(h_map);
				            		
				            	}
				            	
				            	// The roster's present block is hidden in report mode.
				            	findViewById(R.id.ll_present).setVisibility(View.GONE);
				            	// Rows are sorted by integer roll before binding. A roll that is
				            	// not a plain integer makes parseInt throw, which lands in the
				            	// catch and shows Server Problem.
				            	Collections.sort(list,new DateComparator());
								LayoutInflater inflater = getLayoutInflater();
								ViewGroup header = (ViewGroup)inflater.inflate(R.layout.selecteclass_item, lv_attendance,false);
								TextView l_view=(TextView)header.findViewById(R.id.l_view);
								l_view.setVisibility(View.VISIBLE);
								// The header reuses the row layout with its l_view label made
								// visible, and it is added as non-selectable.
								lv_attendance.addHeaderView(header, null, false);
								
				            	AttendanceAdapter aa = new AttendanceAdapter();
				            	lv_attendance.setAdapter(aa);
				            	aa.notifyDataSetChanged();
								
							}
							else {
							m_alert.showAlert("Alert", "Server Problem");
						}
					} 
					else {
						// If the absentee reply is not valid JSON, the roster is still shown, with
						// every student left present.
						if (nCase == 31) {
							LoadStudentList();
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}
		}
	 }
	 
	 /**
	  * Copies every roster entry into m_lstStudents, sorts them, and binds a new
	  * AbscentListAdapter. With no roster entries, the list view is left as it was.
	  */
	 public void LoadStudentList() {
		if (m_lstStudentItems != null && m_lstStudentItems.size() > 0) {
			Set<String> keySet = m_lstStudentItems.keySet();
			Iterator<String> itr = keySet.iterator();
			String strKey = "";
			
			while(itr.hasNext()){
				strKey = itr.next();
				m_hshMap = m_lstStudentItems.get(strKey);
				if (m_hshMap.size() > 0) {
					m_lstStudents.add(m_hshMap);
				}
			}
			m_lstStudents = sortListOrderByNo(m_lstStudents);
			if (m_lstStudents != null && m_lstStudents.size() > 0) {
				AbscentListAdapter adapter = new AbscentListAdapter(this, m_lstStudents,m_TypeFace);
				lv_attendance.setAdapter(adapter);
			}
		}
	}
	 
	protected ArrayList<HashMap<String,String>> sortListOrderByNo(ArrayList<HashMap<String, String>> studentList) {
		Collections.sort(studentList, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> mapping1, HashMap<String, String> mapping2) {
				// Orders by Attendance first, and "A" sorts before "P", so absentees lead. Ties,
				// or a missing Attendance on either side, fall back to RollNo. For example, (P,3),
				// (A,10), (A,9) becomes (A,9), (A,10), (P,3).
				if((mapping1.get("Attendance")!=null && mapping2.get("Attendance")!=null) && (mapping1.get("Attendance").compareTo(mapping2.get("Attendance")) != 0)) {
					return mapping1.get("Attendance").compareTo(mapping2.get("Attendance"));
				} else {
					// RollNo is compared as a number, so 9 comes before 10, where a string compare
					// would put "10" first. A missing or non-numeric RollNo throws out of the
					// sort.
					Double n1 = Double.parseDouble(mapping1.get("RollNo"));
					Double n2 = Double.parseDouble(mapping2.get("RollNo"));
					return (n1.compareTo(n2));
				}
			}
		});
		
		return studentList;
	}
	 public void ShowToast(String strMsg){
		 Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	 }
	 /**
	  * Compares report rows by their Roll value parsed as an int, in ascending order, so Roll 2
	  * comes before Roll 11.
	  */
	 class DateComparator implements Comparator<HashMap<String, String>> {

			public int compare(HashMap<String, String> p1, HashMap<String, String> p2) {
				int d1 = Integer.parseInt(p1.get("Roll"));
				int d2 = Integer.parseInt(p2.get("Roll"));
				int dateComparisonResult = (d1 == d2 ? 0 : (d1 > d2 ? 1 : -1));
				return dateComparisonResult;
				}
			}
	 /**
	  * Binds list to selecteclass_item rows that show Roll, Student Name, total and Attendance
	  * (%). getItem and getItemId both return the position.
	  */
	 public class AttendanceAdapter extends BaseAdapter
	 {

			@Override
			public int getCount() {
				return list.size();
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
				
				// A new row is inflated on every call instead of reusing the view argument, so the
				// typeface and padding are applied again on each bind.
				View view1 = getLayoutInflater().inflate(R.layout.selecteclass_item, null, true);
				TextView tv_rollno = (TextView) view1.findViewById(R.id.tv_rollno);
				tv_rollno.setTypeface(m_TypeFace);
				TextView tv_sname = (TextView) view1.findViewById(R.id.tv_sname); 
				tv_sname.setTypeface(m_TypeFace);
				TextView tv_attendence = (TextView) view1.findViewById(R.id.tv_attendence); 
				tv_attendence.setTypeface(m_TypeFace);
				TextView tv_att_per = (TextView) view1.findViewById(R.id.tv_att_per);
				tv_att_per.setTypeface(m_TypeFace);
				
				tv_rollno.setPadding(20, 5, 5, 5);
				tv_attendence.setPadding(20, 5, 5, 5);
				
				tv_rollno.setText(list.get(position).get("Roll"));
				tv_sname.setText(list.get(position).get("Student Name"));
				tv_attendence.setText(list.get(position).get("total"));
				tv_att_per.setText(list.get(position).get("Attendance (%)"));
				
				return view1;
			}
	 }
}
