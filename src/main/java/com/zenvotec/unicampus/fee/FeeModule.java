/*
 * Runs the screen where staff look up fee dues and record fee payments, either by admission number
 * or by class and section. Each user action builds a request array (case code, endpoint URL,
 * parameter map text) and hands it to setupTask; onTaskComplete branches on the same case code to
 * fill lists and maps, build dropdowns or inflate fee rows. The class, section and admission
 * choices live in shared string fields, and the m_bFee flag decides whether a sections response
 * feeds the payment dropdowns or the dues dropdowns. After a student's dues load, LoadPaymentList
 * builds one editable row per fee item. Each row caps what can be typed at that item's due and
 * refreshes the running total. The pay button gathers the items with a positive amount and opens
 * FeePayment for a result, which onActivityResult then uses to reset or rebuild the screen.
 */
package com.zenvotec.unicampus.fee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
 * onTaskComplete receives the response of every task started through setupTask, so every server
 * reply on this screen is dispatched from that single method.
 */
public class FeeModule extends Activity implements ITaskCompleteListener {
	
	/**
	 * Loaded once in onCreate from the bundled Roboto Light asset and applied to most text views,
	 * dropdowns, dialogs and inflated rows.
	 */
	Typeface m_TypeFace;
	/**
	 * Controls
	 */
	private LinearLayout ll_fees, ll_paymentMethods, ll_finalpayment;
	/**
	 * ll_PayList holds one inflated row per entry of m_lstPaymentItems, in the same order, so
	 * child i edits item i; GetTotalAmount depends on that index match.
	 */
	LinearLayout ll_PayList, ll_paymentHistory;
	LinearLayout ll_layout1, ll_layout2, ll_Payments;
	LinearLayout ll_due, ll_payment;
	AutoCompleteTextView m_autoName, m_autoClass, m_autoSection, m_autoDueClass, m_autoDueSection;
	private AutoCompleteTextView m_et_Banks,  m_et_acntNo;
	private EditText m_et_ChequeNo;
	EditText m_etAdminNo, m_et_Paidby, m_et_Remarks;
	private TextView m_tv_AdminName;
	private TextView m_tv_AdminNo;
	TextView tv_paymentmethodName, tv_paymnt_AdminNo;
	private TextView tv_amountNO;
	private TextView tv_totAmnt, tv_totDue;
	Button m_btnSearch;
	ListView listview_fee;
	MyFeedapter listviewadapter;
	ScrollView m_ScrollView;
	/**
	 * Created once and reused, so ViewPaymentHistory can remove and re-add the same instance on
	 * every load without stacking listeners.
	 */
	private ViewTreeObserver.OnScrollChangedListener m_ScrollListener;
	private RadioGroup m_rG_PaymentMethods; 
	PayListAdapter m_PaymentAdapter;
	private EditText et_pay_date;

	/**
	 * Classes
	 */
	private int dd, mm, yy;
	AlertClass m_alert;
	private TextView tv_title;
	/**
	 * Set to 1 when the fee dues layout is shown and 2 when the payments layout is shown.
	 */
	int nLayoutId;
	AppSettings m_appSettings;
	KYCTask m_task;
	/**
	 * Payment date sent to the server, written as day/month/year with no zero padding; the 0-based
	 * Calendar month is shifted by one, so month index 2 is written as 3.
	 */
	String m_strDate;
	AsyncTaskManager mAsyncTaskManager = null;
	String amount = "";

	/**
	 * Variables
	 */
	String[] dat;
	
	/**
	 * Scratch map rebuilt for each row of the class and section responses; the maps below keep
	 * references to these per-row instances.
	 */
	HashMap<String, String> m_hshMap = null;
	HashMap<String, String> m_hshClassMap = null;
	/**
	 * Holds the row chosen in a section dropdown, whose SectionId goes into the dues and student
	 * requests; the student-name pick also stores its row here.
	 */
	HashMap<String, String> m_hshSectionMap;
	HashMap<String, String> m_hshNames;
	private HashMap<String, String> m_hshValues;
	/**
	 * One row of the class-wise dues response, with the "Fee Due" value already formatted to two
	 * decimals.
	 */
	private HashMap<String, String> m_hshClassWiseFeeDues;

	/**
	 * Bank labels and account numbers from the same response rows, kept in parallel order for the
	 * two cheque dropdowns.
	 */
	private ArrayList<String> m_lstLoadBanks;
	private ArrayList<String> m_lstLoadAccountNos;
	List<String> m_lstSectionItems;
	List<String> m_lstClassItems;
	List<String> m_lstNames;
	List<String> m_lstPaymentHistory;
	List<String> m_lstFinalPaymentHistory;
	/**
	 * Keyed by section name, class name and bank label respectively, so two rows with the same
	 * name keep only the later row.
	 */
	HashMap<String, HashMap<String,String>> m_lstSectionAllItems;
	HashMap<String, HashMap<String,String>> m_lstClassAllItems;
	HashMap<String, HashMap<String,String>> m_hshLoadBanksDetails;
	/**
	 * Keyed by the row index as a string, so students with the same name stay distinct; the name
	 * dropdown looks rows up by list position.
	 */
	HashMap<String, HashMap<String,String>> m_lstNameAllItems;
	/**
	 * Keyed by admission number, feeding the class-wise dues list.
	 */
	HashMap<String, HashMap<String,String>> m_lstFeeAllItems;
	private HashMap<String, String> m_hshBankMap;
	/**
	 * Items from the last admission-number lookup, in row order; their paid amounts are edited
	 * through the rows in ll_PayList. m_lstPaidItems is the subset with a positive amount that is
	 * passed to FeePayment.
	 */
	List<FeePaymentItem> m_lstPaymentItems;
	ArrayList<FeePaymentItem> m_lstPaidItems;
	FeePaymentItem m_feeItem;
	String[] data;
	/**
	 * Current selection state shared by the listeners; the tab switches and a successful payment
	 * result reset the name, class, section and admission fields to empty.
	 */
	String strSectionName = "", strDueSectionName="", strClassname = "", strName = "", m_strPartnerID = "",
			m_strAcademicYearID="", strClassID = "", strDueClassID="", strAdmissionNo = "", strDueAdmissionNo = "",
			strBank = "", strAccountNo="" ;
	/**
	 * Set when the cash radio is chosen; the save request then sends AccNo "0" instead of the
	 * picked account number.
	 */
	boolean m_bCash = false;
	protected String strModeofPay = "";
	/**
	 * Routes a sections response (case 26): false sends it to the payment section dropdown, true
	 * to the dues section dropdown.
	 */
	private boolean m_bFee=false;
	private String strPaymentStatus;
	/**
	 * Due amount text copied from the tapped row of the class-wise dues list; the save request
	 * sends it as Amount.
	 */
	String m_strAmount = "0";
	/**
	 * Rows of the last admission-number response, kept so onActivityResult can rebuild the fee
	 * items after a payment.
	 */
	JSONArray m_JsonArr;
	String m_strDueAmount="";
	String m_strPaidBy="", m_strRemarks="";
	/**
	 * Set once the dues class dropdown has been built; a dues response (case 38) requests the
	 * classes again while it is still false.
	 */
	boolean bFeeFilled = false;
	double nTotalAmount = 0.0;
	/**
	 * nInputLength caps the digits of an amount field. dEnteredAmount is the due of the item
	 * edited last, and amount is the last text typed in any row; the focus check reads both, so
	 * they are shared by every row.
	 */
	int nInputLength = 0;
	double dEnteredAmount = 0.0, m_DueAmount =0.0;
	/**
	 * Number of days back the date picker may go; 0 means no such limit, and the picker then falls
	 * back to m_FromDate.
	 */
	int m_nBackDaysRestriction = 0;
	Date m_FromDate, m_ToDate; 
	String m_strUserName = "";
	List<String> m_LstUserModules;
	DrawerGarment mDrawerGarment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android throws if a window feature is requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fee_module);
		
		tv_title = (TextView) findViewById(com.paytm.pgsdk.R.id.title);
		tv_title.setText("FEE DUES");
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Passes any object retained by a previous instance of this activity to the task manager
		// before new requests are made.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		// These collections must exist before the class request below, because onTaskComplete
		// clears and refills them when the response arrives.
		m_lstLoadBanks = new ArrayList<String>();
		m_lstLoadAccountNos = new ArrayList<String>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstClassItems = new ArrayList<String>();
		m_lstNames = new ArrayList<String>();
		m_lstPaymentHistory = new ArrayList<String>();
		m_lstFinalPaymentHistory = new ArrayList<String>();
		m_hshLoadBanksDetails = new HashMap<String, HashMap<String,String>>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String,String>>();
		m_lstClassAllItems = new HashMap<String, HashMap<String,String>>();
		m_lstNameAllItems = new HashMap<String, HashMap<String,String>>();
		
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_lstFeeAllItems = new HashMap<String, HashMap<String,String>>();
		m_lstPaymentItems = new ArrayList<FeePaymentItem>();
		m_lstPaidItems = new ArrayList<FeePaymentItem>();

		/** Creation of TypeFace **/
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");

		/** Fee Module **/
		ll_finalpayment = (LinearLayout) findViewById(R.id.ll_finalpayment);
		ll_paymentMethods = (LinearLayout) findViewById(R.id.ll_paymentMethods);
		ll_Payments = (LinearLayout) findViewById(R.id.lL_Payements);
		ll_paymentHistory = (LinearLayout) findViewById(R.id.ll_paymentHistory);
		ll_layout1 = (LinearLayout) findViewById(R.id.ll_layout1);
		ll_layout2 = (LinearLayout) findViewById(R.id.ll_layout2);
		ll_fees = (LinearLayout) findViewById(R.id.ll_fees);
		ll_due = (LinearLayout) findViewById(R.id.ll_due);
		ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
		ll_due.setBackgroundResource(R.color.header_bg);
		ll_payment.setBackgroundResource(R.color.gray);

		m_tv_AdminName = (TextView) findViewById(R.id.tv_AdminName);
		m_tv_AdminNo = (TextView) findViewById(R.id.tv_AdminNumber);

		m_et_Banks = (AutoCompleteTextView) findViewById(R.id.et_Banks);
		m_et_ChequeNo = (EditText) findViewById(R.id.et_ChequeNo);
		m_et_acntNo = (AutoCompleteTextView) findViewById(R.id.et_acntNo);

		// nMonth is 0-based, so day 5 of month index 0 gives the date string "5/1/" followed by
		// the year.
		Calendar cal = Calendar.getInstance();
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH);
		nDay = cal.get(Calendar.DAY_OF_MONTH);
		m_strDate = nDay +"/"+(nMonth+1)+"/"+nYear;
		// Starts the class list request (case 25), whose response builds both the payment and the
		// dues class dropdowns.
		if(NetWorkStatus.getNetWorkStatus()) {
			GetClasses(m_strPartnerID);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
		
		// Both settings are parsed as "dd MMM yyyy" in English; a missing or malformed value
		// leaves the date null, and the date pickers then apply no FromDate minimum.
		m_FromDate = convertStringToDate(m_appSettings.getAppSetting("FromDate"));
		m_ToDate = convertStringToDate(m_appSettings.getAppSetting("ToDate"));
		
		// An empty setting keeps the limit at 0; any other text goes to Integer.parseInt, which
		// throws on non-numeric text.
		String strBackDays = m_appSettings.getAppSetting("Fee_Daysrestriction");
		if(!strBackDays.equalsIgnoreCase(""))
			m_nBackDaysRestriction = Integer.parseInt(strBackDays);
		
		// initialize binds the payer and remarks fields and the total label used by the listeners
		// below, and builds the slide menu.
		initialize();
		
		tv_paymentmethodName = (TextView) findViewById(R.id.tv_paymentmethodName);
		tv_paymentmethodName.setTypeface(m_TypeFace);
		m_etAdminNo = (EditText) findViewById(R.id.et_adminNo);
		m_etAdminNo.setTypeface(m_TypeFace);

		// The screen opens on the payments layout with the payment tab highlighted, overriding the
		// "FEE DUES" title set above.
		tv_title.setText("PAYMENTS");
		ll_fees.setVisibility(View.GONE);
		ll_layout1.setVisibility(View.VISIBLE);
		ll_layout2.setVisibility(View.GONE);
		ll_Payments.setVisibility(View.VISIBLE);
		ll_paymentHistory.setVisibility(View.GONE);
		nLayoutId = 2;
		ll_paymentMethods.setVisibility(View.GONE);
		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.green);

		// Switches to the fee dues layout: the running total, the dues dropdown texts, the
		// selection strings and the fee items are cleared, and the dues list stays hidden until a
		// new section is picked.
		ll_due.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nTotalAmount = 0.0;
				if(tv_amountNO != null)
					tv_amountNO.setText(""+0.0);
				tv_title.setText("FEE DUES");
				nLayoutId = 1;
				if(m_autoDueClass != null)
					m_autoDueClass.setText("");
				if(m_autoDueSection != null)
					m_autoDueSection.setText("");
				strName="";
				strClassname="";
				strSectionName="";
				strAdmissionNo="";
				if(m_lstPaymentHistory != null)
					m_lstPaymentHistory.clear();
				
				if(m_lstPaymentItems != null)
					m_lstPaymentItems.clear();
				if(listview_fee != null)
					listview_fee.setVisibility(View.GONE);
				ll_fees.setVisibility(View.VISIBLE);
				ll_layout1.setVisibility(View.GONE);
				ll_layout2.setVisibility(View.GONE);
				ll_Payments.setVisibility(View.GONE);
				ll_paymentHistory.setVisibility(View.GONE);
				ll_paymentMethods.setVisibility(View.GONE);

				ll_due.setBackgroundResource(R.color.green);
				ll_payment.setBackgroundResource(R.color.gray);
				ll_finalpayment.setVisibility(View.GONE);
			}

		});

		// LoadPaymentsTab does the full reset of the payment search form.
		ll_payment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LoadPaymentsTab();
			}

		});


		m_btnSearch = (Button) findViewById(R.id.btn_paymentSearch);
		m_btnSearch.setTypeface(m_TypeFace);
		// A typed admission number takes priority and loads that student's dues (case 34);
		// otherwise a chosen class and section load class-wise dues (case 38) into the dues
		// layout; with neither, only a toast is shown.
		m_btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				strAdmissionNo = m_etAdminNo.getText().toString().trim();
				if(!strAdmissionNo.equalsIgnoreCase("")) {
					if(NetWorkStatus.getNetWorkStatus()) {
						LoadPaymentDetailsByAdmNo(m_etAdminNo.getText().toString().trim());
					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
				}else if(!strClassname.equalsIgnoreCase("") && !strSectionName.equalsIgnoreCase("")){
					if(NetWorkStatus.getNetWorkStatus()) {
						ll_fees.setVisibility(View.VISIBLE);
						ll_layout1.setVisibility(View.GONE);
						ll_Payments.setVisibility(View.GONE);
						ll_paymentHistory.setVisibility(View.GONE);
						m_bFee = true;
						nLayoutId = 1;
						ll_due.setBackgroundResource(R.color.header_bg);
						ll_payment.setBackgroundResource(R.color.gray);

						if(listview_fee != null)
							listview_fee.setVisibility(View.GONE);
						// SectionId comes from the row stored by the last section pick, while
						// strClassID comes from the payment class dropdown.
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("ClassId", strClassID);
						params.put("SectionId", m_hshSectionMap.get("SectionId"));
						params.put("PartnerID", m_strPartnerID);
						params.put("AcademicYearID", m_strAcademicYearID);

						// Request layout used throughout: case code, endpoint URL from the
						// SettingURL setting, then the HashMap's toString, which has the form
						// "{key=value, key=value}" in no fixed key order.
						String[] strArr = {
								"38",
								m_appSettings.getAppSetting("SettingURL")+ "ClassWiseFeeDues/?",
								params.toString() 
						};
						setupTask(strArr);
					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
				} else {
					ShowToast("Please Enter Admin number");
				}
			}

		});

		Button button_pay = (Button) findViewById(R.id.button_pay);
		button_pay.setTypeface(m_TypeFace);
		// The paid items are gathered first, then GetTotalAmount re-reads every row field; the
		// checks then run in order: at least one positive amount, a non-empty payer, then
		// non-empty remarks.
		button_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_strPaidBy = m_et_Paidby.getText().toString();
				m_strRemarks = m_et_Remarks.getText().toString();

				// The paid list is rebuilt on every click, so items whose amount was cleared since
				// the last click drop out.
				if(m_lstPaymentItems != null) {
					if(m_lstPaidItems != null) {
						m_lstPaidItems.clear();
					}
					for(FeePaymentItem ff : m_lstPaymentItems) {

						if(ff.getPaidAmount() > 0)
							m_lstPaidItems.add(ff);
					}
				}

				if(m_lstPaidItems != null && m_lstPaidItems.size() > 0) {
					// The TotalAmount extra comes from this re-read of the row fields, not from
					// the earlier filtering pass.
					GetTotalAmount();
					if(m_strPaidBy != null && m_strPaidBy.length() > 0) {
						if(m_strRemarks != null && m_strRemarks.length() > 0) {
							Intent i = new Intent(FeeModule.this, FeePayment.class);

							i.putExtra("AdminName", strName);
							i.putExtra("AdminNo", strAdmissionNo);
							i.putExtra("Date", m_strDate);
							i.putExtra("Paidby", m_strPaidBy);
							i.putExtra("Remarks",m_strRemarks);
							// An ArrayList goes through the Serializable overload of putExtra, so
							// the FeePaymentItem objects have to be serializable for the extra to
							// be written.
							i.putExtra("ITEMS", m_lstPaidItems);
							i.putExtra("ClassName", strClassname);
							i.putExtra("SectionName", strSectionName);
							i.putExtra("TotalAmount", String.valueOf(nTotalAmount));
							// Request code 1 is the one onActivityResult acts on; the payment
							// history screen uses the same code.
							startActivityForResult(i,1);
							overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
						} else {
							ShowToast("Remarks should not be Empty");
						}
					} else {
						ShowToast("Paidby should not be Empty");
					}
				} else {
					ShowToast("No Amount selected for payment");
				}

			}
		});

		m_rG_PaymentMethods = (RadioGroup) findViewById(R.id.rG_PaymentMethods);
		// The mode of payment sent to the server is the checked radio button's label text. Only
		// the cheque choice shows the bank, account and cheque fields and requests the bank list
		// (case 35).
		m_rG_PaymentMethods.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton checkedRadioButton;
				int id = m_rG_PaymentMethods.getCheckedRadioButtonId();
				checkedRadioButton = (RadioButton)m_rG_PaymentMethods.findViewById(id);
				strModeofPay =  checkedRadioButton.getText().toString();
				boolean isChecked = checkedRadioButton.isChecked();
				if(isChecked)
				{
					switch(id)
					{
					case R.id.radio0_cash:
						m_bCash = true;
						m_et_ChequeNo.setVisibility(View.GONE);
						m_et_acntNo.setVisibility(View.GONE);
						m_et_Banks.setVisibility(View.GONE);
						break;
					case R.id.radio1_cheque:
						m_et_ChequeNo.setVisibility(View.VISIBLE);
						m_et_acntNo.setVisibility(View.VISIBLE);
						m_et_Banks.setVisibility(View.VISIBLE);
						LoadBanks();
						break;
					case R.id.radio2_demandDraft:
						m_et_ChequeNo.setVisibility(View.GONE);
						m_et_acntNo.setVisibility(View.GONE);
						m_et_Banks.setVisibility(View.GONE);
						break;
					case R.id.radio3_Netbanking:
						m_et_ChequeNo.setVisibility(View.GONE);
						m_et_acntNo.setVisibility(View.GONE);
						m_et_Banks.setVisibility(View.GONE);
						break;
					case R.id.radio4_DC_card:
						m_et_ChequeNo.setVisibility(View.GONE);
						m_et_acntNo.setVisibility(View.GONE);
						m_et_Banks.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
			}
		});



		Button btnPay = (Button) findViewById(R.id.btn_paymethod);
		btnPay.setTypeface(m_TypeFace);
		// Sends a payment record with status "Pending" (case 36), using the current date, amount,
		// payer, remarks and mode; HeadID and FeeDueID are fixed constants in this request.
		btnPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(NetWorkStatus.getNetWorkStatus()){
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("admissionno", strAdmissionNo);
					params.put("DateOfPayment", m_strDate);
					params.put("Amount", m_strAmount);
					params.put("HeadID", "21");
					params.put("FeeDueID", "5131");
					params.put("PaidBy", m_strPaidBy);
					params.put("ModeOfPayment", strModeofPay);
					params.put("Remarks", m_strRemarks);
					params.put("Status", "Pending");
					params.put("AcademicYearID", m_strAcademicYearID);
					params.put("PartnerID", m_strPartnerID);
					// Cash sends account "0"; the other modes send the account number last picked
					// in the account dropdown, or an empty string if none was picked.
					if(m_bCash)
						params.put("AccNo", "0");
					else
						params.put("AccNo", strAccountNo);

					String[] strArr = {
							"36",
							m_appSettings.getAppSetting("SettingURL")+ "SaveFeePaymentDetails/?",
							params.toString() 
					};
					setupTask(strArr);
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}


			}
		});
	}
	
	/**
	 * Reads the setting named after the user plus "_MODULES" and splits it on colons, so
	 * "Alerts:Events" yields the entries Alerts and Events, and text without a colon becomes a
	 * single entry. m_LstUserModules must already exist, which initialize ensures before calling
	 * this.
	 */
	public void getUserModules() {
		if (this.m_LstUserModules != null)
			this.m_LstUserModules.clear();
		String strInput = this.m_appSettings
				.getAppSetting(this.m_strUserName + "_MODULES");
		if ((strInput == null)
				|| (strInput.equalsIgnoreCase("")))
			return;
		if (strInput.contains(":")) {
			String[] values = strInput.trim().split(":");
			if ((values != null) && (values.length > 0))
				for (String str : values)
					this.m_LstUserModules.add(str.trim());
		} else {
			this.m_LstUserModules.add(strInput);
		}
	}

	/**
	 * Walks the rows of ll_PayList, pairing child i with item i, parses each amount field into
	 * that item's paid amount and adds it to nTotalAmount. Fields holding "500", "" and "250.5"
	 * give 750.5; an empty field counts as 0; text that is not a number throws
	 * NumberFormatException to the caller.
	 */
	public void GetTotalAmount() {
		nTotalAmount = 0.0;
		if(ll_PayList != null && m_lstPaymentItems != null && m_lstPaymentItems.size() > 0) {
			for(int i=0;i<ll_PayList.getChildCount();i++)
			{
				FeePaymentItem ff = m_lstPaymentItems.get(i);
				View v = ll_PayList.getChildAt(i);
				if(v != null) {
					// LoadPaymentList replaces each field's id with its row index, so the tag
					// lookup on the next line is the one that finds those fields.
					EditText et = (EditText)v.findViewById(R.id.tv_amountPaid);
					if(et == null)
						et = (EditText)v.findViewWithTag(i);
					if(et != null) {
						String strValue = et.getText().toString();
						if(strValue != null && !strValue.equalsIgnoreCase("")) {
							ff.setPaidAmount(Double.parseDouble(strValue));
							nTotalAmount +=ff.getPaidAmount();
						} else {
							ff.setPaidAmount(Double.parseDouble("0.0"));
							nTotalAmount +=ff.getPaidAmount();
						}
					}
				}
			}
			// With no rows or no items the label shows 0.0, and nTotalAmount stays at the 0.0 set
			// on entry.
			tv_amountNO.setText(""+nTotalAmount);
		} else {
			tv_amountNO.setText(""+0.0);
		}
	}
	
	/**
	 * Totals the paid amounts stored on the items instead of reading the fields, and writes 0.0
	 * into any item whose amount is zero or negative.
	 */
	public void GetTotalPaidAmount() {
		if(m_lstPaymentItems != null) {
			nTotalAmount = 0.0;
			for(int i=0;i<m_lstPaymentItems.size();i++) {
				FeePaymentItem ff = m_lstPaymentItems.get(i);
				if(ff != null) {
					if(ff.getPaidAmount() > 0) {
						nTotalAmount +=ff.getPaidAmount();
					} else {
						ff.setPaidAmount(Double.parseDouble("0.0"));
						nTotalAmount +=ff.getPaidAmount();
					}
				}
			}
			tv_amountNO.setText(""+nTotalAmount);
		}
	}

	/**
	 * Resets the payment search form to its defaults. The section and name dropdowns are disabled
	 * until a class and then a section are picked again, because only the dropdown builders
	 * re-enable them.
	 */
	public void LoadPaymentsTab(){
		if(m_autoName != null)
			strName=m_autoName.getText().toString();
		else
			strName="";
		nTotalAmount = 0.0;
		
		if(m_et_Paidby != null)
			m_et_Paidby.setText("Parent");
		if(m_et_Remarks != null)
			m_et_Remarks.setText("payment done throgh mobile application");
		if(m_lstPaymentHistory != null)
			m_lstPaymentHistory.clear();
		if(m_lstPaymentItems != null)
			m_lstPaymentItems.clear();
		if(tv_amountNO != null)
			tv_amountNO.setText(""+0.0);
		
		if(m_autoClass != null)
			m_autoClass.setText("");
		
		if(m_autoSection != null) {
			m_autoSection.setText("");
			m_autoSection.setEnabled(false);
		}
		
		if(m_etAdminNo != null)
			m_etAdminNo.setText("");
		
		if(m_autoName != null) {
			m_autoName.setText("");
			m_autoName.setEnabled(false);
		}		
		
		strName="";
		strClassname="";
		strSectionName="";
		strAdmissionNo="";

		tv_title.setText("PAYMENTS");
		ll_fees.setVisibility(View.GONE);
		ll_layout1.setVisibility(View.VISIBLE);
		ll_layout2.setVisibility(View.GONE);
		ll_Payments.setVisibility(View.VISIBLE);
		ll_paymentHistory.setVisibility(View.GONE);
		ll_finalpayment.setVisibility(View.GONE);
		nLayoutId = 2;
		ll_paymentMethods.setVisibility(View.GONE);

		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.green);
	}
	
	/**
	 * Handles request code 1 from FeePayment and PaymentHistory. On RESULT_OK it resets the
	 * payment date to today, then either rebuilds the item rows (when the "PAY" extra is present)
	 * or shows the fee dues layout.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == RESULT_OK) {
			if(requestCode==1){
				Calendar c = Calendar. getInstance() ; 
				yy=c.get(Calendar. YEAR) ; 
				mm=c.get(Calendar. MONTH ) ; 
				dd=c. get (Calendar. DAY_OF_MONTH ) ;
				et_pay_date.setText(new StringBuilder().append(dd).append("-") 
						.append(mm + 1).append("-" ).append(yy)); 
				// Both the displayed date (dashes) and m_strDate (slashes) go back to today,
				// discarding any date picked before the child screen opened.
				m_strDate = dd+"/"+(mm + 1)+"/"+yy;

				// The rows are rebuilt from m_JsonArr, the last admission-number response, with
				// every paid amount set to 0.0; if no such response exists yet, the null array
				// throws and the empty catch skips the rebuild.
				if(data != null && data.hasExtra("PAY")){
					if(m_lstPaidItems != null)
						m_lstPaidItems.clear();
					m_lstPaymentHistory.clear();
					m_lstPaymentItems.clear();
					nTotalAmount = 0.0;
					if(tv_amountNO != null)
						tv_amountNO.setText("");
					if(m_autoClass != null)
						m_autoClass.setText("");
					if(m_autoSection != null) {
						m_autoSection.setText("");
						m_autoSection.setEnabled(false);
					}
					if(m_etAdminNo != null)
						m_etAdminNo.setText("");
					if(m_autoName != null) {
						m_autoName.setText("");
						m_autoName.setEnabled(false);
					}
					
					strName = "";
					strClassname="";
					strSectionName="";
					strAdmissionNo="";
					if(m_et_Paidby != null)
						m_et_Paidby.setText("parent");
					if(m_et_Remarks != null)
						m_et_Remarks.setText("payment done throgh mobile application");
					nTotalAmount = 0.0;
					tv_amountNO.setText("");

					ll_payment.setVisibility(View.VISIBLE);
					ll_paymentHistory.setVisibility(View.GONE);
					try {
						// Unlike case 34, this loop does not check Status, so rows with a pending
						// status also become items.
						for(int i=0;i<m_JsonArr.length();i++) {
							JSONObject jj = m_JsonArr.getJSONObject(i);
							FeePaymentItem item = new FeePaymentItem(jj.getString("TotalAmount"), 
									jj.getString("FeeDueID"), jj.getString("HeadID"), 
									jj.getString("FeeFor"), jj.getString("actualamount"), jj.getString("AmountPaid"), 0.0);
							m_lstPaymentItems.add(item);
							m_lstPaymentHistory.add(jj.getString("TotalAmount")+":"+jj.getString("FeeFor") +":"+jj.getString("HeadID")+":"+jj.getString("FeeDueID"));
						}
						if(m_lstPaymentHistory.size()>0) {
							ViewPaymentHistory();
						}
					}catch(Exception e) {}
					if(m_autoName != null)
						strName=m_autoName.getText().toString();
					else
						strName="";
					nTotalAmount = 0.0;
					if(tv_amountNO != null)
						tv_amountNO.setText("");
					tv_title.setText("PAYMENTS");
					ll_fees.setVisibility(View.GONE);
					ll_layout1.setVisibility(View.VISIBLE);
					ll_layout2.setVisibility(View.GONE);
					ll_Payments.setVisibility(View.VISIBLE);
					ll_paymentHistory.setVisibility(View.GONE);
					ll_finalpayment.setVisibility(View.GONE);
					ll_paymentMethods.setVisibility(View.GONE);
					ll_due.setBackgroundResource(R.color.gray);
					ll_payment.setBackgroundResource(R.color.green);				
				} else{
					tv_title.setText("FEE DUES");
					nLayoutId = 1;
					ll_fees.setVisibility(View.VISIBLE);
					ll_layout1.setVisibility(View.GONE);
					ll_layout2.setVisibility(View.GONE);
					ll_Payments.setVisibility(View.GONE);
					ll_paymentHistory.setVisibility(View.GONE);
					ll_paymentMethods.setVisibility(View.GONE);
					ll_due.setBackgroundResource(R.color.green);
					ll_payment.setBackgroundResource(R.color.gray);	
					ll_finalpayment.setVisibility(View.GONE);
				}
			}
		}
		if (resultCode == RESULT_CANCELED) {
			Log.d("RESULT", "CANCELLED");
		}
	}

	/**
	 * Back closes the slide menu when it is open; otherwise the activity finishes with the reverse
	 * slide animation and the key is passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				result = super.onKeyDown(keyCode, event);
			}		
		}
		return result;
	}

	private int nYear;
	private int nMonth;
	private int nDay;

	/**
	 * Used by the legacy showDialog path. The latest selectable date is today; the earliest is
	 * today minus m_nBackDaysRestriction days when that limit is positive, otherwise m_FromDate
	 * when set. A limit of 3 allows today and the three days before it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar c = Calendar. getInstance() ; 
		int yy=c.get(Calendar. YEAR) ; 
		int mm=c.get(Calendar. MONTH ) ; 
		int dd=c. get (Calendar. DAY_OF_MONTH ) ;

		DatePickerDialog dialog = new DatePickerDialog(this, datePickerListener, yy, mm, dd);
		Calendar cal = Calendar.getInstance();

		dialog.getDatePicker().setMaxDate(cal.getTimeInMillis()); 
		if(m_nBackDaysRestriction > 0) { 
			cal.add(Calendar.DATE, -m_nBackDaysRestriction); 
			dialog.getDatePicker().setMinDate(cal.getTimeInMillis()); 
		} else if(m_FromDate != null) {
			dialog.getDatePicker().setMinDate(m_FromDate.getTime());
		}
		return dialog;
	}

	/**
	 * Keeps the two date forms in step: m_strDate with slashes for the server, and the field with
	 * dashes for display, both with a 1-based month.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// set selected date into EditText
			m_strDate = selectedDay +"/"+(selectedMonth+1)+"/"+selectedYear;

			et_pay_date.setText((selectedDay)+"-"+(selectedMonth+1)+"-"+selectedYear);			

		}
	};

	/**
	 * Parses strFirst as "dd MMM yyyy" in English and returns true when it is not a full day later
	 * than strLast. The millisecond difference is divided by 86,400,000 with integer division, so
	 * 12 hours later gives 0 (true), 36 hours later gives 1 (false), and any earlier date gives a
	 * negative value (true). A parse failure or a null strLast returns false.
	 */
	public boolean diffDays(String strFirst, Date strLast) {
		boolean result = false;
		SimpleDateFormat parser= new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		try {
			Date d1 =  parser.parse(strFirst);
			long diff =  d1.getTime() - strLast.getTime();
			long diffdays = diff / (24 * 60 * 60 * 1000);
			if(diffdays <= 0)
				result = true;
		} catch (Exception e) {
			
		}
		return result;
	}

	/**
	 * Uses English month abbreviations, like diffDays. Returns null
	 * when parsing fails.
	 */
	public Date convertStringToDate(String dateString)
	{
		Date date = null;
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		try
		{
			// DateFormat.parse(String) parses from the start of the text and may ignore trailing
			// text after a valid date; a null argument also ends in the catch and yields null.
			date = df.parse(dateString);
		}
		catch ( Exception ex )
		{
			System.out.println(ex);
		}
		return date;
	}

	/**
	 * Binds the static views, applies the typeface, fills the default payer and remarks, hides
	 * four unused rows, and builds the slide menu from the module code and the user's module list.
	 */
	private void initialize(){
		m_autoClass = (AutoCompleteTextView) findViewById(R.id.actv_class);
		// Input type 0 leaves these fields without a soft keyboard, so values come from the
		// dropdowns opened by their touch listeners.
		m_autoClass.setInputType(0);
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.actv_section);
		m_autoSection.setInputType(0);
		m_autoName = (AutoCompleteTextView) findViewById(R.id.actv_name);
		m_autoName.setInputType(0);
		TextView tv_search_by = (TextView) findViewById(R.id.tv_search_by);
		TextView tv_due_search_by = (TextView) findViewById(R.id.tv_due_search_by);
		
		tv_due_search_by.setTypeface(m_TypeFace);
		
		TextView tv_class = (TextView) findViewById(R.id.tv_class);
		TextView tv_section = (TextView) findViewById(R.id.tv_section);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_AdmnNo = (TextView) findViewById(R.id.tv_AdmnNo);
		TextView tv_center = (TextView) findViewById(R.id.tv_center);
		TextView tv_feeHead = (TextView) findViewById(R.id.tv_feeHead);
		TextView tv_month = (TextView) findViewById(R.id.tv_month);
		TextView tv_DueDate = (TextView) findViewById(R.id.tv_DueDate);
		TextView tv_Amount = (TextView) findViewById(R.id.tv_Amount);
		TextView tv_AdmnNopay = (TextView) findViewById(R.id.tv_AdmnNopay);
		TextView tv_pay_date = (TextView) findViewById(R.id.tv_paym_date);
		TextView tvv_pay_AdminNo = (TextView) findViewById(R.id.tvv_pay_AdminNo);
		TextView tvv_pay_AdminName = (TextView) findViewById(R.id.tvv_pay_AdminName);

		TextView tv_center_pay = (TextView) findViewById(R.id.tv_center_pay);
		TextView tv_feeHeadID = (TextView) findViewById(R.id.tv_feeHeadID);
		TextView tv_AmountPaid = (TextView) findViewById(R.id.tv_AmountPaid);
		TextView tv_paymentDate = (TextView) findViewById(R.id.tv_paymentDate);
		TextView tv_totalAmount = (TextView) findViewById(R.id.tv_totalAmount);
		tv_amountNO = (TextView) findViewById(R.id.tv_amountNO);

		TextView tv_pay_class = (TextView) findViewById(R.id.tv_pay_class);
		TextView tv_pay_section = (TextView) findViewById(R.id.tv_pay_section);
		TextView tv_pay_AdminNo = (TextView) findViewById(R.id.tv_pay_AdminNo);
		TextView tv_pay_studName = (TextView) findViewById(R.id.tv_pay_studName);
		TextView tv_pay_FeeDue = (TextView) findViewById(R.id.tv_pay_FeeDue);

		Button btn_sendRem = (Button) findViewById(R.id.btn_sendRem);
		btn_sendRem.setVisibility(View.GONE);
		btn_sendRem.setTypeface(m_TypeFace);
		TextView tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		tv_selectStudents.setVisibility(View.GONE);
		TextView tv_image = (TextView) findViewById(R.id.tv_image);
		TextView tv_payment = (TextView) findViewById(R.id.tv_payment);
		TextView tv_paymentmethod = (TextView) findViewById(R.id.tv_paymentmethod);

		RadioButton radio0_cash = (RadioButton) findViewById(R.id.radio0_cash);
		RadioButton radio1_cheque = (RadioButton) findViewById(R.id.radio1_cheque);
		RadioButton radio2_demandDraft = (RadioButton) findViewById(R.id.radio2_demandDraft);
		RadioButton radio3_Netbanking = (RadioButton) findViewById(R.id.radio3_Netbanking);
		RadioButton radio4_DC_card = (RadioButton) findViewById(R.id.radio4_DC_card);

		TextView tv_feeHeadID10 = (TextView) findViewById(R.id.tv_feeHeadID10);
		TextView tv_AmountPaid10 = (TextView) findViewById(R.id.tv_AmountPaid10);
		TextView tv_paymentDate10 = (TextView) findViewById(R.id.tv_paymentDate10);
		TextView tv_totAmntDue = (TextView) findViewById(R.id.tv_totAmntDue);
		tv_totDue = (TextView) findViewById(R.id.tv_totAmnt1);
		tv_totAmnt = (TextView) findViewById(R.id.tv_totAmnt);
		TextView tv_totAmntDue1 = (TextView) findViewById(R.id.tv_totAmntDue1);

		Button tbn_feeSave = (Button) findViewById(R.id.tbn_feeSave);
		tbn_feeSave.setTypeface(m_TypeFace);

		tv_search_by.setTypeface(m_TypeFace);
		tv_class.setTypeface(m_TypeFace);
		tv_section.setTypeface(m_TypeFace);
		tv_name.setTypeface(m_TypeFace);
		tv_AdmnNo.setTypeface(m_TypeFace);
		tv_center.setTypeface(m_TypeFace);
		tv_center.setVisibility(View.GONE);
		tv_feeHead.setTypeface(m_TypeFace);
		tv_month.setTypeface(m_TypeFace);
		tv_DueDate.setTypeface(m_TypeFace);
		tv_Amount.setTypeface(m_TypeFace);
		tv_AdmnNopay.setTypeface(m_TypeFace);
		tvv_pay_AdminNo.setTypeface(m_TypeFace);
		tvv_pay_AdminName.setTypeface(m_TypeFace);
		tv_pay_date.setTypeface(m_TypeFace);

		tv_center.setTypeface(m_TypeFace);
		tv_feeHeadID.setTypeface(m_TypeFace);
		tv_AmountPaid.setTypeface(m_TypeFace);
		tv_paymentDate.setTypeface(m_TypeFace);
		tv_totalAmount.setTypeface(m_TypeFace);
		tv_amountNO.setTypeface(m_TypeFace);
		tv_pay_class.setTypeface(m_TypeFace);

		tv_pay_section.setTypeface(m_TypeFace);
		tv_pay_AdminNo.setTypeface(m_TypeFace);
		tv_pay_studName.setTypeface(m_TypeFace);
		tv_pay_FeeDue.setTypeface(m_TypeFace);
		btn_sendRem.setTypeface(m_TypeFace);
		tv_selectStudents.setTypeface(m_TypeFace);
		tv_image.setTypeface(m_TypeFace);
		tv_payment.setTypeface(m_TypeFace);

		radio0_cash.setTypeface(m_TypeFace);
		radio1_cheque.setTypeface(m_TypeFace);
		radio2_demandDraft.setTypeface(m_TypeFace);
		radio3_Netbanking.setTypeface(m_TypeFace);
		radio4_DC_card.setTypeface(m_TypeFace);

		tv_paymentmethod.setTypeface(m_TypeFace);
		tv_center_pay.setTypeface(m_TypeFace);
		tv_feeHeadID10.setTypeface(m_TypeFace);
		tv_AmountPaid10.setTypeface(m_TypeFace);
		tv_paymentDate10.setTypeface(m_TypeFace);
		tv_totAmntDue.setTypeface(m_TypeFace);
		tv_totDue.setTypeface(m_TypeFace);
		tv_totAmnt.setTypeface(m_TypeFace);
		tv_totAmntDue1.setTypeface(m_TypeFace);
		
		m_et_Paidby = (EditText) findViewById(R.id.et_paidby);
		m_et_Remarks = (EditText) findViewById(R.id.et_remarks);

		// The same defaults are written by LoadPaymentsTab and after a payment result, though with
		// different capitalisation in each place.
		m_et_Paidby.setText("Parent");
		m_et_Remarks.setText("Payment done through mobile Application");
		m_et_Paidby.setTypeface(m_TypeFace);
		m_et_Remarks.setTypeface(m_TypeFace);

		LinearLayout llHead = (LinearLayout) findViewById(R.id.ll6);
		llHead.setVisibility(View.GONE);
		LinearLayout llMonth = (LinearLayout) findViewById(R.id.ll7);
		llMonth.setVisibility(View.GONE);
		LinearLayout llPream = (LinearLayout) findViewById(R.id.ll8);
		llPream.setVisibility(View.GONE);
		LinearLayout llTotal = (LinearLayout) findViewById(R.id.ll9);
		llTotal.setVisibility(View.GONE);
		/********************************Menu Slide****************************************/
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		// The numeric module code picks one of four menu layouts (0, 6, 11, anything else).
		// Entries inside a layout appear only when the user's module list holds the exact name,
		// while My Account and Logout are added in every layout.
		int nModule = m_appSettings.getModule("MODULE");
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		// The list must be created before getUserModules, which adds to it without creating it.
		m_LstUserModules = new ArrayList<String>();
		getUserModules();
		if (m_LstUserModules != null) {
			if (nModule ==(0)) {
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
			} else if(nModule ==(6)) {
				if(m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Attendance")) {
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add(R.drawable.attendance_ic);
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			} else if(nModule ==(11)) {
				strMenuItems.add(getString(R.string.analytics));
				menuIcons.add(R.drawable.analytics);
				strMenuItems.add(getString(R.string.txt_dash_ev));
				menuIcons.add(R.drawable.events_ic);
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);
				// The institute entry is added only when the "ismainbranch" setting is exactly
				// "0", compared without regard to case.
				String m_strUserType = m_appSettings.getAppSetting("ismainbranch");
				if(m_strUserType != null && m_strUserType.equalsIgnoreCase("0")) {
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
				if(m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if(m_LstUserModules.contains("Fee Management")) {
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
		// The adapter receives the labels and icons as parallel lists, so each add to one list
		// above is paired with an add to the other.
		listView_slider.setAdapter(new ImageAndTextAdapter(this, R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(this,false,mDrawerGarment,1,getString(R.string.txt_dash_fm)));
		ViewGroup tabBar = (ViewGroup) findViewById(R.id.tabBar).findViewById(com.paytm.pgsdk.R.id.header);
		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);
		TextView tv_menu = (TextView) findViewById(R.id.options);
		tv_menu.setTypeface(m_TypeFace);
		btnSlide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerGarment.openDrawer();
			}
		});
		// The home icon finishes the activity with the same reverse slide animation as Back.
		ImageView iv_home=(ImageView) findViewById(com.paytm.pgsdk.R.id.home);
		iv_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		});
	}

	/**
	 * Requests the partner's banks (case 35); the response fills both the bank and the
	 * account-number dropdowns.
	 */
	public void LoadBanks() {
		if(NetWorkStatus.getNetWorkStatus()){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PartnerID", m_strPartnerID);

			String[] strArr = {
					"35",
					m_appSettings.getAppSetting("SettingURL")+ "LoadBanks/?",
					params.toString() 
			};
			setupTask(strArr);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	/**
	 * The parameter shadows the field of the same name; onCreate and the dues response both pass
	 * the field.
	 */
	private void GetClasses(String m_strPartnerID) {
		if(NetWorkStatus.getNetWorkStatus()){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PartnerID", m_strPartnerID);

			String[] strArr = {
					"25",
					m_appSettings.getAppSetting("SettingURL")+ "LoadClasses/?",
					params.toString() 
			};
			setupTask(strArr);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	/**
	 * Clears the manager's previous task, then wraps the request array in a new KYCTask and hands
	 * it to the manager.
	 */
	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask() ;
		m_task= new KYCTask(getResources(),strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Builds the payment class dropdown over m_lstClassItems. Picking a class clears m_bFee so the
	 * following sections response builds the payment section dropdown, clears the section, name
	 * and admission fields, and requests that class's sections (case 26).
	 */
	public void spinnerValues(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_row,R.id.textView1, m_lstClassItems);

		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);		
		m_autoClass.setAdapter(adapter);
		m_autoClass.setInputType(0);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		// Returning false lets the field handle the touch as well, so focus and cursor behave
		// normally while the dropdown opens.
		m_autoClass.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoClass.showDropDown();
				return false;
			}
		});

		m_autoClass.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
															int position, long id) {	
				if(NetWorkStatus.getNetWorkStatus()){
					strClassname=	(String)parent.getItemAtPosition(position);

					m_bFee = false;

					// Looked up by the picked name; case 25 keeps only the last row per class
					// name, while the dropdown lists each name once.
					m_hshClassMap = m_lstClassAllItems.get(strClassname);
					strClassID = m_hshClassMap.get("ClassId");

					if(m_autoSection != null)
						m_autoSection.setText("");
					if(m_autoName != null)
						m_autoName.setText("");
					if(m_etAdminNo != null)
						m_etAdminNo.setText("");
					strName = "";
					strSectionName="";
					strAdmissionNo="";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ClassId", strClassID);
					params.put("PartnerID", m_strPartnerID);

					String[] strArr = {
							"26",
							m_appSettings.getAppSetting("SettingURL")+ "LoadSections/?",
							params.toString() 
					};
					setupTask(strArr);
				}else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	/**
	 * Builds and enables the payment section dropdown. A pick stores the section row and requests
	 * the student names of that class and section (case 33), using strClassID from the payment
	 * class pick.
	 */
	public void spinnerSectionValues(){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,R.layout.spinner_row,R.id.textView1, m_lstSectionItems);

		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);		
		m_autoSection.setAdapter(adapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		m_autoSection.setInputType(0);
		m_autoSection.setEnabled(true);
		m_autoSection.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoSection.showDropDown();
				return false;
			}
		});

		m_autoSection.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
															int position, long id) {
				if(NetWorkStatus.getNetWorkStatus()){
					strSectionName= 			(String)parent.getItemAtPosition(position);
					m_hshSectionMap = new HashMap<String,String>(); 
					// The new map created on the previous line is replaced at once by the stored
					// row of the picked section.
					m_hshSectionMap = m_lstSectionAllItems.get(strSectionName);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ClassId", strClassID);
					params.put("SectionId", m_hshSectionMap.get("SectionId"));
					params.put("PartnerID", m_strPartnerID);
					params.put("AcademicYearID", m_strAcademicYearID);

					String[] strArr = {
							"33",
							m_appSettings.getAppSetting("SettingURL")+ "LoadStudentNames/?",
							params.toString() 
					};
					setupTask(strArr);
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	private void spinnerNamesValues() {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_row,R.id.textView1, m_lstNames);

		m_autoName.setThreshold(1);
		m_autoName.setSingleLine();
		m_autoName.setImeOptions(EditorInfo.IME_ACTION_NEXT);		
		m_autoName.setAdapter(adapter);
		m_autoName.setTypeface(m_TypeFace);
		m_autoName.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));	
		m_autoName.setInputType(0);
		m_autoName.setEnabled(true);
		m_autoName.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoName.showDropDown();
				return false;
			}
		});

		// The chosen student's admission number fills the admission field, so a search then takes
		// the admission-number branch. Rows are kept by their place in the list, so a repeated
		// name resolves to the row picked.
		m_autoName.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
															int position, long id) {
				strName= (String)parent.getItemAtPosition(position);
				m_hshSectionMap = new HashMap<String,String>(); 
				// Looks up the row by the dropdown position; case 33 stored rows under their
				// index, so position 2 reads the key "2".
				m_hshSectionMap = m_lstNameAllItems.get(String.valueOf(position));

				strAdmissionNo = m_hshSectionMap.get("Admission No");
				m_etAdminNo.setText(strAdmissionNo);
			}
		});

	}

	/**
	 * Builds the dues class dropdown over the same class list. It sets bFeeFilled and m_bFee;
	 * since case 25 runs spinnerValues first and then this method, m_bFee is true after every
	 * class load until a payment class pick clears it.
	 */
	public void DueClassValues(){
		m_autoDueClass = (AutoCompleteTextView) findViewById(R.id.tv_fee_class);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,R.layout.spinner_row,R.id.textView1, m_lstClassItems);

		m_autoDueClass.setThreshold(1);
		m_autoDueClass.setSingleLine();
		m_autoDueClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);		
		m_autoDueClass.setAdapter(adapter);
		m_autoDueClass.setInputType(0);
		m_autoDueClass.setTypeface(m_TypeFace);
		m_autoDueClass.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));	
		bFeeFilled = true;
		m_bFee = true;
		
		m_autoDueClass.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoDueClass.showDropDown();
				return false;
			}
		});

		m_autoDueClass.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
															int position, long id) {	
				if(NetWorkStatus.getNetWorkStatus()){
					// strDueClassID first holds the picked class name, used as the map key, and is
					// then replaced by that row's ClassId.
					strDueClassID = (String)parent.getItemAtPosition(position);
					strClassname = (String)parent.getItemAtPosition(position);
					m_hshClassMap = m_lstClassAllItems.get(strDueClassID);
					strDueClassID = m_hshClassMap.get("ClassId");
					if(m_autoDueSection != null)
						m_autoDueSection.setText("");
					if(listview_fee != null)
						listview_fee.setVisibility(View.GONE);
						m_bFee = true;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ClassId", strDueClassID);
					params.put("PartnerID", m_strPartnerID);

					String[] strArr = {
							"26",
							m_appSettings.getAppSetting("SettingURL")+ "LoadSections/?",
							params.toString() 
					};
					setupTask(strArr);
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	/**
	 * Builds the dues section dropdown; a pick stores the section row and requests the class-wise
	 * dues (case 38) for strDueClassID.
	 */
	public void DueSectionValues(){
		m_autoDueSection = (AutoCompleteTextView) findViewById(R.id.tv_fee_section);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,R.layout.spinner_row,R.id.textView1, m_lstSectionItems);

		m_autoDueSection.setThreshold(1);
		m_autoDueSection.setSingleLine();
		m_autoDueSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);		
		m_autoDueSection.setAdapter(adapter);
		m_autoDueSection.setTypeface(m_TypeFace);
		m_autoDueSection.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));
		m_autoDueSection.setInputType(0);
		m_autoDueSection.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_autoDueSection.showDropDown();
				return false;
			}
		});

		m_autoDueSection.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
															int position, long id) {
				if(NetWorkStatus.getNetWorkStatus()){
					strSectionName= (String)parent.getItemAtPosition(position);
					strDueSectionName= (String)parent.getItemAtPosition(position);
					m_hshSectionMap = new HashMap<String,String>(); 
					// The section row is looked up by name; case 26 keeps only the last row for a
					// repeated section name.
					m_hshSectionMap = m_lstSectionAllItems.get(strDueSectionName);
					if(listview_fee != null)
						listview_fee.setVisibility(View.GONE);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ClassId", strDueClassID);
					params.put("SectionId", m_hshSectionMap.get("SectionId"));
					params.put("PartnerID", m_strPartnerID);
					params.put("AcademicYearID", m_strAcademicYearID);

					String[] strArr = {
							"38",
							m_appSettings.getAppSetting("SettingURL")+ "ClassWiseFeeDues/?",
							params.toString() 
					};
					setupTask(strArr);
				} else {
					m_alert.ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	/**
	 * Dispatches each finished request by its case code, with the same numbers used as the first
	 * element of the request arrays built in this class. Cancelled tasks only show a toast, and
	 * any exception during parsing or view updates is printed and otherwise dropped.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled() ){
			ShowToast(getString(R.string.task_cancelled));
		} else { 
			try {
				int nCase = ((KYCTask) task).m_nCase;
				String strResult	= m_appSettings.convertStandardJSONString(task.get().toString());
				// An empty or null converted result is reported as a server problem, and no case
				// handling runs.
				if(strResult == null || strResult.equalsIgnoreCase("")){
					m_alert.showAlert("Alert", "Server Problem");
				}else{

					// The literal "Oops! No data found!" anywhere in the text is treated as no
					// data. For the admission lookup (case 34) the alert returns to the payments
					// tab; for the other cases the two-argument alert restarts the activity when
					// dismissed.
					if(!strResult.contains("Oops! No data found!")) {
						if(m_appSettings.isJSONValid(strResult)){
							JSONObject jObj = new JSONObject(strResult);
							// Classes: each row's keys go into a fresh map stored under the class
							// name, the list keeps each name once, and then both class dropdowns
							// are rebuilt from the refreshed list.
							if(nCase == 25) {
								m_lstClassItems.clear();						
								m_lstClassAllItems.clear();
								JSONArray jArr = jObj.getJSONArray("Table1");
								for(int i=0;i<jArr.length();i++) {
									m_hshMap = new HashMap<String,String>();
									JSONObject jj = jArr.getJSONObject(i);
									Iterator<?> itr = jj.keys();
									while(itr.hasNext()) {
										String key = (String) itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}
									if(!m_lstClassItems.contains(jj.getString("ClassName")))	
										m_lstClassItems.add(jj.getString("ClassName"));
									m_lstClassAllItems.put(jj.getString("ClassName"),
											m_hshMap);
								}
								spinnerValues();
								DueClassValues();
							} else if(nCase == 26) {
								m_lstSectionItems.clear();
								m_lstSectionAllItems.clear();
								JSONArray jArr = jObj.getJSONArray("Table1");
								for(int i=0;i<jArr.length();i++) {
									m_hshMap = new HashMap<String,String>();
									JSONObject jj = jArr.getJSONObject(i);
									Iterator<?> itr = jj.keys();
									while(itr.hasNext()) {
										String key = (String) itr.next();
										String value = jj.getString(key);
										m_hshMap.put(key, value);
									}
									m_lstSectionItems.add(jj.getString("SectionName"));
									m_lstSectionAllItems.put(jj.getString("SectionName"), m_hshMap);		

								}
								// m_bFee is left over from the last class pick, or from building
								// the dues dropdown, and decides which section dropdown receives
								// the response.
								if(!m_bFee) {
									spinnerSectionValues();
								} else {
									DueSectionValues();
								}
							} else if(nCase == 33) {	
								m_lstNames.clear();
								m_lstNameAllItems.clear();
								JSONArray jArr = jObj.getJSONArray("Table1");
								for(int i=0;i<jArr.length();i++) {
									m_hshNames = new HashMap<String,String>();
									JSONObject jj = jArr.getJSONObject(i);
									Iterator<?> itr = jj.keys();
									while(itr.hasNext()) {
										String key = (String) itr.next();
										String value = jj.getString(key);
										m_hshNames.put(key, value);
									}
									m_lstNames.add(jj.getString("Student Name"));
									m_lstNameAllItems.put(String.valueOf(i), m_hshNames);

								}
								spinnerNamesValues();
							} else if(nCase == 34) {
								m_DueAmount=0.0;
								m_lstPaymentHistory.clear();
								m_lstPaymentItems.clear();
								m_JsonArr = jObj.getJSONArray("Table1");
								for(int i=0;i<m_JsonArr.length();i++) {
									JSONObject jj = m_JsonArr.getJSONObject(i);
									strName = jj.getString("Studentname");
									strClassname = jj.getString("Classname");
									strSectionName=  jj.getString("Sectionname");
									if(jj.has("Status") && !jj.getString("Status").toLowerCase().equalsIgnoreCase("pending")) {
										FeePaymentItem item = new FeePaymentItem(jj.getString("TotalAmount"), 
												jj.getString("FeeDueID"), jj.getString("HeadID"), 
												jj.getString("FeeFor"), jj.getString("actualamount"), jj.getString("AmountPaid"), 0.0);
										if(jj.has("TotalAmount")) {
											// TotalAmount is expected as "head:amount", and only
											// the part after the colon is added to m_DueAmount;
											// "Tuition:1500.0" adds 1500.0, and text with no colon
											// or more than one adds nothing.
											String[] data = jj.getString("TotalAmount").split(":");
											if(data != null && data.length==2) {
												m_DueAmount += Double.parseDouble(data[1]);
											}
										}
										
										m_lstPaymentItems.add(item);
										m_lstPaymentHistory.add(jj.getString("TotalAmount")+":"+jj.getString("FeeFor") +":"+jj.getString("HeadID")+":"+jj.getString("FeeDueID"));
									}
									if(strName != null && !strName.equalsIgnoreCase("")) {
										tv_paymnt_AdminNo.setVisibility(View.VISIBLE);
										tv_paymnt_AdminNo.setText(strName);
									}
								}
								System.out.println("DUE : " + m_DueAmount);
								// When no row passes the status filter, the concession alert is
								// shown, and dismissing it restarts the activity.
								if(m_lstPaymentHistory.size()>0) {
									ViewPaymentHistory();
								} else {
									showAlert("Alert", "Student consists of concessions");
								}
							} else if(nCase == 35) {
								m_lstLoadBanks.clear();
								m_lstLoadAccountNos.clear();
								m_hshLoadBanksDetails.clear();
								JSONArray jArr = jObj.getJSONArray("Table1");
								for(int i=0;i<jArr.length();i++) {
									m_hshBankMap = new HashMap<String,String>();
									JSONObject jj = jArr.getJSONObject(i);
									Iterator<?> itr = jj.keys();
									while(itr.hasNext()) {
										String key = (String) itr.next();
										String value = jj.getString(key);
										m_hshBankMap.put(key, value);
									}
									m_lstLoadBanks.add(jj.getString("BankDetails"));
									m_lstLoadAccountNos.add(jj.getString("Acc_Number"));
									m_hshLoadBanksDetails.put(jj.getString("BankDetails"), m_hshBankMap);

								}
								ViewBanks();
								ViewAccountNos();
							} else if(nCase == 36) {
								JSONArray jArr = jObj.getJSONArray("Table1");
								for(int i=0;i<jArr.length();i++) {
									m_hshBankMap = new HashMap<String,String>();
									JSONObject jj = jArr.getJSONObject(i);
									strPaymentStatus = jj.getString("Status");
									m_alert.showAlert("Success", strPaymentStatus);
								}
							} else if(nCase == 37) {
								double nAmount = 0.0;
								double nTotalAmount = 0.0;
								m_lstFinalPaymentHistory.clear();
								JSONArray jArr = jObj.getJSONArray("Table1");
								for(int i=0;i<jArr.length();i++) {
									JSONObject jj = jArr.getJSONObject(i);

									m_lstFinalPaymentHistory.add(jj.getString("FeeHeadName")+":"+jj.getString("AmtPaid") +":"+jj.getString("PaymentDate")+":"+jj.getString("TotalAmountDue"));
									String strAmount  = jj.getString("AmtPaid");
									if(!strAmount.equalsIgnoreCase("") && (!strAmount.equalsIgnoreCase(null))) {
										nAmount = Double.parseDouble(strAmount);
										nTotalAmount += nAmount;
									}
									
									// The due label shows TotalAmountDue from the last row only.
									m_strDueAmount  = jj.getString("TotalAmountDue");
									tv_totAmnt.setText(String.valueOf(nTotalAmount));
								}
								tv_totDue.setText(m_strDueAmount);
								if(m_lstFinalPaymentHistory.size()>0) {
									ViewFinalPaymentHistory();
								}
							} else if(nCase == 38) {
								
								m_lstFeeAllItems.clear();
								JSONArray jArr = jObj.getJSONArray("Table1");
								for(int i=0;i<jArr.length();i++) {
									m_hshClassWiseFeeDues = new HashMap<String,String>();
									JSONObject jj = jArr.getJSONObject(i);
									Iterator<?> itr = jj.keys();
									while(itr.hasNext()) {
										String key = (String) itr.next();
										String value = jj.getString(key);
										if(key.equals("Fee Due")) {
											double due = Double.parseDouble(value);
											value = String.format("%.2f", due);
										}
										m_hshClassWiseFeeDues.put(key, value);
									}
									m_lstFeeAllItems.put(jj.getString("Admission No"), m_hshClassWiseFeeDues);

								}
								if(m_lstFeeAllItems.size() > 0) {
									ViewClassWiseFeeDues(m_lstFeeAllItems);
								}
								// Requests the classes again only when the dues class dropdown was
								// never built.
								if(!bFeeFilled)
									GetClasses(m_strPartnerID);
							} 
						}else{
							if(nCase == 34) {
								m_lstPaymentHistory.clear();
								m_lstPaymentItems.clear();
								strResult = "No Data Exists";
								showAlert("Alert", strResult,1);
							} else {
								showAlert("Alert", strResult,0);
							}
						}
					} else {
						if(nCase == 34) {
							m_lstPaymentHistory.clear();
							m_lstPaymentItems.clear();
							strResult = "No Data Exists";
							showAlert("Alert", strResult,1);
						} else {
							showAlert("Alert", strResult,0);
						}
					}
				}
			} catch(Exception e)	{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Non-cancelable alert with a hidden title and transparent background; with nCase 1,
	 * dismissing it resets the screen to the payments tab.
	 */
	public void showAlert(String Title, String msg, final int nCase) {
		final Dialog dialog = new Dialog(this, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view =inflater.inflate(R.layout.custom_alert, null,false); 
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView tv_Title = (TextView) dialog.findViewById(R.id.textView3); 
		tv_Title.setText(Title);
		tv_Title.setVisibility(View.GONE);
		tv_Title.setTypeface(m_TypeFace);
		TextView tv_Msg = (TextView) dialog.findViewById(R.id.textView1); 
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);
		TextView tv_Ok = (TextView) dialog.findViewById(R.id.textView2);
		tv_Ok.setText(getResources().getString(R.string.common_ok).toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		/**
		 * Button Click
		 */
		tv_Ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if(nCase==1) {
					LoadPaymentsTab();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Shows the class-wise dues list. Tapping a row copies its admission number, name and due from
	 * the row's text views, and, for a row that has a pay view, switches to the payment history
	 * layout and loads that student's dues (case 34).
	 */
	private void ViewClassWiseFeeDues(HashMap<String, HashMap<String,String>> lstFeeAllItems) {

		listview_fee = (ListView) findViewById(R.id.listview_fee);
		listview_fee.setVisibility(View.VISIBLE);
		listviewadapter = new MyFeedapter(this,lstFeeAllItems);
		listview_fee.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listview_fee.setAdapter(listviewadapter);
		listview_fee.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
															int position, long id) {

				TextView tv_No = (TextView) view.findViewById(R.id.tv_AdminNo);
				TextView tv_Name = (TextView) view.findViewById(R.id.tv_studName);
				TextView tv_Pay = (TextView) view.findViewById(R.id.tv_FeePay);
				TextView tv_Due = (TextView) view.findViewById(R.id.tv_FeeDue);

				// Both admission fields get the tapped number, so a later payment or history
				// launch uses this student.
				if(tv_No != null) {
					strAdmissionNo = tv_No.getText().toString();
					strDueAdmissionNo = tv_No.getText().toString();
				}
				if(tv_Name != null) {
					strName = tv_Name.getText().toString();
				}
				System.out.println("ADMIN NO " +strDueAdmissionNo);
				if(tv_Due != null) {
					m_strAmount = tv_Due.getText().toString();
				}

				if(tv_Pay != null) {
					tv_title.setText("PAYMENT");
					tv_paymentmethodName.setText(strName);
					ll_fees.setVisibility(View.GONE);
					ll_finalpayment.setVisibility(View.GONE);
					ll_paymentHistory.setVisibility(View.GONE);
					ll_layout1.setVisibility(View.GONE);
					ll_layout2.setVisibility(View.GONE);
					ll_Payments.setVisibility(View.GONE);
					ll_paymentHistory.setVisibility(View.VISIBLE);
					ll_paymentMethods.setVisibility(View.GONE);

					if(NetWorkStatus.getNetWorkStatus()){
						LoadPaymentDetailsByAdmNo(strDueAdmissionNo);
					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
				}
			}
		});
	}

	/**
	 * Shows the payment layout for one admission number, requests its dues (case 34), clears the
	 * current items and total at once, resets the date field to today and wires the date picker
	 * and history button. The lists are cleared right after the request is queued and cleared
	 * again by case 34 when the response arrives.
	 */
	public void LoadPaymentDetailsByAdmNo(String strAdminNo) {

		tv_title.setText("PAYMENTS");
		tv_title.setTypeface(m_TypeFace);
		ll_due.setBackgroundResource(R.color.gray);
		ll_payment.setBackgroundResource(R.color.green);
		ll_paymentHistory.setVisibility(View.VISIBLE);
		TextView tv_pay_AdminName = (TextView) findViewById(R.id.tv_pay_AdminName);
		tv_paymnt_AdminNo = (TextView) findViewById(R.id.tv_paymnt_AdminNo);
		tv_pay_AdminName.setTypeface(m_TypeFace);
		tv_paymnt_AdminNo.setTypeface(m_TypeFace);
		tv_pay_AdminName.setText(strAdminNo);
		tv_paymnt_AdminNo.setText(strName);
		// The name line is hidden only when strName is exactly empty, as it is after an
		// admission-number search.
		if(strName != null && strName.equalsIgnoreCase("")) {
			tv_paymnt_AdminNo.setVisibility(View.GONE);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AdminNo", strAdminNo);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);

		String[] strArr = {
				"34",
				m_appSettings.getAppSetting("SettingURL")+ "LoadFeeDueDetailsByAdmNo/?",
				params.toString() 
		};
		setupTask(strArr);
		if(m_lstPaymentHistory  != null)
			m_lstPaymentHistory.clear();
		if(m_lstPaymentItems != null)
			m_lstPaymentItems.clear();
		
		nTotalAmount = 0.0;
		if(tv_amountNO != null)
			tv_amountNO.setText(""+0.0);
		if(ll_PayList != null)
			ll_PayList.setVisibility(View.GONE);

		// Only the displayed date is reset to today here; m_strDate keeps whatever date was set
		// before.
		et_pay_date = (EditText) findViewById(R.id.et_payment_date);
		et_pay_date.setTypeface(m_TypeFace);

		Calendar c = Calendar. getInstance() ; 
		yy=c.get(Calendar. YEAR) ; 
		mm=c.get(Calendar. MONTH ) ; 
		dd=c. get (Calendar. DAY_OF_MONTH ) ;

		et_pay_date.setText(new StringBuilder().append(dd).append("-") 
				.append(mm + 1).append("-" ).append(yy)); 

		// Each touch opens a new date picker with the same limits as onCreateDialog. The field is
		// disabled while the picker is up, so further touches do not open another one, and
		// re-enabled when the picker is dismissed.
		et_pay_date.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				Calendar c = Calendar. getInstance() ; 
				yy=c.get(Calendar. YEAR) ; 
				mm=c.get(Calendar. MONTH ) ; 
				dd=c. get (Calendar. DAY_OF_MONTH ) ;
				DatePickerDialog dialog = new DatePickerDialog(FeeModule.this, datePickerListener, yy, mm, dd);
				Calendar cal = Calendar.getInstance();
				dialog.getDatePicker().setMaxDate(cal.getTimeInMillis()); 

				if(m_nBackDaysRestriction > 0) { 
					cal.add(Calendar.DATE, -m_nBackDaysRestriction); 
					dialog.getDatePicker().setMinDate(cal.getTimeInMillis()); 
				} else if(m_FromDate != null) {
					dialog.getDatePicker().setMinDate(m_FromDate.getTime());
				} 
				dialog.show();
				et_pay_date.setEnabled(false);
				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dismissed) {
						et_pay_date.setEnabled(true);
					}
				});
				return false;
			}
		});
		ll_layout1.setVisibility(View.GONE);
		ll_Payments.setVisibility(View.GONE);

		Button button_payhistory = (Button) findViewById(R.id.button_payhistory);
		button_payhistory.setTypeface(m_TypeFace);
		// Opens the payment history screen with the student's name, number and summed due
		// formatted to two decimals, so a due of 1500 is sent as "1500.00"; request code 1 brings
		// it back through onActivityResult.
		button_payhistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeeModule.this, PaymentHistory.class);
				intent.putExtra("AdminName", strName);
				intent.putExtra("AdminNo", strAdmissionNo);
				intent.putExtra("Due", String.format("%.2f", m_DueAmount));
				startActivityForResult(intent,1);
				overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	
	/**
	 * Returning to this screen resets only the displayed date to today; m_strDate keeps its last
	 * value.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Calendar c = Calendar. getInstance() ; 
		yy=c.get(Calendar. YEAR) ; 
		mm=c.get(Calendar. MONTH ) ; 
		dd=c. get (Calendar. DAY_OF_MONTH ) ;
		if(et_pay_date != null)
			et_pay_date.setText(new StringBuilder().append(dd).append("-") 
					.append(mm + 1).append("-" ).append(yy)); 
	}

	/**
	 * Binds the "head:paid:date:due" strings filled by case 37 to the history list.
	 */
	private void ViewFinalPaymentHistory() {
		ListView lv_paymentHistory = (ListView)findViewById(R.id.lv_paymentHistory);
		lv_paymentHistory.setAdapter(new PaymentAdapter());
	}
	
	/**
	 * Account dropdown over the account numbers from case 35; a pick sets strAccountNo, which the
	 * save request sends for every mode except cash.
	 */
	private void ViewAccountNos() {
		ArrayAdapter<String> arrayAdapter = 			
				new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstLoadAccountNos);
		m_et_acntNo.setThreshold(1);
		m_et_acntNo.setSingleLine();
		m_et_acntNo.setImeOptions(EditorInfo.IME_ACTION_NEXT);	                               			
		m_et_acntNo.setAdapter(arrayAdapter);
		m_et_acntNo.setTypeface(m_TypeFace);
		m_et_acntNo.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));	
		m_et_acntNo.setInputType(0);

		m_et_acntNo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {	
				m_et_acntNo.showDropDown();
			}
		});

		m_et_acntNo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
															int position, long id) {	
				strAccountNo = (String) parent.getItemAtPosition(position);
			}
		});
	}
	
	/**
	 * Bank dropdown over the bank labels from case 35; a pick stores that bank's full row in
	 * m_hshValues.
	 */
	private void ViewBanks() {
		ArrayAdapter<String> arrayAdapter = 			
				new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstLoadBanks);
		m_et_Banks.setThreshold(1);
		m_et_Banks.setSingleLine();
		m_et_Banks.setImeOptions(EditorInfo.IME_ACTION_NEXT);	                               			
		m_et_Banks.setAdapter(arrayAdapter);
		m_et_Banks.setTypeface(m_TypeFace);
		m_et_Banks.setTextColor(getResources().getColor(com.paytm.pgsdk.R.color.black));	
		m_et_Banks.setInputType(0);
		m_et_Banks.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {	
				m_et_Banks.showDropDown();
			}
		});

		m_et_Banks.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
															int position, long id) {	
				strBank = (String) parent.getItemAtPosition(position);
				m_hshValues = new HashMap<String,String>(); 
				m_hshValues = m_hshLoadBanksDetails.get(strBank);

			}
		});
	}

	/**
	 * Recomputes the total on every scroll. A single scroll listener is kept on the tree observer
	 * and runs GetTotalAmount. removeAllViews must come before
	 * LoadPaymentList so child indices start at 0 and match m_lstPaymentItems.
	 */
	private void ViewPaymentHistory() {

		m_ScrollView = (ScrollView) findViewById(R.id.scrollList);
		if(m_ScrollListener == null)
			m_ScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
			
			@Override
			public void onScrollChanged() {
				GetTotalAmount();
			}
		};
		m_ScrollView.getViewTreeObserver().removeOnScrollChangedListener(m_ScrollListener);
		m_ScrollView.getViewTreeObserver().addOnScrollChangedListener(m_ScrollListener);

		ll_PayList = (LinearLayout) findViewById(R.id.ll_PayList);
		ll_PayList.setVisibility(View.VISIBLE);
		ll_PayList.removeAllViews();	
		
		LoadPaymentList();
	}

	/**
	 * Inflates one row per item, showing its fee head, its fee-for text, and its amount as a hint
	 * when zero or as text otherwise. Each amount field gets the row index as both id and tag,
	 * which the text watcher and GetTotalAmount use to find the matching item. A failure on any
	 * row skips that row.
	 */
	public void LoadPaymentList() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int i=0;i<m_lstPaymentItems.size();i++) {
			try {
			View mLinearView = null;
			mLinearView = inflater.inflate(R.layout.fee06_feemodule, null);
			TextView tv_feeHead = (TextView) mLinearView.findViewById(R.id.tv_feeHead);
			final EditText tv_amountPaid = (EditText) mLinearView.findViewById(R.id.tv_amountPaid);
			TextView tv_paymentDate = (TextView) mLinearView.findViewById(R.id.tv_paymentDate);
			m_feeItem = m_lstPaymentItems.get(i);
			tv_feeHead.setTypeface(m_TypeFace);
			tv_amountPaid.setTypeface(m_TypeFace);
			tv_paymentDate.setTypeface(m_TypeFace);
			tv_feeHead.setText(m_feeItem.getFeeHead());
			if(String.valueOf(m_feeItem.getPaidAmount()).equalsIgnoreCase("0") || String.valueOf(m_feeItem.getPaidAmount()).equalsIgnoreCase("0.0")) {
				tv_amountPaid.setHint(String.valueOf(m_feeItem.getPaidAmount()));
			} else {
				tv_amountPaid.setText(String.valueOf(m_feeItem.getPaidAmount()));
			}
			tv_paymentDate.setText(m_feeItem.getFeeFor());
			tv_amountPaid.setTag(i);
			tv_amountPaid.setId(i);
			// When this setting is "true", the watcher and focus check below also require the
			// typed amount to match the full due.
			final String valueFrom=m_appSettings.getAppSetting("PARTIAL_FEE_PAYMENTS_PRIVILEGE");

			if(m_feeItem.getFeeHead().contains(":"))
				data = m_feeItem.getFeeHead().split(":");
			// The length filter allows as many characters as the integer part of the due has
			// digits: a fee head "Tuition:1500.50" gives "1500" and a limit of 4; with no colon in
			// the fee head, the data of the previous row is used.
			if(data != null && data.length==2) {
				if(data[1].contains(".")) {
					dat = data[1].split("\\.");
					if(dat != null && dat.length==2)
					nInputLength = dat[0].length();
				}else
					nInputLength = data[1].length();
				
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(nInputLength);
				tv_amountPaid.setFilters(FilterArray);
			}
			
			
			
			
			// With the partial-payment setting on, when a field loses focus the shared last-typed
			// text must parse as a number equal to dEnteredAmount, the due of the last edited
			// item. With a due of 1500, "1500" is kept, while "1000" or an empty field is cleared.
			tv_amountPaid.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					if(!hasFocus)
					{
						if(valueFrom.equalsIgnoreCase("true"))
						{
							if(amount!=null && amount.length()>0 )
							{
								if(!isNumber(amount) || Double.parseDouble(amount)!=dEnteredAmount)
								{
									
									tv_amountPaid.setText("");
								}
								else if(Double.parseDouble(amount)==dEnteredAmount)
								{
									tv_amountPaid.setText(amount);
								}
							}
							else {tv_amountPaid.setText(""); }
						}
						
					}
					
				}
			});
				
				// Runs after the text has changed. The item is found through the field id, its due
				// is taken from the fee head after the colon, and an amount between 0 and that due
				// is accepted. With a due of 1500, typing "1600" removes the last character,
				// leaving "160", and shows a toast.
				tv_amountPaid.addTextChangedListener(new TextWatcher() {

				     
				      public void onTextChanged(CharSequence s, int start, int before, int count) 
				      {
				        double input = 0.0, nPaid = 0.0;
				        
				         try {
				            if(!s.toString().equalsIgnoreCase("")){
				            	input = Double.parseDouble(s.toString());
				            }
				            
				            System.out.println("Inputdata   count  "+count+" "+s);
							m_feeItem = m_lstPaymentItems.get(tv_amountPaid.getId());
							if(m_feeItem.getFeeHead().contains(":"))
								data = m_feeItem.getFeeHead().split(":");
							if(data != null && data.length==2) {
								dEnteredAmount = Double.parseDouble(data[1]);
							}
				            System.out.println("Inputdata"+ count);
				                 // An emptied field parses as 0.0, which is in range, so that
				                 // item's paid amount is reset to zero.
				                 boolean b = isInRange(0.0, dEnteredAmount, input);
					            	 if (b == true){
					            		 	  // GetTotalAmount re-reads every row field, this one
					            		 	  // included, and sets each item's paid amount before
					            		 	  // the label and the item are updated here.
					            		 	  GetTotalAmount();
						                	  nPaid = input;
					            		 
									  tv_amountNO.setText(""+nTotalAmount);
									   m_feeItem.setPaidAmount(nPaid);
					            	 }else {
					            		 // setText with the shortened text fires this watcher
					            		 // again, and the shortened value is checked the same way.
					            		 s = s.subSequence(0, s.length() - 1);
					            		 tv_amountPaid.setText(s);
					            		 tv_amountPaid.setSelection(s.length());
									   m_alert.ShowToast("Paying Amount is greater than Due Amount");
									  
									}
					            
					           
					            // numberComparison accepts an amount while its digits are still a
					            // prefix of the due's digits; anything else clears the field and
					            // shows a toast.
					            if(valueFrom.equalsIgnoreCase("true"))  {
					            	 
					            if(s.length()>0)
					            {
					            	if (numberComparison(dEnteredAmount, input))
					            	{
					            		
					            	}
					            	else {
					            		if(!s.equals(null) && s.length() > 0) { 
					            			s = s.subSequence(0, s.length() - 1);
					            	    } 
					            		 s = "";
					            		 tv_amountPaid.setText(s); 
					            		 tv_amountPaid.setSelection(s.length()); 
										  m_alert.ShowToast("Partial payments not allowed to this user");
					            		
					            	}
					            }
					            }
				        
				         } catch (NumberFormatException e) {
				            Log.e("ERROR", "error reading double value: "+s.toString());
				         }
				      }

					
				      
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) 
						{

						}
				
						@Override
						public void afterTextChanged(Editable s) 
						{
							// The last text of whichever row changed most recently; the focus
							// check compares it against the due.
							amount=s.toString();
							
						}
			      });
				
			
			
			ll_PayList.addView(mLinearView);
			}catch(Exception e) {
				
			}
		}
	}
	
	/**
	 * Inclusive range check that takes the bounds in either order: (0, 1500, 1500) is true, (0, 0,
	 * 5) is false and (0, 0, 0) is true.
	 */
	private boolean isInRange(double low, double high, double x) {
		boolean inRange = false;
		
		if(high > low) {
		    if(x >= low && x <= high){
		         inRange = true;
		    }
		} else {
			if(x >= high && x <= low){
		         inRange = true;
		    }
		}
		   return inRange;
		}
	public void ShowToast(String strMsg) {
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}

	private boolean isNumber(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Both numbers go through Double.toString, and the last two characters are removed, so 1500.0
	 * becomes "1500" and 150.0 becomes "150". Equal values match at once. Otherwise the characters
	 * are compared across the due's length for as long as the input has characters: input 150
	 * against due 1500 matches, while input 16 fails on its second character. This lets a full
	 * amount be typed one digit at a time.
	 */
	private boolean numberComparison(double nDue, double nGivenInput){
		//Check whether the amount entered by user matches the Due full
		boolean matched=false;
		String numberdue = Double.toString(nDue);

		if (numberdue.length() >=2)
				numberdue = numberdue.substring(0, numberdue.length()-2);

		String numberpay = Double.toString(nGivenInput);
		if (numberpay.length() >=2) 
			numberpay = numberpay.substring(0, numberpay.length()-2);
		
		
		// An input of 0.0 becomes "0", which fails on the first character against any due whose
		// digits start otherwise.
		if (nDue != nGivenInput) {
		for(int i=0; i< numberdue.length();i++){
			char dueChar = numberdue.charAt(i);
			if (i < numberpay.length() ){
			char payChar = numberpay.charAt(i);
			if (dueChar != payChar) {
			matched=false;
			break;
			}
			else
				matched=true;
			}
		}
		}
		else {
			matched=true;
		}
		
		return matched;
	}
	
	class myEdittext extends EditText {
	    public myEdittext(Context context) {
	        super(context);
	    }
	    @Override
	    public boolean onKeyPreIme (int keyCode, KeyEvent event) {
	        // not consuming the event here, just watching
	        return super.onKeyPreIme(keyCode, event);
	    }
	}
	
	
	/**
	 * A touch that starts outside the focused text field clears its focus, which runs the
	 * focus-change check on amount rows so a partial amount is cleared as soon as the user taps
	 * elsewhere.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {       
             
	     if (event.getAction() == MotionEvent.ACTION_DOWN) {
	       View v = getCurrentFocus();
	       if ( v instanceof EditText) {
	         Rect outRect = new Rect();
	         v.getGlobalVisibleRect(outRect);
	         if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
	           v.clearFocus();
	         }
	       }
	     }
	     return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Raw server or network text (XML or HTML pages, host resolution failures, timeouts) is
	 * replaced by a generic message. OK starts a fresh instance of this activity and finishes the
	 * current one, so all selections and lists start over.
	 */
	public void showAlert(String Title, String msg) {
		
		if(msg.contains("<?xml") || msg.contains("<?xml version")){
			msg="Server Problem! try later";
		}
		if(msg.contains("resolve") || msg.contains("host") || msg.contains("timed out") 
				|| msg.contains("timedout"))
			msg="Server Problem! try later";
		if(msg.contains("<!DOCTYPE html"))
		msg="Server Problem! try later";
		final Dialog dialog = new Dialog(this, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view =inflater.inflate(R.layout.custom_alert, null,false); 
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView tv_Title = (TextView) dialog.findViewById(R.id.textView3); 
		tv_Title.setText(Title);
		tv_Title.setVisibility(View.GONE);
		tv_Title.setTypeface(m_TypeFace);
		TextView tv_Msg = (TextView) dialog.findViewById(R.id.textView1); 
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);
		TextView tv_Ok = (TextView) dialog.findViewById(R.id.textView2);
		tv_Ok.setText(getResources().getString(R.string.common_ok).toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		/**
		 * Button Click
		 */
		tv_Ok.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {	
				dialog.dismiss();
				Intent in = new Intent(FeeModule.this,FeeModule.class);
				startActivity(in);
				finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		});
		
		dialog.show();
	}

	/**
	 * Adapter over m_lstFinalPaymentHistory. Each entry is split on colons and only the first
	 * three of exactly four parts are shown; rows are reused through a view holder kept in the
	 * view's tag.
	 */
	public class PaymentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_lstFinalPaymentHistory.size();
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
			ViewHolder viewHolder = null;
			if(convertView==null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.fee10_customlist, null,true);

				viewHolder.tv_feeHead = (TextView)convertView.findViewById(R.id.tv_feeHead);
				viewHolder.tv_amountPaid = (TextView)convertView.findViewById(R.id.tv_amountPaid);
				viewHolder.tv_paymentDate = (TextView)convertView.findViewById(R.id.tv_paymentDate);
				viewHolder.tv_feeHead.setTypeface(m_TypeFace);
				viewHolder.tv_amountPaid.setTypeface(m_TypeFace);
				viewHolder.tv_paymentDate.setTypeface(m_TypeFace);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			String[] values = m_lstFinalPaymentHistory.get(position).split(":");
			if(values.length==4) {
				viewHolder.tv_feeHead.setText(values[0]);
				viewHolder.tv_amountPaid.setText(values[1]);
				viewHolder.tv_paymentDate.setText(values[2]);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tv_feeHead;
			TextView tv_amountPaid;
			TextView tv_paymentDate;
		}
	}
	/**
	 * ArrayAdapter over fee items that builds the same editable amount rows as LoadPaymentList,
	 * with the same digit limit, a due-capped text watcher and a total refresh per row.
	 */
	public class PayListAdapter extends ArrayAdapter<FeePaymentItem> {

		private Context context;
		private int layoutResourceId;
		String[] data=null;
		String[] dat=null;
		private List<FeePaymentItem> items;
		LayoutInflater mInflater;
		int inputLength=0;

		public PayListAdapter(Context context, int layoutResourceId, List<FeePaymentItem> items) {
			super(context, layoutResourceId, items);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.items = items;
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		double dAmount = 0.0;
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// view starts as null, so each call inflates a new row, and its amount field is tagged
			// with the row position.
			View view = null;
			final AtomPaymentHolder holder;

			if (view == null) {
				holder = new AtomPaymentHolder();
				view = mInflater.inflate(layoutResourceId, null);
				holder.atomPayment = items.get(position);
				holder.tv_feeHead = (TextView) view.findViewById(R.id.tv_feeHead);
				holder.tv_amountPaid = (EditText) view.findViewById(R.id.tv_amountPaid);
				holder.tv_paymentDate = (TextView) view.findViewById(R.id.tv_paymentDate);
				// position stored so it can be retrieved later
				holder.tv_amountPaid.setTag(position);
				view.setTag(holder);
			} else {
				holder = (AtomPaymentHolder) convertView.getTag();
			}
			// The tag read back is the position, and it becomes the field id that the watcher uses
			// to find the item.
			int tag_position = (Integer) holder.tv_amountPaid.getTag();
			holder.tv_amountPaid.setId(tag_position);
			holder.atomPayment = items.get(tag_position);
			if(holder.atomPayment.getFeeHead().contains(":")) // fee head holds the due amount as [fee head : due amount]
				data = holder.atomPayment.getFeeHead().split(":");
			if(data != null && data.length==2) {
				
				if(data[1].contains(".")) {
					dat = data[1].split("\\.");
					if(dat != null && dat.length==2)
					inputLength = dat[0].length();
				}else {
					inputLength = data[1].length();
				}
				
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(inputLength);
				holder.tv_amountPaid.setFilters(FilterArray);
			}
			final AtomPaymentHolder holder1 = holder;
			// A new watcher is added on each getView call; it accepts amounts from 0 up to the due
			// taken from the fee head and otherwise drops the last typed character.
			holder.tv_amountPaid.addTextChangedListener(new TextWatcher() {

			     
			      public void onTextChanged(CharSequence s, int start, int before, int count) {
			        double input = 0.0, nPaid = 0.0;
			        
			         try {
			            if(!s.toString().equalsIgnoreCase("")){
			            	input = Double.parseDouble(s.toString());
			            }
							holder1.atomPayment = (FeePaymentItem) items.get(holder1.tv_amountPaid.getId());
							if(holder1.atomPayment.getFeeHead().contains(":"))
								data = holder1.atomPayment.getFeeHead().split(":");
							if(data != null && data.length==2) {
								dAmount = Double.parseDouble(data[1]);
							}
			            boolean b = isInRange(0.0,dAmount,input);
				            	 if (b == true){
				            		 	  GetTotalAmount();
					                	  nPaid = Double.parseDouble(s.toString());
				            		 
								  tv_amountNO.setText(String.valueOf(nTotalAmount));
								  holder1.atomPayment.setPaidAmount(nPaid);
				            	 }else{ s = s.subSequence(0, s.length() - 1);
				            		 holder1.tv_amountPaid.setText(s);
				            		 holder1.tv_amountPaid.setSelection(s.length());
								  m_alert.ShowToast("Paying Amount is greater than Due Amount");
								}
				     
				      } catch (NumberFormatException e) {
				            Log.e("ERROR", "error reading double value: "+s.toString());
				         }
				}
				
			      
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}
			
					@Override
					public void afterTextChanged(Editable s) {
						
					}
		      });
			
			// Fills the texts and then recomputes the total across ll_PayList, not across this
			// adapter's rows.
			setupItem(holder);

			return view;
		}

		public class AtomPaymentHolder {
			FeePaymentItem atomPayment;
			TextView tv_feeHead;
			EditText tv_amountPaid;
			TextView tv_paymentDate;
		}

		private void setupItem(AtomPaymentHolder holder) {
			holder.tv_feeHead.setTypeface(m_TypeFace);
			holder.tv_amountPaid.setTypeface(m_TypeFace);
			holder.tv_paymentDate.setTypeface(m_TypeFace);
			holder.tv_feeHead.setText(holder.atomPayment.getFeeHead());
			if(String.valueOf(holder.atomPayment.getPaidAmount()).equalsIgnoreCase("0") || String.valueOf(holder.atomPayment.getPaidAmount()).equalsIgnoreCase("0.0")) {
				holder.tv_amountPaid.setHint(String.valueOf(holder.atomPayment.getPaidAmount()));
			} else {
				holder.tv_amountPaid.setText(String.valueOf(holder.atomPayment.getPaidAmount()));
			}
			holder.tv_paymentDate.setText(holder.atomPayment.getFeeFor());
			GetTotalAmount();
		}
		/**
		 * Same inclusive, order-free range check as the outer isInRange.
		 */
		private boolean isInRange(double low, double high, double x) {
			boolean inRange = true;
			
			if(high > low) {
			    if(x >= low && x <= high){
			         inRange = true;
			    } else {
			     inRange = false;
			    }
			} else {
				if(x >= high && x <= low){
			         inRange = true;
			    }else {
			     inRange = false;
			    }
			}
			  
			   return inRange;
		}
	}
}
