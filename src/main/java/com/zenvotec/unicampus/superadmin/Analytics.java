/*
 * Shows campus analytics, either as one branch's figures or as three swipeable tabs built from
 * lists of branch data. onCreate reads the MODULE setting, builds the side menu, and, when online,
 * starts a request: module 11 first asks through a dialog whether to sync or only fetch, and every
 * other module requests the single-partner figures. Each TransportTask carries a case number that
 * comes back in onTaskComplete, which chooses the parsing path by it. Cases 25 and single-row 41
 * fill the admin panel through adminAnalytics. Multi-row 41 fills list_analytics and
 * list_branches, and for module 11 it also chains case 40, which fills list_comm before the pager
 * adapter is built.
 */
package com.zenvotec.unicampus.superadmin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics extends FragmentActivity implements ResponseListner {

	Context ctx;

	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * between the analytics tabs.
	 */
	private ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private PagerAdapter mPagerAdapter;

	/**
	 * Titles are looked up by pager position, so this order must match getItem's People, Finance,
	 * Communication order and the count of 3.
	 */
	private String[] tabs = { "People", "Finance", "Communication" };

	Typeface m_TypeFace;
	AppSettings m_appSettings;
	/**
	 * A value of 11 selects the multi-branch flow, meaning the sync dialog, the case 40 chain and
	 * a different menu.
	 */
	int nModule;

	private DrawerGarment mDrawerGarment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are built only with the lists of a reply, which every create
		// requests again, so saved fragments are not restored.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ctx = this;
		setContentView(R.layout.sampleanalytics);

		m_appSettings = new AppSettings(ctx);

		m_TypeFace = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light_1.ttf");

		mPager = (ViewPager) findViewById(R.id.pager);

		LinearLayout ll_admin = (LinearLayout) findViewById(R.id.ll_admin);
		LinearLayout ll_super = (LinearLayout) findViewById(R.id.ll_super);

		// This must be read before sidemenu(), because the menu items depend on the module.
		nModule = m_appSettings.getModule("MODULE");

		sidemenu();

		// When offline, only a toast is shown; no request is sent, so the pager never gets an
		// adapter.
		if (NetWorkStatus.getNetWorkStatus()) {

			if (nModule == 11) {
				ll_admin.setVisibility(View.GONE);
				ll_super.setVisibility(View.VISIBLE);

				showDialog();

			} else {
				ll_admin.setVisibility(View.VISIBLE);
				ll_super.setVisibility(View.GONE);

				GetAnalyticsForIndividualPartner();

			}
		} else {
			new AlertClass(this).ShowToast(getString(R.string.netwrk_alert));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter exists only after a reply has been parsed, and onPause clears it, so it may
		// be null here.
		if (mPagerAdapter != null)
			mPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * The request methods share one pattern: the URL is SettingURL plus the method name, and the
	 * body is the HashMap's toString form, for example {PARTNERID=7}. The int given to
	 * TransportTask is the case that onTaskComplete switches on; strParams[0] is not passed
	 * anywhere.
	 */
	public void SyncCumulativeAnalyticsData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PARTNERID", m_appSettings.getAppSetting("PartnerID"));

		String strParams[] = new String[3];
		strParams[0] = "41";
		strParams[1] = m_appSettings.getAppSetting("SettingURL")
				+ "SyncCumulativeAnalyticsData/?";
		strParams[2] = params.toString();

		// Both this and GetAnalyticsData use case 41, so the sync reply and the plain fetch reply
		// are parsed the same way.
		TransportTask transport = new TransportTask(ctx, 41, strParams[2]);
		transport.showProgress(true);

		transport.execute(strParams[1]);
	}

	public void GetAnalyticsData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId", m_appSettings.getAppSetting("USERNAME"));

		String strParams[] = new String[3];
		strParams[0] = "41";
		strParams[1] = m_appSettings.getAppSetting("SettingURL")
				+ "GetAnalyticsData/?";
		strParams[2] = params.toString();

		TransportTask transport = new TransportTask(ctx, 41, strParams[2]);
		transport.showProgress(true);

		transport.execute(strParams[1]);
	}

	/**
	 * Case 25 is sent for every module except 11, and its reply goes straight to the admin panel.
	 */
	public void GetAnalyticsForIndividualPartner() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
		params.put("AcademicYearId", m_appSettings.getAppSetting("AcademicYearID"));

		String strParams[] = new String[3];
		strParams[0] = "25";
		strParams[1] = m_appSettings.getAppSetting("SettingURL")
				+ "GetAnalyticsForIndividualPartner/?";
		strParams[2] = params.toString();

		TransportTask transport = new TransportTask(ctx, 25, strParams[2]);
		transport.showProgress(true);

		transport.execute(strParams[1]);
	}

	/**
	 * Called only after a multi-row case 41 reply for module 11; its case 40 reply is what builds
	 * the pager.
	 */
	public void GetCummulativeAnalyticsData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId", m_appSettings.getAppSetting("USERNAME"));

		String strParams[] = new String[3];
		strParams[0] = "40";
		strParams[1] = m_appSettings.getAppSetting("SettingURL")
				+ "GetCummulativeAnalyticsData/?";
		strParams[2] = params.toString();

		TransportTask transport = new TransportTask(ctx, 40, strParams[2]);
		transport.showProgress(true);

		transport.execute(strParams[1]);
	}

	/**
	 * These lists are filled from replies and handed to each tab fragment when getItem creates it.
	 * list_comm stays null unless a case 40 reply arrived.
	 */
	List<HashMap<String, String>> list_comm;
	List<HashMap<String, String>> list_analytics;
	List<String> list_branches;

	@Override
	public void onTaskComplete(String response, int ncase) throws JSONException,
			Exception {

		// A null or empty normalized reply shows a server-problem alert, and text that is not
		// valid JSON is shown raw in an alert.
		String strResult = m_appSettings.convertStandardJSONString(response);

		if (strResult == null
				|| strResult.equalsIgnoreCase("")) {
			new AlertClass(ctx).showAlert("",
					getString(R.string.txt_server_problem));
		} else if (m_appSettings.isJSONValid(strResult)) {
			JSONObject jObj = new JSONObject(strResult);
			JSONArray jArr = null;
			if (ncase == 40) {
				// Each row of Table1 is flattened into a key-to-string map; getString turns
				// numeric values into text.
				jArr = jObj.getJSONArray("Table1");

				list_comm = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();

					JSONObject jj = jArr.getJSONObject(i);

					Iterator<String> itr = jj.keys();
					while (itr.hasNext()) {
						String key = itr.next();
						String value = jj.getString(key);
						map.put(key, value);
					}
					list_comm.add(map);
				}

				mPagerAdapter = new ScreenSlidePagerAdapter(
						getSupportFragmentManager());
				mPager.setAdapter(mPagerAdapter);
			} else if (ncase == 41) {
				// The loop keeps the array under the last key it visits, so the reply is expected
				// to hold a single array.
				Iterator<String> iter = jObj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					jArr = jObj.getJSONArray(key);
				}

				// One row means one branch, which is shown directly. With more rows, for example
				// three branches A, B and C, list_branches becomes All Branches, A, B, C, so
				// list_branches index i+1 lines up with list_analytics row i.
				if (jArr.length() == 1) {
					JSONObject jj = jArr.getJSONObject(0);
					adminAnalytics(jj);
				} else {
					list_analytics = new ArrayList<HashMap<String, String>>();
					list_branches = new ArrayList<String>();
					list_branches.add("All Branches");

					for (int i = 0; i < jArr.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						JSONObject jj = jArr.getJSONObject(i);

						list_branches.add(jj.getString("Branch Name"));

						Iterator<String> itr = jj.keys();
						while (itr.hasNext()) {
							String key = itr.next();
							String value = jj.getString(key);
							map.put(key, value);
						}
						list_analytics.add(map);
					}

					// For module 11 the pager waits for the case 40 reply; other modules build it
					// now, without communication data.
					if (nModule == 11) {
						GetCummulativeAnalyticsData();
					} else {
						mPagerAdapter = new ScreenSlidePagerAdapter(
								getSupportFragmentManager());
						mPager.setAdapter(mPagerAdapter);
					}

				}
			} else if (ncase == 25) {

				// Only the first row is shown in the admin panel.
				JSONObject jj = jObj.getJSONArray("").getJSONObject(0);
				adminAnalytics(jj);

			}
		} else {

			AlertClass alert = new AlertClass(ctx);
			alert.showAlert("Response", strResult);

		}
	}

	@SuppressWarnings("deprecation")
	private void sidemenu() {

		mDrawerGarment = new DrawerGarment(this, R.layout.menuslide);

		ListView listView_slider = (ListView) findViewById(R.id.list1);

		// The names and icons are parallel lists that ImageAndTextAdapter pairs by index, so every
		// add to one needs a matching add to the other.
		List<String> strMenuItems = new ArrayList<String>();
		List<Integer> menuIcons = new ArrayList<Integer>();

		strMenuItems.add(getString(R.string.analytics));
		menuIcons.add(R.drawable.analytics);

		strMenuItems.add(getString(R.string.txt_dash_ev));
		menuIcons.add(R.drawable.events_ic);

		strMenuItems.add(getString(R.string.txt_dash_ma));
		menuIcons.add(R.drawable.my_account_ic);

		// Module 11 shows My Institute only when ismainbranch is "0", then the fee item further
		// down. Every other module shows fee and communication here.
		if (nModule == 11) {

			String m_strUserType = m_appSettings.getAppSetting("ismainbranch");

			if (m_strUserType != null && m_strUserType.equalsIgnoreCase("0")) {
				strMenuItems.add(getString(R.string.myinstitute));
				menuIcons.add(R.drawable.my_institute_32x32);
			}
		} else {
			strMenuItems.add(getString(R.string.txt_dash_fm));
			menuIcons.add(R.drawable.fee_ic);

			strMenuItems.add(getString(R.string.communication));
			menuIcons.add(R.drawable.comunication_32x32);
		}

		// Module 11 gets the fee item here; other modules already added it above.
		if (nModule == 11) {
			strMenuItems.add(getString(R.string.txt_dash_fm));
			menuIcons.add(R.drawable.fee_ic);
		}

		strMenuItems.add(getString(R.string.transport));
		menuIcons.add(R.drawable.transport_32x32);

		strMenuItems.add(getString(R.string.txt_dash_lg));
		menuIcons.add(R.drawable.logout_ic);

		listView_slider.setAdapter(new ImageAndTextAdapter(this,
				R.layout.custom_listview, strMenuItems, menuIcons));

		listView_slider.setOnItemClickListener(new ClickItemListener(this,
				false, mDrawerGarment, 100, "Analytics"));

		// The menu button is looked up inside header, inside tabBar.
		ImageView btnSlide = (ImageView) ((ViewGroup) findViewById(R.id.tabBar)
				.findViewById(R.id.header)).findViewById(R.id.menu);

		TextView tv_menu = (TextView) findViewById(R.id.options);
		tv_menu.setTypeface(m_TypeFace);

		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.analytics));
		tv_title.setTypeface(m_TypeFace);

		ImageView iv_home = (ImageView) findViewById(R.id.home);
		// Home closes the screen with the same slide animation that back uses.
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
	 * A simple pager adapter that provides the People, Finance and
	 * Communication fragments, in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
		/**
		 * Lists for the tabs are read from the activity fields at the moment each fragment is
		 * created.
		 */
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frag = null;

			// Positions 0 to 2 map to the three fragments and to the tabs array order.
			if (position == 0) {
				frag = new PeopleFragment(ctx, list_analytics, list_branches,
						list_comm);

			} else if (position == 1) {
				frag = new FinanceFragment(ctx, list_analytics, list_branches,
						list_comm);
			} else if (position == 2) {
				frag = new CommunicationFragment(ctx, list_analytics,
						list_branches, list_comm);
			} else {
				notifyDataSetChanged();
			}
			return frag;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			SpannableString s = new SpannableString(tabs[position]);
			// The span covers the whole title, from 0 to its length.
			s.setSpan(new TypefaceSpan("Roboto-Light_1.ttf"), 0, s.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return s;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the adapter reference makes onResume skip notifyDataSetChanged until a new
		// reply builds another one.
		mPagerAdapter = null;

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean bBack = false;

		// When the drawer is open, back only closes it. Otherwise the activity finishes with the
		// slide animation. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mDrawerGarment != null && mDrawerGarment.isDrawerOpened()) {
				mDrawerGarment.closeDrawer();

			} else {

				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

				bBack = super.onKeyDown(keyCode, event);
			}
		}
		return bBack;

	}

	/**
	 * Fills the single-branch admin panel from one JSON row and switches the layout to it, hiding
	 * the super panel that module 11 showed. Each value is read by a fixed key. A missing key
	 * throws JSONException, which is caught, so fields filled before that key show the new text
	 * and later fields keep their old text.
	 */
	private void adminAnalytics(JSONObject job) {
		try {
			LinearLayout ll_admin = (LinearLayout) findViewById(R.id.ll_admin);
			LinearLayout ll_super = (LinearLayout) findViewById(R.id.ll_super);

			// Module 11 set the super panel visible in onCreate, so a single-branch reply has to
			// swap the panels here.
			ll_admin.setVisibility(View.VISIBLE);
			ll_super.setVisibility(View.GONE);

			View viewadmin = (View) findViewById(R.id.in_admin);
			TextView b_name = (TextView) viewadmin.findViewById(R.id.b_name);
			TextView t_students = (TextView) viewadmin
					.findViewById(R.id.t_students);
			TextView t_abstudents = (TextView) viewadmin
					.findViewById(R.id.t_abstudents);
			TextView std_pres_pers = (TextView) viewadmin
					.findViewById(R.id.std_pres_pers);
			TextView t_staff = (TextView) viewadmin.findViewById(R.id.t_staff);
			TextView pres_staff = (TextView) viewadmin
					.findViewById(R.id.pres_staff);
			TextView staf_pres_pers = (TextView) viewadmin
					.findViewById(R.id.staf_pres_pers);
			TextView fee_dues = (TextView) viewadmin
					.findViewById(R.id.fee_dues);
			TextView fee_pay = (TextView) viewadmin.findViewById(R.id.fee_pay);
			TextView expenses = (TextView) viewadmin
					.findViewById(R.id.expenses);
			TextView acc_bal = (TextView) viewadmin.findViewById(R.id.acc_bal);
			TextView sms_bal = (TextView) viewadmin.findViewById(R.id.sms_bal);
			TextView enquiries = (TextView) viewadmin
					.findViewById(R.id.enquiries);
			TextView new_admin = (TextView) viewadmin
					.findViewById(R.id.new_admin);

			TextView tv_bname = (TextView) viewadmin.findViewById(R.id.tv_bname);
			TextView tv_t_std = (TextView) viewadmin.findViewById(R.id.tv_t_std);
			TextView tv_tabstd = (TextView) viewadmin
					.findViewById(R.id.tv_tabstd);
			TextView tv_std_pers = (TextView) viewadmin
					.findViewById(R.id.tv_std_pers);
			TextView tv_t_staff = (TextView) viewadmin
					.findViewById(R.id.tv_t_staff);
			TextView tv_pers_staff = (TextView) viewadmin
					.findViewById(R.id.tv_pers_staff);
			TextView tv_staff_pers = (TextView) viewadmin
					.findViewById(R.id.tv_staff_pers);
			TextView tv_fee_dues = (TextView) viewadmin
					.findViewById(R.id.tv_fee_dues);
			TextView tv_fee_pay = (TextView) viewadmin
					.findViewById(R.id.tv_fee_pay);
			TextView tv_exp = (TextView) viewadmin.findViewById(R.id.tv_exp);
			TextView tv_acc_bal = (TextView) viewadmin
					.findViewById(R.id.tv_acc_bal);
			TextView tv_sms_bal = (TextView) viewadmin
					.findViewById(R.id.tv_sms_bal);
			TextView tv_enq = (TextView) viewadmin.findViewById(R.id.tv_enq);
			TextView tv_new_adm = (TextView) viewadmin
					.findViewById(R.id.tv_new_adm);

			// Labels and values both get the Roboto Light font loaded in onCreate.
			tv_bname.setTypeface(m_TypeFace);
			tv_t_std.setTypeface(m_TypeFace);
			tv_tabstd.setTypeface(m_TypeFace);
			tv_std_pers.setTypeface(m_TypeFace);
			tv_t_staff.setTypeface(m_TypeFace);
			tv_pers_staff.setTypeface(m_TypeFace);
			tv_staff_pers.setTypeface(m_TypeFace);
			tv_fee_dues.setTypeface(m_TypeFace);
			tv_fee_pay.setTypeface(m_TypeFace);
			tv_exp.setTypeface(m_TypeFace);
			tv_acc_bal.setTypeface(m_TypeFace);
			tv_sms_bal.setTypeface(m_TypeFace);
			tv_enq.setTypeface(m_TypeFace);
			tv_new_adm.setTypeface(m_TypeFace);

			b_name.setTypeface(m_TypeFace);
			t_students.setTypeface(m_TypeFace);
			t_abstudents.setTypeface(m_TypeFace);
			std_pres_pers.setTypeface(m_TypeFace);
			t_staff.setTypeface(m_TypeFace);
			pres_staff.setTypeface(m_TypeFace);
			staf_pres_pers.setTypeface(m_TypeFace);
			fee_dues.setTypeface(m_TypeFace);
			fee_pay.setTypeface(m_TypeFace);
			expenses.setTypeface(m_TypeFace);
			acc_bal.setTypeface(m_TypeFace);
			sms_bal.setTypeface(m_TypeFace);
			enquiries.setTypeface(m_TypeFace);
			new_admin.setTypeface(m_TypeFace);

			b_name.setText(job.getString("Branch Name"));
			t_students.setText(job.getString("Total Students"));
			t_abstudents.setText(job.getString("Total Absent Students"));
			std_pres_pers.setText(job
					.getString("Student Present percentage"));
			t_staff.setText(job.getString("Total Staff"));
			pres_staff.setText(job.getString("Present Staff"));
			staf_pres_pers.setText(job.getString("Staff Present percentage"));
			fee_dues.setText(job.getString("Fee Dues"));
			fee_pay.setText(job.getString("Fee Payments"));
			expenses.setText(job.getString("Expenses"));
			acc_bal.setText(job.getString("Account Balance"));
			sms_bal.setText(job.getString("SMS Balance"));
			enquiries.setText(job.getString("Enquiries"));
			new_admin.setText(job.getString("New Admissions"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showDialog() {
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.syncfile);

		// The dialog cannot be cancelled, so the user has to choose; both buttons lead to a case
		// 41 request.
		dlg.setCancelable(false);
		dlg.show();

		Button bt_no = (Button) dlg.findViewById(R.id.bt_no);
		bt_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No only fetches the existing data through GetAnalyticsData.
				GetAnalyticsData();
				dlg.dismiss();

			}
		});

		Button bt_yes = (Button) dlg.findViewById(R.id.bt_yes);
		bt_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Yes sends the partner ID to SyncCumulativeAnalyticsData.
				SyncCumulativeAnalyticsData();

				dlg.dismiss();
			}
		});
	}
}
