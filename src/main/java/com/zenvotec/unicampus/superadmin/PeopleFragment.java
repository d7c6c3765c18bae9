/*
 * Shows per-branch attendance analytics as a list, with a branch picker above it and, when totals
 * are supplied, a footer of overall figures. The constructor only stores the caller's lists.
 * onCreateView inflates the layout, copies the branch names into the picker, fills the list with
 * every row of list_analytics and builds the footer from total_list. Picking the first picker
 * entry restores all rows and the footer; any other entry shows only rows whose Branch Name
 * matches and hides the footer. setUserVisibleHint resets the picker and the full list whenever
 * the fragment becomes visible after its views exist.
 */
package com.zenvotec.unicampus.superadmin;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvotec.vivekananda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PeopleFragment extends Fragment {

	Context ctx;
	/**
	 * Each row is a map keyed by the captions getView reads, such as Branch Name and Total
	 * Students; total_list supplies the footer figures.
	 */
	List<HashMap<String, String>> list_analytics, total_list;
	/**
	 * Branch names passed to this instance's constructor.
	 */
	List<String> list_branches;
	/**
	 * Working copy of list_branches that backs the picker's adapter. Item clicks index into it,
	 * and each reset refills it from list_branches.
	 */
	List<String> dup_list_branches;
	List<HashMap<String, String>> list_branch_sort;
	ListView listview;
	View footerView;
	LinearLayout ll_footer;
	/**
	 * Lets setUserVisibleHint skip its work until onCreateView has created the views it touches.
	 */
	boolean is_oncreateviewcalled = false;
	peopleAdapter adapter;
	Typeface m_TypeFace;
	AutoCompleteTextView auto_branches;

	public PeopleFragment(Context ctx,
			List<HashMap<String, String>> list_analytics,
			List<String> list_branches,
			List<HashMap<String, String>> total_list) {
		this.ctx = ctx;
		this.list_analytics = list_analytics;
		// Assigns this instance's list.
		this.list_branches = list_branches;
		this.total_list = total_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.people_analytics, container,
				false);
		m_TypeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Light_1.ttf");

		// Building a separate list keeps the clear and addAll calls in setUserVisibleHint from
		// changing the caller's list.
		dup_list_branches = new ArrayList<String>();
		dup_list_branches.addAll(list_branches);
		auto_branches = (AutoCompleteTextView) view
				.findViewById(R.id.auto_branches);
		// TYPE_NULL blocks typed input, so the field works only as a chooser; the threshold of 1
		// and the touch listener below open the list without typing.
		auto_branches.setInputType(InputType.TYPE_NULL);
		auto_branches.setThreshold(1);
		auto_branches.setSingleLine();
		auto_branches
				.setTextColor(ctx.getResources().getColor(com.paytm.pgsdk.R.color.black));
		auto_branches.setFocusableInTouchMode(true);
		auto_branches.setText("All Branches");
		auto_branches.setTypeface(m_TypeFace);
		nonusedViewsForTpeface(view);

		auto_branches.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false lets the view carry on with its normal touch handling after the
				// dropdown opens.
				auto_branches.showDropDown();
				return false;
			}
		});

		auto_branches.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used as an index into dup_list_branches, and index 0 is treated
				// as the all-rows choice.
				String item = dup_list_branches.get(position);
				System.out.println("listitems" + position + "   " + item);

				if (position == 0) {
					// The footer is removed before being added back so it is never attached twice;
					// it is re-added only when totals exist.
					listview.removeFooterView(footerView);
					if (total_list != null && total_list.size() > 0) {
						listview.addFooterView(footerView);
					}

					if (footerView != null) {
						footerView.setVisibility(View.VISIBLE);
					}

					listview.setAdapter(new peopleAdapter(list_analytics));
				} else {
					list_branch_sort = new ArrayList<HashMap<String, String>>();
					if (list_branch_sort != null) {
						list_branch_sort.clear();
					}

					// Matching is exact and case-sensitive. Picking Branch A keeps only maps whose
					// Branch Name is exactly Branch A, so ten rows with two for that branch show
					// two.
					for (HashMap<String, String> map : list_analytics) {

						if (item.equals(map.get("Branch Name"))) {

							list_branch_sort.add(map);
							System.out.println("listitems" + position + "   "
									+ list_branch_sort.toString());
						}
					}

					if (adapter != null) {
						adapter = null;
					}

					// The footer totals cover all branches, so it is hidden while a single branch
					// is shown.
					footerView.setVisibility(View.GONE);

					adapter = new peopleAdapter(list_branch_sort);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

			}
		});
		ArrayAdapter<String> branchAdapter = new ArrayAdapter<String>(ctx,
				R.layout.spinner_row, R.id.textView1, dup_list_branches);
		auto_branches.setAdapter(branchAdapter);

		listview = (ListView) view.findViewById(R.id.list_people);
		// Initial fill with every row; the setUserVisibleHint(true) call at the end of this method
		// rebuilds it again when list_analytics has rows.
		adapter = new peopleAdapter(list_analytics);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		is_oncreateviewcalled = true;

		LayoutInflater li = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because ListView attaches it itself through addFooterView.
		footerView = li.inflate(R.layout.lv_footer, null, false);

		ll_footer = (LinearLayout) footerView.findViewById(R.id.ll_footer);

		// Only four captions become footer rows, each shown as caption, colon and value: Total
		// Students, Total Absent Students, Total Staff and Present Staff, matched ignoring case.
		// Other keys are skipped. Rows follow each map's key iteration order, which HashMap does
		// not fix.
		if (total_list != null && total_list.size() > 0) {
			for (HashMap<String, String> map : total_list) {

				for (String key : map.keySet()) {

					System.out.println(key);
					LinearLayout parent = new LinearLayout(ctx);
					parent.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					parent.setOrientation(LinearLayout.HORIZONTAL);
					// A width of 0 with weight 1 gives the three text views equal thirds of the
					// row.
					ViewGroup.LayoutParams params = new TableRow.LayoutParams(0,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
					TextView tv1 = new TextView(ctx);
					TextView tv2 = new TextView(ctx);
					TextView tv3 = new TextView(ctx);
					tv1.setLayoutParams(params);
					tv2.setLayoutParams(params);
					tv3.setLayoutParams(params);
					tv1.setTypeface(m_TypeFace);
					tv2.setTypeface(m_TypeFace);
					tv3.setTypeface(m_TypeFace);
					if (key.equalsIgnoreCase("Total Students")) {
						tv1.setText(key);
						tv2.setText(":");
						tv3.setText(map.get(key));
						parent.addView(tv1);
						parent.addView(tv2);
						parent.addView(tv3);
						ll_footer.addView(parent);
					} else if (key.equalsIgnoreCase("Total Absent Students")) {
						tv1.setText(key);
						tv2.setText(":");
						tv3.setText(map.get(key));
						parent.addView(tv1);
						parent.addView(tv2);
						parent.addView(tv3);
						ll_footer.addView(parent);
					} else if (key.equalsIgnoreCase("Total Staff")) {
						tv1.setText(key);
						tv2.setText(":");
						tv3.setText(map.get(key));
						parent.addView(tv1);
						parent.addView(tv2);
						parent.addView(tv3);
						ll_footer.addView(parent);
					} else if (key.equalsIgnoreCase("Present Staff")) {
						tv1.setText(key);
						tv2.setText(":");
						tv3.setText(map.get(key));
						parent.addView(tv1);
						parent.addView(tv2);
						parent.addView(tv3);
						ll_footer.addView(parent);
					}

				}
			}
			listview.addFooterView(footerView);
		}

		// Called directly so the picker and list go through the same reset used when the fragment
		// becomes visible again.
		setUserVisibleHint(true);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The list is swapped only when list_analytics has rows; otherwise the current adapter
		// stays in place.
		if (isVisibleToUser && is_oncreateviewcalled) {
			// call refresh adapter
			if (dup_list_branches != null) {
				dup_list_branches.clear();
				dup_list_branches.addAll(list_branches);
				auto_branches.setText("All Branches");
				ArrayAdapter<String> branchAdapter = new ArrayAdapter<String>(
						ctx, R.layout.spinner_row, R.id.textView1,
						dup_list_branches);
				auto_branches.setAdapter(branchAdapter);
				auto_branches.dismissDropDown();

				if (list_analytics != null && list_analytics.size() > 0) {
					adapter = new peopleAdapter(list_analytics);
					listview.setAdapter(adapter);
					if (footerView != null) {
						footerView.setVisibility(View.VISIBLE);
					}

					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Keeps one row's seven TextViews in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView branchname, tv_ts, tv_tas, tv_spp, tv_tsf, tv_pstf, tv_stp;
	}

	/**
	 * Binds each map of list_ada to one row. The fragment creates a new instance for every filter
	 * change instead of editing the list. getView reads rows straight from list_ada by position,
	 * not through getItem.
	 */
	public class peopleAdapter extends BaseAdapter {

		List<HashMap<String, String>> list_ada;

		public peopleAdapter(List<HashMap<String, String>> list_ada) {
			this.list_ada = list_ada;
		}

		@Override
		public int getCount() {
			return list_ada.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			final ViewHolder viewHolder;
			// The font is applied only when a row is first inflated; recycled rows keep it.
			if (view == null) {
				viewHolder = new ViewHolder();

				LayoutInflater layoutInflater = (LayoutInflater) parent
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.people_analytics_item,
						parent, false);
				viewHolder.branchname = (TextView) view
						.findViewById(R.id.branchname);
				viewHolder.tv_ts = (TextView) view.findViewById(R.id.tv_ts);
				viewHolder.tv_tas = (TextView) view.findViewById(R.id.tv_tas);
				viewHolder.tv_spp = (TextView) view.findViewById(R.id.tv_spp);

				viewHolder.tv_tsf = (TextView) view.findViewById(R.id.tv_tsf);
				viewHolder.tv_pstf = (TextView) view.findViewById(R.id.tv_pstf);
				viewHolder.tv_stp = (TextView) view.findViewById(R.id.tv_stp);
				viewHolder.branchname.setTypeface(m_TypeFace);
				viewHolder.tv_ts.setTypeface(m_TypeFace);
				viewHolder.tv_tas.setTypeface(m_TypeFace);
				viewHolder.tv_spp.setTypeface(m_TypeFace);
				viewHolder.tv_tsf.setTypeface(m_TypeFace);
				viewHolder.tv_pstf.setTypeface(m_TypeFace);
				viewHolder.tv_stp.setTypeface(m_TypeFace);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// A key missing from a map yields null, which TextView shows as empty text.
			int pos = position;
			viewHolder.branchname.setText(list_ada.get(pos)
					.get("Branch Name"));

			viewHolder.tv_ts
					.setText(list_ada.get(pos).get("Total Students"));
			viewHolder.tv_tas.setText(list_ada.get(pos).get(
					"Total Absent Students"));
			viewHolder.tv_spp.setText(list_ada.get(pos).get(
					"Student Present percentage"));

			viewHolder.tv_tsf.setText(list_ada.get(pos).get("Total Staff"));
			viewHolder.tv_pstf
					.setText(list_ada.get(pos).get("Present Staff"));
			viewHolder.tv_stp.setText(list_ada.get(pos).get(
							"Staff Present percentage"));

			return view;
		}
	}

	/**
	 * Applies the shared font to the layout's header captions and labels that are not kept as
	 * fields, so m_TypeFace must already be loaded.
	 */
	private void nonusedViewsForTpeface(View v) {
		TextView tv_auto_branches = (TextView) v
				.findViewById(R.id.tv_auto_branches);
		TextView hd_br_name = (TextView) v.findViewById(R.id.hd_br_name);
		TextView hd_ts = (TextView) v.findViewById(R.id.hd_ts);
		TextView hd_tas = (TextView) v.findViewById(R.id.hd_tas);
		TextView hd_spp = (TextView) v.findViewById(R.id.hd_spp);

		TextView hd_tsf = (TextView) v.findViewById(R.id.hd_tsf);
		TextView hd_pstf = (TextView) v.findViewById(R.id.hd_pstf);
		TextView hd_stp = (TextView) v.findViewById(R.id.hd_stp);
		TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
		tv_auto_branches.setTypeface(m_TypeFace);
		hd_br_name.setTypeface(m_TypeFace);
		hd_ts.setTypeface(m_TypeFace);
		hd_tas.setTypeface(m_TypeFace);
		hd_spp.setTypeface(m_TypeFace);
		hd_tsf.setTypeface(m_TypeFace);
		hd_pstf.setTypeface(m_TypeFace);
		hd_stp.setTypeface(m_TypeFace);
		tv_text.setTypeface(m_TypeFace);

	}

}
