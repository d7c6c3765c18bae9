/*
 * Shows one student's fee payment history with a total paid and the amount due. onCreate reads the
 * name, admission number and due amount from the intent, and the partner and academic year IDs
 * from AppSettings. It then builds the screen in initialize and starts a case 37 KYCTask for the
 * history. onTaskComplete validates the reply, turns each Table1 row into a map in
 * m_lstPaymentHistory, sums the paid amounts and takes the due amount from the rows. It then sorts
 * the list newest first and attaches PaymentAdapter. The Dues tab closes with RESULT_OK, while
 * back, title, back icon and Pay close with RESULT_CANCELED, so the caller can tell them apart.
 */
package com.zenvotec.unicampus.fee;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.vivekananda.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistory extends Activity implements ITaskCompleteListener {

	AsyncTaskManager mAsyncTaskManager = null;
	AppSettings m_appSettings;
	String m_strName = "";
	String m_strPartnerID = "";
	String m_strAcademicYearID = "";
	String m_strAdmissionNo = "";
	String m_strDueAmount = "";
	HashMap<String, String> m_hshMap = null;
	ArrayList<HashMap<String, String>> m_lstPaymentHistory;
	KYCTask m_task;
	ListView lv_History;
	Typeface m_TypeFace;
	TextView tv_AmountTotal;
	TextView tv_AmountDue;
	PaymentAdapter m_Adapter;
	AlertClass m_alert;
	Button m_btn_Pay;
	LinearLayout ll_Dues, ll_Payments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fee_payment_history_screen);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager
				.handleRetainedTask(getLastNonConfigurationInstance());

		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");

		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		m_lstPaymentHistory = new ArrayList<HashMap<String, String>>();

		// With no extras, name, admission number and due amount keep their empty-string defaults
		// and are shown empty.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			m_strName = b.getString("AdminName");
			m_strAdmissionNo = b.getString("AdminNo");
			m_strDueAmount = b.getString("Due");
		}
		// Must run after the extras are read, because it displays them. It also assigns the views
		// that onTaskComplete later writes to.
		initialize();

		// The map's toString text, not the individual values, is what goes to the task as element
		// 2.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AdminNo", m_strAdmissionNo);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);

		String[] strArr = new String[] {
				"37",
				m_appSettings.getAppSetting("SettingURL")
						+ "PaymentHistoryByAdmNo/?", params.toString() };
		setupTask(strArr);
	}

	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with RESULT_CANCELED and the slide-out animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void initialize() {
		TextView tv_title = (TextView) findViewById(com.paytm.pgsdk.R.id.title);
		tv_title.setText("PAYMENT HISTORY");
		tv_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		ImageView iv_back = (ImageView) findViewById(R.id.menu);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		TextView tv_AdminNo = (TextView) findViewById(R.id.tv_AdminName);
		tv_AdminNo.setTypeface(m_TypeFace);
		tv_AdminNo.setText(m_strName);

		TextView tv_AdminName = (TextView) findViewById(R.id.tv_AdminNumber);
		tv_AdminName.setTypeface(m_TypeFace);
		tv_AdminName.setText("Admission No : " + m_strAdmissionNo);

		TextView tv_FeeHeadID = (TextView) findViewById(R.id.tv_feeHeadID10);
		tv_FeeHeadID.setTypeface(m_TypeFace);

		TextView tv_AmountPaid = (TextView) findViewById(R.id.tv_AmountPaid10);
		tv_AmountPaid.setTypeface(m_TypeFace);

		TextView tv_PaymentDate10 = (TextView) findViewById(R.id.tv_paymentDate10);
		tv_PaymentDate10.setTypeface(m_TypeFace);

		TextView tv_totAmntPaid = (TextView) findViewById(R.id.tv_totAmntDue);
		tv_totAmntPaid.setTypeface(m_TypeFace);

		tv_AmountTotal = (TextView) findViewById(R.id.tv_totAmnt);
		tv_AmountTotal.setTypeface(m_TypeFace);

		TextView tv_totAmntDue = (TextView) findViewById(R.id.tv_totAmntDue1);
		tv_totAmntDue.setTypeface(m_TypeFace);

		tv_AmountDue = (TextView) findViewById(R.id.tv_totAmnt1);
		tv_AmountDue.setTypeface(m_TypeFace);
		tv_AmountDue.setText(m_strDueAmount);

		m_btn_Pay = (Button) findViewById(R.id.btn_Feepay);
		m_btn_Pay.setTypeface(m_TypeFace);

		TextView tv_image = (TextView) findViewById(R.id.tv_image);
		tv_image.setTypeface(m_TypeFace);

		TextView tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_payment.setTypeface(m_TypeFace);

		ll_Dues = (LinearLayout) findViewById(R.id.ll_due);
		ll_Payments = (LinearLayout) findViewById(R.id.ll_payment);

		// The gray Dues tab and the header-coloured Payments tab mark Payments as the current
		// page.
		ll_Dues.setBackgroundResource(R.color.gray);
		ll_Payments.setBackgroundResource(R.color.header_bg);

		ll_Dues.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// RESULT_OK is the only exit that reports success, which lets the caller treat a
				// Dues tap differently from backing out.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}
		});

		ll_Payments.setOnClickListener(new OnClickListener() {

			// Tapping the tab for the page already shown does nothing.
			@Override
			public void onClick(View v) {

			}
		});

		Button btn_Feepay = (Button) findViewById(R.id.btn_Feepay);
		btn_Feepay.setTypeface(m_TypeFace);
		// The Pay button leaves the same way as back, with RESULT_CANCELED.
		btn_Feepay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		lv_History = (ListView) findViewById(R.id.lv_paymentHistory);
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The total starts at zero for each result, so a repeated load does not add to the
				// previous sum.
				double nTotalAmount = 0;
				int nCase = ((KYCTask) task).m_nCase;
				String m_strResult = task.get().toString();
				m_strResult = m_appSettings
						.convertStandardJSONString(m_strResult);
				// Empty text gives "Server Problem", and the exact no-data message, compared
				// ignoring case, is shown as received. Any other text that is not valid JSON is
				// also shown as received.
				if (m_strResult.equalsIgnoreCase(null)
						|| m_strResult.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else if (m_strResult.equalsIgnoreCase("Oops! No data found!")) {
					m_alert.showAlert("Alert", m_strResult);
				} else if (!m_appSettings.isJSONValid(m_strResult)) {
					m_alert.showAlert("Alert", m_strResult);
				} else {
					JSONObject jObj = new JSONObject(m_strResult);
					switch (nCase) {
					case 37:
						// Cleared first so that a second result replaces the rows instead of
						// duplicating them.
						m_lstPaymentHistory.clear();
						// getString throws JSONException when a row lacks any of the four fields.
						// The general catch below then shows "Server Problem", and rows added
						// before the failure stay in the list.
						JSONArray jArr = jObj.getJSONArray("Table1");
						for (int i = 0; i < jArr.length(); i++) {
							JSONObject jj = jArr.getJSONObject(i);
							m_hshMap = new HashMap<String, String>();
							m_hshMap.put("FeeHeadName",
									jj.getString("FeeHeadName"));
							m_hshMap.put("AmtPaid", jj.getString("AmtPaid"));
							m_hshMap.put("PaymentDate",
									jj.getString("PaymentDate"));
							m_hshMap.put("TotalAmountDue",
									jj.getString("TotalAmountDue"));
							m_lstPaymentHistory.add(m_hshMap);
							String strAmount = jj.getString("AmtPaid");

							// Empty amounts are skipped, while text that is not a number makes
							// parseDouble throw, which ends in the same alert. For example, "1500"
							// and "250.50" sum to 1750.5, shown as "1750.5".
							if (!strAmount.equalsIgnoreCase("")
									&& !strAmount.equalsIgnoreCase(null)) {

								double nAmount = Double.parseDouble(strAmount);
								nTotalAmount = nTotalAmount + nAmount;
							}

							// Every row overwrites the due amount, so the last row in server order
							// decides it. With no rows, the value from the intent stays.
							m_strDueAmount = jj.getString("TotalAmountDue");

						}
						tv_AmountDue.setText(m_strDueAmount);
						tv_AmountTotal.setText(String.valueOf(nTotalAmount));

						// With no rows, no adapter is attached and the Pay button's enabled state
						// is left as it was.
						if (m_lstPaymentHistory.size() > 0) {
							// Sorts the list in place before the adapter is created; the returned
							// reference is the same list.
							sortListOrderByDate(m_lstPaymentHistory);
							m_btn_Pay.setEnabled(true);
							m_Adapter = new PaymentAdapter();
							lv_History.setAdapter(m_Adapter);
						}
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}
		}
	}

	public class PaymentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_lstPaymentHistory.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// views are cached in a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.fee10_customlist, null,
						true);
				holder.tv_feeHead = (TextView) convertView
						.findViewById(R.id.tv_feeHead);
				holder.tv_amountPaid = (TextView) convertView
						.findViewById(R.id.tv_amountPaid);
				holder.tv_paymentDate = (TextView) convertView
						.findViewById(R.id.tv_paymentDate);

				holder.tv_feeHead.setTypeface(m_TypeFace);
				holder.tv_amountPaid.setTypeface(m_TypeFace);
				holder.tv_paymentDate.setTypeface(m_TypeFace);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reuses the m_hshMap field as scratch for the current row.
			m_hshMap = m_lstPaymentHistory.get(position);
			// Rows built in onTaskComplete always hold exactly four entries, so this check passes
			// for them; any other map would leave a recycled row's old text in place.
			if (m_hshMap.size() == 4) {
				holder.tv_feeHead.setText(m_hshMap.get("FeeHeadName"));
				holder.tv_amountPaid.setText(m_hshMap.get("AmtPaid"));
				holder.tv_paymentDate.setText(m_hshMap.get("PaymentDate"));
			}
			return convertView;

		}

		private class ViewHolder {
			TextView tv_feeHead;
			TextView tv_amountPaid;
			TextView tv_paymentDate;
		}

	}

	public void ShowToast(String m_strMsg) {
		Toast.makeText(PaymentHistory.this, m_strMsg, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Parses each PaymentDate with the English "dd MMM yyyy" pattern and compares the second date
	 * to the first, so a later date sorts ahead of an earlier one. A null or unparseable date
	 * makes the pair compare equal. Because Collections.sort is stable, such rows keep their
	 * relative order. A new formatter is created for every comparison.
	 */
	protected ArrayList<HashMap<String, String>> sortListOrderByDate(
			ArrayList<HashMap<String, String>> studentList) {
		Collections.sort(studentList,
				new Comparator<HashMap<String, String>>() {

					public int compare(HashMap<String, String> mapping1,
							HashMap<String, String> mapping2) {

						if (mapping1.get("PaymentDate") != null
								&& mapping2.get("PaymentDate") != null) {

							try {
								SimpleDateFormat formatter = new SimpleDateFormat(
										"dd MMM yyyy", Locale.ENGLISH);

								Date date1 = formatter.parse(mapping1
										.get("PaymentDate"));
								Date date2 = formatter.parse(mapping2
										.get("PaymentDate"));

								// newest payment first
								return date2.compareTo(date1);
							} catch (Exception e) {
							}

						}
						return 0;
					}

				});
		return studentList;
	}

}
