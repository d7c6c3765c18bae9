package com.zenvotec.vivekananda;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrazo.shared.CalendarListener;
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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Attendance calendar screen: it reads the academic year's From and To dates from app settings,
 * shows a swipeable month calendar bounded by them, requests each displayed month's attendance
 * from the server, colours each day by its type and shows present, absent and holiday totals.
 */
@SuppressLint("SimpleDateFormat")
public class Attendance1 extends FragmentActivity implements ITaskCompleteListener {
	private CalendarFragment caldroidFragment;
	private CalendarFragment dialogCaldroidFragment;
	/**
	 * Keyed by the two-digit day ("01" to "31") of the shown month; each inner map holds that
	 * day's row with every key suffixed by the same day, e.g. "Date05" and "Type05".
	 */
	HashMap<String, HashMap<String, String>> datesList;
	private HashMap<String, String> hshMap;
	private DrawerGarment mDrawerGarment;
	Resources resources;
	AlertClass m_alert;
	KYCTask m_task;
	AsyncTaskManager mAsyncTaskManager = null;
	AppSettings m_appSettings;
	String m_strURL;
	private String m_strAcademicYearID;
	private String m_strPartnerID;
	private String m_strUserName;
	List<String> m_LstUserModules;
	Calendar myCal = null;
	/**
	 * Only iDay starts at 1; iMonth is zero-based like Calendar.MONTH, while the calendar fragment
	 * reports one-based months.
	 */
	int iMonth, iYear, iDay = 1;
	TextView m_tvPresent, m_tvAbscent, m_tvHoliday;
	int daysInMonth, nCurrentMonth, nCurrentYear;
	Typeface m_TypeFace;
	Date m_FromDate, m_ToDate, m_CurrentDate;
	String m_strToDate = "", m_strFromDate = "", m_strCurrentDate = "";
	int nToDay, nToMonth, nToYear, nFromDay, nFromMonth, nFromYear;
	/**
	 * Tallies filled by setCustomResourceForDates1; callers reset them to zero before each month
	 * is coloured.
	 */
	int m_nPresentCount = 0, m_nAbscentCount = 0, m_nHolidayCount = 0;
	/**
	 * Maps each server row's trimmed "Date" text to its "Reason"; rebuilt on every task result and
	 * read when a date is tapped.
	 */
	HashMap<String, String> m_hshHolidaysMap;
	/**
	 * Caches datesList per zero-based month key; only the first result for a month is stored.
	 */
	HashMap<String, HashMap<String, HashMap<String, String>>> m_hshAllItems;
	/**
	 * Short names build "dd MMM yyyy" strings that convertStringToDate parses with an English
	 * locale.
	 */
	String[] months1 = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };
	/**
	 * Full names are used for month titles and for the synthetic dates built in both LoadList
	 * methods.
	 */
	String[] months = { "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY",
			"JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER",
			"DECEMBER" };

	/**
	 * Walks days 1 to daysInMonth, looks up each padded day in datesList, parses its date text and
	 * sets a background by type: H yellow (holiday), A brown (absent), P green (present), any
	 * other value the title colour. Days missing from datesList stay uncoloured and uncounted.
	 * Parsing accepts the full month names from LoadList because SimpleDateFormat reads both short
	 * and long month text.
	 */
	private void setCustomResourceForDates1() {
		final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
		Date date = null;
		for (int i = 1; i <= daysInMonth; i++) {

			if (caldroidFragment != null) {
				String strKey = "";
				if (i < 10)
					strKey = "0" + i;
				else
					strKey = "" + i;
				// Two-digit keys match both the server rows, keyed by the first two characters of
				// "Date", and the LoadList entries.
				HashMap<String, String> hshLst = datesList.get("" + strKey);
				if (hshLst != null) {
					String strDate = hshLst.get("Date" + strKey);
					try {
						date = formatter.parse(strDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (hshLst.get("Type" + strKey).equalsIgnoreCase("H")) {
						++m_nHolidayCount;
						caldroidFragment.setBackgroundResourceForDate(
								R.color.lightyellow, date);
					} else if (hshLst.get("Type" + strKey)
							.equalsIgnoreCase("A")) {
						++m_nAbscentCount;
						caldroidFragment.setBackgroundResourceForDate(
								R.color.lightbrown, date);
					} else if (hshLst.get("Type" + strKey)
							.equalsIgnoreCase("P")) {
						++m_nPresentCount;
						caldroidFragment.setBackgroundResourceForDate(
								R.color.lightgreen, date);
					} else {
						caldroidFragment.setBackgroundResourceForDate(
								R.color.titletextcolor, date);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance);

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.attendance));
		resources = getResources();
		m_hshAllItems = new HashMap<String, HashMap<String, HashMap<String, String>>>();
		// Results of tasks started through this manager come back to onTaskComplete, since this
		// activity is passed as the listener.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Handle any KYCTask from onRetainNonConfigurationInstance
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);

		m_tvPresent = (TextView) findViewById(R.id.tv_present);
		m_tvAbscent = (TextView) findViewById(R.id.tv_abscent);
		m_tvHoliday = (TextView) findViewById(R.id.tv_holiday);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strAcademicYearID = m_appSettings.getAppSetting("AcademicYearID");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strURL = m_strURL + "LoadAttendance1/?" + "UserId=" + m_strUserName
				+ "&PartnerID=" + m_strPartnerID + "&acdemicId="
				+ m_strAcademicYearID + "&Month=" + "05" + "&Year=" + "2015";
		m_strToDate = m_appSettings.getAppSetting("ToDate");
		m_strFromDate = m_appSettings.getAppSetting("FromDate");
		// Both dates are expected as "dd MMM yyyy"; InitializeValues then splits them into the
		// numeric day, month and year fields used by onChangeMonth and onTaskComplete.
		m_FromDate = convertStringToDate(m_strFromDate);
		m_ToDate = convertStringToDate(m_strToDate);
		InitializeValues();

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		// Module 0 gets the full menu from the user's module list plus account and logout; module
		// 6 gets events, attendance, account and logout; any other value gets events, fee
		// management and logout.
		int nModule = m_appSettings.getModule("MODULE");
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		m_LstUserModules = new ArrayList<String>();
		// Needs m_LstUserModules to be non-null, which is why the list is created on the line
		// above.
		getUserModules();
		if (m_LstUserModules != null) {
			if (nModule == 0) {
				if (m_LstUserModules.contains("Alerts")) {
					strMenuItems.add(getString(R.string.txt_dash_al));
					menuIcons.add((R.drawable.alerts_ic));
				}
				if (m_LstUserModules.contains("Home Work")) {
					strMenuItems.add(getString(R.string.txt_dash_hw));
					menuIcons.add((R.drawable.home_work_ic));
				}
				if (m_LstUserModules.contains("Fee Details")) {
					strMenuItems.add(getString(R.string.txt_dash_fd));
					menuIcons.add((R.drawable.fee_ic));
				}
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add((R.drawable.events_ic));
				}
				if (m_LstUserModules.contains("Attendance")) {
					strMenuItems.add(getString(R.string.txt_dash_at));
					menuIcons.add((R.drawable.attendance_ic));
				}
				if (m_LstUserModules.contains("Time Table")) {
					strMenuItems.add(getString(R.string.txt_dash_tt));
					menuIcons.add((R.drawable.time_table_ic));
				}
				if (m_LstUserModules.contains("Examination")) {
					strMenuItems.add(getString(R.string.txt_dash_ex));
					menuIcons.add((R.drawable.exams_ic));
				}

				if (m_LstUserModules.contains("Feed Back")) {
					strMenuItems.add(getString(R.string.txt_dash_fb));
					menuIcons.add((R.drawable.feedback_ic));
				}
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add((R.drawable.my_account_ic));
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add((R.drawable.logout_ic));
			} else if (nModule == 6) {
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add((R.drawable.events_ic));
				}
				if (m_LstUserModules.contains("Attendance")) {
					strMenuItems.add(getString(R.string.txt_dash_sat));
					menuIcons.add((R.drawable.attendance_ic));
				}

				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add((R.drawable.my_account_ic));
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add((R.drawable.logout_ic));
			} else {
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add((R.drawable.events_ic));
				}
				if (m_LstUserModules.contains("Fee Management")) {
					strMenuItems.add(getString(R.string.txt_dash_fm));
					menuIcons.add((R.drawable.fee_ic));
				}
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add((R.drawable.logout_ic));
			}

		}
		listView_slider.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, strMenuItems, menuIcons));
		// The attendance label passed here identifies this screen to the shared menu click
		// handler.
		listView_slider.setOnItemClickListener(new ClickItemListener(this,
				false, mDrawerGarment, 1,getString(R.string.txt_dash_at)));

		View headerxml = (View) findViewById(R.id.tabBar);
		ViewGroup tabBar = (ViewGroup) headerxml.findViewById(R.id.header);
		ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);
		TextView tv_menu = (TextView) findViewById(R.id.options);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		tv_menu.setTypeface(m_TypeFace);
		tv_title.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView) findViewById(R.id.home);
		// Home leaves the screen with the same slide animation as the back key.
		iv_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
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

		datesList = new HashMap<String, HashMap<String, String>>();
		final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
		caldroidFragment = new CalendarFragment();
		// After recreation the fragment restores its own month and settings from the key written
		// by onSaveInstanceState; otherwise it starts on today's month, passed one-based.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			caldroidFragment.setArguments(args);
		}
		// Splitting today's "dd MM yyyy" text gives the zero-based month and year; nCurrentMonth
		// and nCurrentYear keep this snapshot so LoadList can tell past, current and future months
		// apart.
		Date d = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy");
		String s = sdf.format(d);
		String[] dd = s.split(" ");
		iYear = Integer.parseInt(dd[2]);
		iMonth = Integer.parseInt(dd[1]) - 1;
		nCurrentMonth = Integer.parseInt(dd[1]) - 1;
		nCurrentYear = Integer.parseInt(dd[2]);
		myCal = new GregorianCalendar(iYear, iMonth, iDay);
		daysInMonth = myCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();
		final CalendarListener listener = new CalendarListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// A reason alert is shown only when the tapped date, formatted as "dd MMM yyyy" in
				// the default locale, exactly matches a server "Date" key and its reason is
				// non-empty.
				String strReason = m_hshHolidaysMap != null
						? m_hshHolidaysMap.get(formatter.format(date)) : null;
				if (m_hshHolidaysMap != null
						&& m_hshHolidaysMap.containsKey(formatter.format(date))) {
					if (strReason != null && !strReason.equalsIgnoreCase("")) {
						m_alert.showAlert("", strReason);
					}
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {

				// The fragment's month is one-based, so it is shifted to match iMonth and the
				// months arrays.
				iYear = year;
				iMonth = month - 1;
				m_nPresentCount = 0;
				m_nAbscentCount = 0;
				m_nHolidayCount = 0;
				String str = String.format(resources.getString(R.string.txt_p),
						"" + m_nPresentCount);
				m_tvPresent.setText(str);
				str = String.format(resources.getString(R.string.txt_a), ""
						+ m_nAbscentCount);
				m_tvAbscent.setText(str);
				str = String.format(resources.getString(R.string.txt_h), ""
						+ m_nHolidayCount);
				m_tvHoliday.setText(str);
				// The range check starts from day 1 of the new month, but in the From or To month
				// it uses that date's own day instead, e.g. a From date on day 15 turns the test
				// date into day 15, so the boundary months compare equal rather than falling
				// outside the range.
				m_strCurrentDate = "01" + " " + months1[month - 1] + " " + year;
				Date current = convertStringToDate(m_strCurrentDate);
				if (current.getMonth() == m_FromDate.getMonth()
						&& current.getYear() == m_FromDate.getYear()) {
					m_strCurrentDate = DayFromDate(m_strFromDate) + " "
							+ months1[month - 1] + " " + year;
					current = convertStringToDate(m_strCurrentDate);
				}
				if (current.getMonth() == m_ToDate.getMonth()
						&& current.getYear() == m_ToDate.getYear()) {
					m_strCurrentDate = DayFromDate(m_strToDate) + " "
							+ months1[month - 1] + " " + year;
					current = convertStringToDate(m_strCurrentDate);
				}

				// Outside the academic year the title is reset to the boundary month and an alert
				// shown, and no request is sent; inside it the new month's attendance is fetched,
				// or a toast reports no network.
				if (current.compareTo(m_ToDate) > 0) {
					String strMonth = months[m_ToDate.getMonth()] + ' '
							+ nToYear;
					caldroidFragment.refreshMonthTitleTextView(strMonth,
							m_TypeFace);
					m_alert.showAlert("",
							"Oops!"+" Present Date Out of Academic year");
				} else if (current.compareTo(m_FromDate) < 0) {
					String strMonth = months[m_FromDate.getMonth()] + ' '
							+ nFromYear;
					caldroidFragment.refreshMonthTitleTextView(strMonth,
							m_TypeFace);
					m_alert.showAlert("",
							"Oops!"+" Present Date Out of Academic year");
				} else {
					String strMonth = months[month - 1] + ' ' + iYear;
					caldroidFragment.refreshMonthTitleTextView(strMonth,
							m_TypeFace);

					if (NetWorkStatus.getNetWorkStatus())
						AttendanceDetails(String.valueOf(month),
								String.valueOf(year));
					else
						ShowToast(getString(R.string.netwrk_alert));

				}

			}

			@Override
			public void onLongClickDate(Date date, View view) {

			}

			@Override
			public void onCaldroidViewCreated() {

			}

		};
		caldroidFragment.setCaldroidListener(listener);
		// Limits the selectable range to the academic year parsed in onCreate.
		caldroidFragment.setMaxDate(m_ToDate);
		caldroidFragment.setMinDate(m_FromDate);

	}

	@Override
	protected void onStop() {
		// Closing the drawer here means the screen never comes back with it left open.
		if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
			mDrawerGarment.closeDrawer();
		}
		super.onStop();
	}

	/*
	 * Get the user modules
	 */
	public void getUserModules() {

		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}

		// Modules are saved per user as one colon-separated string; each part is trimmed, while a
		// string without a colon is added whole, untrimmed. A null or empty setting leaves the
		// list empty.
		String strInput = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (strInput != null && !strInput.equalsIgnoreCase("")) {
			if (strInput.contains(":")) {
				String[] values = strInput.trim().split(":");
				if (values != null && values.length > 0) {
					for (String str : values) {
						m_LstUserModules.add(str.trim());
					}
				}
			} else {
				m_LstUserModules.add(strInput);
			}
		}
	}

	/*
	 * Splits the From and To dates into day, month and year
	 */

	public void InitializeValues() {
		// Formatting as "dd MM yyyy" and splitting gives numeric parts; months are shifted to
		// zero-based to compare with iMonth. A null date leaves its three fields at 0.
		if (m_FromDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy");
			String s = sdf.format(m_FromDate);
			String[] dd = s.split(" ");
			if (dd.length > 2) {
				nFromDay = Integer.parseInt(dd[0]);
				nFromMonth = Integer.parseInt(dd[1]) - 1;
				nFromYear = Integer.parseInt(dd[2]);
			}

		}
		if (m_ToDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy");
			String s = sdf.format(m_ToDate);
			String[] dd = s.split(" ");
			if (dd.length > 2) {
				nToDay = Integer.parseInt(dd[0]);
				nToMonth = Integer.parseInt(dd[1]) - 1;
				nToYear = Integer.parseInt(dd[2]);
			}

		}

	}

	/*
	 * To get the day of the month from string date
	 */

	public String DayFromDate(String dateString) {
		// Returns the first space-separated token, e.g. "07 Mar 2016" gives "07"; null or empty
		// input gives "0".
		String dd = "0";
		if (dateString != null && dateString.length() > 0) {
			dd = dateString.split(" ")[0].toString();
		}
		return dd;

	}

	/*
	 * To convert string date to date
	 */

	public Date convertStringToDate(String dateString) {
		Date date = null;
		// Returns null when the text does not parse; the exception is only printed.
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		try {
			date = df.parse(dateString);
		} catch (Exception ex) {
			System.out.println(ex);
		}
		return date;
	}

	/*
	 * To request the attendance based on user id, partner id, academic year id
	 * and month, year
	 */

	public void AttendanceDetails(String nMonth, String nYear) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId", m_strUserName);
		params.put("PartnerID", m_strPartnerID);
		params.put("acdemicId", m_strAcademicYearID);
		params.put("Month", nMonth);
		params.put("Year", nYear);
		// The first element is the case code that onTaskComplete switches on (13); the parameters
		// travel as HashMap.toString text, "{key=value, ...}", whose entry order is not fixed.
		String[] strArr = { "13",
				m_appSettings.getAppSetting("SettingURL") + "LoadAttendance/?",
				params.toString() };
		setupTask(strArr);
	}

	/*
	 * To call the asynctask to get the output from webservice
	 */
	public void setupTask(String[] strArr) {
		// Resets any earlier task before a new one is installed, so only the latest request is
		// tracked.
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the drawer open, back only closes it and returns false; otherwise the screen
			// finishes with the slide animation before the default handling runs. Other keys
			// return false without reaching super.
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return bBack;
			}
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			bBack = super.onKeyDown(keyCode, event);
		}
		return bBack;
	}

	/*
	 * For displaying calendar from year
	 */

	public void LoadList() {
		// Adds a synthetic entry for every day the server did not return: days up to iDay get "P",
		// later days "L". iDay is the whole month for past months, today's date for the current
		// month, and 0 for future months. Example: viewing the current 30-day month on day 12
		// fills days 1 to 12 with "P" and 13 to 30 with "L", skipping days already keyed by server
		// rows.
		final Calendar cal = Calendar.getInstance();
		iDay = 1;
		Calendar mycal = new GregorianCalendar(iYear, iMonth, iDay);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (iYear == nCurrentYear) {
			if (iMonth < nCurrentMonth) {
				iDay = daysInMonth;
			} else if (iMonth == nCurrentMonth) {
				iDay = cal.get(Calendar.DATE);
			} else if (iMonth > nCurrentMonth) {
				iDay = 0;
			}

		} else if (iYear < nCurrentYear) {

			iDay = daysInMonth;
		} else
			iDay = 0;

		for (int i = 1; i <= daysInMonth; i++) {

			String strKey = "";
			if (i < 10)
				strKey = "0" + i;
			else
				strKey = "" + i;

			HashMap<String, String> map = new HashMap<String, String>();

			String strDate = strKey + " " + months[iMonth] + " " + iYear;
			map.put("Date" + strKey, "" + strDate);
			if (i <= iDay)
				map.put("Type" + strKey, "P");
			else
				map.put("Type" + strKey, "L");

			// Server rows win: an existing key is never overwritten.
			if (!datesList.containsKey(strKey)) {
				datesList.put(strKey, map);
			}
		}
	}

	/*
	 * To display from and todate list in calendar
	 */

	public void LoadList(int fromDay, int toDay) {

		// Same filling as LoadList(), but only within one side of the range: a fromDay other than
		// -1 adds days from fromDay onward, otherwise a toDay other than -1 adds days up to toDay.
		// Example: fromDay 10 adds days 10 to the month's end, so days 1 to 9 stay absent and
		// uncoloured; with both -1 nothing is added. Past and future here are judged mainly by
		// month, with the year checked only for later months.
		iDay = 1;
		final Calendar cal = Calendar.getInstance();
		Calendar mycal = new GregorianCalendar(iYear, iMonth, iDay);
		daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (iMonth < nCurrentMonth) {
			iDay = daysInMonth;
		} else if (iMonth == nCurrentMonth) {
			iDay = cal.get(Calendar.DATE);
		} else if (iMonth > nCurrentMonth && iYear < nCurrentYear) {

			iDay = daysInMonth;
		} else if (iMonth > nCurrentMonth)

			iDay = 0;
		for (int i = 1; i <= daysInMonth; i++) {

			String strKey = "";
			if (i < 10)
				strKey = "0" + i;
			else
				strKey = "" + i;

			HashMap<String, String> map = new HashMap<String, String>();

			String strDate = strKey + " " + months[iMonth] + " " + iYear;
			map.put("Date" + strKey, "" + strDate);
			if (i <= iDay)
				map.put("Type" + strKey, "P");
			else
				map.put("Type" + strKey, "L");

			if (!datesList.containsKey(strKey)) {
				if (fromDay != -1 && i >= fromDay)
					datesList.put(strKey, map);
				else if (toDay != -1 && i <= toDay)
					datesList.put(strKey, map);
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Calendar state goes under the same keys that onCreate restores from.
		super.onSaveInstanceState(outState);
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}

		if (dialogCaldroidFragment != null) {
			dialogCaldroidFragment.saveStatesToKey(outState,
					"DIALOG_CALDROID_SAVED_STATE");
		}
	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {

		// A cancelled task only shows a toast and leaves the calendar and totals as they were.
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
			return;
		}
		int nCase;
		try {
			nCase = ((KYCTask) task).m_nCase;
			// A new holiday map is made for each result, so reasons from the previous month are
			// dropped.
			m_hshHolidaysMap = new HashMap<String, String>();

			String strResult1 = task.get().toString();
			strResult1 = m_appSettings.convertStandardJSONString(strResult1);
			// An empty normalized response shows a server alert; valid JSON is parsed by case; any
			// other text is shown to the user as the alert message.
			if (strResult1 == null
					|| strResult1.equalsIgnoreCase("")) {
				m_alert.showAlert("Alert", "Server Problem");
			} else if (m_appSettings.isJSONValid(strResult1)) {
				JSONObject jObj = null;
				jObj = new JSONObject(strResult1);

				switch (nCase) {
				case 13:
					// Counters and datesList are cleared so the month is rebuilt only from this
					// response and the LoadList fill.
					m_nPresentCount = 0;
					m_nAbscentCount = 0;
					m_nHolidayCount = 0;
					JSONArray jArr = jObj.getJSONArray("Table");
					if (!datesList.isEmpty())
						datesList.clear();

					for (int i = 0; i < jArr.length(); i++) {
						JSONObject jsonObj = jArr.getJSONObject(i);
						// A row whose "Date" is "05 ..." is stored under key "05" with suffixed
						// entries such as "Type05", the shape setCustomResourceForDates1 reads.
						hshMap = new HashMap<String, String>();
						@SuppressWarnings("rawtypes")
						Iterator itr = jsonObj.keys();
						String strDK = "";
						while (itr.hasNext()) {
							String key = (String) itr.next();
							String value = jsonObj.getString(key);

							// The day part of the date suffixes every key of the row
							if (key.equalsIgnoreCase("Date")) {
								if (value != null && !value.equalsIgnoreCase("")) {
									strDK = value.substring(0, 2);
								}
							}
							hshMap.put(key + strDK, value);
						}

						// Each row must contain "Date" and "Reason"; if either is missing
						// getString throws, the outer catch prints it, and the remaining rows and
						// the redraw are skipped.
						m_hshHolidaysMap.put(jsonObj.getString("Date").trim(),
								jsonObj.getString("Reason"));

						datesList.put("" + strDK, hshMap);
					}

					// The from-month fills only days on or after the from day. A
					// to-month in the current year fills only days up to the to day. Any other
					// month is filled whole.
					if (iMonth == nFromMonth && iYear == nFromYear) {
						LoadList(nFromDay, -1);
					} else if (iMonth == nToMonth && iYear == nCurrentYear) {
						LoadList(-1, nToDay);
					} else {
						LoadList();
					}
					// Colouring must follow the LoadList fill so the synthetic days are counted
					// too, and the labels are set only after the counts are complete.
					setCustomResourceForDates1();
					if (m_hshAllItems != null
							&& !m_hshAllItems.containsKey("" + iMonth)) {
						m_hshAllItems.put("" + iMonth, datesList);
					}

					String str = String.format(
							resources.getString(R.string.txt_p), ""
									+ m_nPresentCount);
					m_tvPresent.setText(str);
					str = String.format(resources.getString(R.string.txt_a), ""
							+ m_nAbscentCount);
					m_tvAbscent.setText(str);
					str = String.format(resources.getString(R.string.txt_h), ""
							+ m_nHolidayCount);
					m_tvHoliday.setText(str);
					// Redraws the grid so the backgrounds set above take effect.
					caldroidFragment.refreshView();
					break;

				}
			} else {
				// For non-JSON replies the labels show the counts as they stand, zero after a
				// month change, before the raw reply is shown.
				String str = String.format(resources.getString(R.string.txt_p),
						"" + m_nPresentCount);
				m_tvPresent.setText(str);
				str = String.format(resources.getString(R.string.txt_a), ""
						+ m_nAbscentCount);
				m_tvAbscent.setText(str);
				str = String.format(resources.getString(R.string.txt_h), ""
						+ m_nHolidayCount);
				m_tvHoliday.setText(str);

				m_alert.showAlert("Alert", strResult1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * To show the toast message
	 */
	public void ShowToast(String strMsg) {
		// Uses a short toast with the activity as context.
		Toast.makeText(Attendance1.this, strMsg, Toast.LENGTH_SHORT).show();
	}
}
