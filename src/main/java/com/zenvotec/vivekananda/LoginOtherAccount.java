/*
 * Lets the user switch to another stored organisation account or go register a new one.
 * Organisation names from DBHandler fill an autocomplete list. Picking one and pressing login
 * copies that organisation's PartnerID, UserId and header logo into AppSettings, clears the saved
 * credentials, and requests the partner's academic years. The reply, handled as case 10 in
 * onTaskComplete, stores the first academic year and its dates, marks the app registered, and
 * opens Login with the selected organisation's map.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LoginOtherAccount extends Activity implements ITaskCompleteListener {

	AutoCompleteTextView m_autocompletTextview;
	DBHandler m_dbHandler;
	/**
	 * Maps each organisation name to that organisation's fields, as returned by getOrganizations.
	 * When it is null, the dropdown list stays empty.
	 */
	HashMap<String, HashMap<String, String>> m_hshItems;
	HashMap<String , String> m_hshSelectedMap;
	/**
	 * Names shown in the dropdown, filled from the keys of m_hshItems in the map's own iteration
	 * order.
	 */
	List<String> m_lstItems;
	AppSettings m_appSettings;
	AlertClass m_alert;
	Typeface m_TypeFace;
	
	String m_strURL;
	private String m_strPartnerID;
	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager = null;
	String m_strAcadamicId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_other_account);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		
		m_lstItems=new ArrayList<String>();
		m_dbHandler=new DBHandler(this);
		m_appSettings=new AppSettings(this);
		m_alert=new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// getLastNonConfigurationInstance yields null on a fresh start, or the object returned by
		// onRetainNonConfigurationInstance when the activity was recreated.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_strURL=m_appSettings.getAppSetting("SettingURL");
		m_hshItems=m_dbHandler.getOrganizations();
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		
		if(m_hshItems!=null)
		{
			Set<String> keySet = m_hshItems.keySet();
			Iterator<String> itr= keySet.iterator();
			while(itr.hasNext())
			{
				m_lstItems.add(itr.next());
			}
		}
		spinnerValues();
		
		Button btn_login=(Button)findViewById(R.id.button1);
		Button btn_Add=(Button)findViewById(R.id.btn_Add);
		btn_Add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent reglogInt = new Intent(LoginOtherAccount.this, Register.class);
				// The whole organisation map goes to Register, along with the LoginAnotherAcount
				// flag, and REGISTERED is set to false before this screen finishes.
				reglogInt.putExtra("LIST", m_hshItems);
				m_appSettings.setAppSetting("REGISTERED", "false");
				reglogInt.putExtra("LoginAnotherAcount", "Yes");
				startActivity(reglogInt);
				finish();
			}
		});
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// strSelection changes only when a dropdown item is clicked, so typed text that
				// was never picked leaves it empty or at the last pick.
				if(!strSelection.equalsIgnoreCase(""))
				{
					if (NetWorkStatus.getNetWorkStatus()) {
						GetOrganisationValues(strSelection);
					}
					else
					{
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
				}
				else
				{
					m_alert.showAlert("Alert","Please select atleast one Organisation");
				}
			}
		});
	}
	
	protected void GetOrganisationValues(String strOrganisation) {
		// Looks the organisation up by strSelection, which is the same value the login button
		// passes in.
		m_hshSelectedMap=m_hshItems.get(strSelection);
		
		m_appSettings.setAppSetting("PartnerID",m_hshSelectedMap.get("PartnerID").toString());
		m_appSettings.setAppSetting("UserId",m_hshSelectedMap.get("UserId").toString());
		// Credentials and the remember flag are cleared, so Login starts blank for the newly
		// chosen organisation.
		m_appSettings.setAppSetting("USERNAME","");
		m_appSettings.setAppSetting("PASSWORD","");
		m_appSettings.setAppSetting("REMEMBER","false");
		m_appSettings.setAppSetting("SchoolImage", m_hshSelectedMap.get("WebSiteHeaderLogo").toString());
		 
		if(NetWorkStatus.getNetWorkStatus()){
			GetAcadamicYearID();
		}
		else{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	
	private void GetAcadamicYearID(){
		// Reads back the PartnerID that GetOrganisationValues has just written, and sends it as
		// case 10 to GetAcyears.
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		String [] strArr = {""+10, m_appSettings.getAppSetting("SettingURL") +  "GetAcyears/?",params.toString() };
		setupTask(strArr);
	}
	
	
	public void spinnerValues(){
		m_autocompletTextview = (AutoCompleteTextView) findViewById(R.id.spinner);

		ArrayAdapter <String> a = new ArrayAdapter <String> (this,
				R.layout.spinner_row, R.id.textView1, m_lstItems);
		// A threshold of 1 shows suggestions after one typed character. A click on the field opens
		// the full dropdown at once.
		m_autocompletTextview.setThreshold(1);
		m_autocompletTextview.setSingleLine();
		m_autocompletTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autocompletTextview.setAdapter(a);
		m_autocompletTextview.setTypeface(m_TypeFace);
		
		
		
		m_autocompletTextview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_autocompletTextview.showDropDown();
			}
		});
		
		m_autocompletTextview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				strSelection = (String)parent.getItemAtPosition(position);
			}
		});
	}
	
	String strSelection="";
	
	/**
	 * Sends the same case 10 request as GetAcadamicYearID, but uses m_strPartnerID as held in the
	 * field instead of rereading the setting.
	 */
	public void LoginDetails() {

		HashMap<String, String> params=new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		String [] strArr = {""+10, m_appSettings.getAppSetting("SettingURL") +  "GetAcyears/?",params.toString() };
		setupTask(strArr);

	}
	
	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}
	
	public void setupTask(String[] strArr)
	{
		mAsyncTaskManager.resetTask();
		m_task=new KYCTask(getResources(),strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens Login explicitly before finishing, then still passes the key to the
			// superclass.
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		int nCase ;
		JSONObject jObj,jsonObj;
		Intent reg;
		if (task.isCancelled()) 
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
		}
		else
		{
			try {
				nCase = ((KYCTask) task).m_nCase;
				// Any exception from the reply, from parsing, or from a missing Table row or key
				// is caught and shown as a server problem.
				String strResult=m_appSettings.convertStandardJSONString(task.get().toString());
				if(strResult.equalsIgnoreCase(null) || strResult.equalsIgnoreCase(""))
				{
					m_alert.showAlert("Alert", "Server Problem");
				}
				else
				{
					if(m_appSettings.isJSONValid(strResult)){
						
						jObj = new JSONObject(strResult);
						// Only case 10 replies are acted on. A valid JSON reply with any other
						// case number is ignored.
						if(nCase==10)
						{
							// Only the first row of Table is used, so the first academic year in
							// the reply becomes the stored one, together with its FromDate and
							// ToDate.
							jsonObj=jObj.getJSONArray("Table").getJSONObject(0);
							m_strAcadamicId = jsonObj.getString("AcademicYearID");
							m_appSettings.setAppSetting("AcademicYearID", m_strAcadamicId);
							m_appSettings.setAppSetting("FromDate",jsonObj.getString("FromDate"));
							m_appSettings.setAppSetting("ToDate",jsonObj.getString("ToDate"));
							m_appSettings.setAppSetting("REGISTERED","true");
							m_appSettings.setAppSetting("USERNAME","");
							m_appSettings.setAppSetting("PASSWORD","");
							m_appSettings.setAppSetting("REMEMBER","false");
						
							reg = new Intent(this, Login.class);
							// Login receives the selected organisation's own map, not the full
							// list that the Add button sends to Register.
							reg.putExtra("LIST", m_hshSelectedMap);
							startActivity(reg);
							finish();
							
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
						
					}
					else
					{
						m_alert.showAlert("Alert", strResult);
					}
					
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}
		}
	}	
}
