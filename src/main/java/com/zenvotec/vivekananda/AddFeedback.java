/*
 * Shows a feedback form that sends a subject and a description to the server and reports the
 * reply, inside a screen with a slide-out menu built from the user's enabled modules. onCreate
 * reads the stored settings, fills the menu by way of getUserModules, and wires the home, menu and
 * submit controls. On submit the fields and the network are checked, then SubmitFeedBack packs the
 * request into an array that setupTask hands to AsyncTaskManager as a KYCTask, and onTaskComplete
 * receives the finished task, reads its status and raises an alert. m_nResult is the shared state:
 * it starts at 0, becomes 1 after a recognised success status, and is returned with setResult when
 * the screen closes by back or by the OK buttons of this class's own dialogs.
 */
package com.zenvotec.vivekananda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFeedback extends Activity implements ITaskCompleteListener {

	private DrawerGarment mDrawerGarment;
	/**
	 * Form fields read on submit and cleared after a recognised success status.
	 */
	EditText m_et_Subject, m_et_Desc;
	Typeface m_TypeFace;
	KYCTask m_task;
	/**
	 * Read once from AppSettings in onCreate; the user name also keys the stored module list, and
	 * together with the partner and academic year IDs it goes into every feedback request.
	 */
	String m_strURL, m_strUserName, m_strAcademicYearID, m_strPartnerID;
	AsyncTaskManager mAsyncTaskManager = null;
	/**
	 * Module names parsed by getUserModules; onCreate tests membership in this list to decide
	 * which menu entries appear.
	 */
	List<String> m_LstUserModules;
	AlertClass m_alert;
	AppSettings m_appSettings;
	/**
	 * Activity result: 0 by default, set to 1 in onTaskComplete after a success status and never
	 * reset, then passed to setResult on back and in both dialog OK handlers.
	 */
	int m_nResult = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_feedback);
		m_appSettings = new AppSettings(this);
		m_strURL = m_appSettings.getAppSetting("SettingURL");
		m_strUserName = m_appSettings.getAppSetting("USERNAME");
		m_strPartnerID = m_appSettings.getAppSetting("PartnerID");
		m_strAcademicYearID = m_appSettings
				.getAppSetting("AcademicYearID");

		// One typeface loaded from assets and applied to every label, field and button here, and
		// to the dialog text in showAlert.
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.txt_add_feedback));
		tv_title.setTypeface(m_TypeFace);

		TextView textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setTypeface(m_TypeFace);

		TextView textView2 = (TextView) findViewById(R.id.textView2);
		textView2.setTypeface(m_TypeFace);

		TextView textView3 = (TextView) findViewById(R.id.textView3);
		textView3.setTypeface(m_TypeFace);

		m_alert = new AlertClass(this);

		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reattaches the task that onRetainNonConfigurationInstance returned before a recreation;
		// on a fresh start getLastNonConfigurationInstance gives null.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

		mDrawerGarment = new DrawerGarment(AddFeedback.this,
				R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		// The module code picks one of three menu layouts: 0 for the full list, 6 for events and
		// attendance only, and any other value for events and fee management.
		int nModule = m_appSettings.getModule("MODULE");
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		// Allocated before getUserModules, which adds to the list but never creates it.
		m_LstUserModules = new ArrayList<>();
		getUserModules();
		if (m_LstUserModules != null) {
			// Labels and icons go into two parallel lists in the same order, so each label lines
			// up with its icon at the same index; entries must be added or dropped in pairs.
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

				// My Account and Logout are added whatever modules the user has.
				strMenuItems.add(getString(R.string.txt_dash_ma));
				menuIcons.add(R.drawable.my_account_ic);

				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
				
			}

			else if (nModule == 6) {
				if (m_LstUserModules.contains("Events")) {
					strMenuItems.add(getString(R.string.txt_dash_ev));
					menuIcons.add(R.drawable.events_ic);
				}
				if (m_LstUserModules.contains("Attendance")) {
					// Same icon as in the first branch but a different label string.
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
				// This branch has no My Account entry, and Logout is the last item in every
				// branch.
				strMenuItems.add(getString(R.string.txt_dash_lg));
				menuIcons.add(R.drawable.logout_ic);
			}
		}

		listView_slider.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(this,
				false, mDrawerGarment));

		View headerxml = findViewById(R.id.tabBar);
		final ViewGroup tabBar = (ViewGroup) headerxml
				.findViewById(R.id.header);
		final ImageView btnSlide = (ImageView) tabBar.findViewById(R.id.menu);

		TextView tv_menu = (TextView) findViewById(R.id.options);
		tv_menu.setTypeface(m_TypeFace);

		ImageView iv_home = (ImageView) findViewById(R.id.home);
		iv_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Result 2 marks leaving by the home icon, apart from the 0 or 1 that m_nResult
				// carries.
				setResult(2);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
		btnSlide.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDrawerGarment.openDrawer();

			}
		});

		m_et_Subject = (EditText) findViewById(R.id.editText1);
		m_et_Subject.setTypeface(m_TypeFace);

		m_et_Desc = (EditText) findViewById(R.id.editText2);
		m_et_Desc.setTypeface(m_TypeFace);

		Button btn_Submit = (Button) findViewById(R.id.button1);
		btn_Submit.setTypeface(m_TypeFace);
		btn_Submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String strSubject = m_et_Subject.getText().toString();
				String strDesc = m_et_Desc.getText().toString();
				// Only exactly empty text is rejected; a field holding only spaces passes and is
				// sent.
				if (strSubject.equalsIgnoreCase("")
						|| strDesc.equalsIgnoreCase("")) {
					m_alert.ShowToast(getString(R.string.toast_fill_fields));
				} else {
					// The network is checked before any task is set up, so a tap while offline
					// only shows a toast.
					if (NetWorkStatus.getNetWorkStatus()) {
						SubmitFeedBack(strSubject, strDesc);
					} else {
						m_alert.ShowToast(getString(R.string.netwrk_alert));
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false for every key other than back, and when back only closes an open drawer;
		// otherwise it takes whatever the superclass returns.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
			} else {
				// Sends 1 once any submission has succeeded in this activity instance, else 0.
				setResult(m_nResult);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				b = super.onKeyDown(keyCode, event);
			}
		}
		return b;

	}

	/**
	 * Rebuilds m_LstUserModules from the setting named by the user name plus "_MODULES", a
	 * colon-separated list. For "Alerts: Events" the split gives "Alerts" and " Events", each
	 * trimmed, so contains("Events") matches; a value with no colon is added whole without
	 * trimming. A missing or empty setting leaves the list empty.
	 */
	public void getUserModules() {
		if (m_LstUserModules != null) {
			m_LstUserModules.clear();
		}
		String strInput = m_appSettings.getAppSetting(m_strUserName
				+ "_MODULES");
		if (strInput != null && !strInput.equalsIgnoreCase("")) {
			if (strInput.contains(":")) {
				String str[] = strInput.trim().split(":");
				if (str != null && str.length > 0) {
					for (String value : str) {
						m_LstUserModules.add(value.trim());
					}
				}
			} else {
				m_LstUserModules.add(strInput);
			}
		}
	}

	/**
	 * Hands the current task to the framework across a configuration change; onCreate takes it
	 * back through handleRetainedTask.
	 */
	public Object onRetainNonConfigurationInstance() {
		return (mAsyncTaskManager.retainTask());
	}

	/**
	 * Calls resetTask on the manager before building the new KYCTask from the resources and the
	 * request array and installing it.
	 */
	public void setupTask(String[] strArr) {
		mAsyncTaskManager.resetTask();
		m_task = new KYCTask(getResources(), strArr);
		mAsyncTaskManager.setupTask(m_task);
	}

	/**
	 * The params map is sent as its toString text, which for a HashMap reads like {subject=Hi,
	 * Description=Late bus, userid=...}, with the keys in no fixed order.
	 */
	public void SubmitFeedBack(String strSubject, String strDesc) {

		HashMap<String, String> params = new HashMap<>();
		params.put("userid", m_strUserName);
		params.put("partnerid", m_strPartnerID);
		params.put("acyrid", m_strAcademicYearID);
		params.put("subject", strSubject);
		params.put("Description", strDesc);

		// The array holds "19" as it stands, then the endpoint URL, read again from settings with
		// AddAppFeedBacks/? appended, then the serialized parameters.
		String[] request_Addfeedback_api = { "19",
				m_appSettings.getAppSetting("SettingURL")
						+ "AddAppFeedBacks/?", params.toString() };
		setupTask(request_Addfeedback_api);
	}

	/**
	 * Expects a JSON object whose every value is an array. The Status is read from the first
	 * element of each array, and if several arrays carry one, the last key iterated wins. A value
	 * that is not an array throws, and the catch prints the trace and shows a server problem alert.
	 */
	public void onTaskComplete(TaskBase<?, ?> task) {
		// A cancelled task only shows a toast; m_nResult and the form fields stay as they were.
		if (task.isCancelled()) {
			m_alert.ShowToast(getString(R.string.task_cancelled));
		} else {
			try {
				// The finished result's text is normalised by convertStandardJSONString before the
				// empty and validity checks.
				String strResult = m_appSettings.convertStandardJSONString(task
						.get().toString());
				if (strResult == null
						|| strResult.equalsIgnoreCase("")) {
					m_alert.showAlert("Alert",
							"Server Problem");
				} else if (m_appSettings.isJSONValid(strResult)) {
					Iterator<?> itr;
					String strKey = "";
					JSONArray jArr;
					JSONObject jj, json;
					String strStatus = "";
					json = new JSONObject(strResult);
					// For {"Table":[{"Status":"Feed Back Added Successfully."}]} the loop takes
					// strStatus from that one array; an empty array is skipped and leaves
					// strStatus unchanged.
					for (itr = json.keys(); itr.hasNext();) {
						strKey = (String) itr.next();
						jArr = json.getJSONArray(strKey);
						if (jArr.length() > 0) {
							jj = jArr.getJSONObject(0);
							if (jj.has("Status")) {
								strStatus = jj.getString("Status")
										.trim();
							}
						}
					}
					// An empty status means no array's first object had a Status key, so the raw
					// reply is shown instead.
					if (!strStatus.equalsIgnoreCase("")) {
						// The comparison ignores case but not any spacing inside the text, so only
						// these three spellings count as success; any other status shows the raw
						// JSON.
						if (strStatus
								.equalsIgnoreCase("Feed Back Added Successfully.")
								|| strStatus
										.equalsIgnoreCase("Feed Back Added Scucessfully.")
								|| strStatus
										.equalsIgnoreCase("Feedback Added Scucessfully.")) {
							// Marks success for the result later passed to setResult.
							m_nResult = 1;
							m_et_Subject.setText("");
							m_et_Desc.setText("");
							m_alert.showAlert("Success",
									strStatus);
						} else {
							m_alert.showAlert("Alert",
									strResult);
						}
					} else {
						m_alert.showAlert("Alert", strResult);
					}
				} else {
					m_alert.showAlert("Alert", strResult);
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_alert.showAlert("Alert",
						"Server Problem");
			}
		}

	}

	/**
	 * Standard AlertDialog with a check icon whose single OK button dismisses it and then closes
	 * the activity; setResult reads m_nResult when OK is tapped, not when the dialog is built.
	 */
	public void statusAlert(String Title, String msg) {
		Log.i("Tag", "Inside edit Alert");
		AlertDialog.Builder build = new AlertDialog.Builder(
				AddFeedback.this, R.style.LightThemeSelector);
		build.setTitle(Title);
		build.setIcon(R.drawable.check_ok);
		build.setInverseBackgroundForced(true);
		build.setMessage(msg);
		build.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(m_nResult);
						finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				});
		
		build.create();
		build.show();
	}

	/**
	 * Custom-layout dialog that neither back nor a touch outside can dismiss; the only way out is
	 * the OK text, which dismisses it, sets m_nResult as the result and finishes the activity.
	 */
	public void showAlert(String Title, String msg) {

		final Dialog dialog = new Dialog(AddFeedback.this, R.style.LightThemeSelector);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        LayoutInflater inflater = (LayoutInflater) AddFeedback.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        View view = inflater.inflate(R.layout.custom_alert, null, false);
		
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
		// A transparent window background leaves only the custom_alert layout's own background
		// visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		
		// textView3, textView1 and textView2 are looked up in the dialog's inflated layout, not
		// the activity's, even though the activity layout uses the same ids.
		TextView tv_Title = (TextView) dialog.findViewById(R.id.textView3);
		tv_Title.setText(Title);
		tv_Title.setTypeface(m_TypeFace);
		
		TextView tv_Msg = (TextView) dialog.findViewById(R.id.textView1);
		tv_Msg.setText(msg);
		tv_Msg.setTypeface(m_TypeFace);
		
		TextView tv_Ok = (TextView) dialog.findViewById(R.id.textView2);
		// The OK label is upper-cased at runtime from the shared string.
		tv_Ok.setText(getResources().getString(R.string.common_ok).toUpperCase());
		tv_Ok.setTypeface(m_TypeFace);
		tv_Ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				setResult(m_nResult);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				
			}
		});

		dialog.show();
	}
}
