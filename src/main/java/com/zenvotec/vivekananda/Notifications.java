/*
 * Shows the user's stored notifications in a list and tracks which ones have been read. onCreate
 * first saves any message that arrived in the launching intent to the database for the current
 * user. It then loads that user's notifications through a cursor and binds them to
 * MessagesListAdapter. Read state lives in the "PushNotifications" shared preferences, keyed by
 * notification text: a missing key or true means unread. Tapping a row writes false for that row's
 * text and redraws the list.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.MessagesRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Notifications extends Activity {
	ListView m_ListNotifications;
	List<MessagesRow> m_lstNotifications; 
	MessagesListAdapter m_Adapter;
	DBHandler m_DbHandler = null;
	AppSettings m_appSettings = null;
	HashMap<String, String> hshNotfMap;
	/**
	 * The date uses the pattern dd MM yyyy hh:mm a, which the adapter later splits to show only
	 * the time.
	 */
	String m_strDate = "", m_strMessage = "", m_strUserName = "";
	
	SharedPreferences m_NotfSharedPreferences;
	SharedPreferences.Editor m_NotfEditor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notifications);
		
		m_NotfSharedPreferences = getSharedPreferences("PushNotifications", 0);
		m_NotfEditor = m_NotfSharedPreferences.edit();
		
		m_DbHandler = new DBHandler(this);
		m_appSettings = new AppSettings(this);

		m_strUserName = m_appSettings.getAppSetting("USERNAME");

		TextView tv_title = (TextView) findViewById(R.id.title);

		tv_title.setText(getString(R.string.messages));

		m_ListNotifications = (ListView) findViewById(R.id.listView1);

		hshNotfMap = new HashMap<String, String>();
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy hh:mm a");
		m_strDate = format.format(date);

		Bundle b = getIntent().getExtras();
		// A message is saved only when the launching intent carries a non-empty MESSAGE extra. It
		// is stored as Unread, under the current USERNAME and with the current time.
		if (b != null && b.containsKey("MESSAGE")) {
			m_strMessage = b.getString("MESSAGE");

			hshNotfMap.put("UserId", m_strUserName);
			hshNotfMap.put("Message", m_strMessage);
			hshNotfMap.put("Status", "Unread");
			hshNotfMap.put("Date", m_strDate);

			if (!m_strMessage.equalsIgnoreCase("")) {
				m_DbHandler.saveNotification(hshNotfMap);
			}
		}
		
		ll_Message = (LinearLayout) findViewById(R.id.ll_msg);
		ll_Notification = (LinearLayout) findViewById(R.id.ll_notf);
		ll_Message.setBackgroundResource(R.color.header_bg);
		ll_Notification.setBackgroundResource(R.color.gray);
		
		m_lstNotifications = new ArrayList<MessagesRow>();

		// Cursor columns 1, 3, 2 and 4 fill the row along with the fixed sender "Unicampus". A
		// null cursor leaves the list empty.
		Cursor cursor = m_DbHandler.getNotifications1(m_strUserName);

		if (cursor != null) {

			cursor.moveToFirst();

			while (!(cursor.isAfterLast())) {
				MessagesRow row = new MessagesRow(cursor.getString(1), 
													cursor.getString(3),
													"Unicampus",
													cursor.getString(2),
													cursor.getString(4));
				m_lstNotifications.add(row);
				// Column 2 is trimmed and used as the read-state key; a key that is already stored
				// is left alone. These edits are only written when the click handler calls commit.
				if (!m_NotfSharedPreferences.contains(cursor.getString(2).toString().trim())) {
					m_NotfEditor.putBoolean(cursor.getString(2).toString().trim(), true);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		m_Adapter = new MessagesListAdapter(getApplicationContext(),R.layout.message_row,
				m_lstNotifications);
		m_ListNotifications.setAdapter(m_Adapter);
		
		m_ListNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The read-state key is taken from the tapped row's tv_Body text, which the
				// adapter fills from getSubject.
				TextView tv = (TextView) view.findViewById(R.id.tv_Body);
				String strNotf = tv.getText().toString();
				
				m_NotfEditor.putBoolean(strNotf, false);
				m_NotfEditor.commit();
				if (m_Adapter != null)
					m_Adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Adapter that inflates message_row for each position and shows a row's body, its time of day
	 * and its subject. It also shows an unread badge, which depends on the shared read-state
	 * preferences.
	 */
	public class MessagesListAdapter extends ArrayAdapter<MessagesRow> {

		private int resource;
        private LayoutInflater inflater;
        private Context context;
        
        public MessagesListAdapter(Context ctx, int resourceId,
                List<MessagesRow> objects) {
        	super(ctx, resourceId, objects);
            resource = resourceId;
            inflater = LayoutInflater.from(ctx);
            this.context = ctx;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            
        	LinearLayout row = (LinearLayout) inflater.inflate(resource, null);
        	
        	MessagesRow messagesRow = (MessagesRow) getItem(position);
        	ImageView img_msgs = (ImageView) row.findViewById(R.id.img_msgs);

        	TextView tv_FromId = (TextView) row.findViewById(R.id.tv_FromId);
        	TextView tv_Body = (TextView) row.findViewById(R.id.tv_Body);
        	TextView tv_MsgDate = (TextView) row.findViewById(R.id.tv_MsgDate);
        	TextView tv_Msgs = (TextView) row.findViewById(R.id.tv_Msgs);

        	String strDate = messagesRow.getDate();
        	String strTime = "";
        	
        	// The date format used above splits on spaces into five parts, and the last two are
        	// the clock time and the AM/PM marker, such as "02:15 PM". Any other shape leaves the
        	// time blank.
        	String strDateArr[] = strDate.split(" ");
        	if (strDateArr != null && strDateArr.length == 5)
        		strTime = strDateArr[3] + " " + strDateArr[4];
        	
        	tv_FromId.setText(messagesRow.getBody());
        	tv_MsgDate.setText(strTime);
        	
        	tv_Body.setText(messagesRow.getSubject());

        	// A subject with no stored key counts as unread and shows the badge. Once it is marked
        	// read, the badge is hidden and the icon changes to m6.
        	if (m_NotfSharedPreferences.getBoolean(messagesRow.getSubject(), true)) {
        		tv_Msgs.setVisibility(View.VISIBLE);
        	} else {
        		tv_Msgs.setVisibility(View.GONE);
        		img_msgs.setBackgroundResource(R.drawable.m6);
        	}
        	return row;
        }
	}
	LinearLayout ll_Message, ll_Notification;
}
