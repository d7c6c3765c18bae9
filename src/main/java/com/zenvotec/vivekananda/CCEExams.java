/*
 * Runs a three-step picker (class, then section, then exam) whose lists come from server calls,
 * then shows the chosen exam's schedule in a table. Each step builds a parameter map and passes a
 * case number, a URL and the map's text form to setupTask. When the task finishes, onTaskComplete
 * reads that case number back and fills the matching name list and name-to-row map. It then
 * enables and binds the next dropdown, whose item click starts the following request. The ids
 * picked in earlier steps are kept in fields and sent with later requests, so the steps must run
 * in order; ExamsAdapter renders the final rows.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CCEExams extends Activity implements ITaskCompleteListener {

	/**
	 * Server base URL, user and partner/year ids are read from settings in onCreate; m_strClass,
	 * m_strSection and m_strExam hold the display name last picked in each dropdown.
	 */
	String m_strURL = "", m_strUserName = "", m_strPartnerID = "",
			m_strAcademicYearID = "", m_strClass = "", m_strSection = "",
			m_strExam = "";
	/**
	 * Ids looked up from the stored row of the picked name; they stay empty until a pick finds its
	 * name in the map, and otherwise keep their previous value.
	 */
	String m_strClassId = "", m_strSectionId = "", m_strExamId = "";
	Typeface m_TypeFace;
	LinearLayout ll_List;

	AutoCompleteTextView m_AutoClass, m_AutoSection, m_AutoExams;

	ListView m_ListView;
	RippleView m_ScheduleView, m_MarksView;

	AlertClass m_alert;
	AppSettings m_appSettings;
	AsyncTaskManager mAsyncTaskManager = null;
	ExamsAdapter m_ExamsAdapter;
	/**
	 * Scratch map shared by every case: it holds the row being built in onTaskComplete and the row
	 * found for a pick in the click handlers.
	 */
	HashMap<String, String> m_hshMap = null;
	/**
	 * Display name to the full server row (all values as strings); because a name is stored only
	 * when it is not yet in the name list, duplicate names keep their first qualifying row.
	 */
	HashMap<String, HashMap<String, String>> m_lstClassItems,
			m_lstSectionItems, m_lstExamsItems;
	/**
	 * Ordered names shown in each dropdown; each list object is handed directly to its
	 * ArrayAdapter, so clearing and refilling it changes what the adapter holds.
	 */
	List<String> m_lstClassNames, m_lstSectionNames, m_lstExamNames;
	KYCTask m_task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cceexams);
		m_alert = new AlertClass(this);
		m_appSettings = new AppSettings(this);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings
				.getAppSetting("AcademicYearID");

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("CCE Exams Schedule");
		tv_title.setTypeface(m_TypeFace);
		m_AutoClass = (AutoCompleteTextView) findViewById(R.id.auto_class);
		m_AutoClass.setTypeface(m_TypeFace);
		// All three pickers start disabled and are enabled only once their list arrives; TYPE_NULL
		// keeps the soft keyboard from opening, so the fields act as pickers rather than text
		// inputs.
		m_AutoClass.setEnabled(false);
		m_AutoClass.setInputType(InputType.TYPE_NULL);
		m_AutoSection = (AutoCompleteTextView) findViewById(R.id.auto_section);
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setEnabled(false);
		m_AutoSection.setInputType(InputType.TYPE_NULL);
		m_AutoExams = (AutoCompleteTextView) findViewById(R.id.auto_exam);
		m_AutoExams.setTypeface(m_TypeFace);
		m_AutoExams.setEnabled(false);
		m_AutoExams.setInputType(InputType.TYPE_NULL);
		m_ListView = (ListView) findViewById(R.id.listView1);
		ll_List = (LinearLayout) findViewById(R.id.ll_list);
		// The schedule table stays hidden until a case 8 response is bound to the list.
		ll_List.setVisibility(View.GONE);

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches a task kept across a configuration change by
		// onRetainNonConfigurationInstance, so its result is still delivered to onTaskComplete.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		m_lstClassNames = new ArrayList<String>();
		m_lstSectionNames = new ArrayList<String>();
		m_lstExamNames = new ArrayList<String>();
		m_lstClassItems = new HashMap<String, HashMap<String, String>>();
		m_lstSectionItems = new HashMap<String, HashMap<String, String>>();
		m_lstExamsItems = new HashMap<String, HashMap<String, String>>();

		TextView tv1 = (TextView) findViewById(R.id.text_sno);
		tv1.setTypeface(m_TypeFace);
		TextView tv2 = (TextView) findViewById(R.id.text_sub);
		tv2.setTypeface(m_TypeFace);
		TextView tv3 = (TextView) findViewById(R.id.text_exam);
		tv3.setTypeface(m_TypeFace);
		TextView tv4 = (TextView) findViewById(R.id.text_marks);
		tv4.setTypeface(m_TypeFace);
		TextView tv5 = (TextView) findViewById(R.id.text_remarks);
		tv5.setTypeface(m_TypeFace);

		// Without a network the chain never starts and every picker stays disabled.
		if (NetWorkStatus.getNetWorkStatus()) {
			GetClasses();
		} else {
			m_alert.ShowToast(getString(R.string.netwrk_alert));
		}

	}

	/**
	 * Starts step one; the array is case number, URL, then params.toString(), which for a HashMap
	 * reads like {PartnerID=12} when the partner id is 12.
	 */
	private void GetClasses() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_strPartnerID);
		String[] strArr = new String[] { "5",
				m_appSettings.getAppSetting("SettingURL")
						+ "LoadClasses/?", params.toString() };
		setupTask(strArr);
	}

	/**
	 * Hands the running task to the system across a rotation so the new instance can pick it up in
	 * onCreate.
	 */
	public Object onRetainNonConfigurationInstance() {
		return mAsyncTaskManager.retainTask();
	}

	/**
	 * Clears the manager's status from the previous request before installing the new task; the
	 * case number in strArr[0] travels with the task and is read back as m_nCase.
	 */
	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask(); // remove old status from previous task
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);

	}

	@Override
	public void onTaskComplete(TaskBase<?, ?> task) {
		if (task.isCancelled()) {
			ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The case is read from the task that completed, which may have been retained
				// across a configuration change.
				int nCase = ((KYCTask) task).m_nCase;
				// A null or empty result shows "Server Problem"; text that fails the JSON check is
				// shown as the alert body instead.
				String strResult = m_appSettings.convertStandardJSONString(task
						.get().toString());
				if (!(strResult == null || strResult
						.equalsIgnoreCase(""))) {
					if (m_appSettings.isJSONValid(strResult)) {
						JSONObject jObj = new JSONObject(strResult);
						// A new class list also clears the section data, since sections belong to
						// the previously chosen class.
						if (nCase == 5) {// load classes
							if (m_lstClassNames != null)
								m_lstClassNames.clear();
							if (m_lstClassItems != null)
								m_lstClassItems.clear();
							if (m_lstSectionNames != null)
								m_lstSectionNames.clear();
							if (m_lstSectionItems != null)
								m_lstSectionItems.clear();
							JSONArray jArr = jObj.getJSONArray("Table1");
							for (int i = 0; i < jArr.length(); i++) {
								// A fresh map per row keeps each stored entry separate; reusing
								// one map would make every name point to the last row.
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<String> itr = jj.keys();
								while (itr.hasNext()) {
									String key = itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}
								// The duplicate check runs before the IsCCE filter, so a non-CCE
								// row does not block a later CCE row with the same name. Example:
								// rows VI/False, VI/True, VII (no IsCCE) give names [VI] mapped to
								// the second row.
								if (!m_lstClassNames.contains(jj
										.getString("ClassName"))) {
									if (jj.has("IsCCE")) {
										if (jj.getString("IsCCE")
												.equalsIgnoreCase("True")) {
											m_lstClassNames.add(jj
													.getString("ClassName"));
											m_lstClassItems.put(
													jj.getString("ClassName"),
													m_hshMap);
										}
									}
								}
							}
							// With no CCE classes the picker simply stays disabled and no message
							// is shown.
							if (m_lstClassNames.size() > 0) {
								m_AutoClass.setEnabled(true);
								spinnerClassValues();
							}
						} else if (nCase == 6) {// load sections
							if (m_lstSectionNames != null)
								m_lstSectionNames.clear();
							if (m_lstSectionItems != null)
								m_lstSectionItems.clear();
							JSONArray jArr = jObj.getJSONArray("Table1");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<String> itr = jj.keys();
								while (itr.hasNext()) {
									String key = itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}
								if (!m_lstSectionNames.contains(jj
										.getString("SectionName"))) {
									m_lstSectionNames.add(jj
											.getString("SectionName"));
									m_lstSectionItems.put(
											jj.getString("SectionName"),
											m_hshMap);
								}
							}
							if (m_lstSectionNames.size() > 0) {
								m_AutoSection.setEnabled(true);
								spinnerSectionValues();
							}
						} else if (nCase == 7) {// load exams
							if (m_lstExamNames != null)
								m_lstExamNames.clear();
							if (m_lstExamsItems != null)
								m_lstExamsItems.clear();
							// Exams are read from the "Table" array, unlike the class and section
							// responses, which use "Table1".
							JSONArray jArr = jObj.getJSONArray("Table");
							for (int i = 0; i < jArr.length(); i++) {
								m_hshMap = new HashMap<String, String>();
								JSONObject jj = jArr.getJSONObject(i);
								Iterator<String> itr = jj.keys();
								while (itr.hasNext()) {
									String key = itr.next();
									String value = jj.getString(key);
									m_hshMap.put(key, value);
								}
								if (!m_lstExamNames.contains(jj
										.getString("Examination"))) {
									m_lstExamNames.add(jj
											.getString("Examination"));
									m_lstExamsItems.put(
											jj.getString("Examination"),
											m_hshMap);
								}
							}
							if (m_lstExamNames.size() > 0) {
								m_AutoExams.setEnabled(true);
								spinnerExamsValues();
							}
						} else if (nCase == 8) {// load exam schedule list
							JSONArray jArr = jObj.getJSONArray("");
							// If the array lookup above throws, the catch shows "Server Problem"
							// and the table stays hidden.
							ll_List.setVisibility(View.VISIBLE);
							// A new adapter is built for each schedule response, replacing the
							// previous rows.
							m_ExamsAdapter = new ExamsAdapter(jArr);
							m_ListView.setAdapter(m_ExamsAdapter);
						}
					} else {
						m_alert.showAlert("Alert", strResult);
					}
				} else {
					m_alert.showAlert("Alert", "Server Problem");
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_alert.showAlert("Alert", "Server Problem");
			}
		}

	}

	/**
	 * Binds the class names to the class picker; a threshold of 1 filters the list after one typed
	 * character.
	 */
	public void spinnerClassValues() {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstClassNames);
		m_AutoClass.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setNotifyOnChange(true);
		m_AutoClass.setThreshold(1);
		m_AutoClass.setSingleLine();
		m_AutoClass.setAdapter(adapter);
		m_AutoClass.setTypeface(m_TypeFace);
		m_AutoClass.setTextColor(getResources().getColor(R.color.black));

		// Dummy setfocusability in touch mode
		m_AutoClass.setFocusableInTouchMode(true);
		// Any touch opens the full dropdown; returning false lets the view handle the touch
		// normally as well.
		m_AutoClass.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				m_AutoClass.showDropDown();

				return false;
			}
		});

		// Picking a class blanks the section text and blanks and disables the exam picker, hides
		// the table, then requests sections (case 6) for the looked-up ClassId.
		m_AutoClass.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_strClass = (String) parent.getItemAtPosition(position);
				if (m_AutoSection != null) {
					m_AutoSection.setText("");
				}
				if (m_AutoExams != null) {
					m_AutoExams.setText("");
					m_AutoExams.setEnabled(false);
				}

				if (m_lstClassItems.containsKey(m_strClass)) {
					m_hshMap = m_lstClassItems.get(m_strClass);
					if (m_hshMap != null)
						m_strClassId = m_hshMap.get("ClassId");
				}
				ll_List.setVisibility(View.GONE);
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ClassId", m_strClassId);
					params.put("PartnerID", m_strPartnerID);
					String[] strArr1 = new String[] {
							"6",
							m_appSettings
									.getAppSetting("SettingURL")
									+ "LoadSections/?", params.toString() };
					setupTask(strArr1);
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	/**
	 * Binds section names; picking one blanks the exam text, hides the table and requests the
	 * class's exams (case 7).
	 */
	public void spinnerSectionValues() {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstSectionNames);

		m_AutoSection.setThreshold(1);
		m_AutoSection.setSingleLine();
		m_AutoSection.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoSection.setAdapter(adapter);
		m_AutoSection.setTypeface(m_TypeFace);
		m_AutoSection.setTextColor(getResources().getColor(R.color.black));

		// Dummy setfocusability in touch mode

		m_AutoSection.setFocusableInTouchMode(true);
		m_AutoSection.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				m_AutoSection.showDropDown();
				return false;
			}
		});

		// The exam request sends ClassId, PartnerID and academic year but not the section id.
		m_AutoSection.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_strSection = (String) parent.getItemAtPosition(position);
				if (m_AutoExams != null) {
					m_AutoExams.setText("");
				}

				if (m_lstSectionItems.containsKey(m_strSection)) {
					m_hshMap = m_lstSectionItems.get(m_strSection);
					if (m_hshMap != null)
						m_strSectionId = m_hshMap.get("SectionId");
				}
				ll_List.setVisibility(View.GONE);
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ClassId", m_strClassId);
					params.put("PartnerID", m_strPartnerID);
					params.put("acdemicId", m_strAcademicYearID);
					String[] strArr1 = new String[] {
							"7",
							m_appSettings
									.getAppSetting("SettingURL")
									+ "LoadScheduleExams/?", params.toString() };
					setupTask(strArr1);
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});

	}

	/**
	 * Binds exam names; picking one requests the schedule (case 8) with the class id, section id,
	 * exam name and academic year.
	 */
	public void spinnerExamsValues() {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.textView1, m_lstExamNames);

		m_AutoExams.setEnabled(true);
		m_AutoExams.setThreshold(1);
		m_AutoExams.setSingleLine();
		m_AutoExams.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_AutoExams.setAdapter(adapter);
		m_AutoExams.setFocusable(false);
		m_AutoExams.setTypeface(m_TypeFace);
		m_AutoExams.setTextColor(getResources().getColor(R.color.black));

		// Dummy setfocusability in touch mode
		m_AutoExams.setFocusableInTouchMode(true);

		m_AutoExams.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				m_AutoExams.showDropDown();
				return false;
			}
		});

		// Unlike the other two handlers, this one does not hide the current table, so the old
		// schedule stays visible until the new response replaces it.
		m_AutoExams.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_strExam = (String) parent.getItemAtPosition(position);
				if (m_lstExamsItems.containsKey(m_strExam)) {
					m_hshMap = m_lstExamsItems.get(m_strExam);
					if (m_hshMap != null)
						m_strExamId = m_hshMap.get("ExaminationID");
				}
				if (NetWorkStatus.getNetWorkStatus()) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ClassId", m_strClassId);
					// The section id picked in step two is sent under the key "Section".
					params.put("Section", m_strSectionId);
					params.put("PartnerID", m_strPartnerID);
					params.put("SelectedExam", m_strExam);
					params.put("AcademicYearID", m_strAcademicYearID);
					String[] strArr1 = new String[] {
							"8",
							m_appSettings
									.getAppSetting("SettingURL")
									+ "ViewCCEExamSchedule/?",
							params.toString() };
					setupTask(strArr1);
				} else {
					ShowToast(getString(R.string.netwrk_alert));
				}
			}
		});
	}

	/**
	 * Short toast on this activity, used for cancellation and network messages.
	 */
	public void ShowToast(String strMsg) {
		Toast.makeText(CCEExams.this, strMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows one schedule row per element of the JSON array it wraps; getItem returns the position,
	 * not the row object.
	 */
	public class ExamsAdapter extends BaseAdapter {
		JSONArray jArr;

		public ExamsAdapter(JSONArray array) {
			jArr = array;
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

			View view = null;
			// A fresh row is inflated on every call and the recycled rowView is ignored, so each
			// row starts with the default background and only odd rows need shading.
			view = getLayoutInflater().inflate(R.layout.cce_exam_row, null,
					true);
			TextView tv1 = (TextView) view.findViewById(R.id.text_sno);
			TextView tv2 = (TextView) view.findViewById(R.id.text_sub);
			TextView tv3 = (TextView) view.findViewById(R.id.text_exam);
			TextView tv4 = (TextView) view.findViewById(R.id.text_marks);
			TextView tv5 = (TextView) view.findViewById(R.id.text_remarks);

			// Odd positions are shaded, so the second, fourth, and later alternate rows appear
			// grey.
			if (position % 2 == 1) {
				tv1.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv2.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv3.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv4.setBackgroundColor(Color.parseColor("#EAEAEA"));
				tv5.setBackgroundColor(Color.parseColor("#EAEAEA"));
			}
			try {
				JSONObject jObj = jArr.getJSONObject(position);
				// The serial column is 1-based: position 0 shows "1".
				tv1.setText("" + (position + 1));
				tv1.setTypeface(m_TypeFace);
				tv2.setText(jObj.getString("SubjectName"));
				tv2.setTypeface(m_TypeFace);
				// Date and start time are joined with no separator, for example date D, 10:00 and
				// 11:00 give "D10:00-11:00".
				tv3.setText(jObj.getString("ExamDate")
						+ jObj.getString("FromTime") + "-"
						+ jObj.getString("ToTime"));
				tv3.setTypeface(m_TypeFace);
				tv4.setText(jObj.getString("Marks"));
				tv4.setTypeface(m_TypeFace);
				// The remarks column always shows "--"; no remark field is read from the row.
				tv5.setText("--");
				tv5.setTypeface(m_TypeFace);

			} catch (Exception e) {
			}
			// If a key is missing, the exception is swallowed, so later cells keep their layout
			// defaults and the row is still returned.
			return view;
		}

	}

}
