/*
 * Runs the sign-in screen. It restores saved credentials and sends the user straight on when
 * settings already mark them as logged in; otherwise it drives a chain of server requests through
 * AsyncTaskManager. A login click first makes sure a push registration id is at hand, then fetches
 * a session id (case 15) if none is held, then posts hashed credentials (case 2). onTaskComplete
 * branches on each finished task's case number and either asks for an OTP (case 20), opens a
 * password screen, or saves the module, version and update flag before CheckUpdateVersion picks
 * between an upgrade dialog and ProceedLogin. m_strJessionId and m_bLogin are shared by all these
 * steps, and AppSettings carries state between launches.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.zenvotec.unicampus.pushnotification.WakeLocker;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.ServiceHandler;
import com.zenvotec.unicampus.shared.TaskBase;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Login extends Activity implements ITaskCompleteListener {

	String m_strUsername = "", m_strPassword = "", m_strURL;
	EditText m_et_Username, m_et_Password;
	CheckBox m_chkRemember;
	/**
	 * m_bRemember mirrors the checkbox and decides whether the password is persisted; m_bLogin
	 * tells the case 15 handler whether a freshly fetched session id should go straight on to
	 * LoginTask.
	 */
	boolean m_bRemember = false, m_bLogin = false;
	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * m_strJessionId holds the session id returned by IntiateLogin; it is mixed into the hashed
	 * password in LoginTask and reset to empty when the username changes or a login fails, so the
	 * next attempt fetches a new one.
	 */
	String m_strAcadamicId = "", m_strPartnerID = "", m_strUserID = "",
			m_strResYes = "", m_strResNo = "", m_strResOk = "",
			m_strResExit = "", m_strJessionId = "", m_strImageUrl = "",
			m_strMessage = "";
	/**
	 * Module number from the server or the launching intent; it picks the next screen in
	 * ProceedLogin and isAlreadyLogin.
	 */
	int m_nModule = 0;
	HashMap<String, HashMap<String, String>> m_hshItems;
	AlertClass m_alert;
	AppSettings m_appSettings;
	DBHandler m_dbHandler;
	Typeface m_TypeFace;
	ImageView m_iv_SchoolImg;
	HashMap<String, String> hshMap;
	ImageLoader imageLoader;
	MyProgressDialog mProgressDialog;
	KYCTask m_task;

	AutoCompleteTextView m_AutoTextUserType;
	ArrayList<String> m_LstUserModules;
	String m_strUserMode = "";
	/**
	 * Set only by UpdateAlert; onRestart uses its presence to run the version check again.
	 */
	Dialog m_UpdateDialog;
	boolean bClicked = true;
	float nAppVersion;
	// GCM
	String m_strGCMRegId = "", m_strIsForceUpdate = "", m_strUserType = "";
	AsyncTask<Void, Void, Void> mRegisterTask;
	SharedPreferences gcmPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		m_dbHandler = new DBHandler(this);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserID = m_appSettings.getAppSetting("USERNAME");
		m_strAcadamicId = m_appSettings.getAppSetting("AcademicYearID");
		m_LstUserModules = new ArrayList<String>();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_strUserMode = extras.getString("MODE");
			hshMap = (HashMap<String, String>) getIntent().getSerializableExtra(
					"LIST");
			// MODULE arrives as a string and is parsed to int, which throws on non-numeric text;
			// MESSAGE is read only when a module is given.
			String strModule = extras.getString("MODULE");
			if (strModule != null && !strModule.equalsIgnoreCase("")) {
				m_nModule = Integer.parseInt(strModule);
				m_strMessage = extras.getString("MESSAGE");
			}
		}
		m_iv_SchoolImg = (ImageView) findViewById(R.id.imageView1);
		m_strImageUrl = m_appSettings.getAppSetting("SchoolImage");

		mProgressDialog = new MyProgressDialog(Login.this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

		// Offline, or with no stored image URL, the bundled logo is shown instead of loading the
		// remote school image.
		if (NetWorkStatus.getNetWorkStatus()) {
			if (m_strImageUrl != null && !m_strImageUrl.equalsIgnoreCase("")) {
				imageLoader = new ImageLoader(this);
				imageLoader.clearCache();
				imageLoader.DisplayImage(m_strImageUrl, m_iv_SchoolImg,
						R.drawable.app_logo);
			} else {
				m_iv_SchoolImg.setBackgroundResource(R.drawable.app_logo);
			}
		} else {
			m_iv_SchoolImg.setBackgroundResource(R.drawable.app_logo);
		}
		m_strResYes = getString(R.string.common_yes);
		m_strResNo = getString(R.string.common_no);
		m_strResOk = getString(R.string.common_ok);
		m_strResExit = getString(R.string.common_alert_exit);

		m_et_Username = (EditText) findViewById(R.id.editText1);
		m_et_Username.setTypeface(m_TypeFace);
		m_et_Password = (EditText) findViewById(R.id.editText2);
		m_et_Password.setTypeface(m_TypeFace);
		m_et_Username.setOnFocusChangeListener(focusListenerInstance);
		m_et_Password.setOnFocusChangeListener(focusListenerInstance);
		m_chkRemember = (CheckBox) findViewById(R.id.checkBox1);
		m_chkRemember.setTypeface(m_TypeFace);
		// setChecked(true) below fires this listener, so a remembered login starts with
		// m_bRemember true; setChecked(false) on a box that is already unchecked fires nothing and
		// the field keeps its false default.
		m_chkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton chk,
							boolean arg1) {
						if (chk.isChecked()) {
							m_bRemember = true;
						} else {
							m_bRemember = false;
						}
					}
				});
		String strUsername = m_appSettings.getAppSetting("USERNAME");
		m_et_Username.setText(strUsername);
		if (m_appSettings.getAppSetting("REMEMBER").equalsIgnoreCase("true")) {
			String strPassword = m_appSettings.getAppSetting("PASSWORD");
			m_et_Password.setText(strPassword);
			m_chkRemember.setChecked(true);
		} else {
			m_chkRemember.setChecked(false);
		}
		Button btn_login = (Button) findViewById(R.id.button1);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Credentials are saved before any request goes out; with Remember off an empty
				// password is stored instead of the typed one.
				if (ValidateInput()) {
					m_appSettings.setAppSetting("USERNAME", m_strUsername);
					m_appSettings.setAppSetting("PASSWORD",
							m_bRemember ? m_strPassword : "");
					m_appSettings.setAppSetting("REMEMBER", "" + m_bRemember);
					m_strUserMode = m_AutoTextUserType.getText().toString();
					if (m_strUserMode != null
							&& !m_strUserMode.equalsIgnoreCase("")) {
						m_appSettings.setAppSetting("USER_TYPE", m_strUserMode);
					}
					// Setting m_bLogin makes the case 15 handler continue into LoginTask once a
					// session id arrives.
					m_bLogin = true;
					if (NetWorkStatus.getNetWorkStatus()) {
						// The GCM task runs first so that m_strGCMRegId is filled, when possible,
						// before LoginTask sends it as DeviceId.
						new GCMPushNotifyTask().execute();
					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
				} else {
					m_alert.showAlert("Alert",
							getString(R.string.toast_fill_fields));
				}
			}
		});
		TextView tv_Forgot = (TextView) findViewById(R.id.textView1);
		tv_Forgot.setTypeface(m_TypeFace);

		TextView tv_SignOther = (TextView) findViewById(R.id.textView2);
		tv_SignOther.setTypeface(m_TypeFace);
		// Preserve async task after orientation change
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		// Registered after the saved username was written above, so prefilling does not wipe the
		// remembered password. Any later edit clears both the session id and the password, because
		// that session id was fetched for the previous username.
		m_et_Username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				m_strJessionId = "";
				m_et_Password.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		m_AutoTextUserType = (AutoCompleteTextView) findViewById(R.id.auto_cat);
		m_AutoTextUserType.setVisibility(View.GONE);
		List<String> lstValues = Arrays.asList(getResources().getStringArray(
				R.array.user_types));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstValues);
		// A threshold of 100 characters keeps typing from opening suggestions; the touch listener
		// opens the list instead.
		m_AutoTextUserType.setThreshold(100);
		m_AutoTextUserType.setSingleLine();
		m_AutoTextUserType.setAdapter(adapter);
		m_AutoTextUserType.setTypeface(m_TypeFace);
		m_AutoTextUserType.setTextColor(getResources().getColor(R.color.black));
		m_AutoTextUserType.clearFocus();
		// make it non-editable
		m_AutoTextUserType.setInputType(InputType.TYPE_NULL);
		// set by default
		m_AutoTextUserType.setText(lstValues.get(0));
		m_AutoTextUserType.setEnabled(false);
		if (m_appSettings.getAppSetting("REMEMBER").equalsIgnoreCase("true")) {
			m_strUserMode = m_appSettings.getAppSetting("USER_TYPE");
			m_AutoTextUserType.setText(m_strUserMode);
		}
		// Whatever REMEMBER says, the field ends up showing the stored USER_TYPE, and that text is
		// what the login click reads into m_strUserMode.
		m_strUserMode = m_appSettings.getAppSetting("USER_TYPE");
		m_AutoTextUserType.setText(m_strUserMode);
		adapter.getFilter();
		m_AutoTextUserType.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_AutoTextUserType.showDropDown();
				return false;
			}
		});

		m_AutoTextUserType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_strUserMode = (String) parent.getItemAtPosition(position);
			}
		});

		// Runs last so every view and listener is set up even when a stored login sends the user
		// straight on.
		isAlreadyLogin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 reloads the saved credentials. The username is set before the
		// password because the TextWatcher clears the password whenever the username changes.
		if (resultCode == 1) {
			m_strUserID = m_appSettings.getAppSetting("USERNAME");
			m_strUsername = m_strUserID;
			m_et_Username.setText(m_strUsername);
			m_strPassword = m_appSettings.getAppSetting("PASSWORD");
			m_et_Password.setText(m_strPassword);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Skips the form when IS_LOGIN is "true": modules 0, 3 and 6 go to Dashboard, and any other
	 * module goes to TransportDriver, after binding to MessengerService when online. This activity
	 * is not finished, so the next screen opens on top of it.
	 */
	public void isAlreadyLogin() {
		String strLogin = m_appSettings.getAppSetting("IS_LOGIN");
		if (strLogin != null && !strLogin.equalsIgnoreCase("")) {
			if (strLogin.equalsIgnoreCase("true")) {
				m_nModule = m_appSettings.getModule("MODULE");
				Intent intent = null;
				if (m_nModule == 0 || m_nModule == 3 || m_nModule == 6) {
					intent = new Intent(Login.this, Dashboard.class);
				} else {
					if (NetWorkStatus.getNetWorkStatus()) {
						Service_Messenger = new ServiceHandler();
						doBindService();
					}
					intent = new Intent(Login.this, com.zenvotec.transport.TransportDriver.class);
				}
				m_bLogin = true;
				intent.putExtra("MODULE", m_nModule);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		}
	}

	/**
	 * When the username field loses focus with text in it and no session id, m_bLogin is cleared
	 * and a session id is requested early, so the case 15 reply is only stored; a later login
	 * click then goes straight to LoginTask.
	 */
	private View.OnFocusChangeListener focusListenerInstance = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				m_strUsername = m_et_Username.getText().toString();
				if (v.getId() == R.id.editText1) {
					if (!m_strUsername.equalsIgnoreCase("")) {
						if (m_strJessionId.equalsIgnoreCase("")) {
							m_bLogin = false;
							if (NetWorkStatus.getNetWorkStatus()) {
								GetJsessionID();
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Case 15 request to IntiateLogin with partner, user and academic year. Parameters travel as
	 * HashMap.toString(), that is "{key=value, ...}" in no fixed order.
	 */
	private void GetJsessionID() {
		HashMap<String, String> params = new HashMap<String, String>();
		String m_strUserName = m_et_Username.getText().toString();
		String m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		String strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		params.put("PartnerID", m_strPartnerID);
		params.put("UserId", m_strUserName);
		params.put("acdemicId", strAcademicYearID);
		String[] strArr = { "15",
				m_appSettings.getAppSetting("SettingURL") + "IntiateLogin/?",
				params.toString() };
		setupTask(strArr);
	}

	/**
	 * Case 10 request for academic years; onTaskComplete saves the first row's AcademicYearID,
	 * marks the app registered and then runs LoginTask.
	 */
	private void GetAcadamicYearID() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		String[] strArr = { "10",
				m_appSettings.getAppSetting("SettingURL") + "GetAcyears/?",
				params.toString() };
		setupTask(strArr);
	}

	/**
	 * Sends two hashes: securedpwd is Base64(SHA-256(password)) and sessionwithsecpwd is
	 * Base64(SHA-256(sessionId + that hash)), so the second one changes with every session. With
	 * an empty m_strJessionId the second hash covers the password hash alone.
	 */
	public void LoginTask() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userId", m_et_Username.getText().toString().trim());
			String strAcademicYearID = m_appSettings
					.getAppSetting("AcademicYearID");
			// trim drops the newline that Base64.DEFAULT appends. The trimmed value is kept in
			// strTemp because the session hash is built from the plain Base64 text, not its
			// URL-encoded form.
			String strSHApassword = SHA256(
					m_et_Password.getText().toString()).trim();
			String strTemp = strSHApassword;
			// URL encoding protects the '+', '/' and '=' characters that Base64 can produce.
			strSHApassword = URLEncoder.encode(strSHApassword, "UTF-8");
			String strSHAJsession_password = URLEncoder.encode(
					SHA256(m_strJessionId + strTemp).trim(), "UTF-8");
			params.put("sessionwithsecpwd", strSHAJsession_password);
			params.put("securedpwd", strSHApassword);
			params.put("partnerId", m_strPartnerID);
			params.put("AcYearID", strAcademicYearID);
			// Empty when GCM registration has not produced an id yet.
			params.put("DeviceId", m_strGCMRegId);
			String[] strArr = {
					"2",
					m_appSettings.getAppSetting("SettingURL")
							+ "AppStudentLogin/?", params.toString() };
			setupTask(strArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Case 20 asks the server to generate an OTP after a first-login status. PartnerName is filled
	 * with the username text.
	 */
	public void ValidateUserAndOTP() {
		if (NetWorkStatus.getNetWorkStatus()) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", m_et_Username.getText().toString().trim());
			params.put("PartnerId", m_strPartnerID);
			params.put("PartnerName", m_et_Username.getText().toString().trim());
			params.put("AcYearID", m_strAcadamicId);
			m_strURL = m_appSettings.getAppSetting("SettingURL")
					+ "GenerateOTP/?";
			String[] strArr = { "20", m_strURL.trim(), params.toString() };
			setupTask(strArr);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	/**
	 * Back is consumed and a quit confirmation is shown instead of leaving the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_alert.LogoutAlert(getString(R.string.common_alert_quit), 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with doBindService in isAlreadyLogin; doUnbindService does nothing when nothing
		// was bound.
		doUnbindService();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (m_appSettings == null) {
			m_appSettings = new AppSettings(Login.this);
		}
		// Reloads message and module from settings. If an upgrade dialog was created earlier but
		// is not showing now, for example after returning from another screen, the version check
		// runs again with the stored APP_VERSION and FORCE_UPDATE.
		m_strMessage = m_appSettings.getAppSetting("MESSAGE");
		m_nModule = m_appSettings.getModule("MODULE");
		if (m_UpdateDialog != null && !m_UpdateDialog.isShowing()) {
			CheckUpdateVersion(Float.parseFloat(
					m_appSettings.getAppSetting("APP_VERSION")),
					m_appSettings.getAppSetting("FORCE_UPDATE"));
		}
	}

	/**
	 * Each button compares its label with the localized Yes or No string: only a Yes label clears
	 * IS_LOGIN and closes the activity, and only a No label cancels the dialog. With any other
	 * labels the buttons just dismiss it.
	 */
	public void exitAlert(String msg, final String positive, final String negative) {
		android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.LightThemeSelector));
		build.setMessage(msg);
		build.setCancelable(false);
		build.setPositiveButton(positive,
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (positive.equalsIgnoreCase(m_strResYes)) {
							m_appSettings.setAppSetting("IS_LOGIN", "false");
							finish();
							overridePendingTransition(R.anim.slide_in_left,
									R.anim.slide_out_right);
						}
					}
				});
		build.setNegativeButton(negative,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (negative.equalsIgnoreCase(m_strResNo)) {
							dialog.cancel();
						}
					}
				});
		build.create();
		build.show();
	}

	/**
	 * Only checks that both fields are non-empty; whitespace counts as input, although LoginTask
	 * later trims the username.
	 */
	public boolean ValidateInput() {
		m_strUsername = m_et_Username.getText().toString();
		m_strPassword = m_et_Password.getText().toString();
		m_strUserMode = m_AutoTextUserType.getText().toString();
		if (m_strUsername.equalsIgnoreCase("")
				|| m_strPassword.equalsIgnoreCase("")) {
			return false;
		}
		return true;
	}

	public void ForgotPassword(View v) {
		Intent intent = new Intent(Login.this, ForgotPass.class);
		// Started for a result so that onActivityResult can reload the saved credentials.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	public void SignInAnotherAccount(View v) {
		// Clears REGISTERED and hands any stored organizations to Register, leaving out the list
		// extra when there are none. This screen finishes, so Back from Register does not return
		// here.
		m_hshItems = m_dbHandler.getOrganizations();
		Intent intent = new Intent(Login.this, Register.class);
		m_appSettings.setAppSetting("REGISTERED", "false");
		if (m_hshItems != null && m_hshItems.size() > 0) {
			intent.putExtra("LIST", m_hshItems);
		}
		intent.putExtra("LoginAnotherAcount", "Yes");
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] strArr) {
		// strArr holds a case number, the endpoint URL and the parameter string, as built by the
		// request methods above.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int nCase = ((KYCTask) task).m_nCase;
				String strResult = m_appSettings.convertStandardJSONString(task
						.get().toString());
				if (strResult == null
						|| strResult.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else if (m_appSettings.isJSONValid(strResult)) {
					final JSONObject jObj = new JSONObject(strResult);
					if (nCase == 2) {
						JSONObject jsonObj = jObj.getJSONArray("Table1")
								.getJSONObject(0);
						if (jsonObj.has("status")) {
							String strStatus = jsonObj.getString("status");
							// Statuses are checked from most to least specific, since every branch
							// here contains "true": first the first-login text, then exactly
							// "true", which sends the user to ForgotPass, then any other status
							// containing "true", which is taken as a successful login.
							if (strStatus
									.equalsIgnoreCase("true : This is First Login.")
									|| strStatus
											.contains("true : This is First Login")) {
								// Clearing the session id makes the next login request fetch a new
								// one.
								m_strJessionId = "";
								ValidateUserAndOTP();
							} else if (jsonObj.getString("status")
									.equalsIgnoreCase("true")) {
								Intent intent = new Intent(Login.this,
										ForgotPass.class);
								startActivityForResult(intent, 1);
								overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							}
							else if (strStatus.contains("true")) {
								m_appSettings.setAppSetting("USERNAME",
										m_strUsername);
								m_appSettings.setAppSetting("PASSWORD",
										m_bRemember ? m_strPassword : "");
								m_appSettings.setAppSetting("REMEMBER", ""
										+ m_bRemember);
								if (!(m_strMessage == null)
										&& !m_strMessage.equalsIgnoreCase("")) {
									m_appSettings.setAppSetting("MESSAGE",
											m_strMessage);
								}
								// A success status is split on "::" and needs at least five parts.
								// For example, "true::3::Parent::2.1::No" gives module 3, user
								// type "Parent", version 2.1 and no forced update; a sixth part is
								// saved under the username plus "_MODULES". With fewer than five
								// parts nothing more is saved and the user stays on this screen.
								String[] data = strStatus.split("::");
								if (data != null && data.length >= 5) {
									m_nModule = Integer.parseInt(data[1]);
									m_appSettings.setAppSetting("MODULE", ""
											+ m_nModule);
									m_appSettings
											.setAppSetting("IS_LOGIN", "true");
									m_strUserType = data[2];
									nAppVersion = Float.parseFloat(data[3]);
									m_strIsForceUpdate = data[4];
									m_appSettings
											.setAppSetting("APP_VERSION",
													String.valueOf(nAppVersion));
									m_appSettings.setAppSetting(
											"FORCE_UPDATE",
											m_strIsForceUpdate);
									if (data.length == 6) {
										m_appSettings.setAppSetting(
												m_strUsername + "_MODULES",
												data[5]);
									}
									CheckUpdateVersion(nAppVersion,
											m_strIsForceUpdate);
								}
							} else {
								m_strJessionId = "";
								m_alert.showAlert("Failed", strStatus);
							}
						} else {
							m_strJessionId = "";
							m_alert.showAlert("Failed",
									"Oops! Please enter a valid username and password");
						}
					} else if (nCase == 10) {
						m_strAcadamicId = jObj.getJSONArray("Table")
								.getJSONObject(0).getString("AcademicYearID");
						m_appSettings.setAppSetting("AcademicYearID",
								m_strAcadamicId);
						m_appSettings.setAppSetting("REGISTERED", "true");
						LoginTask();
					} else if (nCase == 15) {
						m_strJessionId = jObj.getJSONArray("Table1")
								.getJSONObject(0).getString("JsessionId");
						// Only a fetch started by a login click goes on to log in; a fetch started
						// by the focus listener just stores the id.
						if (m_bLogin) {
							LoginTask();
						}
					} else if (nCase == 20) {
						JSONObject jsonObj = jObj.getJSONArray("Table1")
								.getJSONObject(0);
						String strStatus = jsonObj.getString("status");
						if (!(strStatus == null)
								&& !strStatus.equalsIgnoreCase("")) {
							// "success" opens FirsttimePassword, passing the mobile number and
							// request id when they are present; any other status text is shown as
							// it is.
							if (strStatus.equalsIgnoreCase("success")) {
								Intent intent = new Intent(this, FirsttimePassword.class);
								if(jsonObj.has("Mobile")) {
									intent.putExtra("MOBILE", jsonObj.getString("Mobile"));
								}
								if(jsonObj.has("RequestId")) {
									intent.putExtra("REQUEST", jsonObj.getString("RequestId"));
								}
								startActivityForResult(intent, 1);
								overridePendingTransition(
										R.anim.slide_in_right, R.anim.slide_out_left);
							} else {
								m_alert.showAlert(getString(R.string.txt_alert),
										strStatus);
							}
						} else {
							m_alert.showAlert(getString(R.string.txt_alert),
									"Server Problem! try later.");
						}
					}
				} else {
					if (nCase != 15) {
						m_alert.showAlert("Alert", strResult);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem! try later.");
			}
		}
	}

	/**
	 * Compares the server version with this package's versionName as floats, so "2.1" and "2.10"
	 * count as equal, and any difference, higher or lower, opens the upgrade dialog. A forced
	 * update uses the force texts. Any exception, such as a versionName with two dots that
	 * Float.parseFloat rejects, is swallowed, and then neither the dialog nor ProceedLogin runs.
	 */
	public void CheckUpdateVersion(float nVersion, String isUpdate) {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			float nCurrentVersion = Float.parseFloat(pInfo.versionName);
			if (nVersion != nCurrentVersion) {
				if (isUpdate.equalsIgnoreCase("Yes")) {
					UpdateAlert("Upgrade",
							getString(R.string.alert_force_download),
							getString(R.string.txt_upgrade_cancel),
							getString(R.string.txt_upgrade));
				} else {
					UpdateAlert("Upgrade", getString(R.string.alert_download),
							getString(R.string.txt_no_login),
							getString(R.string.txt_yes_upgrade));
				}
			} else {
				ProceedLogin();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A pending message takes priority only for module 0 and opens Messages. Otherwise only module
	 * 1 goes to TransportDriver and every other module goes to Dashboard; isAlreadyLogin, by
	 * contrast, sends every module except 0, 3 and 6 to the driver screen. Login stays underneath
	 * the next screen.
	 */
	public void ProceedLogin() {
		Intent intent = null;
		if (!(m_strMessage == null) && !m_strMessage.equalsIgnoreCase("")
				&& m_nModule == 0) {
			intent = new Intent(this, Messages.class);
			intent.putExtra("MESSAGE", m_strMessage);
		} else {
			if (m_nModule == 1) {
				intent = new Intent(Login.this, com.zenvotec.transport.TransportDriver.class);
			} else {
				intent = new Intent(this, Dashboard.class);
			}
		}
		m_bLogin = true;
		intent.putExtra("MODULE", m_nModule);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * str1 labels the decline action and str2 the upgrade action. Back and outside touches cannot
	 * dismiss the dialog, so one of the two buttons must be chosen.
	 */
	public void UpdateAlert(String Title, String msg, String str1, String str2) {
		m_UpdateDialog = new Dialog(this,R.style.LightThemeSelector);
		m_UpdateDialog.setCancelable(false);
		m_UpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater Inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = Inflater.inflate(R.layout.update_alert, null, false);
		m_UpdateDialog.setCanceledOnTouchOutside(false);
		m_UpdateDialog.setContentView(view);
		m_UpdateDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));
		TextView tv_title = (TextView) m_UpdateDialog
				.findViewById(R.id.tv_upg_title);
		tv_title.setText(Title);
		tv_title.setTypeface(m_TypeFace);
		TextView tv_Msg = (TextView) m_UpdateDialog
				.findViewById(R.id.tv_upg_msg);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);

		TextView tv_Yes = (TextView) m_UpdateDialog
				.findViewById(R.id.tv_upg_yes);
		tv_Yes.setText(str2);
		tv_Yes.setTypeface(m_TypeFace);
		tv_Yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the store listing in a new task and finishes this activity, so the user
				// has to relaunch after updating.
				m_UpdateDialog.dismiss();
				String market_uri = "https://play.google.com/store/apps/details?id=com.zenvotec.unicampus&hl=en";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(market_uri));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		TextView tv_No = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_no);
		tv_No.setText(str1);
		tv_No.setTypeface(m_TypeFace);
		tv_No.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_UpdateDialog.dismiss();
				// FORCE_UPDATE is read again from settings. When it is "Yes" the user stays on
				// this screen with the session id cleared, so a later attempt starts from a new
				// session.
				if (m_appSettings != null) {
					m_strIsForceUpdate = m_appSettings
							.getAppSetting("FORCE_UPDATE");
				}
				if (!m_strIsForceUpdate.equalsIgnoreCase("Yes")) {
					ProceedLogin();
				} else {
					m_strJessionId = "";
				}
			}
		});
		m_UpdateDialog.show();
	}

	/**
	 * Returns Base64 of the SHA-256 digest of the text's bytes in the platform default charset.
	 * The 32-byte digest becomes 44 characters, and Base64.DEFAULT adds a trailing newline that
	 * callers trim.
	 */
	public static String SHA256(String text) throws NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance("SHA-256");

		md.update(text.getBytes());

		return Base64.encodeToString(md.digest(), Base64.DEFAULT);

	}

	// GCMPushNotifyTask
	public class GCMPushNotifyTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean bReturn = false;
			m_strGCMRegId = GetGCMRegisterId();
			if (!m_strGCMRegId.equalsIgnoreCase("")) {
				bReturn = true;
			} else {
				RegisterGCM();
			}
			return bReturn;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			System.out.println("GCM Reg Id : " + m_strGCMRegId);
			if (NetWorkStatus.getNetWorkStatus()) {
				if (m_strJessionId.equalsIgnoreCase("")) {
					GetJsessionID();
				} else {
					LoginTask();
				}
			} else {
				m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
		}

	}

	/**
	 * Reads the IS_REGISTER flag written by storeRegistrationId; it is false when nothing was ever
	 * stored.
	 */
	public boolean IsRegisterGCM() {
		boolean bReturn = false;
		final SharedPreferences prefs = getSharedPreferences("RegisterGCM",
				Context.MODE_PRIVATE);
		bReturn = prefs.getBoolean("IS_REGISTER", false);
		return bReturn;
	}

	public String GetGCMRegisterId() {
		String strReturn = "";
		final SharedPreferences prefs = getSharedPreferences("RegisterGCM",
				Context.MODE_PRIVATE);
		// An empty string means storeRegistrationId has never run.
		strReturn = prefs.getString("REG_ID", "");
		return strReturn;
	}

	// Start GCM Register
	public void RegisterGCM() {
		// checkDevice and checkManifest throw when the device or manifest cannot use GCM. An id
		// GCMRegistrar already holds is copied into preferences only once it is marked as
		// registered on the server; with no id, register requests one without waiting.
		if (NetWorkStatus.getNetWorkStatus()) {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.zenvotec.unicampus.DISPLAY_MESSAGE"));
			// Get GCM registration id
			m_strGCMRegId = GCMRegistrar.getRegistrationId(Login.this);
			Log.d("RegId", m_strGCMRegId);
			if (m_strGCMRegId.equals("")) {
				GCMRegistrar.register(Login.this, "YOUR_GCM_SENDER_ID");
			} else {
				if (GCMRegistrar.isRegisteredOnServer(Login.this)) {
					storeRegistrationId(m_strGCMRegId, true);
				}
			}
		} else {
			m_alert.showAlert("Alert", getString(R.string.netwrk_alert));
		}
	}

	private void storeRegistrationId(String regId, boolean isRegister) {
		gcmPrefs = getSharedPreferences("RegisterGCM", MODE_PRIVATE);
		SharedPreferences.Editor editor = gcmPrefs.edit();
		editor.putString("REG_ID", regId);
		editor.putBoolean("IS_REGISTER", isRegister);
		// commit writes synchronously, so a following GetGCMRegisterId call sees the new id.
		editor.commit();
	}

	/**
	 * Each matching broadcast only triggers a short wake-up through WakeLocker.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("message");
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			WakeLocker.release();
		}
	};

	/**
	 * The layout is applied after show because AlertDialog installs its own content when first
	 * shown and would replace a layout set earlier.
	 */
	public class MyProgressDialog extends AlertDialog {
		protected MyProgressDialog(Context context) {
			super(context);
		}

		@Override
		public void show() {
			super.show();
			setContentView(R.layout.loading_dialog);
		}
	}

	ServiceHandler Service_Messenger;
	boolean mIsBound;
	Messenger mService = null;
	/**
	 * Handed to the service as replyTo so the service can post messages back to IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			// what 3 carries a name in obj and shows it as an upload notice; any other code goes
			// to the default handler.
			switch (msg.what) {
			case 3:
				try {
					String strvalue = (String) msg.obj;
					Toast.makeText(getApplicationContext(),
							strvalue + " has uploaded ", Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		// Wraps the binder in a Messenger, passes it to Service_Messenger and registers mMessenger
		// as a client. Service_Messenger is created in isAlreadyLogin just before binding.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			Service_Messenger.putHandler(mService);
			try {
				// register this client with the service
				Message msg = Message.obtain(null, MessengerService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/**
	 * The service is started before binding, so it keeps running after this activity unbinds.
	 * mIsBound is set only when bindService succeeds, and it gates doUnbindService.
	 */
	void doBindService() {
		if (StartServiceRe()) {
			Intent intent = new Intent(getApplicationContext(),
					MessengerService.class);
			if (bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
				mIsBound = true;
			}
		}
	}

	/**
	 * Tells the service to drop this client while the connection is still live, then unbinds. If
	 * the connection never came up, mService is null and only the unbind happens.
	 */
	void doUnbindService() {
		if (mIsBound) {
			if (mService != null) {
				try {
					// unregister this client from the service
					Message msg = Message.obtain(null, MessengerService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/**
	 * True when startService found the service component; a null ComponentName means it could not
	 * be started.
	 */
	boolean StartServiceRe() {
		Intent iat = new Intent(this, MessengerService.class);
		ComponentName cname = startService(new Intent(this,
				MessengerService.class));
		if (cname != null) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns stopService's result, which is true only when a matching service was running and has
	 * been told to stop.
	 */
	boolean StopServiceRe() {
		Intent iat = new Intent(this, MessengerService.class);
		return stopService(iat);
	}
}
