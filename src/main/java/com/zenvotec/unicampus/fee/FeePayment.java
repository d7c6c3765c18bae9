/*
 * Records a fee payment for one admission number and posts it to the server. onCreate reads the
 * student, date, payer, remarks, total and fee items from the launching intent and wires the
 * payment-mode radio group, the cheque date picker and the pay button. Choosing a non-cash mode
 * shows that mode's fields and, while no banks are cached, asks the server for the partner's bank
 * list; the reply fills shared lists that back six account dropdowns, and a pick in any of them
 * sets the one account string that Validate and the pay request read. onTaskComplete tells the
 * bank-list reply (case 35) from the save reply (case 36), and the save reply's dialog returns
 * RESULT_OK to the caller.
 */
package com.zenvotec.unicampus.fee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.vivekananda.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for SimpleDateFormat built without an explicit locale; the formats
 * below pass Locale.ENGLISH anyway.
 */
@SuppressLint("SimpleDateFormat")
public class FeePayment extends Activity implements ITaskCompleteListener {

	/**
	 * Admission number from the intent's AdminNo extra, sent as the admissionno parameter of the
	 * save request.
	 */
	String strAdmissionNo;
	AlertClass m_alert;
	LinearLayout ll_due, ll_payment;
	Typeface m_TypeFace;
	AppSettings m_appSettings;

	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager = null;

	/**
	 * Year, month (0-based) and day that the date picker opens on; reset to today each time the
	 * cheque date field is touched.
	 */
	private int yy, mm, dd;

	/**
	 * Cheque-mode inputs; their text is copied into m_strBank, m_strChequeNo and m_strChequeDate
	 * only when the pay button is pressed.
	 */
	EditText m_et_Banks, m_et_ChequeNo, m_et_ChequeDate;
	AutoCompleteTextView m_et_Accno, m_etDDBank, m_etBDBank, m_etOTBank,
			m_etCCBank, m_etDCBank;

	RadioGroup m_rG_PaymentMethods;
	/**
	 * Every bank and cheque string starts empty rather than null, so Validate can call
	 * equalsIgnoreCase on them before anything is chosen.
	 */
	String m_strBank = "", m_strChequeNo = "", m_strPartnerID = "",
			m_strAcademicYearID = "", m_strClassID = "";
	/**
	 * strModeofPay defaults to Cash so paying without touching the radio group passes Validate;
	 * m_strCustAccountNo is set only by picking from an account dropdown and is cleared on every
	 * mode change.
	 */
	String m_strOrgAccountNo = "", m_strCustAccountNo = "",
			m_strChequeDate = "", strModeofPay = "Cash";

	/**
	 * Parallel lists filled from each row of the bank reply: trimmed bank names, used as dropdown
	 * items, and account numbers at the same index.
	 */
	ArrayList<String> m_lstLoadBanks, m_lstLoadAccounts;
	/**
	 * Full row of the bank reply keyed by trimmed bank name; the dropdown pick handlers read
	 * Acc_Number from it. Two rows whose names trim the same keep only the later row.
	 */
	HashMap<String, HashMap<String, String>> m_hshLoadBanksDetails;
	/**
	 * Holds the row map being built inside the bank-reply loop; a fresh map is made for each row
	 * so earlier entries in m_hshLoadBanksDetails stay separate.
	 */
	HashMap<String, String> m_hshMap;

	/**
	 * Shared by the touch-opened picker and onCreateDialog, so both write the chosen date into the
	 * cheque date field.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// called when the user picks a date in the dialog
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			m_et_ChequeDate.setEnabled(true);

			// The picker's month is 0-based, hence the +1, and nothing is zero-padded: day 5 of
			// month index 2 gives text starting 5-3-. The pay button's dd-MM-yyyy parser still
			// reads these single digits.
			m_et_ChequeDate.setText(selectedDay + "-" + (selectedMonth + 1)
					+ "-" + selectedYear);

		}
	};

	Date m_FromDate, m_ToDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fee_payment_screen);
		// Keeps the keyboard closed on entry, since the account fields open dropdowns rather than
		// take typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView tv_title = (TextView) findViewById(com.paytm.pgsdk.R.id.title);
		tv_title.setText("PAY");
		tv_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the title, like the back icon below, cancels and finishes with the
				// reverse slide animation, the same as the hardware back key.
				FeePayment.this.setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		ImageView iv_back = (ImageView) findViewById(R.id.menu);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FeePayment.this.setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		AssetManager am = getAssets();
		m_TypeFace = Typeface.createFromAsset(am, "fonts/Roboto-Light_1.ttf");

		TextView tv_paymentName = (TextView) findViewById(R.id.tv_paymentName);
		m_et_Banks = (EditText) findViewById(R.id.et_Banks);
		m_et_Banks.setTypeface(m_TypeFace);

		m_et_Accno = (AutoCompleteTextView) findViewById(R.id.et_Account);
		m_et_Accno.setTypeface(m_TypeFace);

		m_et_ChequeNo = (EditText) findViewById(R.id.et_ChequeNo);
		m_et_ChequeNo.setTypeface(m_TypeFace);

		m_et_ChequeDate = (EditText) findViewById(R.id.et_ChequeDate);
		m_et_ChequeDate.setTypeface(m_TypeFace);

		TextView tv_amount = (TextView) findViewById(R.id.text_amount_paid);
		tv_amount.setTypeface(m_TypeFace);

		TextView tv_text_classsection = (TextView) findViewById(R.id.text_classsection);
		tv_text_classsection.setTypeface(m_TypeFace);

		// With no extras every payment field stays null, and the pay button then does nothing
		// because the item list is null.
		Bundle b = getIntent().getExtras();

		if (b != null) {
			tv_paymentName.setText(b.getString("AdminName"));
			strAdmissionNo = b.getString("AdminNo");
			// Expected as day/month/year; rewritten below to the month-name form sent as
			// DateOfPayment.
			m_strDate = b.getString("Date");
			m_strPaidBy = b.getString("Paidby");
			m_strRemarks = b.getString("Remarks");
			// Raw cast of the serialized ITEMS extra; GenerateFeeHead later reads each element as
			// a FeePaymentItem.
			m_lstPaymentItems = (ArrayList) getIntent().getSerializableExtra(
					"ITEMS");
			// Without TotalAmount the amount label is hidden and m_strTotalAmount stays empty,
			// which is then sent as Amount.
			if (b.containsKey("TotalAmount")) {
				m_strTotalAmount = b.getString("TotalAmount");
				tv_amount.setText("Total Amount " + m_strTotalAmount);
			} else {
				// 8 is View.GONE, so the label also takes no layout space.
				tv_amount.setVisibility(8);
			}

			if (b.containsKey("ClassName") && b.containsKey("SectionName")) {
				tv_text_classsection.setText(b.getString("ClassName") + " "
						+ b.getString("SectionName"));
			} else {
				tv_text_classsection.setVisibility(8);
			}

			// Turns the middle number into a month name: a date whose middle part is 3 picks
			// months[2] and becomes "day Mar year". Dates without a slash or without exactly three
			// parts are sent as received.
			if (m_strDate != null && !m_strDate.equalsIgnoreCase("")
					&& m_strDate.contains("/")) {
				String[] data = m_strDate.split("/");
				if (data != null && data.length == 3) {
					// A non-numeric or out-of-range month throws here and is not caught.
					int nMonth = Integer.parseInt(data[1]);
					m_strDate = data[0] + " " + months[nMonth - 1] + " "
							+ data[2];
				}
			}
		}

		m_appSettings = new AppSettings(FeePayment.this);
		m_alert = new AlertClass(FeePayment.this);

		mAsyncTaskManager = new AsyncTaskManager(this, this);

		// Passes whatever instance was kept from the previous configuration to the task manager
		// before any new task is set up.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		// The back-days setting is parsed into m_nBackDaysRestriction; an empty setting leaves it
		// at 0, and a non-numeric one throws from parseInt.
		String strBackDays = m_appSettings
				.getAppSetting("BACKDAYS_RESTRICTION");

		if (!strBackDays.equalsIgnoreCase("")) {
			m_nBackDaysRestriction = Integer.parseInt(strBackDays);
		}

		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings
				.getAppSetting("AcademicYearID");

		// Both bounds use the "dd MMM yyyy" format; a missing or unparsable setting gives null,
		// and the picker then has no limit on that side.
		m_FromDate = convertStringToDate(m_appSettings
				.getAppSetting("FromDate"));
		m_ToDate = convertStringToDate(m_appSettings
				.getAppSetting("ToDate"));

		// Created empty here; the radio listener's size()==0 check is what triggers the first bank
		// fetch.
		m_lstLoadBanks = new ArrayList<String>();
		m_lstLoadAccounts = new ArrayList<String>();
		m_hshLoadBanksDetails = new HashMap<String, HashMap<String, String>>();

		ll_due = (LinearLayout) findViewById(R.id.ll_due);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);

		// The due tab is drawn inactive and the payment tab active, marking this screen as the
		// payment step.
		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.header_bg);

		TextView tv_image = (TextView) findViewById(R.id.tv_image);
		tv_image.setTypeface(m_TypeFace);

		TextView tv_payment = (TextView) findViewById(R.id.tv_payment_method);
		tv_payment.setTypeface(m_TypeFace);

		// Going back to the due tab finishes with RESULT_OK but without the PAY extra that the
		// success dialog adds.
		ll_due.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		// The payment tab is the current screen, so its click does nothing.
		ll_payment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		m_rG_PaymentMethods = (RadioGroup) findViewById(R.id.rG_PaymentMethods);

		m_rG_PaymentMethods
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Reads the checked id back from the group rather than using checkedId;
						// the button's label becomes the mode unless the switch below overwrites
						// it with a fixed name.
						int id = m_rG_PaymentMethods
								.getCheckedRadioButtonId();

						RadioButton checkedRadioButton = (RadioButton) m_rG_PaymentMethods
								.findViewById(id);

						strModeofPay = checkedRadioButton.getText().toString();
						boolean isChecked = checkedRadioButton.isChecked();
						if (isChecked) {
							// Any earlier bank, account or cheque choice is dropped on every mode
							// change, so a stale account cannot pass Validate for the new mode.
							m_strBank = "";
							m_strCustAccountNo = "";
							m_strChequeNo = "";
							m_strChequeDate = "";
							// Each case shows only its own inputs and sets the exact mode string
							// Validate and the server expect; cash hides everything.
							switch (id) {
							case R.id.radio0_cash:
								strModeofPay = "Cash";
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								break;
							case R.id.radio1_cheque:
								strModeofPay = "Cheque";
								m_et_ChequeNo.setText("");
								m_et_ChequeDate.setText("");
								m_et_Accno.setText("");
								m_et_Banks.setText("");
								m_et_ChequeNo.setVisibility(View.VISIBLE);
								m_et_ChequeDate.setVisibility(View.VISIBLE);
								m_et_Accno.setVisibility(View.VISIBLE);
								m_et_Banks.setVisibility(View.VISIBLE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								// Banks are fetched only while the cached list is empty; once
								// loaded, later mode changes reuse it and the dropdowns keep the
								// adapters already set.
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {

									LoadBanks();
								}
								break;
							case R.id.radio2_demandDraft:
								strModeofPay = "DD";
								m_etDDBank.setText("");
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.VISIBLE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {

									LoadBanks();
								}
								break;
							case R.id.radio3_Netbanking:
								// The net-banking button sends the mode as "Bank Deposit", and
								// radio4_DC_card below sends "Online Transfer".
								strModeofPay = "Bank Deposit";
								m_etBDBank.setText("");
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.VISIBLE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {

									LoadBanks();
								}
								break;
							case R.id.radio4_DC_card:
								strModeofPay = "Online Transfer";
								m_etOTBank.setText("");
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.VISIBLE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {

									LoadBanks();
								}
								break;
							case R.id.radio4_CC:
								m_etCCBank.setText("");
								strModeofPay = "Creditcard";
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.VISIBLE);
								m_etDCBank.setVisibility(View.GONE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {

									LoadBanks();
								}
								break;
							case R.id.radio4_DC:
								m_etDCBank.setText("");
								strModeofPay = "Debitcard";
								m_et_ChequeNo.setVisibility(View.GONE);
								m_et_ChequeDate.setVisibility(View.GONE);
								m_et_Accno.setVisibility(View.GONE);
								m_et_Banks.setVisibility(View.GONE);
								m_etDDBank.setVisibility(View.GONE);
								m_etBDBank.setVisibility(View.GONE);
								m_etOTBank.setVisibility(View.GONE);
								m_etCCBank.setVisibility(View.GONE);
								m_etDCBank.setVisibility(View.VISIBLE);
								if (m_lstLoadBanks != null
										&& m_lstLoadBanks.size() == 0) {

									LoadBanks();
								}
								break;
							}
						}
					}
				});

		Button btnPay = (Button) findViewById(R.id.btn_paymethod);
		btnPay.setTypeface(m_TypeFace);
		btnPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays empty unless validation passes, so no request is built for invalid input.
				String strRequestData = "";
				if (NetWorkStatus.getNetWorkStatus()) {
					// With no fee items the press does nothing: no request and no message.
					if (m_lstPaymentItems != null
							&& m_lstPaymentItems.size() > 0) {

						// Cheque fields are read at press time even for other modes; hidden fields
						// were cleared or left empty, so they add nothing.
						m_strBank = m_et_Banks.getText().toString();
						m_strChequeNo = m_et_ChequeNo.getText().toString();
						m_strChequeDate = m_et_ChequeDate.getText().toString();

						if (Validate()) {

							String strFormattedDate = "";
							// Rewrites the picker text into month-name form, e.g. 5-3-year becomes
							// 05 Mar year. Empty text for non-cheque modes throws, the exception
							// is swallowed and the field stays as it was.
							try {
								SimpleDateFormat formatter = new SimpleDateFormat(
										"dd-MM-yyyy", Locale.ENGLISH);
								SimpleDateFormat df = new SimpleDateFormat(
										"dd MMM yyyy", Locale.ENGLISH);

								strFormattedDate = df.format(formatter
										.parse(m_strChequeDate));
							} catch (Exception e) {
							}

							if (strFormattedDate != null
									&& !strFormattedDate.equalsIgnoreCase("")) {
								m_strChequeDate = strFormattedDate;
							}
							// For cheque payments the remarks from the intent are replaced by the
							// cheque details.
							if (strModeofPay.equalsIgnoreCase("Cheque")) {
								m_strRemarks = "Cheque No:" + m_strChequeNo
										+ " Date: " + m_strChequeDate
										+ " Bank Name: " + m_strBank;
							}

							// All values travel as one map; GenerateFeeHead packs the items into a
							// single string and Status is always sent as Pending.
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("admissionno", strAdmissionNo);
							params.put("DateOfPayment", m_strDate);
							params.put("Feeheadidueidpayingamount",
									GenerateFeeHead());
							params.put("Amount", m_strTotalAmount);
							params.put("PaidBy", m_strPaidBy);
							params.put("ModeOfPayment", strModeofPay);
							params.put("Remarks", m_strRemarks);
							params.put("Status", "Pending");
							params.put("AcademicYearID", m_strAcademicYearID);
							params.put("PartnerID", m_strPartnerID);
							params.put("AdminUserId", m_appSettings
									.getAppSetting("USERNAME"));

							// Cash sends "0" as the account; other modes send the "account-bank"
							// string built when a dropdown item was picked.
							if (strModeofPay.equalsIgnoreCase("Cash"))
								params.put("AccNo", "0");
							else
								params.put("AccNo", m_strCustAccountNo);
							// Appending ~ and then removing the trailing ~ leaves exactly the
							// map's toString text for this single record.
							strRequestData = strRequestData + params.toString()
									+ "~";
							strRequestData = strRequestData.endsWith("~") ? strRequestData
									.substring(0, strRequestData.length() - 1)
									: strRequestData;

							// The leading "36" matches the case onTaskComplete checks to show the
							// save result.
							String[] data = {
									"36",
									m_appSettings
											.getAppSetting("SettingURL")
											+ "SaveFeePaymentDetails/?",
									strRequestData };
							setupTask(data);
						} else {
							// Shown when Validate fails, for example a cheque without a picked
							// account or without a date.
							ShowToast("Please Enter Required Fields");
						}
					}

				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});

		TextView tv_name = (TextView) findViewById(R.id.tv_payment);
		tv_name.setTypeface(m_TypeFace);
		tv_paymentName.setTypeface(m_TypeFace);

		RadioButton rb1 = (RadioButton) findViewById(R.id.radio0_cash);
		rb1.setTypeface(m_TypeFace);

		RadioButton rb2 = (RadioButton) findViewById(R.id.radio1_cheque);
		rb2.setTypeface(m_TypeFace);

		RadioButton rb3 = (RadioButton) findViewById(R.id.radio2_demandDraft);
		rb3.setTypeface(m_TypeFace);

		RadioButton rb4 = (RadioButton) findViewById(R.id.radio3_Netbanking);
		rb4.setTypeface(m_TypeFace);

		RadioButton rb5 = (RadioButton) findViewById(R.id.radio4_DC_card);
		rb5.setTypeface(m_TypeFace);

		RadioButton rb6 = (RadioButton) findViewById(R.id.radio4_CC);
		rb6.setTypeface(m_TypeFace);

		RadioButton rb7 = (RadioButton) findViewById(R.id.radio4_DC);
		rb7.setTypeface(m_TypeFace);

		// Seeds the picker fields with today's date so onCreateDialog has a value before any
		// touch.
		final Calendar c = Calendar.getInstance();
		yy = c.get(Calendar.YEAR);
		mm = c.get(Calendar.MONTH);
		dd = c.get(Calendar.DAY_OF_MONTH);

		m_et_ChequeDate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Each touch reopens the picker on today's date, not on the date already in the
				// field.
				final Calendar c = Calendar.getInstance();
				yy = c.get(Calendar.YEAR);
				mm = c.get(Calendar.MONTH);
				dd = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dialog = new DatePickerDialog(
						FeePayment.this, datePickerListener, yy, mm, dd);

				Calendar.getInstance();

				// Limits come from the FromDate and ToDate settings; a null bound leaves that side
				// open.
				if (m_FromDate != null)
					dialog.getDatePicker().setMinDate(m_FromDate.getTime());
				if (m_ToDate != null)
					dialog.getDatePicker().setMaxDate(m_ToDate.getTime());
				// A disabled view gets no touch events, so further touches can't open more
				// pickers. Closing the picker enables the field again.
				m_et_ChequeDate.setEnabled(false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface d) {
						m_et_ChequeDate.setEnabled(true);
					}
				});
				dialog.show();
				// Returning false lets the field also process the touch.
				return false;
			}
		});

		// The five single-bank dropdowns are looked up last in onCreate; the radio listener and
		// the bank adapters reach them only after onCreate returns.
		m_etDDBank = (AutoCompleteTextView) findViewById(R.id.ddet_Account);
		m_etBDBank = (AutoCompleteTextView) findViewById(R.id.bdet_Account);
		m_etOTBank = (AutoCompleteTextView) findViewById(R.id.otet_Account);
		m_etCCBank = (AutoCompleteTextView) findViewById(R.id.auto_cc);
		m_etDCBank = (AutoCompleteTextView) findViewById(R.id.auto_dc);
	}

	/**
	 * Parses "dd MMM yyyy" with English month names. Returns null on any parse failure, including
	 * null input, because the exception is caught.
	 */
	public Date convertStringToDate(String dateString) {

		Date date = null;
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

		try {
			date = df.parse(dateString);
		} catch (Exception ex) {
			System.out.println(ex);
		}

		return date;

	}

	/**
	 * Packs each item as head-dueid-amount joined with $: items (10,4,500) and (11,5,250) give
	 * "10-4-500$11-5-250". An empty list gives "".
	 */
	public String GenerateFeeHead() {
		String strResult = "";
		for (int i = 0; i < m_lstPaymentItems.size(); i++) {
			FeePaymentItem item = m_lstPaymentItems.get(i);
			strResult = strResult + item.getHeadID() + "-" + item.getFeeDueID()
					+ "-" + item.getPaidAmount() + "$";
		}

		// Drops only the trailing separator added after the last item.
		strResult = strResult.endsWith("$") ? strResult.substring(0,
				strResult.length() - 1) : strResult;
		return strResult;
	}

	/**
	 * Builds the same bounded date picker for dialogs requested by id; the id is ignored, so every
	 * id gives this picker.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog = new DatePickerDialog(this, datePickerListener,
				yy, mm, dd);

		Calendar.getInstance();
		if (m_FromDate != null)
			dialog.getDatePicker().setMinDate(m_FromDate.getTime());
		if (m_ToDate != null)
			dialog.getDatePicker().setMaxDate(m_ToDate.getTime());
		return dialog;
	}

	/**
	 * Back cancels and finishes with the slide animation, then still lets the default handling run
	 * and returns its result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			// Only the back key reaches super; any other key returns false without default
			// handling.
			bBack = super.onKeyDown(keyCode, event);
		}
		return bBack;
	}

	/**
	 * Cash always passes. Cheque needs account, bank, number and date; DD, Bank Deposit, Online
	 * Transfer, Creditcard and Debitcard need only the picked account; any other mode text fails.
	 */
	public boolean Validate() {

		boolean z = true;
		if (strModeofPay.equalsIgnoreCase("Cash")) {
		} else {

			if (strModeofPay.equalsIgnoreCase("Cheque")) {

				if (m_strCustAccountNo.equalsIgnoreCase("")
						|| m_strBank.equalsIgnoreCase("")
						|| m_strChequeNo.equalsIgnoreCase("")
						|| m_strChequeDate.equalsIgnoreCase("")) {
					z = false;
				}
			} else if (strModeofPay.equalsIgnoreCase("DD")
					|| strModeofPay.equalsIgnoreCase("Bank Deposit")
					|| strModeofPay.equalsIgnoreCase("Online Transfer")
					|| strModeofPay.equalsIgnoreCase("Creditcard")
					|| strModeofPay.equalsIgnoreCase("Debitcard")) {
				if (m_strCustAccountNo.equalsIgnoreCase(""))
					z = false;
			} else {
				// Catches a mode string taken from a radio label that no switch case replaced.
				z = false;
			}
		}

		return z;
	}

	/**
	 * Reuses cached banks by rebinding all six dropdowns; otherwise starts a fetch, whose reply
	 * binds them in onTaskComplete.
	 */
	public void LoadBanks() {
		if (m_lstLoadBanks.size() > 0) {

			ViewBanks();
			ViewDDBanks();
			ViewBDBanks();
			ViewOTBanks();
			ViewCCBanks();
			ViewDCBanks();
		} else {
			if (NetWorkStatus.getNetWorkStatus()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("PartnerID", m_strPartnerID);
				// The leading "35" is the case onTaskComplete handles by rebuilding the bank
				// lists.
				String[] data = {
						"35",
						m_appSettings.getAppSetting("SettingURL")
								+ "LoadBanks/?", params.toString() };
				setupTask(data);
			} else {
				m_alert.ShowToast(getString(R.string.netwrk_alert));
			}
		}
	}

	/**
	 * Resets the manager's current task before handing it the new one, so only the latest request
	 * is tracked.
	 */
	public void setupTask(String[] data) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), data);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Receives both the bank-list and the save replies; any parsing failure is caught once at the
	 * end and shown as an alert.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		// A cancelled task only shows a toast, and the screen stays open.
		if (task.isCancelled())
			ShowToast(getString(R.string.task_cancelled));
		else {
			try {

				// The case is read from the task that completed, which may have been retained
				// across a configuration change.
				int nCase = ((KYCTask) task).m_nCase;
				// task.get() is read after completion; a null result throws on toString and lands
				// in the catch below.
				String strResult = m_appSettings.convertStandardJSONString(task
						.get().toString());

				if (strResult != null
						&& !strResult.equalsIgnoreCase("")) {

					// Non-JSON text skips both cases and is handled by the else branch further
					// down.
					if (m_appSettings.isJSONValid(strResult)) {
						JSONObject jObj = new JSONObject(strResult);

						if (nCase == 35) {

							// Clears all three caches first so a repeated fetch replaces the old
							// banks instead of appending duplicates.
							m_lstLoadBanks.clear();
							m_lstLoadAccounts.clear();
							m_hshLoadBanksDetails.clear();

							String key, value;
							JSONArray jArr = jObj.getJSONArray("Table1");

							for (int i = 0; i < jArr.length(); i++) {

								// Copies every column of the row as a string, so the pick handlers
								// can read Acc_Number and any other column.
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<String> itr = jj.keys();

								while (itr.hasNext()) {
									key = itr.next();
									value = jj.getString(key);
									m_hshMap.put(key, value);
								}

								// Keeps the part after the last dash: "ABC-Main Branch" becomes
								// "Main Branch", and a name without a dash stays whole.
								String strBank = jj.getString("BankDetails");
								if (strBank.contains("-")) {
									strBank = strBank.substring(strBank
											.lastIndexOf('-') + 1);
								}
								// Both lists grow together, so index i in each refers to row i of
								// the reply.
								m_lstLoadBanks.add(strBank);
								m_lstLoadAccounts.add(jj.getString("Acc_Number"));

								// Keyed by the trimmed name, the same string the dropdowns show,
								// so a picked item finds its row.
								m_hshLoadBanksDetails.put(strBank, m_hshMap);
							}
							
							// An empty Table1 leaves the dropdowns unbound and shows a toast.
							if (m_lstLoadBanks.size() > 0) {

								ViewBanks();
								ViewDDBanks();
								ViewBDBanks();
								ViewOTBanks();
								ViewCCBanks();
								ViewDCBanks();
							} else {
								Toast.makeText(this,
										"No Banks are available for Payment",
										Toast.LENGTH_SHORT).show();
							}
						} else if (nCase == 36) {

							// One success dialog is shown per row; its OK finishes the screen.
							JSONArray jArr = jObj.getJSONArray("Table1");

							for (int i = 0; i < jArr.length(); i++) {
								JSONObject jj = jArr.getJSONObject(i);
								String strStatus = jj.getString("Status");
								// Tidies the server status for display: receiptnumber becomes
								// Receipt Number and each dash gets spaces around it.
								if (strStatus.contains("receiptnumber")) {
									strStatus = strStatus.replace(
											"receiptnumber", "Receipt Number");
								}
								if (strStatus.contains("-")) {
									strStatus = strStatus.replace("-", " - ");
								}
								showAlert("Success", strStatus);
							}
						}

					} else {
						// A plain-text save reply is still shown in the success dialog, so OK
						// finishes the screen with RESULT_OK; other plain-text replies use the
						// shared alert and the screen stays open.
						if (nCase == 36) {
							showAlert("Success", strResult);
						} else
							m_alert.showAlert("Alert", strResult);

					}
				} else {
					// Empty reply, or null after conversion.
					m_alert.showAlert("Alert", "No reply from the server. Please check the payment status before paying again.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_alert.showAlert("Alert", "Unable to read the server reply. Please check the payment status before paying again.");
			}
		}
	}

	/**
	 * Binds the cheque account dropdown to the cached bank names. With input type NULL no keyboard
	 * opens and a touch shows the list; picking sets the account string.
	 */
	private void ViewBanks() {

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);
		// Threshold 1 is the smallest the widget allows; the touch listener opens the full list
		// anyway.
		m_et_Accno.setThreshold(1);
		m_et_Accno.setSingleLine();
		m_et_Accno.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_et_Accno.setAdapter(arrayAdapter);
		m_et_Accno.setTypeface(m_TypeFace);
		m_et_Accno.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		m_et_Accno.setInputType(InputType.TYPE_NULL);
		m_et_Accno.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false after opening the list lets the field keep its normal touch
				// handling.
				m_et_Accno.showDropDown();

				return false;
			}
		});

		m_et_Accno.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String, String> hshValues = new HashMap<String, String>();
				String strBank = (String) parent.getItemAtPosition(position);
				// The item text is the trimmed bank name, the key used when the reply was cached.
				hshValues = m_hshLoadBanksDetails.get(strBank);
				// Joins the account number and bank name: Acc_Number 1234 with bank Main Branch
				// gives "1234-Main Branch", sent as AccNo.
				m_strOrgAccountNo = hshValues.get("Acc_Number") + "-" + strBank;
				m_strCustAccountNo = m_strOrgAccountNo;

			}
		});
	}

	/**
	 * Same binding as ViewBanks for the demand-draft field, sharing the bank list and writing the
	 * same account string.
	 */
	private void ViewDDBanks() {

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);
		m_etDDBank.setThreshold(1);
		m_etDDBank.setSingleLine();
		m_etDDBank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_etDDBank.setAdapter(arrayAdapter);
		m_etDDBank.setTypeface(m_TypeFace);
		m_etDDBank.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		m_etDDBank.setInputType(InputType.TYPE_NULL);
		m_etDDBank.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				m_etDDBank.showDropDown();

				return false;
			}
		});

		m_etDDBank.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String, String> hshValues = new HashMap<String, String>();
				String strBank = (String) parent.getItemAtPosition(position);
				hshValues = m_hshLoadBanksDetails.get(strBank);
				m_strOrgAccountNo = hshValues.get("Acc_Number") + "-" + strBank;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}

	/**
	 * Same binding for the Bank Deposit field; its pick overwrites the shared account string.
	 */
	private void ViewBDBanks() {

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);
		m_etBDBank.setThreshold(1);
		m_etBDBank.setSingleLine();
		m_etBDBank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_etBDBank.setAdapter(arrayAdapter);
		m_etBDBank.setTypeface(m_TypeFace);
		m_etBDBank.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		m_etBDBank.setInputType(InputType.TYPE_NULL);
		m_etBDBank.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				m_etBDBank.showDropDown();

				return false;
			}
		});

		m_etBDBank.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String, String> hshValues = new HashMap<String, String>();
				String strBank = (String) parent.getItemAtPosition(position);
				hshValues = m_hshLoadBanksDetails.get(strBank);
				m_strOrgAccountNo = hshValues.get("Acc_Number") + "-" + strBank;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}

	/**
	 * Same binding for the Online Transfer field.
	 */
	private void ViewOTBanks() {

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);
		m_etOTBank.setThreshold(1);
		m_etOTBank.setSingleLine();
		m_etOTBank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_etOTBank.setAdapter(arrayAdapter);
		m_etOTBank.setTypeface(m_TypeFace);
		m_etOTBank.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		m_etOTBank.setInputType(InputType.TYPE_NULL);
		m_etOTBank.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				m_etOTBank.showDropDown();

				return false;
			}
		});

		m_etOTBank.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String, String> hshValues = new HashMap<String, String>();
				String strBank = (String) parent.getItemAtPosition(position);
				hshValues = m_hshLoadBanksDetails.get(strBank);
				m_strOrgAccountNo = hshValues.get("Acc_Number") + "-" + strBank;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}

	/**
	 * Same binding for the credit card field.
	 */
	private void ViewCCBanks() {

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);
		m_etCCBank.setThreshold(1);
		m_etCCBank.setSingleLine();
		m_etCCBank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_etCCBank.setAdapter(arrayAdapter);
		m_etCCBank.setTypeface(m_TypeFace);
		m_etCCBank.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		m_etCCBank.setInputType(InputType.TYPE_NULL);
		m_etCCBank.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				m_etCCBank.showDropDown();

				return false;
			}
		});

		m_etCCBank.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String, String> hshValues = new HashMap<String, String>();
				String strBank = (String) parent.getItemAtPosition(position);
				hshValues = m_hshLoadBanksDetails.get(strBank);
				m_strOrgAccountNo = hshValues.get("Acc_Number") + "-" + strBank;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}

	/**
	 * Same binding for the debit card field.
	 */
	private void ViewDCBanks() {

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);
		m_etDCBank.setThreshold(1);
		m_etDCBank.setSingleLine();
		m_etDCBank.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_etDCBank.setAdapter(arrayAdapter);
		m_etDCBank.setTypeface(m_TypeFace);
		m_etDCBank.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		m_etDCBank.setInputType(InputType.TYPE_NULL);
		m_etDCBank.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				m_etDCBank.showDropDown();

				return false;
			}
		});

		m_etDCBank.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String, String> hshValues = new HashMap<String, String>();
				String strBank = (String) parent.getItemAtPosition(position);
				hshValues = m_hshLoadBanksDetails.get(strBank);
				m_strOrgAccountNo = hshValues.get("Acc_Number") + "-" + strBank;
				m_strCustAccountNo = m_strOrgAccountNo;
			}
		});
	}

	/**
	 * Shows a non-cancellable single-button dialog; its OK returns RESULT_OK with PAY=true and
	 * finishes, so calling it always ends the screen.
	 */
	public void showAlert(String Title, String msg) {

		// Replies that look like XML, an HTML page or a host-resolution failure are replaced by a
		// generic server message.
		if (msg.contains("<?xml") || msg.contains("<?xml version")) {
			msg = "Server Problem! try later";
		}
		if (msg.contains("resolve") || msg.contains("host")) {
			msg = "Server Problem! try later";
		}
		if (msg.contains("<!DOCTYPE html")) {
			msg = "Server Problem! try later";
		}

		final Dialog dialog = new Dialog(FeePayment.this,
				R.style.LightThemeSelector);
		// Neither back nor an outside touch closes it, so OK is the only way out.
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView tv_Title = (TextView) dialog.findViewById(R.id.textView3);
		tv_Title.setText(Title);
		// The title is set but hidden (8 is View.GONE); only the message and OK show.
		tv_Title.setVisibility(8);
		tv_Title.setTypeface(m_TypeFace);
		TextView tv_Msg = (TextView) dialog.findViewById(R.id.textView1);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);
		TextView tv_Ok = (TextView) dialog.findViewById(R.id.textView2);
		tv_Ok.setText(FeePayment.this.getResources().getString(
				R.string.common_ok).toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		// The PAY extra lets the caller tell this finish apart from a cancel or a due-tab exit.
		tv_Ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("PAY", true);
				FeePayment.this.setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		dialog.show();

	}

	/**
	 * Short toast helper used for validation and cancellation messages.
	 */
	public void ShowToast(String strMsg) {
		Toast.makeText(FeePayment.this, strMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Declared here but not read anywhere in this class; the amount sent is m_strTotalAmount.
	 */
	String m_strAmount;
	/**
	 * Starts empty so the Amount parameter is "" rather than null when the intent has no total.
	 */
	String m_strTotalAmount = "";
	/**
	 * Payment date sent as DateOfPayment, rewritten in onCreate to "day Mon year".
	 */
	String m_strDate;
	/**
	 * Indexed by month number minus one when the intent date is rewritten.
	 */
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };
	String m_strPaidBy;
	String m_strRemarks;
	/**
	 * Items to pay, from the ITEMS extra; null or empty stops the pay button from sending
	 * anything.
	 */
	List<FeePaymentItem> m_lstPaymentItems;
	/**
	 * Stays 0 unless the BACKDAYS_RESTRICTION setting holds a number.
	 */
	int m_nBackDaysRestriction = 0;
}
