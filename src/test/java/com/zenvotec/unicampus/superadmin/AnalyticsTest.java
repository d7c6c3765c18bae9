/*
 * Checks the Analytics and My Institute screens against counts and sums taken from the campus
 * data. For an institute admin it checks the single-institute summary. For a super admin with two
 * branches it checks the People tab, which is reached by answering yes to a sync dialog first. It
 * also checks the branch list, the branch picker filter and the footer totals, and that the list
 * comes back after the activity is recreated. Some expected figures are worked out at run time
 * from m_campus.data(), so payments stored by earlier steps change them.
 */
package com.zenvotec.unicampus.superadmin;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.CampusTestSupport;
import com.zenvotec.vivekananda.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AnalyticsTest extends CampusTestSupport {

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private double paid(String partnerId) {
		double dPaid = 0;
		// This sums the Amount of every receipt of the partner. A receipt without a number in
		// Amount makes parseDouble throw.
		for (JSONObject receipt : m_campus.data().where("receipts", "PartnerID", partnerId))
			dPaid += Double.parseDouble(receipt.optString("Amount"));
		return dPaid;
	}

	/** J44: one institute's figures, as the stand-in computes them from its students, staff, fees and credits. */
	@Test
	public void j44_instituteSummary() {
		Analytics screen = openTile("9000000003", "ADM3001", "Analytics", Analytics.class);
		View summary = screen.findViewById(R.id.in_admin);
		// For an institute admin the admin summary block must be shown.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_admin).getVisibility());
		assertEquals("Vivekananda Vidyalaya", text(summary, R.id.b_name));
		assertEquals("4", text(summary, R.id.t_students));
		assertEquals("3", text(summary, R.id.t_staff));
		assertEquals("2", text(summary, R.id.pres_staff));
		// 2 staff present out of 3 gives 66.666…, shown to two decimals as 66.67.
		assertEquals("66.67", text(summary, R.id.staf_pres_pers));
		assertEquals("25000", text(summary, R.id.expenses));
		// The balance is 50000 plus all receipts of partner 2097, less the 25000 of expenses. A
		// 0.001 tolerance allows for doubles.
		assertEquals(50000 + paid("2097") - 25000, Double.parseDouble(text(summary, R.id.acc_bal)), 0.001);
		assertEquals(m_campus.data().first("smsCredits", "PartnerID", "2097").optString("Credits"), text(summary, R.id.sms_bal));
		assertEquals("2", text(summary, R.id.enquiries));
		assertEquals("1", text(summary, R.id.new_admin));
	}

	/** The People tab of the screen, after the sync question is answered with yes. */
	private static View people(Analytics screen) {
		// The screen asks whether to sync, and the tabs are only filled once yes is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_yes).performClick();
		idle();
		View people = null;
		for (android.support.v4.app.Fragment tab : screen.getSupportFragmentManager().getFragments()) {
			// Null is returned if no PeopleFragment is attached. If there are several, the last
			// one in the list wins.
			if (tab instanceof PeopleFragment)
				people = tab.getView();
		}
		return people;
	}

	/** J45: a super admin's branches after the sync question, in the People tab with its picker and totals, also after the phone turns. */
	@Test
	public void j45_branchesAfterSync() {
		ActivityController<Analytics> analytics = Robolectric.buildActivity(Analytics.class, tileIntent("9000000011", "PTR4001", "Analytics")).setup();
		idle();
		Analytics screen = analytics.get();
		View people = people(screen);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		// The pager must hold three tabs.
		assertEquals(3, pager.getAdapter().getCount());
		ListView branches = (ListView) people.findViewById(R.id.list_people);
		// The adapter count includes the footer views, so they are subtracted to count only the
		// branch rows.
		assertEquals(2, branches.getAdapter().getCount() - branches.getFooterViewsCount());
		// Row 1 is the second branch in the list.
		View cbse = branches.getAdapter().getView(1, null, branches);
		assertEquals("Vivekananda Vidyalaya CBSE Wing", text(cbse, R.id.branchname));
		assertEquals("2", text(cbse, R.id.tv_ts));
		assertEquals("1", text(cbse, R.id.tv_tsf));
		android.view.ViewGroup totals = (android.view.ViewGroup) people.findViewById(R.id.ll_footer);
		String strStudents = null;
		// The footer rows have a label as child 0 and a value as child 2, and only the "Total
		// Students" row is read.
		for (int i = 0; i < totals.getChildCount(); i++) {
			android.view.ViewGroup total = (android.view.ViewGroup) totals.getChildAt(i);
			if ("Total Students".equals(((TextView) total.getChildAt(0)).getText().toString()))
				strStudents = ((TextView) total.getChildAt(2)).getText().toString();
		}
		// 6 is the students summed over both branches.
		assertEquals("6", strStudents);

		AutoCompleteTextView picker = (AutoCompleteTextView) people.findViewById(R.id.auto_branches);
		pick(picker, indexOf(picker, "Vivekananda Vidyalaya CBSE Wing"));
		// Picking one branch in the picker leaves just that branch in the list.
		assertEquals(1, branches.getAdapter().getCount() - branches.getFooterViewsCount());

		// recreate() tears down the activity and builds it again, as when the phone turns. The
		// sync question appears again and is answered again.
		analytics.recreate();
		idle();
		ListView turned = (ListView) people(analytics.get()).findViewById(R.id.list_people);
		// After recreation the list shows both branches, so the picker's filter is not carried
		// over.
		assertEquals(2, turned.getAdapter().getCount() - turned.getFooterViewsCount());
	}

	/** J46: the totals over a super admin's branches. */
	@Test
	public void j46_myInstitute() {
		MyInstitute screen = openTile("9000000011", "PTR4001", "My Institute", MyInstitute.class);
		View root = screen.getWindow().getDecorView();
		// The super admin's totals are 2 branches, 6 students, 4 staff, 3 staff present and 1
		// staff member on leave.
		assertEquals("2", text(root, R.id.branch_value));
		assertEquals("6", text(root, R.id.students_value));
		assertEquals("4", text(root, R.id.staff_value));
		assertEquals("3", text(root, R.id.stf_pres_value));
		assertEquals("1", text(root, R.id.stf_leave_value));
	}
}
