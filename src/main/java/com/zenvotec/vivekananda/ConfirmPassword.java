/*
 * Activity that asks for a new password twice, enables submit only when both fields match exactly,
 * and sends the change to the server through a KYCTask run by AsyncTaskManager. initialize loads
 * stored settings and the REQUEST extra and wires the listeners, which share state through
 * m_strNewPassword, m_strConfirmPassword and m_bIsPwdMatched. A submit click calls
 * ValidateUserAndOTP with case 17, which builds the request and passes it to setupTask. The reply
 * arrives in onTaskComplete, which on the success status saves the password, returns
 * RESULT_FIRST_USER and finishes.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmPassword extends Activity implements ITaskCompleteListener {
	EditText m_et_NewPassword,m_et_ConformPassword;
	/**
	 * Written by the confirm field's text watcher on every keystroke and read by the submit click
	 * handler.
	 */
	boolean m_bIsPwdMatched=false;
	Button m_btn_Submit;
	AlertClass m_alert;
	String m_strURL="",m_strPartnerID,m_strAcademicYearID,m_strUserId= "",m_strRequestId= "",m_strPassword ="",m_strNewPassword = "",m_strConfirmPassword = "";
	KYCTask m_task;
	AppSettings m_appSettings =null;
	AsyncTaskManager mAsyncTaskManager = null;
	Typeface m_TypeFace;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_password);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initialize();
	}
	public void initialize(){
		m_TypeFace = Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_strURL= m_appSettings.getAppSetting("SettingURL");
		m_strUserId= m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID=m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID=m_appSettings.getAppSetting("AcademicYearID");
		Bundle b = getIntent().getExtras();
		if (b != null) {
			m_strRequestId = b.getString("REQUEST");
		}
		

		m_et_NewPassword=(EditText) findViewById(R.id.editnewpass);
		m_et_NewPassword.setTypeface(m_TypeFace);
		m_et_ConformPassword=(EditText) findViewById(R.id.editconfirmpass);
		// Confirm field becomes editable only once a new password is entered
		m_et_ConformPassword.setFocusableInTouchMode(false);
		m_et_ConformPassword.setTypeface(m_TypeFace);
		// Returning false leaves normal touch handling in place; the listener only unlocks the
		// field once the new-password field is non-empty.
		m_et_ConformPassword.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				m_strNewPassword=m_et_NewPassword.getText().toString();
				if(!(m_strNewPassword.equalsIgnoreCase(""))){
					m_et_ConformPassword.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
		m_et_ConformPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				m_strNewPassword=m_et_NewPassword.getText().toString();
				m_strConfirmPassword =m_et_ConformPassword.getText().toString();
				// A substring test, so partial typing gives no warning: new "abc12" with confirm
				// "abc" counts as matched, while "abd" triggers the toast; an empty confirm field
				// also counts as matched.
				if (!m_strNewPassword.contains(m_strConfirmPassword)) {
					m_bIsPwdMatched = false;
					m_alert.ShowToast(getString(R.string.txt_password_notmatched));
				} else
					m_bIsPwdMatched =true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Uses the values captured in onTextChanged and needs exact equality, so "abc"
				// against "abc12" keeps submit disabled even though the flag above is true.
				if(m_strNewPassword.equals(m_strConfirmPassword))
					m_btn_Submit.setEnabled(true);
				else
					m_btn_Submit.setEnabled(false);
			}
		});
		m_btn_Submit= (Button) findViewById(R.id.btn_submit);
		// Starts disabled until the text watcher sees two equal strings.
		m_btn_Submit.setEnabled(false);
		m_btn_Submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			m_strNewPassword=m_et_NewPassword.getText().toString();
			m_strConfirmPassword =m_et_ConformPassword.getText().toString();
			// Re-reads both fields at click time and requires both the watcher flag and exact
			// equality before sending.
			if (m_bIsPwdMatched) 
				if(m_strNewPassword.equals(m_strConfirmPassword))
					ValidateUserAndOTP(17);
				else  m_alert.ShowToast(getString(R.string.txt_password_notmatched));
			else  m_alert.ShowToast(getString(R.string.txt_password_notmatched));
			}
		});
		TextView txt= (TextView) findViewById(R.id.textstep3);
		txt.setTypeface(m_TypeFace);
		TextView textt= (TextView) findViewById(R.id.textView4);
		textt.setTypeface(m_TypeFace);
		TextView txte= (TextView) findViewById(R.id.textView5);
		txte.setTypeface(m_TypeFace);
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		
		m_strURL= m_appSettings.getAppSetting("SettingURL");
		// Passing this as listener routes finished tasks to onTaskComplete.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Restore a task retained across a configuration change
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
	}
	/**
	 * Back returns RESULT_CANCELED with a slide-out animation, then still passes the key to the
	 * default handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}
	public void setupTask(String[] strArr) {
		// Clears any earlier task before a new one is created and registered.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	public void ValidateUserAndOTP(int Case) {

		String[] strArr;

		if (NetWorkStatus.getNetWorkStatus()) {
			Map<String, String> params =new HashMap<String, String>(); 
			params.put("userid", m_strUserId);
			params.put("PartnerId", m_strPartnerID);
			params.put("RequestId", m_strRequestId);
			params.put("newpassWord",m_strNewPassword);

			// The endpoint is rebuilt from SettingURL on each call rather than reusing the value
			// loaded in initialize.
			m_strURL = (String) m_appSettings.getAppSetting("SettingURL")+"FGTPwdChange/?";
			// The case number travels with the task and comes back as m_nCase in onTaskComplete;
			// parameters are sent in the map's toString form.
			strArr = new String[]  { Case+"", m_strURL.trim(), params.toString() };
			setupTask(strArr);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {

				// The raw reply is normalized first; a null or empty result is reported as a
				// server problem.
				String strResult = (String) m_appSettings.convertStandardJSONString((String) task.get().toString());
				if (strResult == null
						|| strResult.equalsIgnoreCase("")) {
					m_alert.showAlert(getString(R.string.txt_alert),
							"Server Problem");
				} else {
					// Selects the reply handler by the case number given in ValidateUserAndOTP;
					// case 17 is the only one handled.
					int nCase = ((KYCTask) task).m_nCase;

					if (m_appSettings.isJSONValid(strResult)) {

						JSONObject jObj = new JSONObject(strResult);

						switch (nCase) {
						
						case 17:
						{
							// Expects a Table1 array and reads the status from its first row; a
							// missing key or empty array throws and lands in the catch below.
							JSONArray jObjarray =jObj.getJSONArray("Table1");
							JSONObject jobj=jObjarray.getJSONObject(0);

							String strStatus = jobj.getString("status");
							if (strStatus != null && !strStatus.equalsIgnoreCase("")) {
								// Only this exact status, ignoring case, saves the new password
								// and closes the screen; any other non-empty status is shown to
								// the user as is.
								if (strStatus.equalsIgnoreCase("Password changed successfully")) {
									m_alert.ShowToast(strStatus);
									m_appSettings.setAppSetting("PASSWORD", m_strNewPassword);
									setResult(Activity.RESULT_FIRST_USER);
									finish();
									overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
								} else {
									m_alert.showAlert(
											getString(R.string.txt_alert),
											strStatus);
								}
							} else {
								m_alert.showAlert(
										getString(R.string.txt_alert),
										"Server Problem! try later.");
							}
						
						}
						break;
						}
					} else {
						// A reply that is not valid JSON is shown verbatim as the alert message.
						m_alert.showAlert(getString(R.string.txt_alert), strResult);
					}

				}
				
			} catch (Exception ex) {
				// Any exception while reading or parsing the reply ends in the same generic alert.
				m_alert.showAlert(getString(R.string.txt_alert),
						"Server Problem! try later.");
			}
		}
	}


}
