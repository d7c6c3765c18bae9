/*
 * Shows the signed-in user's messages and notifications as two tabs on one screen, with a
 * slide-out drawer menu built from the user's enabled modules. Messages come from a per-user
 * SharedPreferences store whose keys are save times and whose values hold sender and text.
 * Notifications come from the local database, plus any MESSAGE extra in the launching intent,
 * which is saved there first. Read state for both lists lives in two more preference files keyed
 * by message body or notification text: a missing or true entry means unread, and a row click
 * writes false. Server loads go through AsyncTaskManager and KYCTask, and onTaskComplete parses
 * the JSON reply by the numeric case code set in the request array.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.MessagesRow;
import com.zenvotec.unicampus.shared.TaskBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so AsyncTaskManager, built in onCreate with this activity as
 * listener, can hand finished KYCTask results to onTaskComplete.
 */
public class Messages extends Activity implements ITaskCompleteListener{
	
	ListView m_lvMessages, m_lvNotifications;
	
	AlertClass m_alert;
	
	DrawerGarment mDrawerGarment;
	
	/**
	 * The Messages and PushNotifications files hold one boolean per message body or notification
	 * text, where true or absent means unread. The editors stay open for the activity's life, so
	 * puts made without a commit stay pending until the next commit on the same editor.
	 */
	SharedPreferences m_MsgSharedPreferences, m_NotfSharedPreferences;
	SharedPreferences.Editor m_MsgEditor, m_NotfEditor;
	/**
	 * 1 while the messages tab is selected and 2 for notifications; the tab click handlers set it.
	 */
	int nLayoutId = 1;
	LinearLayout ll_Message, ll_Notification;
	RelativeLayout ll_SubHeader;
	
	List<String> m_LstUserModules;
	
	String m_strUserName, m_strAcademicYearID, m_strPartnerID, m_strURL;
	ArrayList<MessagesRow> m_lstMessages;
	ArrayList<NotificationRow> m_lstNotifications;
	
	AsyncTaskManager mAsyncTaskManager = null;
	
	boolean m_bNotification = false;
	DBHandler m_DbHandler = null;
	
	KYCTask m_task;
	Typeface m_TypeFace;
	int nNotifications;
	
	MessagesListAdapter m_messageAdapter;
	NotificationListAdapter m_notificationAdapter;
	
	AppSettings m_appSettings;
	
	/**
	 * m_strDate is the time this screen was created, saved with an incoming notification; a
	 * non-empty m_strMessage also makes Back open Dashboard before finishing.
	 */
	String m_strDate = "", m_strMessage = "";
	
	/**
	 * hshMap carries the UserId, Message, Status and Date columns of the notification saved from
	 * the launching intent.
	 */
	HashMap<String, String> hshNotfMap, hshMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages);
		
		
		// Both lists are allocated here, before messageload at the end of onCreate fills
		// m_lstMessages.
		m_lstMessages = new ArrayList<MessagesRow>();
		m_lstNotifications = new ArrayList<NotificationRow>();
		
		m_appSettings = new AppSettings(this);
		
		// These settings must be read before getUserModules, which builds its key from
		// m_strUserName.
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		
		
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Re-attaches any task kept by onRetainNonConfigurationInstance across a configuration
		// change, so its result still reaches onTaskComplete.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		
		m_alert = new AlertClass(Messages.this);
		
		m_DbHandler = new DBHandler(Messages.this);
		
		m_lvMessages = (ListView) findViewById(R.id.listView1);
		m_lvNotifications = (ListView) findViewById(R.id.listView2);
		
		hshMap = new HashMap<String, String>();
		
		final TextView tv_title = (TextView)findViewById(R.id.title);
		tv_title.setText(getString(R.string.messages));
		
		ll_Message = (LinearLayout) findViewById(R.id.ll_msg);
		ll_Notification = (LinearLayout) findViewById(R.id.ll_notf);
		
		ll_Message.setBackgroundResource(R.color.header_bg);
		ll_Notification.setBackgroundResource(R.color.gray);
		
		ll_SubHeader = (RelativeLayout)findViewById(R.id.rl_header);
		ll_SubHeader.setVisibility(View.GONE);
		
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		
		final int nModule = m_appSettings.getModule("MODULE");
		
		List<String> strMenuItems = new ArrayList<String>();
        List<Integer> menuIcons = new ArrayList<Integer>();
		
		m_LstUserModules = new ArrayList<String>();
		// Fills m_LstUserModules from the "<user>_MODULES" setting; an absent or empty setting
		// leaves it empty, so the drawer gets only the entries added unconditionally below.
		getUserModules();
		
		if( m_LstUserModules != null )
		{
			// Items and icons are appended in step, so index i of each list belongs to the same
			// drawer row. Module 0 gets the largest set; module 6 and every other value get
			// shorter ones, and each set ends with logout.
			if ( nModule == 0 ) {
	
				if( m_LstUserModules.contains("Alerts")){
					strMenuItems.add(getString(R.string.txt_dash_al));
					menuIcons.add(R.drawable.alerts_ic);
				}
				if( m_LstUserModules.contains("Home Work")){
					strMenuItems.add(getString(R.string.txt_dash_hw));
					menuIcons.add(R.drawable.home_work_ic);
				}
				if( m_LstUserModules.contains("Fee Details")){
					strMenuItems.add(getString(R.string.txt_dash_fd));
					menuIcons.add(R.drawable.fee_ic);
				}
				if( m_LstUserModules.contains("Events")){
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if( m_LstUserModules.contains("Attendance")){
					strMenuItems.add(getString(R.string.txt_dash_at));
					menuIcons.add(R.drawable.attendance_ic);
				}
				if( m_LstUserModules.contains("Time Table")){
					strMenuItems.add(getString(R.string.txt_dash_tt));
					menuIcons.add(R.drawable.time_table_ic);
				}
				if( m_LstUserModules.contains("Examination")){
					strMenuItems.add(getString(R.string.txt_dash_ex));
					menuIcons.add(R.drawable.exams_ic);
				}
				if( m_LstUserModules.contains("Feed Back")){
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
			else if ( nModule == 6 ) {
				
				if( m_LstUserModules.contains("Events")){
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if( m_LstUserModules.contains("Attendance")){
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
	            menuIcons.add(R.drawable.my_account_ic);
	            
	            strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
			else {
				
				if( m_LstUserModules.contains("Events")){
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if( m_LstUserModules.contains("Fee Management")){
					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
					strMenuItems.add(getString(R.string.transport));
					menuIcons.add(R.drawable.transport_32x32);
				}
	            strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
		}
		
        listView_slider.setAdapter(new ImageAndTextAdapter(Messages.this, R.layout.custom_listview, strMenuItems, menuIcons));
        
        listView_slider.setOnItemClickListener(new ClickItemListener(Messages.this, false, mDrawerGarment, 0, getString(R.string.txt_dash_al)));
		
		/** Attach slider event listener here **/
		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar).findViewById(R.id.header);
		
		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);
		final TextView tv_menu = (TextView)findViewById(R.id.options);
		
		// One typeface loaded from assets is reused by the header and by both adapters for every
		// row.
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		
		TextView tv_Msg = (TextView)findViewById(R.id.textView1);
		tv_Msg.setTypeface(m_TypeFace);
		
		TextView tv_Notf = (TextView)findViewById(R.id.textView2);
		tv_Notf.setTypeface(m_TypeFace);
		
	
		ImageView iv_home = (ImageView) findViewById(R.id.home);
		iv_home.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		
		btnSlide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mDrawerGarment.openDrawer();
			}
		});
		
		ll_Message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nLayoutId = 1;
				ll_Message.setBackgroundResource(R.color.green);
				ll_Notification.setBackgroundResource(R.color.gray);
				
				m_lvNotifications.setVisibility(View.GONE);
				m_lvMessages.setVisibility(View.VISIBLE);
				
				// messageload clears and refills m_lstMessages from storage, so repeated taps add
				// no duplicate rows; it also shows a no-data alert when storage is empty.
				messageload(m_appSettings.getAppSetting("USERNAME"));
				
				tv_title.setText(getString(R.string.txt_messages));
				
				if( m_lstMessages != null && m_lstMessages.size() > 0 ){
					if( m_messageAdapter != null )
						m_messageAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Unlike the messages tab, this one does not reload; it only redraws what onCreate or
		// onTaskComplete put into m_lstNotifications, and alerts when that list is empty.
		ll_Notification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				m_lvMessages.setVisibility(View.GONE);
				m_lvNotifications.setVisibility(View.VISIBLE);
				
				nLayoutId = 2;
				ll_Message.setBackgroundResource(R.color.gray);
				ll_Notification.setBackgroundResource(R.color.green);
				
				
				tv_title.setText(getString(R.string.txt_notifications));
				
				if( m_lstNotifications != null && m_lstNotifications.size() > 0 ){
					if( m_notificationAdapter != null )
						m_notificationAdapter.notifyDataSetChanged();
				}
				else {
					m_alert.showAlert("Alert", "\"Oops! No data found!\"");
				}
			}
		});
		// This first load runs before the preference files below are opened; that works because
		// the adapter reads m_MsgSharedPreferences only when rows are drawn, after onCreate
		// returns.
		messageload(m_appSettings.getAppSetting("USERNAME"));
		
		m_MsgSharedPreferences = getSharedPreferences("Messages", MODE_PRIVATE);
		m_MsgEditor = m_MsgSharedPreferences.edit();
		
		m_NotfSharedPreferences = getSharedPreferences("PushNotifications", MODE_PRIVATE);
		m_NotfEditor = m_NotfSharedPreferences.edit();
		
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		// hh with a gives a 12-hour clock plus an AM/PM marker.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
		m_strDate = format.format(date);
		
		Bundle b = getIntent().getExtras();
		if ( b != null )
		{
			if( b.containsKey("MESSAGE") )
				{
					m_strMessage = b.getString("MESSAGE");
					
					hshMap.put("UserId", m_strUserName);
					hshMap.put("Message", m_strMessage);
					hshMap.put("Status", "Unread");
					hshMap.put("Date", m_strDate);
					// Saving only when savedInstanceState is null keeps a recreated activity, for
					// example after rotation, from inserting the same notification again; an empty
					// message is never saved.
					if(!m_strMessage.equalsIgnoreCase("") && savedInstanceState == null)
						m_DbHandler.saveNotification(hshMap);
					
					// Arriving with a MESSAGE extra switches the visible list and the header
					// colours to the notifications tab.
					tv_title.setText(getString(R.string.txt_notifications));
					
					ll_Message.setBackgroundResource(R.color.gray);
					ll_Notification.setBackgroundResource(R.color.green);
					m_lvMessages.setVisibility(View.GONE);
					m_lvNotifications.setVisibility(View.VISIBLE);
				}
		}
		
		// This runs after the save above, so the incoming message is already among the rows.
		// Columns 1, 2 and 4 go in as action, text and date, the order NotificationRow takes on
		// the server path too.
		Cursor cursor = m_DbHandler.getNotifications1(m_strUserName);
		
		if(cursor != null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				NotificationRow row = new NotificationRow(cursor.getString(1), cursor.getString(2), cursor.getString(4));
				m_lstNotifications.add(row);
				
				// Only texts with no flag yet are marked unread, so a row already read keeps
				// false. These puts are not committed here.
				if ( !m_NotfSharedPreferences.contains(cursor.getString(2).toString().trim()) )
				{
					m_NotfEditor.putBoolean(cursor.getString(2).toString().trim(), true);
				}
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		// An empty list gets no adapter, so the notifications view stays blank.
		if ( m_lstNotifications.size() > 0 )
		{
			m_notificationAdapter = new NotificationListAdapter(getApplicationContext(), R.layout.notification_row, m_lstNotifications);
			m_lvNotifications.setAdapter(m_notificationAdapter);
		}
		
		// This listener is set after the first messageload call, so it replaces the one
		// messageload installed until the messages tab is tapped again. It marks a row read by the
		// body text shown in the tapped row.
		m_lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				TextView tv = (TextView)arg1.findViewById(R.id.tv_Body);
				String strMsg = tv.getText().toString();
				
				// The commit also writes any flags left pending on this editor by onTaskComplete.
				m_MsgEditor.putBoolean(strMsg, false);
				m_MsgEditor.commit();
				
				if( m_messageAdapter != null )
					m_messageAdapter.notifyDataSetChanged();
			}
		});
		
		m_lvNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				TextView tv = (TextView)arg1.findViewById(R.id.tv_notification);
				String strNotf = tv.getText().toString();
				
				// The commit also writes the unread flags put during the database load above.
				m_NotfEditor.putBoolean(strNotf, false);
				m_NotfEditor.commit();
				
				if( m_notificationAdapter != null )
					m_notificationAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void onStop() {
		
		// Closing here means the drawer is shut when the activity returns to the foreground.
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		
		super.onStop();
	}

	public void getUserModules()
	{
		if( m_LstUserModules != null )
			m_LstUserModules.clear();
		
		String strInput = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
		
		// Example: "Alerts:Events " is trimmed and split into [Alerts, Events]; a value with no
		// colon is added as a single module without trimming.
		if ( strInput == null || strInput.equalsIgnoreCase("") )
			return ;
		else if( strInput.contains(":") )
		{
			String[] values = strInput.trim().split(":");
			if ( values != null && values.length > 0 )
			{
				for (String str : values)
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
	
/**
 * Builds a LoadAllNotifications request for this user, partner and academic year and hands it to
 * setupTask; the reply is handled in onTaskComplete as case 14.
 */
protected void NotificationDetails()
{
	
	HashMap<String, String> params = new HashMap<String, String>();
	
	params.put("UserId", m_strUserName);
	params.put("PartnerID", m_strPartnerID);
	params.put("acdemicId", m_strAcademicYearID);
	
	// The first element is the case code that onTaskComplete reads back from the task's m_nCase: "14"
	// for notifications, "12" for messages. params.toString() yields HashMap's "{key=value, ...}"
	// text, with key order not fixed.
	String[] strArr={"14",m_appSettings.getAppSetting("SettingURL")+"LoadAllNotifications/?",params.toString()};
	
	setupTask(strArr);
	
}

/**
 * Same shape as NotificationDetails but for LoadMsgs; the reply is handled as case 12.
 */
public void MessagesDetails()
{
	
	HashMap<String, String> params = new HashMap<String, String>();
	
	params.put("UserId", m_strUserName);
	params.put("PartnerID", m_strPartnerID);
	params.put("acdemicId", m_strAcademicYearID);
	
	String[] strArr={"12",m_appSettings.getAppSetting("SettingURL")+"LoadMsgs/?",params.toString()};
	
	setupTask(strArr);
	
}

@Override
public Object onRetainNonConfigurationInstance() {
	// Passes the running task to the next instance after a configuration change, where
	// handleRetainedTask in onCreate picks it up.
	return mAsyncTaskManager.retainTask();
}

/**
 * Each call builds a new KYCTask from the request array and gives it to the manager, which reports
 * completion to onTaskComplete; m_task keeps the latest one.
 */
public void setupTask(String[] strArr) {
	mAsyncTaskManager.resetTask();
	m_task = new KYCTask(getResources(), strArr);
	mAsyncTaskManager.setupTask(m_task);
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// With the drawer open, Back only closes it and returns false. Otherwise a non-empty MESSAGE
	// extra means Dashboard is started before this activity finishes with the slide animation.
	boolean handled = false;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
			return handled;
		}
		else
		{
			if ( m_strMessage != null && !m_strMessage.equalsIgnoreCase("") )
			{
				Intent intent = new Intent(Messages.this, Dashboard.class);
				startActivity(intent);
			}
			
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			handled = super.onKeyDown(keyCode, event);
		}
	}
	
	return handled;
}


	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			
			JSONArray jArr;
			
			try {
				
				// The case code comes back from the task's own m_nCase, so one callback serves
				// both request kinds.
				int nCase = ((KYCTask) task).m_nCase;
				
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				
				// A null or empty reply after conversion is reported as a server problem; a reply
				// that is not valid JSON is shown to the user verbatim in the else branch.
				if ( strResult == null || strResult.equalsIgnoreCase("") ){
					m_alert.showAlert("Alert", "Server Problem");
				}
				else if(m_appSettings.isJSONValid(strResult)) {
					
					JSONObject jObj = new JSONObject(strResult);
					
					if( nCase == 12 ){
						jArr = jObj.getJSONArray("Table");
						// Walks Table from last to first, so rows land in m_lstMessages in reverse
						// server order. They are appended after whatever messageload already put
						// there.
						for( int i = jArr.length()-1; i >= 0 ; i--)
						{
							JSONObject jsonObj = jArr.getJSONObject(i);
							
							m_lstMessages.add( new MessagesRow(jsonObj.getString("FromId"),
									jsonObj.getString("Status"), jsonObj.getString("Body"), jsonObj.getString("Subject"), jsonObj.getString("MsgDate")));
							
							// Unread flags set here are not committed in this branch; they are
							// written with the next commit on m_MsgEditor.
							if ( !m_MsgSharedPreferences.contains(jsonObj.getString("Body")) )
							{
								m_MsgEditor.putBoolean(jsonObj.getString("Body"), true);
							}
							
						}
						
						System.out.println(m_lstMessages);
						// A fresh adapter over the same list replaces any existing one.
						m_messageAdapter = new MessagesListAdapter(getApplicationContext(), R.layout.message_row, m_lstMessages);
						
						m_lvMessages.setAdapter(m_messageAdapter);
						
					}else if( nCase == 14){
						// Table1 is read in server order and appended to m_lstNotifications. No
						// adapter is created here; if onCreate already set one, the new rows
						// appear on its next redraw, such as a notifications tab tap.
						jArr = jObj.getJSONArray("Table1");
						
						
						for( int i = 0; i < jArr.length(); i++)
						{
							JSONObject jsonObj = jArr.getJSONObject(i);
							
							m_lstNotifications.add(new NotificationRow(jsonObj.getString("Action"),jsonObj.getString("NotificationText"),jsonObj.getString("Date")));
							
							if ( !m_NotfSharedPreferences.contains(jsonObj.getString("NotificationText")) )
							{
								m_NotfEditor.putBoolean(jsonObj.getString("NotificationText"), true);
							}
						}
						m_NotfEditor.commit();
						System.out.println(m_lstMessages);
					}
					
				}else {
					
					// For messages the raw text is shown only while the messages list is visible;
					// every other case always shows it.
					if( nCase == 12 )
					{
						if ( m_lvMessages.getVisibility() == View.VISIBLE )
						{
						m_alert.showAlert("Alert", strResult);
						}
						
					}
					else
						m_alert.showAlert("Alert", strResult);
					}
				
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			    
		}
	}
	
	/**
	 * Writes one entry to the "<user>Msg_storage" file that messageload reads, keyed by the
	 * current time in milliseconds. The message is stored as given, so it must already be in the
	 * sender:::text form. Two saves in the same millisecond share a key, so the later one replaces
	 * the earlier.
	 */
	private static void saveMessage(Context context,String loginuser,String message) 
	{
		String SF_filename = loginuser + "Msg_storage";
	    
		SharedPreferences gcmPrefs = context.getSharedPreferences(SF_filename, 0);
	    
		SharedPreferences.Editor editor = gcmPrefs.edit();
	    editor.putString(System.currentTimeMillis()+"", message);
	    editor.commit();
	    
	 }
	
	/**
	 * Rebuilds m_lstMessages from the user's local store, sorts it oldest first by save time, and
	 * installs a new adapter and click listener; an empty store leaves the list empty and shows a
	 * no-data alert.
	 */
	public void messageload(String loginuser)
	{
		
		if( m_lstMessages != null )
			m_lstMessages.clear();
		
		String SF_filename=loginuser+"Msg_storage";
		ArrayList<HashMap<String ,String>> messagelist = new ArrayList<HashMap<String,String>>();
		HashMap<String ,String> temp=new HashMap<String, String>(); 
    		           
        SharedPreferences sPrefs = getSharedPreferences(SF_filename, 0);
        Map<String,Object> map = (Map<String,Object>) sPrefs.getAll();
        Set <String> keySet = map.keySet();
        
        // Each key is the save time in millis; each value is "sender:::message"
        for (Iterator<String> itr=keySet.iterator(); itr.hasNext(); ) 
        {

		   String strKey = itr.next();
		   String strVal = sPrefs.getString(strKey, "");
           
           // A value without ":::" yields one element, so values[1] throws and ends the load; text
           // after a second ":::" is dropped.
           String[] values = strVal.split(":::"); 
		   String sender = values[0];
		   String msg_data = values[1];
           
           // The key is parsed back into the save time; a non-numeric key throws
           // NumberFormatException.
           long foo = Long.parseLong(strKey);

           Date date = new Date(foo);

           // This fixed dd:MM:yy:HH:mm:ss layout is what the substring offsets in CustomComparator
           // rely on.
           DateFormat formatter = new SimpleDateFormat("dd:MM:yy:HH:mm:ss");
           String datetime = formatter.format(date);
           
           // The sender fills both FromId and Subject, and the adapter shows Subject, so the row
           // title is the sender; Status gets the literal text "Status".
           m_lstMessages.add( new MessagesRow(sender,
					"Status", msg_data, sender, datetime));
           
           
        }
        
        if( m_lstMessages != null && m_lstMessages.size() > 0 )
		{
        	// Sorts ascending, so the oldest message comes first.
        	Collections.sort(m_lstMessages, new CustomComparator());
			m_messageAdapter = new MessagesListAdapter(getApplicationContext(), R.layout.message_row, m_lstMessages);
			
			if( m_lvMessages !=  null )
			{
				m_lvMessages.setAdapter(m_messageAdapter);
			}
			// This replaces the read-marking listener set in onCreate, so clicking a row from here
			// shows the body as a toast and marks the row read.
			m_lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                // position indexes m_lstMessages directly, which matches the adapter because
	                // the adapter wraps this same list.
	                Toast.makeText(Messages.this,
	                        m_lstMessages.get(position).getBody(),
	                        200).show();
	                m_MsgEditor.putBoolean(m_lstMessages.get(position).getBody(), false);
	                m_MsgEditor.commit();
	                if( m_messageAdapter != null )
	                	m_messageAdapter.notifyDataSetChanged();
	            }
	        });
		}
		else
		{
			m_alert.showAlert("Alert", "\"Oops! No data found!\"");
		}
	}
    
	/**
	 * Draws each message row; as an inner class it reads m_TypeFace and m_MsgSharedPreferences
	 * from the activity directly.
	 */
	public class MessagesListAdapter extends ArrayAdapter<MessagesRow>
	{
		private int resource;
		private LayoutInflater inflater;
		private Context context;
		
		public MessagesListAdapter(Context ctx, int resourceId, List<MessagesRow> objects)
		{
			super(ctx, resourceId, objects);
			resource = resourceId;
			inflater = LayoutInflater.from(ctx);
			context = ctx;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout rowView;
			
			// Each call inflates a new row from resource; convertView is not used.
			rowView = (LinearLayout)inflater.inflate(resource, null);
			
			MessagesRow messagesRow = getItem(position);
			
			ImageView img_msgs = (ImageView)rowView.findViewById(R.id.img_msgs);
			
			TextView tv_FromId = (TextView)rowView.findViewById(R.id.tv_FromId);
			TextView tv_Body = (TextView)rowView.findViewById(R.id.tv_Body);
			TextView tv_MsgDate = (TextView)rowView.findViewById(R.id.tv_MsgDate);
			TextView tv_Msgs = (TextView)rowView.findViewById(R.id.tv_Msgs);
			
			String strDate = "";
			
			strDate = messagesRow.getDate();
			
			// tv_FromId shows the subject, which for locally loaded rows is the sender.
			tv_FromId.setText(messagesRow.getSubject());
			tv_FromId.setTypeface(m_TypeFace);
			
			tv_MsgDate.setText(strDate.toUpperCase());
			tv_MsgDate.setTypeface(m_TypeFace);
			
			tv_Body.setText(messagesRow.getBody());
			tv_Body.setTypeface(m_TypeFace);
			
			tv_Msgs.setTypeface(m_TypeFace);
			
			// getBoolean defaults to true, so a body with no stored flag shows as unread. Flags
			// are keyed by body text, so two messages with the same body share one read state.
			if ( m_MsgSharedPreferences.getBoolean(messagesRow.getBody(), true) )
			{
				tv_Msgs.setVisibility(View.VISIBLE);
				img_msgs.setBackgroundResource(R.drawable.msg);
			}
			else
			{
				tv_Msgs.setVisibility(View.GONE);
				img_msgs.setBackgroundResource(R.drawable.m6);
			}
			
			return rowView;
		}
	}
	public class NotificationListAdapter extends ArrayAdapter<NotificationRow>
	{
		private int resource;
		private LayoutInflater inflater;
		private Context context;
		
		public NotificationListAdapter(Context ctx, int resourceId, List<NotificationRow> objects)
		{
			super(ctx, resourceId, objects);
			resource = resourceId;
			inflater = LayoutInflater.from(ctx);
			context = ctx;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout rowView;
			
			rowView = (LinearLayout)inflater.inflate(resource, null);
			
			NotificationRow notificationRow = getItem(position);
			
			TextView tv_action = (TextView)rowView.findViewById(R.id.tv_action);
			
			TextView tv_notification = (TextView)rowView.findViewById(R.id.tv_notification);
			TextView tv_NotfDate = (TextView)rowView.findViewById(R.id.tv_NotfDate);
			TextView tv_NotfStatus = (TextView)rowView.findViewById(R.id.tv_NotfStatus);
			
			ImageView img_notf = (ImageView)rowView.findViewById(R.id.img_notf);
			
			TextView tv = (TextView)rowView.findViewById(R.id.textView2);
			
			// The label always reads New and is hidden once that text's flag is false.
			tv_NotfStatus.setText("New");		
			
			String strDate = "";
			
			strDate = notificationRow.getStrDate();
			
			tv_action.setText(notificationRow.getStrAction());
			tv_action.setTypeface(m_TypeFace);
			// The action text is set but hidden; it only selects the icon below.
			tv_action.setVisibility(View.GONE);
			
			tv_NotfDate.setText(strDate.toUpperCase());
			tv_NotfDate.setTypeface(m_TypeFace);
			
			tv_notification.setText(notificationRow.getStrNotification());
			tv_notification.setTypeface(m_TypeFace);
			
			tv.setTypeface(m_TypeFace);
			
			if ( m_NotfSharedPreferences.getBoolean(notificationRow.getStrNotification(), true) )
			{
				tv_NotfStatus.setVisibility(View.VISIBLE);
			}
			else
			{
				tv_NotfStatus.setVisibility(View.GONE);
			}
			
			tv_NotfStatus.setTypeface(m_TypeFace);
			
			// Checks run in this order and the first substring match wins: an action containing
			// both "Fee" and "General" gets the General icon, and one matching none of the four
			// gets m2.
			if ( notificationRow.getStrAction().contains("Examination") )
			{
				img_notf.setImageResource(R.drawable.m3);
			}
			else if ( notificationRow.getStrAction().contains("General") )
			{
				img_notf.setImageResource(R.drawable.m6);
			}
			else if ( notificationRow.getStrAction().contains("Fee") )
			{
				img_notf.setImageResource(R.drawable.m1);
			}
			else if ( notificationRow.getStrAction().contains("Lesson") )
			{
				img_notf.setImageResource(R.drawable.m4);
			}
			else
			{
				img_notf.setImageResource(R.drawable.m2);
			}
				
			return rowView;
		}
	}

	/**
	 * Orders message rows by the date text that messageload formats.
	 */
	public class CustomComparator implements Comparator<MessagesRow> {
	    @Override
	    public int compare(MessagesRow obj1, MessagesRow obj2) {
	        // This compares the formatted "dd:MM:yy:HH:mm:ss" strings rearranged as two-digit
	        // year, then month, then day of month, then time.
	        return sortKey(obj1.getDate()).compareTo(sortKey(obj2.getDate()));
	    }

	    /**
	     * For dd:MM:yy:HH:mm:ss, offsets 6-8, 3-5 and 0-2 pick year, month and day, and everything
	     * from offset 8 keeps ":HH:mm:ss", giving yyMMdd:HH:mm:ss, which sorts correctly as plain
	     * text. A date shorter than eight characters makes substring throw.
	     */
	    private String sortKey(String d) {
	        return d.substring(6, 8) + d.substring(3, 5) + d.substring(0, 2) + d.substring(8);
	    }
	}
}
