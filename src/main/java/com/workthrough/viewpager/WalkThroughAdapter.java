/*
 * Supplies the walkthrough pager with one PageFragment per position: getItem only records the
 * position in the fragment's arguments, and the fragment looks up its picture and title in the two
 * parallel tables when its view is built.
 */
package com.workthrough.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.vivekananda.R;

/**
 * The five pages of the first-run walkthrough, each showing one thing the app does: its picture
 * and its name.
 */
public class WalkThroughAdapter extends FragmentPagerAdapter {

	/**
	 * Indexed in step with PAGE_TITLES, whose length alone sets the page count, so both tables
	 * need the same length and order.
	 */
	static final int[] PAGE_IMAGES = { R.drawable.attendance_home_ic_latest, R.drawable.fee_details_home_ic_latest,
			R.drawable.home_work_home_ic_latest, R.drawable.events_home_ic_latest, R.drawable.alerts_home_ic_latest };
	static final int[] PAGE_TITLES = { R.string.txt_dash_at, R.string.txt_dash_fd, R.string.txt_dash_hw,
			R.string.txt_dash_ev, R.string.txt_dash_al };

	public WalkThroughAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return PAGE_TITLES.length;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment page = new PageFragment();
		Bundle args = new Bundle();
		// The position travels in the arguments rather than a field because the framework
		// re-creates a restored fragment through its no-argument constructor and restores only its
		// arguments.
		args.putInt("page", position);
		page.setArguments(args);
		return page;
	}

	/**
	 * Static so that the framework can instantiate it without an enclosing adapter.
	 */
	public static class PageFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int nPage = getArguments().getInt("page");
			LinearLayout page = new LinearLayout(getActivity());
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			ImageView image = new ImageView(getActivity());
			image.setImageResource(PAGE_IMAGES[nPage]);
			page.addView(image);
			TextView title = new TextView(getActivity());
			title.setText(PAGE_TITLES[nPage]);
			// The size is in scaled pixels, the unit setTextSize uses by default.
			title.setTextSize(24);
			title.setGravity(Gravity.CENTER);
			page.addView(title);
			return page;
		}
	}
}
