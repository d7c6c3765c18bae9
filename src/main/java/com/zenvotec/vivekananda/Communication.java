/*
 * Runs the SMS screen: the user picks or creates a message template, chooses recipients (whole
 * school, staff by type or one by one, or students filtered by day or residential type, class,
 * section and name), sees how many users that selection reaches, and sends. Requests go out by two
 * routes. setupTask hands a KYCTask to the AsyncTaskManager, and its reply comes back to
 * onTaskComplete(TaskBase) keyed by the case code in strArr[0]. A CoomunicationTask's reply comes
 * back to onTaskComplete(String,int) keyed by the code given to its constructor. Start-up chains
 * smsCount (case 9) into getFullmessages (case 5) into loadmessages. Selections are kept in shared
 * fields (rdbSendTo, Usertype, Stdtype, classID, SectionId, selected_userids, usercount) that
 * QuickSendSms reads when it builds the send request.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.transport.ResponseListner;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.CoomunicationTask;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements two listener interfaces because replies arrive by two routes: KYCTask results through
 * ITaskCompleteListener and CoomunicationTask results through ResponseListner, which have separate
 * case numbering.
 */
public class Communication extends Activity implements ITaskCompleteListener,ResponseListner
{
	/**
	 * Built in onCreate with this activity as its listener; setupTask resets it before each new
	 * KYCTask, so it tracks one task at a time.
	 */
	AsyncTaskManager mAsyncTaskManager = null;
	private DrawerGarment mDrawerGarment;
	/**
	 * The KYCTask most recently handed to the manager; setupTask replaces it on every call.
	 */
	KYCTask m_task;
	/**
	 * Raw reply rows, one map of string values per JSON object. The list_str_* lists hold the
	 * display names; the classes, sections and students name lists have an "All" entry at index 0,
	 * and the messages list has "Create new SMS" there, so rows are matched by name, not by index.
	 */
	List<HashMap<String,String>> list_messages,list_classes,list_sections,list_students;

	TextView tv_sms_count;
	LinearLayout ll_new;
	EditText et_new;
	LinearLayout ll_indi_staff,ll_staff,ll_student,ll_batches,ll_users,ll_sections,ll_usercount;
	TextView tv_usercount;
	Button button1;
	EditText et_sms_desc;
	/**
	 * Characters per SMS segment; the count shown is length/160 + 1, so 159 characters gives 1,
	 * 160 gives 2 and 320 gives 3.
	 */
	final int Each_MSG=160;
	AutoCompleteTextView auto_classes,auto_Sections,auto_staff,auto_indi_staff,auto_students,auto_message;
	List<String> list_str_classes,list_str_sections,list_str_students,list_str_messages;
	RadioButton rb_entireschool,rb_staff,rb_students,rb_batches;
	AppSettings m_appSettings;
	/**
	 * Set to "0" when all sections are chosen; loadSections sets "1" when the first listed section
	 * is picked and "2" for any later one.
	 */
	String sectiontype="0";
	Typeface m_TypeFace;
	/**
	 * Filled from SMSCount and usercount at the start of QuickSendSms, then compared to decide
	 * whether the send goes ahead.
	 */
	int total_sms=0,total_users=0;
	/**
	 * selected_userids is "0" when no individual staff or student is picked, or else a
	 * comma-separated id list from the selection dialog; mesg_desc holds the text of the template
	 * last chosen, so an edit can be detected.
	 */
	String PartnerID="",AcademicYearId="",classID="",SectionId="0",selected_userids="0",mesg_desc="";
	/**
	 * rdbSendTo is -1 until a group is picked, then 0 entire school, 1 staff, 2 students. Usertype
	 * is 2, 1 or 6 for the three staff picker rows. Stdtype is 0 day, 1 residential, 2 both.
	 */
	int rdbSendTo=-1,Usertype=2,Stdtype=0;
	/**
	 * SMSCount is set from the case 9 reply and usercount from each count reply (case 6); both
	 * stay as strings until QuickSendSms parses them.
	 */
	String sms_title="",usercount="0",SMSCount="0";
	/**
	 * Sent as UserType with the SMS: "-1" for entire school, "2" for staff by default, "0" for
	 * students, or the picked Usertype.
	 */
	String m_StrUsertype="";
	/**
	 * is_msg_cheched gates the recipient radios and the send button. is_template_modified and
	 * is_new_template tell the save reply handlers to send afterwards. is_idi_staff_cheched stops
	 * a count reply from re-fetching the staff list after a dialog has been confirmed.
	 */
	boolean is_idi_staff_cheched=false,is_msg_cheched=false,is_template_modified=false,is_new_template=false;
	int msg_desc_size=0;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.communication);
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");

		m_appSettings = new AppSettings(Communication.this);
		PartnerID=m_appSettings.getAppSetting("PartnerID");
		AcademicYearId=m_appSettings.getAppSetting("AcademicYearID");

		mAsyncTaskManager = new AsyncTaskManager(Communication.this, this);
		// Passes whatever the previous instance returned as its non-configuration instance, so a
		// task started before a configuration change can be picked up again.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		list_messages=new ArrayList<HashMap<String,String>>();

		tv_sms_count = (TextView) findViewById(R.id.sms_count);
		et_sms_desc =(EditText)findViewById(R.id.et_sms_desc);

		// Pressing Enter or the D-pad centre appends a newline and consumes the key, so the key
		// adds a line break instead of running its default action.
		et_sms_desc.setOnKeyListener(new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		                ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)))
		        {
		        	et_sms_desc.append("\n");
		            return true;
		        }
		        return false;
		    }
		});

		// The static filter below is shared with et_new, so both fields reject the same
		// characters.
		et_sms_desc.setFilters(new InputFilter[] { filter });
		// Recomputes the segment counter after every edit; at 450 characters or more the text is
		// cut back instead of being counted.
		et_sms_desc.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
			@Override
			public void afterTextChanged(Editable arg0) 
			{
				String text = et_sms_desc.getText().toString();
				if(text!=null)
				{
					if(text.length()<450)
					{
						// For example, 300 characters gives 300/160 + 1 = 2.
						int count=(text.length()/Each_MSG)+1;
						tv_sms_count.setText("SMS Count :"+count);
					}
					else 
					{
						// setText here fires this watcher again; on that pass the text is 448
						// characters, so the counter shows 448/160 + 1 = 3 and the recursion
						// stops.
						text=text.substring(0, 448);
						et_sms_desc.setText(text);
						Toast.makeText(Communication.this, "Max. allowed characters are 450", Toast.LENGTH_SHORT).show();
					}
				}
			}   

		});

		et_new = (EditText) findViewById(R.id.et_new);
		ll_usercount =(LinearLayout)findViewById(R.id.ll_usercount);
		ll_staff = (LinearLayout)findViewById(R.id.ll_staff);
		ll_student = (LinearLayout)findViewById(R.id.ll_student);
		ll_batches = (LinearLayout)findViewById(R.id.ll_batches);
		ll_indi_staff = (LinearLayout)findViewById(R.id.ll_indi_staff);
		ll_sections = (LinearLayout)findViewById(R.id.ll_sections);
		ll_users = (LinearLayout)findViewById(R.id.ll_users);
		ll_new = (LinearLayout)findViewById(R.id.ll_new);
		tv_usercount =(TextView)findViewById(R.id.tv_usercount);
		button1 =(Button)findViewById(R.id.button1);
		TextView tv_tmp =(TextView)findViewById(R.id.tv_tmp);
		TextView tv_msg =(TextView)findViewById(R.id.tv_msg);
		TextView sendto =(TextView)findViewById(R.id.sendto);
		TextView tv_count =(TextView)findViewById(R.id.tv_count);
		TextView tv_usertypes =(TextView)findViewById(R.id.tv_usertype);
		TextView tv_users =(TextView)findViewById(R.id.tv_users);
		TextView tv_stdtype =(TextView)findViewById(R.id.tv_stdtype);
		TextView tv_classes =(TextView)findViewById(R.id.tv_classes);
		TextView tv_sections =(TextView)findViewById(R.id.tv_sections);
		TextView tv_stdusers =(TextView)findViewById(R.id.tv_stdusers);
		TextView tv_new =(TextView)findViewById(R.id.tv_new);

		//Typeface
		tv_new.setTypeface(m_TypeFace);
		et_new.setTypeface(m_TypeFace);
		et_new.setFilters(new InputFilter[] { filter });
		tv_tmp.setTypeface(m_TypeFace);
		tv_msg.setTypeface(m_TypeFace);
		et_sms_desc.setTypeface(m_TypeFace);
		tv_usercount.setTypeface(m_TypeFace);
		sendto.setTypeface(m_TypeFace);
		tv_count.setTypeface(m_TypeFace);
		tv_usertypes.setTypeface(m_TypeFace);
		tv_users.setTypeface(m_TypeFace);
		tv_stdtype.setTypeface(m_TypeFace);
		tv_classes.setTypeface(m_TypeFace);
		tv_sections.setTypeface(m_TypeFace);
		tv_stdusers.setTypeface(m_TypeFace);
		button1.setTypeface(m_TypeFace);

		// Checks, in order, that a template was chosen, that a recipient group was picked and that
		// the text is non-empty, then either saves the template first or sends straight away.
		button1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if(is_msg_cheched)
				{
					if(rdbSendTo != -1)
					{

						String msg=et_sms_desc.getText().toString();

						if(msg!=null && msg.length()>0)
						{
						
							// A new template is saved under its title first; the send itself
							// happens in the save reply handler, because is_new_template is still
							// true when that reply arrives.
							if(is_new_template)
							{
								String title=et_new.getText().toString().trim();

							
								if(title!= null && title.length()!=0)
								{
									AddORUpdateSMSText(et_new.getText().toString(),msg);
								}
								else 
								{
									 new AlertClass(Communication.this).ShowToast("Please enter Title");
								}
							}
							else if(msg!=null && mesg_desc!=null && !mesg_desc.equals(msg))
							{
								is_template_modified=true;
								AddORUpdateSMSText(auto_message.getText().toString(),msg);
							}
							else if(mesg_desc.equals(msg))
							{
								is_template_modified=false;
								QuickSendSms();
							}
						}
						else
						{
							new AlertClass(Communication.this).ShowToast("Please enter Text message");
						}

					}
					else 
					{
						new AlertClass(Communication.this).ShowToast("Please select Send To");
					}
				}
				else
				{

					Toast t=Toast.makeText(Communication.this, "Please Select Template",Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER,0,0);
					t.show();
				}
			}
		});
		// Attaches the recipient radio listener; its clicks only do anything once a template has
		// been chosen.
		initializeRadioButtons();

		sidemenu();
		// Starts the start-up request chain; templates are loaded only after the credit count
		// reply arrives.
		smsCount();
	}

	/**
	 * Requests the SMS credit balance as case 9; that reply stores SMSCount and then calls
	 * getFullmessages.
	 */
	private void smsCount() 
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		// strArr[0] is the case code that onTaskComplete switches on, strArr[1] is the endpoint
		// URL built from the SettingURL setting, and strArr[2] is the parameter map's toString().
		String[] strArr = new String[3];
		strArr[0] = "9";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetSMSCount/?";
		strArr[2] = params.toString();
		setupTask(strArr);
	}	


	/**
	 * This Method is used to get the full Message templates list
	 */
	private void getFullmessages(){


		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID",PartnerID);
		params.put("AcademicYearId",AcademicYearId);
		String[] strArr = new String[3];
		// Case 5: the reply is parsed into list_messages and list_str_messages, then shown by
		// loadmessages.
		strArr[0] = "5";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"FillMessageTemplates/?";
		strArr[2] = params.toString();
		setupTask(strArr);
	}



	/**
	 * This Method is used to add new template or update existing one.
	 */
	private void AddORUpdateSMSText(String Title,String Description)
	{
		// Only null is rejected here; callers check for an empty title themselves.
		if(Title!= null && Description != null)
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PartnerID",PartnerID);
			params.put("acdemicId",AcademicYearId);
			params.put("SmsTitle",Title);
			params.put("smstypedesc",Description);
			String[] strArr = new String[3];
			strArr[0] = "31";
			strArr[1] = m_appSettings.getAppSetting("SettingURL")+"AddORUpdateSMSText/?";
			strArr[2] = params.toString();

			CoomunicationTask task = new CoomunicationTask(Communication.this,0,params
					);

			task.showProgress(true);
			task.execute(strArr[1]);

		}
		else
		{
			new AlertClass(Communication.this).ShowToast("Title and Description should not be Empty");
		}
	}

	/**
	 * This is used to getEntire school count
	 */

	private void getEntireSchoolCount()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		String[] strArr = new String[3];
		strArr[0] = "6";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetEntireSchoolCount/?";
		strArr[2] = params.toString();
		setupTask(strArr);

		CoomunicationTask task = new CoomunicationTask(Communication.this,6,params);

		task.showProgress(true);
		task.execute(strArr[1]);

	}

	/**
	 * This is to get the count of staff users of the selected user type.
	 */
	private void GetStaffUsersList(String usertype,String Staff_count)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("rdbSendTo",""+rdbSendTo);
		params.put("selectedUsers",Staff_count);
		params.put("UserType",usertype);
		String[] strArr = new String[3];
		strArr[0] = "6";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetStaffUsersList/?";
		strArr[2] = params.toString();

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6, params);
		task.showProgress(true);
		task.execute(strArr[1]);

	}

	/**
	 * This is to get the staff of selected user type
	 */
	private void GetStaffUsersByUserType(int UserType)
	{
		// Does nothing for UserType 0. Otherwise the case 7 reply builds the staff checklist and
		// hands it to load_indi_staff.
		if(UserType!=0)
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PartnerID",PartnerID);
			params.put("AcademicYearId",AcademicYearId);
			params.put("UserType",""+UserType);
			String[] strArr = new String[3];
			strArr[0] = "7";
			strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetStaffUsersByUserType/?";
			strArr[2] = params.toString();
			setupTask(strArr);

		}
	}


	/**
	 * Shows the network alert instead of queuing when NetWorkStatus reports no connection;
	 * resetTask runs before the new task is set up.
	 */
	public void setupTask(String[] strArr)
	{
		if(NetWorkStatus.getNetWorkStatus())
		{
			mAsyncTaskManager.resetTask();
			m_task = new KYCTask(getResources(),strArr);
			mAsyncTaskManager.setupTask(m_task);
		}
		else
		{
			new AlertClass(Communication.this).ShowToast(getString(R.string.netwrk_alert));
		}
	}

	/**
	 * Makes sure "Create new SMS" sits at index 0 exactly once, then rebuilds the adapter over
	 * list_str_messages, so positions in the dropdown match positions in that list.
	 */
	private void loadmessages()
	{
		if(list_str_messages!=null && !list_str_messages.contains("Create new SMS"))
		{
			list_str_messages.add(0, "Create new SMS");
		}
		else if(list_str_messages.contains("Create new SMS"))
		{
			list_str_messages.remove("Create new SMS");
			list_str_messages.add(0, "Create new SMS");
		}
		auto_message =(AutoCompleteTextView)findViewById(R.id.auto_message);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Communication.this, R.layout.spinner_row, R.id.textView1, list_str_messages);
		auto_message.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setNotifyOnChange(true);
		auto_message.setThreshold(1);
		auto_message.setSingleLine();
		auto_message.setAdapter(adapter);
		auto_message.setTypeface(m_TypeFace);
		auto_message.setTextColor(getResources().getColor(R.color.black));
		auto_message.setFocusableInTouchMode(true);
		// TYPE_NULL keeps the soft keyboard from opening, so the field works only as a picker;
		// each touch opens the dropdown.
		auto_message.setInputType(InputType.TYPE_NULL);
		auto_message.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				auto_message.showDropDown();
				return false;
			}
		});

		// Picking any entry counts as choosing a template: all recipient radios are cleared and
		// the staff panel is hidden, so recipients have to be chosen again for the new text.
		auto_message.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				is_msg_cheched=true;
				sms_title=list_str_messages.get(position);
				rb_entireschool.setChecked(false );
				rb_staff.setChecked(false);
				rb_students.setChecked(false);
				rb_batches.setChecked(false);
				ll_staff.setVisibility(LinearLayout.GONE);

				if(position!=0)
				{
					is_new_template=false;
					ll_new.setVisibility(LinearLayout.GONE);
					// The title is matched against every row, so if two templates share a title
					// the last one's text wins.
					for(HashMap<String, String> map : list_messages)
					{

						if(sms_title.equals(map.get("SMS_Type_Title")))
						{
							initializeRadioButtons();
							mesg_desc=map.get("SMS_Type_Description");
							// Replaces the literal character sequence u000a in the stored text
							// with a space before it goes into the editor.
							if(mesg_desc.contains("u000a"))
							{
								mesg_desc=mesg_desc.replace("u000a", " ");
							}
							msg_desc_size=mesg_desc.length();
							et_sms_desc.setText(mesg_desc);
							// Same segment rule as the watcher: a 200-character template shows
							// 200/160 + 1 = 2.
							int count=(mesg_desc.length()/Each_MSG)+1;
							tv_sms_count.setText("SMS Count :"+count);
						}
					}
				}
				else if(position==0)
				{
					// Entry 0 switches to new-template mode: the title row appears and both fields
					// are cleared.
					is_new_template=true;
					ll_new.setVisibility(LinearLayout.VISIBLE);
					et_new.setText("");
					et_sms_desc.setText("");
				}
			}
		});
	}

	/**
	 * This Method is to list user type
	 */
	private void LoadStaffSelecteddata()
	{

		auto_staff =(AutoCompleteTextView)findViewById(R.id.auto_staff);
		auto_staff.setText("All");
		List<String> l_staff = new ArrayList<String>();
		l_staff.add("All");
		l_staff.add("User_Admin");
		l_staff.add("User_Teacher");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Communication.this, R.layout.spinner_row, R.id.textView1, l_staff);
		adapter.notifyDataSetChanged();
		adapter.setNotifyOnChange(true);
		auto_staff.setThreshold(1);
		auto_staff.setSingleLine();
		auto_staff.setAdapter(adapter);
		auto_staff.setTypeface(m_TypeFace);
		auto_staff.setTextColor(getResources().getColor(R.color.black));
		auto_staff.setFocusableInTouchMode(true);
		auto_staff.setInputType(InputType.TYPE_NULL);
		auto_staff.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{


				auto_staff.setHint("Select");
				auto_staff.showDropDown();

				return false;
			}
		});

		auto_staff.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Any change of type drops an earlier individual selection, so the count request
				// below starts from "0".
				is_idi_staff_cheched=false;
				selected_userids="0";
				ll_indi_staff.setVisibility(LinearLayout.GONE);
				if(position==0)
				{
					ll_indi_staff.setVisibility(LinearLayout.GONE);
					Usertype=2;
				}
				else if(position==1)
				{
					Usertype=1;
					ll_indi_staff.setVisibility(LinearLayout.VISIBLE);
				}
				else if(position==2)
				{
					Usertype=6;
					ll_indi_staff.setVisibility(LinearLayout.VISIBLE);
				}

				m_StrUsertype=""+Usertype;

				GetStaffUsersList(""+Usertype,"0");
			}
		});
		GetStaffUsersList("2","0");
	}
	/**
	 * This is to load staff, can be selected SEPERATELY
	 * @param list_staff
	 * @param list_str_staff
	 */
	private void load_indi_staff(List<HashMap<String,String>> list_staff,final List<Items_Dto> list_str_staff)
	{
		auto_indi_staff =(AutoCompleteTextView)findViewById(R.id.auto_indi_staff);
		auto_indi_staff.setText("All");

		auto_indi_staff.setThreshold(1);
		auto_indi_staff.setSingleLine();
		auto_indi_staff.setTypeface(m_TypeFace);
		auto_indi_staff.setTextColor(getResources().getColor(R.color.black));
		auto_indi_staff.setFocusableInTouchMode(true);
		auto_indi_staff.setInputType(InputType.TYPE_NULL);
		auto_indi_staff.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				auto_indi_staff.setEnabled(false);
				for(Items_Dto ld:list_str_staff)
				{
				}

				// Stored in the shared dlg field so that reply handling and loadSections can
				// dismiss it later.
				dlg = new ItemsClass_Dlg(Communication.this,list_str_staff,0);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						auto_indi_staff.setEnabled(true);
					}

				});
				dlg.show();
				return false;
			}
		});
	}

	/**
	 * Case 25: the reply builds list_classes and the class checklist, then calls loadClasses.
	 */
	private void GetClasses(String m_strPartnerID)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID",m_strPartnerID);
		String[] strArr = new String[3];
		strArr[0] = "25";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"LoadClasses/?";
		strArr[2] = params.toString();
		setupTask(strArr);
	}
	/**
	 * Case 26: the reply builds the section lists and calls loadSections.
	 */
	private void getSections(String claaid)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId",claaid);
		params.put("PartnerID",PartnerID);		
		String[] strArr = new String[3];
		strArr[0] = "26";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"LoadSections/?";
		strArr[2] = params.toString();

		setupTask(strArr);	

	}
	/**
	 * Re-finds and clears the four group radios and replaces the group listener; it is run again
	 * each time a template is picked.
	 */
	private void initializeRadioButtons()
	{
		RadioGroup radio_group =(RadioGroup)findViewById(R.id.radio_group);
		rb_entireschool = (RadioButton)findViewById(R.id.rb_entireschool);
		rb_staff = (RadioButton)findViewById(R.id.rb_staff);
		rb_students = (RadioButton)findViewById(R.id.rb_students);
		rb_batches = (RadioButton)findViewById(R.id.rb_batches);

		rb_entireschool.setTypeface(m_TypeFace);
		rb_staff.setTypeface(m_TypeFace);
		rb_students.setTypeface(m_TypeFace);
		rb_batches.setTypeface(m_TypeFace);

		rb_entireschool.setChecked(false);
		rb_staff.setChecked(false);
		rb_students.setChecked(false);
		rb_batches.setChecked(false);

		radio_group.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				selected_userids="0";
				// Without a chosen template the change is undone and a toast is shown. With one,
				// the section and selection state is reset and every sub-panel hidden before the
				// picked group's panel is shown.
				if(is_msg_cheched)
				{
					sectiontype="0";
					SectionId="0";
					ll_staff.setVisibility(LinearLayout.GONE);
					ll_student.setVisibility(LinearLayout.GONE);
					ll_batches.setVisibility(LinearLayout.GONE);
					ll_indi_staff.setVisibility(LinearLayout.GONE);

					// Entire school needs no further choices, so only the school-wide count is
					// requested.
					if (checkedId == R.id.rb_entireschool) 
					{
						rdbSendTo=0;

						m_StrUsertype="-1";
						rb_entireschool.setChecked(true);
						getEntireSchoolCount();
					}
					else if(checkedId== R.id.rb_staff)
					{
						rdbSendTo=1;

						m_StrUsertype="2";
						rb_staff.setChecked(true);
						is_idi_staff_cheched=false;
						ll_staff.setVisibility(LinearLayout.VISIBLE);
						LoadStaffSelecteddata();


					}
					else if(checkedId == R.id.rb_students)
					{
						rdbSendTo=2;

						m_StrUsertype="0";
						rb_students.setChecked(true);
						ll_student.setVisibility(LinearLayout.VISIBLE);
						initializeStudentRadioButtons();
						GetClasses(PartnerID);

					}
					else if(checkedId == R.id.rb_batches)
					{

						ll_batches.setVisibility(LinearLayout.VISIBLE);
					}

				}
				else
				{
					Toast t=Toast.makeText(Communication.this, "Please Select Template",Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER,0,0);
					t.show();
					rb_entireschool.setChecked(false);
					rb_staff.setChecked(false);
					rb_students.setChecked(false);
					rb_batches.setChecked(false);
				}
			}
		});
	}

	/**
	 * Resets the student filter to day scholars and hides the section and student rows. Any later
	 * change sets Stdtype and reloads classes, so counts are fetched again under the new filter.
	 */
	private void initializeStudentRadioButtons()
	{
		RadioGroup std_rgroup = (RadioGroup)findViewById(R.id.std_rgroup);
		RadioButton std_day = (RadioButton)findViewById(R.id.std_day);
		RadioButton std_res = (RadioButton)findViewById(R.id.std_res);
		RadioButton std_both = (RadioButton)findViewById(R.id.std_both);

		std_day.setTypeface(m_TypeFace);
		std_res.setTypeface(m_TypeFace);
		std_both.setTypeface(m_TypeFace);

		std_day.setChecked(true);
		std_res.setChecked(false);
		std_both.setChecked(false);
		ll_sections.setVisibility(LinearLayout.GONE);
		ll_users.setVisibility(LinearLayout.GONE);

		std_rgroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				ll_sections.setVisibility(LinearLayout.GONE);
				ll_users.setVisibility(LinearLayout.GONE);
				if(checkedId == R.id.std_day)
				{
					Stdtype=0;

				}
				else if(checkedId == R.id.std_res)
				{
					Stdtype=1;

				}
				else if(checkedId == R.id.std_both)
				{
					Stdtype=2;

				}
				GetClasses(PartnerID);
			}
		});
	}

	/**
	 * This is to get count of students type wise
	 */
	private void GetSudentsCountByType(String selectedClasses,String CountClass,String Stdtype)
	{

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("selectedClasses", selectedClasses);
		params.put("CountClass", CountClass);
		params.put("Stdtype", Stdtype);
		String[] strArr = new String[3];
		strArr[0] = "6";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetSudentsCountByType/?";
		strArr[2] = params.toString();

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6, params);
		task.showProgress(true);
		task.execute(strArr[1]);

	}

	/**
	 * This is to get students in class wise secion wise
	 */

	private void GetSudentsCountBySectionWise(String selectedClass,String selectedSections)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("selectedClass", selectedClass);
		params.put("selectedSections", selectedSections);
		params.put("Stdtype", Stdtype+"");
		String[] strArr = new String[3];
		strArr[0] = "6";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetSudentsCountBySectionWise/?";
		strArr[2] = params.toString();

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6, params);
		task.showProgress(true);
		task.execute(strArr[1]);


	}

	/**
	 * This is to get students list by using class and section
	 * @param selectedSectionsIds
	 * @param selectedUserIds
	 */
	private void GetSudentslistByClassAndSection(String selectedSectionsIds,String selectedUserIds)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", PartnerID);
		params.put("AcademicYearId", AcademicYearId);
		params.put("selectedClassIds", classID);
		params.put("selectedSectionsIds",selectedSectionsIds );
		params.put("selectedUserIds",selectedUserIds);
		params.put("Stdtype", Stdtype+"");


		String[] strArr = new String[3];
		strArr[0] = "6";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetSudentslistByClassAndSection/?";
		strArr[2] = params.toString();

		CoomunicationTask task = new CoomunicationTask(Communication.this, 6, params);
		task.showProgress(true);
		task.execute(strArr[1]);
	}


	/**
	 * Touching the class field opens the multi-select dialog in class mode (2) instead of the
	 * dropdown. The count for all classes is requested at the end so a total shows at once.
	 */
	private void loadClasses(final List<Items_Dto> list)
	{
		auto_classes =(AutoCompleteTextView)findViewById(R.id.auto_classes);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Communication.this, R.layout.spinner_row, R.id.textView1, list_str_classes);
		auto_classes.setText("All");
		auto_classes.setThreshold(1);
		auto_classes.setSingleLine();
		auto_classes.setAdapter(adapter);
		auto_classes.setTypeface(m_TypeFace);
		auto_classes.setTextColor(getResources().getColor(R.color.black));
		auto_classes.setFocusableInTouchMode(true);
		auto_classes.setInputType(InputType.TYPE_NULL);
		auto_classes.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				auto_classes.setEnabled(false);
				for(Items_Dto ld:list)
				{
				}

				dlg = new ItemsClass_Dlg(Communication.this,list,2);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{

					@Override
					public void onDismiss(DialogInterface dialog) {
						auto_classes.setEnabled(true);

					}
				});

				dlg.show();

				return false;
			}
		});

		auto_classes.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Position 0 is "All". Any other position looks up the class by name to set
				// classID and load its sections.
				if(position >0)
				{
					String classname=list_str_classes.get(position);
					for(HashMap<String, String> h_map : list_classes)
					{
						if(classname.equals(h_map.get("ClassName")))
						{
							classID=h_map.get("ClassId");
							getSections(h_map.get("ClassId"));

						}
					}
				}
				else
				{
					GetSudentsCountByType("0","1",""+Stdtype);
				}
			}
		});
		GetSudentsCountByType("0","1",""+Stdtype);
	}
	/**
	 * Adds "All" at index 0 once and dismisses any open dialog, then shows the section picker and
	 * requests the whole-class count.
	 */
	private void loadSections(final List<Items_Dto> list)
	{
		if(list_str_sections!=null && !list_str_sections.contains("All"))
		{
			list_str_sections.add(0, "All");
		}
		if(dlg != null)
		{
			dlg.dismiss();
		}

		ll_sections.setVisibility(LinearLayout.VISIBLE);
		auto_Sections =(AutoCompleteTextView)findViewById(R.id.auto_Sections);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Communication.this, R.layout.spinner_row, R.id.textView1, list_str_sections);
		auto_Sections.setText("All");

		auto_Sections.setThreshold(1);
		auto_Sections.setSingleLine();
		auto_Sections.setAdapter(adapter);
		auto_Sections.setTypeface(m_TypeFace);
		auto_Sections.setTextColor(getResources().getColor(R.color.black));
		auto_Sections.setFocusableInTouchMode(true);
		auto_Sections.setInputType(InputType.TYPE_NULL);
		auto_Sections.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				auto_Sections.showDropDown();
				return false;
			}
		});

		auto_Sections.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// SectionId is cleared before the search, so it stays empty if no row name
				// matches.
				String sectionName=list_str_sections.get(position);
				SectionId="";
				for(HashMap<String, String> hmap : list_sections)
				{
					// Each row visited sets sectiontype from the clicked position (1 gives "1",
					// later ones give "2"), and the row whose name matches loads that section's
					// students as case 29.
					if(position> 0)
					{
						if(sectionName.equals(hmap.get("SectionName")))
						{
							SectionId=hmap.get("SectionId");
							GetStudentsData((hmap.get("SectionId")));
						}

						if(position==1)
						{
							sectiontype="1";
						}
						else
						{
							sectiontype="2";
						}
					}
					else if(position==0)
					{
						sectiontype="0";
						SectionId="0";
						ll_users.setVisibility(LinearLayout.GONE);
						GetSudentsCountBySectionWise(classID,"0");
					}
				}
			}
		});
		GetSudentsCountBySectionWise(classID,"0");
	}
	/**
	 * Shows the student row, clears individual picks, adds "All" to the name list once and filters
	 * the dialog's list by Stdtype before wiring the student picker.
	 */
	private void loadStudents(final List<Items_Dto> list)
	{
		ll_users.setVisibility(LinearLayout.VISIBLE);
		selected_userids="0";
		if(list_str_students!=null && !list_str_students.contains("All"))
		{
			list_str_students.add(0, "All");
		}

		// Stdtype 0 keeps rows whose type is DAY SCHOLAR and 1 keeps RESIDENTIAL, both
		// case-insensitive; 2 keeps every row.
		for (int i=0;i<list.size();i++)
		{
			String Studenttype=list.get(i).getStudentType();

			if(Stdtype==0)
			{
				if(!Studenttype.equalsIgnoreCase("DAY SCHOLAR"))
				{
					// Stepping i back after a removal checks the element that moved into slot i.
					// With [RESIDENTIAL, DAY SCHOLAR] and Stdtype 0, row 0 is removed, i becomes
					// -1 then 0, and the day scholar is kept.
					list.remove(i);
					i--;
				}
			}
			else if(Stdtype==1)
			{
				if(!Studenttype.equalsIgnoreCase("RESIDENTIAL"))
				{
					list.remove(i);
					i--;
				}
			}
			else if(Stdtype==2)
			{
				
			}
			
		}


		auto_students =(AutoCompleteTextView)findViewById(R.id.auto_students);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Communication.this, R.layout.spinner_row, R.id.textView1, list_str_students);
		auto_students.setText("All");

		auto_students.setThreshold(1);
		auto_students.setSingleLine();
		auto_students.setAdapter(adapter);
		auto_students.setTypeface(m_TypeFace);
		auto_students.setTextColor(getResources().getColor(R.color.black));
		auto_students.setFocusableInTouchMode(true);
		auto_students.setInputType(InputType.TYPE_NULL);
		auto_students.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				auto_students.setEnabled(false);
				for(Items_Dto ld:list)
				{
				}
				
				// Opens the dialog in student mode (3) over the filtered list.
				dlg = new ItemsClass_Dlg(Communication.this,list,3);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{


					@Override
					public void onDismiss(DialogInterface dialog)
					{
						auto_students.setEnabled(true);

					}

				});

				dlg.show();
				return false;
			}

		});

		auto_students.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// "All" requests the whole-section list; otherwise the id of each student whose
				// name matches is sent.
				String studentname=list_str_students.get(position);
				if(position==0)
				{
					GetSudentslistByClassAndSection(SectionId,"0");
				}
				else
				{
					for(HashMap<String, String> h_map : list_students)
					{

						if(h_map.get("StudentName").equals(studentname))
						{
							GetSudentslistByClassAndSection(SectionId,h_map.get("UserID"));
						}

					}
				}
			}
		});
		// Requests the whole-section student count as soon as the picker is built.
		GetSudentslistByClassAndSection(SectionId,"0");
	}

	/**
	 * Case 29: the reply builds the student lists, including StudentType, and calls loadStudents.
	 */
	private void GetStudentsData(String m_strSectionID)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId",classID);
		params.put("SectionId",m_strSectionID);
		params.put("PartnerID",PartnerID);
		params.put("AcademicYearID",AcademicYearId);
		String[] strArr = new String[3];
		strArr[0] = "29";
		strArr[1] = m_appSettings.getAppSetting("SettingURL")+"GetStudentByClass/?";
		strArr[2] = params.toString();	
		setupTask(strArr);
	}


	/**
	 * Parses the stored counts, builds the class and section scope for the chosen group, and sends
	 * only when the credit check passes.
	 */
	private void QuickSendSms()
	{

		int CountClass=-1;
		int CountSections=-1;

		if(SMSCount!=null && usercount!=null)
		{
			// Integer.parseInt throws NumberFormatException if either stored value is not a plain
			// integer.
			total_sms=Integer.parseInt(SMSCount);
			total_users = Integer.parseInt(usercount);
		}

		HashMap<String, String> params = new HashMap<String, String>();
		String msg=et_sms_desc.getText().toString();

		if(msg!=null && msg.length()>0)
		{
			if(msg.contains("%") ||msg.contains("&")||msg.contains("?"))
			{
				// Every "%" is removed from the text before it is sent.
				msg=msg.replace("%", "");
			}
			

			// Entire school and staff sends ignore class and section, so both are forced to "0".
			if(rdbSendTo==1 ||rdbSendTo==0)
			{
				classID="0";
				SectionId="0";
			}
			else if(rdbSendTo==2)
			{
				// CountClass is the number of comma-separated class ids: "12,15" gives 2, and the
				// default "0" gives 1.
				String [] clsids=classID.split(",");
				CountClass=clsids.length;
				if((SectionId!=null && !SectionId.equals("0")) && (!SectionId.equals("")))
				{
					if(SectionId.contains(","))
					{
						SectionId=SectionId.substring(0,SectionId.lastIndexOf(","));
					}

					String[] sections=SectionId.split(",");
					CountSections=sections.length;
				}
				else
				{
					SectionId="0";
					CountSections=1;
				}
			}
			

			
				params.put("PartnerID",PartnerID);
				params.put("AcademicYearID",AcademicYearId);
				params.put("selectedClasses",classID);
				params.put("rdbSendTo",""+rdbSendTo);
				params.put("UserType",""+m_StrUsertype);
				params.put("CountClass",String.valueOf(CountClass));
				params.put("selectedSections",SectionId);
				params.put("CountSections",""+CountSections);
				params.put("Stdtype",""+Stdtype);
				params.put("selectedUsers",selected_userids);
				// The message text is sent with one leading space.
				params.put("SMSText"," "+msg);


				String[] strArr = new String[3];
				strArr[0] = "30";
				strArr[1] = m_appSettings.getAppSetting("SettingURL")+"QuickSendSms/?";
				strArr[2] = params.toString();

				AuditLog.AuditLogWriter("","", "Service URL : ", strArr[1]);

				
				// Sends only when credits are non-zero and larger than the recipient count; 500
				// credits with 320 users sends, while 300 credits with 320 users shows the
				// low-credit alert.
				if(total_sms!=0 && total_sms>total_users)
				{
					// Code 1 routes the send result to the ncase 1 branch of
					// onTaskComplete(String,int).
					CoomunicationTask task = new CoomunicationTask(Communication.this, 1, params);
					task.showProgress(true);
					task.execute(strArr[1]);
				}
				else
				{
					new AlertClass(Communication.this).showAlert("", "\"Your SMS credits were low. Please add sms Credits\"");
				}
			
		}
		else
		{
			new AlertClass(Communication.this).ShowToast("Please Select Template");
		}

	}



	/**
	 * Handles KYCTask results: a cancelled task shows a toast, and any other result is normalised
	 * by convertStandardJSONString and dispatched on the task's case code.
	 */
	public void onTaskComplete(TaskBase<?, ?> task)
	{
		if(task.isCancelled())
		{
			new AlertClass(Communication.this).ShowToast(getString(R.string.task_cancelled));
		}
		else
		{
			try
			{
				// The case is read from the task that completed, which may have been retained
				// across a configuration change.
				int nCase = ((KYCTask) task).m_nCase;
				String strResult  = m_appSettings.convertStandardJSONString(task.get().toString());
				

				// For the template list only, three fixed literal sequences are rewritten in the
				// raw reply before it is checked as JSON.
				if(nCase==5)
				{
					String ss="\"This is test's message & the total marks are 100/250 and percentage is 30%\"";
					String Stringnew="This is test's message & the total marks are 100/250 and percentage is 30%";

					String aa="-'\":;";
					String aa_new="";

					String bb="{}[]\"";
					String bb_new="\"{}[]\"";

					if(strResult.contains(ss))
					{
						strResult=strResult.replace(ss, Stringnew);
					}
					if(strResult.contains(aa))
					{
						strResult=strResult.replace(aa, aa_new);
					}

					if(strResult.contains(bb))
					{
						strResult=strResult.replace(bb, bb_new);
					}
				}

				

				// Whatever selection dialog is still open is closed when any reply arrives.
				if(dlg != null)
					dlg.dismiss();

				System.out.println("RESPONSE "+strResult);
				// An empty reply shows the server-problem alert. Valid JSON goes to the case
				// branches. Invalid JSON gets special handling only for case 5; for any other case
				// the raw text is shown.
				if(strResult==null || strResult.equalsIgnoreCase(""))
				{
					new AlertClass(Communication.this).showAlert("", getString(R.string.txt_server_problem));
				}
				else if(m_appSettings.isJSONValid(strResult))
				{
					JSONObject jObj = new JSONObject(strResult);
					if(nCase ==5)
					{
						// The title list is rebuilt and the row list cleared together, so titles
						// and rows come from the same reply.
						list_str_messages= new ArrayList<String>();
						if(list_str_messages!=null)
							list_str_messages.clear();
						if(list_messages!=null)
							list_messages.clear();

						// Every key of every row is copied as a string; a row without
						// SMS_Type_Title throws and ends in the catch below.
						JSONArray jArr = jObj.getJSONArray("Table");
						for(int i =0 ;i<jArr.length(); i++)
						{
							HashMap<String, String> m_hshMap = new HashMap<String, String>();
							JSONObject jsonObj = jArr.getJSONObject(i);
							Iterator<String> itr = jsonObj.keys();
							while (itr.hasNext())
							{
								String strKey = itr.next();
								String strValue = jsonObj.getString(strKey);
								m_hshMap.put(strKey,strValue);
							}
							list_messages.add(m_hshMap);
							list_str_messages.add(jsonObj.getString("SMS_Type_Title"));
						}

						if(list_str_messages!=null && list_str_messages.size()>0)
						{
							loadmessages();
						}
					}


				

					else if(nCase==31)
					{
						if(is_new_template)
						{
							is_new_template=false;
							ll_new.setVisibility(LinearLayout.GONE);
							QuickSendSms();
						}

						if(is_template_modified)
						{
							is_template_modified=false;
							QuickSendSms();
						}
					}

					
					else if(nCase==9)
					{
						// Reads the credit balance from the first row of Table1, then requests the
						// templates, which orders the start-up chain.
						JSONArray jArr = jObj.getJSONArray("Table1");
						SMSCount=jArr.getJSONObject(0).getString("SMSCount");
						getFullmessages();
					}
					else if(nCase ==6)
					{
						JSONArray jArr = jObj.getJSONArray("Table1");
						ll_usercount.setVisibility(LinearLayout.VISIBLE);
						tv_usercount.setText(jArr.getJSONObject(0).getString("Usercount"));
						usercount=jArr.getJSONObject(0).getString("Usercount");

						// Staff types 1 and 6 also load the individual staff list, unless a dialog
						// selection was already confirmed.
						if((Usertype==1 ||Usertype==6) && !is_idi_staff_cheched)
						{
							GetStaffUsersByUserType(Usertype);
						}
					}
					else if(nCase==7)
					{
						// Builds the staff checklist with every row unchecked; an empty table
						// opens no picker.
						JSONArray jArr = jObj.getJSONArray("Table");
						List<HashMap<String, String>> list_staff =new ArrayList<HashMap<String,String>>();
						List<Items_Dto> list_str_staff = new ArrayList<Items_Dto>();
						if(list_str_staff != null)
							list_str_staff.clear();
						if(list_staff !=null)
							list_staff.clear();


						for(int i = 0 ;i<jArr.length();i++)
						{
							JSONObject jsonObj = jArr.getJSONObject(i);
							HashMap<String, String> h_map = new HashMap<String, String>(); 
							Iterator<String> itr = jsonObj.keys();
							while(itr.hasNext())
							{
								String StrKey = itr.next();
								String strValue =jsonObj.getString(StrKey);
								h_map.put(StrKey,strValue);
							}
							list_staff.add(h_map);
							Items_Dto dto = new Items_Dto();
							dto.setUsename(jsonObj.getString("Name"));
							dto.setUserid(jsonObj.getString("UserID"));
							dto.setCheched(false);
							list_str_staff.add(dto);
						}
						if(list_str_staff!=null && list_str_staff.size()>0)
							load_indi_staff(list_staff,list_str_staff);

					}
					else if(nCase ==25)
					{
						JSONArray jArr = jObj.getJSONArray("Table1");
						list_classes = new ArrayList<HashMap<String,String>>();
						list_str_classes = new ArrayList<String>();
						// "All" goes in first, so each class name in list_str_classes sits one
						// place after its row in list_classes.
						list_str_classes.add("All");
						List<Items_Dto> list= new ArrayList<Items_Dto>();

						for(int i =0 ;i<jArr.length(); i++)
						{
							HashMap<String, String> h_map = new HashMap<String,String>();
							JSONObject jsonObj = jArr.getJSONObject(i);
							Iterator<String> itr = jsonObj.keys();
							while(itr.hasNext())
							{
								String strkey = itr.next();
								String strvalue = jsonObj.getString(strkey);
								h_map.put(strkey,strvalue);
							}
							list_classes.add(h_map);
							list_str_classes.add(jsonObj.getString("ClassName"));
							Items_Dto dto = new Items_Dto();
							dto.setUsename(jsonObj.getString("ClassName"));
							dto.setUserid(jsonObj.getString("ClassId"));
							dto.setCheched(false);
							list.add(dto);
						}
						if(list_str_classes!=null && list_str_classes.size()>0)
						{
							loadClasses(list);
						}

					}

					else if(nCase==26)
					{
						list_sections = new ArrayList<HashMap<String,String>>();
						list_str_sections = new ArrayList<String>();
						JSONArray jArr = jObj.getJSONArray("Table1");
						List<Items_Dto> list = new ArrayList<Items_Dto>();
						for(int i =0 ;i<jArr.length(); i++)
						{
							HashMap<String, String> m_hshMap = new HashMap<String, String>();
							JSONObject jj = jArr.getJSONObject(i);
							Iterator<String> itr = jj.keys();
							while(itr.hasNext())
							{
								String key = itr.next();
								String value = jj.getString(key);
								m_hshMap.put(key,value);
							}
							list_sections.add(m_hshMap);
							list_str_sections.add(jj.getString("SectionName"));
							Items_Dto dto = new Items_Dto();
							dto.setCheched(false);
							dto.setUsename(jj.getString("SectionName"));
							dto.setUserid(jj.getString("SectionId"));
							list.add(dto);
						}
						if(list_str_sections!=null && list_str_sections.size()>0)
						{
							loadSections(list);

						}
					}

					else if(nCase==29)
					{
						JSONArray jArr = jObj.getJSONArray("Table1");
						list_students= new ArrayList<HashMap<String,String>>();
						list_str_students = new ArrayList<String>();
						List<Items_Dto> list = new ArrayList<Items_Dto>();
						for(int i =0 ;i<jArr.length(); i++)
						{
							HashMap<String, String> m_hshMap = new HashMap<String, String>();
							JSONObject jj = jArr.getJSONObject(i);
							Iterator<String> itr = jj.keys();
							while(itr.hasNext())
							{
								String key = itr.next();
								String value = jj.getString(key);
								m_hshMap.put(key,value);
							}
							list_students.add(m_hshMap);
							list_str_students.add(jj.getString("StudentName"));
							Items_Dto dto = new Items_Dto();
							dto.setUsename(jj.getString("StudentName"));
							dto.setUserid(jj.getString("UserID"));
							dto.setStudentType(jj.getString("StudentType"));
							dto.setCheched(false);
							list.add(dto);
						}
						if(list_str_students!=null && list_str_students.size()>0)
						{
							loadStudents(list);
						}
					}
					else if(nCase ==30)
					{
						JSONArray jArr = jObj.getJSONArray("Table1");
						// After the send result, the counter is reset and the count row hidden
						// before the status dialog opens.
						tv_sms_count.setText("SMS Count :0");
						ll_usercount.setVisibility(LinearLayout.GONE);
						AuditLog.AuditLogWriter("","", "Service response : ", strResult);

						exitAlert(jArr.getJSONObject(0).getString("status"));
					}

				}

				else if(nCase==5)
				{
					// When the reply equals this exact text an alert says no templates exist;
					// either way the picker is reset to hold only the create entry.
					String ss="{\"Table\" : ]}";
					if(strResult.equalsIgnoreCase(ss))
					{
						new AlertClass(Communication.this).showAlert("", "No templates Found");
					}
					list_str_messages= new ArrayList<String>();
					if(list_str_messages!=null)
					{
						 list_str_messages.clear();
					}
					
					loadmessages();
				}
				else
				{
					new AlertClass(Communication.this).showAlert("", strResult);
				}
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}



		}
	}

	/**
	 * This is for showing side menu items
	 */


	private void sidemenu() 
	{
		mDrawerGarment = new DrawerGarment(this,R.layout.menuslide);
		ListView listView_slider = (ListView)findViewById(R.id.list1);

		List<String> strMenuItems =new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();

		strMenuItems.add(getString(R.string.txt_dash_ev));
		menuIcons.add(R.drawable.events_ic);
		strMenuItems.add(getString(R.string.txt_dash_fm));
		menuIcons.add(R.drawable.fee_ic);
		strMenuItems.add(getString(R.string.txt_dash_ma));
		menuIcons.add(R.drawable.my_account_ic);
		strMenuItems.add(getString(R.string.communication));
		menuIcons.add(R.drawable.comunication_32x32);
		strMenuItems.add(getString(R.string.analytics));
		menuIcons.add(R.drawable.analytics);
		strMenuItems.add(getString(R.string.transport));
		menuIcons.add(R.drawable.transport_32x32);
		strMenuItems.add(getString(R.string.txt_dash_lg));
		menuIcons.add(R.drawable.logout_ic);

		listView_slider.setAdapter(new ImageAndTextAdapter(this, R.layout.custom_listview , strMenuItems, menuIcons)); 
		listView_slider.setOnItemClickListener(new ClickItemListener(Communication.this,false,mDrawerGarment,100,"Communication"));


		// The menu icon is found inside the header view of the tab bar.
		ImageView btnSlide = (ImageView)((ViewGroup)findViewById(R.id.tabBar).findViewById(R.id.header)).findViewById(R.id.menu); 
		TextView tv_menu =(TextView)findViewById(R.id.options);
		tv_menu.setTypeface(m_TypeFace);
		TextView tv_title =(TextView)findViewById(R.id.title);
		tv_title.setText(getString(R.string.communication));
		tv_title.setTypeface(m_TypeFace);
		ImageView iv_home =(ImageView)findViewById(R.id.home);
		iv_home.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View arg0) 
			{

				// Home closes this screen with a slide-out animation.
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		btnSlide.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				mDrawerGarment.openDrawer();
			}
		});	
	}



	/**
	 * This is Exit Alert
	 * @param msg
	 */

	public void exitAlert(final String msg)
	{

		String msg_tmp,displayMsg;
		String Title="";

		if(msg.contains("<?xml") || msg.contains("<?xml version"))
		{
			msg_tmp="Server Problem! try later";
		}
		else
		{
			msg_tmp=msg;
		}

		if(msg.contains("resolve") || msg.contains("host") || msg.contains("timed out") || msg.contains("timedout"))
		{
			msg_tmp="Server Problem! try later";
		}

		if(msg.contains("<!DOCTYPE html"))
		{
			displayMsg="Server Problem! try later";
		}
		else
		{
			displayMsg=msg_tmp;
		}

		// Because the dialog cannot be cancelled and ignores outside touches, OK is the only way
		// to close it.
		final Dialog dialog =  new Dialog(this,R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater =(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_alert,null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		TextView tv_Title =(TextView)dialog.findViewById(R.id.textView3);
		tv_Title.setText(Title);
		tv_Title.setVisibility(View.GONE);
		tv_Title.setTypeface(m_TypeFace);
		TextView tv_Msg =(TextView)dialog.findViewById(R.id.textView1);
		tv_Msg.setText(displayMsg);
		tv_Msg.setTypeface(m_TypeFace);
		TextView tv_Ok = (TextView)dialog.findViewById(R.id.textView2);
		tv_Ok.setText(getResources().getString(R.string.common_ok).toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		tv_Ok.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// OK restarts this activity and finishes the current one, so the form comes back
				// empty and the credit count is fetched again.
				dialog.dismiss();
				startActivity(new Intent(Communication.this,Communication.class));
				finish();   

			}
		});
		dialog.show();
	}

	/**
	 * Shared by the message and title fields. Returning "" drops an insertion and null accepts it
	 * unchanged; an insertion is dropped when its whole text occurs inside the blocked set, as
	 * with a typed "&".
	 */
	public static InputFilter filter = new InputFilter() 
	{
		public CharSequence filter(CharSequence source, int start, int end,Spanned dest, int dstart, int dend) 
		{
			String blockCharacterSet = "&%?\""; 
			if (source != null && blockCharacterSet.contains(("" + source))) 
			{
				return "";
			}
			return null;
		}
	};


	/**
	 * Back runs GoBack and then returns the platform's result; other keys return false without
	 * calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isConsumed =false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// code for onBackPressed
			GoBack();
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

	/**
	 * Marks the result cancelled before finishing, so a caller waiting for a result sees
	 * RESULT_CANCELED.
	 */
	public void GoBack(){
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}



	/**
	 * Handles CoomunicationTask replies: ncase 1 is the send result from QuickSendSms, ncase 0 a
	 * template save, and ncase 6 a recipient count.
	 */
	@Override
	public void onTaskComplete(String response, int ncase) throws JSONException, Exception
	{
		String strResult  = m_appSettings.convertStandardJSONString(response);

		if(strResult==null || strResult.equalsIgnoreCase(""))
		{
			new AlertClass(Communication.this).showAlert("", getString(R.string.txt_server_problem));
		}
		else if(m_appSettings.isJSONValid(strResult))
		{
			JSONObject jObj = new JSONObject(strResult);
			if(ncase==1)
			{
				JSONArray jArr = jObj.getJSONArray("Table1");
				tv_sms_count.setText("SMS Count :0");
				ll_usercount.setVisibility(LinearLayout.GONE);
				AuditLog.AuditLogWriter("","", "Service response : ", strResult);

				exitAlert(jArr.getJSONObject(0).getString("status"));
			}
			else if(ncase==0)
			{
				if(is_new_template)
				{
					is_new_template=false;
					ll_new.setVisibility(LinearLayout.GONE);
					QuickSendSms();
				}

				if(is_template_modified)
				{
					is_template_modified=false;
					QuickSendSms();
				}
			}

			else if(ncase==6)
			{
				JSONArray jArr = jObj.getJSONArray("Table1");
				ll_usercount.setVisibility(LinearLayout.VISIBLE);

				tv_usercount.setText(jArr.getJSONObject(0).getString("Usercount"));
				usercount=jArr.getJSONObject(0).getString("Usercount");

				if((Usertype==1 ||Usertype==6) && !is_idi_staff_cheched)
				{
					GetStaffUsersByUserType(Usertype);
				}
			}
		}

		else if(ncase==0)
		{
			if(is_new_template)
			{
				is_new_template=false;
				ll_new.setVisibility(LinearLayout.GONE);
				QuickSendSms();
			}

			if(is_template_modified)
			{
				is_template_modified=false;
				QuickSendSms();
			}
		}
		else
		{
			new AlertClass(Communication.this).showAlert("", strResult);
		}

	}

	/**
	 * Dialog for writing a title and text: on click it appends them to the local template lists
	 * and then saves them through AddORUpdateSMSText.
	 */
	class Createmsg extends Dialog implements android.view.View.OnClickListener
	{
		EditText title,msg;

		public Createmsg(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.create_newsms);
			Button btn= (Button)findViewById(R.id.btn_create);
			title = (EditText)findViewById(R.id.c_title);
			msg = (EditText)findViewById(R.id.c_message);

			title.setTypeface(m_TypeFace);
			msg.setTypeface(m_TypeFace);

			btn.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) 
		{
			String tt=title.getText().toString();
			String message= msg.getText().toString();

			// Both values come from getText().toString(), so empty fields still pass this test and
			// are added.
			if(tt != null && message!= null)
			{
				list_str_messages.add(tt);

				HashMap<String, String> m_hshMap = new HashMap<String, String>();
				m_hshMap.put("SMS_Type_Title",tt);
				m_hshMap.put("SMS_Type_Description",message);
				if(list_messages!=null)
					list_messages.add(m_hshMap);
			}

			// Clearing this flag means the save reply sends only if is_new_template is already
			// set.
			is_template_modified=false;

			AddORUpdateSMSText(tt,message);
			dismiss();
		}
	}

	/**
	 * Row model for the multi-select dialog: display name, an id that is a user, class or section
	 * id depending on the mode, the student type, and the checked state toggled by the dialog.
	 */
	class Items_Dto
	{
		String username,userid,StudentType;
		boolean cheched;

		public String getStudentType() {
			return StudentType;
		}
		public void setStudentType(String studentType) {
			StudentType = studentType;
		}
		public String getUsename() {
			return username;
		}
		public void setUsename(String usename) {
			this.username = usename;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		public boolean isCheched() {
			return cheched;
		}
		public void setCheched(boolean cheched) {
			this.cheched = cheched;
		}
	}


	/**
	 * The selection dialog opened last; reply handling and loadSections dismiss it through this
	 * field.
	 */
	ItemsClass_Dlg dlg;
	/**
	 * Multi-select checklist with an "All" header row. selectiontype chooses the mode: 0 staff, 1
	 * sections, 2 classes, 3 students.
	 */
	private class ItemsClass_Dlg extends Dialog implements android.view.View.OnClickListener
	{
		public ItemsClassAdapter adapter;
		Context ctx =Communication.this;
		List<Items_Dto> list;
		int selectiontype=0;

		public ItemsClass_Dlg(Context context,List<Items_Dto> list,int selectiontype) {
			super(context);
			this.list=list;
			this.selectiontype=selectiontype;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.all_type_selection_list);
			ListView lv = (ListView) findViewById(R.id.dlg_list);

			View vi =((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multi_select_item,null);
			adapter = new ItemsClassAdapter(list,selectiontype);
			lv.addHeaderView(vi);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{

					// Tapping the header closes the dialog and requests the all-items count or
					// list for the current mode.
					if(position==0)
					{
						dismiss();
						if(selectiontype==0)
						{
							GetStaffUsersList(""+Usertype,"0");
						}
						else if(selectiontype==1)
						{
							GetSudentsCountBySectionWise(classID,"0");
						}
						else if(selectiontype==2)
						{
							GetSudentsCountByType("0","1",""+Stdtype);
						}
						else if(selectiontype==3)
						{
							GetSudentslistByClassAndSection(SectionId,"0");
						}
					}
					else
					{
						// the header view takes list position 0
						if(list.get(position - 1).isCheched())
						{
							list.get(position - 1).setCheched(false);
						}
						else
						{
							list.get(position - 1).setCheched(true);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});

			Button btn = (Button)findViewById(R.id.dlg_btn);
			TextView all =(TextView)vi.findViewById(R.id.user_name);
			all.setText("All");
			btn.setTypeface(m_TypeFace);
			all.setTypeface(m_TypeFace);
			CheckBox chkbox=(CheckBox)vi.findViewById(R.id.chkbox);
			btn.setOnClickListener(this);
			all.setOnClickListener(this);
			chkbox.setOnClickListener(this);
		}

		/**
		 * Confirming joins the checked ids and names with trailing commas; ids 11 and 14 give
		 * "11,14,", trimmed to "11,14" before use.
		 */
		@Override
		public void onClick(View v) 
		{
			if(v.getId()==R.id.dlg_btn)
			{
				String userids="";
				String username="";
				int count=0;
				dismiss();
				// Set in every mode; it stops the next count reply from reloading the staff list.
				is_idi_staff_cheched=true;

				for(Items_Dto dto:list)
				{
					if(dto.isCheched())
					{
						userids=userids.concat(dto.getUserid()+",");
						username=username.concat(dto.getUsename()+",");
						count++;
					}
				}
				if(count>0)
				{
					if(selectiontype==0)
					{
						auto_indi_staff.setText(username);
						if(userids.contains(","))
						{
							userids=userids.substring(0,userids.lastIndexOf(","));
						}
						selected_userids=userids;

						GetStaffUsersList(""+Usertype,userids);
					}

					else if(selectiontype==1)
					{
						// One section becomes SectionId and loads its students; more than one only
						// updates the count, and SectionId keeps its earlier value.
						if(count==1)
						{
							userids=userids.substring(0,userids.lastIndexOf(","));
							SectionId=userids;
							GetStudentsData(SectionId);
						}
						else if(count >1)
						{
							userids=userids.substring(0,userids.lastIndexOf(","));
							GetSudentsCountBySectionWise(classID,userids);
						}
					}
					else if(selectiontype==2)
					{

						auto_classes.setText(username);
						ll_users.setVisibility(LinearLayout.GONE);

						// One class becomes classID and loads its sections; several classes become
						// a comma-separated classID, the sections row is hidden and only counts by
						// type are requested.
						if(count==1)
						{
							userids=userids.substring(0,userids.lastIndexOf(","));
							classID=userids;
							getSections(userids);
						}
						else
						{
							ll_sections.setVisibility(LinearLayout.GONE);
							userids=userids.substring(0,userids.lastIndexOf(","));
							classID=userids;
							GetSudentsCountByType(userids,""+count,""+Stdtype);
						}
					}
					else if(selectiontype==3)
					{
						auto_students.setText(username);
						userids=userids.substring(0,userids.lastIndexOf(","));
						selected_userids=userids;

						GetSudentslistByClassAndSection(SectionId,userids);
					}

				}
				else
				{
					// With nothing checked the picker text goes back to "All" and no request is
					// sent.
					selected_userids="0";

					if(selectiontype==0)
					{
						auto_indi_staff.setText("All");
					}

					else if(selectiontype==1)
					{
					}
					else if(selectiontype==2)
					{
						auto_classes.setText("All");
					}
					else if(selectiontype==3)
					{
						auto_students.setText("All");
					}
				}
			}
			else if(v.getId()==R.id.user_name||v.getId()==R.id.chkbox)
			{
				dismiss();
				if(selectiontype==0)
				{
					auto_indi_staff.setText("All");
					GetStaffUsersList(""+Usertype,"0");	
				}
				else if(selectiontype==1)
				{
					GetSudentsCountBySectionWise(classID,"0");	
				}
				else if(selectiontype==2)
				{
					ll_users.setVisibility(LinearLayout.GONE);
					auto_classes.setText("All");
					GetSudentsCountByType("0","1",""+Stdtype);	
				}
				else if(selectiontype==3)
				{
					auto_students.setText("All");
					GetSudentslistByClassAndSection(SectionId,"0");	
				}
			}
		}
	}

	/**
	 * Adapter for the dialog's checklist; the dialog reads rows straight from the list by
	 * position, so getItem and getItemId return placeholders.
	 */
	class ItemsClassAdapter extends BaseAdapter
	{
		List<Items_Dto> list;
		Boolean[] chk;
		int selectiontype;
		public ItemsClassAdapter(List<Items_Dto> list,int selectiontype) 
		{
			this.list=list;
			this.selectiontype=selectiontype;
			chk = new Boolean[list.size()];
		}

		@Override
		public int getCount() 
		{
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses rows through a ViewHolder and re-binds the name, checked state and click listener
		 * on each call, so a recycled row always toggles the item at its current position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			if(v == null)
			{
				Context contx = parent.getContext();
				holder = new ViewHolder(); 
				v = ((LayoutInflater)contx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multi_select_item, parent, false);
				holder.username =(TextView)v.findViewById(R.id.user_name);
				holder.chkbox =(CheckBox)v.findViewById(R.id.chkbox);
				holder.username.setTypeface(m_TypeFace);
				v.setTag(holder);
			}	
			else
				holder =(ViewHolder) v.getTag();


			final int pos =position;
			holder.username.setText(list.get(pos).getUsename());
			holder.chkbox.setChecked(list.get(pos).isCheched());
			holder.chkbox.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					// Flips the same checked flag that a row tap flips, then refreshes the list so
					// the checkbox redraws.
					if(list.get(pos).isCheched())
					{
						list.get(pos).setCheched(false);
					}
					else
					{
						list.get(pos).setCheched(true);
					}
					ItemsClassAdapter.this.notifyDataSetChanged();
				}
			});

			return v;
		}

		class ViewHolder
		{
			TextView username;
			CheckBox chkbox;
		}
	}

}
