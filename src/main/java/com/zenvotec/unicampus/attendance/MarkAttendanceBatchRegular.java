/*
 * Lets a teacher mark absentees for one period and browse attendance summaries. Every server call
 * is built as a case number, a URL and a parameter map, started through setupTask and answered in
 * onTaskComplete, which branches on that number. The Department extra picks college or batch
 * endpoints: the student reply (43 or 29) requests absentees (31), and that reply flags saved
 * absentees and builds the list. Taps stage ids, Save sends them (32), and reset requests (39)
 * unmark everyone. The view tab chains department, semester, class, section, subject and period
 * choices, each loading the next list, until case 51 rows open AttendanceDetails.
 */
package com.zenvotec.unicampus.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.StudentObject;
import com.zenvotec.unicampus.shared.TaskBase;
import com.zenvotec.vivekananda.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the listener handed to AsyncTaskManager, so replies to every request built
 * here come back to onTaskComplete, carrying the number placed in the first slot of the request
 * array.
 */
public class MarkAttendanceBatchRegular extends Activity implements ITaskCompleteListener, OnItemClickListener {

	private Typeface m_TypeFace;
	private RelativeLayout ll_main_layout;
	private LinearLayout ll_class_attendance;
	private View ll_mark, ll_view;
	private TextView tv_selectStudents;
	private AlertClass m_alert;
	private KYCTask m_task;
	private AsyncTaskManager mAsyncTaskManager;
	/**
	 * m_lstClassItems holds class display names, from the TeachingClass settings or a case 25
	 * reply, and case 30 uses it as a filter. m_lstAttendance keeps the rows of the last summary
	 * reply, joined with ":". m_lstSearchAttendance is the subset that is drawn;
	 * LoadAttendanceList narrows it and ViewAttendanceList reads it.
	 */
	List<String> m_lstClassNames, m_lstClassItems, m_lstAttendance,
			m_lstSearchAttendance;
	private ArrayList<String> m_lstSectionItems;
	/**
	 * Each map is keyed by a display name and holds every key/value pair of the JSON row behind
	 * that name, so a dropdown choice can be turned back into its ids.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassAllItems,
			m_lstDeptAttendanceItems, m_lstStudAllItems;
	private HashMap<String, HashMap<String, String>> m_lstSectionAllItems;
	ArrayList<BookMark> m_lstStudItems;
	private AutoCompleteTextView m_autoClass, m_autoSection;
	private String m_strClassName;
	TableRow m_classRow, m_sectionRow, m_periodRow;
	private String m_strPartnerID, m_strSectionName, m_strIsBookmark;
	String m_strUserID, m_strAcademicYearID, m_strClassID;
	/**
	 * Month/day/year string with no zero padding. Set to today at start, changed by the
	 * marking-date picker and reset by the view tab, it goes out as Date in case 30, as AttDate
	 * for periods and as StartDt for the subject report.
	 */
	String m_strViewDate = "";
	/**
	 * One StudentObject per student. ViewStudentList hands this same list object to
	 * MultiListAdapter, so the adapter's filter rewrites its contents and a list position from a
	 * click indexes it directly.
	 */
	List<StudentObject> m_lstMultiStudent;
	/**
	 * m_lstStudents holds "roll:name:id" strings built next to the StudentObjects.
	 * m_lstSelectedStudents holds the user ids staged as absent since the last successful save.
	 */
	List<String> m_lstStudents, m_lstSearchStudents,
			m_lstSelectedStudents, m_lstDeptSection, m_lstDeptClasses,
			m_lstSemester, m_lstDeptSubject, m_lstDeptPeriods;

	ListView lv_AbscentList;
	private ListView lv_attendance;
	List<String> m_lstDeptAttendance;
	EditText m_et_Search;
	StudentListdapter m_stAdapter;

	/**
	 * Set to true when the view tab is opened, and nothing in this class sets it back. After that,
	 * a marking-date change only updates labels and no longer requests the all-classes summary.
	 */
	boolean isViewClicked = false;

	/**
	 * Scratch map, replaced for each JSON row parsed and for each LoadTeachingClasses entry, so it
	 * keeps the last row seen. ViewAttendanceList's click handler opens details only when it is
	 * non-null and non-empty.
	 */
	HashMap<String, String> m_hshMap = null;
	int selected_item_position = -1;

	static final int DATE_PICKER_ID_VIEW = 2222;
	protected int nLayoutId = 1;

	List<String> m_lstSectionNames;

	String m_strDisplayDate = "";
	EditText m_et_date, m_et_date_view;
	Drawable myDrawable1, myDrawable2;
	Drawable drawables[];
	Drawable drawable;
	String strItem;
	/**
	 * Dialog ids for showDialog. DATE_PICKER_ID opens the marking-date picker (pickerListener,
	 * m_et_date); DATE_PICKER_ID_VIEW opens the view-date picker (pickerViewListener,
	 * m_et_date_view).
	 */
	static final int DATE_PICKER_ID = 1111;
	/**
	 * nYear, nMonth and nDay hold the marking-date picker value, and the nV fields hold the
	 * view-date picker value. Months are zero-based as Calendar gives them, so they index months
	 * directly and get one added for the month/day/year strings.
	 */
	private int nYear, nMonth, nDay, nVYear, nVMonth, nVDay;

	/**
	 * Set by the search field's touch handler just before it empties the text. The onTextChanged
	 * call that follows then swaps the icon instead of forcing the close icon.
	 */
	boolean clearFlag;
	boolean searchFlag;
	/**
	 * True after a bookmark add or delete reply reports success. GoBack then returns RESULT_OK
	 * instead of RESULT_CANCELED.
	 */
	boolean bookmarkFlag;
	String m_strRevertUser;
	String m_strRevertUserId;
	List<StudentObject> m_lstRevertStudent;
	String m_strTodayDate = "";
	/**
	 * Indexed by zero-based month for the "day-Mon-year" labels: day 5 with month index 0 is shown
	 * as "5-Jan-" followed by the year.
	 */
	String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	String m_strToDate = "";
	String m_strFromDate = "";

	Date m_FromDate;
	Date m_ToDate;

	String strSectionName = "";
	String strClassname = "";

	private AppSettings m_appSettings;
	int nModule = 0;
	SimpleDateFormat formatter = null;
	MultiListAdapter m_MultiAdapter;
	Context ctx;
	Button m_btnSave;
	/**
	 * Staged ids joined with "~", rebuilt on every Save press: ids 12 and 40 give "12~40". An
	 * empty value makes Save ask about saving the whole class, and case 32 uses it to choose
	 * between flagging every student and flagging only the staged ones.
	 */
	String strSelectedIds = "";
	/**
	 * Set by a case 32 reply: true on an accepted status or on any non-JSON reply.
	 * StudentListdapter reads it to decide which of its two row layouts to show.
	 */
	boolean attendanceTaken = false;

	final int DRAWABLE_LEFT = 0;
	final int DRAWABLE_TOP = 1;
	/**
	 * Index into getCompoundDrawables, which returns the left, top, right and bottom drawables in
	 * that order; the search icon sits in slot 2.
	 */
	final int DRAWABLE_RIGHT = 2;
	final int DRAWABLE_BOTTOM = 3;

	/**
	 * Values copied from the launching intent. m_strAcademicYearId comes from the extras, while
	 * m_strAcademicYearID comes from settings. Both saves, the college absentee request and the
	 * college reset read the extras value; the other requests read the setting.
	 */
	String m_strAction = "", m_strLoginUserId = "",
			m_strPartnerUserId = "", m_strPeriodsID = "", m_strAttDate = "",
			m_strYearID = "", m_strSubjectID = "", m_strAcademicYearId = "",
			m_strSemesterID = "", m_strBatchID = "";

	/**
	 * True when the intent's Department extra is true. It selects the college endpoints
	 * (GetClgStudentsData, GetCollegeAbsentees, MarkClgAttendance, ResetClgAttendance) over the
	 * batch ones for students, absentees, save and reset.
	 */
	boolean bDept = false;
	String m_strDepartmentID = "";
	List<String> m_lstBatch;
	List<String> m_lstBatchPeriods;
	HashMap<String, HashMap<String, String>> m_lstDepartmentItems;
	HashMap<String, HashMap<String, String>> m_lstDeptClassesItems;
	HashMap<String, HashMap<String, String>> m_lstSemesterItems;
	HashMap<String, HashMap<String, String>> m_lstDeptSectionItems;
	HashMap<String, HashMap<String, String>> m_lstDeptPeriodsItems;
	HashMap<String, HashMap<String, String>> m_lstDeptSubjectItems;
	HashMap<String, HashMap<String, String>> m_lstBatchPeriodsItems;
	HashMap<String, HashMap<String, String>> m_lstBatchItems;
	List<String> m_lstDepartment;
	String strBookmarkValues = "";
	String m_strUserName = "";
	String m_strDeptID = "";
	String ClassName;
	/**
	 * Month/day/year string from the view-date picker, reset to today when the view tab opens. It
	 * goes out as EndDt in the subject report and in the AttendanceDetails extras.
	 */
	protected String m_strEtDate = "";
	AutoCompleteTextView m_autoDept, m_autoSemister, m_autoSubject,
			m_autoBatch, m_autoPeriod;
	String m_strPeriodID = "";
	String m_strSubjectId = "";
	String m_strBatchId = "";
	String m_strSectionID = "";

	/**
	 * Handles the view-date picker. It stores the chosen date in the nV fields and m_strEtDate,
	 * and labels it "Today ( … )" when it matches m_strTodayDate.
	 */
	private DatePickerDialog.OnDateSetListener pickerViewListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			nVYear = selectedYear;
			nVMonth = selectedMonth;
			nVDay = selectedDay;

			// Built the same way as m_strTodayDate, without zero padding, so a plain string
			// comparison can spot today: month index 0 and day 9 give "1/9/" plus the year on both
			// sides.
			m_strEtDate = ((nVMonth + 1) + "/" + nVDay + "/" + nVYear);
			if (m_strEtDate.equalsIgnoreCase(m_strTodayDate)) {
				String strDate = nVDay + "-" + months[nVMonth] + "-" + nVYear;
				m_et_date_view.setText("Today ( " + strDate + " )");
			} else {
				m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-"
						+ nVYear);
			}

		}
	};

	/**
	 * Handles the marking-date picker. It stores the date in nYear, nMonth and nDay, and in
	 * m_strViewDate, then refreshes both date labels.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			nYear = selectedYear;
			nMonth = selectedMonth;
			nDay = selectedDay;

			m_strViewDate = ((nMonth + 1) + "/" + nDay + "/" + nYear);
			if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {
				String strDate = nDay + "-" + months[nMonth] + "-" + nYear;
				m_et_date.setText("Today ( " + strDate + " )");
			} else {
				m_et_date.setText(nDay + "-" + months[nMonth] + "-" + nYear);
			}

			// The nV fields are not changed by this picker, so this rewrites the view-date label
			// with its current value, keeping its "Today" prefix in step with m_strTodayDate.
			m_strEtDate = ((nVMonth + 1) + "/" + nVDay + "/" + nVYear);
			if (m_strEtDate.equalsIgnoreCase(m_strTodayDate)) {
				String strDate = nVDay + "-" + months[nVMonth] + "-" + nVYear;
				m_et_date_view.setText("Today ( " + strDate + " )");
			} else {
				m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-"
						+ nVYear);
			}

			// Before the view tab has been opened, a new marking date reloads the all-classes
			// summary (case 30), but only when NetWorkStatus reports a connection. Afterwards the
			// picker only updates labels.
			if (!isViewClicked) {
				if (NetWorkStatus.getNetWorkStatus()) {
					GetAllClassesAttendance();
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}

		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_mark_batch_regular);

		// Loaded once from the app's assets and applied to nearly every text view, so initialize()
		// must run after this line.
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		// Kept for the custom Dialog builders in showResponseAlert and RevertAlert.
		ctx = this;
		// Initialize
		initialize();
		// This must be set before convertStringToDate runs below. The pattern "dd MMM yyyy" uses
		// English month abbreviations, as the FromDate and ToDate settings are written.
		formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		m_appSettings = new AppSettings(this);
		m_alert = new AlertClass(this);
		// The activity serves as both the context and the completion listener, so every task
		// started through setupTask reports back to onTaskComplete.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Passes the object retained across a configuration change, if any, back to the task
		// manager.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_lstClassItems = new ArrayList<String>();
		m_lstClassAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionItems = new ArrayList<String>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstStudItems = new ArrayList<BookMark>();
		m_lstStudAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptAttendanceItems = new HashMap<String, HashMap<String, String>>();
		m_lstStudents = new ArrayList<String>();
		m_lstSearchStudents = new ArrayList<String>();
		m_lstSelectedStudents = new ArrayList<String>();
		m_lstAttendance = new ArrayList<String>();
		m_lstSearchAttendance = new ArrayList<String>();
		m_lstMultiStudent = new ArrayList<StudentObject>();
		m_lstRevertStudent = new ArrayList<StudentObject>();
		m_lstDeptAttendance = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstClassNames = new ArrayList<String>();
		m_lstAttendance = new ArrayList<String>();
		m_lstSearchAttendance = new ArrayList<String>();
		m_lstDepartment = new ArrayList<String>();
		m_lstDeptClasses = new ArrayList<String>();
		m_lstSemester = new ArrayList<String>();
		m_lstDeptSection = new ArrayList<String>();
		m_lstDeptPeriods = new ArrayList<String>();
		m_lstDeptSubject = new ArrayList<String>();
		m_lstBatch = new ArrayList<String>();
		m_lstBatchPeriods = new ArrayList<String>();
		m_lstBatchPeriodsItems = new HashMap<String, HashMap<String, String>>();
		m_lstBatchItems = new HashMap<String, HashMap<String, String>>();
		m_lstDepartmentItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptClassesItems = new HashMap<String, HashMap<String, String>>();
		m_lstSemesterItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptPeriodsItems = new HashMap<String, HashMap<String, String>>();
		m_lstDeptSubjectItems = new HashMap<String, HashMap<String, String>>();

		// These settings bound both date pickers. A missing or unparsable value leaves the
		// matching bound unset instead of failing.
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");

		// Convert String to Date
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);

		// Read from settings first; either extras branch below may overwrite m_strPartnerID with
		// the intent's value.
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strUserID = m_appSettings.getAppSetting("USERNAME");
		TextView tv_date = (TextView) findViewById(R.id.title);
		tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		TextView tv_selStud = (TextView) findViewById(R.id.text_date);
		tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		final TextView tv_ClassName = (TextView) findViewById(R.id.tv_ClassName);
		tv_ClassName.setTypeface(m_TypeFace);

		TextView tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_dept.setTypeface(m_TypeFace);

		TextView tv_semister = (TextView) findViewById(R.id.tv_semister);
		tv_semister.setTypeface(m_TypeFace);

		TextView tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_subject.setTypeface(m_TypeFace);

		m_autoDept = (AutoCompleteTextView) findViewById(R.id.auto_dept);
		// TYPE_NULL keeps the soft keyboard closed, so each of these AutoCompleteTextViews acts as
		// a dropdown opened by the touch listeners attached later.
		m_autoDept.setInputType(InputType.TYPE_NULL);
		m_autoDept.setTypeface(m_TypeFace);

		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setTypeface(m_TypeFace);

		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setTypeface(m_TypeFace);

		m_autoPeriod = (AutoCompleteTextView) findViewById(R.id.auto_period);
		m_autoPeriod.setTypeface(m_TypeFace);
		m_autoPeriod.setInputType(InputType.TYPE_NULL);

		m_autoBatch = (AutoCompleteTextView) findViewById(R.id.auto_batch);
		m_autoBatch.setTypeface(m_TypeFace);
		m_autoBatch.setInputType(InputType.TYPE_NULL);

		m_autoSubject = (AutoCompleteTextView) findViewById(R.id.auto_subject);
		m_autoSubject.setTypeface(m_TypeFace);
		m_autoSubject.setInputType(InputType.TYPE_NULL);

		m_autoPeriod.setInputType(InputType.TYPE_NULL);
		m_autoPeriod.setTypeface(m_TypeFace);

		m_autoSemister = (AutoCompleteTextView) findViewById(R.id.auto_semister);
		m_autoSemister.setInputType(InputType.TYPE_NULL);
		m_autoSemister.setTypeface(m_TypeFace);

		// Without extras neither student request runs, so the marking list stays empty until
		// something else loads it.
		Bundle b = getIntent().getExtras();
		if (b != null) {

			bDept = b.getBoolean("Department", false);
			if (bDept) {
				m_strLoginUserId = b.getString("LoginUserId");
				// The college branch reads the key "PatnerUserId", while the batch branch reads
				// "PartnerUserID". Bundle keys are case- and spelling-sensitive, so the sender
				// must use these exact forms.
				m_strPartnerUserId = b.getString("PatnerUserId");
				m_strPeriodsID = b.getString("PeriodsID");
				m_strClassID = b.getString("ClassID");
				m_strAttDate = b.getString("AttDate");
				m_strYearID = b.getString("YearID");
				m_strSubjectID = b.getString("SubjectID");
				m_strPartnerID = b.getString("PartnerID");
				m_strAcademicYearId = b.getString("AcademicYearId");
				m_strSemesterID = b.getString("SemesterID");
				m_strDepartmentID = b.getString("DepartmentID");

				System.out
						.println("Attendence data   " + m_strLoginUserId
								+ "   " + m_strPartnerUserId + "   "
								+ m_strPeriodsID + "   " + m_strClassID
								+ "   " + m_strAttDate + "   " + m_strYearID
								+ "   " + m_strSubjectID + "   "
								+ m_strPartnerID + "   " + m_strAcademicYearID
								+ "   " + m_strSemesterID);

				// Starts the college chain: the case 43 reply builds the students, and
				// GetRegularAbsentStudList then flags absentees.
				GetClgStudentsData(m_strLoginUserId, m_strPartnerUserId,
						m_strPeriodsID, m_strClassID, m_strAttDate,
						m_strYearID, m_strSubjectID, m_strPartnerID,
						m_strAcademicYearID, m_strSemesterID);
			} else {

				// In batch mode the LoginUserId and PartnerUserID extras are stored, but
				// GetBatchStudentsData sends m_strUserID and the PartnerUserId setting in their
				// place.
				m_strLoginUserId = b.getString("LoginUserId");
				m_strPartnerUserId = b.getString("PartnerUserID");
				m_strBatchID = b.getString("BatchID");
				m_strPeriodsID = b.getString("PeriodsID");
				m_strAttDate = b.getString("AttDate");
				m_strPartnerID = b.getString("PartnerID");
				m_strAcademicYearId = b.getString("AcademicYearId");
				m_strSemesterID = b.getString("SemesterID");
				m_strSubjectID = b.getString("SubjectID");

				// Starts the batch chain: the case 29 reply sorts by roll number and requests
				// batch absentees.
				GetBatchStudentsData();

				if (ClassName != null) {
					tv_ClassName.setText(ClassName);
				} else {
					tv_ClassName.setText("");
				}

			}

		}

		// Get Current Date
		final Calendar cal = Calendar.getInstance();
		// Both pickers start on today. The view-date fields are set again when the view tab opens.
		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH);
		nDay = cal.get(Calendar.DAY_OF_MONTH);

		nVYear = cal.get(Calendar.YEAR);
		nVMonth = cal.get(Calendar.MONTH);
		nVDay = cal.get(Calendar.DAY_OF_MONTH);

		ll_main_layout = (RelativeLayout) findViewById(R.id.main_layout1);
		ll_class_attendance = (LinearLayout) findViewById(R.id.ll_class_attendance);
		ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		// The two tab bars are colored to show which tab is active; the view tab's handler swaps
		// the colors.
		ll_mark.setBackgroundResource(R.color.header_bg);
		ll_view.setBackgroundResource(R.color.gray);

		m_classRow = (TableRow) findViewById(R.id.tableRow2);
		m_sectionRow = (TableRow) findViewById(R.id.tableRow3);
		m_periodRow = (TableRow) findViewById(R.id.tableRow4);

		// The mark tab leaves this screen through GoBack instead of switching layouts.
		ll_mark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoBack();
			}
		});

		// Switches to the summary layout, resets the view date to today and starts the department
		// chain (case 44). Each later dropdown choice loads the next list.
		ll_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				nLayoutId = 2;
				tv_selectStudents.setVisibility(View.GONE);
				ll_main_layout.setVisibility(View.GONE);
				ll_mark.setBackgroundResource(R.color.gray);
				ll_view.setBackgroundResource(R.color.green);
				ll_class_attendance.setVisibility(View.VISIBLE);
				final TextView tv_class = (TextView) findViewById(R.id.tv_section);
				isViewClicked = true;

				Calendar cal = Calendar.getInstance();
				nVYear = cal.get(Calendar.YEAR);
				nVMonth = cal.get(Calendar.MONTH);
				nVDay = cal.get(Calendar.DAY_OF_MONTH);

				// m_strViewDate becomes today's date here, computed from the freshly read nV
				// fields, whatever date the marking picker held before.
				m_strViewDate = ((nVMonth + 1) + "/" + nVDay + "/" + nVYear);

				if (m_strViewDate.equalsIgnoreCase(m_strTodayDate)) {
					String strDate = nVDay + "-" + months[nVMonth] + "-"
							+ nVYear;
					m_et_date_view.setText("Today ( " + strDate + " )");
				} else {
					m_et_date_view.setText(nVDay + "-" + months[nVMonth] + "-"
							+ nVYear);
				}

				// m_strEtDate is also set to today. The marking label is recomputed from nYear,
				// nMonth and nDay, so it still shows the marking picker's date.
				m_strEtDate = ((nVMonth + 1) + "/" + nVDay + "/" + nVYear);
				if (((nMonth + 1) + "/" + nDay + "/" + nYear).equalsIgnoreCase(m_strTodayDate)) {
					String strDate = nDay + "-" + months[nMonth] + "-"
							+ nYear;
					m_et_date.setText("Today ( " + strDate + " )");
				} else {
					m_et_date.setText(nDay + "-" + months[nMonth] + "-" + nYear);
				}

				// Without a connection only a toast appears, and the department dropdown stays
				// empty.
				if (NetWorkStatus.getNetWorkStatus()) {
					GetDeptarmentList(m_strPartnerID, m_strAcademicYearID);
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}

			}
		});

		m_et_Search = (EditText) findViewById(R.id.et_search);
		m_et_Search.setTypeface(m_TypeFace);

		myDrawable1 = getResources().getDrawable(R.drawable.search);
		myDrawable2 = getResources().getDrawable(R.drawable.close_search);

		// setCompoundDrawables draws nothing unless bounds are set, so each icon gets its
		// intrinsic size first.
		myDrawable1.setBounds(0, 0, myDrawable1.getIntrinsicWidth(),
				myDrawable1.getIntrinsicHeight());
		myDrawable2.setBounds(0, 0, myDrawable2.getIntrinsicWidth(),
				myDrawable2.getIntrinsicHeight());

		m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);

		// Live search over the student list. Each change filters MultiListAdapter and swaps the
		// right-hand icon between search and close.
		m_et_Search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {

				// Trimmed and lower-cased with the default locale, matching how setLowerName
				// values are stored for students.
				String strInput = m_et_Search.getText().toString().trim()
						.toLowerCase(Locale.getDefault());

				drawables = m_et_Search.getCompoundDrawables();
				drawable = drawables[DRAWABLE_RIGHT];
				// Reached from the clear tap: the icon is toggled once and the flag is dropped.
				// Any other edit shows the close icon.
				if (clearFlag) {
					clearFlag = false;

					if (drawable == myDrawable1) {
						m_et_Search.setCompoundDrawables(null, null,
								myDrawable2, null);
					} else {
						m_et_Search.setCompoundDrawables(null, null,
								myDrawable1, null);
					}

				} else {
					m_et_Search.setCompoundDrawables(null, null, myDrawable2,
							null);
				}

				// The adapter exists only after a student list has been shown; typing earlier only
				// changes the icon.
				if (m_MultiAdapter != null) {
					m_MultiAdapter.filter(strInput);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// An empty field always ends with the search icon, whichever branch onTextChanged
				// took.
				if (arg0.toString().length() == 0) {
					m_et_Search.setCompoundDrawables(null, null, myDrawable1,
							null);
				}

			}
		});

		m_et_Search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A lift whose raw x coordinate falls within the right icon's width of the
					// field's right edge counts as a tap on the icon.
					if (event.getRawX() >= (m_et_Search.getRight() - m_et_Search
							.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
							.width())) {

						drawables = m_et_Search.getCompoundDrawables();
						drawable = drawables[DRAWABLE_RIGHT];

						// Only the close icon clears the text; tapping the search icon is consumed
						// without effect.
						if (drawable == myDrawable2) {
							clearFlag = true;
							m_et_Search.setText("");

						}

						// Returning true consumes icon taps. Other touches return false so normal
						// cursor handling goes on.
						return true;
					}

				}

				return false;
			}
		});

		nYear = cal.get(Calendar.YEAR);
		nMonth = cal.get(Calendar.MONTH);
		nDay = cal.get(Calendar.DAY_OF_MONTH);

		// Built as month/day/year, like the picker dates: day 7 of month index 2 gives "3/7/" plus the year.
		m_strTodayDate = (nMonth + 1) + "/" + nDay + "/" + nYear;
		m_strViewDate = m_strTodayDate;
		m_et_date = (EditText) findViewById(R.id.et_date);
		String strDate = nDay + "-" + months[nMonth] + "-" + nYear;
		m_et_date.setText("Today ( " + strDate + " )");
		m_et_date.setTypeface(m_TypeFace);
		m_et_date.clearFocus();
		// showDialog builds a dialog through onCreateDialog only the first time for each id and
		// reuses it afterwards, so the starting date and the min/max limits are fixed when it
		// first opens.
		m_et_date.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				showDialog(DATE_PICKER_ID);
				return false;
			}
		});

		m_et_date_view = (EditText) findViewById(R.id.et_date_view);
		String strDateStve = nDay + "-" + months[nMonth] + "-" + nYear;
		m_et_date_view.setText("Today ( " + strDateStve + " )");
		m_et_date_view.setTypeface(m_TypeFace);
		m_et_date_view.clearFocus();
		m_et_date_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				showDialog(DATE_PICKER_ID_VIEW);
				return false;
			}
		});

		// Save sends the staged ids; with none staged it first asks whether to save the whole
		// class.
		m_btnSave = (Button) findViewById(R.id.tv_save);
		m_btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				strSelectedIds = "";

				// Ids are joined with "~" and the trailing separator is dropped: "4" and "9"
				// become "4~9~" and then "4~9".
				for (String strId : m_lstSelectedStudents) {
					strSelectedIds += strId + "~";
				}

				if (strSelectedIds.endsWith("~")) {
					strSelectedIds = strSelectedIds.substring(0,
							strSelectedIds.length() - 1);
				}

				System.out.println("SELECTED : " + strSelectedIds);
				// The network check applies only on this path; the direct save below starts
				// without checking the connection.
				if (strSelectedIds.length() == 0) {

					if (NetWorkStatus.getNetWorkStatus()) {
						RevertAlert(
								"Do you want to save all students attendance data",
								0);
					} else {
						ShowToast(getString(R.string.netwrk_alert));
					}

				} else {
					if (!bDept) {
						SaveMarkedAttendance();
					} else {
						SaveRegularMarkedAttendance();
					}

				}

			}
		});

	}

	/**
	 * College student request, answered by case 43. ClassID is taken from m_strClassID instead of
	 * the strClassID argument; onCreate sets that field from the same extra before calling.
	 */
	protected void GetClgStudentsData(String strUserName, String PartnerUserId,
			String strPeriodID, String strClassID, String strDate,
			String strYearID, String strSubjectId, String strPartnerID,
			String strAcademicYearID, String strSemesterID) {

		String strPartnerUserId = PartnerUserId;
		// An empty or missing partner user id is sent as "test".
		if (PartnerUserId == null || PartnerUserId.equals(""))
			strPartnerUserId = "test";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("LoginUserId", strUserName);
		params.put("PatnerUserId", strPartnerUserId);
		params.put("PeriodsID", strPeriodID);
		params.put("ClassID", m_strClassID);
		params.put("AttDate", strDate);
		params.put("YearID", strYearID);
		params.put("SubjectID", strSubjectId);
		params.put("PartnerID", strPartnerID);
		params.put("AcademicYearId", strAcademicYearID);
		params.put("SemesterID", strSemesterID);
		// Request layout used by every call: slot 0 is the case number handled in onTaskComplete,
		// slot 1 the endpoint URL built from the SettingURL setting, and slot 2 the map's toString
		// text, in the form {key=value, …} with no fixed key order.
		String strArr[] = new String[] { String.valueOf(43),
				m_appSettings.getAppSetting("SettingURL") + "GetClgStudentsData/?",
				params.toString() };
		setupTask(strArr);

	}

	/**
	 * Batch student request, answered by case 29, built from settings and the batch extras.
	 */
	protected void GetBatchStudentsData() {

		String strPartnerUserId = m_appSettings
				.getAppSetting("PartnerUserId");
		if (strPartnerUserId == null || strPartnerUserId.equals(""))
			strPartnerUserId = "test";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("LoginUserId", m_strUserID);
		params.put("PartnerUserID", strPartnerUserId);
		params.put("BatchID", m_strBatchID);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("AttDate", m_strAttDate);
		params.put("PartnerID", m_strPartnerID);
		params.put("SemesterID", m_strSemesterID);
		params.put("AcademicYearId", m_strAcademicYearID);
		params.put("SubjectID", m_strSubjectID);
		String strArr[] = new String[] { String.valueOf(29),
				m_appSettings.getAppSetting("SettingURL") + "GetBatchStudentsData/?",
				params.toString() };
		setupTask(strArr);

	}

	/**
	 * Fills the class dropdown from two comma-separated settings instead of the server. Ids and
	 * names are paired by position, so both must list the same number of entries; with fewer names
	 * than ids the loop throws.
	 */
	public void LoadTeachingClasses() {
		String strClassIds = m_appSettings.getAppSetting("TeachingClassIds");
		String strClassNames = m_appSettings
				.getAppSetting("TeachingClassNames");
		if (strClassIds != null && !strClassIds.equalsIgnoreCase("")) {
			// A trailing comma is cut so split does not depend on it: "5,7," becomes "5,7".
			if (strClassIds.endsWith(",")) {
				strClassIds = strClassIds.substring(0,
						strClassIds.length() - 1);
			}
		}

		if (strClassNames != null && !strClassNames.equalsIgnoreCase("")) {
			if (strClassNames.endsWith(",")) {
				strClassNames = strClassNames.substring(0,
						strClassNames.length() - 1);
			}
		}

		if (strClassIds != null && !strClassIds.equalsIgnoreCase("")
				&& strClassNames != null && !strClassNames.equalsIgnoreCase("")) {

			String[] Ids = strClassIds.split(",");
			String[] Names = strClassNames.split(",");

			if (Ids != null && Ids.length > 0 && Names != null
					&& Names.length > 0) {
				// With ids "5,7" and names "A,B", A maps to ClassId 5 and B to 7, each stored
				// under the key "ClassId" as spinnerValues reads it.
				for (int i = 0; i < Ids.length; i++) {
					m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", Ids[i].trim());
					m_hshMap.put("ClassName", Names[i].trim());
					// A repeated name keeps its first id. The lists are not cleared first, so
					// names from an earlier load stay.
					if (!m_lstClassItems.contains(Names[i].trim())) {
						m_lstClassItems.add(Names[i].trim());
						m_lstClassAllItems.put(Names[i].trim(), m_hshMap);
					}
				}
			}
			// Rebinds the class dropdown even when no new name was added.
			spinnerValues();
		} else {
			m_alert.ShowToast("No Teaching Classes for this Staff");
		}
	}

	/**
	 * Applies the typeface to the fixed labels and binds the back arrow to GoBack. It reads
	 * m_TypeFace, so it must run after the font is loaded.
	 */
	public void initialize() {

		TextView tv_class_at = (TextView) findViewById(R.id.tv_ClassName);
		tv_class_at.setTypeface(m_TypeFace);
		TextView tv_rollNo = (TextView) findViewById(R.id.tv_rollNo);
		tv_rollNo.setTypeface(m_TypeFace);
		TextView tv_studentName = (TextView) findViewById(R.id.tv_studentName);
		tv_studentName.setTypeface(m_TypeFace);

		TextView tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setTypeface(m_TypeFace);

		// This local shadows the field of the same name; onCreate assigns the field separately.
		TextView tv_selectStudents = (TextView) findViewById(R.id.tv_selectStudents);
		tv_selectStudents.setTypeface(m_TypeFace);
		TextView tv_image = (TextView) findViewById(R.id.tv_image);
		tv_image.setTypeface(m_TypeFace);
		TextView tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_payment.setTypeface(m_TypeFace);
		TextView tv_class_at1 = (TextView) findViewById(R.id.textView1);
		tv_class_at1.setTypeface(m_TypeFace);
		TextView tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setTypeface(m_TypeFace);
		TextView tv_datev = (TextView) findViewById(R.id.tv_view_date);
		tv_datev.setTypeface(m_TypeFace);
		TextView tv_class = (TextView) findViewById(R.id.tv_class);
		tv_class.setTypeface(m_TypeFace);
		TextView tv_section = (TextView) findViewById(R.id.tv_section);
		tv_section.setTypeface(m_TypeFace);

		TextView tv_period = (TextView) findViewById(R.id.tv_period);
		tv_period.setTypeface(m_TypeFace);
		TextView tv_getclass = (TextView) findViewById(R.id.tv_getclass);
		tv_getclass.setTypeface(m_TypeFace);
		TextView tv_getsection = (TextView) findViewById(R.id.tv_getsection);

		tv_getsection.setText("Section");
		tv_getsection.setTypeface(m_TypeFace);
		TextView tv_getTotal = (TextView) findViewById(R.id.tv_getTotal);
		tv_getTotal.setTypeface(m_TypeFace);
		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoClass.setInputType(InputType.TYPE_NULL);

		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);

		ImageView iv_back = (ImageView) findViewById(R.id.menu);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GoBack();

			}
		});

	}

	/**
	 * Only the back key is handled: GoBack starts the module screen, then the default back
	 * handling runs. Other keys return false, so they are not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

	/**
	 * Returns to AttendanceModulebatchregular. The result tells the caller whether a bookmark add
	 * or delete succeeded on this screen.
	 */
	public void GoBack() {

		Intent intent = new Intent(getBaseContext(),
				AttendanceModulebatchregular.class);
		// With CLEAR_TOP, if that activity is already in the task, the activities above it are
		// finished and it is brought forward instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (bookmarkFlag) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	/**
	 * Parses a "dd MMM yyyy" string with the shared formatter. A null, empty or unparsable input
	 * is printed and gives null, which onCreateDialog treats as no limit.
	 */
	public Date convertStringToDate(String dateString) {

		Date date = null;

		try {
			date = formatter.parse(dateString);

		} catch (Exception ex) {
			System.out.println(ex);
		}

		return date;

	}

	/**
	 * A RESULT_OK for request code 1 is passed on to this screen's caller and closes it with the
	 * back-slide animation; a cancel is only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			Log.d("RESULT", "CANCELLED");
		}
	}

	/**
	 * Builds the two date pickers. Only DATE_PICKER_ID and DATE_PICKER_ID_VIEW are handled, each
	 * starting from its own stored date fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		DatePickerDialog dialog = null;
		switch (id) {
		case DATE_PICKER_ID:
			dialog = new DatePickerDialog(this, pickerListener, nYear, nMonth,
					nDay);
			break;
		case DATE_PICKER_ID_VIEW:
			dialog = new DatePickerDialog(this, pickerViewListener, nVYear,
					nVMonth, nVDay);
			break;
		}

		// The picker is limited to the range of the settings dates that parsed.
		if (m_FromDate != null)
			dialog.getDatePicker().setMinDate(m_FromDate.getTime());
		if (m_ToDate != null)
			dialog.getDatePicker().setMaxDate(m_ToDate.getTime());

		return dialog;
	}

	/**
	 * Batch save, answered by case 32. selectedUserIDs may be empty on the whole-class path chosen
	 * in RevertAlert.
	 */
	public void SaveMarkedAttendance() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("BatchID", m_strBatchID);
		params.put("selectedUserIDs", strSelectedIds);
		params.put("LoginUserId", m_strUserID);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("AttDate", m_strAttDate);
		params.put("AcademicYearId", m_strAcademicYearId);
		params.put("PartnerID", m_strPartnerID);
		params.put("SemesterID", m_strSemesterID);
		String strArr[] = new String[] { String.valueOf(32),
				m_appSettings.getAppSetting("SettingURL") + "MarkBatchAttendance/?",
				params.toString() };
		setupTask(strArr);

	}

	/**
	 * College save, answered by case 32 like the batch save but sent to MarkClgAttendance with
	 * class, year and subject.
	 */
	public void SaveRegularMarkedAttendance() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("selectedUserIDs", strSelectedIds);
		params.put("LoginUserId", m_strUserID);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("AttDate", m_strAttDate);
		params.put("AcademicYearId", m_strAcademicYearId);
		params.put("PartnerID", m_strPartnerID);
		params.put("SemesterID", m_strSemesterID);
		params.put("ClassID", m_strClassID);
		params.put("YearID", m_strYearID);
		params.put("SubjectID", m_strSubjectID);
		String strArr[] = new String[] { String.valueOf(32),
				m_appSettings.getAppSetting("SettingURL") + "MarkClgAttendance/?",
				params.toString() };
		setupTask(strArr);

	}

	/**
	 * All-classes summary for m_strViewDate, answered by case 30, which keeps only classes listed
	 * in m_lstClassItems.
	 */
	protected void GetAllClassesAttendance() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Date", m_strViewDate);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);

		String strArr[] = new String[] { String.valueOf(30),
				m_appSettings.getAppSetting("SettingURL") + "GetAllClassesAttendance/?",
				params.toString() };
		setupTask(strArr);

	}

	/**
	 * Class-and-section student request, answered by case 14, using the class and section ids
	 * chosen in the dropdowns.
	 */
	private void GetStudentsData() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassId", m_strClassID);
		params.put("SectionId", m_strSectionID);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);

		String strArr[] = new String[] { String.valueOf(14),
				m_appSettings.getAppSetting("SettingURL") + "GetStudentByClass/?",
				params.toString() };
		setupTask(strArr);

	}

	/**
	 * Each request runs through here. The task manager is reset before the new KYCTask is handed
	 * over, and the chained requests start from inside onTaskComplete, so each one follows the
	 * reply to the last.
	 */
	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * Batch absentee request, answered by case 31, which flags listed user ids on the loaded
	 * students.
	 */
	private void GetBatchAbsentStudList() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AttDate", m_strAttDate);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("SemesterID", m_strSemesterID);

		String strArr[] = new String[] { String.valueOf(31),
				m_appSettings.getAppSetting("SettingURL") + "GetBatchAbsentees/?",
				params.toString() };
		setupTask(strArr);

	}

	/**
	 * College absentee request, also answered by case 31, with class and year ids added.
	 */
	private void GetRegularAbsentStudList() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AttDate", m_strAttDate);
		params.put("PeriodsID", m_strPeriodsID);
		params.put("ClassID", m_strClassID);
		params.put("YearID", m_strYearID);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearId", m_strAcademicYearId);
		params.put("SemesterID", m_strSemesterID);

		String strArr[] = new String[] { String.valueOf(31),
				m_appSettings.getAppSetting("SettingURL") + "GetCollegeAbsentees/?",
				params.toString() };
		setupTask(strArr);
	}

	/**
	 * Single reply handler. It converts the raw text, branches on the request's case number, and
	 * either fills lists, starts the next request, or shows the status text in an alert.
	 */
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {

				int nCase = ((KYCTask) task).m_nCase;
				// The result passes through convertStandardJSONString first. An empty or null
				// outcome is reported as a server problem before any case is examined.
				String strResult = m_appSettings.convertStandardJSONString(task
						.get().toString());

				// Alert if server not available
				if (strResult == null
						|| strResult.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else {
					// Replies that are not valid JSON skip the per-case parsing and go to the
					// plain-text handling in the else branch further down.
					if (m_appSettings.isJSONValid(strResult)) {

						JSONObject jObj = new JSONObject(strResult);
						// Case 14: student rows under "Table1", built the same way as case 29 but
						// without admission numbers.
						if (nCase == 14) {
							if (m_lstStudents != null) {
								m_lstStudents.clear();
							}
							if (m_lstStudAllItems != null) {
								m_lstStudAllItems.clear();
							}

							JSONArray jArr = jObj.getJSONArray("Table1");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);

								Iterator<?> itr = jj.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}

								if (!m_lstStudAllItems.containsKey(jj
										.getString("UserID"))) {
									m_lstStudAllItems.put(
											jj.getString("StudentName"),
											m_hshMap);
									StudentObject stObj = new StudentObject();
									stObj.setLowerName(jj.getString("StudentName")
											.toString().trim().toLowerCase(Locale.getDefault()));
									stObj.setName(jj.getString("StudentName")
											.toString().trim());
									stObj.setNumber(jj.getString("RollNo")
											.toString().trim());
									stObj.setId(jj.getString("UserID")
											.toString().trim());
									m_lstMultiStudent.add(stObj);
								}

								// Each entry reads roll, name and user id joined by ":", so roll
								// 3, name N and id 41 give "3:N:41". StudentListdapter and its
								// clear button split on that format.
								if (m_lstStudents != null) {
									m_lstStudents.add(jj.getString("RollNo")
											.trim()
											+ ":"
											+ jj.getString("StudentName")
													.trim()
											+ ":"
											+ jj.getString("UserID").trim());
								}

							}

							if (m_lstMultiStudent != null
									&& m_lstMultiStudent.size() > 0) {

								// Sorted by roll number before the absentee request; case 31 sorts
								// again by admission number before display.
								m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);

								if (!bDept) {
									GetBatchAbsentStudList();
								} else {
									GetRegularAbsentStudList();
								}

							}
						}

						else if (nCase == 25) {
							if (m_lstClassItems != null) {
								m_lstClassItems.clear();
							}
							if (m_lstClassAllItems != null) {
								m_lstClassAllItems.clear();
							}
							JSONArray jArr = jObj.getJSONArray("Table1");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<?> itr = jj.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}
								if (!m_lstClassItems.contains(jj
										.getString("ClassName"))) {
									m_lstClassItems.add(jj
											.getString("ClassName"));
								}

								m_lstClassAllItems.put(
										jj.getString("ClassName"), m_hshMap);
							}
							spinnerValues();
						} else if (nCase == 26) {
							if (m_lstSectionItems != null) {
								m_lstSectionItems.clear();
							}
							if (m_lstSectionAllItems != null) {
								m_lstSectionAllItems.clear();
							}
							JSONArray jArr = jObj.getJSONArray("Table1");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<?> itr = jj.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}
								m_lstSectionItems.add(jj
										.getString("SectionName"));

								m_lstSectionAllItems.put(
										jj.getString("SectionName"), m_hshMap);
							}
							spinnerSectionValues();
						} else if (nCase == 28) {

							JSONArray jArr = jObj.getJSONArray("Table1");
							JSONObject jj = jArr.getJSONObject(0);

							if (jj.getString("Status").trim()
									.equalsIgnoreCase("Book Mark Added Successfully.")) {
								bookmarkFlag = true;
							} else {
								bookmarkFlag = false;
							}

							m_strIsBookmark = "true";

							m_alert.showAlert("Alert",
									jj.getString("Status").trim());
						}

						else if (nCase == 29) {
							if (m_lstStudents != null) {
								m_lstStudents.clear();
							}
							if (m_lstStudAllItems != null) {
								m_lstStudAllItems.clear();
							}

							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);

								Iterator<?> itr = jj.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}

								if (!m_lstStudAllItems.containsKey(jj
										.getString("UserID"))) {
									m_lstStudAllItems.put(
											jj.getString("StudentName"),
											m_hshMap);
									StudentObject stObj = new StudentObject();
									stObj.setLowerName(jj.getString("StudentName")
											.toString().trim().toLowerCase(Locale.getDefault()));
									stObj.setName(jj.getString("StudentName")
											.toString().trim());
									stObj.setNumber(jj.getString("RollNo")
											.toString().trim());
									stObj.setId(jj.getString("UserID")
											.toString().trim());
									stObj.setAdmissionNo(jj.getString("AdmissionNo")
											.toString().trim());
									m_lstMultiStudent.add(stObj);
								}

								if (m_lstStudents != null) {
									m_lstStudents.add(jj.getString("RollNo")
											.trim()
											+ ":"
											+ jj.getString("StudentName")
													.trim()
											+ ":"
											+ jj.getString("UserID").trim());
								}

							}

							if (m_lstMultiStudent != null
									&& m_lstMultiStudent.size() > 0) {

								m_lstMultiStudent = sortListOrderByNo(m_lstMultiStudent);

								if (!bDept) {
									GetBatchAbsentStudList();
								} else {
									GetRegularAbsentStudList();
								}

							}
						}

						else if (nCase == 30) {

							if (m_lstAttendance != null) {
								m_lstAttendance.clear();
							}
							if (m_lstSearchAttendance != null) {
								m_lstSearchAttendance.clear();
							}

							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject jj = jArr.getJSONObject(i);

								if (m_lstClassItems
										.contains(jj.getString("ClassName"))) {
									m_lstAttendance.add(jj
											.getString("ClassName")
											+ ":"
											+ jj.getString("SectionName")
											+ ":"
											+ jj.getString("classid")
											+ ":"
											+ jj.getString("SectionID")
											+ ":"
											+ jj.getString("Total")
											+ ":"
											+ jj.getString("Absent")
											+ ":"
											+ jj.getString("Present")
											+ ":"
											+ jj.getString("Percentage")
											+ ":"
											+ jj.getString("SelectedDate"));
									m_lstSearchAttendance.add(jj
											.getString("ClassName")
											+ ":"
											+ jj.getString("SectionName")
											+ ":"
											+ jj.getString("classid")
											+ ":"
											+ jj.getString("SectionID")
											+ ":"
											+ jj.getString("Total")
											+ ":"
											+ jj.getString("Absent")
											+ ":"
											+ jj.getString("Present")
											+ ":"
											+ jj.getString("Percentage")
											+ ":"
											+ jj.getString("SelectedDate"));
								}

							}
							// No matching class row, whether the reply was empty or every class
							// was filtered out, gives the same toast as missing teaching classes.
							if (m_lstAttendance.size() > 0) {
								ViewAttendanceList();
							} else {
								m_alert.ShowToast("No Teaching Classes for this Staff");
							}
						}

						else if (nCase == 31) {

							// Mark the absentees in the student list
							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject jj = jArr.getJSONObject(i);
								String strUserId = jj.getString("UserID")
										.trim();
								if (m_lstMultiStudent != null
										&& m_lstMultiStudent.size() > 0) {
									for (StudentObject sObj : m_lstMultiStudent) {
										// Ids are compared ignoring case, and every student with a
										// matching id is flagged, so a saved absentee shows with
										// the absent background and a clear button.
										if (strUserId.equalsIgnoreCase(sObj
												.getId())) {
											sObj.setSelected(true);
										}
									}
								}

							}

							if (m_lstMultiStudent != null
									&& m_lstMultiStudent.size() > 0) {
								// NumberComparator sorts admission numbers as strings in
								// descending order; reversing it gives ascending string order, so
								// "A10" comes before "A9".
								Collections.sort(m_lstMultiStudent,
										Collections
												.reverseOrder(new NumberComparator()));
								ViewStudentList(m_lstStudents);
							}

						} else if (nCase == 32) {

							JSONArray jArr = jObj.getJSONArray("Table1");
							JSONObject jj = jArr.getJSONObject(0);

							if (jj.getString("Status")
									.trim()
									.equalsIgnoreCase(
											"Absent Attendance details Added Successfully.")
									|| jj.getString("Status").trim()
											.contains("Attendance is already updated.") || jj.getString("Status").trim().equalsIgnoreCase("Absent details saved successfully.")) {

								// An empty selection flags every student and rebuilds the adapter,
								// which also drops any active search filter. Otherwise only the
								// staged ids are flagged in place.
								if (strSelectedIds.length() == 0) {
									for (StudentObject strvalues : m_lstMultiStudent) {
										strvalues.setSelected(true);
									}
									ViewStudentList(m_lstStudents);
								} else {
									for (StudentObject strvalues : m_lstMultiStudent) {
										if (m_lstSelectedStudents.contains(strvalues.getId())) {
											strvalues.setSelected(true);
										}
									}
									m_MultiAdapter.notifyDataSetChanged();
								}

								// Clearing the staged ids and the joined string here makes the
								// next Save start from nothing.
								strSelectedIds = "";
								if (m_lstSelectedStudents != null) {
									m_lstSelectedStudents.clear();
								}
								attendanceTaken = true;

							} else {
								attendanceTaken = false;
							}
							m_alert.showAlert("Alert",
									jj.getString("Status").trim());

						} else if (nCase == 39) {

							JSONArray jArr = jObj.getJSONArray("Table1");

							if (jArr == null || jArr.length() <= 0) {
								return;
							}

							JSONObject jj = jArr.getJSONObject(0);

							if (jj.getString("Status").trim()
									.contains("Attendance is successfully")
									|| jj.getString("Status").trim()
											.contains(
													"Marked Absent Clear Successfully.")
									|| jj.getString("Status").trim()
											.contains("Reverted successfully.")) {

								// The reset covers the whole period, so every listed student is unmarked.
								// m_MultiAdapter exists only after ViewStudentList has run; before
								// that, the call below throws and the catch swallows it.
								if (m_lstRevertStudent != null
										&& m_lstRevertStudent.size() > 0) {
									StudentObject bean = m_lstRevertStudent
											.get(0);
									bean.setSelected(false);
									m_lstRevertStudent.clear();
								}
								for (StudentObject strvalues : m_lstMultiStudent) {
									strvalues.setSelected(false);
									strvalues.setCheckedStatus(0);
								}
								m_strRevertUserId = "";
								m_MultiAdapter.notifyDataSetChanged();
							}

							m_alert.showAlert("Alert",
									jj.getString("Status").trim());

						} else if (nCase == 40) {

							JSONArray jArr = jObj.getJSONArray("Table1");
							JSONObject jj = jArr.getJSONObject(0);

							if (jj.getString("Status")
									.trim()
									.equalsIgnoreCase(
											"Book Mark Deleted Successfully.")) {
								bookmarkFlag = true;
							} else {
								bookmarkFlag = false;
							}

							m_strIsBookmark = "false";

							m_alert.showAlert("Alert",
									jj.getString("Status").trim());
						} else if (nCase == 43) {

							if (m_lstStudents != null) {
								m_lstStudents.clear();
							}
							if (m_lstStudAllItems != null) {
								m_lstStudAllItems.clear();
							}

							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);

								Iterator<?> itr = jj.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}

								if (!m_lstStudAllItems.containsKey(jj
										.getString("UserID"))) {
									
									StudentObject stObj = new StudentObject();
									stObj.setLowerName(jj.getString(
											"StudentName").toString().trim()
											.toLowerCase(Locale.getDefault()));
									stObj.setName(jj.getString("StudentName")
											.toString().trim());
									stObj.setNumber(jj.getString("RollNo")
											.toString().trim());
									stObj.setId(jj.getString("UserID")
											.toString().trim());
									stObj.setAdmissionNo(jj.getString("AdmissionNo")
											.toString().trim());
									stObj.setCheckedStatus(0);

									m_lstMultiStudent.add(stObj);
									
								}

								if (m_lstStudents != null) {
									m_lstStudents.add(jj.getString("RollNo")
											.trim()
											+ ":"
											+ jj.getString("StudentName")
													.trim()
											+ ":"
											+ jj.getString("UserID").trim());
								}

							}

							if (m_lstMultiStudent != null
									&& m_lstMultiStudent.size() > 0) {
								// Sorted by admission number, then the college absentee request
								// follows, since case 43 comes only from the college path.
								Collections.sort(m_lstMultiStudent,Collections.reverseOrder(new NumberComparator()));
								GetRegularAbsentStudList();
							}

						} else if (nCase == 44) {
							if (m_lstDepartment != null) {
								m_lstDepartment.clear();
							}
							if (m_lstDepartmentItems != null) {
								m_lstDepartmentItems.clear();
							}
							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);

								Iterator<?> itr = jj.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}
								if (!m_lstDepartmentItems.containsKey(jj
										.getString("DeptID"))) {
									m_lstDepartment.add(jj
											.getString("DeptName"));
									m_lstDepartmentItems.put(
											jj.getString("DeptName"), m_hshMap);
								}

							}
							if (m_lstDepartment != null
									&& m_lstDepartment.size() > 0) {
								ViewDepartmentList(m_lstDepartment);
							}

						} else if (nCase == 45) {
							if (m_lstDeptClasses != null) {
								m_lstDeptClasses.clear();
							}
							if (m_lstDeptClassesItems != null) {
								m_lstDeptClassesItems.clear();
							}
							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<?> itr = jj.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}
								if (!m_lstDeptClassesItems.containsKey(jj
										.getString("ClassID"))) {
									m_lstDeptClasses.add(jj
											.getString("ClassName"));
									m_lstDeptClassesItems.put(
											jj.getString("ClassName"), m_hshMap);
								}

							}
							if (m_lstDeptClasses != null
									&& m_lstDeptClasses.size() > 0) {
								LoadDeptClasses(m_lstDeptClasses);
							}
						}

						else if (nCase == 47) {

							if (m_lstSemester != null) {
								m_lstSemester.clear();
							}
							if (m_lstSemesterItems != null) {
								m_lstSemesterItems.clear();
							}
							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<?> itr = jj.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}
								if (!m_lstSemesterItems.containsKey(jj
										.getString("SemisterId"))) {
									m_lstSemester.add(jj
											.getString("SemisterName"));
									m_lstSemesterItems.put(
											jj.getString("SemisterName"),
											m_hshMap);
								}

							}
							if (m_lstSemester != null
									&& m_lstSemester.size() > 0) {
								LoadDeptSemester(m_lstSemester);
							}

						}

						else if (nCase == 48) {
							if (m_lstDeptSection != null) {
								m_lstDeptSection.clear();
							}
							if (m_lstDeptSectionItems != null) {
								m_lstDeptSectionItems.clear();
							}
							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<?> itr = jj.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}

								if (!m_lstDeptSectionItems.containsKey(jj
										.getString("SectionID"))) {
									m_lstDeptSection
											.add(jj.getString("SectionName"));
									m_lstDeptSectionItems.put(
											jj.getString("SectionName"),
											m_hshMap);
								}

							}
							if (m_lstDeptSection != null
									&& m_lstDeptSection.size() > 0) {
								LoadDeptSection(m_lstDeptSection);
							}

						}

						else if (nCase == 49) {
							if (m_lstDeptPeriods != null) {
								m_lstDeptPeriods.clear();
							}
							if (m_lstDeptPeriodsItems != null) {
								m_lstDeptPeriodsItems.clear();
							}
							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<?> itr = jj.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}

								if (!m_lstDeptPeriodsItems.containsKey(jj
										.getString("PeriodId"))) {
									m_lstDeptPeriods.add(jj
											.getString("periodName"));
									m_lstDeptPeriodsItems.put(
											jj.getString("periodName"),
											m_hshMap);
								}

							}
							if (m_lstDeptPeriods != null
									&& m_lstDeptPeriods.size() > 0) {
								LoadDeptPeriods(m_lstDeptPeriods);
							}
						}

						else if (nCase == 50) {
							if (m_lstDeptSubject != null) {
								m_lstDeptSubject.clear();
							}
							if (m_lstDeptSubjectItems != null) {
								m_lstDeptSubjectItems.clear();
							}
							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<?> itr = jj.keys();
								while (itr.hasNext()) {
									String key = (String) itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}
								if (!m_lstDeptSubjectItems.containsKey(jj
										.getString("SubjectId"))) {
									m_lstDeptSubject.add(jj
											.getString("SubjectName"));
									m_lstDeptSubjectItems.put(
											jj.getString("SubjectName"),
											m_hshMap);
								}

							}
							if (m_lstDeptSubject != null
									&& m_lstDeptSubject.size() > 0) {
								LoadDeptSubject(m_lstDeptSubject);
							}

						}

						else if (nCase == 51) {

							if (m_lstAttendance != null) {
								m_lstAttendance.clear();
							}
							if (m_lstSearchAttendance != null) {
								m_lstSearchAttendance.clear();
							}

							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject jj = jArr.getJSONObject(i);

								m_lstAttendance.add(jj.getString("ClassName")
										+ ":" + jj.getString("SectionName")
										+ ":" + jj.getString("ClassId") + ":"
										+ jj.getString("SubjectName") + ":"
										+ jj.getString("TotalPeriods") + ":"
										+ jj.getString("SectionId") + ":"
										+ jj.getString("subjectID"));
								m_lstSearchAttendance.add(jj
										.getString("ClassName")
										+ ":"
										+ jj.getString("SectionName")
										+ ":"
										+ jj.getString("ClassId")
										+ ":"
										+ jj.getString("SubjectName")
										+ ":"
										+ jj.getString("TotalPeriods")
										+ ":"
										+ jj.getString("SectionId")
										+ ":"
										+ jj.getString("subjectID"));

							}
							if (m_lstAttendance.size() > 0) {
								ViewAttendanceList();
							} else {
								m_alert.ShowToast("No Teaching Classes for this Staff");
							}
						}

					} else {
						// A non-JSON absentee reply still shows the student list, with no one
						// flagged, provided students were loaded.
						if (nCase == 31) {
							if (m_lstStudents != null && m_lstStudents.size() > 0) {
								ViewStudentList(m_lstStudents);
							}
						} else if (nCase == 32) {

							// Any non-JSON save reply counts as taken. Students are flagged unless
							// the text contains "Oops" on the whole-class path, and the raw text
							// is shown.
							attendanceTaken = true;
							if (attendanceTaken) {
								if (strSelectedIds.length() == 0) {
									if (!strResult.contains("Oops")) {
										for (StudentObject strvalues : m_lstMultiStudent) {
											strvalues.setSelected(true);
										}
									} else {
										ShowToast("server problem!");
									}

								} else {
									for (StudentObject strvalues : m_lstMultiStudent) {

										for (String id : m_lstSelectedStudents) {
											if (id.equals(strvalues.getId())) {
												strvalues.setSelected(true);
											}
										}

									}

									// Only the per-student path clears the staged ids here; on the
									// whole-class path there were none to clear.
									m_lstSelectedStudents.clear();
								}
							}
							m_MultiAdapter.notifyDataSetChanged();

							m_alert.showAlert("Alert", strResult);

						} else if (nCase == 39) {

							// A plain-text reset reply unmarks everyone only when it contains the
							// success phrase; any other text is just shown.
							if (strResult.contains("Attendance is successfully reverted")) {

								if (m_lstRevertStudent != null) {
									m_lstRevertStudent.clear();
								}

								m_strRevertUserId = "";

								for (StudentObject strvalues : m_lstMultiStudent) {
									strvalues.setSelected(false);
									strvalues.setCheckedStatus(0);
								}

								m_MultiAdapter.notifyDataSetChanged();

							}

							m_alert.showAlert("Alert", strResult);

						} else

							m_alert.showAlert("Alert", strResult);

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");

			}
		}

	}

	/**
	 * Binds the class dropdown to m_lstClassItems. Choosing a class clears the section, stores its
	 * ClassId and requests sections (case 48).
	 */
	public void spinnerValues() {

		ArrayAdapter<String> a = new ArrayAdapter<String>(MarkAttendanceBatchRegular.this,
				R.layout.spinner_row, R.id.textView1, m_lstClassItems);
		// A threshold of 1 with TYPE_NULL input means the list opens only through showDropDown in
		// the touch listener.
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(a);
		m_autoClass.setTypeface(m_TypeFace);// for fonts
		m_autoClass.setTextColor(getResources().getColor(R.color.black));
		m_autoClass.setFocusableInTouchMode(true);
		m_autoClass.setInputType(InputType.TYPE_NULL);

		m_autoClass.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg0 == m_autoClass) {
					m_autoClass.showDropDown();
				}
				// Returning false lets the field also handle the touch normally after the dropdown
				// is shown.
				return false;
			}
		});

		m_autoClass
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						strClassname = (String) parent
								.getItemAtPosition(position);

						if (m_autoSection != null) {
							m_autoSection.setText("");
						}

						HashMap<String, String> map = null;
						if (m_lstClassAllItems.containsKey(strClassname)) {
							map = m_lstClassAllItems.get(strClassname);
						}

						// Relies on the chosen name being a key of m_lstClassAllItems, which holds
						// each name the adapter lists. The "ClassId" key is the one
						// LoadTeachingClasses writes.
						m_strClassID = (map.get("ClassId"));

						String strClassID = m_strClassID + "   "
								+ map.get("ClassID");

						GetSectionsFromDept(m_strPartnerID, m_strClassID,
								m_strSemesterID);

					}
				});

	}

	/**
	 * Binds the section dropdown to m_lstSectionItems; a choice narrows the summary rows through
	 * LoadAttendanceList.
	 */
	public void spinnerSectionValues() {

		ArrayAdapter<String> a = new ArrayAdapter<String>(
				MarkAttendanceBatchRegular.this, R.layout.spinner_row, R.id.textView1,
				m_lstSectionItems);
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(a);
		m_autoSection.setTypeface(m_TypeFace);// for fonts
		m_autoSection.setTextColor(getResources().getColor(R.color.black));
		m_autoSection.setFocusable(true);
		m_autoSection.setInputType(InputType.TYPE_NULL);

		m_autoSection.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg0 == m_autoSection) {
					m_autoSection.showDropDown();
				}
				return false;
			}
		});

		m_autoSection
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						strSectionName = (String) parent
								.getItemAtPosition(position);

						// The filter is "class:section", which matches the start of a nine-field
						// case 30 row.
						LoadAttendanceList(strClassname + ":" + strSectionName);
					}
				});

	}

	/**
	 * Draws rows from m_lstSearchAttendance as nine-field case 30 entries, using class, section,
	 * total, absent and present.
	 */
	public class AttendanceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_lstSearchAttendance.size();

		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;

		}

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {

			view = getLayoutInflater().inflate(R.layout.abscent_row, null,
					true);

			TextView tv_getclass = (TextView) view
					.findViewById(R.id.tv_getclass);

			TextView tv_getsection = (TextView) view
					.findViewById(R.id.tv_getsection);

			TextView tv_getTotal = (TextView) view
					.findViewById(R.id.tv_getTotal);

			TextView tv_getPresent = (TextView) view
					.findViewById(R.id.tv_getPresent);

			TextView tv_getAbsent = (TextView) view
					.findViewById(R.id.tv_getAbsent);

			String[] values = (m_lstSearchAttendance.get(arg0)).split(":");
			// Rows with any other field count, such as a name containing ":", keep the layout's
			// default text.
			if (values.length == 9) {

				tv_getclass.setText(values[0]);
				tv_getclass.setTypeface(m_TypeFace);

				tv_getsection.setText(values[1]);
				tv_getsection.setTypeface(m_TypeFace);

				tv_getTotal.setText(values[4]);
				tv_getTotal.setTypeface(m_TypeFace);

				tv_getPresent.setText(values[6]);
				tv_getPresent.setTypeface(m_TypeFace);

				tv_getAbsent.setText(values[5]);
				tv_getAbsent.setTypeface(m_TypeFace);
			}

			return view;
		}
	}

	/**
	 * Copies into m_lstSearchAttendance every row containing the input text, then redraws. The
	 * match is a plain substring anywhere, so "X:A" also matches "X:AB:…".
	 */
	public void LoadAttendanceList(String strInput) {

		m_lstSearchAttendance.clear();
		for (String strItem : m_lstAttendance) {
			if (strItem.contains(strInput)) {
				m_lstSearchAttendance.add(strItem);
			}
		}

		if (m_lstSearchAttendance.size() > 0) {
			ViewAttendanceList();
		} else if (lv_AbscentList != null) {
			lv_AbscentList.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds the summary rows in ll_abscentlist from m_lstSearchAttendance, one inflated row per
	 * entry, each opening AttendanceDetails when tapped.
	 */
	private void ViewAttendanceList() {

		final LinearLayout ll_attendance = (LinearLayout) findViewById(R.id.ll_abscentlist);
		// Cleared first, so a repeated call replaces the rows instead of adding to them.
		ll_attendance.removeAllViews();

		if (m_lstSearchAttendance.size() > 0) {

			for (int i = 0; i < m_lstSearchAttendance.size(); i++) {

				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.abscent_row, null, true);
				// The row index is stored as a string tag so the click handler can find its entry
				// again.
				view.setTag("" + i);
				TextView tv_getclass = (TextView) view
						.findViewById(R.id.tv_getclass);

				TextView tv_getsection = (TextView) view
						.findViewById(R.id.tv_getsection);

				TextView tv_getTotal = (TextView) view
						.findViewById(R.id.tv_getTotal);
				// Present and absent columns are hidden; these rows show only class, subject and
				// total periods.
				view.findViewById(R.id.ll_getPresent).setVisibility(View.GONE);
				view.findViewById(R.id.ll_getAbsent).setVisibility(View.GONE);

				try {
					String[] values = (m_lstSearchAttendance.get(i)).split(":");

					// Only seven-field report rows fill the text; in this layout values[3], the
					// subject name, goes into the section column.
					if (values.length == 7) {
						tv_getclass.setText(values[0]);
						tv_getclass.setTypeface(m_TypeFace);

						tv_getsection.setText(values[3]);
						tv_getsection.setTypeface(m_TypeFace);

						tv_getTotal.setText(values[4]);
						tv_getTotal.setTypeface(m_TypeFace);

					}

					tv_getclass.setTypeface(m_TypeFace);
					tv_getsection.setTypeface(m_TypeFace);
					tv_getTotal.setTypeface(m_TypeFace);

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The tag gives back the row index. The entry is read again from
							// m_lstSearchAttendance, so a later filter that shifts entries changes
							// what a tap opens.
							String strPos = (String) view.getTag();
							int nPos = Integer.parseInt(strPos);
							System.out.println("Values : : " + nPos);
							System.out.println("m_lstSearchAttendance : : "
									+ m_lstSearchAttendance);
							String[] values = (m_lstSearchAttendance.get(nPos))
									.split(":");

							System.out.println("Values : : " + values);

							// Details open only when m_hshMap holds a row from an earlier load and
							// the entry has seven fields.
							if (m_hshMap != null && m_hshMap.size() > 0) {

								Intent intent = new Intent(
										MarkAttendanceBatchRegular.this,
										AttendanceDetails.class);

								intent.putExtra("PartnerID", m_strPartnerID);
								intent.putExtra("StartDt", m_strViewDate);
								intent.putExtra("EndDt", m_strEtDate);
								intent.putExtra("AcademicYearId",
										m_strAcademicYearID);
								intent.putExtra("SemesterID", m_strSemesterID);
								intent.putExtra("facultyUserid", m_strUserID);
								if (values.length == 7) {
									intent.putExtra("ClassName", values[0]);
									intent.putExtra("SectionName", values[1]);
									intent.putExtra("SectionId", values[5]);
									intent.putExtra("ClassId", values[2]);
									System.out.println("ClassID"
												+ values[2]);
									intent.putExtra("SubjectsId", values[6]);
									startActivity(intent);
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);

								}
							}
						}
					});

					// A row that throws while being built is printed and left out, and later rows
					// are still added.
					ll_attendance.addView(view);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			ll_attendance.removeAllViews();
		}
	}

	/**
	 * Class list request for the partner, answered by case 25.
	 */
	private void GetClasses(String m_strPartnerID) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);

		String strArr[] = new String[] { String.valueOf(25),
				m_appSettings.getAppSetting("SettingURL") + "LoadClasses/?",
				params.toString() };
		setupTask(strArr);
	}

	/**
	 * Adapter for the marking list. It shows StudentObjects with an absent or present background
	 * and a clear button, and supports the search filter.
	 */
	public class MultiListAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater inflater;
		List<StudentObject> mainDataList = null;
		ArrayList<StudentObject> arraylist;
		int nCount = 0;

		/**
		 * mainDataList is the caller's own list, which ViewStudentList passes as
		 * m_lstMultiStudent, while arraylist is a snapshot of its contents taken here and used as
		 * the source for filtering.
		 */
		public MultiListAdapter(Context context, List<StudentObject> worldpopulationlist) {
			mContext = context;
			this.mainDataList = worldpopulationlist;
			inflater = LayoutInflater.from(mContext);
			this.arraylist = new ArrayList<StudentObject>();
			this.arraylist.addAll(worldpopulationlist);
		}

		public int getCount() {
			return mainDataList.size();
		}

		public StudentObject getItem(int position) {
			return mainDataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Adds one each time a selected row is bound, so the value depends on how often rows are
		 * drawn, including redraws on scroll.
		 */
		public void setAbscentCount() {
			nCount = nCount + 1;
		}

		public int getAbscentCount() {
			return nCount;
		}

		// Filter Class
		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			// Clearing mainDataList also empties m_lstMultiStudent. An empty query puts every
			// snapshot entry back; "ra" keeps students whose lower-cased name contains "ra".
			mainDataList.clear();
			if (charText.length() == 0) {
				mainDataList.addAll(arraylist);
			} else {
				for (StudentObject wp : arraylist) {
					if (wp.getLowerName().toLowerCase(Locale.getDefault())
							.contains(charText)) {
						mainDataList.add(wp);
					}
				}

			}
			notifyDataSetChanged();
		}

		/**
		 * Reuses recycled rows through ViewHolder. The background and clear button are set on
		 * every bind, so a recycled row never keeps another student's state.
		 */
		public View getView(final int p, View view, ViewGroup arg2) {

			final ViewHolder holder;

			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.multi_list_row, null);

				holder.name = (TextView) view.findViewById(R.id.tv_name);
				holder.number = (TextView) view.findViewById(R.id.tv_no);
				holder.clear = (Button) view.findViewById(R.id.btn_clear);
				holder.ll_lay = (LinearLayout) view
						.findViewById(R.id.ll_layout);

				view.setTag(holder);
				view.setTag(R.id.tv_name, holder.name);
				view.setTag(R.id.tv_no, holder.number);
				view.setTag(R.id.ll_layout, holder.ll_lay);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final int position = p;

			// Capture position and set results to the TextViews
			holder.name.setText(mainDataList.get(position).getName());
			holder.number.setText(mainDataList.get(position).getNumber());
			holder.name.setTypeface(m_TypeFace);
			holder.number.setTypeface(m_TypeFace);

			// Saved absentees (selected) and staged ones (checked status 1) both show as absent
			// with a clear button; only unselected rows with status 0 show as present.
			if (mainDataList.get(position).isSelected()) {
				setAbscentCount();

				holder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
				holder.clear.setVisibility(View.VISIBLE);

			} else if ((mainDataList.get(position).getCheckedStatus() == 1)
					&& !mainDataList.get(position).isSelected()) {

				holder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
				holder.clear.setVisibility(View.VISIBLE);

			} else if (mainDataList.get(position).getCheckedStatus() == 0
					&& !mainDataList.get(position).isSelected()) {

				holder.ll_lay
						.setBackgroundResource(R.drawable.bg_present);
				holder.clear.setVisibility(View.GONE);

			}

			holder.clear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					StudentObject object = m_lstMultiStudent.get(position);
					// A saved absentee cannot be cleared alone: its clear button offers to reset
					// the whole period (case 39).
					if (m_lstMultiStudent.get(position).isSelected()) {

						RevertAlert("Do you want to revert all students attendance", 1);

					} else {
						// A row that was tapped but not saved is cleared locally, without a
						// request, and leaves the selection that Save sends.
						mainDataList.get(position).setSelected(false);
						mainDataList.get(position).setCheckedStatus(0);
						m_lstSelectedStudents.remove(mainDataList.get(position).getId());
					}

					m_MultiAdapter.notifyDataSetChanged();

				}
			});

			return view;
		}

	}

	/**
	 * Redraws the marking rows from the current StudentObject state whenever the screen comes back
	 * to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (m_MultiAdapter != null) {
			m_MultiAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Orders students by admission number string in descending order; callers wrap it in
	 * reverseOrder to get ascending order.
	 */
	class NumberComparator implements Comparator<StudentObject> {
		@Override
		public int compare(StudentObject p1, StudentObject p2) {
			return p2.getAdmissionNo().compareTo(p1.getAdmissionNo());
		}
	}

	/**
	 * Builds the marking list over m_lstMultiStudent. Called after each absentee reply and after a
	 * whole-class save, it replaces the adapter each time.
	 */
	private void ViewStudentList(List<String> m_lstStudItems) {

		lv_attendance = (ListView) findViewById(R.id.list_attendance);
		// StudentListdapter is built over the "roll:name:id" strings and kept in m_stAdapter,
		// while the list view itself gets m_MultiAdapter.
		lv_attendance.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		m_stAdapter = new StudentListdapter(m_lstStudItems);
		m_MultiAdapter = new MultiListAdapter(this, m_lstMultiStudent);
		lv_attendance.setAdapter(m_MultiAdapter);
		m_MultiAdapter.notifyDataSetChanged();

		lv_attendance.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				StudentObject bean = m_lstMultiStudent.get(arg2);
				String strId = bean.getId();

				selected_item_position = arg2;

				// Tapping a saved absentee unflags it locally without a request. Tapping any other
				// row stages it, and tapping a staged row again leaves it staged.
				if (bean.isSelected()) {
					m_lstMultiStudent.get(arg2).setSelected(false);
					m_lstMultiStudent.get(arg2).setCheckedStatus(0);
				} else {
					m_lstMultiStudent.get(arg2).setCheckedStatus(1);
				}

				// Selected IDs
				if (m_lstSelectedStudents != null && bean.getCheckedStatus() == 1
						&& !m_lstSelectedStudents.contains(strId)) {
					// Each id that a tap marks absent is recorded once; an unmarked one is not.
					// The whole list goes out on the next save.
					m_lstSelectedStudents.add(strId);
				}

				// The "select students" hint hides once at least one id is staged.
				if (m_lstSelectedStudents.size() > 0) {
					tv_selectStudents.setVisibility(View.GONE);
				} else {
					tv_selectStudents.setVisibility(View.VISIBLE);
				}

				m_MultiAdapter.notifyDataSetChanged();

			}
		});

	}

	/**
	 * Row adapter over "roll:name:id" strings. It switches to a second layout for staged ids after
	 * a save, and its button asks for a period reset.
	 */
	public class StudentListdapter extends BaseAdapter {
		List<String> lstStudents;

		public StudentListdapter(List<String> lstStudents) {
			this.lstStudents = lstStudents;
		}

		@Override
		public int getCount() {
			return lstStudents.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View rowView, ViewGroup arg2) {

			View view = getLayoutInflater().inflate(
					R.layout.stud_attendance_list, arg2, false);

			String[] values = lstStudents.get(arg0).split(":");

			LinearLayout ll1 = (LinearLayout) view
					.findViewById(R.id.ll_first_layout);
			LinearLayout ll2 = (LinearLayout) view
					.findViewById(R.id.ll_second_layout);

			TextView tv_classname = (TextView) view
					.findViewById(R.id.tv_classname);
			TextView tv_sectionname = (TextView) view
					.findViewById(R.id.tv_sectionname);
			TextView tv_classname1 = (TextView) view
					.findViewById(R.id.tv_classname1);
			TextView tv_sectionname1 = (TextView) view
					.findViewById(R.id.tv_sectionname1);

			Button btn_Clear = (Button) view.findViewById(R.id.button1);

			// Strings with fewer than two fields keep the layout's default text.
			if (values.length > 1) {
				tv_classname.setText(values[0]);
				tv_classname.setTypeface(m_TypeFace);
				tv_sectionname.setText(values[1]);
				tv_sectionname.setTypeface(m_TypeFace);

				tv_classname1.setText(values[0]);
				tv_classname1.setTypeface(m_TypeFace);
				tv_sectionname1.setText(values[1]);
				tv_sectionname1.setTypeface(m_TypeFace);

				btn_Clear.setTypeface(m_TypeFace);
				// The second layout appears only after a save reply and only for ids still in
				// m_lstSelectedStudents.
				if (attendanceTaken) {
					if (m_lstSelectedStudents != null
							&& m_lstSelectedStudents.contains(values[2])) {

						ll1.setVisibility(View.GONE);
						ll2.setVisibility(View.VISIBLE);

					} else {
						ll1.setVisibility(View.VISIBLE);
						ll2.setVisibility(View.GONE);
					}

				} else {
					ll1.setVisibility(View.VISIBLE);
					ll2.setVisibility(View.GONE);
				}

			}

			btn_Clear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					m_strRevertUser = m_lstStudents.get(arg0);
					if (m_strRevertUser != null
							&& m_strRevertUser.contains(":")) {
						String[] data = m_strRevertUser.split(":");
						// Exactly three fields are required; a name containing ":" produces more,
						// and the tap does nothing.
						if (data.length == 3) {
							m_strRevertUserId = data[2];
							if (NetWorkStatus.getNetWorkStatus()) {
								RevertAlert(
										"Do you want to revert all students attendance",
										1);
							} else {
								ShowToast(getString(R.string.netwrk_alert));
							}
						}

					}

				}
			});

			return view;
		}
	}

	/**
	 * Non-cancelable confirmation dialog whose single button only closes it.
	 */
	private void SuccessAlert(String value) {

		AlertDialog.Builder build = new AlertDialog.Builder(this);

		build.setTitle("Success");
		build.setIcon(R.drawable.check_ok);
		build.setMessage(value);
		build.setCancelable(false);
		build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		build.create();
		build.show();
	}

	public void ShowToast(String strMsg) {
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Reads the "roll:name:id" string at the clicked position of m_lstStudents; the position must
	 * be within that list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		String strName = m_lstStudents.get(position);
		final String[] values = (strName).split(":");

		view.setBackgroundColor(R.color.present_color);

		System.out.println(parent.getItemAtPosition(position));

	}

	/**
	 * Shows a reply message in the custom alert and closes the screen with RESULT_CANCELED when OK
	 * is pressed.
	 */
	public void showResponseAlert(String Title, String msg) {

		if (msg.contains("<?xml") || msg.contains("<?xml version")) {
			msg = "Server Problem! try later";
		}

		// Checks are plain substrings: any message containing "host", such as a DNS error naming
		// an unreachable host, is replaced by the generic text.
		if (msg.contains("resolve") || msg.contains("host")) {
			msg = "Server Problem! try later";
		}

		if (msg.contains("<!DOCTYPE html")) {
			msg = "Server Problem! try later";
		}

		final Dialog dialog = new Dialog(ctx, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView tv_Title = (TextView) dialog.findViewById(R.id.textView3);
		tv_Title.setText(Title);
		tv_Title.setVisibility(View.GONE);
		TextView tv_Msg = (TextView) dialog.findViewById(R.id.textView1);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);

		TextView tv_Ok = (TextView) dialog.findViewById(R.id.textView2);
		tv_Ok.setText(getResources().getString(R.string.common_ok)
				.toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		tv_Ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}
		});
		dialog.show();

	}

	/**
	 * Sorts the given list in place and returns it. Roll numbers are compared as numbers, so "2"
	 * comes before "10"; a non-numeric roll throws NumberFormatException.
	 */
	protected List<StudentObject> sortListOrderByNo(
			List<StudentObject> studentList) {
		Collections.sort(studentList, new Comparator<StudentObject>() {

			@Override
			public int compare(StudentObject s1, StudentObject s2) {
				Double n1 = Double.parseDouble(s1.getNumber());
				Double n2 = Double.parseDouble(s2.getNumber());
				return n1.compareTo(n2);
			}
		});

		return studentList;
	}

	/**
	 * Confirmation dialog. Case 1 resets the whole period through the batch or college reset
	 * endpoint (case 39); any other value saves the current selection.
	 */
	public void RevertAlert(String msg, final int nCase) {

		final Dialog dialog = new Dialog(ctx, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.logout_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent)));

		TextView tv_msg = (TextView) dialog.findViewById(R.id.textView1);
		tv_msg.setText(msg);
		tv_msg.setTypeface(m_TypeFace);

		TextView tv_head = (TextView) dialog.findViewById(R.id.textView3);
		tv_head.setTypeface(m_TypeFace);

		// The confirm listener is attached to textView3, the same view styled above as the
		// heading.
		TextView btn_yes = (TextView) dialog.findViewById(R.id.textView3);
		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (nCase == 1) {

					if (!bDept) {
						// Batch
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("BatchID", m_strBatchID);
						params.put("LoginUserId", m_strUserID);
						params.put("PeriodsID", m_strPeriodsID);
						params.put("AttDate", m_strAttDate);
						params.put("SemesterID", m_strSemesterID);
						params.put("PartnerID", m_strPartnerID);
						params.put("AcademicYearID", m_strAcademicYearID);
						String strArr[] = new String[] {
								String.valueOf(39),
								m_appSettings.getAppSetting("SettingURL") + "ResetBatchAttendance/?",
								params.toString() };
						setupTask(strArr);
					} else {
						// College
						HashMap<String, String> params = new HashMap<String, String>();
						// The college reset sends LoginUserId from the extras (m_strLoginUserId),
						// while the batch reset sends m_strUserID from settings.
						params.put("LoginUserId", m_strLoginUserId);
						params.put("PeriodsID", m_strPeriodsID);
						params.put("ClassID", m_strClassID);
						params.put("AttDate", m_strAttDate);
						params.put("YearID", m_strYearID);
						params.put("SubjectID", m_strSubjectID);
						params.put("PartnerID", m_strPartnerID);
						params.put("AcademicYearId", m_strAcademicYearId);
						String strArr[] = new String[] {
								String.valueOf(39),
								m_appSettings.getAppSetting("SettingURL") + "ResetClgAttendance/?",
								params.toString() };
						setupTask(strArr);
					}

				} else {
					if (!bDept) {
						SaveMarkedAttendance();
					} else {
						SaveRegularMarkedAttendance();
					}

				}

			}
		});

		TextView btn_no = (TextView) dialog.findViewById(R.id.textView2);
		btn_no.setTypeface(m_TypeFace);
		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Department list request, answered by case 44, using the settings partner and year ids passed
	 * in by the view tab.
	 */
	private void GetDeptarmentList(String strPartnerID, String strAcademicYearID) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", strPartnerID);
		params.put("AcademicYearId", strAcademicYearID);
		String strArr[] = new String[] { String.valueOf(44),
				m_appSettings.getAppSetting("SettingURL") + "GetDepartments/?",
						params.toString() };
		setupTask(strArr);

	}

	/**
	 * Binds the class dropdown to the department classes. A choice looks up that class's ClassID
	 * and requests its sections (case 48).
	 */
	private void LoadDeptClasses(List<String> lstDeptClasses) {
		ArrayAdapter<String> class_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstDeptClasses);
		m_autoClass.setAdapter(class_adapter);
		m_autoClass
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes m_lstDeptClasses, the same list the adapter was
						// built over.
						HashMap<String, String> m_hshDeptClassMap = m_lstDeptClassesItems
								.get(m_lstDeptClasses.get(position));
						if (m_hshDeptClassMap != null) {
							String strClassID = m_hshDeptClassMap
									.get("ClassID");
							m_strClassID = strClassID;
							GetSectionsFromDept(m_strPartnerID, m_strClassID,
									m_strSemesterID);
						}
					}

				});

		m_autoClass.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg0 == m_autoClass) {
					m_autoClass.showDropDown();
				}
				return false;
			}
		});
	}

	/**
	 * Subject request, answered by case 50. PartnerID comes from the field, and strYearID carries
	 * whatever id the caller passes; LoadDeptSection passes the chosen section's id.
	 */
	protected void GetDeptSubject(String m_strPartnerID2, String strYearID) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		params.put("YearID", strYearID);
		String strArr[] = new String[] { String.valueOf(50),
				m_appSettings.getAppSetting("SettingURL") + "GetCollegeSubjects/?",
						params.toString() };
		setupTask(strArr);

	}

	/**
	 * Section request, answered by case 48. All three values come from the fields rather than the
	 * arguments; every caller passes those same fields.
	 */
	protected void GetSectionsFromDept(String strPartnerID, String strClassID,
			String strSemesterID) {

		String strArr[];

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassID", m_strClassID);
		params.put("PartnerID", m_strPartnerID);
		params.put("SemesterID", m_strSemesterID);
		strArr = new String[] { String.valueOf(48),
				m_appSettings.getAppSetting("SettingURL") + "GetCollegeYears/?",
						params.toString() };

		setupTask(strArr);

	}

	/**
	 * Period request for the view date, answered by case 49. ClassID comes from the field, and the
	 * other values from the arguments.
	 */
	protected void GetDeptPeriods(String strClassID, String stryearId,
			String strPartnerID, String strAcademicYearID, String strSemesterID) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ClassID", m_strClassID);
		params.put("YearID", stryearId);
		params.put("PartnerID", strPartnerID);
		params.put("AcademicYearId", strAcademicYearID);
		params.put("SemesterID", strSemesterID);
		params.put("AttDate", m_strViewDate);

		String strArr[] = new String[] { String.valueOf(49),
				m_appSettings.getAppSetting("SettingURL") + "GetPeriods/?",
						params.toString() };
		setupTask(strArr);

	}

	/**
	 * Binds the department dropdown. A choice stores DeptID, blanks every later field and requests
	 * semesters; only PartnerID goes into that request.
	 */
	private void ViewDepartmentList(List<String> lstDepartment) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstDepartment);
		m_autoDept.setAdapter(adapter);
		m_autoDept.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> m_hshDeptMap = m_lstDepartmentItems
						.get(m_lstDepartment.get(position));
				if (m_hshDeptMap != null) {
					String strDeptID = m_hshDeptMap.get("DeptID");

					m_strDeptID = strDeptID;
					m_autoClass.setText("");
					m_autoSection.setText("");
					m_autoPeriod.setText("");
					m_autoSemister.setText("");
					m_autoSubject.setText("");

					GetSemesterList(m_strPartnerID);

				}
			}

		});

		m_autoDept.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg0 == m_autoDept) {
					m_autoDept.showDropDown();
				}
				return false;
			}
		});

	}

	/**
	 * Department class request, answered by case 45 and bound through LoadDeptClasses.
	 */
	protected void GetClassesFromDept(String strPartnerID, String strDeptID) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", strPartnerID);
		params.put("DepartmentID", strDeptID);

		String strArr[] = new String[] { String.valueOf(45),
				m_appSettings.getAppSetting("SettingURL") + "GetCollegeClasses/?",
						params.toString() };
		setupTask(strArr);
	}

	/**
	 * Binds the semester dropdown. A choice stores SemisterId, blanks the later fields and reloads
	 * classes from the TeachingClass settings instead of the server.
	 */
	private void LoadDeptSemester(List<String> lstSemester) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstSemester);
		m_autoSemister.setAdapter(adapter);
		m_autoSemister
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HashMap<String, String> m_hshSemisterMap = m_lstSemesterItems
								.get(m_lstSemester.get(position));
						if (m_hshSemisterMap != null) {
							String strSemisterId = m_hshSemisterMap
									.get("SemisterId");
							m_strSemesterID = strSemisterId;

						}

						m_autoClass.setText("");
						m_autoSection.setText("");
						m_autoSubject.setText("");
						m_autoPeriod.setText("");
						LoadTeachingClasses();
					}
				});
		// Unlike the other dropdowns, this listener opens the list without checking which view was
		// touched.
		m_autoSemister.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSemister.showDropDown();
				return false;
			}
		});

	}

	/**
	 * Binds the section dropdown using the platform's simple_list_item_1 row; a choice stores
	 * SectionID and requests subjects with it.
	 */
	private void LoadDeptSection(List<String> lstDeptSection) {
		ArrayAdapter<String> Section_Adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, lstDeptSection);
		m_autoSection.setAdapter(Section_Adapter);
		m_autoSection
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HashMap<String, String> m_hshSectionMap = m_lstDeptSectionItems
								.get(m_lstDeptSection.get(position));
						if (m_hshSectionMap != null) {
							String strSectionID = m_hshSectionMap
									.get("SectionID");

							m_strSectionID = strSectionID;
							// The section id goes out as the YearID parameter of the subject
							// request.
							GetDeptSubject(m_strPartnerID, m_strSectionID);

						}
					}
				});

		m_autoSection.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg0 == m_autoSection) {
					m_autoSection.showDropDown();
				}
				return false;
			}
		});

	}

	/**
	 * Binds the period dropdown; a choice stores PeriodId and requests the subject-wise report
	 * (case 51).
	 */
	private void LoadDeptPeriods(List<String> lstDeptPeriods) {
		ArrayAdapter<String> periods_Adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstDeptPeriods);
		m_autoPeriod.setAdapter(periods_Adapter);
		m_autoPeriod.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> m_hshPeriodsMap = m_lstDeptPeriodsItems
						.get(m_lstDeptPeriods.get(position));
				if (m_hshPeriodsMap != null) {
					String strPeriodsID = m_hshPeriodsMap.get("PeriodId");
					m_strPeriodID = strPeriodsID;
					System.out.println("Period ID" + m_strPeriodID);
					GetSubjectWiseAbsenteesforReport();

				}
			}
		});

		m_autoPeriod.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg0 == m_autoPeriod) {
					m_autoPeriod.showDropDown();
				}
				return false;
			}
		});

	}

	/**
	 * Binds the subject dropdown; a choice stores SubjectId in m_strSubjectId and requests
	 * periods.
	 */
	private void LoadDeptSubject(List<String> lstDeptSubject) {
		ArrayAdapter<String> periods_Adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, lstDeptSubject);
		m_autoSubject.setAdapter(periods_Adapter);
		m_autoSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> m_hshPeriodsMap = m_lstDeptSubjectItems
						.get(m_lstDeptSubject.get(position));
				if (m_hshPeriodsMap != null) {
					String strPeriodsID = m_hshPeriodsMap.get("SubjectId");
					m_strSubjectId = strPeriodsID;
					// YearID is always sent as "1" from this call, together with the class,
					// academic year and semester fields.
					GetDeptPeriods(m_strClassID, "1", m_strPartnerID,
							m_strAcademicYearID, m_strSemesterID);

				}
			}
		});

		m_autoSubject.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg0 == m_autoSubject) {
					m_autoSubject.showDropDown();
				}
				return false;
			}
		});

	}

	/**
	 * Semester request for the partner, answered by case 47.
	 */
	protected void GetSemesterList(String strPartnerID) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", strPartnerID);

		String strArr[] = new String[] { String.valueOf(47),
				m_appSettings.getAppSetting("SettingURL") + "GetSemesters/?",
						params.toString() };
		setupTask(strArr);

	}

	/**
	 * Subject-wise report for the view range, from m_strViewDate to m_strEtDate, for the chosen
	 * class, section and semester; answered by case 51.
	 */
	protected void GetSubjectWiseAbsenteesforReport() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("StartDt", m_strViewDate);
		params.put("EndDt", m_strEtDate);
		params.put("ClassId", m_strClassID);
		params.put("SectionID", m_strSectionID);
		params.put("PartnerID", m_strPartnerID);
		params.put("AcademicYearID", m_strAcademicYearID);
		params.put("SemesterID", m_strSemesterID);

		String strArr[] = new String[] { String.valueOf(51),
				m_appSettings.getAppSetting("SettingURL")
						+ "GetSubjectWiseAbsenteesforReport/?", params.toString() };
		setupTask(strArr);

	}

	/**
	 * Holds the row views for MultiListAdapter so a recycled row skips repeated findViewById
	 * lookups.
	 */
	static class ViewHolder {
		protected Button clear;
		protected LinearLayout ll_lay;
		protected TextView name;
		protected TextView number;
	}

}
