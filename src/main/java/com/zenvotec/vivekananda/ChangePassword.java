/*
 * Runs a password-change screen: the old password (prefilled and locked when the REMEMBER setting
 * is "true"), a new password and a confirmation, with submit enabled only while new and
 * confirmation text agree. Submitting chains two network tasks through AsyncTaskManager: case 15
 * fetches a session id, and its completion in onTaskComplete calls changePassword, which sends
 * case 18 with Base64 SHA-256 hashes of both passwords, each also hashed together with the session
 * id. The side drawer menu is built from the user's module list stored in AppSettings. On a
 * success status the new password is saved and the screen closes.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePassword extends Activity implements ITaskCompleteListener{

	
	EditText m_et_OldPassword,m_et_NewPassword,m_et_ConfirmPassword;
	String m_str_OldPassword="",m_str_NewPassword="",m_str_ConfirmPassword="";
	/**
	 * Set by the confirmation watcher and recomputed with an exact comparison when submit is
	 * clicked.
	 */
	boolean m_bIsPwdMatched=false;
	AlertClass m_alert;
	KYCTask m_task;
	String m_strURL;
	 AppSettings m_appSettings;
	 List<String> m_LstUserModules;
	 private String m_strUserName,m_strPartnerID,m_strAcademicYearID;
	 AsyncTaskManager mAsyncTaskManager = null;
	 private DrawerGarment mDrawerGarment;
	 /**
	  * Hashed values built in changePassword; m_strJsessionId is filled by the case 15 response
	  * and must be set before changePassword runs.
	  */
	 String m_strSecPwd="",m_strOldSecPwd="",m_strNewSecPwd="",m_strJsessionId="",m_strOlValSesWithSecPwd="",m_strNewValSesWithSecPwd="";	
	  Button m_btn_Submit;
	  Typeface m_TypeFace;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password);
		initialize();
	}
	
	/*
	 * for back button
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open drawer and reports the key as not handled; only with the
		// drawer closed does it finish with the slide animation.
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mDrawerGarment != null
					&& mDrawerGarment.isDrawerOpened() == true) {
				mDrawerGarment.closeDrawer();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				bRet = super.onKeyDown(keyCode, event);
			}
		}
		return bRet;
	}
	
	
	
	@Override
	protected void onStop() {
		// Closing the drawer on stop means the screen never comes back with the menu still open.
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}
	
	
	public void initialize(){
		  
		 m_alert=new AlertClass(ChangePassword.this);
		  mAsyncTaskManager = new AsyncTaskManager(this, this);
		  // Reattaches a task kept through onRetainNonConfigurationInstance, so a request running
		  // during a configuration change still reports to this instance.
		  mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		  
		  m_appSettings=new  AppSettings(this);
		  m_strURL=m_appSettings.getAppSetting("SettingURL");
		  m_strUserName = m_appSettings.getAppSetting("USERNAME");
			m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
			m_strAcademicYearID=m_appSettings.getAppSetting("AcademicYearID");
			
		  TextView tv_title=(TextView)findViewById(R.id.title);
		  tv_title.setText(getString(R.string.txt_change_pass).toUpperCase());
		  
		  m_btn_Submit=(Button)findViewById(R.id.button1);
          // Stays disabled until afterTextChanged sees matching new and confirmation text.
          m_btn_Submit.setEnabled(false);
          
          m_et_OldPassword=(EditText)findViewById(R.id.et_oldpass);
          
          mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
          
          // With a remembered login the stored password becomes the old password and the field is
          // locked, so the user cannot change it.
          if(m_appSettings.getAppSetting("REMEMBER").equalsIgnoreCase("true")){
        	  m_str_OldPassword=m_appSettings.getAppSetting("PASSWORD");
        	  m_et_OldPassword.setText(m_str_OldPassword);
        	  m_et_OldPassword.setEnabled(false);
          }
          
          
          m_et_NewPassword=(EditText)findViewById(R.id.et_newpass);
          // The new password field cannot take focus by touch until the old password is non-empty;
          // returning false lets the same touch go on to focus the field once it is enabled.
          m_et_NewPassword.setFocusableInTouchMode(false);
          m_et_NewPassword.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				m_str_OldPassword=m_et_OldPassword.getText().toString();
				if(!m_str_OldPassword.equalsIgnoreCase("")){
					m_et_NewPassword.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
          
          
          m_et_ConfirmPassword=(EditText)findViewById(R.id.et_confirmpass);
          // Same gating: the confirmation field becomes focusable only after a new password has
          // been typed.
          m_et_ConfirmPassword.setFocusableInTouchMode(false);
          m_et_ConfirmPassword.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_str_NewPassword=m_et_NewPassword.getText().toString();
				if(!m_str_NewPassword.equalsIgnoreCase("")){
					m_et_ConfirmPassword.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
          
          
          m_et_ConfirmPassword.addTextChangedListener(new TextWatcher() {
        	    public void  onTextChanged(CharSequence s, int start, int before, int count) {

        	    	m_str_ConfirmPassword=m_et_ConfirmPassword.getText().toString();
				  
				  // The confirmation is tested as a substring of the new password, so partial
				  // input such as "ab" against "abc" raises no toast, while "abx" does.
				  if(!m_str_NewPassword.contains(m_str_ConfirmPassword)){
					  m_bIsPwdMatched=false;
					  m_alert.ShowToast(getString(R.string.txt_password_notmatched));  
				  
				  }else{
					  m_bIsPwdMatched=true;
				  }
				  
        	    }
				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Compares ignoring case, so "Abc" and "abc" enable the button; the click handler
				// then applies an exact comparison before sending anything.
				if(m_str_NewPassword.equalsIgnoreCase(m_str_ConfirmPassword)){
					m_btn_Submit.setEnabled(true);
				}else{
					m_btn_Submit.setEnabled(false); 
				}
		
			}
        	});
          
          
          m_btn_Submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_str_OldPassword=m_et_OldPassword.getText().toString();
				m_str_NewPassword=m_et_NewPassword.getText().toString();
				m_str_ConfirmPassword=m_et_ConfirmPassword.getText().toString();
				// Re-reads all three fields because the cached strings are only updated by touch
				// and text events.
				m_bIsPwdMatched=m_str_NewPassword.equals(m_str_ConfirmPassword);
				if(m_bIsPwdMatched){
					if(NetWorkStatus.getNetWorkStatus()){
						 // Starts the chain: the session id request must finish before
						 // changePassword can build its hashes.
						 GetJsessionID(); 	
					}
					else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
				}
			}
		});
          
          ListView listView_slider=(ListView)findViewById(R.id.list1);
            
          
          
          // nCurrent is passed to ClickItemListener along with the menu; it is 9 for module 0 and
          // 2 otherwise.
          int nModule=0,nCurrent=9;
          
    		// The stored MODULE value picks one of three menu sets: 0, 6, or any other value.
    		nModule = m_appSettings.getModule("MODULE");
    		View tabView = findViewById(R.id.tabBar);
    		ViewGroup vg = (ViewGroup) tabView;
    		View layout = vg.findViewById(R.id.header);
    		ImageView btnSlide = (ImageView) layout.findViewById(R.id.menu);
    		
    		List<String> strMenuItems=new ArrayList<String>();
    		List<Integer> menuIcons=new ArrayList<Integer>();
    		
    		
    		m_LstUserModules=new ArrayList<String>();
    		getUserModules();
    		if(m_LstUserModules!=null){
    		if(nModule==0){
    			nCurrent=9;
    			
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
    			
    			// My Account and Logout are added for module 0 no matter which modules the user
    			// has.
    			strMenuItems.add(getString(R.string.txt_dash_ma));
    			menuIcons.add(R.drawable.my_account_ic);
    			
    			strMenuItems.add(getString(R.string.txt_dash_lg));
    			menuIcons.add(R.drawable.logout_ic);
    	    			
    		}
    		else if(nModule==6){
    				nCurrent=2;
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
    		}else  {
    				nCurrent=2;
    				if(m_LstUserModules.contains("Events")){
        			strMenuItems.add(getString(R.string.txt_dash_ev));
        			menuIcons.add(R.drawable.events_ic);
    				}
    				if(m_LstUserModules.contains("Fee Management")){
        			strMenuItems.add(getString(R.string.txt_dash_fm));
        			menuIcons.add(R.drawable.fee_ic);
    				}
    				// This branch adds only Logout as its fixed entry, with no My Account item.
    				strMenuItems.add(getString(R.string.txt_dash_lg));
        			menuIcons.add(R.drawable.logout_ic);
    		}
    		}
    		 // Titles and icons are parallel lists, so each title's icon sits at the same index.
    		 ImageAndTextAdapter aa=new ImageAndTextAdapter(this, R.layout.custom_listview, strMenuItems, menuIcons); 
    		 listView_slider.setAdapter(aa);
    	
 			listView_slider
 					.setOnItemClickListener(new ClickItemListener(ChangePassword.this, false, mDrawerGarment,nCurrent,"Change Password"));
    		
    		
    		m_TypeFace = Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Light_1.ttf");
 			TextView tv_menu = (TextView) findViewById(R.id.options);
 			tv_menu.setTypeface(m_TypeFace);
 			tv_title.setTypeface(m_TypeFace);
 			TextView tv=(TextView)findViewById(R.id.textView1);
 			tv.setTypeface(m_TypeFace);
    		
    		ImageView iv_home = (ImageView) findViewById(R.id.home);
 			iv_home.setOnClickListener(new OnClickListener() {

 				@Override
 				public void onClick(View v) {
 					finish();
 					overridePendingTransition(R.anim.slide_in_left,
 							R.anim.slide_out_right);
 				}
 			});

 			
 			
     		btnSlide.setOnClickListener(new OnClickListener() {

     			public void onClick(View v) {
     				mDrawerGarment.openDrawer();
     			}
     		});
		
	}
	
	
	public void getUserModules() {
		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}
		// Reads the "<username>_MODULES" setting; for example "Alerts : Events" splits on ':' into
		// trimmed entries "Alerts" and "Events".
		String strInput = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (strInput != null && !strInput.equalsIgnoreCase("")) {
			if (strInput.contains(":")) {
				String[] values = strInput.trim().split(":");

				if (values != null && values.length > 0) {
					for (String str : values) {
						m_LstUserModules.add(str.trim());
					}
				}
			}
			else {
				// Without a colon the whole string becomes one entry, untrimmed.
				m_LstUserModules.add(strInput);
			}
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the running task to the framework so handleRetainedTask can restore it after
		// recreation.
		return mAsyncTaskManager.retainTask();
	}
	
	public void setupTask(String[] strArr) {
		// Any previous task is reset before the new one is registered, so one request is tracked
		// at a time.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	
	
	private void GetJsessionID() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("PartnerID", m_strPartnerID);
		params.put("UserId", m_strUserName);
		params.put("acdemicId", m_strAcademicYearID);
		
		String  url= m_appSettings.getAppSetting("SettingURL")	+"IntiateLogin/?";
		// The first element is the case number that onTaskComplete compares with m_nCase; params
		// are sent as HashMap.toString text, for example "{UserId=u, PartnerID=p, acdemicId=a}",
		// in no fixed key order.
		String[] strArr = { "15", url, params.toString() };
		setupTask(strArr);
		 
	}
	
	
	 public void changePassword() {
		  try{
			  
			  // SHA256 returns Base64 that ends in a newline; trim removes it, leaving 44
			  // characters for a 32-byte digest.
			  m_strOldSecPwd  = SHA256(m_str_OldPassword).trim();
			  m_strNewSecPwd  = SHA256(m_str_NewPassword).trim();
			  
			  // The session id is prefixed to the hashed old password and the result hashed again,
			  // so this value depends on the session returned by case 15.
			  m_strOlValSesWithSecPwd = SHA256(m_strJsessionId + m_strOldSecPwd).trim();
				// Base64 may contain '+', '/' and '=', which are URL-encoded before sending.
				m_strOlValSesWithSecPwd = URLEncoder.encode(m_strOlValSesWithSecPwd, "UTF-8").trim();
				
				
				m_strNewValSesWithSecPwd = SHA256(m_strJsessionId + m_strNewSecPwd).trim();
				m_strNewValSesWithSecPwd = URLEncoder.encode(m_strNewValSesWithSecPwd, "UTF-8").trim();

				HashMap<String, String> params = new HashMap<String, String>();
			  
				params.put("userId",m_strUserName );
				params.put("ovalsessionwithsecpwd", m_strOlValSesWithSecPwd);
				params.put("ovalsecuredpwd", URLEncoder.encode(m_strOldSecPwd, "UTF-8").trim());
				params.put("nvalsecuredpwd", URLEncoder.encode(m_strNewSecPwd, "UTF-8").trim());
				params.put("nvalsessionwithsecpwd", m_strNewValSesWithSecPwd);
				params.put("partnerId", m_strPartnerID);
				params.put("AcYearID", m_strAcademicYearID);
				

				String  url= m_appSettings.getAppSetting("SettingURL")	+"ChangeLogin/?";
				// Case 18 routes the reply to the branch in onTaskComplete that checks the status
				// text.
				String[] strArr = { "18", url, params.toString() };
				setupTask(strArr);
			  
			  
		  }catch(Exception e){
			  // If hashing or encoding throws, the exception is only printed and no request is
			  // sent.
			  e.printStackTrace();
			  
		  }
		  
	  }
	   
	   @Override
		public void onTaskComplete(TaskBase<?, ?> task) {
			if (task.isCancelled()) {
				m_alert.ShowToast(getString(R.string.task_cancelled));
			} else {
				try {
					// An empty or null converted result is treated as a server problem before any
					// JSON parsing.
					String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
					if (strResult == null
							|| strResult.equalsIgnoreCase("")) {
						m_alert.showAlert("Alert", "Server Problem");
					} else {
						int nCase = ((KYCTask) task).m_nCase;
						if (m_appSettings.isJSONValid(strResult)) {
							JSONObject jObj = new JSONObject(strResult);
							// Case 15 reads JsessionId from the first row of Table1, stores it for
							// changePassword, and checks the network again before sending the
							// change.
							if (nCase == 15) {
								
								JSONArray ja = jObj.getJSONArray("Table1");
								JSONObject jsonObj = ja.getJSONObject(0);
								
								m_strJsessionId = jsonObj.getString("JsessionId");
								if (NetWorkStatus.getNetWorkStatus()) {
									changePassword();
								} else {
									m_alert.ShowToast(getString(R.string.netwrk_alert));
									
								}
								
								
							}else if (nCase == 18) {
								
								// Both new password fields are cleared whatever status follows.
								m_et_NewPassword.setText("");
								m_et_ConfirmPassword.setText("");

								JSONArray ja = jObj.getJSONArray("Table1");
								JSONObject jsonObj = ja.getJSONObject(0);

								if (jsonObj.has("status")) {

									String strStatus = jsonObj
											.getString("status");
									if (strStatus != null
											&& !strStatus
													.equalsIgnoreCase("")) {

										// Success is recognised only by this exact message,
										// ignoring case; any other status text is shown in an
										// alert.
										if (strStatus
												.equalsIgnoreCase("Password changed successfully")) {
											
											// The plain new password replaces the stored PASSWORD,
											// so a remembered login prefills the current password
											// next time.
											m_appSettings.setAppSetting("PASSWORD", m_str_NewPassword);
											m_alert.ShowToast(strStatus);
											ChangePassword.this.finish();
											overridePendingTransition(R.anim.slide_in_left,
													R.anim.slide_out_right);
										}else {
											m_alert.showAlert("Alert",strStatus);
										}
										
										
									} else {
										m_alert.showAlert("Alert",strStatus);
									}
								} else {
									m_alert.showAlert("Alert",strResult);
								}
								
							}
						} else {
							m_alert.showAlert("Alert",strResult);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					m_alert.showAlert("Alert", "Server Problem");
				}
			}
		}
			  
	 /**
	  * Hashes the platform default charset bytes of the text and returns the digest as Base64 with
	  * Base64.DEFAULT, which appends a line break.
	  */
	 public static String SHA256 (String text) 
	    	      throws NoSuchAlgorithmException {
	    	 
	    	    MessageDigest md = MessageDigest.getInstance("SHA-256");
	    	    md.update(text.getBytes());
	    	 
	    	    return Base64.encodeToString(md.digest(), Base64.DEFAULT);
	    	}

}
