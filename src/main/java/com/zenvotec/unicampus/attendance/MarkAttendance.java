/*
 * Shows the students of one class and section for a single date so that absentees can be marked,
 * saved and reverted, and offers a second tab that summarises attendance for the staff member's
 * teaching classes. Every server call goes through setupTask, which packs a numeric case code, a
 * service URL and the stringified parameter map into a KYCTask, and onTaskComplete branches on
 * that code when the result returns. Opening the screen chains case 29 (student roster) into case
 * 31 (students already marked absent), and only then builds the roster list. Lists and flags on
 * the activity carry state between the click handlers, the list adapters and the response handler.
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
import android.view.View.OnTouchListener;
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
 * The activity registers itself as the task-completion listener, so every network result of this
 * screen arrives in onTaskComplete.
 */
public class MarkAttendance extends Activity  implements ITaskCompleteListener,OnItemClickListener
{
	private RelativeLayout ll_main_layout;
	/**
	 * ll_mark and ll_view act as the two tabs: mark goes back to the module screen, view switches
	 * to the class summary.
	 */
	private View ll_mark;
	private View ll_view;
	/**
	 * Star icon whose filled or empty state mirrors m_strIsBookmark; clicking it sends either the
	 * add or the delete bookmark request.
	 */
	ImageView img_bookmark;
	private AppSettings m_appSettings;
	private AlertClass m_alert;
	private KYCTask m_task;
	private Typeface m_TypeFace;
	private String m_strIsBookmark;
	private AutoCompleteTextView m_autoClass;
	private AutoCompleteTextView m_autoSection;
	/**
	 * Scratch map that many methods reassign; besides holding one parsed row it must be non-null
	 * and non-empty before a summary row click opens the detail screen.
	 */
	HashMap<String, String> m_hshMap = null;
	/**
	 * Set to 2 when the view tab is opened; 1 is the starting mark mode.
	 */
	protected int nLayoutId=1;
	List<String> m_lstClassItems;
	/**
	 * Keyed by class name, each value holding the fields of that class (at least ClassId), so a
	 * picked name can be turned back into its id.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassAllItems;
	private ArrayList<String> m_lstSectionItems;
	/**
	 * Keyed by section name, each value holding every field returned for that section.
	 */
	private HashMap<String, HashMap<String, String>> m_lstSectionAllItems;
	ArrayList<BookMark> m_lstStudItems;
	/**
	 * Keyed by UserID; containsKey on it keeps a student returned twice from being added twice.
	 */
	HashMap<String, HashMap<String, String>> m_lstStudAllItems;
	/**
	 * Each entry is "RollNo:StudentName:UserID", which StudentListdapter splits back into three
	 * parts.
	 */
	List<String>m_lstStudents;
	List<String> m_lstSearchStudents;
	/**
	 * UserIDs newly marked absent on this device and not yet saved; the Save button joins them
	 * into the request.
	 */
	List<String> m_lstSelectedStudents;
	/**
	 * Each entry is nine colon-separated fields: class, section, class id, section id, total,
	 * absent, present, percentage and selected date.
	 */
	List<String> m_lstAttendance;
	/**
	 * Filtered copy of m_lstAttendance that the summary list actually shows, narrowed by the class
	 * and section pickers.
	 */
	List<String> m_lstSearchAttendance;
	/**
	 * Roster shown by MultiListAdapter; the adapter filters this same list in place, so its
	 * contents shrink while a search is active.
	 */
	List<StudentObject> m_lstMultiStudent;
	/**
	 * Holds at most the one student whose revert request is in flight, so case 39 can unselect
	 * that row when the server answers.
	 */
	List<StudentObject> m_lstRevertStudent;
	/**
	 * Indexed by zero-based month: index 0 is "Jan", so a one-based month from a date string needs
	 * 1 subtracted first.
	 */
	String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul","Aug", "Sep", "Oct", "Nov", "Dec"};
	private LinearLayout ll_class_attendance;
	Button m_btnSave;
	TableRow m_classRow;
	TableRow m_sectionRow;
	TableRow m_periodRow;
	EditText m_et_date;
	EditText m_et_Search;
	ListView lv_AbscentList;
	String m_strUserID;
	static final int DATE_PICKER_ID = 1111;
	/**
	 * Built as day/month/year without zero padding and with the month made one-based, for example
	 * month index 2 gives "3".
	 */
	String m_strTodayDate;
	/**
	 * Date used by the summary tab; it starts as today and follows the date picker, and is
	 * separate from m_strDisplayDate, which marking and reverting use.
	 */
	String m_strViewDate;
	String m_strDisplayDate;
	String m_strAcademicYearID;
	String m_strClassID,m_strSectionID;
	String strItem;
	String strSectionName = "";
	String strClassname = "";
	String strSelectedIds = "";
	Drawable drawable; 
	Drawable[] drawables; 
	/**
	 * Indexes into the four-element array from getCompoundDrawables; 2 is the right-hand drawable
	 * that holds the search or close icon.
	 */
	final int DRAWABLE_LEFT = 0,DRAWABLE_TOP = 1,DRAWABLE_RIGHT = 2,DRAWABLE_BOTTOM = 3;	
	/**
	 * Set just before the close icon clears the search text, so the next onTextChanged swaps the
	 * icon instead of always showing close.
	 */
	boolean clearFlag=false;
	boolean searchFlag=false;
	/**
	 * True after a bookmark add or delete reports success; GoBack turns it into RESULT_OK for the
	 * caller.
	 */
	boolean bookmarkFlag=false;
	/**
	 * Set after a save is reported successful; StudentListdapter uses it to pick which of its two
	 * row layouts to show.
	 */
	boolean attendanceTaken=false;
	/**
	 * myDrawable1 is the search icon, myDrawable2 the close icon; the search box compares against
	 * these exact instances to know which one is showing.
	 */
	Drawable myDrawable1;
	Drawable myDrawable2;
	private String m_strClassName,m_strSectionName;
	private TextView tv_selectStudents;
	private String m_strPartnerID;
	String m_strToDate="";
	String m_strFromDate="";
	Date m_FromDate,m_ToDate;
	MultiListAdapter m_MultiAdapter;
	StudentListdapter m_stAdapter;
	private AsyncTaskManager mAsyncTaskManager;
	private ListView lv_attendance;
	private int nYear,nMonth,nDay;
	/**
	 * Passed in as MODULE; 6 selects the staff attendance title, and the value is forwarded
	 * unchanged to the detail screen.
	 */
	int nModule=0;
	/**
	 * Pattern "dd MMM yyyy" with an English locale, used to parse the FromDate and ToDate
	 * settings.
	 */
	SimpleDateFormat formatter = null;
	String m_strAction="";
	/**
	 * m_strRevertUserId is the id sent in the last revert request; m_strRevertUser is the raw
	 * colon-joined row that StudentListdapter reads.
	 */
	String m_strRevertUserId,m_strRevertUser;
	/** Called when the activity is first created. */
	@Override   
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The typeface must be loaded before initialize(), which applies it to every label it
		// looks up.
		setContentView(R.layout.attendance_mark);
		m_TypeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light_1.ttf");
		initialize();
		// The formatter must exist before convertStringToDate runs further down, otherwise parsing
		// throws and both range dates stay null.
		formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
		m_appSettings=new AppSettings(this);
		m_alert=new AlertClass(this);
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Hands over a task kept across a configuration change, so a request still running when
		// the activity was recreated still reports back here.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
		m_lstClassItems=new ArrayList<String>();
		m_lstClassAllItems=new HashMap<String, HashMap<String,String>>();
		m_lstSectionItems=new ArrayList<String>();
		m_lstSectionAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstStudItems=new ArrayList<BookMark>();
		m_lstStudAllItems = new HashMap<String, HashMap<String, String>>();
		m_lstStudents=new ArrayList<String>();
		m_lstSearchStudents=new ArrayList<String>();
		m_lstSelectedStudents=new ArrayList<String>();
		m_lstAttendance=new ArrayList<String>();
		m_lstSearchAttendance=new ArrayList<String>();
		m_lstMultiStudent=new ArrayList<StudentObject>();
		m_lstRevertStudent=new ArrayList<StudentObject>();
		// Every extra is read without a default; m_strDisplayDate and m_strIsBookmark are
		// dereferenced below, so callers need to supply DATE and IsBookmark.
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{
			m_strClassID=extras.getString("ClassId");
			m_strSectionID=extras.getString("SectionId");
			m_strClassName=extras.getString("ClassName");
			m_strSectionName=extras.getString("SectionName");
			m_strIsBookmark=extras.getString("IsBookmark");
			nModule = extras.getInt("MODULE");
			m_strDisplayDate =extras.getString("DATE");
			m_strAction=extras.getString("Action");
			if(m_strAction==null)
				m_strAction="";
		}
		TextView tv_title=(TextView)findViewById(R.id.title);
		if(nModule==6)
			tv_title.setText(getString(R.string.attendance_staff));
		else
			tv_title.setText(getString(R.string.attendance));
		tv_title.setTypeface(m_TypeFace);
		tv_title.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoBack();
			}
		});
		TextView tv_date=(TextView)findViewById(R.id.text_date);
		tv_date.setTypeface(m_TypeFace);
		// A slash date with three parts becomes a readable form: day "5", month "3", year Y become
		// "Date : 5 Mar Y"; any other shape is shown as received.
		if(m_strDisplayDate.contains("/"))
		{
			String[] strDate=m_strDisplayDate.split("/");
			if(strDate.length==3)
				tv_date.setText("Date : "+strDate[0]+" "+months[Integer.parseInt(strDate[1])-1]+" "+strDate[2]);
			else
				tv_date.setText("Date : "+m_strDisplayDate);
		}
		else
			tv_date.setText("Date : "+m_strDisplayDate);
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID=m_appSettings.getAppSetting("AcademicYearID");
		m_strUserID=m_appSettings.getAppSetting("USERNAME");

		m_strToDate= m_appSettings.getAppSetting("ToDate");
		m_strFromDate= m_appSettings.getAppSetting("FromDate");
		// A setting that is missing or does not match the pattern leaves the corresponding date
		// null, and the date picker then skips that bound.
		m_FromDate=convertStringToDate(m_strFromDate);
		m_ToDate=convertStringToDate(m_strToDate);
		tv_selectStudents=(TextView)findViewById(R.id.tv_selectStudents);
		TextView tv_ClassName=(TextView)findViewById(R.id.tv_ClassName);
		tv_ClassName.setText(m_strClassName+" - "+m_strSectionName);

		img_bookmark=(ImageView)findViewById(R.id.img_bookmark);
		if(m_strIsBookmark.equalsIgnoreCase("true"))
			img_bookmark.setBackgroundResource(R.drawable.star_filled);
		else
			img_bookmark.setBackgroundResource(R.drawable.star);
		img_bookmark.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v)
			{
				String strService="";
				String strCase="";
				HashMap<String,String> m_hshmap= new HashMap<String, String>();
				m_hshmap.put("ClassId",m_strClassID);
				m_hshmap.put("SectionId", m_strSectionID);
				m_hshmap.put("UserId", m_strUserID);
				m_hshmap.put("PartnerID", m_strPartnerID);
				m_hshmap.put("type", "a");

				// The current bookmark state picks the request: bookmarked sends DeleteBookMark as
				// case 40, otherwise AddBookMark as case 28; the case code selects the branch in
				// onTaskComplete.
				if(m_strIsBookmark.equalsIgnoreCase("true"))
				{
					strCase="40";
					strService="DeleteBookMark";
				}
				else
				{
					strCase = "28"; 
					strService="AddBookMark";
				}

				// The request is the case code, the service URL ending in "/?" and the parameter
				// map in HashMap.toString form, "{key=value, ...}".
				String[] strArr={strCase,m_appSettings.getAppSetting("SettingURL")+strService+"/?",m_hshmap.toString()};
				setupTask(strArr);
			}
		});
		ll_main_layout=(RelativeLayout)findViewById(R.id.main_layout1);
		ll_class_attendance=(LinearLayout)findViewById(R.id.ll_class_attendance);
		ll_mark=(LinearLayout)findViewById(R.id.ll_mark); 
		ll_view=(LinearLayout)findViewById(R.id.ll_view);
		ll_mark.setBackgroundResource(R.color.header_bg);
		ll_view.setBackgroundResource(R.color.gray);
		m_classRow=(TableRow)findViewById(R.id.tableRow2);
		m_sectionRow=(TableRow)findViewById(R.id.tableRow3);
		m_periodRow=(TableRow)findViewById(R.id.tableRow4);
		ll_mark.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{  
				GoBack();
			}
		});
		ll_view.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Opening the view tab hides the roster and shows the summary panel, then resets
				// the stored date fields to today before loading the summary for m_strViewDate.
				nLayoutId=2;
				tv_selectStudents.setVisibility(View.GONE);
				ll_main_layout.setVisibility(View.GONE);
				ll_mark.setBackgroundResource(R.color.gray);
				ll_view.setBackgroundResource(R.color.green);
				ll_class_attendance.setVisibility(View.VISIBLE);
				Calendar cal = Calendar.getInstance();
				nYear = cal.get(Calendar.YEAR);		// get the current year
				nMonth = cal.get(Calendar.MONTH);	// get the current month
				nDay = cal.get(Calendar.DAY_OF_MONTH);
				if(NetWorkStatus.getNetWorkStatus())
				{
					GetAllClassesAttendance();
				}
				else
					ShowToast(getString(R.string.netwrk_alert));
			}
		});

		m_et_Search=(EditText)findViewById(R.id.et_search);	
		m_et_Search.setTypeface(m_TypeFace);
		myDrawable1 = getResources().getDrawable(R.drawable.search);
		myDrawable2 = getResources().getDrawable(R.drawable.close_search);
		myDrawable1.setBounds(0, 0, myDrawable1.getIntrinsicWidth(), myDrawable1.getIntrinsicHeight());
		myDrawable2.setBounds(0, 0, myDrawable2.getIntrinsicWidth(), myDrawable2.getIntrinsicHeight());
		m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
		m_et_Search.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence charSequence, int start,	int before, int count)
			{
				// The trimmed, lower-cased text is what the roster filter matches against student
				// names.
				String strInput=m_et_Search.getText().toString().trim().toLowerCase(Locale.getDefault());
				drawables = m_et_Search.getCompoundDrawables();
				drawable = drawables[2];
				// Normally any edit shows the close icon; right after the close icon cleared the
				// text, the icon is flipped once instead, and afterTextChanged then restores the
				// search icon for the empty box.
				if(clearFlag)
				{
					clearFlag=false;
					if(drawable==myDrawable1)
						m_et_Search.setCompoundDrawables(null, null, myDrawable2, null);
					else
						m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);

				}
				else
					m_et_Search.setCompoundDrawables(null, null, myDrawable2, null);
				// The adapter exists only after the roster has loaded, so typing before then
				// changes the icon but filters nothing.
				if(m_MultiAdapter!=null)
					m_MultiAdapter.filter(strInput);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3)
			{}

			@Override
			public void afterTextChanged(Editable editable)
			{
				if (editable.toString().length() == 0)
				{
					m_et_Search.setCompoundDrawables(null, null, myDrawable1, null);
				}
			}
		});
		m_et_Search.setOnTouchListener(new OnTouchListener() 
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				final int DRAWABLE_RIGHT = 2;

				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// A release counts as a tap on the icon when its raw X lies within the icon's
					// width from the box's right edge; the event is then consumed.
					if(event.getRawX() >= (m_et_Search.getRight() - m_et_Search.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
					{
						drawables = m_et_Search.getCompoundDrawables();
						drawable = drawables[2];
						// Only the close icon clears the text; tapping the search icon is consumed
						// without any change.
						if(drawable==myDrawable2)
						{
							clearFlag=true;
							m_et_Search.setText("");
						}
						return true;
					}
				}
				return false;
			}
		});

		// Today's date seeds both the date field and the picker's starting position.
		Calendar cal = Calendar.getInstance();
		nYear = cal.get(Calendar.YEAR);		// get the current year
		nMonth = cal.get(Calendar.MONTH);	// get the current month
		nDay = cal.get(Calendar.DAY_OF_MONTH);
		m_strTodayDate=nDay+"/"+(nMonth+1)+"/"+nYear;
		m_strViewDate=m_strTodayDate;
		m_et_date = (EditText) findViewById(R.id.et_date);
		m_et_date.setText("Today ( "+nDay+"-"+months[nMonth]+"-"+nYear+" )");
		m_et_date.setTypeface(m_TypeFace);
		m_et_date.clearFocus();
		m_et_date.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any touch on the date field opens the picker; returning false lets the field
				// handle the touch as usual.
				showDialog(DATE_PICKER_ID);
				return false;
			}
		});
		m_btnSave=(Button)findViewById(R.id.tv_save);
		m_btnSave.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Selected ids are joined with "~": ids A, B and C give "A~B~C" once the trailing
				// separator is removed.
				strSelectedIds="";
				if(m_lstSelectedStudents!=null&&m_lstSelectedStudents.size()>0)
				{
					for(String strId: m_lstSelectedStudents)
						strSelectedIds=strSelectedIds+strId+"~";
					if(strSelectedIds.endsWith("~"))
						strSelectedIds=strSelectedIds.substring(0, strSelectedIds.length()-1);
					System.out.println("SELECTED : "+strSelectedIds);
					if(NetWorkStatus.getNetWorkStatus())
						SaveMarkedAttendance();
					else
						ShowToast(getString(R.string.netwrk_alert));

				}
				else
					ShowToast("Please Select Students to Mark Absent");
			}
		});
		lv_AbscentList = (ListView) findViewById(R.id.lv_abscentlist);
		// Starts the load chain: case 29 fetches the roster, and its result triggers case 31 for
		// the existing absentees before the list is built.
		if(NetWorkStatus.getNetWorkStatus())
		GetStudentsData();
		else
			ShowToast(getString(R.string.netwrk_alert));
		// The select-students hint stays hidden in edit mode, or when the adapter already counted
		// an absent row.
		if(m_strAction.equalsIgnoreCase("Edit")||(m_MultiAdapter!=null&&m_MultiAdapter.getAbscentCount()>0))
			tv_selectStudents.setVisibility(View.GONE);
		else
			tv_selectStudents.setVisibility(View.VISIBLE);
		// Teaching classes come from stored settings, not from a request, so the class picker and
		// the summary filter work without a network call.
		LoadTeachingClasses();	
	}
	public void LoadTeachingClasses()
	{
		// Both settings are comma-separated lists matched by position, so names need at least as
		// many entries as ids: ids "1,2," and names "X,Y," give X with id 1 and Y with id 2.
		String strClassIds=m_appSettings.getAppSetting("TeachingClassIds");
		String strClassNames=m_appSettings.getAppSetting("TeachingClassNames");
		if(strClassIds!=null&&!strClassIds.equalsIgnoreCase("")&&strClassIds.endsWith(","))
			strClassIds=strClassIds.substring(0, strClassIds.length()-1);
		if(strClassNames!=null&&!strClassNames.equalsIgnoreCase("")&&strClassNames.endsWith(","))
			strClassNames=strClassNames.substring(0, strClassNames.length()-1);
		if(strClassIds!=null&&!strClassIds.equalsIgnoreCase("")&&strClassNames!=null&&!strClassNames.equalsIgnoreCase(""))
		{
			String[] Ids =strClassIds.split(",");
			String[] Names =strClassNames.split(",");
			if(Ids!=null && Ids.length >0 && Names!=null && Names.length>0)
			{
				for (int i = 0; i < Ids.length; i++)
				{
					m_hshMap = new HashMap<String, String>();
					m_hshMap.put("ClassId", Ids[i].trim());
					m_hshMap.put("ClassName", Names[i].trim());
					// A repeated class name keeps the first id it was paired with.
					if(!m_lstClassItems.contains(Names[i].trim()))
					{
						m_lstClassItems.add(Names[i].trim());
						m_lstClassAllItems.put(Names[i].trim(), m_hshMap);
					}
				}
			}
			spinnerValues();
		}
		else
		{
			// Reached when either setting is missing or empty after the trailing comma is removed.
			m_alert.ShowToast("No Teaching Classes for this Staff");
		}
	}
	/**
	 * Applies the shared typeface to the static labels and makes the class and section pickers
	 * non-typing, so they behave only as drop-downs.
	 */
	public void initialize()
	{
		TextView tv_class_at=(TextView)findViewById(R.id.tv_ClassName);
		tv_class_at.setTypeface(m_TypeFace);
		TextView tv_rollNo=(TextView)findViewById(R.id.tv_rollNo);
		tv_rollNo.setTypeface(m_TypeFace);

		TextView tv_studentName=(TextView)findViewById(R.id.tv_studentName);
		tv_studentName.setTypeface(m_TypeFace);
		TextView tv_save=(TextView)findViewById(R.id.tv_save);
		tv_save.setTypeface(m_TypeFace);
		TextView tv_selectStudents=(TextView)findViewById(R.id.tv_selectStudents);
		tv_selectStudents.setTypeface(m_TypeFace);
		TextView tv_image=(TextView)findViewById(R.id.tv_image);
		tv_image.setTypeface(m_TypeFace);

		TextView tv_payment=(TextView)findViewById(R.id.tv_payment);
		tv_payment.setTypeface(m_TypeFace);
		TextView tv_class_at1=(TextView)findViewById(R.id.textView1);
		tv_class_at1.setTypeface(m_TypeFace);
		TextView tv_date=(TextView)findViewById(R.id.tv_date);
		tv_date.setTypeface(m_TypeFace);
		TextView tv_class=(TextView)findViewById(R.id.tv_class);
		tv_class.setTypeface(m_TypeFace);
		TextView tv_section=(TextView)findViewById(R.id.tv_section);
		tv_section.setTypeface(m_TypeFace);
		
		TextView tv_period=(TextView)findViewById(R.id.tv_period);
		tv_period.setTypeface(m_TypeFace);
		
		TextView tv_getclass=(TextView)findViewById(R.id.tv_getclass);
		tv_getclass.setTypeface(m_TypeFace);
		TextView tv_getsection=(TextView)findViewById(R.id.tv_getsection);
		tv_getsection.setText("Section");
		tv_getsection.setTypeface(m_TypeFace);
		TextView tv_getTotal=(TextView)findViewById(R.id.tv_getTotal);
		tv_getTotal.setTypeface(m_TypeFace);
		m_autoClass = (AutoCompleteTextView) findViewById(R.id.et_class);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoSection = (AutoCompleteTextView) findViewById(R.id.et_section);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		ImageView iv_back=(ImageView)findViewById(R.id.menu);
		iv_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoBack();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bChanged = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			// GoBack starts the module screen, and the default back handling then finishes this
			// activity; for other keys the method returns false.
			bChanged = super.onKeyDown(keyCode, event);
		}
		return bChanged;
	}
	/**
	 * Returns to the attendance module with CLEAR_TOP so the screens above it are removed, and
	 * reports RESULT_OK only when a bookmark change succeeded.
	 */
	public void GoBack()
	{
		Intent intent = new Intent(getBaseContext(), AttendanceModule.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(bookmarkFlag)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	/**
	 * Parses with the shared formatter and returns null on any failure, including a null input,
	 * after printing the exception.
	 */
	public Date convertStringToDate(String dateString) 
	{
		Date date = null;

		try {
			date = formatter.parse(dateString);
		} catch (Exception ex) {

			System.out.println(ex);
		}

		return date;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK) {

			switch (requestCode)
			{
			// Request code 1 is the detail screen opened from the summary list; its OK result is
			// passed on and this screen closes too.
			case 1:
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			}
		}
		else if(resultCode==RESULT_CANCELED)
		{
			Log.d("RESULT","CANCELLED");
		}

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id)
		{
		case DATE_PICKER_ID:
			DatePickerDialog dpick = new DatePickerDialog(this, pickerListener,nYear, nMonth, nDay);
			// The academic-year range sets the lower bound; the upper bound set next is replaced
			// by the current time, so future dates can never be picked.
			if(m_FromDate!=null)
				dpick.getDatePicker().setMinDate(m_FromDate.getTime());
			if(m_ToDate!=null)
				dpick.getDatePicker().setMaxDate(m_ToDate.getTime());
			
			Calendar cal = Calendar.getInstance();
			Date date = cal.getTime();
			dpick.getDatePicker().setMaxDate(date.getTime());
			
			return dpick;
		}
		return null;
	}
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay)
		{
			nYear = selectedYear;
			nMonth = selectedMonth;
			nDay = selectedDay;
			// A picked date is rebuilt in the same unpadded day/month/year form as today, so an
			// equal string means today and gets the "Today" label.
			m_strViewDate=nDay+"/"+(nMonth+1)+"/"+nYear;
			if(m_strViewDate.equalsIgnoreCase(m_strTodayDate))
				m_et_date.setText("Today ( "+nDay+"-"+months[nMonth]+"-"+nYear+" )");
			else
				m_et_date.setText(nDay+"-"+months[nMonth]+"-"+nYear);
			if(NetWorkStatus.getNetWorkStatus())
			GetAllClassesAttendance();
			else
				ShowToast(getString(R.string.netwrk_alert));
		}
	};

	/**
	 * Sends case 32 with the "~"-joined ids from the Save handler and the screen's display date,
	 * not the summary tab's date.
	 */
	public void SaveMarkedAttendance()
	{
		HashMap<String,String> m_hshmap= new HashMap<String, String>();
		m_hshmap.put("UserId",strSelectedIds);
		m_hshmap.put("Date",m_strDisplayDate);
		m_hshmap.put("PartnerID",m_strPartnerID);
		m_hshmap.put("AcademicYearID",m_strAcademicYearID);
		String[] strArr={"32",m_appSettings.getAppSetting("SettingURL")+"MarkAbsentAttendance/?",m_hshmap.toString()};
		setupTask(strArr);
	}
	/**
	 * Case 30 asks for every class's totals on m_strViewDate; the response keeps only the teaching
	 * classes.
	 */
	protected void GetAllClassesAttendance()
	{
		HashMap<String,String> m_hshmap= new HashMap<String, String>();
		m_hshmap.put("Date",m_strViewDate);
		m_hshmap.put("PartnerID",m_strPartnerID);
		m_hshmap.put("AcademicYearID",m_strAcademicYearID);
		String[] strArr={"30",m_appSettings.getAppSetting("SettingURL")+"GetAllClassesAttendance/?",m_hshmap.toString()};
		setupTask(strArr);
	}
	/**
	 * Case 29; its response fills the roster and then requests case 31.
	 */
	private void GetStudentsData()
	{
		HashMap<String,String> m_hshmap= new HashMap<String, String>();
		m_hshmap.put("ClassId",m_strClassID);
		m_hshmap.put("SectionId", m_strSectionID);
		m_hshmap.put("PartnerID", m_strPartnerID);
		m_hshmap.put("AcademicYearID",m_strAcademicYearID);
		String[] strArr={"29",m_appSettings.getAppSetting("SettingURL")+"GetStudentByClass/?",m_hshmap.toString()};

		setupTask(strArr); 
	}
	/**
	 * Resets the manager's previous task before installing the new one; the first array element
	 * becomes the task's m_nCase that onTaskComplete branches on.
	 */
	public void setupTask(String[] strArr)
	{
		mAsyncTaskManager.resetTask();
		m_task = (KYCTask) new KYCTask(getResources(),strArr);
		mAsyncTaskManager.setupTask(m_task);
	}
	/**
	 * Case 31 fetches students already marked absent for this class, section and display date, so
	 * their rows open highlighted.
	 */
	private void GetAbsentStudList()
	{
		HashMap<String,String> m_hshmap= new HashMap<String, String>();
		m_hshmap.put("Date",m_strDisplayDate);
		m_hshmap.put("PartnerID",m_strPartnerID);
		m_hshmap.put("AcademicYearID",m_strAcademicYearID);
		m_hshmap.put("ClassId",m_strClassID);
		m_hshmap.put("SectionId", m_strSectionID);
		String[] strArr={"31",m_appSettings.getAppSetting("SettingURL")+"GetMarkAbsentStudents/?",m_hshmap.toString()};
		setupTask(strArr);

	}
	@Override
	public void onTaskComplete(TaskBase<?, ?> task) 
	{
		if(task.isCancelled())
		{
			ShowToast(getString(R.string.task_cancelled));
		}
		else
		{   
			try 
			{
				int nCase=((KYCTask) task).m_nCase;
				// The raw result is normalised first; an empty result becomes a server problem
				// alert, a non-JSON result falls to the plain-text handling at the end.
				String strResult = task.get().toString();
				strResult = m_appSettings.convertStandardJSONString(strResult);
				if(strResult==null||strResult.equalsIgnoreCase(""))
				{
					m_alert.showAlert("Alert","Server Problem");
				}
				else if (m_appSettings.isJSONValid(strResult)) {
					JSONObject jObj = new JSONObject(strResult);

					// Case 25 rebuilds the class picker from every row of Table1; names are
					// deduplicated, while the map keeps the last row for a repeated name.
					if (nCase == 25) {
						if (m_lstClassItems != null)
							m_lstClassItems.clear();
						if (m_lstClassAllItems != null)
							m_lstClassAllItems.clear();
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
							if (!m_lstClassItems.contains(jj.getString("ClassName")))
								m_lstClassItems.add(jj.getString("ClassName"));
							m_lstClassAllItems.put(jj.getString("ClassName"),m_hshMap);
						}

						spinnerValues();
					}
					else if (nCase==26) {
						if (m_lstSectionItems != null)
							m_lstSectionItems.clear();
						if (m_lstSectionAllItems != null)
							m_lstSectionAllItems.clear();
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
							m_lstSectionItems.add(jj.getString("SectionName"));
							m_lstSectionAllItems.put(jj.getString("SectionName"), m_hshMap);
						}

						spinnerSectionValues();
					} else if (nCase == 28) {
						JSONArray jArr = jObj.getJSONArray("Table1");
						JSONObject jj = jArr.getJSONObject(0);
						if(jj.getString("Status").trim().equalsIgnoreCase("Book Mark Added Successfully."))
							bookmarkFlag=true;
						else
							bookmarkFlag=false;
						m_strIsBookmark="true";
						img_bookmark.setBackgroundResource(R.drawable.star_filled);
						m_alert.showAlert("Alert", jj.getString("Status").trim());
					}
					else if(nCase==29)
					{
						if(m_lstStudents!=null)
							m_lstStudents.clear();
						if(m_lstStudAllItems!=null)
							m_lstStudAllItems.clear();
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
							if(!m_lstStudAllItems.containsKey(jj.getString("UserID")))
							{	
							setListData(jj.getString("RollNo"),jj.getString("StudentName"));
							m_lstStudAllItems.put(jj.getString("UserID"),m_hshMap);
							StudentObject stObj=new StudentObject();
							stObj.setLowerName(jj.getString("StudentName").toString().trim().toLowerCase(Locale.getDefault()));
							stObj.setName(jj.getString("StudentName").toString().trim());
							stObj.setNumber(jj.getString("RollNo").toString().trim());
							stObj.setId(jj.getString("UserID").toString().trim());
							m_lstMultiStudent.add(stObj);
							if(m_lstStudents!=null)
								m_lstStudents.add(jj.getString("RollNo").trim()+":"+jj.getString("StudentName").trim()+":"+jj.getString("UserID").trim());
							}
							}
							// Absentees are requested only when at least one student arrived; an
							// empty class stops here without building a list.
							if(m_lstMultiStudent!=null&&m_lstMultiStudent.size()>0)
							{
								m_lstMultiStudent=sortListOrderByNo(m_lstMultiStudent);
								GetAbsentStudList();
							}
						}
					else if(nCase==30)
					{
						if(m_lstAttendance!=null)
							m_lstAttendance.clear();
						if(m_lstSearchAttendance!=null)
							m_lstSearchAttendance.clear();
						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {
								JSONObject jj = jArr.getJSONObject(i);
								if(m_lstClassItems.contains(jj.getString("ClassName")))
								{
									m_lstAttendance.add(jj.getString("ClassName")+":"+jj.getString("SectionName")+":"+jj.getString("classid")+":"+jj.getString("SectionID")+":"+jj.getString("Total")+":"+jj.getString("Absent")+":"+jj.getString("Present")+":"+jj.getString("Percentage")+":"+jj.getString("SelectedDate"));
									m_lstSearchAttendance.add(jj.getString("ClassName")+":"+jj.getString("SectionName")+":"+jj.getString("classid")+":"+jj.getString("SectionID")+":"+jj.getString("Total")+":"+jj.getString("Absent")+":"+jj.getString("Present")+":"+jj.getString("Percentage")+":"+jj.getString("SelectedDate"));
								}
						}
						if(m_lstAttendance.size()>0)
							ViewAttendanceList();
						else
							m_alert.ShowToast("No Teaching Classes for this Staff");
					}
					else if(nCase==31)
					{
						JSONArray jArr = jObj.getJSONArray("Table");
						for (int i = 0; i < jArr.length(); i++) {
							JSONObject jj = jArr.getJSONObject(i);
							String strUserId=jj.getString("UserID").trim();
							if(m_lstMultiStudent!=null&&m_lstMultiStudent.size()>0)
							{
									for(StudentObject sObj:m_lstMultiStudent)
									{
										if(strUserId.equalsIgnoreCase(sObj.getId()))
										{	
											sObj.setSelected(true);
										}
										
									}
							}
						}
						if(m_lstMultiStudent!=null&&m_lstMultiStudent.size()>0)
						{
							m_lstMultiStudent=sortListOrderByNo(m_lstMultiStudent);
							ViewStudentList(m_lstStudents);
						}
					}
					else if(nCase==32)
					{
						JSONArray jArr = jObj.getJSONArray("Table1");
						JSONObject jj= jArr.getJSONObject(0);
						if(jj.getString("Status").trim().equalsIgnoreCase("Absent Attendance details Added Successfully.")||jj.getString("Status").trim().equalsIgnoreCase("Absent details saved successfully."))
						{
							strSelectedIds = "";
							if(m_lstSelectedStudents!=null)
								m_lstSelectedStudents.clear();
							attendanceTaken=true;
						}
						else
							attendanceTaken=false;
						m_alert.showAlert("Alert",jj.getString("Status").trim());
					}
					else if(nCase==39)
					{
						JSONArray jArr = jObj.getJSONArray("Table1");
						if(jArr!=null&&jArr.length()>0)
						{
							JSONObject jj = jArr.getJSONObject(0);
							if(jj.getString("Status").trim().equalsIgnoreCase("Marked Absent Clear Successfully.")||jj.getString("Status").trim().equalsIgnoreCase("Reverted successfully.")||jj.getString("Status").trim().equalsIgnoreCase("Reverted successfully but SMS could not be sent for past dates"))
							{
								if(m_lstRevertStudent!=null)
								{
									StudentObject bean=m_lstRevertStudent.get(0);
									bean.setSelected(false);
									m_lstRevertStudent.clear();
								}
								m_strRevertUserId="";
								m_MultiAdapter.notifyDataSetChanged();
							}
							m_alert.showAlert("Alert",jj.getString("Status").trim());
						}
					}
					else if (nCase == 40)
					{
						JSONArray jArr = jObj.getJSONArray("Table1");
						JSONObject jj = jArr.getJSONObject(0);
						if(jj.getString("Status").trim().equalsIgnoreCase("Book Mark Deleted Successfully."))
							bookmarkFlag=true;
						else
							bookmarkFlag=false;
						m_strIsBookmark="false";
						img_bookmark.setBackgroundResource(R.drawable.star);
						m_alert.showAlert("Alert", jj.getString("Status").trim());
					}
				}
				else
				{
					// Case 31 with a non-JSON reply, such as no absentees, still builds the roster
					// so the screen is not left blank.
					if(nCase==31)
					{
						if(m_lstStudents!=null&&m_lstStudents.size()>0)
							ViewStudentList(m_lstStudents);
					}
					else if(nCase==32)
					{
						// A plain-text save reply counts as success when it contains the first
						// text or equals the quoted past-date text exactly.
						if(strResult.contains("Absent Attendance details Added Successfully.")||strResult.equalsIgnoreCase("\"Absent details saved successfully but sms could not be sent for past dates\""))
						{
							strSelectedIds = "";
							if(m_lstSelectedStudents!=null)
								m_lstSelectedStudents.clear();
							attendanceTaken=true;
						}
						else
							attendanceTaken=false;
						m_alert.showAlert("Alert",strResult.trim());
					}
					else if(nCase==39)
					{
						// A plain-text revert reply is treated as done without checking its text,
						// and the row is unselected anyway.
						if(m_lstRevertStudent!=null)
						{
							StudentObject bean=m_lstRevertStudent.get(0);
							bean.setSelected(false);
							m_lstRevertStudent.clear();
						}
						m_strRevertUserId="";
						m_MultiAdapter.notifyDataSetChanged();
						m_alert.showAlert("Alert", strResult);
					}
					else
						m_alert.showAlert("Alert", strResult);
				}
			}
			catch (Exception e) 
			{
				// A JSON error, a missing key or a thrown sort exception all end here as a generic
				// server problem alert.
				e.printStackTrace();
				m_alert.showAlert("Alert","Server Problem");
			}
		}
	}
	/**
	 * Binds the class names to the class field; a touch opens the full list, since the field
	 * accepts no typing.
	 */
	public void spinnerValues()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row, R.id.textView1, m_lstClassItems);
		m_autoClass.setThreshold(1);
		m_autoClass.setSingleLine();
		m_autoClass.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoClass.setAdapter(adapter);
		m_autoClass.setTypeface(m_TypeFace);
		m_autoClass.setTextColor(getResources().getColor(R.color.black));
		m_autoClass.setFocusableInTouchMode(true);
		m_autoClass.setInputType(InputType.TYPE_NULL);
		m_autoClass.setOnTouchListener(new OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				m_autoClass.showDropDown();
				return false;
			}
		});
		m_autoClass.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a class clears the section, narrows the summary to that class name and
				// requests its sections as case 26, using the ClassId stored for the name.
				strClassname = (String) parent.getItemAtPosition(position);
				if(m_autoSection!=null)
					m_autoSection.setText("");
				LoadAttendanceList(strClassname);
				
				m_hshMap=m_lstClassAllItems.get(strClassname);
				HashMap<String,String> m_hshmap= new HashMap<String, String>();
				m_hshmap.put("ClassId",m_hshMap.get("ClassId"));
				m_hshmap.put("PartnerID",m_strPartnerID);
				String[] strArr={"26",m_appSettings.getAppSetting("SettingURL")+"LoadSections/?",m_hshmap.toString()};
				setupTask(strArr);  
			}
		});
	}
	/**
	 * Same drop-down behaviour for sections; the list is rebuilt after every case 26 response.
	 */
	public void spinnerSectionValues()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_row, R.id.textView1, m_lstSectionItems);
		m_autoSection.setThreshold(1);
		m_autoSection.setSingleLine();
		m_autoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_autoSection.setAdapter(adapter);
		m_autoSection.setTypeface(m_TypeFace);
		m_autoSection.setTextColor(getResources().getColor(R.color.black));
		m_autoSection.setFocusable(true);
		m_autoSection.setInputType(InputType.TYPE_NULL);
		m_autoSection.setOnTouchListener(new OnTouchListener() 
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				m_autoSection.showDropDown();
				return false;
			}
		});
		m_autoSection.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				strSectionName = (String) parent.getItemAtPosition(position);
				// Class and section are joined with ":" to match the first two fields of a summary
				// record, for example "X:A".
				LoadAttendanceList(strClassname+":"+strSectionName);
			}
		});
	}
	/**
	 * Substring test on the whole record: "X" also matches a record whose class is "XI", or where
	 * "X" appears in any other field.
	 */
	public void LoadAttendanceList(String strInput)
	{
		m_lstSearchAttendance.clear();

		for (String strItem : m_lstAttendance)
		{
			if(strItem.contains(strInput))
				m_lstSearchAttendance.add(strItem);
		}
		if(m_lstSearchAttendance.size()>0)
			ViewAttendanceList();
		else
			lv_AbscentList.setVisibility(View.GONE);
	}
	private void ViewAttendanceList()
	{
		lv_AbscentList.setVisibility(View.VISIBLE);
		lv_AbscentList.setAdapter(new AttendanceAdapter());
		lv_AbscentList.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Only a record with exactly nine fields opens the details screen, so a name
				// containing ":" makes its row do nothing.
				String[] values=m_lstSearchAttendance.get(position).split(":");
				if(m_hshMap!=null&&m_hshMap.size()>0)
				{
					Intent intent= new Intent(MarkAttendance.this,AttendanceDetails.class);
					
					if(values.length==9)
					{
						intent.putExtra("SectionId",values[3]);
						intent.putExtra("ClassId",values[2]);
						intent.putExtra("ClassName",values[0]);
						intent.putExtra("SectionName",values[1]);
						intent.putExtra("IsBookmark",m_strIsBookmark);
						intent.putExtra("MODULE", nModule);
						// The detail screen receives the summary date, not the date this screen
						// was opened with.
						intent.putExtra("DATE",m_strViewDate);
						startActivityForResult(intent,1);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
		});
	}
	/**
	 * Draws each summary record as a row of class, section, total, present and absent counts,
	 * always reading m_lstSearchAttendance.
	 */
	public class AttendanceAdapter extends BaseAdapter 
	{

		@Override
		public int getCount() 
		{
			return m_lstSearchAttendance.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on every call rather than reusing convertView.
			View row = getLayoutInflater().inflate(R.layout.abscent_row, null, true);
			TextView tv_getclass=(TextView)row.findViewById(R.id.tv_getclass);
			TextView tv_getsection=(TextView)row.findViewById(R.id.tv_getsection);
			TextView tv_getTotal=(TextView)row.findViewById(R.id.tv_getTotal);
			TextView tv_getPresent=(TextView)row.findViewById(R.id.tv_getPresent);
			TextView tv_getAbsent=(TextView)row.findViewById(R.id.tv_getAbsent);

			String[] values=m_lstSearchAttendance.get(position).split(":");
			if(values.length==9)
			{
				tv_getclass.setText(values[0]);
				tv_getclass.setTypeface(m_TypeFace);
				tv_getsection.setText(values[1]);
				tv_getsection.setTypeface(m_TypeFace);
				tv_getTotal.setText(values[4]);
				tv_getTotal.setTypeface(m_TypeFace);
				// Present comes from field 6 and absent from field 5, the reverse of their order
				// in the record.
				tv_getPresent.setText(values[6]);
				tv_getPresent.setTypeface(m_TypeFace);
				tv_getAbsent.setText(values[5]);
				tv_getAbsent.setTypeface(m_TypeFace);
			}
			return row;
		}
	}
	/**
	 * Case 25 loads every class of the partner; its handler refills the class picker.
	 */
	private void GetClasses(String m_strPartnerID) {

		HashMap<String, String> m_hshMap = new HashMap<String, String>();
		m_hshMap.put("PartnerID", m_strPartnerID);
		String[] strArr = { "25",
				m_appSettings.getAppSetting("SettingURL")
				+ "LoadClasses/?", m_hshMap.toString() };
		setupTask(strArr);
	}

	/**
	 * Called with the roll number and the student name, which are stored in the className and
	 * sectionName slots of a BookMark.
	 */
	private void setListData(String strClassname, String strSectionname) 
	{
		BookMark addList = new BookMark();
		addList.setClassName(strClassname);
		addList.setSectionName(strSectionname);
		m_lstStudItems.add(addList);
	}
	/**
	 * The adapter is built over m_lstMultiStudent; the list argument is not read here.
	 */
	private void ViewStudentList(final List<String> m_lstStudItems)
	{
		lv_attendance = (ListView) findViewById(R.id.list_attendance);
		m_MultiAdapter = new MultiListAdapter(MarkAttendance.this,m_lstMultiStudent); 
		lv_attendance.setAdapter(m_MultiAdapter);
		lv_attendance.setOnItemClickListener(new OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) 
			{
				// Tapping a row toggles that student's absent mark, and the id joins or leaves the
				// pending selection that Save sends.
				StudentObject bean =m_lstMultiStudent.get(position);
				String strId="";
				strId=bean.getId();
				if(bean.isSelected())
					bean.setSelected(false);
				else
					bean.setSelected(true);
				// Removal goes by id; adding first checks for the id, so the pending selection
				// never holds it twice.
				if(!bean.isSelected())
					m_lstSelectedStudents.remove(strId);
				else if(m_lstSelectedStudents!=null&&!m_lstSelectedStudents.contains(strId))
					m_lstSelectedStudents.add(strId);
				// The hint is shown again once nothing is pending.
				if(m_lstSelectedStudents.size()>0)
					tv_selectStudents.setVisibility(View.GONE);
				else
					tv_selectStudents.setVisibility(View.VISIBLE);
				m_MultiAdapter.notifyDataSetChanged();
			}
		});
		
	}
	/**
	 * Modal success dialog that can only be closed with its OK button.
	 */
	private void SuccessAlert(String value) 
	{
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("Success");
		build.setIcon(R.drawable.check_ok);
		build.setMessage(value);
		build.setCancelable(false);
		build.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});
		AlertDialog alert1 = build.create();
		alert1.show();
	}
	public void ShowToast(String strMsg)
	{
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Row adapter over "RollNo:Name:UserID" strings with two alternative layouts and a clear
	 * button per row.
	 */
	public class StudentListdapter extends BaseAdapter 
	{
		List<String> lstStudents=null;

		public StudentListdapter(List<String> lstStudents)
		{
			this.lstStudents=lstStudents;
		}
		@Override
		public int getCount() 
		{
			return lstStudents.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = getLayoutInflater().inflate(R.layout.stud_attendance_list, parent, false);
			String[] values=lstStudents.get(position).split(":");
			LinearLayout ll1 = (LinearLayout) row.findViewById(R.id.ll_first_layout);
			LinearLayout ll2 = (LinearLayout) row.findViewById(R.id.ll_second_layout);
			TextView tv_classname=(TextView)row.findViewById(R.id.tv_classname);
			TextView tv_sectionname=(TextView)row.findViewById(R.id.tv_sectionname);
			TextView tv_classname1=(TextView)row.findViewById(R.id.tv_classname1);
			TextView tv_sectionname1=(TextView)row.findViewById(R.id.tv_sectionname1);
			Button btn_Clear=(Button)row.findViewById(R.id.button1);
			
			
			if(values.length>1)
			{
				tv_classname.setText(values[0]);
				tv_classname.setTypeface(m_TypeFace);
				tv_sectionname.setText(values[1]);
				tv_sectionname.setTypeface(m_TypeFace);
				tv_classname1.setText(values[0]);
				tv_classname1.setTypeface(m_TypeFace);
				tv_sectionname1.setText(values[1]);
				tv_sectionname1.setTypeface(m_TypeFace);
				btn_Clear.setTypeface(m_TypeFace);
				// After a successful save, rows whose id is still pending show the second layout;
				// the save clears that list, so the first layout is the usual outcome.
				if(attendanceTaken)
				{
					if(m_lstSelectedStudents!=null&&m_lstSelectedStudents.contains(values[2]))
					{
						ll1.setVisibility(View.GONE);
						ll2.setVisibility(View.VISIBLE);
					}
					else
					{
						ll1.setVisibility(View.VISIBLE);
						ll2.setVisibility(View.GONE);
					}
				}
				else
				{
					ll1.setVisibility(View.VISIBLE);
					ll2.setVisibility(View.GONE);
				}
			}
			
			btn_Clear.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
				
					// The clear button reads the row from m_lstStudents, not from this adapter's
					// own list, then sends a case 39 revert for the third field.
					m_strRevertUser=m_lstStudents.get(position);
					if(m_strRevertUser!=null&&m_strRevertUser.contains(":"))
					{
						String[] data=m_strRevertUser.split(":");
						if(data.length==3)
						{
							m_strRevertUserId=data[2];
							if(NetWorkStatus.getNetWorkStatus())
							{
								HashMap<String,String> m_hshmap= new HashMap<String, String>();
								m_hshmap.put("UserId",m_strRevertUserId);
								m_hshmap.put("Date",m_strDisplayDate);
								m_hshmap.put("PartnerID",m_strPartnerID);
								m_hshmap.put("AcademicYearID",m_strAcademicYearID);
								String[] strArr={"39",m_appSettings.getAppSetting("SettingURL")+"RevertAttendance/?",m_hshmap.toString()};
								setupTask(strArr); 
							}
							else
								ShowToast(getString(R.string.netwrk_alert));
						}
					}
				}
			
			});
			return row;
			}
		
		}
	/**
	 * Treats the position as an index into m_lstStudents and writes the colour resource value
	 * straight into the row background.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		String[] student=m_lstStudents.get(position).split(":");
		view.setBackgroundColor(R.color.abscent_color);
		System.out.println(parent.getItemAtPosition(position));

	}
	/**
	 * Replies that look like an XML or HTML page, or mention host or resolve, are shown as a
	 * generic server message; any other text is shown as is.
	 */
	public void showResponseAlert(String Title, String msg) {
		 final String s;
		 if (msg.contains("<?xml") || msg.contains("<?xml version")) {
		 s = "Server Problem! try later";
		 } else if (msg.contains("resolve") || msg.contains("host")) {
		 s = "Server Problem! try later";
		 } else if (msg.contains("<!DOCTYPE html")) {
		 s = "Server Problem! try later";
		 } else {
		 s = msg;
		 }
		final Dialog dialog = new Dialog(this, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_alert, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		TextView tv_Title = (TextView) dialog.findViewById(R.id.textView3);
		tv_Title.setText(Title);
		tv_Title.setVisibility(View.GONE);
		tv_Title.setTypeface(m_TypeFace);
		TextView tv_Msg = (TextView) dialog.findViewById(R.id.textView1);
		tv_Msg.setText(s);
		tv_Msg.setTypeface(m_TypeFace);
		TextView tv_Ok = (TextView) dialog.findViewById(R.id.textView2);
		tv_Ok.setText(this.getResources().getString(R.string.common_ok)
				.toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		// Confirming closes the dialog and also finishes this screen with RESULT_CANCELED.
		tv_Ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
					setResult(RESULT_CANCELED);
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
		});
		dialog.show();
		}
	
	/**
	 * Sorts in place by roll number read as a number, so "9" comes before "10"; a roll number that
	 * does not parse throws NumberFormatException.
	 */
	protected List<StudentObject> sortListOrderByNo(List<StudentObject> studentList)
	{
		Collections.sort(studentList, new Comparator<StudentObject>() 
		{
			@Override
			public int compare(StudentObject s1, StudentObject s2) {
				
				Double n1=Double.parseDouble(s1.getNumber());
				Double n2=Double.parseDouble(s2.getNumber());
				return n1.compareTo(n2); 

			}
		});
		return studentList;
	}
	/**
	 * Roster adapter whose shown list is the same list object it was given, m_lstMultiStudent,
	 * while arraylist keeps a full copy taken at construction for restoring after a search.
	 */
	public class MultiListAdapter extends BaseAdapter
	{
		List<StudentObject> mainDataList = null;
		int nCount=0;
		Context mContext;
		LayoutInflater inflater;
		ArrayList<StudentObject> arraylist;

		public MultiListAdapter(Context context,List<StudentObject> listName) 
		{
			mContext = context;
			mainDataList = listName;
			inflater = LayoutInflater.from(mContext);
			this.arraylist = new ArrayList<StudentObject>();
			this.arraylist.addAll(mainDataList);
		}

		@Override
		public int getCount() 
		{
			return mainDataList.size();
		}

		@Override
		public StudentObject getItem(int position) 
		{
			return mainDataList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		/**
		 * The count grows each time a selected row is drawn, so it counts draws and can exceed the
		 * number of absent students.
		 */
		public void setAbscentCount() 
		{
			nCount+=1;
		}
		public int getAbscentCount() 
		{
			return nCount;
		}
		//Filter Class
		public void filter(String charText) 
		{
			// Rebuilds the shared list from the full copy: an empty query restores everyone,
			// otherwise names containing the query stay, so "an" keeps both "Anu" and "Dan".
			charText = charText.toLowerCase(Locale.getDefault());
			mainDataList.clear();
			if (charText.length() == 0) 
			{
				mainDataList.addAll(arraylist);
			}
			else 
			{
				for (StudentObject wp : arraylist)
				{
					if (wp.getLowerName().toLowerCase(Locale.getDefault()).contains(charText)) 
					{
						mainDataList.add(wp);
					}
				}
			}
			notifyDataSetChanged();
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			final ViewHolder holder;
			// Row views are reused through the ViewHolder tag, so every branch below must reset
			// the background and the clear button's visibility.
			if (view == null)
			{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.multi_list_row, null);
				holder.name = (TextView) view.findViewById(R.id.tv_name);
				holder.number = (TextView) view.findViewById(R.id.tv_no);
				holder.clear = (Button) view.findViewById(R.id.btn_clear);
				holder.ll_lay = (LinearLayout) view.findViewById(R.id.ll_layout);
				view.setTag(holder);
				view.setTag(R.id.tv_name, holder.name);
				view.setTag(R.id.tv_no, holder.number);
				view.setTag(R.id.ll_layout, holder.ll_lay);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			// Capture position and set to the TextViews
			holder.name.setText(mainDataList.get(position).getName());
			holder.number.setText(mainDataList.get(position).getNumber());
			// set font type
			holder.name.setTypeface(m_TypeFace);
			holder.number.setTypeface(m_TypeFace);
			// A selected student is drawn with the absent background and a visible clear button.
			if(mainDataList.get(position).isSelected())
			{
				setAbscentCount();
				holder.ll_lay.setBackgroundResource(R.drawable.bg_abscent);
				holder.clear.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.ll_lay.setBackgroundResource(R.drawable.bg_present);
				holder.clear.setVisibility(View.GONE);
			}
			holder.clear.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The student is read from m_lstMultiStudent at the row's position; as the
					// adapter shows that same list, the index stays correct while a search is
					// active.
					StudentObject bean=m_lstMultiStudent.get(position);
					if(bean!=null)
					m_strRevertUserId=bean.getId();
					// An id not in the pending selection was marked absent on the server, so
					// clearing it needs a revert request; a pending id is only unselected on the
					// device.
					if(m_strRevertUserId!=null&&m_lstSelectedStudents!=null&&!m_lstSelectedStudents.contains(m_strRevertUserId))
					{
						if(NetWorkStatus.getNetWorkStatus())
						{
							// Only the latest revert target is kept, so the case 39 handler
							// unselects exactly that student.
							if(m_lstRevertStudent!=null&&m_lstRevertStudent.size()>0)
								m_lstRevertStudent.clear();
							if(m_lstRevertStudent!=null&&!m_lstRevertStudent.contains(bean))
								m_lstRevertStudent.add(bean);
							HashMap<String,String> m_hshmap= new HashMap<String, String>();
							m_hshmap.put("UserId",m_strRevertUserId);
							m_hshmap.put("Date",m_strDisplayDate);
							m_hshmap.put("PartnerID",m_strPartnerID);
							m_hshmap.put("AcademicYearID",m_strAcademicYearID);
							String[] strArr={"39",m_appSettings.getAppSetting("SettingURL")+"RevertAttendance/?",m_hshmap.toString()};
							setupTask(strArr); 
						}
						else
							ShowToast(getString(R.string.netwrk_alert));
						
					}
					else
					{
						String strId="";
					if(mainDataList!=null&&mainDataList.size()>0)
					{
						 mainDataList.get(position).setSelected(false);	
						 strId=mainDataList.get(position).getId();
					}
					if(m_lstSelectedStudents!=null&&m_lstSelectedStudents.contains(strId))
						m_lstSelectedStudents.remove(strId);
					if(m_lstSelectedStudents.size()==0)
						tv_selectStudents.setVisibility(View.VISIBLE);
					else
						tv_selectStudents.setVisibility(View.GONE);
					m_MultiAdapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}

	}
	/**
	 * Caches a row's views and is stored as the row's tag so reused rows skip the view lookups.
	 */
	static class ViewHolder
	{
		protected LinearLayout ll_lay;
		protected TextView name;
		protected TextView number;
		protected Button clear;
	}
}
