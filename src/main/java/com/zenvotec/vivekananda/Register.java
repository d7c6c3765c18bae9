/*
 * Runs institute registration: the user picks institutes from a partner list fetched from the
 * server, and choosing one fetches its academic year and opens Login. If the "REGISTERED" setting
 * is "true", onCreate goes straight to Login. Otherwise it requests the partner list as task case
 * 1, and onTaskComplete fills m_lstItems and m_lstAllItems before spinnerValues binds the
 * autocomplete field. The add button saves the picked partner row through DBHandler and adds a
 * radio button for it. Checking a radio button reads that row back, stores its IDs and requests
 * academic years as case 10, whose result marks the app registered and starts Login.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Register extends Activity implements ITaskCompleteListener
{
	AutoCompleteTextView m_autocompletTextview;
	
	/**
	 * Partner names from the case 1 response, in response order; this is the autocomplete
	 * adapter's backing list.
	 */
	List<String> m_lstItems;
	
	StringBuilder strSelectedItems;
	
	Typeface m_TypeFace;
	
	List<String> m_selectedlstItems;
	
	AlertClass m_alert;
	KYCTask m_task;
	NetWorkStatus obj_NetWorkUpdater;
	AsyncTaskManager mAsyncTaskManager = null;
	AppSettings m_appSettings;
	
	String strLogin = "";
	/**
	 * Name last picked from the autocomplete drop-down; it stays empty until an item is clicked
	 * and is not reset after an add.
	 */
	String strSelection = "";
	/**
	 * Read from the "LoginAnotherAcount" extra and compared with "Yes" in onKeyDown and the radio
	 * listener.
	 */
	String strLoginAnotherAcnt = "";
	String m_strResYes = "";
	String m_strResNo = "";
	String m_strResOk = "";
	String m_strResExit = "";
	String m_strModule = "";
	String m_strMessage = "";
	
	/**
	 * Set to true when a radio button is checked in the another-account flow; while true, back no
	 * longer redirects to Login.
	 */
	private boolean b_loginAnotherAcnt = false;
	
	private HashMap<String, String> hshMap;
	/**
	 * Organizations read back from DBHandler, keyed by institute name as GetOrganisationValues
	 * looks them up.
	 */
	HashMap<String, HashMap<String, String>> m_hshItems;
	/**
	 * Every partner row from the case 1 response keyed by its PartnerName, so a later row with the
	 * same name replaces an earlier one.
	 */
	HashMap<String, HashMap<String, String>> m_lstAllItems;
	HashMap<String, String> m_hshMap = null;
	
	String m_strOrganisation = "";
	String m_strAcadamicId = "";
	String m_strPartnerID = "";
	String m_strRegisterURL = "";
	String m_strAcadamicURL;
	String m_strRegistered = "";
	String m_strURL;
	
	/**
	 * Starts true and is cleared only in onCreate's unregistered branch.
	 */
	boolean m_bRegistered = true;
	
	DBHandler m_dbHandler;
	
	CheckBox itemBox;
	RadioGroup.LayoutParams params;
	
	LinearLayout ll_Organizations;
	
	/**
	 * One group holds every institute button, so at most one institute can be checked at a time.
	 */
	private RadioGroup radioGroup;
	
	/**
	 * Rows of institutes shown as radio buttons: the extras map, then each row added with the add
	 * button.
	 */
	ArrayList<HashMap<String, String>> m_AddedlstItems;
	
	HashMap<String, HashMap<String, String>> m_hshItem;
	
	Button m_BtnAdd;
	
	/**
	 * Names already shown as radio buttons; the add button refuses any name already in this list.
	 */
	List<String> m_lstItemsSelected;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.register);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");

		m_alert = new AlertClass(this);

		m_lstItems = new ArrayList<String>();

		m_selectedlstItems = new ArrayList<String>();

		m_AddedlstItems = new ArrayList<HashMap<String, String>>();

		m_lstAllItems = new HashMap<String, HashMap<String, String>>();

		m_appSettings = new AppSettings(this);

		m_dbHandler = new DBHandler(this);

		m_hshItems = new HashMap<String, HashMap<String, String>>();

		m_strRegistered = m_appSettings.getAppSetting("REGISTERED");

		hshMap = new HashMap<String, String>();

		m_lstItemsSelected = new ArrayList<String>();

		ll_Organizations = (LinearLayout)findViewById(R.id.ll_organisations);

		obj_NetWorkUpdater = new NetWorkStatus(getApplicationContext());

		// Overwritten on every launch; both request URLs below are built from this base.
		m_appSettings.setAppSetting("SettingURL", "https://api.portal.example/MobileCampusService.svc/");

		m_BtnAdd = (Button)findViewById(R.id.button2);

		m_strResYes = getString(R.string.common_yes);
		m_strResNo = getString(R.string.common_no);
		m_strResOk = getString(R.string.common_ok);
		m_strResExit = getString(R.string.common_alert_exit);

		Bundle b = getIntent().getExtras();

		if (b != null)
		{
			strLoginAnotherAcnt = b.getString("LoginAnotherAcount");
			
			// Each key of this map is an institute name; adding the keys to m_lstItemsSelected
			// makes the add button reject them as duplicates.
			hshMap = (HashMap<String, String>)getIntent().getSerializableExtra("LIST");

			if (hshMap != null) 
			{
				Set<String> keysSet = hshMap.keySet();

				Iterator<String> itr = keysSet.iterator();

				while (itr.hasNext()) 
				{
					m_lstItemsSelected.add(itr.next());
				}				

				m_AddedlstItems.add(hshMap);
			}

			m_strModule = b.getString("MODULE");
			m_strMessage = b.getString("MESSAGE");
		}		

		radioGroup = new RadioGroup(this);

		TextView tv_School = (TextView)findViewById(R.id.textView1);
		tv_School.setTypeface(m_TypeFace);

		// Any stored value other than "true", ignoring case, keeps the user on this screen to
		// register.
		if (!m_strRegistered.equalsIgnoreCase("true"))
		{
			m_bRegistered = false;

			m_strURL = m_appSettings.getAppSetting("SettingURL");

			m_strRegisterURL = m_strURL + "getpartners";

			m_BtnAdd.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					if (!strSelection.equalsIgnoreCase(""))
					{
						// m_hshMap is the institute's own row in m_lstAllItems, so it is replaced, not
						// cleared.
						m_hshMap = m_lstAllItems.get(strSelection);

						if (m_hshMap != null) 
						{
							m_dbHandler.saveOrganization(m_hshMap);
						}

						// Names are compared exactly, so the same institute cannot be added twice.
						Boolean bAddedItem = m_lstItemsSelected.contains(strSelection);

						if (!bAddedItem) 
						{
							m_lstItemsSelected.add(strSelection);						

							m_AddedlstItems.add(m_hshMap);

							CreateRadioGroup(strSelection);

							// Only the text is cleared; strSelection keeps the added name, so
							// pressing add again reports it as already added.
							m_autocompletTextview.setText("");
						}
						else
						{
							m_alert.showAlert("Alert", "Requested Institute is already added to list");
						}
					}
					else
					{
						m_alert.showAlert("Alert", "Please select atleast one Institute");
					}
				}        	
			});          

			mAsyncTaskManager = new AsyncTaskManager(this, this);

			// Passes the object returned by onRetainNonConfigurationInstance before a
			// configuration change back to the manager, so a running request is picked up by this
			// instance.
			mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

			if (NetWorkStatus.getNetWorkStatus())
			{
				PartnerList();
			}
			else
			{
				m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
		}
		else if (m_bRegistered)
		{
			finish();

			Intent intent	 =	new Intent(this, Login.class);

			// MODULE and MESSAGE are forwarded only when a non-empty message arrived in the
			// extras.
			if (m_strMessage != null && !m_strMessage.equalsIgnoreCase(""))
			{
				intent.putExtra("MODULE", m_strModule);
				intent.putExtra("MESSAGE", m_strMessage);
			}

			startActivity(intent);

			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		// Rebuilds a radio button for each institute passed in the extras; each entry is removed
		// once read, so hshMap ends empty.
		if (hshMap != null && !hshMap.isEmpty()) 
		{			
			Iterator<Map.Entry<String, String>> it = hshMap.entrySet().iterator();

			while (it.hasNext()) 
			{
				HashMap.Entry pair = (HashMap.Entry)it.next();

				System.out.println(pair.getKey() + " = " + pair.getValue());

				it.remove();

				String strOrganisation = pair.getKey().toString();

				CreateRadioGroup(strOrganisation);
			}	
		}
	}

	/**
	 * Needs a row for strOrganisation in the organizations DBHandler returns; it copies PartnerID,
	 * UserId and WebSiteHeaderLogo into settings and then asks for the academic year.
	 */
	protected void GetOrganisationValues(String strOrganisation)
	{
		m_hshItems = m_dbHandler.getOrganizations();		

		HashMap<String, String> hshMap = m_hshItems.get(strOrganisation);

		m_appSettings.setAppSetting("PartnerID", hshMap.get("PartnerID").toString());

		m_appSettings.setAppSetting("UserId", hshMap.get("UserId").toString());

		m_appSettings.setAppSetting("SchoolImage", hshMap.get("WebSiteHeaderLogo").toString());

		if (NetWorkStatus.getNetWorkStatus()) 
		{
			GetAcadamicYearID();
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	private void GetAcadamicYearID()
	{
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");

		HashMap<String, String> params	=	new HashMap<String, String>();

		params.put("PartnerID", m_strPartnerID);

		// The parameters go as HashMap text, so PartnerID 7 is sent as "{PartnerID=7}"; "10" is
		// the case onTaskComplete dispatches on.
		String[] strArr   = {"10", m_appSettings.getAppSetting("SettingURL")+"GetAcyears/?", params.toString()};

		setupTask(strArr);
	}

	public void PartnerList()
	{  	
		// Case "1" with no parameters; the response is handled in the case 1 branch of
		// onTaskComplete.
		String[] strArr   = {"1", m_appSettings.getAppSetting("SettingURL")+"getpartners", null};

		setupTask(strArr);
	}

	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// In the another-account flow, back returns to Login only if no institute has been
			// checked yet.
			if (strLoginAnotherAcnt.equalsIgnoreCase ("Yes")) 
			{
				if (!b_loginAnotherAcnt) 
				{
					// Marks the app registered again, so the next launch skips this screen.
					m_appSettings.setAppSetting("REGISTERED", "true");

					Intent i = new Intent(Register.this, Login.class);

					startActivity(i);

					finish();

					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}				
			}
			else 
			{
				// Returning true consumes the back key, so only the dialog's positive button
				// closes the screen.
				exitAlert(m_strResExit, m_strResYes, m_strResNo);	

				return true;
			}
		}

		// Other keys, and back in the another-account flow, are passed on to super, so the
		// default back handling also runs there.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Because the dialog is not cancelable, it can be dismissed only with one of its two buttons.
	 */
	public void exitAlert(String msg, final String positive, final String negative)
	{
		@SuppressWarnings("deprecation")
		AlertDialog.Builder build	=	new AlertDialog.Builder(new ContextThemeWrapper(Register.this, R.style.LightThemeSelector));
		build.setMessage(msg);
		build.setCancelable(false);
		build.setPositiveButton(positive, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Finishes only when the positive label equals the common_yes text, which holds
				// for the call from onKeyDown.
				if (positive.equalsIgnoreCase(m_strResYes))
				{					
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		});
		build.setNegativeButton(negative, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (negative.equalsIgnoreCase(m_strResNo))
				{
					dialog.cancel();
				}
			}
		});
		build.create();
		build.show();		
	}

	/**
	 * Called after the case 1 response has filled m_lstItems, so the adapter is built over the
	 * full partner list.
	 */
	public void spinnerValues()
	{
		// This would help you to achieve the list display
		m_autocompletTextview = (AutoCompleteTextView)findViewById(R.id.spinner);

		ArrayAdapter<String> a = new ArrayAdapter<String>(this,
				R.layout.spinner_row,R.id.textView1,m_lstItems);

		// Suggestions appear only after three characters have been typed.
		m_autocompletTextview.setThreshold(3);
		m_autocompletTextview.setSingleLine();
		m_autocompletTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autocompletTextview.setAdapter(a);
		m_autocompletTextview.setTypeface(m_TypeFace);
		m_autocompletTextview.setTextColor(getResources().getColor(R.color.black));

		m_autocompletTextview.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		m_autocompletTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{       
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{				
				// strSelection changes only when a suggestion is clicked; typed text alone leaves
				// it as it was.
				strSelection = (String)parent.getItemAtPosition(position);
			}
		});
	}

	public void CreateCheckBox(String strValue)
	{
		itemBox = new CheckBox(this);

		itemBox.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		itemBox.setText(strValue);
		itemBox.setTag(strValue);
		itemBox.setTextColor(Color.WHITE);
		itemBox.setTypeface(null, Typeface.BOLD);
		itemBox.setTextSize(18);

		if (ll_Organizations.findViewWithTag(strValue) == null)
		{
			ll_Organizations.addView(itemBox);
		}

		itemBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					m_strOrganisation = buttonView.getText().toString();
				}
				else
				{
					m_strOrganisation = "";
				}
			}
		});
	}

	/**
	 * Each call adds another button to the shared radioGroup, and the text is also used as the
	 * button's tag.
	 */
	public void CreateRadioGroup(String strValue)
	{
		RadioButton radioButton	= new RadioButton(this);

		radioButton.setTag(strValue);
		radioButton.setTextColor(Color.WHITE);
		radioButton.setTypeface(null, Typeface.BOLD);
		radioButton. setTextSize(18);
		radioButton.setText(strValue);
		radioButton.setTypeface(m_TypeFace);

		params = new RadioGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		radioGroup.addView(radioButton , params);

		// On the first call the group is not yet attached, so the tag lookup returns null and the
		// group is added once; later calls find the new button inside it and skip.
		if (ll_Organizations.findViewWithTag(strValue) == null)
		{
			ll_Organizations.addView(radioGroup);
		}

		// Set again on every call, but the group keeps only one listener, which serves all of its
		// buttons.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// checkedId is the ID RadioGroup generates for each child that is added without
				// one.
				RadioButton rb = (RadioButton)findViewById(checkedId);

				m_strOrganisation = rb.getText().toString();

				if (m_AddedlstItems != null)
				{					
					if (strLoginAnotherAcnt.equalsIgnoreCase("Yes")) 
					{
						b_loginAnotherAcnt = true;
					}
					else 
					{
						b_loginAnotherAcnt = false;
					}

					if (!m_strOrganisation.equalsIgnoreCase(""))
					{
						GetOrganisationValues(m_strOrganisation);
					}
					else
					{
						m_alert.showAlert("Alert", "Please select any one Organisation from the list you added");
					}
				}          
			}
		});
	}

	/**
	 * Hands the running task to the next instance of this activity across a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		return (mAsyncTaskManager.retainTask());
	}

	public void setupTask(String[] strArr)
	{  	
		// Any earlier task is reset before the new one starts, so only the latest request reaches
		// onTaskComplete.
		mAsyncTaskManager.resetTask();

		m_task = new KYCTask(getResources(), strArr);

		mAsyncTaskManager.setupTask(m_task);		
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		if (task.isCancelled())
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
		}
		else
		{
			try
			{
				// The case is read from the task that completed, which may have been retained
				// across a configuration change.
				int nCase	=	((KYCTask) task).m_nCase;

				// task.get() returns the finished result; convertStandardJSONString prepares it
				// for the checks below.
				String strResult	=	m_appSettings.convertStandardJSONString(task.get().toString());

				// An empty or null result counts as a server problem, while valid text that is not
				// JSON is shown to the user as is.
				if (strResult == null || strResult.equalsIgnoreCase("")) 
				{
					m_alert.showAlert("Alert", "Server Problem");             
				}
				else if (m_appSettings.isJSONValid(strResult))
				{
					JSONObject	jObj	=	new JSONObject(strResult);

					// Case 1 copies every field of each Table row as a string; a row
					// {"PartnerName":"A","PartnerID":5} becomes {PartnerName=A, PartnerID=5}, and
					// "A" goes into the list.
					if(nCase == 1)
					{
						JSONArray jArr = jObj.getJSONArray("Table");						
						
						for (int i = 0; i < jArr.length(); i++)
						{
							m_hshMap = new HashMap<String, String>();
							
							JSONObject jj = jArr.getJSONObject(i);

							Iterator<String> itr = jj.keys();

							while(itr.hasNext())
							{
								String key = itr.next();
								String value = jj.getString(key);
								m_hshMap.put(key, value);
							}

							String key = jj.getString("PartnerName");
							m_lstItems.add(key);
							m_lstAllItems.put(key, m_hshMap);
						}

						// The autocomplete is bound only after all rows are read, so it shows the
						// whole list.
						spinnerValues();
					}
					else if (nCase == 10)
					{
						// Only the first Table row is used; an empty array throws and ends in the
						// catch alert.
						JSONObject jsonObj = jObj.getJSONArray("Table").getJSONObject(0);

						m_strAcadamicId = jsonObj.getString("AcademicYearID");

						m_appSettings.setAppSetting("AcademicYearID", m_strAcadamicId);
						m_appSettings.setAppSetting("FromDate", jsonObj.getString("FromDate"));
						m_appSettings.setAppSetting("ToDate", jsonObj.getString("ToDate"));

						// Marks registration done and clears any saved login, so Login starts with
						// empty credentials.
						m_appSettings.setAppSetting("REGISTERED", "true");
						m_appSettings.setAppSetting("USERNAME", "");
						m_appSettings.setAppSetting("PASSWORD", "");
						m_appSettings.setAppSetting("REMEMBER", "false");

						Intent intent = new Intent(this, Login.class);

						if (m_strMessage != null && !m_strMessage.equalsIgnoreCase(""))
						{							
							// Unlike the path in onCreate, only MESSAGE is forwarded here, not
							// MODULE.
							intent.putExtra("MESSAGE", m_strMessage);								
						}

						startActivity(intent);

						finish();

						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}
				else
				{
					m_alert.showAlert("Alert", strResult);
				}           
			}

			catch(Exception e)
			{
				// Parse and network errors are printed and reported to the user with an alert.
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}
		}
	}
}
