/*
 * Shows a user's attendance month by month on a calendar fragment, limited to the academic year's
 * from and to dates read from app settings. onCreate builds the side menu from the user's module
 * list, sets up the calendar and its listener, and derives today's month and year. Each month
 * change resets the counters, checks the month against the academic range and, when it is inside,
 * requests attendance through AsyncTaskManager with case code 13. onTaskComplete parses the
 * response into datesList, keyed by two-digit day. LoadList then fills the days the server left
 * out, and setCustomResourceForDates1 colours each day and counts presents, absences and holidays
 * for the three summary TextViews. Holiday reasons are kept per date so that tapping a day can
 * show them.
 */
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
 * Implements ITaskCompleteListener so that the AsyncTaskManager created in onCreate can report
 * each finished request back through onTaskComplete.
 */
@SuppressLint("SimpleDateFormat")
public class Attendance extends FragmentActivity implements ITaskCompleteListener{
	
	//for calendar
	private CalendarFragment caldroidFragment;
	private CalendarFragment dialogCaldroidFragment;
	Date m_CurrentDate;
	/**
	 * Academic year bounds, parsed from the FromDate and ToDate settings with convertStringToDate;
	 * either one is null when its setting does not parse as "dd MMM yyyy".
	 */
	Date m_FromDate;
	Date m_ToDate;
	/**
	 * Filled by getUserModules; the names in it decide which optional entries the side menu shows.
	 */
	List<String> m_LstUserModules;
		//this hash map is used to display the reason for a holiday the user selects
		HashMap<String, String> m_hshHolidaysMap;
		
		//below property is used for side menu entries
		private DrawerGarment mDrawerGarment;
		
		String m_strURL;
		KYCTask m_task;
		/**
		 * Rebuilt for the shown month by setCustomResourceForDates1, which only increments them,
		 * so every path that recolours a month sets them back to zero first.
		 */
		int m_nPresentCount = 0;
		int m_nAbscentCount = 0;
		int m_nHolidayCount = 0;
		private HashMap<String,String> hshMap;
		/**
		 * Maps a two-digit day key such as "05" to that day's fields, whose keys carry the same
		 * suffix, for example "Date05" and "Type05".
		 */
		HashMap<String,HashMap<String,String>> datesList;
		/**
		 * Keyed by the zero-based month index as a string; because of the containsKey check in
		 * onTaskComplete, only the first response seen for a month is stored.
		 */
		HashMap<String,HashMap<String,HashMap<String,String>>> m_hshAllItems;
		AppSettings m_appSettings;
		private String m_strAcademicYearID,m_strPartnerID,m_strUserName;
		Typeface m_TypeFace;
		AlertClass m_alert;
		Resources resources;
		/**
		    * AsyncTaskManager handles an AsyncTask for us.
		    */
		AsyncTaskManager mAsyncTaskManager = null;
		Calendar myCal = null;
		/**
		 * daysInMonth, iDay, iMonth and iYear describe the month on screen; iMonth is zero-based
		 * like Calendar.MONTH, and LoadList reuses iDay as the last day to mark as present.
		 */
		int daysInMonth; // number of days we're going to graph out
		int iDay = 1;
		int iMonth;
		int iYear;
		TextView m_tvPresent;
		TextView m_tvAbscent;
		TextView m_tvHoliday;
		/**
		 * Today's month (zero-based) and year, set once in onCreate; LoadList compares the shown
		 * month against them.
		 */
		int nCurrentMonth;
		int nCurrentYear;
		/**
		 * Day, zero-based month and year of the academic bounds, filled by InitializeValues.
		 */
		int nFromMonth,nToMonth,nFromYear,nToYear,nFromDay,nToDay;
		String m_strToDate = "";
		String m_strFromDate = "";
		String m_strCurrentDate = "";
		/**
		 * months1 builds the English "dd MMM yyyy" strings that convertStringToDate parses, while
		 * months supplies the calendar titles and the date text that LoadList stores.
		 */
		String months1[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
		  "Sep", "Oct", "Nov", "Dec"};
		String months[] = { "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST",
		  "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
			
		
		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
		    // Android requires the window feature to be requested before setContentView is called.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.attendance);
		    
		    TextView tv_title = (TextView) findViewById(R.id.title);
			tv_title.setText(getString(R.string.attendance));
			resources =getResources();
			m_hshAllItems = new HashMap<String,HashMap<String,HashMap<String,String>>>();
		    
		  //create async task manager to continue thread
			mAsyncTaskManager = new AsyncTaskManager(this,this);
			// Hands the object retained by the previous instance to the manager, so a request
			// started before a configuration change can still report to this activity.
			mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
			m_alert = new AlertClass(this);
			m_appSettings = new AppSettings(this);
			m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light_1.ttf");
			//we have to set type face for below items
			    m_tvPresent = (TextView)findViewById(R.id.tv_present);
			    m_tvPresent.setTypeface(m_TypeFace);
			    m_tvAbscent = (TextView)findViewById(R.id.tv_abscent);
			    m_tvAbscent.setTypeface(m_TypeFace);
			    m_tvHoliday = (TextView)findViewById(R.id.tv_holiday);
			    m_tvHoliday.setTypeface(m_TypeFace);
			
			    // get the essential details for api call
			    m_strURL = m_appSettings.getAppSetting("SettingURL");
				m_strAcademicYearID=m_appSettings.getAppSetting("AcademicYearID");
				m_strPartnerID=m_appSettings.getAppSetting("PartnerID");
				m_strUserName = m_appSettings.getAppSetting("USERNAME");
				m_strURL = m_strURL + "LoadAttendance1/?"+"UserId="+m_strUserName+"&PartnerID="+m_strPartnerID +"&acdemicId="+m_strAcademicYearID+ "&Month="+ "05"+"&Year="+"2015" ;
				m_strToDate = m_appSettings.getAppSetting("ToDate");
				m_strFromDate =  m_appSettings.getAppSetting("FromDate");
				// Both bounds must be parsed before InitializeValues runs, because it splits them
				// into the nFrom and nTo fields.
				m_FromDate = convertStringToDate(m_strFromDate);
				m_ToDate = convertStringToDate(m_strToDate);
			    InitializeValues();
			    
			  //side menu items section
				mDrawerGarment = new DrawerGarment(this,
						R.layout.menuslide);
				ListView listView_slider = (ListView)findViewById(R.id.list1);
				// The module code picks one of three menu layouts (0, 6, or any other value);
				// within each branch, an entry appears only if its module name is in the user's
				// list.
				int nModule = m_appSettings.getModule("MODULE");
				List<String> strMenuItems = new ArrayList<String>();
				List<Integer> menuIcons = new ArrayList<Integer>();
				m_LstUserModules = new ArrayList<String>();
				getUserModules();
				// strMenuItems and menuIcons are parallel lists that ImageAndTextAdapter pairs by
				// index, so every add to one must be matched by an add to the other.
				if(m_LstUserModules != null){
				if(nModule == 0){
					if(m_LstUserModules.contains("Alerts")){
						strMenuItems.add(getString(R.string.txt_dash_al));
						menuIcons.add(R.drawable.alerts_ic);
					}
					if(m_LstUserModules.contains("Home Work")){
						strMenuItems.add(getString(R.string.txt_dash_hw));
						menuIcons.add(R.drawable.home_work_ic);
					}
					if(m_LstUserModules.contains("Fee Details")){
						strMenuItems.add(getString(R.string.txt_dash_fd));
						menuIcons.add(R.drawable.fee_ic);
					}
					if(m_LstUserModules.contains("Events")){
						strMenuItems.add(getString(R.string.txt_dash_ev));
						menuIcons.add(R.drawable.events_ic);
					}
					if(m_LstUserModules.contains("Attendance")){
						strMenuItems.add(getString(R.string.txt_dash_at));
						menuIcons.add(R.drawable.attendance_ic);
					}
					if(m_LstUserModules.contains("Time Table")){
						strMenuItems.add(getString(R.string.txt_dash_tt));
						menuIcons.add(R.drawable.time_table_ic);
					}
					if(m_LstUserModules.contains("Examination")){
						strMenuItems.add(getString(R.string.txt_dash_ex));
						menuIcons.add(R.drawable.exams_ic);
					}
					if(m_LstUserModules.contains("Feed Back")){
						strMenuItems.add(getString(R.string.txt_dash_fb));
						menuIcons.add(R.drawable.feedback_ic);
					}
					// These entries are added regardless of the module list, after the optional
					// ones.
					strMenuItems.add(getString(R.string.txt_dash_ma));
					menuIcons.add(R.drawable.my_account_ic);
					strMenuItems.add(getString(R.string.transport));
					menuIcons.add(R.drawable.transport_32x32);
					strMenuItems.add(getString(R.string.txt_dash_lg));
					menuIcons.add(R.drawable.logout_ic);
				}else if(nModule == 6){
					//we have to add below items
					if(m_LstUserModules.contains("Events")){
						strMenuItems.add(getString(R.string.txt_dash_ev));
						menuIcons.add(R.drawable.events_ic);
					}
					if(m_LstUserModules.contains("Attendance")){
						strMenuItems.add(getString(R.string.txt_dash_sat));
						menuIcons.add(R.drawable.attendance_ic);
					}
					strMenuItems.add(getString(R.string.txt_dash_ma));
					menuIcons.add(R.drawable.my_account_ic);
					strMenuItems.add(getString(R.string.txt_dash_lg));
					menuIcons.add(R.drawable.logout_ic);
				}else{
					if(m_LstUserModules.contains("Events")){
						strMenuItems.add(getString(R.string.txt_dash_ev));
						menuIcons.add(R.drawable.events_ic);
					}
					if(m_LstUserModules.contains("Fee Management")){
						strMenuItems.add(getString(R.string.txt_dash_fm));
						menuIcons.add(R.drawable.fee_ic);
					}
					strMenuItems.add(getString(R.string.transport));
					menuIcons.add(R.drawable.transport_32x32);
					strMenuItems.add(getString(R.string.txt_dash_lg));
					menuIcons.add(R.drawable.logout_ic);
				}
				}
				
				ImageAndTextAdapter adapter = new ImageAndTextAdapter(this, R.layout.custom_listview, strMenuItems, menuIcons);
				listView_slider.setAdapter(adapter);
				listView_slider.setOnItemClickListener(new ClickItemListener(this,false,mDrawerGarment,1,getString(R.string.txt_dash_at))
				);
				
				View headerxml = findViewById(R.id.tabBar);
		        ViewGroup tabBar = (ViewGroup) headerxml.findViewById(R.id.header);
		        ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);
		        TextView tv_menu = (TextView) findViewById(R.id.options);
		        tv_menu.setTypeface(m_TypeFace);
		        
		        tv_title.setTypeface(m_TypeFace);
		        ImageView iv_home = (ImageView) findViewById(R.id.home);
		        // Tapping the home icon leaves the screen with the same slide animation that the
		        // back key uses.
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
		    
			//here initialization of calendar fragment
			datesList = new HashMap<String,HashMap<String,String>>();
			   
				    // The holiday lookup in onSelectDate finds a reason only when the server's
				    // trimmed Date strings use this same "dd MMM yyyy" pattern.
				    final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
				     caldroidFragment = new CalendarFragment();

		            // Setup arguments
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
		            // Formats today as "dd MM yyyy" and splits it into numbers; for example, "07
		            // 03 2015" gives iYear 2015 and a zero-based iMonth of 2.
		            Date d = Calendar.getInstance().getTime();
		            SimpleDateFormat df = new SimpleDateFormat("dd MM yyyy");
		            String formattedDate = df.format(d);
		            String[] dd = formattedDate.split(" ");
		            iYear = Integer.parseInt(dd[2]);
		            iMonth = Integer.parseInt(dd[1]) - 1;
		            nCurrentMonth = Integer.parseInt(dd[1])-1;
		            nCurrentYear = Integer.parseInt(dd[2]);
		            myCal = new GregorianCalendar(iYear, iMonth, iDay);
		            daysInMonth = myCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		            // Placing the fragment in the calendar1 container displays the calendar; month
		            // changes then arrive at the listener below.
		            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		            t.replace(R.id.calendar1, caldroidFragment);
		            t.commit();

		            final CalendarListener listener = new CalendarListener() {

		                @Override
		                public void onSelectDate(Date date, View view) {
		                	String strReason;
		                	
		                	// m_hshHolidaysMap is rebuilt on every response and is null until the
		                	// first one arrives; a tap shows an alert only when the date has a
		                	// non-empty reason.
		                	if(m_hshHolidaysMap != null){
		                		 strReason = m_hshHolidaysMap.get(formatter.format(date));
		                		
		                	    if(m_hshHolidaysMap.containsKey(formatter.format(date)) && strReason!= null && !strReason.equalsIgnoreCase(""))
		                	    	m_alert.showAlert("", strReason);
		                	}
		                	}
		                

		                // month is one-based here. The counters and labels are cleared first so
		                // the previous month's figures never linger while the new data loads or
		                // when the month is rejected.
		                @Override
		                public void onChangeMonth(int month, int year) {
		                    iYear = year;
		                    iMonth = month-1;
		                    m_nPresentCount = 0;
		                    m_nAbscentCount = 0;
		                    m_nHolidayCount = 0;
		                    String str = String.format(resources.getString(R.string.txt_p), ""+m_nPresentCount);
		                    m_tvPresent.setText(str);
		                    str = String.format(resources.getString(R.string.txt_a), ""+m_nAbscentCount);
		                    m_tvAbscent.setText(str);
		                    str = String.format(resources.getString(R.string.txt_h), ""+m_nHolidayCount);
		                    m_tvHoliday.setText(str);
		                    // Builds the first day of the shown month. In the academic start or
		                    // end month, the day is swapped for the bound's own day, so the range
		                    // check compares equal dates instead of rejecting the month. For
		                    // example, with a start of "15 Jun 2014", June 2014 yields "01 Jun
		                    // 2014", which is before the start; it is replaced by "15 Jun 2014",
		                    // which compares equal and passes.
		                    m_strCurrentDate = "01 "+months1[month-1]+" "+year;
		                    Date current = convertStringToDate(m_strCurrentDate);
		                    
		                    if(current.getMonth() == m_FromDate.getMonth() && current.getYear() == m_FromDate.getYear()){
		                    	m_strCurrentDate = DayFromDate(m_strFromDate)+" "+months1[month-1]+" "+year;
			                    current = convertStringToDate(m_strCurrentDate);
		                    }
		                    if(current.getMonth() == m_ToDate.getMonth() && current.getYear() == m_ToDate.getYear()){
		                    	m_strCurrentDate = DayFromDate(m_strToDate)+" "+months1[month-1]+" "+year;
			                    current = convertStringToDate(m_strCurrentDate);
		                    }
		                    
		                    // An out-of-range month sends no request; the title is set back to the
		                    // nearest academic bound's month and an alert explains why.
		                    if(current.compareTo(m_ToDate) > 0){
		                    	String strMonth = months[m_ToDate.getMonth()] + " " + nToYear;
								caldroidFragment.refreshMonthTitleTextView(strMonth,m_TypeFace);
								m_alert.showAlert("", "Oops! Present Date Out of Academic year");
							}else if(current.compareTo(m_FromDate) < 0){
								String strMonth = months[m_FromDate.getMonth()] + " " + nFromYear;
								caldroidFragment.refreshMonthTitleTextView(strMonth,m_TypeFace);
								m_alert.showAlert("", "Oops! Present Date Out of Academic year");
							}else{
		                    String strMonth = months[month - 1] + " " + iYear;
							// below line is to refresh month and year
							caldroidFragment.refreshMonthTitleTextView(strMonth,m_TypeFace);
								// The request is sent only when NetWorkStatus reports a
								// connection; otherwise a toast is shown and the calendar keeps
								// the cleared counters.
								if(NetWorkStatus.getNetWorkStatus())
									AttendanceDetails(String.valueOf(month),String.valueOf(year));
								else
									m_alert.ShowToast(getString(R.string.netwrk_alert));
							}
		                }

		                @Override
		                public void onLongClickDate(Date date, View view) {
		                }

		                @Override
		                public void onCaldroidViewCreated() {
		                }
		                
		            };
		         // Setup Caldroid
		            caldroidFragment.setCaldroidListener(listener);
		            // Limits the calendar's selectable range to the academic year bounds.
		            caldroidFragment.setMaxDate(m_ToDate);
		            caldroidFragment.setMinDate(m_FromDate);
		}
		@Override
		protected void onStop() {
			// Closes an open side menu when the activity stops, so the menu is not still open when
			// the user comes back.
			if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened()){
				mDrawerGarment.closeDrawer();
		} 
			super.onStop();
		}
		
		/**
		 * Reads the module list stored under the user name plus "_MODULES". A colon-separated
		 * value is split, with each part trimmed ("Alerts:Events" gives Alerts and Events), a
		 * value with no colon is added as is, and a null or empty value leaves the list empty. It
		 * needs m_appSettings and m_strUserName to be set first.
		 */
		public void getUserModules(){
			if(m_LstUserModules != null)
				m_LstUserModules.clear();
			String strInput = m_appSettings.getAppSetting(m_strUserName+"_"+"MODULES");
			if(strInput != null && !strInput.equalsIgnoreCase("")){
				if(strInput.contains(":")){
					String[] values = strInput.trim().split(":");
					if(values != null && values.length > 0){
						for(String str : values){
							m_LstUserModules.add(str.trim());
						}
					}
				}else
					m_LstUserModules.add(strInput);
			}
		}
		
		
		/**
		 * Splits each non-null bound into day, zero-based month and year; for example, 15 Jun 2014
		 * gives nFromDay 15, nFromMonth 5 and nFromYear 2014. A null bound leaves its fields at 0.
		 */
		public void InitializeValues(){
			if(m_FromDate != null){
				SimpleDateFormat df = new SimpleDateFormat("dd MM yyyy");
			    String formattedDate = df.format(m_FromDate);
			    String[] dd = formattedDate.split(" ");
			    if(dd.length>2){
			    nFromDay = Integer.parseInt(dd[0]);
			    nFromMonth = Integer.parseInt(dd[1]) - 1;
			    nFromYear = Integer.parseInt(dd[2]);
			    }
			}
			if(m_ToDate != null){
		      SimpleDateFormat df = new SimpleDateFormat("dd MM yyyy");
		      String formattedDate = df.format(m_ToDate);
		      String[] dd = formattedDate.split(" ");
		      if(dd.length>2){
		    nToDay = Integer.parseInt(dd[0]);
		    nToMonth = Integer.parseInt(dd[1])-1;
		    nToYear = Integer.parseInt(dd[2]);
		      }
			}
		}
		
		/**
		 * Returns the text before the first space, so "15 Jun 2014" gives "15"; a null or empty
		 * input gives "0". onChangeMonth uses it to rebuild a boundary-month date.
		 */
		public String DayFromDate(String dateString){
			String date = "0";
			if(dateString !=null && dateString.length() >0){
				date = dateString.split(" ")[0].toString();
			}
			return date;
		}
		
		/**
		 * Parses English "dd MMM yyyy" text. Any failure, including null input, is printed and
		 * turns into a null result, so callers receive null rather than an exception.
		 */
		public Date convertStringToDate(String dateString){
			Date data = null;
			SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH); 
			
			// Make sure date format matches given date in string format.
			try 
			{
			  data = df.parse(dateString);
			} 
			catch (Exception ex) 
			{
			  System.out.println(ex);
			}
			return data;
		}
		/**
		 * Sends the one-based month unpadded, for example "3". The first array element, "13", is
		 * the case code that onTaskComplete switches on, and the third is the HashMap's toString
		 * form of the parameters.
		 */
		public void AttendanceDetails(String nMonth,String nYear){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("UserId", m_strUserName);
			params.put("PartnerID", m_strPartnerID);
			params.put("acdemicId", m_strAcademicYearID);
			params.put("Month",nMonth);
			params.put("Year", nYear);
			String strArr[] = {"13",m_appSettings.getAppSetting("SettingURL")+"LoadAttendance/?",params.toString()};
			setupTask(strArr);
			
		}
		
		/**
		    * Launch the task using the AsyncTaskManager
		    * 
		    * @param strArr
		    */
		   public void setupTask(String [] strArr) {
		       // Each request gets a new KYCTask, and the manager is reset before the new task is
		       // handed to it.
		       mAsyncTaskManager.resetTask();
		       m_task = new KYCTask(this.getResources(), strArr);
		       mAsyncTaskManager.setupTask(m_task);
		   }
		   
		   
		   
		   /**
		    * The back key closes an open side menu instead of leaving the screen. With the menu
		    * closed, it finishes the activity with a slide animation. Other keys return false.
		    */
		   @Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean bBack = false;
				if(keyCode == KeyEvent.KEYCODE_BACK){
					//below condition is to close side menu
					if(mDrawerGarment != null && mDrawerGarment.isDrawerOpened()){
						mDrawerGarment.closeDrawer();
					} else{
						finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);		        	
			return super.onKeyDown(keyCode, event);
					}
				}
				return bBack;
			}
		   
		   /**
		    * Fills the days that the server did not send. The cutoff iDay is every day for a past
		    * month, today for the current month and 0 for a future month. Days up to the cutoff
		    * get type "P" and later days get "L". Existing entries are never replaced, so server
		    * data wins. For example, March 2015 viewed on 10 March marks days 1 to 10 "P" and days
		    * 11 to 31 "L".
		    */
		   public void LoadList(){
			   Calendar cal = Calendar.getInstance();
				iDay = 1;
				Calendar mycal = new GregorianCalendar(iYear, iMonth, iDay);
				daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
				if(iYear == nCurrentYear){
				if(iMonth < nCurrentMonth)
					iDay = daysInMonth;
				else if(iMonth == nCurrentMonth)
					iDay = cal.get(Calendar.DAY_OF_MONTH);
				else if(iMonth > nCurrentMonth)
					iDay = 0;
				}else if(iYear < nCurrentYear)
					iDay = daysInMonth;
				else
					iDay = 0;
				for(int i=1;i<=daysInMonth;i++)
				{
					String strKey = "";
					if(i<10)
					strKey = "0"+i;
					else
						strKey = ""+i;
					hshMap = new HashMap<String, String>();
					String strDate = strKey + " "+months[iMonth]+" "+iYear;
					hshMap.put("Date"+strKey, ""+strDate);
					if(i <= iDay)
						hshMap.put("Type"+strKey, "P");
					else
						hshMap.put("Type"+strKey, "L");
						if(!datesList.containsKey(strKey))
						datesList.put(strKey, hshMap);
				}
		   }
		   /**
		    * Boundary-month version of LoadList. A fromDay other than -1 adds only days on or
		    * after it, and a toDay other than -1 adds only days on or before it; -1 turns that
		    * bound off. For example, a start day of 15 fills days 15 to the month's end, and the
		    * days before stay out of datesList, so they get no colour and are not counted.
		    */
		   public void LoadList(int fromDay,int toDay){
				iDay = 1;
				Calendar cal = Calendar.getInstance();
				Calendar mycal = new GregorianCalendar(iYear, iMonth, iDay);
				daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
				if(iYear < nCurrentYear || (iYear == nCurrentYear && iMonth < nCurrentMonth))
					iDay = daysInMonth;
				else if(iYear == nCurrentYear && iMonth == nCurrentMonth)
					iDay = cal.get(Calendar.DAY_OF_MONTH);
				else if(iMonth > nCurrentMonth && iYear < nCurrentYear)
					iDay = daysInMonth;
					else
						iDay = 0;
				for(int i=1;i<=daysInMonth;i++)
				{
					String strKey = "";
					if(i<10)
					strKey = "0"+i;
					else
						strKey = ""+i;
					hshMap = new HashMap<String, String>();
					String strDate = strKey + " "+months[iMonth]+" "+iYear;
					hshMap.put("Date"+strKey, ""+strDate);
					if(i <= iDay)
						hshMap.put("Type"+strKey, "P");
					else
						hshMap.put("Type"+strKey, "L");
					if(!datesList.containsKey(strKey)){
						if(fromDay != -1 && i >= fromDay)
							datesList.put(strKey, hshMap);
						else if(toDay != -1 && i <= toDay)
							datesList.put(strKey, hshMap);
					}
				}
		   }
		/**
		 * Saves the calendar's state under the key that onCreate restores from.
		 */
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			
			if (caldroidFragment != null) {
	            caldroidFragment.saveStatesToKey(outState,
	                    "CALDROID_SAVED_STATE");
	        }

	        if (dialogCaldroidFragment != null) {
	            dialogCaldroidFragment.saveStatesToKey(outState,
	                    "DIALOG_CALDROID_SAVED_STATE");
	        }
	}
		
		/**
		 * Runs when the request finishes. The holiday map is replaced before parsing. An empty
		 * result shows a server alert, and a result that is not valid JSON still fills the default
		 * days so the calendar shows the present and later pattern. Any exception, such as a
		 * missing JSON field, is printed and leaves the screen as it was.
		 */
		@Override
		public void onTaskComplete(TaskBase<?, ?> task) {
			
			if (task.isCancelled()) {
				m_alert.ShowToast(getString(R.string.task_cancelled));
			} else 
			{
				try 
				{
					int nCase = ((KYCTask) task).m_nCase;
					m_hshHolidaysMap = new HashMap<String,String>();
					String strResult = m_appSettings.convertStandardJSONString(task.get().toString());
					if(strResult == null || strResult.equalsIgnoreCase(""))
						m_alert.showAlert("Alert", "Server Problem");
					else if(m_appSettings.isJSONValid(strResult))
					{
						JSONObject jObj = new JSONObject(strResult);
						switch(nCase)
						{
						
						case 13 :
							m_nPresentCount = 0;
		    			    m_nAbscentCount = 0;
		    			    m_nHolidayCount = 0;
		    			    
							// The old month's entries are cleared so only this response and the
							// LoadList defaults remain.
							JSONArray jArr = jObj.getJSONArray("Table");
							if(!datesList.isEmpty())
			    				datesList.clear();
							for(int i=0;i<jArr.length(); i ++)
							{
								// Each row's keys are stored with the day taken from the first two
								// characters of its Date value; for example, Date "05 Mar 2015"
								// turns Type into "Type05" under day key "05".
								JSONObject jsonObj = jArr.getJSONObject(i);
								hshMap = new HashMap<String,String>();
								Iterator<String> itr =  jsonObj.keys();
								
								String strDK = "";
								while(itr.hasNext())
								{
									String key = itr.next();
									String value = jsonObj.getString(key);
									if(key.equalsIgnoreCase("Date"))
									{
										if(value != null && !value.equalsIgnoreCase(""))
											strDK = value.substring(0, 2);
									}
									hshMap.put(key+strDK, value);
								}
								// Records a reason for every row, keyed by the trimmed Date.
								// getString throws if Date or Reason is missing, which ends
								// parsing through the catch below.
								m_hshHolidaysMap.put(jsonObj.getString("Date").trim(), jsonObj.getString("Reason"));
								 datesList.put(""+strDK, hshMap);
								}
							// Picks the LoadList version by whether the shown month is the
							// academic start month, the end month or one in between, so days
							// outside the academic year are not filled.
							if(iMonth == nFromMonth && iYear == nFromYear)
								LoadList(nFromDay,-1);
							else if(iMonth == nToMonth && iYear==nToYear)
								LoadList(-1,nToDay);
							else
							LoadList();
		                    // The counters were zeroed above, so the counts shown below cover only
		                    // this month.
		                    setCustomResourceForDates1();
		                    if(m_hshAllItems != null && !m_hshAllItems.containsKey(""+iMonth))
		                    m_hshAllItems.put(""+iMonth, datesList);
		                    // Each label's format string takes the count as its single argument.
		                    String str = String.format(resources.getString(R.string.txt_p), ""+m_nPresentCount);
		                    m_tvPresent.setText(str);
		                    str = String.format(resources.getString(R.string.txt_a), ""+m_nAbscentCount);
		                    m_tvAbscent.setText(str);
		                    str = String.format(resources.getString(R.string.txt_h), ""+m_nHolidayCount);
		                    m_tvHoliday.setText(str);
		                  //here caldroidFragment.refreshView() this is used to make visible of new data which is in datesList
		                    caldroidFragment.refreshView();
								break;
						case 0 :
							break;
						default :
							break;
						}
					}else{
						// Same defaults as a normal response but with no server rows, so past days
						// count as present.
						m_nPresentCount = 0;
	    			    m_nAbscentCount = 0;
	    			    m_nHolidayCount = 0;
	    			    if(!datesList.isEmpty())
		    				datesList.clear();
	                    
	    			    if(iMonth == nFromMonth && iYear == nFromYear)
							LoadList(nFromDay,-1);
						else if(iMonth == nToMonth && iYear==nToYear)
							LoadList(-1,nToDay);
						else
						LoadList();
	                    setCustomResourceForDates1();
	                    String str = String.format(resources.getString(R.string.txt_p), ""+m_nPresentCount);
	                    m_tvPresent.setText(str);
	                    str = String.format(resources.getString(R.string.txt_a), ""+m_nAbscentCount);
	                    m_tvAbscent.setText(str);
	                    str = String.format(resources.getString(R.string.txt_h), ""+m_nHolidayCount);
	                    m_tvHoliday.setText(str);
	                  //here caldroidFragment.refreshView() this is used to make visible of new data which is in datesList
	                    caldroidFragment.refreshView();
						
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				
			}
		}
	
		/**
		 * Walks days 1 to daysInMonth, colouring each day that has an entry in datesList. Type "H"
		 * is light yellow and counts as a holiday, "A" is light brown and counts as an absence,
		 * "P" is light green and counts as a presence, and any other type, such as "L", gets the
		 * title text colour and is not counted. Days with no entry are left untouched.
		 */
		private void setCustomResourceForDates1() {
		        final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
		        Date date = null;
		        for(int i=1;i<=daysInMonth;i++)
		        {
		        	if (caldroidFragment != null) {
		        		String strKey = "";
						if(i<10)
						 strKey = "0"+i;
						else
							strKey = ""+i;
		        		HashMap<String,String> hmMap = datesList.get(""+strKey);
			            if(hmMap != null)
			            {
			            	String strDate = hmMap.get("Date"+strKey);
			            	try {
			            		date = formatter.parse(strDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}
			            	if(hmMap.get("Type"+strKey).equalsIgnoreCase("H"))
			            	{
			            		m_nHolidayCount ++;
			            		caldroidFragment.setBackgroundResourceForDate(R.color.lightyellow,date);
			            	    }
			            	else if(hmMap.get("Type"+strKey).equalsIgnoreCase("A"))
			            	{
			            		m_nAbscentCount ++;
			            		caldroidFragment.setBackgroundResourceForDate(R.color.lightbrown,date);
			            	     }
			            	else if(hmMap.get("Type"+strKey).equalsIgnoreCase("P"))
			            	{
			            		m_nPresentCount ++;
			            		caldroidFragment.setBackgroundResourceForDate(R.color.lightgreen,date);
			            	}
			            	else{
		            			caldroidFragment.setBackgroundResourceForDate(R.color.titletextcolor,date);
			            	}
			            	
		        	}
		        }
		        
		       }
		} 
		
}
