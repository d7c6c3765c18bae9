/*
 * Runs a three-step password reset: the typed user ID requests an OTP, the request ID and OTP are
 * then checked, and finally a new password is sent. Flags set from server replies gate each step.
 * m_bIsUserValid unlocks the request ID and OTP fields and the Submit button, and m_bIsOTPValid
 * unlocks the new password field and the Login button. Every request goes through
 * ValidateUserAndOTP, which builds a case number, URL and parameter string and hands them to
 * setupTask. Every reply comes back to onTaskComplete, which branches on that case number. A
 * successful change saves the new password and finishes with result 1.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgotPassword extends Activity implements ITaskCompleteListener{

	Button m_btn_Submit,m_btn_Login,m_btn_Go;
	EditText m_et_UserId,m_et_RequestId,m_et_NewPassword,m_et_Password,m_et_ConformPassword;
	/**
	 * Set true only by a successful OTP generation reply and never reset, so the later steps stay
	 * open after one success.
	 */
	boolean m_bIsUserValid=false;
	boolean m_bIsOTPValid=false;
	/**
	 * Set by the confirm field's watcher, which counts a partial match as true, so on its own it
	 * does not prove the two passwords are equal.
	 */
	boolean m_bIsPwdMatched=false;
	
	AlertClass m_alert;
	AppSettings m_appSettings;
	String m_strAcademicYearID,m_strPartnerID;
	KYCTask m_task;
	Typeface m_TypeFace;
	String m_strURL="";
	/**
	 * m_strUserId starts from the stored USERNAME setting but is replaced by the typed ID on each
	 * Go click. m_strRequestId and m_strNewPassword are captured when later fields are touched,
	 * and the requests send these captured values.
	 */
	String m_strUserId="",m_strRequestId="",m_strPassword="",m_strNewPassword="",m_strConfirmPassword="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_password);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initialize();
	}
	
	public void initialize() {
		
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserId = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		
		m_et_UserId=(EditText)findViewById(R.id.userid);
		m_et_UserId.setTypeface(m_TypeFace);
		
		m_et_RequestId=(EditText)findViewById(R.id.editrequest);
		m_et_RequestId.setTypeface(m_TypeFace);
		// The field cannot take focus by touch until it is touched after m_bIsUserValid is set.
		// The listener returns false, so the touch still reaches the field.
		m_et_RequestId.setFocusableInTouchMode(false);
		m_et_RequestId.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(m_bIsUserValid){
					m_et_RequestId.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
		
		m_et_Password=(EditText)findViewById(R.id.editpass);
		m_et_Password.setTypeface(m_TypeFace);
		m_et_Password.setFocusableInTouchMode(false);
		m_et_Password.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The request ID is read at touch time, and this captured value is what both the
				// OTP check and the password change send. The same touch also enables Submit when
				// both conditions hold.
				m_strRequestId=m_et_RequestId.getText().toString();
				if(m_bIsUserValid && !m_strRequestId.equalsIgnoreCase("")){
					m_et_Password.setFocusableInTouchMode(true);
					m_btn_Submit.setEnabled(true);
				}
				return false;
			}
		});
		
		m_et_NewPassword=(EditText)findViewById(R.id.editnewpass);
		m_et_NewPassword.setFocusableInTouchMode(false);
		m_et_NewPassword.setTypeface(m_TypeFace);
		m_et_NewPassword.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(m_bIsOTPValid){
					m_et_NewPassword.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
		
		m_et_ConformPassword=(EditText)findViewById(R.id.editconfirmpass);
		m_et_ConformPassword.setFocusableInTouchMode(false);
		m_et_ConformPassword.setTypeface(m_TypeFace);
		m_et_ConformPassword.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				// The new password is read here, when the confirm field is touched. The watcher
				// and the Login click compare against this captured value, not against the live
				// field.
				m_strNewPassword=m_et_NewPassword.getText().toString();
				if(!m_strNewPassword.equalsIgnoreCase("")){
					m_et_ConformPassword.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
		
		m_et_ConformPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				m_strConfirmPassword=m_et_ConformPassword.getText().toString();
				// contains rather than equals, so the toast appears only when the typed text is
				// not part of the new password. For example, new "abc12" with typed "abc" counts
				// as matched, and an empty confirm text always counts as matched.
				if(!m_strNewPassword.contains(m_strConfirmPassword)){
					m_bIsPwdMatched=false;
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				}
				else{
					m_bIsPwdMatched=true;
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Exact equality decides the Login button, so it stays enabled only once the whole
				// password has been retyped.
				if(m_strNewPassword.equals(m_strConfirmPassword)){
					m_btn_Login.setEnabled(true);
				}
				else{
					m_btn_Login.setEnabled(false);
				}
			}
		});
		
		m_btn_Go=(Button)findViewById(R.id.btn_go);
		m_btn_Go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				m_strUserId=m_et_UserId.getText().toString();
				if(!m_strUserId.equalsIgnoreCase("")){
					// Only emptiness of the typed ID is checked here. Its reply is handled in the
					// final branch of onTaskComplete.
					ValidateUserAndOTP(20);
				}
				else{
					m_alert.ShowToast(getString(R.string.toast_fill_fields));
				}
			}
		});
		
		m_btn_Submit=(Button)findViewById(R.id.btn_submit);
		m_btn_Submit.setEnabled(false);
		m_btn_Submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_strPassword=m_et_Password.getText().toString();
				
				if(m_bIsUserValid && !m_strPassword.equalsIgnoreCase("")){
					// Needs a validated user and a non-empty OTP. m_strRequestId was captured when
					// the OTP field was touched.
					ValidateUserAndOTP(16);
				}
				else{
					m_alert.ShowToast(getString(R.string.toast_fill_fields));
				}
			}
		});
		
		m_btn_Login=(Button)findViewById(R.id.btn_login);
		m_btn_Login.setEnabled(false);
		m_btn_Login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the watcher flag and exact equality are required, since the flag can be
				// true for a partial match.
				if(m_bIsPwdMatched && m_strNewPassword.equals(m_strConfirmPassword)){
					ValidateUserAndOTP(17);
				}
				else{
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				}
				
			}
		});
		
		TextView tv1=(TextView)findViewById(R.id.textView1);
		tv1.setTypeface(m_TypeFace);
		
		TextView tv2=(TextView)findViewById(R.id.textView2);
		tv2.setTypeface(m_TypeFace);
		
		TextView tv3=(TextView)findViewById(R.id.textstep2);
		tv3.setTypeface(m_TypeFace);
		
		TextView tv4=(TextView)findViewById(R.id.textrequest);
		tv4.setTypeface(m_TypeFace);
		
		TextView tv5=(TextView)findViewById(R.id.textView3);
		tv5.setTypeface(m_TypeFace);
		
		TextView tv6=(TextView)findViewById(R.id.textstep3);
		tv6.setTypeface(m_TypeFace);
		
		TextView tv7=(TextView)findViewById(R.id.textView4);
		tv7.setTypeface(m_TypeFace);
		
		TextView tv8=(TextView)findViewById(R.id.textView5);
		tv8.setTypeface(m_TypeFace);
		
		m_alert=new AlertClass(this);
		m_appSettings=new AppSettings(this);
		m_strURL=m_appSettings.getAppSetting("SettingURL");
		// Created after all listeners are wired. handleRetainedTask receives what
		// onRetainNonConfigurationInstance returned before the activity was recreated, or null on
		// a first start.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Result 0 on back versus 1 after a successful change lets the caller tell the two
			// outcomes apart. The key is still passed on to the superclass afterwards.
			setResult(0);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Case 20 generates the OTP, 16 validates it, anything else changes the password
	public void ValidateUserAndOTP(int Case){
		
		if(NetWorkStatus.getNetWorkStatus()){
			// Every case sends userid and PartnerId. Each case then adds its own keys and appends
			// its own endpoint to the SettingURL base.
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("userid", m_strUserId);
			params.put("PartnerId", m_strPartnerID );
			
			if(Case==20){
				params.put("PartnerName", m_strUserId);
				params.put("AcYearID", m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL");
				m_strURL = m_strURL + "GenerateOTP/?";
			}
			else if(Case==16){
				params.put("RequestId", m_strRequestId);
				params.put("OTPPassWord", m_strPassword);
				m_strURL = m_appSettings.getAppSetting("SettingURL");
				m_strURL = m_strURL + "ValidateOTP/?";
			}
			else{
				params.put("RequestId", m_strRequestId);
				params.put("newpassWord", m_strNewPassword);
				m_strURL = m_appSettings.getAppSetting("SettingURL");
				m_strURL = m_strURL + "FGTPwdChange/?";
			}
			// The parameters travel as HashMap.toString(), in the form {key=value, ...} with no
			// fixed key order, alongside the case number as text and the trimmed URL.
			String [] strArr = {""+Case, m_strURL.trim(),params.toString()};
			setupTask(strArr);
		}
		else{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	
	}
	
	AsyncTaskManager mAsyncTaskManager = null;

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
	public void onTaskComplete(TaskBase<?, ?> task) {
		JSONObject jj,jObj;
		int nCase;
		String strStatus="";
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		}
		else
		{
			try {
				// Any failure from here on is caught and shows the generic server alert. That
				// includes task.get, bad JSON, or a missing Table1 array or status key.
				String strResult=m_appSettings.convertStandardJSONString(task.get().toString());
				if(strResult.equalsIgnoreCase(null) || strResult.equalsIgnoreCase(""))
				{
					m_alert.showAlert(getString(R.string.txt_alert), "Server Problem");
				}
				else
				{
					// The case number chosen in ValidateUserAndOTP selects how the reply is read.
					// Every branch reads status from the first row of Table1.
					nCase = ((KYCTask) task).m_nCase;
					if(m_appSettings.isJSONValid(strResult))
					{
						jObj = new JSONObject(strResult);
						if(nCase==16)
						{
							jj =jObj.getJSONArray("Table1").getJSONObject(0);
							strStatus=jj.getString("status");
							if(strStatus!=null && !strStatus.equalsIgnoreCase(""))
							{
								// Both spellings are accepted, compared without regard to case.
								if(strStatus.equalsIgnoreCase("Sucess") || strStatus.equalsIgnoreCase("success"))
								{
									m_bIsOTPValid=true;
									m_btn_Login.setEnabled(true);
									m_alert.showAlert(getString(R.string.txt_success), getString(R.string.txt_otp_valid_msg));
								}
								else
								{
									m_alert.showAlert(getString(R.string.txt_alert),jj.getString("status"));
								}
							}
							else
							{
								m_alert.showAlert(getString(R.string.txt_alert),"Server Problem! try later.");
							}
						}
						else if(nCase==17)
						{
							jj =jObj.getJSONArray("Table1").getJSONObject(0);
							strStatus=jj.getString("status");
							if(strStatus!=null && !strStatus.equalsIgnoreCase(""))
							{
								// Only this exact message, ignoring case, counts as success. Any
								// other status is shown as an alert.
								if(strStatus.equalsIgnoreCase("Password changed successfully"))
								{
									m_alert.ShowToast(jj.getString("status"));
									// The new password replaces the stored PASSWORD setting before
									// the screen closes with result 1.
									m_appSettings.setAppSetting("PASSWORD",m_strNewPassword);
									setResult(1);
									finish();
									overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
								}
								else
								{
									m_alert.showAlert(getString(R.string.txt_alert),strStatus);
								}
							}
							else
							{
								m_alert.showAlert(getString(R.string.txt_alert),"Server Problem! try later.");
							}
						}
						else
						{
							// Any case other than 16 or 17 lands here. Since ValidateUserAndOTP is
							// only called with 20, 16 and 17, this branch handles the OTP
							// generation reply.
							jj =jObj.getJSONArray("Table1").getJSONObject(0);
							strStatus=jj.getString("status");
							if(strStatus!=null && !strStatus.equalsIgnoreCase(""))
							{
								if(strStatus.equalsIgnoreCase("success"))
								{
									// Sets the flag that unlocks the request ID and OTP fields,
									// and enables Submit.
									m_bIsUserValid=true;
									m_btn_Submit.setEnabled(true);
									m_alert.showAlert(getString(R.string.txt_success), getString(R.string.txt_otp_msg));
								}
								else
								{
									m_alert.showAlert(getString(R.string.txt_alert),jj.getString("status"));
								}
							}
							else
							{
								m_alert.showAlert(getString(R.string.txt_alert),"Server Problem! try later.");
							}
						}
					}
					else
					{
						// A reply that is not valid JSON is shown verbatim as the alert text.
						m_alert.showAlert(getString(R.string.txt_alert),strResult );
					}
				}
			} 
			
			catch (Exception e) {
				m_alert.showAlert(getString(R.string.txt_alert),"Server Problem! try later.");
			}
		}
	}
}
