/*
 * Lets a user pick a class, section, field and descriptor in turn from server-fed drop-downs, then
 * view and edit each student's co-scholastic score and send the edited scores back. Every request
 * goes through setupTask as a string array: a case number, a URL built from the SettingURL
 * setting, and the parameter map's text. Every reply comes back to onTaskComplete, which branches
 * on that case: 5 classes, 6 sections, 7 fields, 8 descriptors, 9 student marks, 10 update
 * results. Each pick fires the next request, so the boxes fill in order, and the ids and maximum
 * marks chosen along the way sit in activity fields that later requests and the submit button
 * read. ExamsAdapter shows m_LstStudentMarks and writes typed scores straight into its
 * StudentMarks objects.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so the AsyncTaskManager built in onCreate can hand every
 * finished request back to onTaskComplete.
 */
public class CoScholasticMarks extends Activity implements ITaskCompleteListener {

	/**
	 * Picker boxes for the four selection levels; each starts disabled and is enabled only once
	 * its list has at least one entry.
	 */
	AutoCompleteTextView m_AutoClass, m_AutoSection, m_AutoField, m_AutoDescriptor; 
	AppSettings m_appSettings;
	InputMethodManager inputManager;
	AlertClass m_alert;
	/**
	 * Current selections: display names come from the picked drop-down row, and the matching ids
	 * are read from that row's column map.
	 */
	String m_strURL ="", m_strUserName ="", m_strPartnerID = "", m_strAcademicYearID = "", m_strClass = "", m_strSection ="";
	String m_strField = "", m_strDescriptor = "", m_strClassId = "", m_strSectionId = "", m_strFieldId = "", m_strDescriptorId = "";
	/**
	 * Display names in server order, with each name appearing at most once; these lists back the
	 * drop-down adapters.
	 */
	List<String> m_lstClassNames, m_lstSectionNames, m_lstFieldNames, m_lstDescriptorNames;
	Typeface m_TypeFace;
	KYCTask m_task;	    
	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * Map each display name to all columns of the first server row with that name, as strings, so
	 * a pick can look up its id columns.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassItems, m_lstSectionItems, m_lstFieldItems, m_lstDescriptorItems;
	/**
	 * Scratch map shared by the parse loops and the pick listeners; it is replaced or reassigned
	 * before each use, so it holds no lasting state.
	 */
	HashMap<String, String> m_hshMap= null;
	/**
	 * Maximum marks of the chosen descriptor, set when a descriptor is picked; it is copied into
	 * each loaded row, bounds typed scores and is sent as maxMarks on submit.
	 */
	Double m_fMaxMarks = 0.00;
	RelativeLayout ll_List;
	ExamsAdapter m_ExamsAdapter;
	ListView m_ListView;
	TextView m_tvDescriptor;
	/**
	 * Rows shown by ExamsAdapter; the adapter reads this list directly, so clearing it and
	 * notifying the adapter empties the screen.
	 */
	List<StudentMarks> m_LstStudentMarks;
	/**
	 * Last success dialog, kept so onTaskComplete can tell whether one is already showing.
	 */
	Dialog m_AlertDialog;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.co_scholastic_marks);
        m_alert = new AlertClass(this);
        m_appSettings= new AppSettings(this);
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // Settings are read once here; the request URLs later read SettingURL again at each call.
        m_strURL = m_appSettings.getAppSetting("SettingURL");
        m_strUserName= m_appSettings.getAppSetting("USERNAME");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
 
        TextView txttitle = (TextView) findViewById(R.id.title);
        txttitle.setText("Co-Scholastic Marks");
                
        m_AutoClass = (AutoCompleteTextView)findViewById(R.id.auto_class);
        m_AutoClass.setTypeface(m_TypeFace);
        // Disabled with no input type, the box cannot take typed text and acts only as a picker
        // until its list loads.
        m_AutoClass.setEnabled(false);
        m_AutoClass.setInputType(InputType.TYPE_NULL);
        
        m_AutoSection = (AutoCompleteTextView)findViewById(R.id.auto_section);
        m_AutoSection.setTypeface(m_TypeFace);
        m_AutoSection.setEnabled(false);
        m_AutoSection.setInputType(InputType.TYPE_NULL);
        
        m_AutoField = (AutoCompleteTextView)findViewById(R.id.auto_exam);
        m_AutoField.setTypeface(m_TypeFace);
        m_AutoField.setEnabled(false);
        m_AutoField.setInputType(InputType.TYPE_NULL);
        
        m_AutoDescriptor = (AutoCompleteTextView)findViewById(R.id.auto_subjects);
        m_AutoDescriptor.setTypeface(m_TypeFace);
        m_AutoDescriptor.setEnabled(false);
        m_AutoDescriptor.setInputType(InputType.TYPE_NULL);
        
        m_ListView = (ListView)findViewById(R.id.listView1);
        ll_List = (RelativeLayout) findViewById(R.id.ll_list);
        // The marks table stays hidden until a marks reply with at least one student arrives.
        ll_List.setVisibility(View.GONE);
        
        // Passing back the task retained by onRetainNonConfigurationInstance lets a request
        // started before a rotation still report to this new instance.
        mAsyncTaskManager = new AsyncTaskManager(this, this);	        
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_lstClassNames = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstFieldNames = new ArrayList<String>();
		m_lstDescriptorNames = new ArrayList<String>();
		m_lstClassItems = new HashMap<String, HashMap<String,String>>();
		m_lstSectionItems = new HashMap<String, HashMap<String,String>>();
		m_lstFieldItems = new HashMap<String, HashMap<String,String>>();
		m_lstDescriptorItems = new HashMap<String, HashMap<String,String>>();
		m_LstStudentMarks = new ArrayList<StudentMarks>();
        
		TextView tvsno = (TextView)findViewById(R.id.text_sno);
		tvsno.setTypeface(m_TypeFace);
		
		TextView tvsub = (TextView)findViewById(R.id.text_sub);
		tvsub.setTypeface(m_TypeFace);
		
		TextView tvexams = (TextView)findViewById(R.id.text_exam);
		tvexams.setTypeface(m_TypeFace);
		
		TextView tvmarks = (TextView)findViewById(R.id.text_marks);
		tvmarks.setTypeface(m_TypeFace);
		
		// Looks up the same view as tvmarks, so the marks column header is the one later set to
		// the descriptor name.
		m_tvDescriptor = (TextView)findViewById(R.id.text_marks);
		m_tvDescriptor.setTypeface(m_TypeFace);
		
        // When offline at start, only a toast shows and the class request is not sent, so every
        // box stays disabled.
        if(NetWorkStatus.getNetWorkStatus())
        {
             GetClasses();						        	
        }
        else
        {
     	   m_alert.ShowToast(getString(R.string.netwrk_alert));
        }
  
        Button btn_submit = (Button)findViewById(R.id.button1);
        btn_submit.setTypeface(m_TypeFace);
        btn_submit.setOnClickListener(new OnClickListener() 
	    {

			@Override
			public void onClick(View arg0) {

				// Sends one update request per qualifying student row, each built from the
				// selections current at tap time.
				for(int i = 0; i < m_LstStudentMarks.size(); i++)
				{
					 StudentMarks marks = m_LstStudentMarks.get(i); 
					 if(marks != null)
					 {
						 // The network check runs per row, so when offline one toast is shown for
						 // each non-null row.
						 if(NetWorkStatus.getNetWorkStatus())
				    	 	{
							 	// Only rows that were edited and hold a score above zero are sent;
							 	// a row edited to 0 or cleared back to blank is skipped.
							 	if(marks.getSecuredMarks() != null && marks.getSecuredMarks() > 0 && marks.isChanged())
							 	{
									 HashMap<String, String> params = new HashMap<String, String>();
									 params.put("userId", marks.getUserId());
									 params.put("classId", m_strClassId);
								     params.put("sectionId", m_strSectionId);
								     params.put("descriptorid", m_strDescriptorId);
								     params.put("fieldId", m_strFieldId);
								     params.put("secMarks", String.valueOf(marks.getSecuredMarks()));
								     params.put("maxMarks", String.valueOf(m_fMaxMarks));
								     params.put("partnerId", m_strPartnerID);
								     params.put("academicYearId", m_strAcademicYearID);
								     // Case 10 marks this as an update, and its reply is handled
								     // in the non-JSON branch of onTaskComplete; a score of 15
								     // goes as the text "15.0".
								     String[] strArr = { "10", m_appSettings.getAppSetting("SettingURL") + "updateCoscholasticMarks/?", params.toString() };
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
     * Hides the soft keyboard for the window that holds v; a null view does nothing.
     */
    public void closeKeyBoard(View v) {
		if (v != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}

    /**
     * Starts the chain: case 5 loads the classes for this partner.
     */
    private void GetClasses()
    {
    	HashMap<String, String> params = new HashMap<String, String>();
	    params.put("PartnerID", m_strPartnerID);
		// The parameters travel as the map's toString text, in the form {PartnerID=value}.
		String[] strArr = { "5", m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?", params.toString() };
		setupTask(strArr);    	
    }
    @Override
	public Object onRetainNonConfigurationInstance() {
	    return mAsyncTaskManager.retainTask();
	}
	
	/**
	 * Every request goes through here: the manager is reset, then given a new KYCTask built from
	 * the case number, URL and parameter text.
	 */
	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	@Override
    public void onTaskComplete(TaskBase<?, ?> task)
    {
        // A cancelled task only shows a toast; none of the lists or boxes change.
        if (task.isCancelled()) 
        { 
            ShowToast(getString(R.string.task_cancelled));
        }
        else {        	
            try {
            	// The case is read from the task that completed, which may have been retained
            	// across a configuration change.
            	int uploadtype  = ((KYCTask) task).m_nCase ;
            	JSONObject jObj;
            	JSONArray jArr;
            	// The reply is normalised by convertStandardJSONString before being checked for
            	// blank or valid JSON.
            	String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
            	String key = "", value = "";
            	if(strResult == null || strResult.equalsIgnoreCase("") ) 
                {
                	m_alert.showAlert("Alert", "Server Problem");
                }
            	else if(m_appSettings.isJSONValid(strResult))
            	{
            		jObj = new JSONObject(strResult);            		
            		// Class reply: section data is cleared too, since sections belong to the old
            		// class list.
            		if(uploadtype == 5)
            		{
	            		if (m_lstClassNames != null)
	    					m_lstClassNames.clear();
	    				
	    				if (m_lstClassItems != null)
	    					m_lstClassItems.clear();
	    				
	    				if (m_lstSectionNames != null)
	    					m_lstSectionNames.clear();
	    				
	    				if (m_lstSectionItems != null)
	    					m_lstSectionItems.clear();
	    				
	    				jArr = jObj.getJSONArray("Table1");
	    				
	    				for (int i = 0; i < jArr.length(); i++) {
	    					m_hshMap  = new HashMap<String, String>();
	    					JSONObject jj = jArr.getJSONObject(i);
	    					@SuppressWarnings("unchecked")
	    					Iterator<String> itr = jj.keys();
	    					while (itr.hasNext()) {
	    						key = itr.next();
	    						value = jj.getString(key);
	    						m_hshMap.put(key, value);
	    					} 
	    					
	    					// A class is kept only if its name is new and its IsCCE column reads
	    					// True in any letter case; rows without IsCCE are dropped. With two
	    					// rows named VI, only the first row's columns are stored.
	    					if(!m_lstClassNames.contains(jj.getString("ClassName")))
	    					{
	    						if(jj.has("IsCCE"))
	    						{
	    							if(jj.getString("IsCCE").equalsIgnoreCase("True"))
	    							{
	    								m_lstClassNames.add(jj.getString("ClassName"));
	    								m_lstClassItems.put(jj.getString("ClassName"), m_hshMap);
	    							}
	    						}
	    					}	    					
	    				}
	    				
	    				// With no qualifying class the box stays disabled and its adapter is not
	    				// set.
	    				if(m_lstClassNames.size() > 0)
	    				{
	    					m_AutoClass.setEnabled(true);
	    					spinnerClassValues();	    					
	    				}
            		}
            		else if(uploadtype == 6)
            		{
            			if (m_lstSectionNames != null)
	    					m_lstSectionNames.clear();
            			if (m_lstSectionItems != null)
	    					m_lstSectionItems.clear();
            			
            			// Section reply, read from Table1 like the class reply; the first row per
            			// section name wins.
            			jArr = jObj.getJSONArray("Table1");
            			
            			for (int i = 0; i < jArr.length(); i++) {
	    					m_hshMap  = new HashMap<String, String>();
	    					JSONObject jj = jArr.getJSONObject(i);
	    					@SuppressWarnings("unchecked")
	    					Iterator<String> itr = jj.keys();
	    					while (itr.hasNext()) {
	    						key = itr.next();
	    						value = jj.getString(key);
	    						m_hshMap.put(key, value);
	    					} 
	    					
	    					if(!m_lstSectionNames.contains(jj.getString("SectionName")))
	    					{
	    						m_lstSectionNames.add(jj.getString("SectionName"));
								m_lstSectionItems.put(jj.getString("SectionName"), m_hshMap);
	    					}	    					
            			}
            			
            			// The section box is enabled only when the reply has at least one section.
            			if(m_lstSectionNames.size() > 0)
	    				{
            				m_AutoSection.setEnabled(true);
            				spinnerSectionValues();
	    				}
            		}
            		else if(uploadtype == 7)
            		{
            			if (m_lstFieldNames != null)
            				m_lstFieldNames.clear();
        			if (m_lstFieldItems != null)
        				m_lstFieldItems.clear();
        			
        			// Field and descriptor replies are read from Table rather than Table1.
        			jArr = jObj.getJSONArray("Table");
        			
        			for (int i = 0; i < jArr.length(); i++) {
    					m_hshMap  = new HashMap<String, String>();
    					JSONObject jj = jArr.getJSONObject(i);
    					@SuppressWarnings("unchecked")
    					Iterator<String> itr = jj.keys();
    					while (itr.hasNext()) {
    						key = itr.next();
    						value = jj.getString(key);
    						m_hshMap.put(key, value);
    					} 
    					
    					// Duplicate field names keep the first row's columns, so its FieldId is
    					// the one used.
    					if(!m_lstFieldNames.contains(jj.getString("FieldName")))
    					{
    						m_lstFieldNames.add(jj.getString("FieldName"));
    						m_lstFieldItems.put(jj.getString("FieldName"), m_hshMap);
    					}	    					
        			}
        			
        			if(m_lstFieldNames.size() > 0)
    				{
        				m_AutoField.setEnabled(true);
        				spinnerFieldValues();
    				}
            		}
            		else if(uploadtype == 8)
            		{
            			if (m_lstDescriptorNames != null)
            				m_lstDescriptorNames.clear();
        			if (m_lstDescriptorItems != null)
        				m_lstDescriptorItems.clear();
        			
        			jArr = jObj.getJSONArray("Table");
        			
        			for (int i = 0; i < jArr.length(); i++) {
    					m_hshMap  = new HashMap<String, String>();
    					JSONObject jj = jArr.getJSONObject(i);
    					@SuppressWarnings("unchecked")
    					Iterator<String> itr = jj.keys();
    					while (itr.hasNext()) {
    						key = itr.next();
    						value = jj.getString(key);
    						m_hshMap.put(key, value);
    					} 
    					
    					// The first row per descriptor name supplies the PartnerDescriptorId and
    					// MaximumMarks read when that descriptor is picked.
    					if(!m_lstDescriptorNames.contains(jj.getString("DescriptorName")))
    					{
    						m_lstDescriptorNames.add(jj.getString("DescriptorName"));
    						m_lstDescriptorItems.put(jj.getString("DescriptorName"), m_hshMap);
    					}	    					
        			}
        			
        			if(m_lstDescriptorNames.size() > 0)
    				{
        				m_AutoDescriptor.setEnabled(true);
        				spinnerDescriptorValues();
    				}
            		}
            		else if(uploadtype == 9)
            		{
            			JSONArray jsonArray = jObj.getJSONArray("");
	    				// The old rows are cleared before parsing, so a reply with no rows leaves
	    				// the list empty and the table hidden.
	    				if(m_LstStudentMarks != null)
	    					m_LstStudentMarks.clear();
	    				
	    				if (jsonArray != null && jsonArray.length() > 0) {
	    					
	    					for (int i = 0; i < jsonArray.length(); i++) {
	    						JSONObject jj = jsonArray.getJSONObject(i);
	    						jj.keys();
	    						
	    						// Each row starts unchanged, so only scores the user then edits
	    						// are sent on submit; max marks come from the currently chosen
	    						// descriptor.
	    						StudentMarks marks = new StudentMarks();
	    						marks.setUserId(jj.getString("User Name"));
	    						marks.setRollNo("0");
	    						marks.setAdmnNo(jj.getString("Admission No"));
	    						marks.setName(jj.getString("Student Name"));
	    						marks.setMaxMarks(m_fMaxMarks);
	    						marks.setIsChanged(false);
	    						
	    						// The score is read from the column whose name matches the chosen
	    						// descriptor.
	    						if(!m_strDescriptor.equalsIgnoreCase(""))
	    							value = jj.getString(m_strDescriptor);
	    						
	    						// A blank score becomes 0.0. A missing column or non-numeric score
	    						// throws, and the catch below drops the whole response and hides
	    						// the list.
	    						if(value == null || value.equalsIgnoreCase(""))	    							
	    							marks.setSecuredMarks(0.0);
	    						else
	    							marks.setSecuredMarks(Double.parseDouble(value));
	    								    								    						
	    						m_LstStudentMarks.add(marks);
	    					} 
	    				}
	    				// The header shows the descriptor name and a new adapter is set over the
	    				// refreshed list.
	    				if(m_LstStudentMarks.size() > 0)
	    				{
	    					m_tvDescriptor.setText(m_strDescriptor);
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
            	else 
            	{
            		// Several update requests can finish in a row; the isShowing check stops a
            		// second dialog opening over a visible one.
            		if (uploadtype == 10) {
    					if (m_AlertDialog == null || !m_AlertDialog.isShowing()) {
    						// Only a reply containing the success text opens the dialog that
    						// closes the screen; any other reply shows as a plain alert.
    						if (strResult != null && strResult.contains("Co-Scholastic Marks updated successfully"))
    							showAlert(strResult);
    						else
    							m_alert.showAlert("Alert", strResult);
    					}
    				} 
            		else
            			m_alert.showAlert("Alert", strResult);
            	}

            } 
            catch(Exception e)
            {
				// Any JSON or parsing error is printed and reported. A failed marks list is
				// cleared and hidden; otherwise the screen keeps its state.
				e.printStackTrace();
				// The case is read again here because uploadtype is scoped to the try block.
				if (((KYCTask) task).m_nCase == 9)
				{
					m_LstStudentMarks.clear();
					if (m_ExamsAdapter != null)
						m_ExamsAdapter.notifyDataSetChanged();
					ll_List.setVisibility(View.GONE);
				}
				m_alert.showAlert("Alert", "Server Problem");
            }
        }
    }
    
    /**
     * Builds a non-cancellable dialog with the cancel button hidden, so OK is the only way out; OK
     * dismisses it and finishes the activity.
     */
    public void showAlert(String msg) {
		m_AlertDialog = new Dialog(this, R.style.LightThemeSelector);
		m_AlertDialog.setCancelable(false);
		m_AlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater li = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.custom_alert, null, false);
		m_AlertDialog.setCanceledOnTouchOutside(false);
		m_AlertDialog.setContentView(view);
		m_AlertDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView btn_cancel = (TextView) m_AlertDialog
				.findViewById(R.id.textView3);

		btn_cancel.setVisibility(View.GONE);

		TextView tv_Msg = (TextView) m_AlertDialog
				.findViewById(R.id.textView1);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);
		

		TextView btn_ok = (TextView) m_AlertDialog
				.findViewById(R.id.textView2);
		btn_ok.setText(getResources().getString(R.string.common_ok)
				.toUpperCase());
		btn_ok.setTypeface(m_TypeFace);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				m_AlertDialog.dismiss();
				finish();
			}
		});
		m_AlertDialog.show();
	}

	/**
	 * Binds the class names to the class box; a pick stores the class id, clears the lower boxes,
	 * hides the table and requests sections.
	 */
	public void spinnerClassValues() {

		ArrayAdapter<String> a = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstClassNames);
		
		m_AutoClass.setAdapter(a);
		a.notifyDataSetChanged();
		a.setNotifyOnChange(true);
		
		// With a threshold of 1 the box would filter on one typed letter, but the touch listener
		// opens the full list on any touch.
		m_AutoClass.setThreshold(1);
		m_AutoClass.setSingleLine();
		m_AutoClass.setAdapter(a);
		m_AutoClass.setTypeface(m_TypeFace);
		m_AutoClass.setTextColor(getResources().getColor(R.color.black));
		m_AutoClass.setFocusableInTouchMode(true);
		m_AutoClass.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				m_AutoClass.showDropDown();
				// Returning false lets the box's normal touch handling run after the drop-down
				// opens.
				return false;
			}
		});
		m_AutoClass.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_strClass= (String) parent.getItemAtPosition(position);
				
				// The lower boxes are cleared so no name from the old class stays visible; field
				// and descriptor are disabled until their lists reload.
				if(m_AutoSection != null) {
					m_AutoSection.setText("");
				}
				
				if(m_AutoField != null) {
					m_AutoField.setText("");
					m_AutoField.setEnabled(false);
				}
				
				if(m_AutoDescriptor != null) {
					m_AutoDescriptor.setText("");
					m_AutoDescriptor.setEnabled(false);
				}
				
				// If the picked name has no entry, m_strClassId keeps its previous value.
				if(m_lstClassItems.containsKey(m_strClass)) {
					
					m_hshMap = m_lstClassItems.get(m_strClass);
					if(m_hshMap != null)
						m_strClassId = m_hshMap.get("ClassId");
				}
				
				ll_List.setVisibility(View.GONE);
				if(NetWorkStatus.getNetWorkStatus())
	    	 	{
					 HashMap<String, String> params = new HashMap<String, String>();
	   				 params.put("ClassId", m_strClassId);
	   				 params.put("PartnerID", m_strPartnerID);
	   				 // Case 6 asks for the sections of the picked class.
	   				 String[] strArr = { "6", m_appSettings.getAppSetting("SettingURL") + "LoadSections/?", params.toString() };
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
	 * Binds section names; a pick stores the section id, clears the lower boxes and requests
	 * fields.
	 */
	public void spinnerSectionValues() {

		ArrayAdapter<String> a = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstSectionNames);
		
		m_AutoSection.setThreshold(1);
		m_AutoSection.setSingleLine();
		m_AutoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoSection.setAdapter(a);
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setTextColor(getResources().getColor(R.color.black));
		m_AutoSection.setFocusableInTouchMode(true);
		m_AutoSection.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_AutoSection.showDropDown();
				return false;
			}
		});
		m_AutoSection.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				m_strSection = (String) parent.getItemAtPosition(position);
				if(m_AutoField != null) {
					m_AutoField.setText("");
				}
				
				if(m_AutoDescriptor != null) {
					m_AutoDescriptor.setText("");
					m_AutoDescriptor.setEnabled(false);
				}
				
				if(m_lstSectionItems.containsKey(m_strSection)) {
					
					m_hshMap = m_lstSectionItems.get(m_strSection);
					if(m_hshMap != null)
						m_strSectionId = m_hshMap.get("SectionId");
				}
				ll_List.setVisibility(View.GONE);
				if(NetWorkStatus.getNetWorkStatus())
	    	 	{
 
					 // The field request sends only the partner id; the section id is stored for
					 // the later marks request and submit.
					 HashMap<String, String> params = new HashMap<String, String>();
	   				 params.put("partnerId", m_strPartnerID);
	   				 String[] strArr = { "7", m_appSettings.getAppSetting("SettingURL") + "fields/?", params.toString() };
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
	 * Binds field names; a pick resets the descriptor and marks, stores the field id and requests
	 * that field's descriptors.
	 */
	public void spinnerFieldValues() {

		ArrayAdapter<String> a = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstFieldNames);
		
		m_AutoField.setEnabled(true);
		m_AutoField.setThreshold(1);
		m_AutoField.setSingleLine();
		m_AutoField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoField.setAdapter(a);
		m_AutoField.setFocusable(false);
		m_AutoField.setTypeface(m_TypeFace);
		m_AutoField.setTextColor(getResources().getColor(R.color.black));
		m_AutoField.setFocusableInTouchMode(true);
		m_AutoField.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				m_AutoField.showDropDown();
				return false;
			}
		});
		m_AutoField.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				m_strField = (String) parent.getItemAtPosition(position);
				if(m_AutoDescriptor != null) {
					m_AutoDescriptor.setText("");
				}
				// Resetting the descriptor and emptying the marks list means submit has no rows
				// until a new descriptor loads, so marks shown for the old field cannot be sent
				// under the new one.
				m_strDescriptor = "";
				m_strDescriptorId = "";
				m_LstStudentMarks.clear();
				if(m_ExamsAdapter != null)
					m_ExamsAdapter.notifyDataSetChanged();
				ll_List.setVisibility(View.GONE);
				
				if(m_lstFieldItems.containsKey(m_strField)) {
					
					m_hshMap = m_lstFieldItems.get(m_strField);
					if(m_hshMap != null)
						m_strFieldId = m_hshMap.get("FieldId");
				}
								
				if(NetWorkStatus.getNetWorkStatus())
	    	 	{
					 HashMap<String, String> params = new HashMap<String, String>();
					 params.put("fieldId", m_strFieldId);
					 params.put("partnerId", m_strPartnerID);
					 params.put("academicYearId", m_strAcademicYearID);
					 // Case 8 asks for the descriptors of the picked field for this partner and
					 // academic year.
					 String[] strArr = { "8", m_appSettings.getAppSetting("SettingURL") + "getDescriptors/?", params.toString() };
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
	 * Binds descriptor names; a pick stores the descriptor id and maximum marks, then requests the
	 * students' marks.
	 */
	public void spinnerDescriptorValues() {

		ArrayAdapter<String> a = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstDescriptorNames);
		
		m_AutoDescriptor.setEnabled(true);
		m_AutoDescriptor.setThreshold(1);
		m_AutoDescriptor.setSingleLine();
		m_AutoDescriptor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoDescriptor.setAdapter(a);
		m_AutoDescriptor.setFocusable(false);
		m_AutoDescriptor.setTypeface(m_TypeFace);
		m_AutoDescriptor.setTextColor(getResources().getColor(R.color.black));
		m_AutoDescriptor.setFocusableInTouchMode(true);
		m_AutoDescriptor.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				m_AutoDescriptor.showDropDown();
				return false;
			}
		});
		m_AutoDescriptor.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				m_strDescriptor = (String) parent.getItemAtPosition(position);
				
				if(m_lstDescriptorItems.containsKey(m_strDescriptor)) {
					
					m_hshMap = m_lstDescriptorItems.get(m_strDescriptor);
					if(m_hshMap != null)
					{
						m_strDescriptorId = m_hshMap.get("PartnerDescriptorId");
						// The descriptor's MaximumMarks becomes the bound for typed scores, such
						// as 20.0 from a stored value of 20.
						m_fMaxMarks = Double.parseDouble(m_hshMap.get("MaximumMarks"));
					}
				}
			
				ll_List.setVisibility(View.GONE);
				if(NetWorkStatus.getNetWorkStatus())
	    	 	{
					 HashMap<String, String> params = new HashMap<String, String>();
					 params.put("classId", m_strClassId);
					 params.put("sectionId", m_strSectionId);
					 params.put("fieldId", m_strFieldId);
					 params.put("descriptorid", m_strDescriptorId);
					 params.put("partnerId", m_strPartnerID);
					 params.put("academicYearId", m_strAcademicYearID);
					 // Case 9 loads the students' scores for the full set of chosen ids.
					 String[] strArr = { "9", m_appSettings.getAppSetting("SettingURL") + "getCoShalsticMarks/?", params.toString() };
					 setupTask(strArr);
	    	 	}
	    	 	else
	    	 	{
	    	 		ShowToast(getString(R.string.netwrk_alert));
	    	 	}	
			}
		});
	}
	
	public void ShowToast(String strMsg)
    {
    	Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * Adapter over m_LstStudentMarks; a row's id is its position, and typed scores are written
	 * back into the list's StudentMarks objects.
	 */
	public class ExamsAdapter extends BaseAdapter {

		/**
		 * Shared across rows and reassigned by each getView call, which is why the text watcher
		 * fetches its row again by position.
		 */
		StudentMarks marks;
		
		@Override
		public int getCount() {

			return m_LstStudentMarks.size();
		}

		@Override
		public StudentMarks getItem(int arg0) {

			return m_LstStudentMarks.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int arg0, View rowView, ViewGroup arg2) {

			 // A fresh row is inflated on every call, so each EditText gets its own single text
			 // watcher bound to its position.
			 View view = getLayoutInflater().inflate(
						R.layout.cce_update_row, null, true);

			TextView tv_sno = (TextView) view
					.findViewById(R.id.text_sno);
			
			TextView tv_admno = (TextView) view
					.findViewById(R.id.text_adm);
			
			TextView tv_name = (TextView) view
					.findViewById(R.id.text_name);
			
			 final EditText et_marks = (EditText) view
						.findViewById(R.id.text_marks);
			
			try
			{
					marks = m_LstStudentMarks.get(arg0);
					tv_sno.setText(marks.getUserId());
					tv_sno.setTypeface(m_TypeFace);
					
					tv_admno.setText(marks.getAdmnNo());
					tv_admno.setTypeface(m_TypeFace);
					
					tv_name.setText(marks.getName());
					tv_name.setTypeface(m_TypeFace);

					// The current score shows as the hint, such as 12.0, while the field itself
					// starts empty.
					et_marks.setHint(marks.getSecuredMarks() + "");					
					et_marks.setTypeface(m_TypeFace);
					
					InputFilter[] FilterArray = new InputFilter[1]; 
					// The length limit is the digit count of the maximum's whole part: a maximum
					// of 20 allows 2 characters and 100 allows 3, while 7.5 allows only 1.
					FilterArray[0] = new InputFilter.LengthFilter(String.valueOf(marks.getMaxMarks().intValue()).length());
					et_marks.setFilters(FilterArray);
					
					et_marks.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) 
				        {					       
					        // Blank text parses as 0, which is always in range, so clearing a
					        // field sets the score to 0 and marks the row changed.
					        double input = 0;
					        try 
					        {
					            // test the current text for validity
					            if(!s.toString().equalsIgnoreCase(""))
					            	input = Double.parseDouble(s.toString());					            
				            	
					            // Fetched by position because the shared marks field may by now
					            // point to another row.
					            marks = m_LstStudentMarks.get(arg0);
					            
								// The bound is the current m_fMaxMarks, which matches each row's
								// stored maximum while the descriptor stays unchanged.
								boolean b = isInRange(0, m_fMaxMarks, input);
								
								if(b)
								{
									marks.setIsChanged(true);
									marks.setSecuredMarks(input);
								}
								else
								{
									marks.setIsChanged(true);
									// An out-of-range value is never blank, so dropping its last
									// character is always possible. With a maximum of 20, typing
									// 25 is cut back to 2; setText runs this watcher again, which
									// stores 2.
									s = s.subSequence(0, s.length()-1);
									et_marks.setText(s);
									et_marks.setSelection(s.length());
									m_alert.ShowToast("Entered marks greater than Max marks");
								}				               
					        }
					        catch(NumberFormatException e1) 
					        {	   
					        	// Text that does not parse, such as a lone dot, is only logged and
					        	// leaves the stored score as it was.
					        	Log.e("ERROR", "error reading double value: " + s.toString());
					        }        
				        }
	
						@Override
						public void beforeTextChanged(CharSequence s, int start,int count, int after) { }
	
						@Override
						public void afterTextChanged(Editable s) {}
					});			
			  }
			  catch(Exception e)
			  {
				  e.printStackTrace();
			  }
			
		return view;
		}
		
		/**
		 * True when c lies between a and b inclusive in either order; with a as 0 and b as 20, 25
		 * gives false and 20 gives true.
		 */
		private boolean isInRange(double a, double b, double c) {
			return b > a ? c >= a && c <= b : c >= b && c <= a;
		}
		
		public class MarksHolder
		{
			StudentMarks marks;
			TextView tv_sno, tv_admno, tv_name;
			EditText et_marks;			
		}
	}  	
}
