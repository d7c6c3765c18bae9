/*
 * Runs the one-time-password step of a password reset. The screen shows the mobile number it was
 * given, takes an OTP typed by the user or parsed from an SMS, and asks the server either to check
 * that OTP or to send a new one. Both buttons go through ValidateUserAndOTP, which builds a [case,
 * url, params] array and hands a new KYCTask to the AsyncTaskManager. The result comes back in
 * onTaskComplete, which branches on the case number stored in the task. A successful check opens
 * ConfirmPassword for a result, and onActivityResult passes 1 or 0 back up and closes this screen.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.IncomingSms;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirsttimePassword extends Activity implements ITaskCompleteListener {
    
    EditText m_et_OTP;
    Button m_but_Submit,m_but_Resend;
    TextView m_tv_Msg;
    Typeface m_TypeFace;
    IncomingSms m_smsReceiver;
    /**
     * m_strRequestId starts from the REQUEST extra and is replaced whenever ReceiveMessage parses
     * an id from an SMS, so ValidateOTP sends whichever value came last.
     */
    String m_strOTP="",m_strURL = "",m_strMobile="",m_strUserId="",m_strRequestId = "",m_strPartnerID="",m_strAcademicYearID="";
    KYCTask m_task;
    AlertClass m_alert;
    AsyncTaskManager mAsyncTaskManager = null;
    AppSettings m_appSettings;
    
    int m_nTimeCounter =0;
    int m_nTime = 180;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.firsttime_password);
        
        // Keeps the soft keyboard closed when the screen opens, even though the OTP field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");

        m_alert = new AlertClass(this);
        m_appSettings = new AppSettings(this);
        // These settings are read once here, but the URL is rebuilt from SettingURL on every
        // request in ValidateUserAndOTP.
        m_strURL =  m_appSettings.getAppSetting("SettingURL");
        m_strUserId =  m_appSettings.getAppSetting("USERNAME");
        m_strPartnerID =  m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID =  m_appSettings.getAppSetting("AcademicYearID");

        // Without extras, mobile and request id stay empty strings; a missing key inside the
        // extras yields null instead.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            m_strMobile = b.getString("MOBILE");
            m_strRequestId = b.getString("REQUEST");
        }

        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Pairs with onRetainNonConfigurationInstance: whatever retainTask returned before the
        // activity was recreated is handed back here, so a request in flight can still report to
        // this instance.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        
        m_et_OTP = (EditText) findViewById(R.id.editText1);
        m_et_OTP.setTypeface(m_TypeFace);
        m_tv_Msg = (TextView) findViewById(R.id.textView2);
        m_tv_Msg.setTypeface(m_TypeFace);

        // String concatenation turns a null mobile into the text "null" rather than throwing
        // inside format.
        m_tv_Msg.setText(String.format(getString(R.string.txt_otp_login), ""+m_strMobile));
        TextView tv_msg = (TextView) findViewById(R.id.textView1);
        tv_msg.setTypeface(m_TypeFace);
        TextView tv_otp = (TextView) findViewById(R.id.textView3);
        tv_otp.setTypeface(m_TypeFace);

        m_but_Submit = (Button) findViewById(R.id.btn_submit);
        m_but_Submit.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Trimming makes whitespace-only input count as empty, so it gets the toast
                // instead of a server call.
                m_strOTP =m_et_OTP.getText().toString().trim();
                if(m_strOTP!=null && !m_strOTP.equalsIgnoreCase("")) {
                    ValidateUserAndOTP(16);
                }
                else {
                    m_alert.ShowToast("Please Enter OTP");
                }
            }
        });
        m_but_Resend = (Button)findViewById(R.id.btn_resend);
        m_but_Resend.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Resend needs no input: it only uses the user id and partner settings, so it
                // works even when the OTP field is blank.
                ValidateUserAndOTP(20);
            }
        });
        
        m_smsReceiver = new IncomingSms();
        m_smsReceiver.setMainActivityHandler(this);
        // The receiver listens for the system SMS-received broadcast and is given this activity as
        // its handler; it stays registered until onDestroy.
        final IntentFilter fltr_smsreceived = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(m_smsReceiver, fltr_smsreceived);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with a slide animation and sets no result, so the caller sees the
        // default canceled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        if (m_smsReceiver != null) {
            unregisterReceiver(m_smsReceiver);
        }
        super.onDestroy();
    }
    /**
     * Expects text shaped like "Request ID is <id> and ... Password is <otp>.Please". If any of
     * the four markers is missing, the message is ignored. "and" and ".Please" are searched only
     * after their own markers, so earlier occurrences in the text are skipped.
     */
    public void ReceiveMessage(String strNumber, String strMsg) {
        // Example: in "Request ID is 42 and Password is 9981.Please login", 13 and 11 are the
        // lengths of the two markers, so the id is the trimmed text between the first marker and
        // "and", giving "42", and the OTP is "9981". lastIndexOf means a repeated marker uses its
        // last occurrence.
        int n_req1 = strMsg.lastIndexOf("Request ID is");
        int n_req2 = strMsg.indexOf("and", n_req1 + 13);
        int n_pass1 = strMsg.lastIndexOf("Password is");
        int n_pass2 = strMsg.indexOf(".Please", n_pass1 + 11); 
        // All four positions are checked before any substring call, so a missing marker never
        // reaches substring with an index of -1.
        if(n_req1!=-1 && n_req2!=-1 && n_pass1!=-1 && n_pass2!=-1){
            m_strRequestId = strMsg.substring(n_req1 + 13, n_req2).trim();
            m_strOTP = strMsg.substring(n_pass1 + 11, n_pass2).trim();
            System.out.println(m_strRequestId);
            if (m_strOTP!=null && !m_strOTP.equalsIgnoreCase("")) {
                // Only fills the field; the user still has to press Submit to send it.
                m_et_OTP.setText(m_strOTP);
            }
            else {
                m_alert.ShowToast(getString(R.string.toast_enter_otp));
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ConfirmPassword's result 1 is passed up unchanged; any other result, including a back
        // press there, becomes 0. This screen closes either way.
        if (resultCode == 1) {
            setResult(1);
        } else {
            setResult(0);
        }
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }

    public void setupTask(String[] strArr) {
        // Each request replaces the managed task with a fresh KYCTask built from strArr.
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), strArr);
        mAsyncTaskManager.setupTask(m_task);
    }

    /**
     * Case 20 calls GenerateOTP and any other case calls ValidateOTP. The task gets [case, url,
     * params text], and the case comes back through the task's m_nCase.
     */
    public void ValidateUserAndOTP(int nCase) {
        // When offline no task is created and only a toast is shown.
        if (NetWorkStatus.getNetWorkStatus()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userid", m_strUserId);
            params.put("PartnerId", m_strPartnerID);
            
            if (nCase == 20) {
                
                // PartnerName is filled with the user id, not a partner value.
                params.put("PartnerName", m_strUserId);
                params.put("AcYearID", m_strAcademicYearID);
                
               
                m_strURL = m_appSettings.getAppSetting("SettingURL")+"GenerateOTP/?";
            } else {
                params.put("RequestId", m_strRequestId);
                params.put("OTPPassWord", m_strOTP);
                 
                m_strURL = m_appSettings.getAppSetting("SettingURL")+"ValidateOTP/?";
            }
            String[] strArr = new String[3];
            strArr[0] = "" + nCase;
            strArr[1] = m_strURL.trim();
            // HashMap.toString gives "{key=value, ...}" text, whose key order is not fixed.
            strArr[2] = params.toString();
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

                // The case is read from the task passed in, which may have been retained across a
                // configuration change.
                int nCase = ((KYCTask) task).m_nCase;
                String strResult = task.get().toString();
                // Normalised before the empty check and JSON test below.
                strResult = m_appSettings.convertStandardJSONString(strResult);

                if (strResult.equalsIgnoreCase(null) || strResult.equalsIgnoreCase("")) {
                    m_alert.showAlert(getString(R.string.txt_alert), "Server Problem");
   
                } else {
                    // Text that is not JSON is shown to the user as the alert message.
                    if(m_appSettings.isJSONValid(strResult))
                    {
                        JSONObject jObj = new JSONObject(strResult);
                        String strStatus = "";
                        if (nCase == 16) {
                          
                            // Both cases read status from the first row of Table1. An empty array
                            // or a missing key throws and lands in the catch below, which shows an
                            // alert.
                            JSONArray jArr = jObj.getJSONArray("Table1");
                            JSONObject jj = jArr.getJSONObject(0);
                            strStatus = jj.getString("status");
                            if (strStatus != null && !strStatus.equalsIgnoreCase("")) {
                                // Case 16 counts as success when the lower-cased status contains
                                // the marker substring, while case 20 below needs an exact
                                // case-insensitive match.
                                if (strStatus.toLowerCase().contains("sucess")) {
                                    Intent intent = new Intent(this, ConfirmPassword.class);
                                    // Forwards the current request id, which may be the one parsed
                                    // from an SMS rather than the original extra.
                                    intent.putExtra("REQUEST", m_strRequestId);
                                    startActivityForResult(intent, 1);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    m_alert.ShowToast(getString(R.string.txt_otp_valid_msg));
                                } else {
                                    m_alert.showAlert(getString(R.string.txt_alert), strStatus);
                                }
                            } else {
                                m_alert.showAlert(getString(R.string.txt_alert), "Server Problem! try later.");
                            }
                        } else if (nCase == 20) {
                            JSONArray jArr = jObj.getJSONArray("Table1");
                            JSONObject jj = jArr.getJSONObject(0);
                            strStatus = jj.getString("status");
                            if (strStatus != null && !strStatus.equalsIgnoreCase("")) {
                                if (strStatus.equalsIgnoreCase("success")) {
                                    // Restarts the counter after a new OTP is sent.
                                    m_nTimeCounter = 0;
                                    m_alert.ShowToast(getString(R.string.txt_otp_msg));
                                } else {
                                    m_alert.showAlert(getString(R.string.txt_alert), strStatus);
                                }
                            } else {
                                m_alert.showAlert(getString(R.string.txt_alert), "Server Problem! try later.");
                            }
                        }
                    }
                    else
                    {
                        m_alert.showAlert(getString(R.string.txt_alert), strResult);
                    }
                    
                }

            } catch (Exception e) {
                // Any exception, including JSON parsing, a missing key or task.get failing, ends
                // in the same generic alert.
                m_alert.showAlert(getString(R.string.txt_alert), "Server Problem! try later.");
            }

        }
    }
   
}
