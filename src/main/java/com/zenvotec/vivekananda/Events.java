/*
 * Shows a grid of events loaded from the server, plus a slide-out menu whose entries depend on the
 * user's module setting and module list. onCreate reads the partner, academic year and user
 * settings, builds the menu, and starts one fetch through AsyncTaskManager when the network is up.
 * onTaskComplete turns the "Table1" rows into parallel lists that share one index, and hands
 * photos and titles to EventsAdapter. Tapping a cell collects every photo for that event's id and
 * opens ViewEvent. The description, photo, title and manager lists must stay the same length and
 * order, because each is read by the same grid position.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.ImageLoader;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.LazyListAdapter;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.unicampus.shared.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so it can be handed to AsyncTaskManager as both the context and
 * the listener for the fetch result.
 */
public class Events extends Activity implements ITaskCompleteListener {
	private DrawerGarment mDrawerGarment;
	Typeface m_TypeFace;
	GridView m_gridView;
	EventsAdapter eventsAdapter;
	/**
	 * This list and the three below hold one entry per distinct EventId, filled together in
	 * onTaskComplete, so index i in each refers to the same event.
	 */
	ArrayList<String> arraylistPhotograph;
	ArrayList<String> m_lstEventTitle;
	ArrayList<String> m_lstDescription;
	ArrayList<String> m_lstEventManagerDetails;
	private String m_strPartnerID;
	private String m_strAcademicYearID;
	private String m_strUserName;
	KYCTask m_task;
	String m_strURL;
	AppSettings m_appSettings;
	AlertClass m_alert;
	LazyListAdapter lazyListAdapter;
	Dialog m_listDialog;
	Dialog m_imgDialog;
	String[] mStrings;
	/**
	 * Photo URLs of the event tapped most recently; showListPopup's item handler reads from it by
	 * row index.
	 */
	String[] mStrPhotos;
	ImageLoader imageLoader;
	AsyncTaskManager mAsyncTaskManager = null;
	int m_nModule;
	/**
	 * Holds one "EventId|PhotoPath" entry for every returned row, duplicates included, so
	 * GetUrlPaths can gather all photos of one event.
	 */
	List<String> m_lstAllImages;
	/**
	 * The distinct EventIds in the same order as the display lists; used to skip repeated rows.
	 */
	List<String> m_lstId;
	List<String> m_LstUserModules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// avoids the title of an activity
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// sets the layout for an activity
		setContentView(R.layout.events);
		// sets the async task manager to handle the async tasks
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Takes back a task kept by onRetainNonConfigurationInstance, so a fetch that was running
		// before a configuration change is not lost.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		// helper for alerts and toasts
		m_alert = new AlertClass(this);
		// loads the application settings
		m_appSettings = new AppSettings(this);
		imageLoader = new ImageLoader(getApplicationContext());
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strPartnerID = m_appSettings
				.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings
				.getAppSetting("AcademicYearID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.events));
		m_gridView = (GridView) findViewById(R.id.gridView_events);
		arraylistPhotograph = new ArrayList<String>();
		m_lstDescription = new ArrayList<String>();
		m_lstEventTitle = new ArrayList<String>();
		m_lstEventManagerDetails = new ArrayList<String>();
		// With no network no fetch starts; the grid stays empty and only a toast is shown.
		if (NetWorkStatus.getNetWorkStatus()) {
			GetEventDetails();
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);

		ListView listView_slider = (ListView) findViewById(R.id.list1);

		// Kept in a field so the back key can send the same module value to Dashboard.
		m_nModule = m_appSettings
				.getModule("MODULE");
		// nCurrent goes to ClickItemListener. It stays 6 for module 0 and module 11, and becomes 0
		// for module 6 and for any other value.
		int nCurrent = 6;
		int nModule = m_appSettings
				.getModule("MODULE");

		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();

		// The list must exist before getUserModules runs, because that method adds to it without a
		// null check.
		m_LstUserModules = new ArrayList<String>();
		getUserModules();

		if (m_LstUserModules == null) {
			// nothing to do
		} else {
			// Each branch appends to strMenuItems and menuIcons in pairs so that label i matches
			// icon i. Entries inside a contains() check appear only if that module name is in the
			// user's list; the rest are always added.
			if (nModule == 0) {
				nCurrent = 6;
				if (m_LstUserModules.contains("Alerts")) {
					strMenuItems.add(getString(R.string.txt_dash_al));
					menuIcons.add(R.drawable.alerts_ic);
				}
				if (m_LstUserModules.contains("Home Work")) {
					strMenuItems.add(getString(R.string.txt_dash_hw));
					menuIcons.add(R.drawable.home_work_ic);
				}
				if (m_LstUserModules.contains("Fee Details")) {
					strMenuItems.add(getString(R.string.txt_dash_fd));
					menuIcons.add(R.drawable.fee_ic);
				}
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					strMenuItems.add(getString(R.string.txt_dash_at));
					menuIcons.add(R.drawable.attendance_ic);
				}
				if (m_LstUserModules.contains("Time Table")) {
					strMenuItems.add(getString(R.string.txt_dash_tt));
					menuIcons.add(R.drawable.time_table_ic);
				}
				if (m_LstUserModules.contains("Examination")) {
					strMenuItems.add(getString(R.string.txt_dash_ex));
					menuIcons.add(R.drawable.exams_ic);
				}
				if (m_LstUserModules.contains("Feed Back")) {
					strMenuItems.add(getString(R.string.txt_dash_fb));
					menuIcons.add(R.drawable.feedback_ic);
				}

				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			} else if (nModule == 6) {
				nCurrent = 0;
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_hw));
				menuIcons.add(R.drawable.home_work_ic);
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			} else if (nModule == 11) {
				strMenuItems.add(getString(R.string.analytics));
				menuIcons.add(R.drawable.analytics);
				strMenuItems.add(getString(R.string.txt_dash_ev));
				menuIcons.add(R.drawable.events_ic);
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				String m_strUserType = m_appSettings
						.getAppSetting("USER_TYPE");
				// The null check comes first so equalsIgnoreCase is never called on a missing
				// setting.
				if (m_strUserType != null
						&& m_strUserType
								.equalsIgnoreCase("USER_PARTNER")) {
					strMenuItems.add(getString(R.string.myinstitute));
					menuIcons.add(R.drawable.my_institute_32x32);
				}
				strMenuItems.add(getString(R.string.txt_dash_fm));
				menuIcons.add(R.drawable.fee_ic);
				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			} else {
				nCurrent = 0;
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}

				if (m_LstUserModules
						.contains("Fee Management")) {
					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
				}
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
			}
		}
		listView_slider.setAdapter(new ImageAndTextAdapter(Events.this,
				R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(
				Events.this, false, mDrawerGarment, nCurrent,
				getString(R.string.txt_dash_ev)));

		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar);
		// The menu button is looked up inside the header, which itself sits inside the tab bar.
		tabBar = (ViewGroup) tabBar.findViewById(R.id.header);
		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);
		btnSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
		TextView tv_menu = (TextView) findViewById(R.id.options);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView) findViewById(R.id.home);
		iv_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// finish() runs before the transition is overridden, so the closing animation
				// slides left-in and right-out.
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
	}

	@Override
	protected void onStop() {
		// closes the drawer when the activity is no longer visible
		if ((mDrawerGarment != null) && (mDrawerGarment.isDrawerOpened())) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	/**
	 * Fills m_LstUserModules from the setting named after the user plus "_MODULES". A
	 * colon-separated value is trimmed and split, and each part is trimmed, so "Alerts: Events"
	 * gives "Alerts" and "Events". String.split drops trailing empty parts, so "Alerts:" gives
	 * only "Alerts". A value without a colon is added as one item, untrimmed. A null or empty
	 * setting leaves the list cleared.
	 */
	public void getUserModules() {
		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}
		String strInput = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (strInput == null || strInput.equalsIgnoreCase("")) {
			return;
		} else if (strInput.contains(":")) {
			String[] values = strInput.trim().split(":");
			if (values == null || values.length <= 0) {
				return;
			} else {
				for (String str : values) {
					m_LstUserModules.add(str.trim());
				}
			}
		} else {
			m_LstUserModules.add(strInput);
		}
	}

	/**
	 * Builds the three-part request for setupTask: the case number "9" (onTaskComplete parses only
	 * case 9), the LoadEvents URL with an empty key appended, and the parameter map as text.
	 */
	private void GetEventDetails() {
		String strKey = "";

		String[] strArr = new String[3];
		strArr[0] = "9";
		strArr[1] = m_appSettings.getAppSetting("SettingURL") + "LoadEvents/?" + strKey;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		params.put("acyrid", m_strAcademicYearID);

		// The parameters go as HashMap.toString() text, in the form "{key=value, key=value}", and
		// HashMap does not fix the order of the two keys.
		strArr[2] = params.toString();

		setupTask(strArr);
	}

	/**
	 * Hands the running task to the system across a configuration change; onCreate passes it back
	 * to handleRetainedTask.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] strArr) {
		// Any earlier task is reset before the new KYCTask is registered.
		mAsyncTaskManager.resetTask();

		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// called when a key was pressed down and has not been handled by any of
		// the views inside of this activity
		boolean bHandled = false;

		// The first back press closes an open drawer. Otherwise the activity finishes and reopens
		// Dashboard with CLEAR_TOP, passing the stored module value.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((mDrawerGarment != null) && (mDrawerGarment.isDrawerOpened())) {
				mDrawerGarment.closeDrawer();
			} else {
				finish();
				Intent intent = new Intent(this, Dashboard.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("MODULE", m_nModule);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				// bHandled is set only on this path. Other keys, and a back press that only closes
				// the drawer, return false.
				bHandled = super.onKeyDown(keyCode, event);
			}
		}

		return (bHandled);
	}

	/**
	 * A cancelled task only shows a toast. Otherwise the result is normalised with
	 * convertStandardJSONString. An empty result shows "Server Problem", valid JSON is parsed, and
	 * any other text is shown as an alert as it is. Exceptions are only printed, and the grid
	 * keeps what it had.
	 */
	@Override
	public void onTaskComplete(final TaskBase<?, ?> task) {
		String strResult = "";
		JSONArray jArr;
		JSONObject jObj;
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				int nCase = ((KYCTask) task).m_nCase;

				strResult = task.get().toString();

				strResult = m_appSettings.convertStandardJSONString(strResult);
				if (strResult == null
						|| (strResult.equalsIgnoreCase(""))) {
					m_alert.showAlert("Alert",
							"Server Problem");
				} else if (m_appSettings.isJSONValid(strResult)) {
					// These two lists are rebuilt for each result, while the four display lists
					// created in onCreate are only appended to.
					m_lstAllImages = new ArrayList<String>();
					m_lstId = new ArrayList<String>();
					jObj = new JSONObject(strResult);
					if (nCase == 9) {
						jArr = jObj.getJSONArray("Table1");
						for (int i = 0; i < jArr.length(); i++) {
							JSONObject jsonObj = jArr.getJSONObject(i);
							String strId = jsonObj.getString("EventId");
							// Repeated EventIds add no new grid cell but still add their photo
							// below. For rows (E1,a.jpg), (E1,b.jpg), (E2,c.jpg) the grid shows
							// two cells, a.jpg and c.jpg, and m_lstAllImages holds "E1|a.jpg",
							// "E1|b.jpg" and "E2|c.jpg".
							if (!m_lstId.contains(strId)) {
								m_lstDescription.add(jsonObj
										.getString("Eventdesc"));
								arraylistPhotograph.add(jsonObj
										.getString("PhotoPath"));
								m_lstId.add(strId);
								m_lstEventTitle.add(jsonObj
										.getString("EventTitle"));
								// Manager name and number are trimmed and joined with "|" into one
								// string, which is passed to ViewEvent as MANAGER.
								m_lstEventManagerDetails.add(jsonObj
										.getString("EventManagerName").trim()
										+ "|"
										+ jsonObj.getString(
												"EventManagerNumber").trim());
							}
							m_lstAllImages.add(jsonObj.getString("EventId")
									+ "|"
									+ jsonObj.getString("PhotoPath"));
						}

						String[] mStrings = new String[arraylistPhotograph
								.size()];
						mStrings = (String[]) arraylistPhotograph
								.toArray(mStrings);
						// The array is sized from the descriptions but filled with titles. Both
						// lists grow together, so the sizes match and the grid labels are event
						// titles.
						String[] strArrDesc = new String[m_lstDescription
								.size()];
						strArrDesc = (String[]) m_lstEventTitle
								.toArray(strArrDesc);
						eventsAdapter = new EventsAdapter(this, mStrings,
								strArrDesc, m_TypeFace);
						m_gridView.setAdapter(eventsAdapter);
					}
				} else {
					m_alert.showAlert("Alert", strResult);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Grid adapter over the photo URLs and labels. Each cell's tap handler reads the outer
	 * activity's parallel lists by the same position.
	 */
	public class EventsAdapter extends BaseAdapter {
		private Activity activity;
		private String[] data;
		private String[] desc;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;
		Typeface typeFace;

		public EventsAdapter(Activity context, String[] photographs,
				String[] desc, Typeface typeFace) {
			this.activity = context;
			this.data = photographs;
			this.desc = desc;
			this.typeFace = typeFace;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		@Override
		public int getCount() {
			// The cell count is the length of the photo array, which matches the number of
			// distinct events.
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled view is reused. The click listener is attached again on every bind so it
			// captures the current position, not the one the view first showed.
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.events_icon, null);
			TextView text = (TextView) vi.findViewById(R.id.textView1);
			ImageView image = (ImageView) vi.findViewById(R.id.imageView1);
			vi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Continuing the example above, tapping E1 collects a.jpg and b.jpg through
					// GetUrlPaths. They go to ViewEvent with the description, title and manager
					// string at the same index.
					String strDesc = m_lstDescription.get(position);
					String s = arraylistPhotograph.get(position);
					ArrayList<String> lstImages = GetUrlPaths(m_lstId
							.get(position));
					// Refreshes mStrPhotos so a later showListPopup tap indexes this event's
					// photos.
					mStrPhotos = new String[lstImages.size()];
					mStrPhotos = lstImages.toArray(mStrPhotos);
					Intent intent = new Intent(Events.this, ViewEvent.class);
					intent.putExtra("DESC", strDesc);
					intent.putExtra("IMAGES", lstImages);
					intent.putExtra("TITLE", m_lstEventTitle.get(position));
					intent.putExtra("MANAGER", m_lstEventManagerDetails.get(position));
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			});
			// Labels longer than 40 characters are cut to 40 and end with "...", so a 50-character
			// title shows its first 40 characters. The text is parsed as HTML after cutting.
			String strDesc = desc[position];
			if (strDesc.length() > 40)
				strDesc = strDesc.substring(0, 40) + "...";
			text.setText(Html.fromHtml(strDesc));
			text.setLines(2);
			text.setTypeface(typeFace);
			// The events icon shows until the image for this URL has loaded.
			imageLoader.DisplayImage(data[position], image,
					R.drawable.events_home_ic_latest);
			return vi;
		}
	}

	/**
	 * Builds a dialog showing the manager name, number and HTML description, closed by the OK
	 * text.
	 */
	public void showEventDetailsPopup(String strName, String strNo,
			String strDesc) {
		m_listDialog = new Dialog(this, R.style.LightThemeSelector);
		m_listDialog.setCancelable(false);
		// The title feature has to be requested before setContentView; Android throws if it is
		// requested afterwards.
		m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.event_details, null, false);
		// Calling setCanceledOnTouchOutside(true) after setCancelable(false) makes the dialog
		// cancelable again, so both an outside tap and the back key close it.
		m_listDialog.setCanceledOnTouchOutside(true);
		m_listDialog.setContentView(view);
		// The transparent window background lets the inflated layout draw its own frame.
		m_listDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView tv_Name = (TextView) m_listDialog.findViewById(R.id.text_name);
		TextView tv_Name1 = (TextView) m_listDialog.findViewById(R.id.text_name1);
		tv_Name.setTypeface(m_TypeFace);
		tv_Name1.setTypeface(m_TypeFace);
		tv_Name1.setText(strName);
		TextView tv_No = (TextView) m_listDialog.findViewById(R.id.text_no);
		TextView tv_No1 = (TextView) m_listDialog.findViewById(R.id.text_no1);
		tv_No.setTypeface(m_TypeFace);
		tv_No1.setTypeface(m_TypeFace);
		tv_No1.setText(strNo);
		TextView tv_Desc = (TextView) m_listDialog.findViewById(R.id.text_desc);
		TextView tv_Desc1 = (TextView) m_listDialog.findViewById(R.id.text_desc1);
		tv_Desc.setTypeface(m_TypeFace);
		tv_Desc1.setTypeface(m_TypeFace);
		tv_Desc1.setText(Html.fromHtml(strDesc));
		TextView tv_Ok = (TextView) m_listDialog.findViewById(R.id.textView4);
		tv_Ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_listDialog.dismiss();
			}
		});

		m_listDialog.show();
	}

	/**
	 * Shows the given photos in a list dialog with a caption. Tapping a row opens that photo
	 * larger.
	 */
	public void showListPopup(String[] strPhotos, String strDesc) {
		m_listDialog = new Dialog(Events.this, R.style.LightThemeSelector);
		m_listDialog.setCancelable(false);
		m_listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.popup_list, null, false);
		m_listDialog.setCanceledOnTouchOutside(true);
		m_listDialog.setContentView(view);
		m_listDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));
		ListView lv = (ListView) m_listDialog.findViewById(R.id.listView1);
		TextView tv = (TextView) m_listDialog.findViewById(R.id.textView1);
		tv.setText(strDesc);
		tv.setTypeface(m_TypeFace);
		lazyListAdapter = new LazyListAdapter(Events.this, strPhotos);
		lv.setAdapter(lazyListAdapter);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row's current drawable is taken as a bitmap so the large popup reuses the
				// image already shown. mStrPhotos at the same index is the URL to use if there is
				// no bitmap.
				ImageView iv = (ImageView) arg1.findViewById(R.id.imageView1);
				showImagePopup(((BitmapDrawable) iv.getDrawable()).getBitmap(),
						mStrPhotos[arg2]);
			}
		});
		m_listDialog.show();
	}

	/**
	 * Returns the photo paths stored for one event id, in row order, comparing ids without regard
	 * to case. It returns null when m_lstAllImages is empty. Entries without a "|" are skipped.
	 */
	public ArrayList<String> GetUrlPaths(String strId) {
		int nCount = m_lstAllImages.size();
		ArrayList<String> lstUrl = null;
		if (m_lstAllImages != null && nCount > 0) {
			lstUrl = new ArrayList<String>();
			for (int i = 0; i < nCount; i++) {
				// The pipe is escaped because split takes a regular expression, in which a bare
				// "|" means alternation.
				String[] ids = m_lstAllImages.get(i).split("\\|");
				if (ids.length > 1) {
					if (strId.equalsIgnoreCase(ids[0])) {
						lstUrl.add(ids[1]);
					}
				}
			}
		}
		return lstUrl;
	}

	/**
	 * Loads one image by URL into a zoomable view. A tap on the surrounding layout dismisses the
	 * dialog, which is held in a local final variable so the listener can reach it.
	 */
	public void showImagePopup(String strPath) {
		final Dialog dialog = new Dialog(this, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.popup_image, null, false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TouchImageView iv_Event = (TouchImageView) dialog
				.findViewById(R.id.imageView1);
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll);

		imageLoader.DisplayImage(strPath, iv_Event,
				R.drawable.events_home_ic_latest);

		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Shows a ready bitmap when one is given; otherwise it loads the path, with the events icon as
	 * placeholder. The dialog is kept in m_imgDialog and closes through an outside touch.
	 */
	public void showImagePopup(Bitmap bitmap, String strPath) {
		m_imgDialog = new Dialog(this, R.style.LightThemeSelector);
		m_imgDialog.setCancelable(false);
		m_imgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.popup_image, null, false);
		m_imgDialog.setCanceledOnTouchOutside(true);
		m_imgDialog.setContentView(view);
		m_imgDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		ImageView iv_Event = (ImageView) m_imgDialog
				.findViewById(R.id.imageView1);
		if (bitmap != null)
			iv_Event.setImageBitmap(bitmap);
		else
			imageLoader.DisplayImage(strPath, iv_Event,
					R.drawable.events_home_ic_latest);
		m_imgDialog.show();
	}
}
