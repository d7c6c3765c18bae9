/*
 * Starts a password reset from a user id or a mobile number. With a user id the server is asked
 * straight away to send an OTP (case 20); with only a mobile number it first returns the users
 * tied to that number (case 24). ValidateUser builds a [case, url, params] array, setupTask hands
 * a KYCTask to the AsyncTaskManager, and onTaskComplete branches on the case kept in the task. A
 * single user found by case 24 goes on to case 20 at once, while several are offered in an
 * autocomplete list, and picking one also sends case 20. A successful case 20 saves the user id as
 * USERNAME and opens FirsttimePassword for a result, and onActivityResult passes 1 or 0 back and
 * closes this screen.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPass extends Activity implements ITaskCompleteListener{

    EditText m_et_UserId,m_et_Mobile;
    Button m_btn_Go;
    Typeface m_TypeFace;
    AutoCompleteTextView m_autocompletTextview;
    AlertClass m_alert;
    KYCTask m_task;
    String m_strURL="";
    String m_strUserId="",m_strRequestId="",m_strMobileNumber="";
    /**
     * Names in server order, used as the autocomplete adapter's data.
     */
    List<String> m_lstUserIds;
    AppSettings m_appSettings = null;
    /**
     * Maps each name to its row (Name, UserId, Mobile). Rows sharing a name overwrite each other
     * here but still appear twice in m_lstUserIds.
     */
    HashMap<String, HashMap<String, String>> m_hshAllItems;
    /**
     * Shared by the case 24 loop, the single-match branch and the item click handler, so it holds
     * whichever row was last built or looked up.
     */
    HashMap<String, String> m_hshMap;
    AsyncTaskManager mAsyncTaskManager = null;
    
    /**
     * Null until initialize reads them from settings.
     */
    String m_strPartnerID,m_strAcademicYearID;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgot_pass);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initialize();
    }
    
    public void initialize() {
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
        
        m_alert = new AlertClass(this);
        m_appSettings = new AppSettings(this);
        m_strURL =  m_appSettings.getAppSetting("SettingURL");
        m_strUserId =  m_appSettings.getAppSetting("USERNAME");
        
        m_strPartnerID =  m_appSettings.getAppSetting("PartnerID");
        m_strAcademicYearID =  m_appSettings.getAppSetting("AcademicYearID");
        
        m_et_UserId = (EditText)findViewById(R.id.userid);
        m_et_UserId.setTypeface(m_TypeFace);
        m_et_Mobile = (EditText)findViewById(R.id.mobile);
        m_et_Mobile.setTypeface(m_TypeFace);
        m_autocompletTextview = (AutoCompleteTextView)findViewById(R.id.spinner);
        // Hidden until a case 24 response returns more than one user.
        m_autocompletTextview.setVisibility(View.GONE);

        m_lstUserIds = new ArrayList<String>();
        m_hshAllItems = new HashMap<String, HashMap<String, String>>();

        m_btn_Go = (Button)findViewById(R.id.btn_go);
        m_btn_Go.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                
                
                m_strUserId = m_et_UserId.getText().toString().trim();
                m_strMobileNumber = m_et_Mobile.getText().toString().trim();
                
                // Both fields empty gives a toast. An empty id with a mobile number looks users up
                // by number (24). Any typed id goes straight to OTP generation (20), and the
                // mobile field is then ignored.
                if(m_strUserId.equalsIgnoreCase("") && m_strMobileNumber.equalsIgnoreCase(""))
                {
                    m_alert.ShowToast(getString(R.string.toast_fill_fields));
                }
                else if(m_strUserId.equalsIgnoreCase(""))
                {
                    ValidateUser(24);
                }
                else{
                    ValidateUser(20);
                }
       
            }
        });

        TextView tv1 = (TextView) findViewById(R.id.textView1);
        tv1.setTypeface(m_TypeFace);
        TextView tv2 = (TextView) findViewById(R.id.textView2);
        tv2.setTypeface(m_TypeFace);
        TextView tv3 = (TextView) findViewById(R.id.textView3);
        tv3.setTypeface(m_TypeFace);
        TextView tv4 = (TextView) findViewById(R.id.textView4);
        tv4.setTypeface(m_TypeFace);
        

        m_alert = new AlertClass(this);
        m_appSettings = new AppSettings(this);
        
        //SettingURL
        m_strURL =  m_appSettings.getAppSetting("SettingURL");

        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Picks up a task kept by onRetainNonConfigurationInstance before the activity was
        // recreated.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports 0 to the caller before closing.
            setResult(0);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            setResult(1);
        } else {
            setResult(0);
        }
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void ValidateUser(int nCase) {
        if (NetWorkStatus.getNetWorkStatus()) {
            HashMap<String, String> params = new HashMap<String, String>();

            if(nCase == 20)
            {
                params.put("userid", m_strUserId);
                
                params.put("PartnerId", m_strPartnerID);
                params.put("PartnerName", m_strUserId);
                params.put("AcYearID", m_strAcademicYearID);
                m_strURL = m_appSettings.getAppSetting("SettingURL") +"GenerateOTP/?";
            }
            else
            {
                // The lookup sends the literal "NA" as userid and searches by mobile number; keys
                // are sent exactly as written.
                params.put("userid", "NA");
                params.put("PartnerId", m_strPartnerID);
                params.put("mobilenumber", m_strMobileNumber);
                params.put("AcademicYaerId", m_strAcademicYearID);
                
                m_strURL = m_appSettings.getAppSetting("SettingURL") +"GetUserslistByUIdOrMNum/?";
                
            }

            // The task gets [case, url, params text]; the case returns through the task's m_nCase.
            String[] strArr = new String[3];
            strArr[0] = "" + nCase;
            strArr[1] = m_strURL.trim();
            // HashMap.toString gives "{key=value, ...}" text with no fixed key order.
            strArr[2] = params.toString();
            setupTask(strArr);
        } else {
            m_alert.ShowToast(getString(R.string.netwrk_alert));
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }

    public void setupTask(String[] strArr) {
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
                String strResult = task.get().toString();
                strResult = m_appSettings.convertStandardJSONString(strResult);
                if (strResult.equalsIgnoreCase(null) || strResult.equalsIgnoreCase("")) {
                    m_alert.showAlert(getString(R.string.txt_alert), "Server Problem");
                   
                } else {
                    // Read from the task passed in, so a retained task still reports its own case.
                    int nCase = ((KYCTask) task).m_nCase;
                    if(m_appSettings.isJSONValid(strResult))
                    {
                    JSONObject jObj = new JSONObject(strResult);
                    
                    
                    // Runs for every JSON response of either case, so the stored lookup only ever
                    // reflects the latest response.
                    if(m_hshAllItems!=null)
                    {
                        m_hshAllItems.clear();
                    }
                    if(m_lstUserIds !=null)
                    {
                        m_lstUserIds.clear();
                    }
                    
                    JSONArray jArr;
                    JSONObject jj;
                    
                  
                    if(nCase == 24)
                    {
                        // Each row must have Name, UserId and Mobile; a missing key throws and
                        // ends in the generic alert.
                        jArr = jObj.getJSONArray("Table");
                        for(int i=0;i<jArr.length();i++){
                            jj = jArr.getJSONObject(i);
                            m_lstUserIds.add(jj.getString("Name"));
                            m_hshMap = new HashMap<String, String>();
                            m_hshMap.put("Name", jj.getString("Name"));
                            m_hshMap.put("UserId", jj.getString("UserId"));
                            m_hshMap.put("Mobile", jj.getString("Mobile"));
                            m_hshAllItems.put(jj.getString("Name"), m_hshMap);
                        }
                        
                        if (m_hshAllItems != null) {
                            // Example: two rows give nSize 2 and show the list; one row gives
                            // nSize 1 and its UserId is sent at once; an empty Table gives 0, and
                            // nothing further happens with no message.
                            int nSize = m_hshAllItems.size();
                            if (nSize > 1) {
                                spinnerValues();
                            } else if (nSize == 1) {
                                // With one entry, index 0 of the list is the only name, and it
                                // keys the matching row.
                                m_hshMap = m_hshAllItems.get(m_lstUserIds.get(0));
                                if (m_hshMap != null) {
                                    m_strUserId = m_hshMap.get("UserId");
                                    // An empty UserId from the server stops the chain here without
                                    // any message.
                                    if (!m_strUserId.equalsIgnoreCase("")) {
                                        ValidateUser(20);
                                    }
                                }
                            }
                        }
                     }
                    else
                    {
                      
                        
                        
                            // Status comes from the first row of Table1; an empty array or a
                            // missing key throws and lands in the catch below.
                            jArr = jObj.getJSONArray("Table1");
                            jj = jArr.getJSONObject(0); 
                            String strStatus = jj.getString("status");
                            if(strStatus!=null && !strStatus.equalsIgnoreCase("")){
                                
                                if (strStatus.equalsIgnoreCase("success")) {
                                    
                                    Intent intent = new Intent(this, FirsttimePassword.class);
                                    // Mobile and RequestId are optional in the reply; when one is
                                    // absent the next screen gets no extra for it.
                                    if(jj.has("Mobile")){
                                        intent.putExtra("MOBILE", jj.getString("Mobile"));
                                    }
                                    if(jj.has("RequestId")){
                                        intent.putExtra("REQUEST", jj.getString("RequestId"));
                                    }
                                    // Saved so FirsttimePassword can read the chosen user id from
                                    // settings as USERNAME.
                                    m_appSettings.setAppSetting("USERNAME", m_strUserId);
                                    startActivityForResult(intent, 1);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    
                                } else {
                                    m_alert.showAlert(getString(R.string.txt_alert), strStatus);
                                }
                            }
                            else{
                                m_alert.showAlert(getString(R.string.txt_alert), "Server Problem! try later.");
                            }
                    
                    }
                    
                }
                else
                {
                    // A reply that is not JSON is shown as the alert text.
                    m_alert.showAlert(getString(R.string.txt_alert), strResult);
                }
                          
                }

            } catch (Exception e) {
                // Parsing errors, missing keys and task failures all end in the same generic
                // alert.
                m_alert.showAlert(getString(R.string.txt_alert), "Server Problem! try later.");
            }

        }
    }

    /**
     * Shows the autocomplete box over the names from the last lookup, opens its full list on tap,
     * and sends case 20 for the picked user.
     */
    public void spinnerValues() {
   
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1,
                m_lstUserIds);
        m_autocompletTextview.setVisibility(View.VISIBLE);
        
        m_autocompletTextview.setThreshold(1);// will start working from
        // first character
        m_autocompletTextview.setSingleLine();
        m_autocompletTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        m_autocompletTextview.setAdapter(adapter);// setting the adapter
        m_autocompletTextview.setTypeface(m_TypeFace);
        
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m_autocompletTextview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A tap hides the keyboard and opens the whole list without needing any typed
                // text.
                inputManager.hideSoftInputFromWindow(m_autocompletTextview.getWindowToken(), 0);
                m_autocompletTextview.showDropDown();
            }
        });

        m_autocompletTextview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item text is the name, which keys the row holding the UserId.
                String strUser = (String) parent.getItemAtPosition(position);
                m_hshMap = m_hshAllItems.get(strUser);
                if (m_hshMap != null && m_hshMap.containsKey("UserId")) {
                    m_strUserId = m_hshMap.get("UserId");
                }
                // If the pick has no matching row, m_strUserId keeps its earlier value; only a
                // non-empty id is sent.
                if (!m_strUserId.equalsIgnoreCase("")) {
                    ValidateUser(20);
                }
            }
        });
    }

}
