/*
 * Shows a summary of the signed-in user's institution: branch, student and staff counts, plus how
 * many staff and students are present or on leave. onCreate binds the labels, applies one Roboto
 * Light font and builds the sliding side menu. Then, only if the network check passes, it sends a
 * GetMyInstitutions request through TransportTask. The reply comes back to onTaskComplete, which
 * fills the seven value labels from the Table1 rows. The back key and the home icon both close the
 * screen with a left-to-right slide, but back first closes an open drawer.
 */
package com.zenvotec.unicampus.superadmin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.transport.ResponseListner;
import com.zenvotec.transport.TransportTask;
import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.ClickItemListener;
import com.zenvotec.unicampus.shared.DrawerGarment;
import com.zenvotec.unicampus.shared.ImageAndTextAdapter;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.vivekananda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListner because TransportTask is built with this activity, and the reply
 * returns through onTaskComplete.
 */
public class MyInstitute extends Activity implements ResponseListner {
	Context ctx;
	private DrawerGarment mDrawerGarment;
	AppSettings m_appSettings;
	TextView branch, branch_value, students, students_value, staff,
			staff_value, stf_pres, stf_pres_value, std_pres, std_pres_value,
			stf_leave, stf_leave_value, std_leave, std_leave_value;
	Typeface m_TypeFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ctx = this;
		setContentView(R.layout.myinsitute);
		// Created before sidemenu and the request because both read stored settings from it:
		// USER_TYPE, USERNAME and SettingURL.
		m_appSettings = new AppSettings(MyInstitute.this);
		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");
		branch = (TextView) findViewById(R.id.branch);
		branch_value = (TextView) findViewById(R.id.branch_value);
		students = (TextView) findViewById(R.id.students);
		students_value = (TextView) findViewById(R.id.students_value);
		staff = (TextView) findViewById(R.id.staff);
		staff_value = (TextView) findViewById(R.id.staff_value);
		stf_pres = (TextView) findViewById(R.id.stf_pres);
		stf_pres_value = (TextView) findViewById(R.id.stf_pres_value);
		std_pres = (TextView) findViewById(R.id.std_pres);
		std_pres_value = (TextView) findViewById(R.id.std_pres_value);
		stf_leave = (TextView) findViewById(R.id.stf_leave);
		stf_leave_value = (TextView) findViewById(R.id.stf_leave_value);
		std_leave = (TextView) findViewById(R.id.std_leave);
		std_leave_value = (TextView) findViewById(R.id.std_leave_value);
		branch.setTypeface(m_TypeFace);
		branch_value.setTypeface(m_TypeFace);
		students.setTypeface(m_TypeFace);
		students_value.setTypeface(m_TypeFace);
		staff.setTypeface(m_TypeFace);
		staff_value.setTypeface(m_TypeFace);
		stf_pres.setTypeface(m_TypeFace);
		stf_pres_value.setTypeface(m_TypeFace);
		std_pres.setTypeface(m_TypeFace);
		std_pres_value.setTypeface(m_TypeFace);
		stf_leave.setTypeface(m_TypeFace);
		stf_leave_value.setTypeface(m_TypeFace);
		std_leave.setTypeface(m_TypeFace);
		std_leave_value.setTypeface(m_TypeFace);
		// Runs after the font is loaded, since it applies m_TypeFace to the header title and the
		// menu label.
		sidemenu();
		// Without a connection no request is sent and the value labels keep their layout text;
		// only a toast appears.
		if (NetWorkStatus.getNetWorkStatus()) {
			getMyinstitutedetails();
		} else {
			new AlertClass(MyInstitute.this)
					.ShowToast(getString(R.string.netwrk_alert));
		}
	}

	/**
	 * Builds a one-entry map with the stored USERNAME as UserId and targets SettingURL plus
	 * GetMyInstitutions/?. The map is passed in HashMap.toString form, for example
	 * {UserId=admin1}. The case number 41 is the value onTaskComplete checks before it touches the
	 * labels.
	 */
	private void getMyinstitutedetails() {
		// setting the url string
		HashMap<String, String> m_requestParams = new HashMap<String, String>();
		m_requestParams.put("UserId",
				m_appSettings.getAppSetting("USERNAME"));
		String m_strUrl = m_appSettings.getAppSetting("SettingURL")
				+ "GetMyInstitutions/?";
		// creating TransportTask class object and calling it
		TransportTask m_TransportClass = new TransportTask(MyInstitute.this,
				41, m_requestParams.toString());
		// sending the details to server
		m_TransportClass.showProgress(true);
		m_TransportClass.execute(m_strUrl);

	}

	/**
	 * Normalizes the raw reply with convertStandardJSONString, then takes one of three paths. Null
	 * or empty text gives a server-problem alert. Valid JSON is parsed. Anything else is shown
	 * as-is in a failed alert. A missing Table1 array or a missing field throws JSONException out
	 * of this method.
	 */
	@Override
	public void onTaskComplete(String response, int ncase)
			throws JSONException, Exception {
		JSONObject jsonResponse;// creating the object of JSONObject class
		JSONArray jArr;
		String strResult = m_appSettings.convertStandardJSONString(response);
		if (strResult == null
				|| strResult.equalsIgnoreCase("")) {
			// empty response, shows the server problem
			new AlertClass(MyInstitute.this).showAlert("failed",
					getString(R.string.txt_server_problem));
		}
		// returned result is success, then check it is valid json or not
		else if (m_appSettings.isJSONValid(strResult)) {
			jsonResponse = new JSONObject(strResult);
			jArr = jsonResponse.getJSONArray("Table1");
			JSONObject jj;
			// Each row overwrites the same seven labels, so with rows [A, B] the labels end up
			// showing B's values; an empty Table1 leaves the labels unchanged.
			if (ncase == 41) {
				for (int i = 0; i < jArr.length(); i++) {
					jj = jArr.getJSONObject(i);
					branch_value.setText(jj.getString("TotalBranches"));
					students_value.setText(jj.getString("TotalStudents"));
					staff_value.setText(jj.getString("TotalStaff"));
					stf_pres_value.setText(jj.getString("StaffPresent"));
					std_pres_value.setText(jj.getString("StudentsPresent"));
					stf_leave_value.setText(jj.getString("StaffLeave"));
					std_leave_value.setText(jj.getString("StudentsLeave"));
				}
			}
		} else {
			// if string is not json, it maybe exception. so, strResult maybe
			// having the exception. got this strResult to alert
			new AlertClass(MyInstitute.this).showAlert("failed",
					strResult);
		}
	}

	/**
	 * Builds the drawer list and the header controls. The list has six entries by default. A
	 * seventh, My institute, is inserted fourth when USER_TYPE equals USER_PARTNER ignoring case,
	 * which moves the fee, transport and logout entries down by one. Names and icons are added in
	 * pairs so both lists stay index-aligned for ImageAndTextAdapter.
	 */
	private void sidemenu() {
		// sliding menu
		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);
		ListView listView_slider = (ListView) findViewById(R.id.list1);
		final List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();
		// Adding the menu items
		strMenuItems.add(getString(R.string.analytics));
		menuIcons.add(R.drawable.analytics);
		strMenuItems.add(getString(R.string.txt_dash_ev));
		menuIcons.add(R.drawable.events_ic);
		strMenuItems.add(getString(R.string.txt_dash_ma));
		menuIcons.add(R.drawable.my_account_ic);
		String m_strUserType = m_appSettings.getAppSetting("USER_TYPE");
		// A null USER_TYPE is handled like any non-partner type, so the My institute entry is left
		// out.
		if (m_strUserType != null
				&& m_strUserType
						.equalsIgnoreCase("USER_PARTNER")) {
			strMenuItems.add(getString(R.string.myinstitute));
			menuIcons.add(R.drawable.my_institute_32x32);
		}
		strMenuItems.add(getString(R.string.txt_dash_fm));
		menuIcons.add(R.drawable.fee_ic);
		strMenuItems.add(getString(R.string.transport));
		menuIcons.add(R.drawable.transport_32x32);
		strMenuItems.add(getString(R.string.txt_dash_lg));
		menuIcons.add(R.drawable.logout_ic);
		listView_slider.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, strMenuItems, menuIcons));
		listView_slider.setOnItemClickListener(new ClickItemListener(this,
				false, mDrawerGarment, 100, "My institute"));
		View header = findViewById(R.id.tabBar);
		// The menu icon sits inside a header view nested in tabBar, so it is looked up in two
		// steps.
		ImageView btnSlide = (ImageView) header.findViewById(
				com.paytm.pgsdk.R.id.header).findViewById(R.id.menu);
		TextView tv_menu = (TextView) this.findViewById(R.id.options);
		tv_menu.setTypeface(m_TypeFace);
		TextView tv_title = (TextView) this.findViewById(com.paytm.pgsdk.R.id.title);
		tv_title.setText(getString(R.string.myinstitute));
		tv_title.setTypeface(m_TypeFace);
		ImageView iv_home = (ImageView) this.findViewById(com.paytm.pgsdk.R.id.home);
		// Home closes this screen with the same slide animation the back key uses.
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
	}

	/**
	 * Back with the drawer open only closes the drawer and returns false, so the activity stays.
	 * Otherwise back finishes with the slide animation and then returns the superclass result. Any
	 * other key returns false without reaching the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();
				return bKeyDown;
			}
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			bKeyDown = super.onKeyDown(keyCode, event);

		}
		return bKeyDown;

	}

}
