/*
 * Shows the signed-in user's feedback entries in a list and builds the side-menu for this screen.
 * onCreate reads the user, partner and academic-year settings and calls FeedBack, which hands a
 * case-7 request to a KYCTask through AsyncTaskManager. onTaskComplete turns the JSON "Table" rows
 * into pipe-joined strings in m_lstValues, the one list shared by ListAdapter, the row click
 * handler and showDetailsPopup. The add button opens AddFeedback for a result: result code 1
 * fetches the list again and result code 2 closes this screen as well. Menu entries come from a
 * per-user module string that is parsed by getUserModules.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Feedback extends Activity implements ITaskCompleteListener 
{
	AppSettings m_appSettings;
	String m_strURL,m_strFeedBackURL;
	ListView m_lvFeedback;
	ListAdapter m_Adapter;
	/**
	 * Each entry has the form Id|ComplaintDescription|CreatedDate|Status|Remarks, built in
	 * onTaskComplete and split again by ListAdapter.getView and the row click handler.
	 */
	List<String> m_lstValues;
	AlertClass m_alert;
	private String m_strUserName,m_strPartnerID,m_strAcademicYearID;
	AsyncTaskManager mAsyncTaskManager = null;
	Typeface m_TypeFace;
	private DrawerGarment mDrawerGarment;
	/**
	 * Holds the date the picker uses. month is zero-based, as in Calendar, so it can index months
	 * and monthsNumeric directly.
	 */
	private int year,month,day;
	private SimpleDateFormat df;
	TextView m_tv_date;
	String m_strDate  = "";
	static final int DATE_PICKER_ID = 1111;
	KYCTask m_task ;
	/**
	 * Set to true just before a fetch started from the date picker and reset in onTaskComplete, so
	 * a second date pick can't start another fetch while one is running.
	 */
	boolean b_RecordsFetched  =false; 
	Dialog m_listDialog;
	/**
	 * Short month names used for the date shown on screen and for the "dd MMM yyyy" text that
	 * onCreateDialog parses back into a date.
	 */
	String[] months = new String[] {
		     "Jan", "Feb", "Mar", "Apr", "May", "Jun",
		     "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Zero-padded month numbers used to build m_strDate as day/MM/yy in pickerListener.
	 */
	String[]  monthsNumeric = new String[] {
		     "01", "02", "03", "04", "05", "06",
		     "07", "08", "09", "10", "11", "12" };
	List<String> m_LstUserModules;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		TextView tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText(getString(R.string.feedback));
		m_lvFeedback = (ListView)findViewById(R.id.listView1);
		m_lstValues = new ArrayList<String>();
		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		
		m_tv_date = (TextView) findViewById(R.id.tv_date);
		
		m_alert  =new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept through onRetainNonConfigurationInstance, so a fetch that is
		// still running when the screen is recreated still delivers its result here.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		Calendar c = Calendar.getInstance();
		  // Gives a two-digit day, a short month name and a four-digit year. The same value is
		  // shown again by onActivityResult.
		  df = new SimpleDateFormat("dd-MMM-yyyy");
		 m_strDate  =df.format(c.getTime());
		 m_tv_date.setText(m_strDate);
		 year  = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day   = c.get(Calendar.DAY_OF_MONTH);
		  m_tv_date.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					showDialog(DATE_PICKER_ID);
				}
			});
		  // The date view is hidden, so the picker can only open through this click listener if
		  // the view is made visible.
		  m_tv_date.setVisibility(View.GONE);
		// Without a network connection no task starts and the list stays empty, with a toast to
		// say why.
		if(NetWorkStatus.getNetWorkStatus())
		{
			FeedBack();
		}
		else
		{
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		// start of Slider
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		// nModule chooses one of three menu sets: 0, 6, or any other value.
		int nModule = m_appSettings.getModule("MODULE");
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		// getUserModules adds into m_LstUserModules without creating it, so the list has to be
		// created first, on the line above.
		getUserModules();
		if(m_LstUserModules!=null)
		{
			// Labels and icons are always added as pairs, so a position in strMenuItems matches
			// the same position in menuIcons for ImageAndTextAdapter. Entries after the module
			// checks appear whatever the user's modules are.
			if(nModule == 0)
			{
				if(m_LstUserModules.contains("Alerts"))
				{
					strMenuItems.add(getString(R.string.txt_dash_al));
					menuIcons.add(R.drawable.alerts_ic);
				}
				if(m_LstUserModules.contains("Home Work"))
				{
					strMenuItems.add(getString(R.string.txt_dash_hw));
					menuIcons.add(R.drawable.home_work_ic);
				}
				if(m_LstUserModules.contains("Fee Details"))
				{
					strMenuItems.add(getString(R.string.txt_dash_fd));
					menuIcons.add(R.drawable.fee_ic);
				}
				if(m_LstUserModules.contains("Events"))
				{
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance"))
				{
					strMenuItems.add(getString(R.string.txt_dash_at));
					menuIcons.add(R.drawable.attendance_ic);
				}
				if(m_LstUserModules.contains("Time Table"))
				{
					strMenuItems.add(getString(R.string.txt_dash_tt));
					menuIcons.add(R.drawable.time_table_ic);
				}
				if(m_LstUserModules.contains("Examination"))
				{
					strMenuItems.add(getString(R.string.txt_dash_ex));
					menuIcons.add(R.drawable.exams_ic);
				}
				
				if(m_LstUserModules.contains("Feed Back"))
				{
					strMenuItems.add(getString(R.string.txt_dash_fb));
					menuIcons.add(R.drawable.feedback_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
			else if(nModule == 6)
			{
				if(m_LstUserModules.contains("Events"))
				{
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance"))
				{
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
			else
			{
				if(m_LstUserModules.contains("Events"))
				{
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Fee Management"))
				{
					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
				}
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
		}
		ImageAndTextAdapter adapter = new ImageAndTextAdapter(this,R.layout.custom_listview, strMenuItems, menuIcons);
		listView_slider.setAdapter(adapter);
		listView_slider.setOnItemClickListener(new ClickItemListener(this,false,mDrawerGarment,7,getString(R.string.txt_dash_fb)));
		
		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar).findViewById(R.id.header);
		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);
		TextView tv_menu=(TextView)findViewById(R.id.options);
		// A single typeface is loaded here and reused by the header views, every adapter row and
		// the details dialog.
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		m_tv_date.setTypeface(m_TypeFace);
		TextView tv1=(TextView)findViewById(R.id.textView1);
		tv1.setTypeface(m_TypeFace);
		TextView tv2=(TextView)findViewById(R.id.textView2);
		tv2.setTypeface(m_TypeFace);
		TextView tv3=(TextView)findViewById(R.id.textView3);
		tv3.setTypeface(m_TypeFace);
		TextView tv4=(TextView)findViewById(R.id.textView4);
		tv4.setTypeface(m_TypeFace);
		TextView tv5=(TextView)findViewById(R.id.textView5);
		tv5.setTypeface(m_TypeFace);
		
	    ImageView iv_home=(ImageView)findViewById(R.id.home);
		iv_home.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		btnSlide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				mDrawerGarment.openDrawer();
			}
		});
		
		ImageView img_add  =(ImageView)findViewById(R.id.add);
		img_add.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(Feedback.this , AddFeedback.class);
				// Only the result code is checked in onActivityResult, not this request code.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		m_lvFeedback.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// A split on "|" drops trailing empty fields. So a row whose Remarks is empty,
				// such as "12|text|created|Open|", splits into 4 parts and the popup shows "--"
				// for remarks. A row with fewer than 4 parts opens no popup.
				if(m_lstValues!=null && m_lstValues.size() > 0)
				{
					String strDetails = m_lstValues.get(position);
					String[] data = strDetails.split("\\|");
					if(data.length>0 && data.length==5)
					{
						showDetailsPopup(data[1], data[3],data[4]);
					}
					else if(data.length>0  && data.length==4)
					{
						showDetailsPopup(data[1], data[3],"--");
					}
				}
			}
		});
	}
	@Override
	protected void onStop()
	{
		// Closing the drawer here means the screen shows it closed when the user comes back.
		if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
		{
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	/**
	 * Reads the setting "<username>_MODULES" and splits it on ":", trimming each part. For example
	 * " Alerts:Events " gives "Alerts" and "Events". Without a colon the whole string is added
	 * untrimmed, and a null or empty setting leaves the list empty, so only the modules that don't
	 * depend on it appear in the menu.
	 */
	public void getUserModules() 
	{
		if(m_LstUserModules!=null)
		m_LstUserModules.clear();
		String strInput = m_appSettings.getAppSetting(m_strUserName+"_MODULES");
		if(strInput!=null && !strInput.equalsIgnoreCase(""))
		{
			if(strInput.contains(":"))
			{
				String[] values = strInput.trim().split(":");
				if(values!=null && values.length > 0)
				{
					for(String str:values)
					{
						m_LstUserModules.add(str.trim());
					}
				}
			}
			else 
			{
				m_LstUserModules.add(strInput); 
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result 1 means AddFeedback wants the list reloaded. Result 2 closes this screen as well,
		// with the same back-slide animation used elsewhere.
		if(resultCode == 1)
		{
			m_tv_date.setText(m_strDate);
			if(NetWorkStatus.getNetWorkStatus())
			{
				FeedBack();
			}
			else
			{
				m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
		}
		else if(resultCode == 2)
		{
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Stores the picked date and shows it as day-Mon-year. It also builds m_strDate as day/MM/yy,
	 * with the day not zero-padded and the year cut to its digits after the first two by
	 * substring(2).
	 */
	private OnDateSetListener pickerListener = new OnDateSetListener() 
	{

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
				int selectedDay) 
		{
	        year  = selectedYear;
	        month = selectedMonth;
	        day   = selectedDay;
	        m_tv_date.setText(day+"-"+months[month]+"-"+year+" ");
	        String strYear  =(""+year).substring(2);
	        m_strDate   = day+"/"+monthsNumeric[month]+"/"+strYear;
	        // Starts a fetch only when no earlier date-triggered fetch is still waiting for
	        // onTaskComplete.
	        if(m_strDate !=null && b_RecordsFetched == false)
	        {
	        	if(!m_strDate.equalsIgnoreCase(""))
	        	{
	        		if(NetWorkStatus.getNetWorkStatus())
	        		{
	        			b_RecordsFetched = true;
	        			FeedBack();
	        		}
	        		else
	        		{
	        			m_alert.ShowToast(getString(R.string.netwrk_alert));
	        		}
	        	}
	        }
		}
	}; 
	
	/**
	 * Builds the picker at the stored date and sets that same date, parsed back to milliseconds,
	 * as the latest one the user can pick. showDialog caches the dialog it creates, so this limit
	 * is set once, when the dialog is first created.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
	   
	    switch (id) {
	    case DATE_PICKER_ID:
	    	 SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
	         dialog = new DatePickerDialog(this, pickerListener, year, month,day);
	         String strDate  =day+" "+months[month]+" "+year;
	        Date date = null;
			try {
				date = formatter.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long mills = date.getTime();
	         dialog.setCancelable(false);
	         DatePicker v=((DatePickerDialog)dialog).getDatePicker();
	         v.setMaxDate(mills);
	         break;
	    }
	        return dialog;
	}
	
	/**
	 * The "7" is the case number that onTaskComplete checks in KYCTask.m_nCase. The parameters go
	 * in the form given by HashMap.toString, "{key=value, ...}", with no fixed key order.
	 * m_strDate is not part of the request.
	 */
	public void FeedBack()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid",m_strUserName);
		params.put("partnerid", m_strPartnerID);
		params.put("acyrid", m_strAcademicYearID);
		String strArr[] =
				{
				"7", 
				m_appSettings.getAppSetting("SettingURL")+"LoadFeedBacks/?", 
				params.toString()
				};
		setupTask(strArr);
	}

	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * The manager's current task is reset before the new task is registered with it.
	 */
	public void setupTask(String[] strArr)
	{
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	
	}

	/**
	 * The first back press closes an open drawer and returns false. A back press with the drawer
	 * closed finishes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = false;
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened())
			{
				mDrawerGarment.closeDrawer();
			}
			else
			{
				finish();
		     	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				result = super.onKeyDown(keyCode, event);
			}
			break;
		}
		return result;		
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) 
	{
		
		// A cancelled task only shows a toast. The list and its adapter are left as they were.
		if(task.isCancelled())
		{
			m_alert.ShowToast(getString(R.string.task_cancelled));
		}
		else
		{
			try
			{
				// Reset before anything else, so a failed or empty response still allows the next
				// date-triggered fetch.
				b_RecordsFetched = false;
				int nCase  =((KYCTask) task).m_nCase;
				// The list is cleared before parsing, so every failure path below leaves an empty
				// list once the adapter is notified.
				m_lstValues.clear();
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				if(strResult == null || strResult.equalsIgnoreCase(""))
				{
					if(m_Adapter!=null)
					{
						m_Adapter.notifyDataSetChanged();
					}
					// An empty or null response shows a fixed "Server Problem" alert rather than
					// the response text.
					m_alert.showAlert("Alert", "Server Problem");
				}
				else
				{
					if(m_appSettings.isJSONValid(strResult))
					{
						JSONObject jObj= new JSONObject(strResult);
						// Only case 7 is handled; valid JSON for any other case leaves the list
						// empty and the adapter is not notified.
						if(nCase  ==7)
						{
							JSONArray jArr = jObj.getJSONArray("Table");
							if(jArr!=null && jArr.length() > 0)
							{
								 JSONObject jsonObj = null;
								for(int i = 0; i < jArr.length(); i++)
								{
									jsonObj = jArr.getJSONObject(i);
									// A missing key makes org.json's getString throw, and the
									// catch block below then shows "Server Problem" with an empty
									// list.
									m_lstValues.add(jsonObj.getString("Id")+"|"+jsonObj.getString("ComplaintDescription")+"|"+jsonObj.getString("CreatedDate")+"|"+jsonObj.getString("Status")+"|"+jsonObj.getString("Remarks"));
								}
								// A new adapter is made for each non-empty result. An empty
								// "Table" only notifies the existing adapter, which now counts
								// zero rows.
								if(m_lstValues.size() > 0)
								{
									m_Adapter = new ListAdapter();
									m_lvFeedback.setAdapter(m_Adapter);
								}
							}
							else if(m_Adapter!=null)
							{
								m_Adapter.notifyDataSetChanged();
							}
						}
					
					}
					else
					{
						if(m_Adapter!=null)
						{
							m_Adapter.notifyDataSetChanged();
						}
				    
						// Text that is not valid JSON is shown to the user as it arrived.
						m_alert.showAlert("Alert", strResult);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if(m_Adapter!=null)
				{
					m_Adapter.notifyDataSetChanged();
				}
				m_alert.showAlert("Alert", "Server Problem");
			}
		}
	}
	/**
	 * Reads m_lstValues directly, so clearing that list and calling notifyDataSetChanged is enough
	 * to empty the screen.
	 */
	public class ListAdapter extends BaseAdapter
	{

		@Override
		public int getCount() 
		{
			return m_lstValues.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call and convertView is ignored, so rows are never
			// reused.
			View view = getLayoutInflater().inflate(R.layout.feedback_row, null, true);
				TextView tv1 = (TextView) view.findViewById(R.id.textView1);
				TextView tv2 = (TextView) view.findViewById(R.id.textView2);
				TextView tv3 = (TextView) view.findViewById(R.id.textView3);
				TextView tv4 = (TextView) view.findViewById(R.id.textView4);
				TextView tv5 = (TextView) view.findViewById(R.id.textView5);
					// Rows at odd positions get a grey background, which stripes the list.
					if(position%2 == 1)
					{
						tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
						tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
						tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
						tv4.setBackgroundColor(Color.parseColor("#EAEAEA"));
						tv5.setBackgroundColor(Color.parseColor("#EAEAEA"));
					}
					String strDetails = m_lstValues.get(position);
					String[] data = strDetails.split("\\|");
					tv1.setText(data[0]);
					tv1.setTypeface(m_TypeFace);
					tv2.setText(data[1]);
					tv2.setTypeface(m_TypeFace);
					tv3.setText(data[2]);
					tv3.setTypeface(m_TypeFace);
					// A status longer than 7 characters is cut to its first 5 plus "..". For
					// example "Resolved" (8 characters) shows as "Resol..". A row without a status
					// shows "--".
					if(data.length >=4)
					{
						if(data[3].length() > 7)
						{
						tv4.setText(data[3].substring(0, 5)+"..");
						}
						else
						{
							tv4.setText(data[3]);
						}
					}
				else
						{
						tv4.setText("--");

						}
					
					tv4.setTypeface(m_TypeFace);
					if(data.length==5)
					{
						// Remarks longer than 10 characters are cut to their first 9 plus "...".
						// For example "Under review" (12 characters) shows as "Under rev...".
						if(data[4].length() > 10)
						{
						tv5.setText(data[4].substring(0,9)+"...");
						}
						else
						{
							tv5.setText(data[4]);
						}
					}
				else
						{
					tv5.setText("--");

						}
					
					tv5.setTypeface(m_TypeFace);
					
					
				
				return view;
		}
		
	}
	
	/**
	 * Opens a dialog with three label and value pairs: the description, the status and the
	 * remarks. The dialog is kept in m_listDialog so the OK listener can dismiss it.
	 */
	public void showDetailsPopup(String strDetails, String strStatus, String strRemarks
			)
	{
		
		m_listDialog = new Dialog(this,R.style.LightThemeSelector);
		m_listDialog.setCancelable(false);
		m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View advancedSearchView = inflator.inflate(R.layout.event_details,
				null, false);
		// With this call a tap outside the dialog closes it, as does the OK view set up below.
		m_listDialog.setCanceledOnTouchOutside(true);
		m_listDialog.setContentView(advancedSearchView);
		m_listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		TextView tv_Name = (TextView) m_listDialog.findViewById(R.id.text_name);
			tv_Name.setText("Feedback Details");
			tv_Name.setTypeface(m_TypeFace);
			TextView tv_Name1  = (TextView) m_listDialog.findViewById(R.id.text_name1);
			tv_Name1.setTypeface(m_TypeFace);
			tv_Name1.setText(strDetails);
		TextView tv_No = (TextView)m_listDialog.findViewById(R.id.text_no);
			tv_No.setText("Status");
			tv_No.setTypeface(m_TypeFace);
		TextView tv_No1 = (TextView)m_listDialog.findViewById(R.id.text_no1);
			tv_No1.setTypeface(m_TypeFace);
			tv_No1.setText(strStatus);
		TextView tv_Desc = (TextView) m_listDialog.findViewById(R.id.text_desc);
			tv_Desc.setText("Remarks");
			tv_Desc.setTypeface(m_TypeFace);
		TextView tv_Desc1 = (TextView) m_listDialog.findViewById(R.id.text_desc1);
			tv_Desc1.setTypeface(m_TypeFace);
			// Remarks go through Html.fromHtml, so any HTML markup the server returns is displayed
			// as formatted text rather than shown literally.
			tv_Desc1.setText(Html.fromHtml(strRemarks));
		TextView tv_Ok = (TextView) m_listDialog.findViewById(R.id.textView4);
			tv_Ok.setTypeface(m_TypeFace);
		tv_Ok.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				m_listDialog.dismiss();
			}
		});
		
		m_listDialog.show();
		
	}
}
