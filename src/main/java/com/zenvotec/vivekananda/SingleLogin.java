/*
 * Runs a sign-in screen built around a mobile number and a one-time password (OTP). The typed
 * number goes to a user lookup, and the chosen account's partner and academic year are fetched. An
 * OTP is then requested and validated, either as typed or as parsed from an SMS by ReceiveMessage,
 * and ProceedLogin then opens the next screen. Each server request goes through setupTask as a
 * numbered case (5, 10, 18, 20, and also 15 and 2), and onTaskComplete switches on that number to
 * start the next request in the chain. Progress is kept both in fields such as m_strUserID,
 * m_strPartnerID and m_strJessionId and in AppSettings keys such as IS_LOGIN, MODULE and
 * USER_TYPE. isAlreadyLogin reads those keys on a later launch to skip the form. When the network
 * is down or a reply is empty, and the typed number equals the stored MOBILE_NO, a dialog lets the
 * user continue offline with the stored settings.
 */
package com.zenvotec.vivekananda;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.view.inputmethod.EditorInfo;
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
import com.zenvotec.transport.TransportDriver;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so that AsyncTaskManager reports each finished KYCTask request
 * back through onTaskComplete, which chains the next request.
 */
public class SingleLogin extends Activity implements ITaskCompleteListener {
    /**
     * m_strMobileNo is refreshed from the number box by ValidateInput and by the offline checks.
     * m_strURL is rebuilt by ValidateUserAndOTP before each validation request.
     */
    String m_strMobileNo = "", m_strURL;
    /**
     * Despite the names, m_et_Username holds the mobile number and m_et_Password holds the OTP.
     * m_et_RequestId holds the OTP request id and is hidden when the server supplies that id.
     */
    EditText m_et_Username, m_et_Password, m_et_RequestId;
    /**
     * m_bRemember follows the checkbox state. m_bLogin becomes true once routing starts. mIsBound
     * is true only after bindService succeeds, so doUnbindService unbinds at most once.
     */
    boolean m_bRemember = false, m_bLogin = false, mIsBound;
    AlertClass m_alert;
    Button m_btn_Login;
    /**
     * Shown only while GCMPushNotifyTask runs. It cannot be cancelled, so the user waits for the
     * background step to finish.
     */
    MyProgressDialog mProgressDialog;
    SharedPreferences gcmPrefs;
    ImageLoader imageLoader;
    ImageView m_iv_SchoolImg;
    AsyncTaskManager mAsyncTaskManager = null;
    Typeface m_TypeFace;
    KYCTask m_task;
    AppSettings m_appSettings;
    CheckBox m_chkRemember;
    /**
     * The partner and user ids here are filled from the selected user record, in case 5 or in the
     * loadUsers picker. m_strJessionId is emptied whenever the number changes or a login attempt
     * fails.
     */
    String m_strAcadamicId = "", m_strPartnerID = "", m_strPartnerName = "",
            m_strUserID = "", m_strResYes = "", m_strResNo = "", m_strResOk = "",
            m_strResExit = "", m_strJessionId = "", m_strImageUrl = "", m_strMessage = "";
    /**
     * m_nModule chooses the destination in ProceedLogin and isAlreadyLogin. 1 routes by USER_TYPE,
     * a USER_PARTNER reply forces 11, and 0 together with a pending message opens Messages.
     */
    int m_nModule = 0;
    String m_strUserMode = "";
    boolean bClicked = true;
    AutoCompleteTextView m_AutoTextUserType;
    /**
     * m_lstUsers keeps the display names of the matched users in reply order. m_LstPartners is the
     * set of partner ids whose records survive the case 5 filter.
     */
    List<String> m_lstUsers, m_LstPartners;
    String m_strSelectedUser = "";
    /**
     * m_hshMap is the record of the currently selected user. hshMap receives the serialised "LIST"
     * extra from the launching intent.
     */
    HashMap<String, String> m_hshMap, hshMap;
    /**
     * m_hshUsersList maps each display Name to its record. Two records with the same Name leave
     * both names in m_lstUsers, but only the later record remains reachable by that name.
     */
    HashMap<String, HashMap<String, String>> m_hshUsersList, m_hshItems;
    DBHandler m_dbHandler;
    String m_strGCMRegId = "", m_strIsForceUpdate = "", m_strUserType = "";

    AsyncTask<Void, Void, Void> mRegisterTask;
    Dialog m_UpdateDialog;
    /**
     * Parsed from field 3 of a login status string and saved as APP_VERSION.
     */
    float nAppVersion;
    /**
     * Service_Messenger must be created before doBindService, because onServiceConnected hands it
     * the service Messenger. mService stays null until the connection is made and again after a
     * disconnect.
     */
    ServiceHandler Service_Messenger;
    Messenger mService = null;
    boolean m_bOnline = true;
    /**
     * inst is set in onStart and cleared in onStop, so instance() returns null whenever no
     * SingleLogin is between those two callbacks.
     */
    private static SingleLogin inst;

    /**
     * m_permissionCount is 0 when every checked permission is granted and negative otherwise.
     */
    int m_permissionCount = 0;
    /**
     * m_strOTP and m_strRequestId are filled from the input fields, from an SMS in ReceiveMessage,
     * or (the request id only) from the case 18 reply.
     */
    String m_strOTP="",m_strRequestId="";


    /**
     * Callers must handle a null result, since the reference exists only while the activity is
     * started.
     */
    public static SingleLogin instance() {
        return inst;
    }

    @Override
    public void onStart() {
        super.onStart();
        inst = this;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The identity check stops an older instance that stops late from clearing a newer
        // instance that has already run onStart.
        if (inst == this)
            inst = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // AppSettings must exist before langSwitch runs, because langSwitch reads CONFIG LANGUAGE
        // from it.
        m_appSettings = new AppSettings(SingleLogin.this);
        // The locale is applied before setContentView and the getString calls below, so the layout
        // and all resource strings come out in the stored language.
        langSwitch();
        setContentView(R.layout.single_login);
        m_dbHandler = new DBHandler(SingleLogin.this);
        m_TypeFace = Typeface.createFromAsset(this.getAssets(),
                "fonts/Roboto-Light_1.ttf");
        m_alert = new AlertClass(this);

        // Each missing permission adds -1 (PERMISSION_DENIED), so any result other than 0 triggers
        // the runtime request.
        m_permissionCount = checking_perinssions();

        if (m_permissionCount != 0) {
            request_to_runtimepermissions();
        }
        // The service base URL is written on every create, so every later
        // getAppSetting("SettingURL") in this class reads this value, whatever an earlier launch
        // stored.
        m_appSettings.setAppSetting("SettingURL", "https://live.school-service.example/MobileCampusService.svc/");
        m_strURL = m_appSettings.getAppSetting("SettingURL");
        m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        m_strUserID = m_appSettings.getAppSetting("USERNAME");
        m_strAcadamicId = m_appSettings.getAppSetting("AcademicYearID");
        m_strMobileNo = m_appSettings.getAppSetting("MOBILE_NO");
        m_nModule = m_appSettings.getModule("MODULE");
        // Launch extras can carry MODE, a serialised LIST, and MODULE with MESSAGE. MESSAGE is
        // read only when MODULE is non-empty, and a non-numeric MODULE makes parseInt throw
        // NumberFormatException.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            m_strUserMode = b.getString("MODE");
            hshMap = (HashMap<String, String>) getIntent()
                    .getSerializableExtra("LIST");

            String strModule = b.getString("MODULE");
            if (strModule != null && !strModule.equalsIgnoreCase("")) {
                m_nModule = Integer.parseInt(strModule);
                m_strMessage = b.getString("MESSAGE");
            }

        }

        m_iv_SchoolImg = (ImageView) findViewById(R.id.imageView1);
        m_iv_SchoolImg.setBackgroundResource(R.drawable.app_logo);
        m_strImageUrl = m_appSettings.getAppSetting("SchoolImage");

        mProgressDialog = new MyProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        m_strResYes = getString(R.string.common_yes);
        m_strResNo = getString(R.string.common_no);
        m_strResOk = getString(R.string.common_ok);
        m_strResExit = getString(R.string.common_alert_exit);

        m_et_Username = (EditText) findViewById(R.id.editText1);
        m_et_Username.setTypeface(m_TypeFace);

        m_et_Password = (EditText) findViewById(R.id.editText2);
        m_et_Password.setTypeface(m_TypeFace);

        m_et_RequestId = (EditText) findViewById(R.id.editText3);
        m_et_RequestId.setTypeface(m_TypeFace);

        // Pre-fills the number saved by the last successful OTP validation, so a returning user
        // only has to press the button.
        if (m_strMobileNo != null) {
            m_et_Username.setText(m_strMobileNo);
        }

        m_chkRemember = (CheckBox) findViewById(R.id.checkBox1);
        m_chkRemember.setTypeface(m_TypeFace);
        m_chkRemember.setText(getString(R.string.txt_remember));
        m_chkRemember
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton chk, boolean arg1) {
                        if (chk.isChecked()) {
                            m_bRemember = true;
                        } else {
                            m_bRemember = false;
                        }
                    }
                });

        m_btn_Login = (Button) findViewById(R.id.button1);
        m_btn_Login.setText(getString(R.string.btn_login));
        m_btn_Login.setTypeface(m_TypeFace);
        // Tag "1" marks stage one, which looks up the number and requests an OTP. A successful
        // case 18 reply switches the tag to "2", and from then on the same button validates the
        // OTP.
        m_btn_Login.setTag("1");
        m_btn_Login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (m_btn_Login.getTag().toString().equalsIgnoreCase("1")) {
                    // In stage one, when online, GCMPushNotifyTask runs first and calls GetUsers
                    // when it finishes. Offline sign-in is offered only for the number that case
                    // 20 saved as MOBILE_NO.
                    if (ValidateInput(1)) {
                        if (NetWorkStatus.getNetWorkStatus()) {
                            new GCMPushNotifyTask().execute();
                        } else {
                            String strMobile = m_appSettings.getAppSetting("MOBILE_NO");
                            m_strMobileNo = m_et_Username.getText().toString();
                            if (strMobile.equalsIgnoreCase(m_strMobileNo)) {
                                m_appSettings.setAppSetting("connectmode",
                                        "offline");
                                // The offline dialog lets the user continue into ProceedLogin with
                                // the stored module, partner and user type, without any server
                                // check.
                                OfflineLoginAlert(
                                        getString(R.string.common_alert_eLogintitle),
                                        getString(R.string.alert_eLoginOfflineLogin),
                                        getString(R.string.txt_upgrade_cancel),
                                        getString(R.string.btn_login));
                            } else {
                                m_alert.ShowToast(getString(R.string.toast_offlineerror));
                            }
                        }

                    } else {
                        m_alert.showAlert("Alert",
                                getString(R.string.toast_fill_fields));
                    }
                } else {
                    // Stage two needs only a non-empty OTP field. ValidateUserAndOTP reads the
                    // request id from m_et_RequestId itself.
                    if (ValidateInput(2)) {
                        if (NetWorkStatus.getNetWorkStatus()) {
                            ValidateUserAndOTP();
                        } else {
                            m_alert.ShowToast(getString(R.string.netwrk_alert));
                        }

                    } else {
                        m_alert.showAlert("Alert",
                                getString(R.string.toast_fill_fields));
                    }
                }
            }
        });

        TextView tv_Forgot = (TextView) findViewById(R.id.textView1);
        tv_Forgot.setText(getString(R.string.txt_forgot));
        tv_Forgot.setTypeface(m_TypeFace);

        TextView tv_SignOther = (TextView) findViewById(R.id.textView2);
        tv_SignOther.setText(getString(R.string.txt_sign_in));
        tv_SignOther.setTypeface(m_TypeFace);

        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // handleRetainedTask receives the task returned by onRetainNonConfigurationInstance, so a
        // request running during a configuration change reports to this new instance.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        m_et_Username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

                // Any edit to the number drops the session id and empties the OTP field, so an OTP
                // is never sent with a number other than the one it was issued for.
                m_strJessionId = "";
                m_et_Password.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        m_AutoTextUserType = (AutoCompleteTextView) findViewById(R.id.auto_cat);
        // The user picker stays hidden until case 5 returns more than one matching user.
        m_AutoTextUserType.setVisibility(View.GONE);
        // Any connectmode other than "online" (ignoring case) counts as offline here.
        if (m_appSettings.getAppSetting("connectmode")
                .equalsIgnoreCase("online")) {
            m_bOnline = true;
        } else {
            m_bOnline = false;
        }


        /*Language switch*/
        final TextView tv_language = (TextView) findViewById(R.id.textView3);

        tv_language.setTypeface(m_TypeFace);

        tv_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // A label other than "English" stores Hindi, and the label "English" stores
                // English. The activity then restarts itself, so onCreate runs langSwitch again
                // with the new setting.
                if (!tv_language.getText().toString().equalsIgnoreCase("English")) {
                    m_appSettings.setAppSetting("CONFIG LANGUAGE", "Hindi");
                } else {
                    m_appSettings.setAppSetting("CONFIG LANGUAGE", "English");
                }
                Intent intent = new Intent(getApplicationContext(), com.zenvotec.vivekananda.SingleLogin.class);
                startActivity(intent);
                finish();


            }
        });

        // Case 5 keeps only user records whose Partnerid string equals one of these three ids.
        m_LstPartners = new ArrayList<>();
        m_LstPartners.add("2097");
        m_LstPartners.add("2098");
        m_LstPartners.add("2099");

        // Runs after the extras are read, so m_nModule and m_strMessage are known. With IS_LOGIN
        // set to "true", it opens the next screen and finishes before the form is used.
        isAlreadyLogin();
    }


    /**
     * Queries the SMS inbox, checks only for a body column and a first row, and returns. The
     * finally block closes the cursor on every path, including the early return.
     */
    public void refreshSmsInbox() {
        ContentResolver contentResolver = this.getContentResolver();
        Cursor smsInboxCursor = contentResolver.query(Uri.parse("content://sms/inbox"), null, null, null, null);
        if (smsInboxCursor != null) {
            try {
                int indexBody = smsInboxCursor.getColumnIndex("body");
                if (indexBody < 0 || !smsInboxCursor.moveToFirst()) return;
            } finally {
                smsInboxCursor.close();
            }

        }
    }


    /**
     * Each permission that is not granted adds its checkSelfPermission result, PERMISSION_DENIED
     * (-1). All seven granted gives 0; storage read and write both denied gives -2.
     */
    private int checking_perinssions() {

        int permissionCount = 0;


        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionCount = permissionCount + ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionCount = permissionCount + ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);

        }

        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            permissionCount = permissionCount + ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.INTERNET);

        }

        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionCount = permissionCount + ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.ACCESS_NETWORK_STATE);

        }

        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionCount = permissionCount + ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION);

        }

        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            permissionCount = permissionCount + ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.GET_ACCOUNTS);

        }
        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.WAKE_LOCK)
                != PackageManager.PERMISSION_GRANTED) {
            permissionCount = permissionCount + ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.WAKE_LOCK);

        }
        return permissionCount;
    }

    /**
     * The request runs when any of the seven checked permissions is missing. It asks for ten at
     * once under request code 111, including phone state, coarse location and SMS receive.
     */
    private void request_to_runtimepermissions() {

        // request the permissions the app needs at runtime
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.RECEIVE_SMS}, 111);


    }


    /**
     * Extracts the request id and OTP from an SMS body. For "... Request ID is 4521 and Password
     * is 839201.Please ...", n1 points at "Request ID is", n2 at the following "and", and n3 and
     * n4 at "Password is" and ".Please". The method does nothing if any marker is missing.
     */
    public void ReceiveMessage(String strNumber, String strMsg) {

        // Expected text: "... Request ID is <id> and Password is <otp>.Please ..."

        int n1=strMsg.lastIndexOf("Request ID is");    int n2=strMsg.indexOf("and", n1);
        int n3=strMsg.lastIndexOf("Password is");  int n4=strMsg.indexOf(".Please", n3);


        if(n1!=-1 && n2!=-1 && n3!=-1 && n4!=-1){
            // 13 is the length of "Request ID is", so the substring starts right after that phrase
            // and stops before "and". Trimming turns " 4521 " into "4521".
            m_strRequestId=strMsg.substring(n1+13,n2).trim();
            // 11 is the length of "Password is", so the text between it and ".Please" (here
            // "839201") becomes the OTP.
            m_strOTP=strMsg.substring(n3+11,n4).trim();
            System.out.println(m_strRequestId);
            // An empty OTP, as in "Password is .Please", shows a toast instead of validating.
            if(m_strOTP!=null && !m_strOTP.equalsIgnoreCase("")){
                m_et_Password.setText(m_strOTP);
                m_et_RequestId.setText(m_strRequestId);
                // Validation starts at once, without a button press. It relies on m_strUserID and
                // m_strPartnerID already being set by case 5 or the picker.
                ValidateUserAndOTP();
            }else{
                m_alert.ShowToast(getString(R.string.toast_enter_otp));
            }
        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from ForgotPass, started by either request, reloads USERNAME into the
        // number box. Setting that text fires the TextWatcher, which clears the session id and the
        // OTP field.
        if (resultCode == 1) {
            m_strUserID = m_appSettings.getAppSetting("USERNAME");
            m_et_Username.setText(m_strUserID);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores a fixed set of demo settings and opens Dashboard with MODULE 1. It does not call
     * finish, so Back returns to this screen.
     */
    public void isAlreadyLogin1(){

        m_appSettings.setAppSetting("SettingURL", "https://demo.school-service.example/MobileCampusService.svc/");
        m_appSettings.setAppSetting("USERNAME", "demouser0001");
        m_appSettings.setAppSetting("PartnerID", "23");
        m_appSettings.setAppSetting("AcademicYearID", "80");
        m_appSettings.setAppSetting("FromDate", "01 May 2016");
        m_appSettings.setAppSetting("ToDate", "11 Apr 2017");
        m_appSettings.setAppSetting("MODULE", "0");

        Intent intent = new Intent(this, Dashboard.class);
        intent.putExtra("MODULE", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Skips the form when IS_LOGIN is "true", ignoring case. It chooses the destination with the
     * same rules as ProceedLogin, using m_nModule and m_strMessage from the extras or from
     * onRestart.
     */
    public void isAlreadyLogin() {
        String strLogin = m_appSettings.getAppSetting("IS_LOGIN");
        if (strLogin != null && !strLogin.equalsIgnoreCase("")
                && strLogin.equalsIgnoreCase("true")) {
            Intent intent = null;
            // A pending push message wins only for module 0. Any other module sends the message
            // nowhere and uses the routing below.
            if (m_strMessage != null && !m_strMessage.equalsIgnoreCase("") && m_nModule == 0) {
                intent = new Intent(this, Messages.class);
                intent.putExtra("MESSAGE", m_strMessage);
            } else {
                if (m_nModule == 1) {
                    m_strUserType = m_appSettings.getAppSetting("USER_TYPE");
                    if (m_strUserType != null
                            && m_strUserType.equalsIgnoreCase("USER_ADMIN")) {
                        intent = new Intent(this, Dashboard.class);
                    }else if(m_strUserType != null && m_strUserType.equalsIgnoreCase("DRIVER")){
                        intent = new Intent(this, TransportDriver.class);
                    } else {
                        intent = new Intent(this, Dashboard.class);
                    }
                } else {
                    String strPartnerId = m_appSettings.getAppSetting("PartnerID");
                    // For partner ids 39 and 2191, MessengerService is also started and bound when
                    // the network is up. Every partner still goes to Dashboard.
                    if (strPartnerId.equalsIgnoreCase("39") || strPartnerId.equalsIgnoreCase("2191")) {
                        if (NetWorkStatus.getNetWorkStatus()) {
                            Service_Messenger = new ServiceHandler();
                            doBindService();
                        }
                        intent = new Intent(this, Dashboard.class);
                    } else {
                        intent = new Intent(this, Dashboard.class);
                    }
                }
            }

            m_bLogin = true;
            if (intent != null) {
                m_appSettings.setAppSetting("IS_LOGIN", "true");
                intent.putExtra("MODULE", m_nModule);
                startActivity(intent);
                // finish removes the sign-in screen from the back stack, so Back from the next
                // screen does not return here.
                finish();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        }
    }



    /**
     * Maps the stored language to a locale code. "Hindi" (ignoring case) gives "hi"; anything
     * else, including "English", gives "en".
     */
    public void langSwitch(){
        String strLangCode="en";
        String strLang=m_appSettings.getAppSetting("CONFIG LANGUAGE");

        if(strLang.equalsIgnoreCase("Hindi")){
            strLangCode="hi";

        }

        Locale(strLangCode,strLang);
    }

    /**
     * Sets the process default locale and pushes a new Configuration holding only that locale into
     * the base context's resources. Strings loaded afterwards come from the matching resource
     * folder.
     */
    public void Locale(String strLangCode, String strLang) {
        Locale locale = new Locale(strLangCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Turns the hidden AutoCompleteTextView into a pick-only list of the matched users. TYPE_NULL
     * stops typing, so the dropdown is the only way to choose and the threshold of 3 never comes
     * into play.
     */
    public void loadUsers() {
        ArrayAdapter<String> a = new ArrayAdapter<String>(SingleLogin.this,
                R.layout.spinner_row, R.id.textView1, m_lstUsers);
        m_AutoTextUserType.setThreshold(3);
        m_AutoTextUserType.setSingleLine();
        m_AutoTextUserType.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_AutoTextUserType.setAdapter(a);
        m_AutoTextUserType.setTypeface(m_TypeFace);
        m_AutoTextUserType.setVisibility(View.VISIBLE);
        m_AutoTextUserType.setTextColor(getResources().getColor(R.color.black));
        m_AutoTextUserType.setInputType(InputType.TYPE_NULL);

        m_AutoTextUserType.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Opens the list on any touch. Returning false lets normal touch handling continue
                // as well.
                m_AutoTextUserType.showDropDown();
                return false;
            }
        });

        m_AutoTextUserType
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Finds the record by its display name and stores the same settings as the
                        // single-user path in case 5. Unlike that path, it requests the academic
                        // year without first checking the network.
                        m_strSelectedUser = parent.getItemAtPosition(position)
                                .toString();
                        m_hshMap = m_hshUsersList.get(m_strSelectedUser);
                        if (m_hshMap != null) {
                            m_strUserID = m_hshMap.get("UserID");
                            m_strPartnerID = m_hshMap.get("Partnerid");
                            m_strPartnerName = m_hshMap.get("PartnerName");
                            m_appSettings.setAppSetting("PartnerID",
                                    m_strPartnerID);
                            m_appSettings
                                    .setAppSetting("USERNAME", m_strUserID);
                            m_appSettings.setAppSetting("PartnerUserId",
                                    m_hshMap.get("PartnerUserId"));
                            m_appSettings.setAppSetting("shortname",
                                    m_hshMap.get("shortname"));

                            imageLoader = new ImageLoader(SingleLogin.this);
                            // Clears the image cache and removes the default background before
                            // loading the chosen partner's header logo, with app_logo as the
                            // fallback.
                            imageLoader.clearCache();
                            m_iv_SchoolImg.setBackgroundResource(0);
                            imageLoader.DisplayImage(m_hshMap.get("WebSiteHeaderLogo"),
                                    m_iv_SchoolImg, R.drawable.app_logo);

                            if (m_strPartnerID != null
                                    && !m_strPartnerID.equalsIgnoreCase("")) {
                                GetAcadamicYearID();
                            }

                        }
                    }
                });
    }

    /**
     * Sends case 15 to IntiateLogin. Its reply hands a session id to LoginTask.
     */
    private void GetJsessionID() {
        HashMap<String, String> params = new HashMap<String, String>();
        String m_strUserName = m_et_Username.getText().toString();
        // This local shadows the field of the same name, so the PartnerID comes from settings
        // rather than from the last selection.
        String m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
        String strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

        params.put("PartnerID", m_strPartnerID);
        params.put("UserId", m_strUserName);
        params.put("acdemicId", strAcademicYearID);

        // Each request array holds the case number that onTaskComplete switches on, the endpoint
        // URL ending in "?", and HashMap.toString text such as "{PartnerID=23, UserId=...,
        // acdemicId=80}", whose entry order is not fixed.
        String strArr[] = { "15",
                m_appSettings.getAppSetting("SettingURL") + "IntiateLogin/?",
                params.toString() };
        setupTask(strArr);
    }

    /**
     * Case 18 asks the server to send an OTP for the selected user. PartnerName comes from the
     * chosen record, not from settings.
     */
    private void GenerateOTP() {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userid", m_strUserID);
        params.put("PartnerId", m_appSettings.getAppSetting("PartnerID"));
        params.put("PartnerName", m_strPartnerName);
        params.put("AcYearID", m_appSettings.getAppSetting("AcademicYearID"));

        String strArr[] = {
                "18",
                m_appSettings.getAppSetting("SettingURL") + "GenerateOTP/?",
                params.toString() };
        setupTask(strArr);
    }

    /**
     * Case 5 looks up every account tied to the number in the number box.
     */
    private void GetUsers() {
        HashMap<String, String> params = new HashMap<String, String>();
        String m_strUserName = m_et_Username.getText().toString();

        params.put("MobileNo", m_strUserName);
        String strArr[] = {
                "5",
                m_appSettings.getAppSetting("SettingURL") + "GetUsersListByNo/?",
                params.toString() };
        setupTask(strArr);
    }

    /**
     * Case 10 uses the field m_strPartnerID. Both callers set it together with the PartnerID
     * setting, so the two agree.
     */
    private void GetAcadamicYearID() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("PartnerID", m_strPartnerID);
        String strArr[] = {
                "10",
                m_appSettings.getAppSetting("SettingURL") + "GetAcyears/?",
                params.toString() };
        setupTask(strArr);
    }

    /**
     * Case 2 is the password login. Trimming removes the line break that Base64.DEFAULT appends to
     * the hashed password, and the session hash is SHA256 of m_strJessionId followed by that
     * trimmed, still unencoded hash.
     */
    public void LoginTask() {
        try {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userId", m_et_Username.getText().toString().trim());

            String strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

            String strSHApassword = SHA256(m_et_Password.getText().toString()).trim();
            // the session hash is built from the hashed password
            String strTemp = strSHApassword;
            // Base64 output can contain '+', '/' and '=', which URL encoding turns into %2B, %2F
            // and %3D so they survive the query string.
            strSHApassword = URLEncoder.encode(strSHApassword, "UTF-8");

            String strSHAJsession_password = SHA256(m_strJessionId+ strTemp).trim();
            strSHAJsession_password = URLEncoder.encode(strSHAJsession_password, "UTF-8");
            params.put("sessionwithsecpwd", strSHAJsession_password);
            params.put("securedpwd", strSHApassword);
            params.put("partnerId", m_strPartnerID);
            params.put("AcYearID", strAcademicYearID);
            // DeviceId is the GCM id set by GCMPushNotifyTask. It is empty if that task has not
            // yet run.
            params.put("DeviceId", m_strGCMRegId);

            String strArr[] = {
                    "2",
                    m_appSettings.getAppSetting("SettingURL")
                            + "AppStudentLogin/?", params.toString() };
            setupTask(strArr);

        } catch (Exception e) {
            // A failure in hashing or encoding only prints the stack trace, and no request is
            // sent.
            e.printStackTrace();
        }
    }

    /**
     * Case 20 checks the OTP. It reads the OTP and request id from the input fields each time, so
     * values from ReceiveMessage reach it through those fields.
     */
    public void ValidateUserAndOTP() {
        if (NetWorkStatus.getNetWorkStatus()) {
            m_strOTP = m_et_Password.getText().toString();
            m_strRequestId=m_et_RequestId.getText().toString();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userid", m_strUserID);
            params.put("PartnerId", m_strPartnerID);
            params.put("RequestId", m_strRequestId);
            params.put("OTPPassWord", m_strOTP);
            m_strURL = m_appSettings.getAppSetting("SettingURL")
                    + "SAdminValidateOTP/?";
            String strArr[] = { "20", m_strURL.trim(), params.toString() };
            setupTask(strArr);
        } else {
            m_alert.ShowToast(getString(R.string.netwrk_alert));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the quit prompt from AlertClass and consumes the key instead of closing the
        // screen directly.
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
        // Unbinds before super.onDestroy. Nothing happens if the service was never bound.
        doUnbindService();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Recreates AppSettings if it is missing, then rereads MESSAGE and MODULE, since onCreate
        // does not run again on a restart.
        if (m_appSettings == null) {
            m_appSettings = new AppSettings(SingleLogin.this);
        }
        m_strMessage = m_appSettings.getAppSetting("MESSAGE");
        m_nModule = m_appSettings.getModule("MODULE");
    }

    public void exitAlert(String msg, String positive, String negative) {
        AlertDialog.Builder build = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.LightThemeSelector));
        build.setMessage(msg);
        build.setCancelable(false);
        build.setPositiveButton(positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a positive label equal to the localized Yes clears IS_LOGIN and closes the
                // screen, so the next launch shows the form.
                if (positive.equalsIgnoreCase(m_strResYes)) {
                    m_appSettings.setAppSetting("IS_LOGIN", "false");
                    finish();
                    overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_out_right);
                }
            }
        });

        build.setNegativeButton(negative, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a negative label equal to the localized No dismisses the dialog. Any other
                // label leaves it open, since the dialog cannot be cancelled.
                if (negative.equalsIgnoreCase(m_strResNo)) {
                    dialog.cancel();
                }
            }
        });

        build.create();
        build.show();
    }

    /**
     * nCase 1 needs a non-empty number; any other case needs a non-empty OTP. Both cases copy the
     * picker text into m_strUserMode and the OTP text into m_strOTP first.
     */
    public boolean ValidateInput(int nCase) {
        m_strUserMode = m_AutoTextUserType.getText().toString();
        m_strOTP = m_et_Password.getText().toString();

        if (nCase == 1) {
            m_strMobileNo = m_et_Username.getText().toString();
            if (m_strMobileNo.equalsIgnoreCase("")) {
                return false;
            }
        } else {
            if (m_strOTP.equalsIgnoreCase("")) {
                return false;
            }
        }

        return true;
    }

    /**
     * The layout's click handler opens ForgotPass with request code 1. onActivityResult handles
     * result code 1 from it.
     */
    public void ForgotPassword(View v) {
        Intent intent = new Intent(this, ForgotPass.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void SignInAnotherAccount(View v) {
        // Passes the stored organisations to Register only when there is at least one. It marks
        // REGISTERED false and finishes this screen.
        m_hshItems = m_dbHandler.getOrganizations();

        Intent intent = new Intent(this, Register.class);
        m_appSettings.setAppSetting("REGISTERED", "false");
        if (m_hshItems != null && m_hshItems.size() > 0) {
            intent.putExtra("LIST", m_hshItems);
        }
        intent.putExtra("LoginAnotherAcount", "Yes");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the running task to the next instance, which picks it up in onCreate through
        // handleRetainedTask.
        return mAsyncTaskManager.retainTask();
    }

    public void setupTask(String[] strArr) {
        // Resets the manager before each new task, so it tracks only one request at a time.
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), strArr);
        mAsyncTaskManager.setupTask(m_task);
    }

    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        // A cancelled task only shows a toast, and no request follows it.
        if (task.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));
        } else {
            int nCase = 0;
            try {
                nCase = ((KYCTask) task).m_nCase;
                // An empty or null reply is handled like having no network: offline sign-in for
                // the stored number, or an error toast otherwise.
                String strResult = m_appSettings
                        .convertStandardJSONString(task.get().toString());
                System.out.println("RESPONSE " + strResult);
                if (strResult == null
                        || strResult.equalsIgnoreCase("")) {
                    String strMobile = m_appSettings
                            .getAppSetting("MOBILE_NO");
                    m_strMobileNo = m_et_Username.getText().toString();

                    if (strMobile.equalsIgnoreCase(m_strMobileNo)) {
                        m_appSettings.setAppSetting("connectmode", "offline");
                        OfflineLoginAlert(
                                getString(R.string.common_alert_eLogintitle),
                                getString(R.string.alert_eLoginOfflineLogin),
                                getString(R.string.txt_upgrade_cancel),
                                getString(R.string.btn_login));
                    } else {
                        m_alert.ShowToast(getString(R.string.toast_offlineerror));
                    }
                } else {
                    // A reply that is not valid JSON is shown as alert text, except for case 15.
                    if (m_appSettings.isJSONValid(strResult)) {
                        JSONObject jObj = new JSONObject(strResult);
                        String strStatus = "";
                        // Case 2 status values are checked in order. A first-login message goes to
                        // OTP validation. Exactly "true" opens ForgotPass. Any other value
                        // containing "true" is split on "::".
                        if (nCase == 2) {
                            JSONArray jArr = jObj.getJSONArray("Table1");
                            JSONObject jsonObj = jArr.getJSONObject(0);
                            if (jsonObj.has("status")) {
                                strStatus = jsonObj.getString("status");
                                if (strStatus
                                        .equalsIgnoreCase("true : This is First Login.") ||strStatus
                                        .contains("true : This is First Login")) {
                                    m_strJessionId = "";
                                    ValidateUserAndOTP();
                                } else if (jsonObj.getString("status")
                                        .equalsIgnoreCase("true")) {
                                    Intent intent = new Intent(
                                            SingleLogin.this, ForgotPass.class);
                                    startActivityForResult(intent, 1);
                                    overridePendingTransition(
                                            R.anim.slide_in_right,
                                            R.anim.slide_out_left);
                                } else if (strStatus.contains("true")) {
                                    m_appSettings.setAppSetting("connectmode",
                                            "online");
                                    if (m_strMessage != null
                                            && !m_strMessage
                                            .equalsIgnoreCase("")) {
                                        m_appSettings.setAppSetting("MESSAGE",
                                                m_strMessage);
                                    }

                                    // For example, "true::1::USER_ADMIN::2.5::No" splits into five
                                    // parts: module 1, type USER_ADMIN, version 2.5 and
                                    // force-update "No". A status with fewer than five parts
                                    // changes nothing and shows no alert.
                                    String[] data = strStatus.split("::");
                                    if (data != null && data.length >= 5) {
                                        m_nModule = Integer.parseInt(data[1]);
                                        m_appSettings.setAppSetting("MODULE",
                                                "" + m_nModule);
                                        m_strUserType = data[2];
                                        nAppVersion = Float
                                                .parseFloat(data[3]);
                                        m_strIsForceUpdate = data[4];
                                        m_appSettings.setAppSetting(
                                                "USER_TYPE", m_strUserType);
                                        // USER_PARTNER overrides the module with 11, and a sixth
                                        // part, when present, is stored as ismainbranch.
                                        if (m_strUserType.equalsIgnoreCase("USER_PARTNER")) {
                                            m_nModule = 11;
                                            m_appSettings.setAppSetting(
                                                    "MODULE", "11");
                                            if (data.length > 5)
                                                m_appSettings.setAppSetting(
                                                        "ismainbranch", data[5]);
                                        }
                                        m_appSettings.setAppSetting(
                                                "APP_VERSION",
                                                String.valueOf(nAppVersion));
                                        m_appSettings.setAppSetting(
                                                "FORCE_UPDATE",
                                                m_strIsForceUpdate);
                                        // With exactly six parts, part 5 is also stored under the
                                        // key "<userid>_MODULES". For USER_PARTNER it therefore
                                        // ends up under both keys.
                                        if (data.length == 6) {
                                            m_appSettings.setAppSetting(
                                                    m_strUserID + "_MODULES",
                                                    data[5]);
                                        }

                                        ProceedLogin();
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

                        } else if (nCase == 5) {
                            // Case 5 copies every key of each kept record into a string map.
                            // m_strSelectedUser ends up holding the last kept Name, which the
                            // one-user branch uses.
                            m_hshUsersList = new HashMap<String, HashMap<String, String>>();
                            m_lstUsers = new ArrayList<String>();
                            JSONArray jArr = jObj.getJSONArray("Table");
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject jsonObj = jArr.getJSONObject(i);
                                String strPartnerId = jsonObj.getString("Partnerid");
                                if (m_LstPartners.contains(strPartnerId)) {
                                    m_hshMap = new HashMap<String, String>();
                                    Iterator<String> itr = jsonObj.keys();
                                    while (itr.hasNext()) {
                                        String strKey = itr.next();
                                        String strValue = jsonObj
                                                .getString(strKey);
                                        m_hshMap.put(strKey, strValue);
                                    }
                                    m_strSelectedUser = jsonObj
                                            .getString("Name");
                                    m_lstUsers
                                            .add(jsonObj.getString("Name"));
                                    m_hshUsersList.put(
                                            jsonObj.getString("Name"), m_hshMap);

                                }
                            }
                            // More than one match opens the picker with no selection. None shows
                            // an alert. Exactly one is chosen automatically.
                            if (m_lstUsers.size() > 1) {
                                m_strSelectedUser = "";
                                loadUsers();
                            } else if (m_lstUsers.size() == 0) {
                                m_alert.showAlert("",
                                        "No Users Exist with this number");
                            } else {
                                m_hshMap = m_hshUsersList
                                        .get(m_strSelectedUser);
                                if (m_hshMap != null) {
                                    m_strUserID = m_hshMap.get("UserID");
                                    m_strPartnerID = m_hshMap.get("Partnerid");
                                    m_strPartnerName = m_hshMap
                                            .get("PartnerName");
                                    m_appSettings.setAppSetting("PartnerID",
                                            m_strPartnerID);
                                    m_appSettings.setAppSetting("USERNAME",
                                            m_strUserID);
                                    m_appSettings.setAppSetting("PartnerUserId",
                                            m_hshMap.get("PartnerUserId"));
                                    m_appSettings.setAppSetting("shortname",
                                            m_hshMap.get("shortname"));

                                    // Logo loading errors are swallowed, so the academic-year
                                    // request below still runs.
                                    try {
                                        String strHeaderLogo = m_hshMap
                                                .get("WebSiteHeaderLogo");

                                        imageLoader = new ImageLoader(SingleLogin.this);
                                        imageLoader.clearCache();
                                        m_iv_SchoolImg.setBackgroundResource(0);
                                        imageLoader.DisplayImage(
                                                strHeaderLogo,
                                                m_iv_SchoolImg,
                                                R.drawable.app_logo);
                                    } catch (Exception e) {
                                    }

                                    if (NetWorkStatus.getNetWorkStatus()) {
                                        if (m_strPartnerID != null
                                                && !m_strPartnerID
                                                .equalsIgnoreCase("")) {
                                            GetAcadamicYearID();
                                        }
                                    } else {
                                        m_alert.ShowToast(getString(R.string.netwrk_alert));
                                    }
                                }
                            }
                        } else if (nCase == 10) {
                            // Case 10 uses only the first academic-year row. It saves its id and
                            // date range, marks the device registered, and requests the OTP.
                            JSONArray jArr = jObj.getJSONArray("Table");
                            JSONObject jsonObj = jArr.getJSONObject(0);
                            m_strAcadamicId = jsonObj
                                    .getString("AcademicYearID");

                            m_appSettings.setAppSetting("AcademicYearID",
                                    m_strAcadamicId);
                            m_appSettings.setAppSetting("FromDate",
                                    jsonObj.getString("FromDate"));
                            m_appSettings.setAppSetting("ToDate",
                                    jsonObj.getString("ToDate"));
                            m_appSettings.setAppSetting("REGISTERED", "true");
                            GenerateOTP();

                        } else if (nCase == 15) {

                            // Case 15 stores the session id that LoginTask then folds into the
                            // password hash.
                            JSONArray jArr = jObj.getJSONArray("Table1");
                            JSONObject jsonObj = jArr.getJSONObject(0);
                            m_strJessionId = jsonObj.getString("JsessionId");
                            LoginTask();

                        } else if (nCase == 18) {
                            JSONArray jArr = jObj.getJSONArray("Table1");
                            JSONObject jsonObj = jArr.getJSONObject(0);
                            strStatus = jsonObj.getString("status");
                            // RequestId is read before the status is checked. A reply without that
                            // key throws JSONException, which the outer catch only prints.
                            m_strRequestId=jsonObj.getString("RequestId");
                            if (strStatus != null && !strStatus.equalsIgnoreCase("")) {
                                if (strStatus.equalsIgnoreCase("success")) {
                                    // On success the button switches to stage two and the OTP
                                    // field becomes visible. The request id field is hidden when
                                    // the server supplied an id and shown for manual entry when it
                                    // did not.
                                    m_btn_Login.setTag("2");
                                    m_btn_Login.setText(getString(R.string.txt_validate));
                                    m_et_Password.setVisibility(View.VISIBLE);
                                    if(m_strRequestId!=null && !m_strRequestId.equalsIgnoreCase("")){
                                        m_et_RequestId.setText(m_strRequestId);
                                        m_et_RequestId.setVisibility(View.GONE);
                                    }else{
                                        m_et_RequestId.setVisibility(View.VISIBLE);
                                    }
                                    m_alert.ShowToast(getString(R.string.txt_otp_msg));

                                } else {
                                    m_alert.showAlert(getString(R.string.txt_alert), strStatus);
                                }
                            } else {
                                m_alert.showAlert(getString(R.string.txt_alert), getString(R.string.txt_server_problem));
                            }


                        } else if (nCase == 20) {
                            JSONArray jArr = jObj.getJSONArray("Table1");

                            JSONObject jsonObj = jArr.getJSONObject(0);
                            if (jsonObj.has("status")) {
                                strStatus = jsonObj.getString("status");
                                // Case 20 success is detected by the spelling "Sucess". For
                                // example, "Sucess::1::USER_ADMIN::2.5::No::1::sender=ABC;x=y" has
                                // seven parts.
                                if (strStatus.contains("Sucess")) {
                                    m_appSettings.setAppSetting("connectmode",
                                            "online");
                                    // MOBILE_NO is saved before the part count is checked, so even
                                    // a short status makes this number eligible for offline
                                    // sign-in.
                                    m_appSettings.setAppSetting("MOBILE_NO", m_strMobileNo);
                                    if (m_strMessage != null
                                            && !m_strMessage
                                            .equalsIgnoreCase("")) {
                                        m_appSettings.setAppSetting("MESSAGE",
                                                m_strMessage);
                                    }

                                    String[] data = strStatus.split("::");
                                    // At least three parts are needed. Only then are IS_LOGIN,
                                    // MODULE and USER_TYPE stored and ProceedLogin called.
                                    if (data != null && data.length >= 3) {
                                        m_nModule = Integer.parseInt(data[1]);
                                        m_appSettings.setAppSetting("MODULE",
                                                "" + m_nModule);
                                        m_appSettings.setAppSetting("IS_LOGIN",
                                                "true");
                                        m_strUserType = data[2];
                                        // Version and force-update are optional. When they are
                                        // absent, the fields keep their earlier values, and those
                                        // values are what get saved below.
                                        if (data.length > 3)
                                            nAppVersion = Float
                                                    .parseFloat(data[3]);
                                        if (data.length > 4)
                                            m_strIsForceUpdate = data[4];
                                        m_appSettings.setAppSetting(
                                                "USER_TYPE", m_strUserType);
                                        if (m_strUserType.equalsIgnoreCase("USER_PARTNER")) {
                                            m_nModule = 11;
                                            m_appSettings.setAppSetting(
                                                    "MODULE", "11");
                                            if (data.length > 5)
                                                m_appSettings.setAppSetting(
                                                        "ismainbranch", data[5]);
                                        }

                                        if (data.length >= 7) {
                                            String senderurl = data[6];
                                            // Part 6 is read only when it contains ';'. Each piece
                                            // containing "sender" or "from" stores the text after
                                            // its first '=' as MESSAGE_SENDER, so "sender=ABC"
                                            // stores "ABC".
                                            if (senderurl.contains(";")) {
                                                String[] senderdata = senderurl.split(";");
                                                for (int i = 0; i < senderdata.length; i++) {
                                                    if (senderdata[i].contains("sender") || senderdata[i].contains("from")) {
                                                        // A matching piece with no '=' throws here, and the
                                                        // outer catch ends the handling before ProceedLogin.
                                                        String mesaagesender = senderdata[i].split("=")[1];
                                                        m_appSettings.setAppSetting("MESSAGE_SENDER", mesaagesender);

                                                        System.out.println("MESSAGE_SENDER   "+mesaagesender);


                                                    }

                                                }

                                            }
                                        }


                                        m_appSettings.setAppSetting(
                                                "APP_VERSION",
                                                String.valueOf(nAppVersion));
                                        m_appSettings.setAppSetting(
                                                "FORCE_UPDATE",
                                                m_strIsForceUpdate);
                                        ProceedLogin();
                                    }
                                } else {
                                    m_strJessionId = "";
                                    m_alert.showAlert("Failed", strStatus);
                                }
                            } else {
                                m_strJessionId = "";
                                m_alert.showAlert("Failed", getString(R.string.txt_enter_valid));
                            }
                        }
                    } else if (nCase != 15) {
                        m_alert.showAlert("Alert", strResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a non-cancellable dialog from update_alert. The str2 button continues with the stored
     * settings through ProceedLogin; the str1 button closes this screen.
     */
    public void OfflineLoginAlert(String Title, String msg, String str1,
                                  String str2) {
        m_UpdateDialog = new Dialog(this, R.style.LightThemeSelector);
        m_UpdateDialog.setCancelable(false);
        m_UpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.update_alert, null, false);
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

        TextView tv_Yes = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_yes);
        tv_Yes.setText(str2);
        tv_Yes.setTypeface(m_TypeFace);
        tv_Yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_UpdateDialog.dismiss();
                ProceedLogin();
            }
        });

        TextView tv_No = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_no);
        tv_No.setText(str1);
        tv_No.setTypeface(m_TypeFace);
        tv_No.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                m_UpdateDialog.dismiss();
                finish();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
            }
        });

        m_UpdateDialog.show();
    }

    /**
     * Chooses the next screen. Module 0 with a pending message opens Messages. Module 1 routes by
     * USER_TYPE, with DRIVER going to TransportDriver and everything else to Dashboard. All other
     * modules go to Dashboard.
     */
    public void ProceedLogin() {

        Intent intent = null;
        if (m_strMessage != null && !m_strMessage.equalsIgnoreCase("") && m_nModule == 0) {
            intent = new Intent(this, Messages.class);
            intent.putExtra("MESSAGE", m_strMessage);
        } else {
            if (m_nModule == 1) {
                m_strUserType = m_appSettings.getAppSetting("USER_TYPE");
                if (m_strUserType != null
                        && m_strUserType.equalsIgnoreCase("USER_ADMIN")) {
                    intent = new Intent(this, Dashboard.class);
                }else if(m_strUserType != null
                        && m_strUserType.equalsIgnoreCase("DRIVER")){
                    intent = new Intent(this, TransportDriver.class);
                }else {
                    intent = new Intent(this, Dashboard.class);
                }
            } else {
                String strPartnerId = m_appSettings.getAppSetting("PartnerID");
                // For partner ids 39 and 2191, MessengerService is started and bound when online
                // before Dashboard opens.
                if (strPartnerId.equalsIgnoreCase("39") || strPartnerId.equalsIgnoreCase("2191")) {
                    if (NetWorkStatus.getNetWorkStatus()) {
                        Service_Messenger = new ServiceHandler();
                        doBindService();
                    }
                    intent = new Intent(this, Dashboard.class);
                } else {
                    intent = new Intent(this, Dashboard.class);
                }
            }
        }

        m_bLogin = true;
        if (intent != null) {
            // Sets IS_LOGIN so isAlreadyLogin skips the form on later launches. This also covers
            // the offline dialog path, which never reaches case 20.
            m_appSettings.setAppSetting("IS_LOGIN", "true");
            intent.putExtra("MODULE", m_nModule);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

    /**
     * Reuses the update_alert layout. Yes opens the app's store page in a new task and closes this
     * screen.
     */
    public void UpdateAlert(String Title, String msg, String str1, String str2) {
        m_UpdateDialog = new Dialog(this, R.style.LightThemeSelector);
        m_UpdateDialog.setCancelable(false);
        m_UpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.update_alert, null, false);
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

        TextView tv_Yes = (TextView) m_UpdateDialog.findViewById(R.id.tv_upg_yes);
        tv_Yes.setText(str2);
        tv_Yes.setTypeface(m_TypeFace);
        tv_Yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_UpdateDialog.dismiss();
                String market_uri = "https://play.google.com/store/apps/details?id=com.zenvotec.vivekananda&hl=en";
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
                if (m_appSettings != null) {
                    m_strIsForceUpdate = m_appSettings
                            .getAppSetting("FORCE_UPDATE");
                }
                // No continues only when FORCE_UPDATE is not "Yes". Otherwise it clears the
                // session id and leaves the user here. A null m_strIsForceUpdate would throw at
                // this line.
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
     * Returns the Base64 text of a SHA-256 digest. The 32-byte digest becomes 44 characters plus
     * the line break that Base64.DEFAULT adds, which is why callers trim. getBytes uses the
     * platform default charset.
     */
    public static String SHA256(String text) throws NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(text.getBytes());

        return Base64.encodeToString(md.digest(), Base64.DEFAULT);
    }

    /*-----------------GCM PUSH NOTIFICATION---------------------*/


    public boolean IsRegisterGCM() {
        // Reads IS_REGISTER from the private RegisterGCM preferences, defaulting to false.
        // storeRegistrationId writes this value.
        SharedPreferences pref = getSharedPreferences("RegisterGCM",
                Context.MODE_PRIVATE);
        boolean isRegister = pref.getBoolean("IS_REGISTER", false);

        return isRegister;
    }

    public String GetGCMRegisterId() {
        // Returns the REG_ID saved by storeRegistrationId, or an empty string if none was saved.
        SharedPreferences pref = getSharedPreferences("RegisterGCM",
                Context.MODE_PRIVATE);
        String strRegId = pref.getString("REG_ID", "");
        return strRegId;
    }

    /**
     * Shows the progress dialog and obtains the GCM id in the background. It then starts the user
     * lookup, or falls back to offline sign-in when the network is down.
     */
    public class GCMPushNotifyTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b = false;
            m_strGCMRegId = GetGCMRegisterId();
            m_strGCMRegId="YOUR_GCM_REGISTRATION_ID";
            // A non-empty id returns true; an empty id runs RegisterGCM instead and returns false.
            if (!m_strGCMRegId.equalsIgnoreCase("")) {
                b = true;
            } else {
                RegisterGCM();
            }

            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            System.out.println("GCM Reg Id : " + m_strGCMRegId);
            // The network is checked again because it may have dropped while the background step
            // ran.
            if (NetWorkStatus.getNetWorkStatus()) {
                GetUsers();
            } else {
                String strUser = m_appSettings.getAppSetting("MOBILE_NO");
                m_strMobileNo = m_et_Username.getText().toString();
                if (strUser.equalsIgnoreCase(m_strMobileNo)) {
                    m_appSettings.setAppSetting("connectmode", "offline");
                    OfflineLoginAlert(
                            getString(R.string.common_alert_eLogintitle),
                            getString(R.string.alert_eLoginOfflineLogin),
                            getString(R.string.txt_upgrade_cancel),
                            getString(R.string.btn_login));
                } else {
                    m_alert.ShowToast(getString(R.string.toast_offlineerror));
                }
            }
        }
    }

    /**
     * Listens for DISPLAY_MESSAGE broadcasts and reads any existing registration id. With no id it
     * starts registration through GCMRegistrar. With an id that is registered on the server, it
     * saves the id.
     */
    public void RegisterGCM() {
        if (NetWorkStatus.getNetWorkStatus()) {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            registerReceiver(mHandleMessageReceiver, new IntentFilter(
                    "com.zenvotec.unicampus.DISPLAY_MESSAGE"));
            m_strGCMRegId = GCMRegistrar.getRegistrationId(this);
            Log.d("RegId", m_strGCMRegId);
            if (m_strGCMRegId.equals("")) {
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            } else {
                if (GCMRegistrar.isRegisteredOnServer(this)) {
                    storeRegistrationId(m_strGCMRegId, true);
                }
            }
        } else {
            m_alert.showAlert("Alert", getString(R.string.netwrk_alert));
        }
    }

    private void storeRegistrationId(String regId, boolean isRegister) {
        gcmPrefs = getSharedPreferences("RegisterGCM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gcmPrefs.edit();
        editor.putString("REG_ID", regId);
        editor.putBoolean("IS_REGISTER", isRegister);
        // commit writes the preferences synchronously before returning.
        editor.commit();

    }

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString("message");
            // Takes a wake lock through WakeLocker and releases it right away.
            WakeLocker.acquire(getApplicationContext());
            WakeLocker.release();
        }
    };

    /**
     * An AlertDialog with a custom loading layout.
     */
    public class MyProgressDialog extends AlertDialog {

        protected MyProgressDialog(Context context) {
            super(context);

        }

        @Override
        public void show() {
            super.show();
            // The layout is set after super.show, so it replaces the content AlertDialog builds
            // while showing.
            setContentView(R.layout.loading_dialog);
        }
    }

    /*----------------------------------- Service Realated start ------------------------ */
    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Handles messages the bound service sends back to mMessenger.
     */
    class IncomingHandler extends Handler { // Handler of incoming messages from
        // clients.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Message 3 toasts "<text> has uploaded". An obj that is not a String throws
                // ClassCastException, which the catch only prints.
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

    /**
     * Class for interacting with the main interface of the service.
     */

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the binder in a Messenger and passes it to Service_Messenger. The registration
            // message carries mMessenger as replyTo, so the service's replies reach
            // IncomingHandler.
            mService = new Messenger(service);
            Service_Messenger.putHandler(mService);

            try {
                // register this client with the service
                Message msg = Message.obtain(null, MessengerService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do
                // anything with it; we can count on soon being disconnected
                // (and then reconnected if it can be restarted) so there is
                // no need to do anything here.
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            // Clearing mService makes doUnbindService skip the unregister message after an
            // unexpected disconnect.
            mService = null;

        }
    };

    void doBindService() {
        // The service is started before binding, so it keeps running after unbind until it is
        // stopped. The bind is attempted only if startService returned a component.
        if (StartServiceRe()) {
            if (bindService(
                    new Intent(getApplicationContext(), MessengerService.class),
                    mConnection, BIND_AUTO_CREATE)) {
                mIsBound = true;
            }
        }

    }

    void doUnbindService() {
        // Sends MSG_UNREGISTER_CLIENT while the service is still connected, then unbinds.
        // Resetting mIsBound makes a second call do nothing.
        if (mIsBound) {
            // If we have received the service, and hence registered with
            // it, then now is the time to unregister.
            if (mService != null) {
                try {
                    Message msg = Message
                            .obtain(null, MessengerService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                    e.printStackTrace();
                }
            }
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }

    }

    boolean StartServiceRe() {

        new Intent(SingleLogin.this, MessengerService.class);
        // Returns true when startService resolved MessengerService to a component.
        return startService(new Intent(SingleLogin.this, MessengerService.class)) != null;
    }

    boolean StopServiceRe() {
        // Returns the result of stopService, which is true when a running MessengerService was
        // stopped.
        return stopService(new Intent(SingleLogin.this, MessengerService.class));
    }
    /*----------------------------------- Service Realated end ------------------------ */

}
