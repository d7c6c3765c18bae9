/*
 * Shows a user's fee dues and fee payments in two switchable panels, with totals. On create it
 * reads the connection and user settings and starts a background request for dues (case "5"). It
 * also builds the slide-out menu from the user's stored module list. Tapping the payment tab
 * requests payments (case "6") until they have loaded once. onTaskComplete routes each result by
 * the task's case number, sums the amount column into a total, and hands the array to LoadData,
 * which inflates one row per entry into the matching panel. The running task is handed across
 * configuration changes through onRetainNonConfigurationInstance and handleRetainedTask.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ITaskCompleteListener so the AsyncTaskManager built in onCreate can call back
 * onTaskComplete when a fetch ends.
 */
public class FeeDetails extends Activity implements ITaskCompleteListener {

	DrawerGarment mDrawerGarment;
	Typeface m_TypeFace;
	List<String> m_LstUserModules;
	LinearLayout ll_due, ll_payment, ll_Dues, ll_Payments, ll_Total1,
			ll_Total2;
	RelativeLayout ll_SubHeader;
	AsyncTaskManager mAsyncTaskManager = null;
	boolean m_bpayment = false;
	String m_strURL, m_strAcademicYearID, m_strPartnerID, m_strUserName;
	/**
	 * Running totals that onTaskComplete adds to: case 5 adds each AmountDue and case 6 adds each
	 * PaidAmount.
	 */
	double m_nTotalPaidAmt = 0, m_nTotalDueAmount = 0;
	TextView m_tvDueTotal, m_tvPayTotal;
	KYCTask m_task;
	AppSettings m_appSettings;
	AlertClass m_alert;
	LinearLayout m_lvDues, m_lvPayments;
	/**
	 * Becomes true only after a payments response has been rendered, and stops the payment tab
	 * from requesting again.
	 */
	boolean m_bPayment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fees);

		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		m_bPayment = false;

		// The activity serves as both context and completion listener. handleRetainedTask takes
		// whatever the previous instance returned from onRetainNonConfigurationInstance, so a
		// fetch started before a rotation can still report here.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		// SettingURL is the base that the endpoint names GetFeeDues/? and GetFeePayments/? are
		// appended to.
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.fee_details));

		ll_Dues = (LinearLayout) findViewById(R.id.ll_Duemain);
		ll_Payments = (LinearLayout) findViewById(R.id.ll_Paymain);
		// The payments panel and both total rows start hidden. onTaskComplete shows a total row
		// once its data has arrived.
		ll_Payments.setVisibility(View.GONE);

		ll_Total1 = (LinearLayout) findViewById(R.id.ll_total1);
		ll_Total1.setVisibility(View.GONE);

		ll_Total2 = (LinearLayout) findViewById(R.id.ll_total2);
		ll_Total2.setVisibility(View.GONE);

		m_lvDues = (LinearLayout) findViewById(R.id.due_listView);
		m_lvPayments = (LinearLayout) findViewById(R.id.pay_listView);

		ll_due = (LinearLayout) findViewById(R.id.ll_due);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);

		// The dues tab starts out as the selected one, matching the dues panel being the one
		// shown.
		ll_due.setBackgroundResource(R.color.header_bg);
		ll_payment.setBackgroundResource(R.color.gray);

		// Switching to dues only swaps colours and visibility, because dues are requested once in
		// onCreate.
		ll_due.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ll_due.setBackgroundResource(R.color.green);
				ll_payment.setBackgroundResource(R.color.gray);

				ll_Payments.setVisibility(View.GONE);
				ll_Dues.setVisibility(View.VISIBLE);

			}
		});

		ll_payment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ll_due.setBackgroundResource(R.color.gray);
				ll_payment.setBackgroundResource(R.color.green);

				ll_Dues.setVisibility(View.GONE);
				ll_Payments.setVisibility(View.VISIBLE);

				// payments are fetched only once
				if (!m_bPayment) {
					// When offline, only a toast is shown and m_bPayment stays false, so a later
					// tap tries again.
					if (NetWorkStatus.getNetWorkStatus()) {

						PaymentDetails();

					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));

					}
				}

			}
		});

		// Dues are requested once at startup. Without a network the dues panel stays empty for the
		// life of this activity.
		if (NetWorkStatus.getNetWorkStatus()) {

			FeesDetails();

		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));

		}

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);

		// The MODULE value picks the menu set: 0 gives the longest list, 6 a short one, and any
		// other value a third list. Optional entries appear only if their name is in
		// m_LstUserModules. The last two or three entries of each branch are added regardless.
		int nModule = m_appSettings.getModule("MODULE");

		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();

		m_LstUserModules = new ArrayList<String>();
		// Must run after m_appSettings and m_strUserName are set, because the module list is
		// stored under a key built from the user name.
		getUserModules();

		if (m_LstUserModules != null) {

			if (nModule == 0) {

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

				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}

				if (m_LstUserModules.contains("Attendance")) {
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}

				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);

			} else {

				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}

				if (m_LstUserModules.contains("Fee Management")) {
					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add(R.drawable.fee_ic);
				}

				strMenuItems.add(getString(R.string.transport));
				menuIcons.add(R.drawable.transport_32x32);

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);

			}

		}

		// Labels and icons are added in pairs in every branch, so index i in one list matches
		// index i in the other for the adapter.
		listView_slider.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, strMenuItems, menuIcons));

		listView_slider.setOnItemClickListener(new ClickItemListener(this,
				false, mDrawerGarment, 5, getString(R.string.txt_dash_fd)));

		// The menu icon is reached through nested lookups: tabBar, then header, then menu.
		ImageView btnSlide = (ImageView) findViewById(R.id.tabBar)
				.findViewById(R.id.header).findViewById(R.id.menu);
		final TextView tv_menu = (TextView) findViewById(R.id.options);
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);

		TextView tv_Msg = (TextView) findViewById(R.id.tv_image);
		tv_Msg.setTypeface(m_TypeFace);

		TextView tv_Notf = (TextView) findViewById(R.id.tv_payment);
		tv_Notf.setTypeface(m_TypeFace);

		ImageView iv_home = (ImageView) findViewById(R.id.home);

		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The home icon closes this screen with the same slide animation as the back key.
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}
		});

		btnSlide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});

		TextView tv1 = (TextView) findViewById(R.id.text_feehead1);
		tv1.setTypeface(m_TypeFace);

		TextView tv2 = (TextView) findViewById(R.id.text_amount1);
		tv2.setTypeface(m_TypeFace);

		TextView tv3 = (TextView) findViewById(R.id.text_duedate);
		tv3.setTypeface(m_TypeFace);

		TextView tv4 = (TextView) findViewById(R.id.text_total);
		tv4.setTypeface(m_TypeFace);

		m_tvDueTotal = (TextView) findViewById(R.id.text_totalvalue);
		m_tvDueTotal.setTypeface(m_TypeFace);

		TextView tv6 = (TextView) findViewById(R.id.text_feehead2);
		tv6.setTypeface(m_TypeFace);

		TextView tv7 = (TextView) findViewById(R.id.text_amount2);
		tv7.setTypeface(m_TypeFace);

		TextView tv8 = (TextView) findViewById(R.id.text_paydate);
		tv8.setTypeface(m_TypeFace);

		TextView tv9 = (TextView) findViewById(R.id.text_paytotal);
		tv9.setTypeface(m_TypeFace);

		m_tvPayTotal = (TextView) findViewById(R.id.text_paytotalvalue);
		m_tvPayTotal.setTypeface(m_TypeFace);

	}

	@Override
	protected void onStop() {

		// Closes the drawer when the activity is no longer visible, so it is closed when the user
		// comes back.
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();

	}

	/**
	 * Reads the setting "<username>_MODULES" as a colon-separated list. For example, "Alerts:
	 * Events:Fee Details" becomes "Alerts", "Events" and "Fee Details", each trimmed. A value with
	 * no colon is added whole and untrimmed. A null or empty value leaves the list empty, so the
	 * menu gets only its unconditional entries.
	 */
	public void getUserModules() {

		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}

		String strInput = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");

		if (strInput != null && !strInput.equalsIgnoreCase("")) {

			if (strInput.contains(":")) {

				String values[] = strInput.trim().split(":");
				if (values != null && values.length > 0) {

					for (String module : values) {
						m_LstUserModules.add(module.trim());
					}
				}
			} else {
				m_LstUserModules.add(strInput);
			}
		}

	}

	/**
	 * Builds the dues request. The task parameters are the case code "5", the full endpoint URL,
	 * and the parameter map's toString text in its {key=value, ...} form. KYCTask receives all
	 * three.
	 */
	public void FeesDetails() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId", m_strUserName);
		params.put("partnerId", m_strPartnerID);
		params.put("acdemicId", m_strAcademicYearID);

		// The URL base is read from settings again here, which is the same key that filled
		// m_strURL.
		String[] taskParams = { "5",
				m_appSettings.getAppSetting("SettingURL") + "GetFeeDues/?",
				params.toString() };
		setupTask(taskParams);

	}

	/**
	 * Same parameters as FeesDetails, but with case code "6" and the payments endpoint. Unlike the
	 * dues request, it checks the network itself before starting the task.
	 */
	public void PaymentDetails() {

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("UserId", m_strUserName);
		params.put("partnerId", m_strPartnerID);
		params.put("acdemicId", m_strAcademicYearID);

		if (NetWorkStatus.getNetWorkStatus()) {

			String[] taskParams = { "6",
					m_appSettings.getAppSetting("SettingURL")
							+ "GetFeePayments/?", params.toString() };
			setupTask(taskParams);

		} else {

			m_alert.ShowToast(getString(R.string.netwrk_alert));

		}

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the task manager's retained task to the next instance, where onCreate passes it to
		// handleRetainedTask.
		return mAsyncTaskManager.retainTask();
	}

	public void setupTask(String[] taskParams) {
		// The manager is reset before each new KYCTask is handed over, so it tracks one task at a
		// time.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), taskParams);
		mAsyncTaskManager.setupTask(m_task);

	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		// A cancelled task only produces a toast, and no totals or rows change.
		if (task.isCancelled()) {

			m_alert.ShowToast(getString(R.string.task_cancelled));

		} else {
			try {
				int nCase;

				// The case is read from the task that completed, which may have been retained
				// across a configuration change.
				nCase = ((KYCTask) task).m_nCase;
				// task.get() returns the finished task's result. It is turned into a string and
				// normalised by convertStandardJSONString before any checks.
				String strResult = m_appSettings
						.convertStandardJSONString(task.get().toString());

				if (strResult == null
						|| strResult.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");

				} else {

					// Text that is not valid JSON is shown as-is in the alert, so a plain-text
					// server message reaches the user.
					if (m_appSettings.isJSONValid(strResult)) {
						JSONObject jObj = new JSONObject(strResult);

						// Dues come from the "Table" array. Each AmountDue string is parsed as a
						// double and summed. For example, "1500" and "250.50" give 1750.5, which
						// String.valueOf shows as "1750.5"; whole sums show with a trailing ".0".
						if (nCase == 5) {

							JSONArray jArr = jObj.getJSONArray("Table");

							for (int i = 0; i < jArr.length(); i++) {

								JSONObject jj = jArr.getJSONObject(i);
								m_nTotalDueAmount += Double.parseDouble(jj
										.getString("AmountDue"));

							}
							m_tvDueTotal.setText(String
									.valueOf(m_nTotalDueAmount));

							ll_Total1.setVisibility(View.VISIBLE);
							LoadData(jArr, m_lvDues, 0);

						} else if (nCase == 6) {

							// Payments come from "Table1" and are summed from PaidAmount in the
							// same way as dues. The flag below is set only after the rows are
							// added, so an exception before that leaves payments able to be
							// requested again.
							JSONArray jArr = jObj.getJSONArray("Table1");

							for (int i = 0; i < jArr.length(); i++) {

								JSONObject jj = jArr.getJSONObject(i);
								m_nTotalPaidAmt += Double.parseDouble(jj
										.getString("PaidAmount"));

							}
							m_tvPayTotal.setText(String.valueOf(m_nTotalPaidAmt));

							ll_Total2.setVisibility(View.VISIBLE);
							LoadData(jArr, m_lvPayments, 1);

							m_bPayment = true;

						}
					} else {

						m_alert.showAlert("Alert", strResult);

					}

				}
			}

			catch (Exception e) {
				// Any parse or lookup failure ends handling here and is reported to the user.
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");

			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes an open drawer. Otherwise it finishes with the slide animation and returns
		// whatever the superclass reports. Keys other than back return false.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {

				mDrawerGarment.closeDrawer();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}

	/**
	 * Adds one fees_row view per array entry to ll_List. When nCase is 0 it reads the due keys
	 * (FEEHEADNAME, AmountDue, DUEDATE); any other value reads the payment keys. If reading any
	 * key throws, the empty catch skips addView, so that entry gets no row.
	 */
	public void LoadData(JSONArray jArr, LinearLayout ll_List, int nCase) {

		for (int i = 0; i < jArr.length(); i++) {

			LayoutInflater inflater1 = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root the inflated row itself is returned, ready to be added to ll_List
			// below.
			final View rowView1 = inflater1.inflate(R.layout.fees_row, null,
					true);

			TextView tv1 = (TextView) rowView1.findViewById(R.id.text_head);
			TextView tv2 = (TextView) rowView1.findViewById(R.id.text_amount);

			TextView tv3 = (TextView) rowView1.findViewById(R.id.text_date);

			// alternate row shading
			if (i % 2 == 1) {

				tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));

			}
			try {

				JSONObject jObj = jArr.getJSONObject(i);

				if (nCase == 0) {

					tv1.setText(jObj.getString("FEEHEADNAME"));
					tv2.setText(jObj.getString("AmountDue"));
					tv3.setText(jObj.getString("DUEDATE"));

				} else {

					tv1.setText(jObj.getString("FeeHeadName"));
					tv2.setText(jObj.getString("PaidAmount"));
					tv3.setText(jObj.getString("LastPaidDate"));

				}

				tv1.setTypeface(m_TypeFace);
				tv2.setTypeface(m_TypeFace);
				tv3.setTypeface(m_TypeFace);

				ll_List.addView(rowView1);

			}

			catch (Exception e) {

			}

		}

	}

	/**
	 * Sets the height of the ListView to the summed measured heights of its
	 * rows plus the dividers between them.
	 * 
	 * @param listView
	 *            the list to resize.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		if (listAdapter != null) {

			// The rows are measured with the list's current width in UNSPECIFIED mode, so each row
			// reports its natural height.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(
					listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
			int totalHeight = 0;
			View view = null;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				view = listAdapter.getView(i, view, listView);
				// Only the first row gets explicit layout params. The same View is passed back as
				// convertView for later positions, so an adapter that reuses it keeps them.
				if (i == 0) {
					view.setLayoutParams(new ViewGroup.LayoutParams(
							desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
				totalHeight += view.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider between each pair of rows. For example, three rows of 40 px with 1
			// px dividers give 120 + 2 = 122 px.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			listView.requestLayout();

		}

	}

	/**
	 * BaseAdapter over a JSONArray that fills the same fees_row layout from the same keys as
	 * LoadData, chosen by nCase. getItem and getItemId both return the position.
	 */
	public class ListAdapter extends BaseAdapter {

		JSONArray jArr;
		int nCase;

		public ListAdapter(JSONArray jArr, int nCase) {

			this.nCase = nCase;
			this.jArr = jArr;
		}

		@Override
		public int getCount() {
			return jArr.length();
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
		public View getView(int position, View convertView, final ViewGroup parent) {

			// Each call inflates a new row rather than using convertView.
			View view = getLayoutInflater()
					.inflate(R.layout.fees_row, null, true);

			TextView tv1 = (TextView) view.findViewById(R.id.text_head);
			TextView tv2 = (TextView) view.findViewById(R.id.text_amount);

			TextView tv3 = (TextView) view.findViewById(R.id.text_date);

			try {

				JSONObject jObj = jArr.getJSONObject(position);

				if (nCase == 0) {

					tv1.setText(jObj.getString("FEEHEADNAME"));
					tv2.setText(jObj.getString("AmountDue"));
					tv3.setText(jObj.getString("DUEDATE"));

				} else {

					tv1.setText(jObj.getString("FeeHeadName"));
					tv2.setText(jObj.getString("PaidAmount"));
					tv3.setText(jObj.getString("LastPaidDate"));

				}

				tv1.setTypeface(m_TypeFace);
				tv2.setTypeface(m_TypeFace);
				tv3.setTypeface(m_TypeFace);
			}

			catch (Exception e) {

			}

			// The row is returned even if reading the entry failed, in which case its text fields
			// are left unset.
			return view;
		}

	}

}
