/*
 * Shows a screen with two tabs for examinations: a schedule tab that lists the dated papers of a
 * chosen exam, and a marks tab that shows per-subject marks plus a result summary. initialize
 * reads the user's class, section, partner and year from AppSettings, builds the slide-out menu,
 * wires the views and ends by sending request case 21, which loads the exam list. onTaskComplete
 * branches on the finished task's case. Case 21 fills the exam name lists and the name-to-ID map
 * and enables both pickers. Picking an exam stores its ID and sends case 22 for the schedule or
 * case 23 for the marks. Every response handler reaches views that initialize assigns, so the
 * first request must stay the last step there.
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class Schedule extends Activity implements ITaskCompleteListener {
	/**
	 * The class, section, partner, year and user values are read from AppSettings once in
	 * initialize; m_strSelectedExam and m_strSelectedExamId are shared by both pickers and hold
	 * whichever exam was picked last.
	 */
	String m_strURL = "", m_strUserName = "", m_strClassId = "", m_strSectionId = "", m_strPartnerID = "", m_strSelectedExam = "",
			m_strSelectedExamId = "", m_strAcademicYearID = "";

	AppSettings m_appSettings;
	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager = null;
	ListView m_lvSchedule;
	LinearLayout m_lvMarks;
	/**
	 * m_lstSpinnerValues holds every distinct exam name from case 21; the with-skill and
	 * without-skill lists split those names by the sign of TermId; m_LstUserModules holds the
	 * module names that decide which menu entries appear.
	 */
	List<String> m_lstSpinnerValues, m_lstWithSkillValues, m_lstWithoutSkillValues, m_LstUserModules;
	LinearLayout ll_SHeader, ll_MHeader, ll_Schedule, ll_Marks, ll_Att;
	RelativeLayout rl_Schedule, rl_Marks;
	AlertClass m_alert;
	/**
	 * Maps an exam's display name to its ExaminationID; the pickers show only names, so this map
	 * turns a picked name back into the ID sent with cases 22 and 23.
	 */
	HashMap<String, String> m_hshExamItems;
	Typeface m_TypeFace;
	AutoCompleteTextView m_autoScheduleTextview, m_autoMarksTextview;
	TextView m_tv_Percentage, m_tv_Result, m_tv_Rank, m_tv_Grade, m_tv_GPA, m_tv_Working, m_tv_Present;
	RadioGroup m_marksGroup;
	RadioButton rb1, rb2;
	ScheduleListAdapter m_scheduleAdapter;
	DrawerGarment mDrawerGarment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to stay above the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.examinations);
		initialize();
	}

	@SuppressWarnings("deprecation")
	public void initialize() {
		m_alert = new AlertClass(Schedule.this);
		m_appSettings = new AppSettings(Schedule.this);
		m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
		mAsyncTaskManager = new AsyncTaskManager(Schedule.this, this);
		// Hands over any task kept from the previous instance through
		// onRetainNonConfigurationInstance, so a request still running during rotation can still
		// report to this instance.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_hshExamItems = new HashMap<String, String>();
		m_lstSpinnerValues = new ArrayList<String>();
		m_lstWithSkillValues = new ArrayList<String>();
		m_lstWithoutSkillValues = new ArrayList<String>();
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strClassId = m_appSettings.getAppSetting("ClassId");
		m_strSectionId = m_appSettings.getAppSetting("SectionId");
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.schedule_marks));

		ll_SHeader = (LinearLayout) findViewById(R.id.ll_sheader);
		ll_SHeader.setBackgroundResource(R.color.header_bg);
		ll_MHeader = (LinearLayout) findViewById(R.id.ll_mheader);
		ll_MHeader.setBackgroundResource(R.color.gray);

		ll_Schedule = (LinearLayout) findViewById(R.id.ll_schedule);
		ll_Marks = (LinearLayout) findViewById(R.id.ll_marks);
		// Only the schedule tab is visible at start; the marks containers, the summary block and
		// the radio group are hidden until the marks header is tapped.
		ll_Marks.setVisibility(View.GONE);
		rl_Schedule = (RelativeLayout) findViewById(R.id.rl_schedule);
		rl_Marks = (RelativeLayout) findViewById(R.id.rl_marks);
		rl_Marks.setVisibility(View.GONE);

		ll_Att = (LinearLayout) findViewById(R.id.ll_att);
		ll_Att.setVisibility(View.GONE);
		m_tv_Percentage = (TextView) findViewById(R.id.tv_percentage);
		m_tv_Percentage.setTypeface(m_TypeFace);
		m_tv_Result = (TextView) findViewById(R.id.tv_result);
		m_tv_Result.setTypeface(m_TypeFace);
		m_tv_Rank = (TextView) findViewById(R.id.tv_rank);
		m_tv_Rank.setTypeface(m_TypeFace);
		m_tv_Grade = (TextView) findViewById(R.id.tv_grade);
		m_tv_Grade.setTypeface(m_TypeFace);
		m_tv_GPA = (TextView) findViewById(R.id.tv_gpa);
		m_tv_GPA.setTypeface(m_TypeFace);
		m_tv_Working = (TextView) findViewById(R.id.tv_working);
		m_tv_Working.setTypeface(m_TypeFace);
		m_tv_Present = (TextView) findViewById(R.id.tv_present);
		m_tv_Present.setTypeface(m_TypeFace);
		// Keeps the soft keyboard closed on entry; the pickers act as drop-down lists rather than
		// text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		mDrawerGarment = new DrawerGarment(Schedule.this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		// The menu depends on the module number: 0, 6 and every other value each build a different
		// set of entries, and each set ends with logout.
		int nModule = m_appSettings.getModule("MODULE");
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		// Must follow the allocation on the line above, because getUserModules adds into the list
		// without creating it.
		getUserModules();
		if (m_LstUserModules != null) {
			if (nModule == 0) {
				// Each entry and its icon are appended as a pair, so both lists keep matching
				// indexes for ImageAndTextAdapter; a module missing from the user's list drops
				// both items together.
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
		listView_slider.setAdapter(new ImageAndTextAdapter(Schedule.this, R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(Schedule.this, false, mDrawerGarment, 2, getString(R.string.txt_dash_ex)));
		
		// The menu button sits inside the header view, which sits inside the tab bar; the lookup
		// goes through each level in turn.
		ImageView btnSlide = (ImageView) ((ViewGroup) findViewById(R.id.tabBar).findViewById(R.id.header)).findViewById(R.id.menu);

		TextView tv_menu = (TextView)findViewById(R.id.options);
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		TextView tv_Sch = (TextView) findViewById(R.id.tv_image);
		tv_Sch.setTypeface(m_TypeFace);
		TextView tv_Mar = (TextView) findViewById(R.id.tv_payment);
		tv_Mar.setTypeface(m_TypeFace);

		ImageView iv_home = (ImageView) findViewById(R.id.home);
		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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

		// Switches to the schedule tab, hides both result areas and clears both pickers. It
		// reaches m_lvSchedule, m_marksGroup and the pickers, which are assigned further down in
		// initialize; that works only because taps arrive after initialize returns.
		ll_SHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ll_SHeader.setBackgroundResource(R.color.header_bg);
				ll_MHeader.setBackgroundResource(R.color.gray);
				ll_Schedule.setVisibility(View.VISIBLE);
				ll_Marks.setVisibility(View.GONE);
				rl_Schedule.setVisibility(View.VISIBLE);
				rl_Marks.setVisibility(View.GONE);
				m_lvSchedule.setVisibility(View.GONE);
				m_marksGroup.setVisibility(View.GONE);
				ll_Att.setVisibility(View.GONE);
				m_autoMarksTextview.setText("");
				m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
				m_autoScheduleTextview.setText("");
				m_autoScheduleTextview.setHint(getString(R.string.txt_select_exam));
				// If rb2 was checked, checking rb1 also fires the group listener, which runs the
				// same without-skill reset as the explicit call below.
				rb1.setChecked(true);
				rb2.setChecked(false);
				// Rebuilds the hidden marks picker with the without-skill exams so it matches rb1
				// when the user goes back to the marks tab.
				ProceedToMarks(m_lstWithoutSkillValues);
			}
		});

		// Switches to the marks tab and shows the radio group, but leaves the current picker list
		// and radio choice as they were; only the entered text is cleared.
		ll_MHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ll_SHeader.setBackgroundResource(R.color.gray);
				ll_MHeader.setBackgroundResource(R.color.header_bg);
				ll_Schedule.setVisibility(View.GONE);
				ll_Marks.setVisibility(View.VISIBLE);
				rl_Schedule.setVisibility(View.GONE);
				rl_Marks.setVisibility(View.VISIBLE);
				m_lvSchedule.setVisibility(View.GONE);
				m_marksGroup.setVisibility(View.VISIBLE);
				ll_Att.setVisibility(View.GONE);
				m_autoMarksTextview.setText("");
				m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
				m_autoScheduleTextview.setText("");
				m_autoScheduleTextview.setHint(getString(R.string.txt_select_exam));
			}
		});

		TextView tv_date = (TextView) findViewById(R.id.text_date);
		tv_date.setTypeface(m_TypeFace);
		TextView tv_time = (TextView) findViewById(R.id.text_time);
		tv_time.setTypeface(m_TypeFace);
		TextView tv_subject = (TextView) findViewById(R.id.text_sub);
		tv_subject.setTypeface(m_TypeFace);

		TextView tv_sch = (TextView) findViewById(R.id.text_sc_exm);
		tv_sch.setTypeface(m_TypeFace);
		TextView tv_mar = (TextView) findViewById(R.id.text_mar_exm);
		tv_mar.setTypeface(m_TypeFace);

		TextView tv_lsub = (TextView) findViewById(R.id.text_lsub);
		tv_lsub.setTypeface(m_TypeFace);
		TextView tv_lmax = (TextView) findViewById(R.id.text_lmax);
		tv_lmax.setTypeface(m_TypeFace);
		TextView tv_lact = (TextView) findViewById(R.id.text_lact);
		tv_lact.setTypeface(m_TypeFace);
		TextView tv_lgrade = (TextView) findViewById(R.id.text_lgrade);
		tv_lgrade.setTypeface(m_TypeFace);
		TextView tv_lgpa = (TextView) findViewById(R.id.text_lgpa);
		tv_lgpa.setTypeface(m_TypeFace);

		TextView tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setTypeface(m_TypeFace);
		TextView tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setTypeface(m_TypeFace);
		TextView tv3 = (TextView) findViewById(R.id.textView3);
		tv3.setTypeface(m_TypeFace);
		TextView tv4 = (TextView) findViewById(R.id.textView4);
		tv4.setTypeface(m_TypeFace);
		TextView tv5 = (TextView) findViewById(R.id.textView5);
		tv5.setTypeface(m_TypeFace);
		TextView tv6 = (TextView) findViewById(R.id.textView6);
		tv6.setTypeface(m_TypeFace);
		TextView tv7 = (TextView) findViewById(R.id.textView7);
		tv7.setTypeface(m_TypeFace);
		TextView tv8 = (TextView) findViewById(R.id.textView8);
		tv8.setTypeface(m_TypeFace);
		TextView tv9 = (TextView) findViewById(R.id.textView9);
		tv9.setTypeface(m_TypeFace);

		m_lvSchedule = (ListView) findViewById(R.id.schedule_listview);
		m_lvMarks = (LinearLayout) findViewById(R.id.marks_listview);

		m_autoScheduleTextview = (AutoCompleteTextView) findViewById(R.id.spinner_schedule);
		// Both pickers stay disabled until case 21 returns at least one exam; if the device is
		// offline they are never enabled on this screen.
		m_autoScheduleTextview.setEnabled(false);

		m_autoMarksTextview = (AutoCompleteTextView) findViewById(R.id.spinner_marks);
		m_autoMarksTextview.setEnabled(false);

		m_marksGroup = (RadioGroup) findViewById(R.id.marks_group);
		m_marksGroup.setVisibility(View.GONE);
		rb1 = (RadioButton) findViewById(R.id.radio0);
		rb1.setTypeface(m_TypeFace);
		rb2 = (RadioButton) findViewById(R.id.radio1);
		rb2.setTypeface(m_TypeFace);

		// radio0 shows exams whose TermId is negative and radio1 shows exams whose TermId is
		// positive; each choice refills the marks picker and clears the shown marks.
		m_marksGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio0:
					ProceedToMarks(m_lstWithoutSkillValues);
					break;
				case R.id.radio1:
					ProceedToMarks(m_lstWithSkillValues);
					break;

				}
			}
		});

		// Starts the exam-list request only after every view above is assigned, because
		// onTaskComplete uses them.
		GetScheduleMarks(21);
	}

	/**
	 * @desc get user modules from application settings
	 */
	public void getUserModules() {
		// Callers must create m_LstUserModules first; the null check guards only the clear, and
		// the adds below would still fail on null.
		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}
		// The setting key is the user name plus "_MODULES"; for example, "Alerts: Events
		// :Attendance" yields the trimmed entries "Alerts", "Events" and "Attendance".
		String strInput = m_appSettings.getAppSetting(m_strUserName + "_MODULES");
		if (strInput != null && !strInput.equalsIgnoreCase("")) {
			if (strInput.contains(":")) {
				String[] values = strInput.trim().split(":");
				if (values != null && values.length > 0) {
					for (String str : values) {
						m_LstUserModules.add(str.trim());
					}
				}
			} else {
				// With no colon the whole value becomes one entry, and unlike the split path it is
				// not trimmed.
				m_LstUserModules.add(strInput);
			}
		}
	}

	/**
	 * Resets the marks area to the unselected state and reloads the marks picker with the given
	 * exam names; a null list skips the reload, but the results are still hidden and the summary
	 * fields cleared.
	 */
	public void ProceedToMarks(List<String> lstValues) {
		m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
		if (lstValues != null) {
			spinnerMarksValues(lstValues);
		}
		m_lvMarks.setVisibility(View.GONE);
		ll_Att.setVisibility(View.GONE);
		m_tv_Percentage.setText("");
		m_tv_Result.setText("");
		m_tv_Rank.setText("");
		m_tv_Grade.setText("");
		m_tv_GPA.setText("");
		m_tv_Working.setText("");
		m_tv_Present.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bBack = false;
		// With the drawer open, Back only closes it and returns false without leaving; otherwise
		// the activity finishes with the same slide animation as the home button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return bBack;
			}
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			bBack = super.onKeyDown(keyCode, event);
		}
		return bBack;
	}

	@Override
	protected void onStop() {
		// Closes an open drawer before stopping, so the screen does not come back with the menu
		// still open.
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	/**
	 * Retain task in case of orientation changes.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The returned object is what the next instance receives from
		// getLastNonConfigurationInstance in initialize.
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * Set up a new task.
	 */
	public void setupTask(String[] taskParams) {
		// Reset the AsyncTaskManager.
		mAsyncTaskManager.resetTask();
		// The resources and the three-part parameter array from GetScheduleMarks are passed to the
		// new task; the case number it carries is read back in onTaskComplete.
		m_task = new KYCTask(getResources(), taskParams);
		// Create a new task.
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * @desc to fill the schedule spinner with the exam values from the web
	 *       service
	 */
	public void spinnerScheduleValues() {
		// The list is passed to the adapter directly, so names added to m_lstSpinnerValues later
		// are not picked up until this method runs again.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstSpinnerValues);
		m_autoScheduleTextview.setEnabled(true);
		m_autoScheduleTextview.setSingleLine();
		m_autoScheduleTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoScheduleTextview.setAdapter(adapter);
		// Not focusable, so a tap does not start text entry; the click listener below opens the
		// full list instead.
		m_autoScheduleTextview.setFocusable(false);
		m_autoScheduleTextview.setTypeface(m_TypeFace);
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A threshold of 100 typed characters stops filtering from opening the list while typing;
		// the list opens only through showDropDown on click.
		m_autoScheduleTextview.setThreshold(100);
		m_autoScheduleTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputManager.hideSoftInputFromWindow(m_autoScheduleTextview.getWindowToken(), 0);
				m_autoScheduleTextview.showDropDown();
			}
		});
		m_autoScheduleTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A name missing from the map gives a null ID, which is still sent as SelectedExam
				// in case 22.
				m_strSelectedExam = (String) parent.getItemAtPosition(position);
				m_strSelectedExamId = m_hshExamItems.get(m_strSelectedExam);
				// Hides the old schedule until the case 22 response shows the list again with the
				// new rows.
				m_lvSchedule.setVisibility(View.GONE);
				GetScheduleMarks(22);
			}

		});
	}

	/**
	 * @desc to fill the marks spinner with the given exam values
	 */
	public void spinnerMarksValues(List<String> m_lstValues) {
		// Rebuilds the adapter each time it is called, so switching radio buttons replaces the
		// whole list and clears any selection.
		m_autoMarksTextview.setEnabled(true);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.textView1, m_lstValues);
		m_autoMarksTextview.setSingleLine();
		m_autoMarksTextview.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoMarksTextview.setAdapter(adapter);
		m_autoMarksTextview.setFocusable(false);
		m_autoMarksTextview.setTypeface(m_TypeFace);
		m_autoMarksTextview.setText("");
		m_autoMarksTextview.setHint(getString(R.string.txt_select_exam));
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m_autoMarksTextview.setThreshold(100);
		m_autoMarksTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputManager.hideSoftInputFromWindow(m_autoMarksTextview.getWindowToken(), 0);
				m_autoMarksTextview.showDropDown();
			}
		});
		m_autoMarksTextview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Writes the same shared selection fields as the schedule picker, so the ID sent
				// with case 23 is the exam picked here last.
				m_strSelectedExam = (String) parent.getItemAtPosition(position);
				m_strSelectedExamId = m_hshExamItems.get(m_strSelectedExam);
				m_lvMarks.setVisibility(View.GONE);
				ll_Att.setVisibility(View.GONE);
				// Clears the summary before the request, so a failed or offline request leaves the
				// fields empty rather than showing the previous exam's figures.
				m_tv_Percentage.setText("");
				m_tv_Result.setText("");
				m_tv_Rank.setText("");
				m_tv_Grade.setText("");
				m_tv_GPA.setText("");
				m_tv_Working.setText("");
				m_tv_Present.setText("");

				GetScheduleMarks(23);
			}
		});

	}

	/**
	 * @param nCase
	 * @desc Used to fetch Examination Schedule/Marks from Web Service
	 */
	public void GetScheduleMarks(int nCase) {
		// When offline, only a toast is shown and nothing is requested or changed.
		boolean bOnline = NetWorkStatus.getNetWorkStatus();
		if (bOnline) {
			HashMap<String, String> params = new HashMap<String, String>();
			// Case 21 loads the exam list, case 22 loads one exam's schedule, and any other value
			// loads marks; each branch uses its own parameter key names, which are sent exactly as
			// written.
			if (nCase == 21) {
				params.put("ClassId", m_strClassId);
				params.put("PartnerID", m_strPartnerID);
				params.put("acdemicId", m_strAcademicYearID);
				// The endpoint path is appended to the SettingURL value read again at request
				// time, so an updated setting takes effect on the next call.
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "LoadScheduleExams/?";
			} else if (nCase == 22) {
				params.put("ClassId", m_strClassId);
				params.put("Section", m_strSectionId);
				params.put("PartnerID", m_strPartnerID);
				params.put("SelectedExam", m_strSelectedExamId);
				params.put("AcademicYearID", m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "ViewScheduleExams/?";
			} else {
				params.put("UserId", m_strUserName);
				params.put("ClassId", m_strClassId);
				params.put("SectionId", m_strSectionId);
				params.put("PartnerID", m_strPartnerID);
				params.put("SelectedExam", m_strSelectedExamId);
				params.put("AcademicYearID", m_strAcademicYearID);
				m_strURL = m_appSettings.getAppSetting("SettingURL") + "ViewExamMarks/?";
			}
			// The case number is sent as a string. The parameters use HashMap.toString, which
			// gives "{key=value, key=value}" with no fixed key order.
			String[] taskParams = { "" + nCase, m_strURL, params.toString() };
			setupTask(taskParams);
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

	}

	// to get parsed data from web service
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The case is read from the task that completed, which may have been retained
				// across a configuration change.
				int nCase = ((KYCTask) task).m_nCase;
				// An empty or null converted result is shown as a server problem; a non-empty
				// result that fails the JSON check is shown as raw text in the alert.
				String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
				if (strResult == null || strResult.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert", "Server Problem");
				} else if (m_appSettings.isJSONValid(strResult)) {
					JSONObject jObj = new JSONObject(strResult);
					if (nCase == 21) {
						JSONArray jArr = jObj.getJSONArray("Table");
						if (jArr != null && jArr.length() > 0) {
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject jj = jArr.getJSONObject(i);
								if (jj != null) {
									// Names are kept unique in the picker list, but the map put
									// still runs for each row, so two rows with the same name
									// leave the later row's ExaminationID in the map.
									if (!m_lstSpinnerValues.contains(jj.getString("Examination"))) {
										m_lstSpinnerValues.add(jj.getString("Examination"));
									}
									m_hshExamItems.put(jj.getString("Examination"), jj.getString("ExaminationID"));
									if (jj.has("TermId")) {
										String Str_TermId = jj.getString("TermId");
										if (Str_TermId != null && !Str_TermId.equals("")) {
											// A TermId of "3" files the exam as with-skill and
											// "-1" as without-skill; "0" puts it in neither, so it
											// shows only in the schedule picker. Non-numeric text
											// throws and ends in the catch, leaving the lists
											// partly filled.
											int term_id = Integer.parseInt(Str_TermId);
											if (term_id > 0) {
												if (!m_lstWithSkillValues.contains(jj.getString("Examination"))) {
													m_lstWithSkillValues.add(jj.getString("Examination"));
												}
											} else if (term_id < 0) {
												if (!m_lstWithoutSkillValues.contains(jj.getString("Examination"))) {
													m_lstWithoutSkillValues.add(jj.getString("Examination"));
												}
											}
										}
									}
								}
							}
						}
						// Both pickers are set up only when at least one exam arrived; the marks
						// picker starts with the without-skill list, matching the radio0 branch.
						if (m_lstSpinnerValues.size() > 0) {
							spinnerMarksValues(m_lstWithoutSkillValues);
							spinnerScheduleValues();
						}
					} else if (nCase == 22) {
						JSONArray jArr = jObj.getJSONArray("Table1");
						m_lvSchedule.setVisibility(View.VISIBLE);
						// A new adapter replaces the previous one on each selection, so rows from
						// an earlier exam are not kept.
						m_scheduleAdapter = new ScheduleListAdapter(jArr);
						m_lvSchedule.setAdapter(m_scheduleAdapter);
					} else {
						JSONArray jArr = jObj.getJSONArray("Table1");
						m_lvMarks.setVisibility(View.VISIBLE);
						ll_Att.setVisibility(View.VISIBLE);
						// Clears earlier rows first; without this, each new selection would add
						// its rows below the last exam's rows.
						m_lvMarks.removeAllViews();
						for (int i = 0; i < jArr.length(); i++) {
							LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View mLinearView = inflater.inflate(R.layout.marks_row, null);
							TextView tv1 = (TextView) mLinearView.findViewById(R.id.textView1);
							TextView tv2 = (TextView) mLinearView.findViewById(R.id.textView2);
							TextView tv3 = (TextView) mLinearView.findViewById(R.id.textView3);
							TextView tv4 = (TextView) mLinearView.findViewById(R.id.textView4);
							TextView tv5 = (TextView) mLinearView.findViewById(R.id.textView5);
							// Zero-based odd rows get the gray background, so rows 1, 3 and 5 are
							// shaded, striping the table.
							if (i % 2 == 1) {
								tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv4.setBackgroundColor(Color.parseColor("#EAEAEA"));
								tv5.setBackgroundColor(Color.parseColor("#EAEAEA"));
							}
							JSONObject jj = jArr.getJSONObject(i);
							tv1.setText(jj.getString("SubjectName"));
							tv1.setTypeface(m_TypeFace);
							tv2.setText(jj.getString("MaxMarks"));
							tv2.setTypeface(m_TypeFace);
							// If isabsent is "True", an ActualMarks of 0 or less shows "AB" and a
							// positive value such as 12 shows "12"; a non-numeric ActualMarks
							// throws inside getInt and ends in the catch. Without an isabsent key,
							// tv3 gets no text.
							if (jj.has("isabsent")) {
								String strIsAbsent = jj.getString("isabsent");
								if (strIsAbsent != null && strIsAbsent.equalsIgnoreCase("True")) {
									int ActualMarks = jj.getInt("ActualMarks");
									if (ActualMarks > 0) {
										tv3.setText(jj.getString("ActualMarks"));
									} else {
										tv3.setText("AB");
									}
								} else {
									tv3.setText(jj.getString("ActualMarks"));
								}
							}

							tv3.setTypeface(m_TypeFace);
							tv4.setText(jj.getString("Grade"));
							tv4.setTypeface(m_TypeFace);
							tv5.setText(jj.getString("GradePoint"));
							tv5.setTypeface(m_TypeFace);
							m_lvMarks.addView(mLinearView);

						} // for
						// The summary comes only from the first Table2 row; if Table2 is missing
						// or empty, the summary fields keep the empty text set when the exam was
						// picked.
						if (jObj.has("Table2")) {
							JSONArray jArr1 = jObj.getJSONArray("Table2");
							if (jArr1.length() > 0) {
								JSONObject jj = jArr1.getJSONObject(0);
								m_tv_Percentage.setText(jj.getString("Percentage"));
								m_tv_Result.setText(jj.getString("Result"));
								String strRank = jj.getString("Rank");
								// A rank of "-1" is shown as "NA"; any other value is shown as
								// sent.
								if (strRank != null && !strRank.equalsIgnoreCase("-1")) {
									m_tv_Rank.setText(strRank);
								} else {
									m_tv_Rank.setText("NA");
								}
								m_tv_Grade.setText(jj.getString("Grade"));
								m_tv_GPA.setText(jj.getString("GPA"));
								m_tv_Working.setText(jj.getString("NoOfDaysWorking"));
								m_tv_Present.setText(jj.getString("NoDaysPresent"));
							}
						}

					} // else

				} else {
					m_alert.showAlert("Alert", strResult);
				}
			} catch (Exception e) {
				System.out.println(e.toString());
				m_alert.showAlert("Alert", "Server Problem");
			}
		}
	}

	/**** Method for Setting the Height of the ListView dynamically. ****/
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Sums the measured height of each row plus the dividers between rows and gives the list
		// exactly that height; for example, 3 rows of 40 px with 2 px dividers gives 120 + 2 × 2 =
		// 124 px.
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		// Uses the list's current width with an UNSPECIFIED mode, so each row is measured without
		// a width limit; before the list is laid out its width is 0.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row view is passed back as the convert view, so one view object can be
			// measured again and again.
			view = listAdapter.getView(i, view, listView);
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/** **** used to fill values in listview **** */
	public class ScheduleListAdapter extends BaseAdapter {
		JSONArray jArr = null;

		public ScheduleListAdapter(JSONArray jArr) {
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
		public View getView(int position, View rowView, ViewGroup parent) {
			// Ignores rowView and inflates a fresh row each time, so row views are never reused.
			LayoutInflater mInflater = getLayoutInflater();
			View view = mInflater.inflate(R.layout.exam_row, null, true);
			TextView tv1 = (TextView) view.findViewById(R.id.textView1);
			TextView tv2 = (TextView) view.findViewById(R.id.textView2);
			TextView tv3 = (TextView) view.findViewById(R.id.textView3);
			if (position % 2 == 1) {
				tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
			try {
				// If a key is missing, filling stops at that field and the row is still returned
				// with whatever was set before the error.
				JSONObject jObj = jArr.getJSONObject(position);
				tv1.setText(jObj.getString("ExamDate"));
				tv1.setTypeface(m_TypeFace);
				// Joins the two times into one cell, for example "09:00 to 12:00".
				tv2.setText(jObj.getString("FromTime") + " to " + jObj.getString("ToTime"));
				tv2.setTypeface(m_TypeFace);
				tv3.setText(jObj.getString("SubjectName"));
				tv3.setTypeface(m_TypeFace);
			} catch (Exception e) {
			}
			return view;
		}
	}

	/** **** used to fill values in listview **** */
	public class MarksListAdapter extends BaseAdapter {
		JSONArray jArr = null;
		/**
		 * A field rather than a local, so it keeps the last row's value between getView calls; it
		 * is overwritten only for rows that have an isabsent key.
		 */
		String strIsAbsent = "";

		public MarksListAdapter(JSONArray jArr) {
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
		public View getView(int position, View rowView, ViewGroup parent) {
			LayoutInflater mInflater = getLayoutInflater();
			View view = mInflater.inflate(R.layout.marks_row, null, true);
			TextView tv1 = (TextView) view.findViewById(R.id.textView1);
			TextView tv2 = (TextView) view.findViewById(R.id.textView2);
			TextView tv3 = (TextView) view.findViewById(R.id.textView3);
			TextView tv4 = (TextView) view.findViewById(R.id.textView4);
			TextView tv5 = (TextView) view.findViewById(R.id.textView5);
			try {

				JSONObject jObj = jArr.getJSONObject(position);

				// "Mathematics" in any letter case is shown as "Maths"; every other subject name
				// is shown unchanged.
				if (jObj.getString("SubjectName") != null && jObj.getString("SubjectName").equalsIgnoreCase("Mathematics")) {
					tv1.setText("Maths");
				} else {
					tv1.setText(jObj.getString("SubjectName"));
				}
				tv1.setTypeface(m_TypeFace);
				tv2.setText(jObj.getString("MaxMarks"));
				tv2.setTypeface(m_TypeFace);
				if (jObj.has("isabsent")) {
					strIsAbsent = jObj.getString("isabsent");
					if (strIsAbsent != null && strIsAbsent.equalsIgnoreCase("True")) {
						// Same rule as the case 23 loop: an absent student with marks of 0 or less
						// shows "AB", and otherwise the sent marks are shown.
						int ActualMarks = jObj.getInt("ActualMarks");
						if (ActualMarks > 0) {
							tv3.setText(jObj.getString("ActualMarks"));
						} else {
							tv3.setText("AB");
						}
					} else {
						tv3.setText(jObj.getString("ActualMarks"));
					}
				}

				tv3.setTypeface(m_TypeFace);
				tv4.setText(jObj.getString("Grade"));
				tv4.setTypeface(m_TypeFace);
				tv5.setText(jObj.getString("GradePoint"));
				tv5.setTypeface(m_TypeFace);

			} catch (Exception e) {
			}
			return view;
		}
	}
}
