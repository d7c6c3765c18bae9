/*
 * Lets a faculty user pick a class, section, exam and subject from four cascading drop-downs, then
 * view and edit each student's marks for that paper and send the edited marks to the server. Every
 * server call goes through setupTask with a numeric case code, and onTaskComplete branches on that
 * code. Each lookup reply fills a name list and a name-to-row map, then enables the next
 * drop-down, whose selection starts the next request. Selected ids, the paper's max marks and the
 * student list are fields shared by the reply handler, the row adapter and the submit button. The
 * chain must run in order: class, section, exam, subject, then students.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.StudentMarks;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each screen action posts a request, and this activity, registered as the task manager's
 * listener, receives every result in onTaskComplete.
 */
public class CCEExamMarksUpdate extends Activity implements ITaskCompleteListener {
	
	Typeface m_TypeFace;
	InputMethodManager inputManager;
	
	/**
	 * Server base URL and the user, partner and academic-year ids, read once from app settings in
	 * onCreate and sent with each request.
	 */
	String m_strURL = "", m_strUserName = "", m_strPartnerID = "", m_strAcademicYearID = "";
	AppSettings m_appSettings;
	AlertClass m_alert;
	
	/**
	 * The four selectors start disabled and are enabled only after their reply brings at least one
	 * name.
	 */
	AutoCompleteTextView m_AutoClass, m_AutoSection, m_AutoExams, m_AutoSubject;
	/**
	 * Names and ids of the current selections; the ids come from the rows stored in the matching
	 * item maps and are sent by the later requests and by submit.
	 */
	String m_strClass = "", m_strSection = "", m_strExam = "", m_strSubject = "";
	String m_strClassId = "", m_strSectionId = "", m_strExamId = "", m_strSubjectId = "";
	/**
	 * Each name list backs a drop-down and holds one entry per distinct name, in reply order; the
	 * map with the same prefix takes that name to its full reply row, read as column name to text
	 * value.
	 */
	List<String> m_lstClassNames, m_lstSectionNames, m_lstExamNames, m_lstSubjectNames;
	HashMap<String, HashMap<String, String>> m_lstClassItems, m_lstSectionItems, m_lstExamsItems, m_lstSubjectItems;

	AsyncTaskManager mAsyncTaskManager = null;
	KYCTask m_task;
	/**
	 * Scratch map shared by the reply parsing and the click handlers; parsing gives it a new map
	 * for each row so rows already stored in the item maps are not overwritten.
	 */
	HashMap<String, String> m_hshMap = null;
	ListView m_ListView;
	
	/**
	 * Max marks of the loaded paper, parsed from the student reply; it also bounds the allowed
	 * entry range and is sent as maxMarks on submit.
	 */
	Double m_fMaxMarks = 0.0;
	TextView m_tvMaxMarks;
	
	RelativeLayout ll_List;
	/**
	 * Success dialog for a marks update; onTaskComplete checks it so no new alert opens while it
	 * is showing.
	 */
	Dialog m_AlertDialog;
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cce_marks_update);
		
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		
		// Settings are read before GetClasses runs, because every request carries these ids.
		m_strURL = m_appSettings.getAppSetting("SettingURL");
        m_strUserName = m_appSettings.getAppSetting("USERNAME");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
        
        ((TextView) findViewById(R.id.title)).setText("CCE Exam Marks Update");
        
        m_AutoClass = (AutoCompleteTextView) findViewById(R.id.auto_class);
        m_AutoClass.setTypeface(m_TypeFace);
        m_AutoClass.setEnabled(false);
        // With TYPE_NULL no soft keyboard opens, so a value can be chosen only from the drop-down.
        m_AutoClass.setInputType(InputType.TYPE_NULL);
        
        m_AutoSection = (AutoCompleteTextView) findViewById(R.id.auto_section);
        m_AutoSection.setTypeface(m_TypeFace);
        m_AutoSection.setEnabled(false);
        m_AutoSection.setInputType(InputType.TYPE_NULL);
        
        m_AutoExams = (AutoCompleteTextView) findViewById(R.id.auto_exam);
        m_AutoExams.setTypeface(m_TypeFace);
        m_AutoExams.setEnabled(false);
        m_AutoExams.setInputType(InputType.TYPE_NULL);
        
        m_AutoSubject = (AutoCompleteTextView) findViewById(R.id.auto_subjects);
        m_AutoSubject.setTypeface(m_TypeFace);
        m_AutoSubject.setEnabled(false);
        m_AutoSubject.setInputType(InputType.TYPE_NULL);
        
        m_ListView = (ListView) findViewById(R.id.listView1);
        ll_List = (RelativeLayout) findViewById(R.id.ll_list); 
        // The marks list stays hidden until a student reply has at least one row.
        ll_List.setVisibility(View.GONE);
        
        mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Picks up a task kept across a configuration change, so its result still reaches
		// onTaskComplete after a rotation.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_lstClassNames = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstExamNames = new ArrayList<String>();
		m_lstSubjectNames = new ArrayList<String>();
		
		m_lstClassItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstExamsItems = new HashMap<String, HashMap<String, String>>();
		m_lstSubjectItems = new HashMap<String, HashMap<String, String>>();
		
		// Created here, although declared near the adapter, because the adapter and submit read it
		// directly.
		m_LstStudentMarks = new ArrayList<>();
		
		TextView tv1 = (TextView) findViewById(R.id.text_sno);
		tv1.setTypeface(m_TypeFace);
		
		TextView tv2 = (TextView) findViewById(R.id.text_sub);
		tv2.setTypeface(m_TypeFace);
		
		TextView tv3 = (TextView) findViewById(R.id.text_exam);
		tv3.setTypeface(m_TypeFace);
		
		TextView tv4 = (TextView) findViewById(R.id.text_marks);
		tv4.setTypeface(m_TypeFace);
		
		m_tvMaxMarks = (TextView) findViewById(R.id.text_max_marks);
		m_tvMaxMarks.setTypeface(m_TypeFace);
		
		// Classes are the first step of the chain; without a network the screen stays with every
		// selector disabled.
		if (NetWorkStatus.getNetWorkStatus()) 
		{	
			GetClasses();
		} 
		else 
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		
		Button btn_submit = (Button) findViewById(R.id.button1);
		btn_submit.setTypeface(m_TypeFace);
		btn_submit.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) 
			{	
				// Walks every loaded student row; the network check runs per row, so offline each
				// row shows its own toast.
				for (int i = 0; i < m_LstStudentMarks.size(); i++) 
				{					
					StudentMarks marks = m_LstStudentMarks.get(i); 
					
					if (marks != null) 
					{
						if (NetWorkStatus.getNetWorkStatus()) 
						{
							// Only rows the user edited that hold a mark of zero or more are sent.
							// Each qualifying row starts its own update request with case code "10".
							if (marks.getSecuredMarks() != null && marks.getSecuredMarks() >= 0 && marks.isChanged()) 
							{	
								
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("studentUserId", marks.getUserId());
								params.put("classId", m_strClassId);
								params.put("sectionId", m_strSectionId);
								params.put("subjectId", m_strSubjectId);
								params.put("examinationId", m_strExamId);
								params.put("secMarks", String.valueOf(marks.getSecuredMarks()));
								params.put("maxMarks", String.valueOf(m_fMaxMarks));
								params.put("PartnerID", m_strPartnerID);
								params.put("AcademicYearID", m_strAcademicYearID);
								params.put("facultyUserId", m_strUserName);
								
								// Element 0 is the case code that onTaskComplete branches on,
								// element 1 the endpoint and element 2 the map's toString text, of
								// the form {classId=3, sectionId=1}.
								String[] strArr = { "10", m_appSettings.getAppSetting("SettingURL")+ "updateExamMarks/?",  params.toString() };
								setupTask(strArr);
							}							
						} 
						else 
						{
							ShowToast(getString(R.string.netwrk_alert));
						}
					}							
				}	
							
			}
		});
	}
	
	/**
	 * Hides the soft keyboard for the window holding the given view; a null view does nothing.
	 */
	public void closeKeyBoard(View v) 
	{		
		if (v != null) 
		{
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	/**
	 * Starts the chain by asking for all classes of the partner; the reply comes back as case 5.
	 */
	private void GetClasses() 
	{		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		
		String[] strArr = { "5", m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?", params.toString() };
		setupTask(strArr);
	}
	
	/**
	 * Hands the running task to the framework so handleRetainedTask in onCreate can reattach it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() 
	{		
		return (mAsyncTaskManager.retainTask());
	}
	
	/**
	 * Every request goes through here: the manager is reset, then given a new task built from the
	 * case code, URL and parameter text.
	 */
	public void setupTask(String[] strArr) 
	{		
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(this.getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Branches on the completed task's case code: 5 classes, 6 sections, 7 exams, 8 subjects, 9
	 * student marks, 10 the reply to one mark update. Any exception while parsing is printed and
	 * the screen is left as it was.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) 
	{		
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
								
				String strResult = task.get().toString();
                // The reply is normalised before the empty and JSON checks below.
                strResult = m_appSettings.convertStandardJSONString(strResult);
                if (strResult == null || strResult.equalsIgnoreCase("")) 
                {
                	m_alert.showAlert("Alert", "Server Problem");
                }		
                else if(m_appSettings.isJSONValid(strResult))
                {      
                	// Cases 5 to 9 are handled only for a reply that parses as JSON; case 10 and
                	// any other reply text fall to the branches after this block.
                	JSONObject jObj = new JSONObject(strResult);
                	
                	// A new class list also clears the section data, so a section from an earlier
                	// class list cannot stay selectable.
                	if(nCase == 5)
                	{
                		if(m_lstClassNames != null)
                        	m_lstClassNames.clear();
                        
                        if(m_lstClassItems != null)
                        	m_lstClassItems.clear();
                        
                        if(m_lstSectionNames != null)
                        	m_lstSectionNames.clear();
                        
                        if(m_lstSectionItems != null)
                        	m_lstSectionItems.clear();
                        
                        // Class rows come under the key Table1, as do section rows; exam and
                        // subject rows come under Table.
                        JSONArray jArr = jObj.getJSONArray("Table1");                        
                    	for(int i = 0; i < jArr.length(); i++)
                        {
                    		// A new map per row, so the map stored for an earlier class is not
                    		// changed.
                    		m_hshMap = new HashMap<String, String>();
                    		
                        	JSONObject jj = jArr.getJSONObject(i);
                        	Iterator<?> itr = jj.keys();
                        	 while(itr.hasNext())
	        				 {
	        					String key=(String)itr.next();                       		
	        					String value=jj.getString(key);
	        					m_hshMap.put(key, value);
	        				 }
                        	 
                        	// The first row per class name wins; a row is kept only if its IsCCE
                        	// value is True, compared without case.
                        	if(!m_lstClassNames.contains(jj.getString("ClassName")))
                        	{
                        		if(jj.has("IsCCE") && jj.getString("IsCCE").equalsIgnoreCase("True"))
                        		{
                        			m_lstClassNames.add(jj.getString("ClassName"));
                            		m_lstClassItems.put(jj.getString("ClassName"), m_hshMap);
                        		}                        		
                        	}                        	 
                        }
                    	// With no CCE class in the reply the class selector stays as it was and no
                    	// adapter is set.
                    	if(m_lstClassNames.size() > 0)
                        {
                        	m_AutoClass.setEnabled(true);
                        	spinnerClassValues();
                        }
                	}
                	else if(nCase == 6)
                	{
                		// Only the section data is reset; the exam and subject selectors were
                		// already cleared and disabled when the class was picked.
                		if(m_lstSectionNames != null)
                        	m_lstSectionNames.clear();
                        
                        if(m_lstSectionItems != null)
                        	m_lstSectionItems.clear();
                        
                        JSONArray jArr = jObj.getJSONArray("Table1");
                        for(int i = 0; i < jArr.length(); i++)
                        {
                        	m_hshMap = new HashMap<String, String>();
                        	
                        	JSONObject jj = jArr.getJSONObject(i);
                        	Iterator<?> itr = jj.keys();
                        	 while(itr.hasNext())
	        				 {
	        					String key=(String)itr.next();
	        					String value=jj.getString(key);
	        					m_hshMap.put(key, value);
	        				 }
                        	 
                        	// Duplicate section names keep the first row, whose SectionId is used
                        	// when that name is picked.
                        	if(!m_lstSectionNames.contains(jj.getString("SectionName")))
                        	{
                        		m_lstSectionNames.add(jj.getString("SectionName"));
                        		m_lstSectionItems.put(jj.getString("SectionName"), m_hshMap);
                        	}                        	 
                        }
                		
                		if(m_lstSectionNames.size() > 0)
                        {
                        	m_AutoSection.setEnabled(true);
                        	spinnerSectionValues();
                        }                		
                	}
                	else if(nCase == 7)
                	{
                		if(m_lstExamNames != null)
                        	m_lstExamNames.clear();
                        
                        if(m_lstExamsItems != null)
                        	m_lstExamsItems.clear();
                        
                        // Exam rows are keyed by the Examination column; the click handler later
                        // reads ExaminationID from the stored row.
                        JSONArray jArr = jObj.getJSONArray("Table");
                        for(int i = 0; i < jArr.length(); i++)
                        {
                        	m_hshMap = new HashMap<String, String>();
                        	
                        	JSONObject jj = jArr.getJSONObject(i);
                        	Iterator<?> itr = jj.keys();
                        	 while(itr.hasNext())
	        				 {
	        					String key=(String)itr.next();
	        					String value=jj.getString(key);
	        					m_hshMap.put(key, value);
	        				 }
                        	 
                        	// A repeated exam name keeps the first row only.
                        	if(!m_lstExamNames.contains(jj.getString("Examination")))
                        	{
                        		m_lstExamNames.add(jj.getString("Examination"));
                        		m_lstExamsItems.put(jj.getString("Examination"), m_hshMap);
                        	}                        	 
                        }
                    	if(m_lstExamNames.size() > 0)
                        {
                        	m_AutoExams.setEnabled(true);
                        	spinnerExamsValues();
                        }        		
                	}
                	else if(nCase == 8)
                	{
                		// Subject rows are rebuilt from scratch on each exam pick, and the subject
                		// selector is re-enabled only if one or more names come back.
                		if(m_lstSubjectNames != null)
                        	m_lstSubjectNames.clear();
                        
                        if(m_lstSubjectItems != null)
                        	m_lstSubjectItems.clear();
                        
                        JSONArray jArr = jObj.getJSONArray("Table");
                        for(int i = 0; i < jArr.length(); i++)
                        {
                        	m_hshMap = new HashMap<String, String>();
                        	
                        	JSONObject jj = jArr.getJSONObject(i);
                        	Iterator<?> itr = jj.keys();
                        	 while(itr.hasNext())
	        				 {
	        					String key=(String)itr.next();
	        					String value=jj.getString(key);
	        					m_hshMap.put(key, value);
	        				 }
                        	 
                        	// A repeated subject name keeps the first row only; its SubjectID is
                        	// later used to build the marks column key.
                        	if(!m_lstSubjectNames.contains(jj.getString("SubjectName")))
                        	{
                        		m_lstSubjectNames.add(jj.getString("SubjectName"));
                        		m_lstSubjectItems.put(jj.getString("SubjectName"), m_hshMap);
                        	}                        	 
                        }
                    	if(m_lstSubjectNames.size() > 0)
                        {
                        	m_AutoSubject.setEnabled(true);
                        	spinnerSubjectValues();
                        }
                	}
                	else if (nCase == 9) 
                	{
                		// The previous student list and its paper's max marks are cleared before
                		// the new rows are added, whatever the reply holds.
                		JSONArray jArr = jObj.getJSONArray("");
                		
                		// Clearing the list the adapter reads means an old paper's rows never mix
                		// with the new ones.
                		if (m_LstStudentMarks != null) 
                			m_LstStudentMarks.clear();                		
                		// Reset to zero so the first row of this reply sets it again.
                		m_fMaxMarks = 0.0;
                		
                		// An empty reply leaves the list empty, and the list view is hidden
                		// further down.
                		if (jArr != null && jArr.length() > 0) 
                		{
							// Each row becomes one StudentMarks entry, in reply order.
							for (int i = 0; i < jArr.length(); i++) 
							{
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<?> itr = jj.keys();
								
								// Max marks are read from a column key such as "<id>_Max Marks (100.00)"
								if (m_fMaxMarks == 0) 
								{
									// Scans every key of the row; with two keys holding Max Marks,
									// the last one matched sets the value.
									while (itr.hasNext()) 
									{
										String key = (String) itr.next();
										
										if (jj.getString(key) != null && key.contains("Max Marks")) 
										{
											// For the key 12_Max Marks (100.00), splitting on
											// spaces gives 12_Max, Marks and (100.00); the third
											// part without its brackets parses to 100.0. A key
											// splitting into any other number of parts is skipped.
											String[] data = key.split(" ");
											if (data != null && data.length == 3) 
											{
												m_fMaxMarks = Double.parseDouble(data[2].substring(1, data[2].length() - 1));												
											}											
										}										
									}									
								}
								
								// A new row starts unchanged, so it is not sent until the user
								// types into its field.
								StudentMarks marks = new StudentMarks();
								marks.setUserId(jj.getString("UserId"));
								marks.setRollNo(jj.getString("Roll No"));
								marks.setAdmnNo(jj.getString("Admission No"));
								marks.setName(jj.getString("Student Name"));
								marks.setMaxMarks(m_fMaxMarks);
								marks.setIsChanged(false);
								 
								// Builds the marks column key from the selected subject id and the
								// max marks to two decimals; subject 12 with 100.0 gives 12_Max
								// Marks (100.00). getString throws if the row has no such key, and
								// the catch below then ends the whole reply.
								String value = jj.getString(m_strSubjectId + "_Max Marks "+ "(" + String.format(Locale.US, "%.2f", m_fMaxMarks) + ")");
								// An empty cell is stored as 0.0.
								if (value != null && !value.equalsIgnoreCase("")) 
								{
									marks.setSecuredMarks(Double.parseDouble(value));
								}
								else
									marks.setSecuredMarks(0.0);
								
								m_LstStudentMarks.add(marks);
							}							
						}
                		
                		System.out.println(m_fMaxMarks);
                		
                		// The label keeps its earlier text when no max marks were found.
                		if (m_fMaxMarks > 0) 
                			m_tvMaxMarks.setText("Max Marks:"+ String.format("%.2f", m_fMaxMarks));
                		
                		// A new adapter is made for each reply, so the list starts again from the
                		// new rows.
                		if (m_LstStudentMarks.size() > 0) 
                		{                			
                			ll_List.setVisibility(View.VISIBLE);
                			m_ExamsAdapter = new ExamsAdapter();
                			m_ListView.setAdapter(m_ExamsAdapter);
						}
                		else
                		{
                			ll_List.setVisibility(View.GONE);
                		}
                		
					}
                }
                else if (nCase == 10) 
                {
                	// When several rows are submitted at once, replies that arrive while the
                	// success dialog is showing get no further alert.
                	if (m_AlertDialog == null || !m_AlertDialog.isShowing()) 
                	{
                		// A reply holding the success text opens the dialog that closes the
                		// screen; any other text is shown as a plain alert.
                		if (strResult != null && strResult.contains("Marks Updated Successfully")) 
                		{
							showAlert(strResult);								
						}
                		else
                			m_alert.showAlert("Alert", strResult);
					}
				}
                else
                {
                	// Non-JSON replies for cases other than 10 are shown as they are.
                	m_alert.showAlert("Alert", strResult);
                }
			}
			catch (Exception e) 
			{
					e.printStackTrace();
			}
		}
	}
	
	/**
	 * Success dialog for a mark update; pressing its button dismisses it and finishes the
	 * activity.
	 */
	public void showAlert(String msg)
	{
		m_AlertDialog = new Dialog(CCEExamMarksUpdate.this, R.style.LightThemeSelector);
		// Not cancelable and not closed by an outside touch, so the only way out is the button.
		m_AlertDialog.setCancelable(false);
		m_AlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_alert, null, false);
		
		m_AlertDialog.setCanceledOnTouchOutside(false);
		m_AlertDialog.setContentView(view);
		m_AlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		
		TextView tv_head = (TextView) m_AlertDialog.findViewById(R.id.textView3);
        tv_head.setVisibility(View.GONE);

        TextView tv_Msg = (TextView) m_AlertDialog.findViewById(R.id.textView1);
        tv_Msg.setText(msg);
        tv_Msg.setTypeface(m_TypeFace);
		
		TextView tv_Ok = (TextView) m_AlertDialog.findViewById(R.id.textView2);
		tv_Ok.setText(getResources().getString(R.string.common_ok).toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		tv_Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				m_AlertDialog.dismiss();
				finish();				
			}
		});
		m_AlertDialog.show();
	}
	
	/**
	 * Binds the class names to their selector; called on each class reply, so it builds a new
	 * adapter and listeners every time.
	 */
	public void spinnerClassValues()
    {
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(CCEExamMarksUpdate.this, R.layout.spinner_row, R.id.textView1, m_lstClassNames);
		
        m_AutoClass.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setNotifyOnChange(true);
        
		m_AutoClass.setThreshold(1);
		m_AutoClass.setSingleLine();
		m_AutoClass.setAdapter(adapter);
        m_AutoClass.setTypeface(m_TypeFace);
        m_AutoClass.setTextColor(getResources().getColor(R.color.black));
        m_AutoClass.setFocusableInTouchMode(true);
        // A touch opens the full list; returning false lets the field also handle the touch as
        // usual.
        m_AutoClass.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{				
				m_AutoClass.showDropDown();
				return false;
			}
		});
        m_AutoClass.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		
        		// Reads the name by position from the list the adapter was built on.
        		m_strClass = m_lstClassNames.get(position);
    			if(m_AutoSection != null)        				
				    m_AutoSection.setText("");
    			// Choosing a class clears the section text and clears and disables exam and
    			// subject, because they belong to the earlier class.
    			if(m_AutoExams != null)
    			{
    				m_AutoExams.setText("");
    				m_AutoExams.setEnabled(false);
    			}
    			if(m_AutoSubject != null)
    			{
    				m_AutoSubject.setText("");
    				m_AutoSubject.setEnabled(false);
    			}
               					
				// If the name has no stored row, m_strClassId keeps its earlier value.
				if(m_lstClassItems.containsKey(m_strClass))
				{
					m_hshMap = m_lstClassItems.get(m_strClass);
					if(m_hshMap != null)
						m_strClassId = m_hshMap.get("ClassId");							 
				}
				
				// Hides the marks list, because it belongs to the earlier selection.
				ll_List.setVisibility(View.GONE);
				
				if (NetWorkStatus.getNetWorkStatus()) 
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ClassId", m_strClassId);
					params.put("PartnerID", m_strPartnerID);
					
					// Case 6 asks for this class's sections.
					String[] strArr = { "6",  m_appSettings.getAppSetting("SettingURL") + "LoadSections/?", params.toString() };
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
	 * Binds the section names to their selector; its selection asks for the class's exams.
	 */
	public void spinnerSectionValues()
    {	
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(CCEExamMarksUpdate.this, R.layout.spinner_row, R.id.textView1, m_lstSectionNames);
		
		m_AutoSection.setThreshold(1);
		m_AutoSection.setSingleLine();
		m_AutoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoSection.setAdapter(adapter);
        m_AutoSection.setTypeface(m_TypeFace);
        m_AutoSection.setTextColor(getResources().getColor(R.color.black));
        m_AutoSection.setFocusableInTouchMode(true);
        m_AutoSection.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{	
				
				m_AutoSection.showDropDown();
				return false;
			}
		});
        m_AutoSection.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
        		// Choosing a section clears the exam text and clears and disables the subject
        		// selector.
        		m_strSection = m_lstSectionNames.get(position);
        		       					
				if(m_AutoExams != null)
				    m_AutoExams.setText("");
				if(m_AutoSubject != null)
				{
					m_AutoSubject.setText("");					
				    m_AutoSubject.setEnabled(false);
				}
				
				// If the name has no stored row, m_strSectionId keeps its earlier value.
				if(m_lstSectionItems.containsKey(m_strSection))
				{
					m_hshMap = m_lstSectionItems.get(m_strSection);
					if(m_hshMap != null)
						m_strSectionId = m_hshMap.get("SectionId");							 
				}
				
				ll_List.setVisibility(View.GONE);
				
				if (NetWorkStatus.getNetWorkStatus()) 
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ClassId", m_strClassId);
					params.put("PartnerID", m_strPartnerID);
					params.put("acdemicId", m_strAcademicYearID);
					
					// The exam request carries class, partner and academic year but no section id;
					// the reply comes back as case 7.
					String[] strArr = { "7",  m_appSettings.getAppSetting("SettingURL") + "LoadScheduleExams/?", params.toString() };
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
	 * Binds the exam names to their selector; its selection asks for the subjects of that exam.
	 */
	public void spinnerExamsValues()
    {	
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(CCEExamMarksUpdate.this, R.layout.spinner_row, R.id.textView1, m_lstExamNames);

		m_AutoExams.setEnabled(true);
        m_AutoExams.setThreshold(1);
        m_AutoExams.setSingleLine();
        m_AutoExams.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_AutoExams.setAdapter(adapter);
        m_AutoExams.setFocusable(false);
        m_AutoExams.setTypeface(m_TypeFace);
        m_AutoExams.setTextColor(getResources().getColor(R.color.black));
        m_AutoExams.setFocusableInTouchMode(true);
        m_AutoExams.setOnTouchListener(new View.OnTouchListener() 
        {			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{	
				m_AutoExams.showDropDown();
				return false;
			}
		});
        m_AutoExams.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        	{
				// The name comes from the adapter at the clicked position and is sent as
				// SelectedExam as well as used to find the exam id.
				m_strExam = (String) parent.getItemAtPosition(position);									
				
				if(m_AutoSubject != null)
					m_AutoSubject.setText("");
				
				// If the name has no stored row, m_strExamId keeps its earlier value.
				if(m_lstExamsItems.containsKey(m_strExam))
				{
					m_hshMap = m_lstExamsItems.get(m_strExam);
					if(m_hshMap != null)
						m_strExamId = m_hshMap.get("ExaminationID");							 
				}
				
				if (NetWorkStatus.getNetWorkStatus()) 
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("facultyUserId", m_strUserName);
					// facultyType is always sent as the fixed value 3.
					params.put("facultyType", "3");
					params.put("classId", m_strClassId);
					params.put("sectionId", m_strSectionId);
					params.put("examinationId", m_strExamId);
					params.put("PartnerID", m_strPartnerID);
					params.put("SelectedExam", m_strExam);
					params.put("AcademicYearID", m_strAcademicYearID);					
					
					// Case 8 returns the subjects for this faculty user, class, section and exam.
					String[] strArr = { "8",  m_appSettings.getAppSetting("SettingURL") + "examWiseSubjects/?", params.toString() };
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
	 * Binds the subject names to their selector; its selection loads the students' marks.
	 */
	public void spinnerSubjectValues()
    {	
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(CCEExamMarksUpdate.this, R.layout.spinner_row, R.id.textView1, m_lstSubjectNames);
		
        m_AutoSubject.setEnabled(true);
        m_AutoSubject.setThreshold(1);
        m_AutoSubject.setSingleLine();
        m_AutoSubject.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_AutoSubject.setAdapter(adapter);
        m_AutoSubject.setFocusable(false);
        m_AutoSubject.setTypeface(m_TypeFace);
        m_AutoSubject.setTextColor(getResources().getColor(R.color.black));
        m_AutoSubject.setFocusableInTouchMode(true);
        m_AutoSubject.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{				
				m_AutoSubject.showDropDown();
				return false;
			}
		});
        m_AutoSubject.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        	{
        		// The subject id found here becomes part of the marks column key read in case 9.
        		m_strSubject = (String) parent.getItemAtPosition(position);
        		if(m_lstSubjectItems.containsKey(m_strSubject))
				{
					m_hshMap = m_lstSubjectItems.get(m_strSubject);
					if(m_hshMap != null)
						m_strSubjectId = m_hshMap.get("SubjectID");							 
				}
				
				// Hides the list until the new student reply arrives.
				ll_List.setVisibility(View.GONE);
				
				if (NetWorkStatus.getNetWorkStatus()) 
				{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("classId", m_strClassId);
					params.put("sectionId", m_strSectionId);
					params.put("examinationId", m_strExamId);
					params.put("subjectId", m_strSubjectId);
					params.put("PartnerID", m_strPartnerID);
					params.put("AcademicYearID", m_strAcademicYearID);
					
					// Case 9 returns the students with their current marks for the chosen paper.
					String[] strArr = { "9",  m_appSettings.getAppSetting("SettingURL") + "getStudentMarksSubjectWise/?", params.toString() };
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
	 * Row adapter for the marks list; it reads m_LstStudentMarks live, so its count follows that
	 * list.
	 */
	ExamsAdapter m_ExamsAdapter;
	List<StudentMarks> m_LstStudentMarks;
	
	/**
	 * Shows one row per student with roll number, admission number, name and an editable marks
	 * field; edits go straight into the shared StudentMarks objects that submit reads.
	 */
	public class ExamsAdapter extends BaseAdapter 
	{	
		
		
		@Override
		public int getCount() 
		{			
			return m_LstStudentMarks.size();
		}

		@Override
		public StudentMarks getItem(int position) 
		{			
			return m_LstStudentMarks.get(position);
		}

		@Override
		public long getItemId(int position) 
		{			
			return position;
		}

		/**
		 * Inflates a new row each time and ignores rowView, so every call gets a new field with
		 * its own text watcher.
		 */
		@Override
		public View getView(final int position, View rowView, ViewGroup parent) 
		{			
			View view = getLayoutInflater().inflate(R.layout.cce_update_row, null, true);
			
			TextView tv1 = (TextView) view.findViewById(R.id.text_sno);
			TextView tv2 = (TextView) view.findViewById(R.id.text_adm);
			TextView tv3 = (TextView) view.findViewById(R.id.text_name);			
			final EditText tv4 = (EditText) view.findViewById(R.id.text_marks);			
			
			try 
			{
				// Fills the adapter's shared marks field; the watcher below reads its row again at
				// its own position, because by the time it runs this field may point to another
				// row.
				marks = m_LstStudentMarks.get(position);
				
				tv1.setText(marks.getRollNo());
				tv1.setTypeface(m_TypeFace);
				
				tv2.setText(marks.getAdmnNo());
				tv2.setTypeface(m_TypeFace);
				
				tv3.setText(marks.getName());
				tv3.setTypeface(m_TypeFace);
				
				// The current mark is only a hint; the field itself starts empty, so a row counts
				// as changed only after typing.
				tv4.setHint(marks.getSecuredMarks() + "");
				
				tv4.setTypeface(m_TypeFace);
				
				// Limit input length to the number of digits in the max marks
				InputFilter[] FilterArray = new InputFilter[1];
				// The length limit comes from the whole part of max marks: 100.0 gives 100, so
				// three characters; 25.0 gives two.
				FilterArray[0] = new InputFilter.LengthFilter(String.valueOf(marks.getMaxMarks().intValue()).length());
				tv4.setFilters(FilterArray);
				
				// Each keystroke checks the value and writes it into the row's StudentMarks entry.
				tv4.addTextChangedListener(new TextWatcher() 
				{					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) 
					{							
						try 
						{
							double input = 0.00;
							
							// Empty text counts as 0, which is always in range when max marks are
							// zero or more.
							if (!s.toString().equalsIgnoreCase("")) 
								input = Double.parseDouble(s.toString());
								
							marks = m_LstStudentMarks.get(position);
							// Checks against the activity's max marks; with max 50, an input of 50
							// passes and 57 fails. With max 0 only 0 passes.
							boolean b = isInRange(0.00, m_fMaxMarks, input);
							if (b)
							{
								// An emptied field holds no new mark, so its row is not sent.
								marks.setIsChanged(s.length() > 0);
								if (s.length() > 0)
									marks.setSecuredMarks(input);
							}
							else
							{
								// The row is marked changed even though the value is rejected, so
								// it keeps the mark it held before this keystroke and is sent with
								// that mark on submit.
								marks.setIsChanged(true);
								// Drops the last character; with max 50, typing 5 then 7 gives 57,
								// which is cut to 5.
								s = s.subSequence(0, s.length() - 1);
								// setText runs this watcher again with the shortened text, and
								// that in-range pass stores 5 as the mark.
								tv4.setText(s);	
								tv4.setSelection(s.length());					
								
								m_alert.ShowToast("Entered marks greater than Max marks");
							}
							
						} catch (NumberFormatException e) 
						{
							// Text that does not parse, such as a lone decimal point, is logged
							// and leaves the row as it was.
							Log.e( "ERROR", "error reading double value: " + s.toString());
						}
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}			
			
			return view;
		}
		
		/**
		 * Shared by every row; set in getView and in each watcher before use.
		 */
		StudentMarks marks;
		
		public class MarksHolder 
		{
			TextView tv_sno, tv_admno, tv_name;
			EditText et_marks;
			StudentMarks marks;
		}
		
		/**
		 * Inclusive range check that takes either order of bounds: min 0, max 50 accepts 0 through
		 * 50; reversed bounds use max as the low end.
		 */
		private boolean isInRange(double min, double max, double value)
		 {	
			 boolean result = true;
			 if(max > min)
			 {	 
				 if(value >= min && value <= max)
					 result = true; 
				 else 
					 result = false;
			 }
			 else
			 {
				 if(value >= max && value <= min)
					 result = true;
				 else 
					 result = false; 
			 }
			 return result;
		 }
	}
	
	/**
	 * Short toast, used for the no-network and task-cancelled messages.
	 */
	public void ShowToast(String strMsg) 
	{
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}
}
