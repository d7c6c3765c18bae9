/*
 * Lists per-branch finance figures (fee dues, fee payments, expenses, account balance), with a
 * drop-down branch filter and a footer of overall totals. The constructor receives the context,
 * the row maps, the branch names and the totals. onCreateView wires the list adapter, the picker
 * and the footer. A pick at position 0 shows all rows with the footer, and any other pick keeps
 * the rows whose "Branch Name" matches and hides the footer. When the page becomes visible again,
 * setUserVisibleHint restores the picker text, its entries and the full list.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Set;

public class FinanceFragment extends Fragment {

	/**
	 * Host-supplied context, used for fonts, colours, layout inflation and building footer views.
	 */
	Context ctx;
	FinanceAdapter adapter;
	/**
	 * Per-branch row maps; FinanceAdapter reads "Branch Name", "Fee Dues", "Fee Payments",
	 * "Expenses" and "Account Balance" from each.
	 */
	List<HashMap<String, String>> list_analytics;
	List<HashMap<String, String>> list_branch_sort;
	List<String> list_branches;
	/**
	 * Working copy of list_branches shown by the drop-down; click positions index into it, with
	 * position 0 taken as the all-branches entry.
	 */
	List<String> dup_list_branches;
	List<HashMap<String, String>> total_list;
	ListView listview;
	/**
	 * Totals footer, inflated in onCreateView and shown or hidden depending on the current branch
	 * pick.
	 */
	View footerView;

	AutoCompleteTextView auto_branches; 
	LinearLayout ll_footer;
	
	Typeface m_TypeFace;

	/**
	 * The lists are kept by reference, not copied, so setUserVisibleHint sees whatever
	 * list_branches holds at that moment.
	 */
	public FinanceFragment(Context ctx, List<HashMap<String, String>> list_analytics, List<String> list_branches, List<HashMap<String, String>> total_list){
		this.ctx = ctx;
		this.list_analytics = list_analytics;
		this.list_branches = list_branches;
		this.total_list = total_list;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.finance_analytics,
				container, false);

		// One typeface instance per view creation, used for the headers, the picker, the footer
		// cells and the adapter rows.
		m_TypeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Light_1.ttf");

		dup_list_branches = new ArrayList<String>();
		dup_list_branches.addAll(list_branches);
		listview = (ListView) view.findViewById(R.id.list_people);
		adapter = new FinanceAdapter(list_analytics);
		listview.setAdapter(adapter);
		
		// Runs after m_TypeFace is loaded, since it applies that typeface to the header views.
		nonusedViewsForTpeface(view);

		// Branch picker works as a drop-down only, no keyboard input
		auto_branches = (AutoCompleteTextView) view.findViewById(R.id.auto_branches);
		auto_branches.setInputType(InputType.TYPE_NULL); 
		auto_branches.setThreshold(1);
		auto_branches.setSingleLine();
		auto_branches.setTextColor(ctx.getResources().getColor(com.paytm.pgsdk.R.color.black));
		auto_branches.setFocusableInTouchMode(true);
		auto_branches.setTypeface(m_TypeFace);
		auto_branches.setText("All Branches");

		auto_branches.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Any touch opens the full branch list; returning false leaves the rest of the
				// touch handling, such as focus, to the widget.
				auto_branches.showDropDown();
				return false;
			}
		});
		auto_branches.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int positionlist,
					long arg3) {
				// The tapped position selects the branch name from dup_list_branches, the same
				// list the drop-down adapter displays.
				String selectedItem = (String) dup_list_branches.get(positionlist);
				System.out.println("listitems"+positionlist +"   "+ selectedItem);
				// First entry shows all branches together with the totals footer
				if (positionlist == 0) {
					// Detaching before attaching means repeated picks of entry 0 still leave
					// exactly one footer.
					listview.removeFooterView(footerView);
					listview.addFooterView(footerView);
					footerView.setVisibility(View.VISIBLE);
					listview.setAdapter(new FinanceAdapter(list_analytics));
				} else {
					// A new list is filled with rows whose "Branch Name" equals the pick; for a
					// pick of "East" only maps with exactly "East" are kept, and if none match the
					// list shows no rows.
					list_branch_sort = new ArrayList<HashMap<String, String>>();
					if(list_branch_sort!=null){
						list_branch_sort.clear();
					}
					for(HashMap<String, String> map:list_analytics)
					{
						if(selectedItem.equals(map.get("Branch Name"))){
							list_branch_sort.add(map);
							System.out.println("listitems"+positionlist +"   "+ list_branch_sort.toString());
						}
					}
					if (adapter != null) {
						adapter = null;
					}
					// Overall totals do not apply to a single branch, so the footer is hidden
					// before the filtered adapter is set.
					footerView.setVisibility(View.GONE);
					adapter = new FinanceAdapter(list_branch_sort);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});

		ArrayAdapter<String> branchAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_row, 
				R.id.textView1, dup_list_branches);
		auto_branches.setAdapter(branchAdapter);

		LayoutInflater inf = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Created after the click listener is registered; the listener only fires on user taps,
		// which come after this method has returned.
		footerView = inf.inflate(R.layout.lv_footer, null, false);
		ll_footer = (LinearLayout)footerView.findViewById(R.id.ll_footer);

		// The footer is attached only when totals are present; otherwise it stays detached until
		// entry 0 is picked.
		if(total_list!=null && total_list.size()>0){
			for(HashMap<String, String> map: total_list)
			{
				Set<String> key_set = map.keySet();
				// Each key of each totals map is checked; the HashMap gives no fixed order, so
				// footer rows may appear in any order.
				for(String key:key_set){
					System.out.println(key);
					TextView text1;
					TextView text2;
					TextView text3;
					LinearLayout ll = new LinearLayout(ctx);
					ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT));
					ll.setOrientation(LinearLayout.HORIZONTAL);
					// Three cells of width 0 and weight 1 share the row width equally.
					LayoutParams lparams = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);

					text1 = new TextView(ctx);
					text2 = new TextView(ctx);
					text3 = new TextView(ctx);
					text1.setLayoutParams(lparams);
					text2.setLayoutParams(lparams);
					text3.setLayoutParams(lparams);

					text1.setTypeface(m_TypeFace);
					text2.setTypeface(m_TypeFace);
					text3.setTypeface(m_TypeFace);

					// Rows are kept only for these four keys; for any other key the views just
					// built are discarded.
					if (key.equalsIgnoreCase("Fee Dues")) {
						text1.setText(key);
						text2.setText(":");
						text3.setText(map.get(key));

						ll.addView(text1);
						ll.addView(text2);
						ll.addView(text3);
						ll_footer.addView(ll);
					} else if (key.equalsIgnoreCase("Fee Payments")) {
						text1.setText(key);
						text2.setText(":");
						text3.setText(map.get(key));

						ll.addView(text1);
						ll.addView(text2);
						ll.addView(text3);
						ll_footer.addView(ll);
					} else if (key.equalsIgnoreCase("Expenses")) {
						text1.setText(key);
						text2.setText(":");
						text3.setText(map.get(key));

						ll.addView(text1);
						ll.addView(text2);
						ll.addView(text3);
						ll_footer.addView(ll);
					} else if (key.equalsIgnoreCase("Account Balance")) {
						text1.setText(key);
						text2.setText(":");
						text3.setText(map.get(key));

						ll.addView(text1);
						ll.addView(text2);
						ll.addView(text3);
						ll_footer.addView(ll);
					}
				}
			}
			listview.addFooterView(footerView);
		}


		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// dup_list_branches is non-null only after onCreateView, so visibility calls that arrive
		// earlier do nothing.
		if(isVisibleToUser&&dup_list_branches!=null){
			dup_list_branches.clear();
			dup_list_branches.addAll(list_branches);
			// Resets the picker to "All Branches", rebuilds its adapter over the refreshed branch
			// list and shows every row with the footer.
			if (auto_branches != null) {
				auto_branches.setText("All Branches");
				ArrayAdapter<String> branchAdapter = new ArrayAdapter<String>(ctx, R.layout.spinner_row, 
						R.id.textView1, dup_list_branches);
				auto_branches.setAdapter(branchAdapter);
				auto_branches.dismissDropDown();
				adapter = new FinanceAdapter(list_analytics);
				if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);
				}
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Sets the shared typeface on the heading labels of finance_analytics; each ID must exist in
	 * that layout.
	 */
	private void nonusedViewsForTpeface(View v){
		
		TextView tv_auto_branches = (TextView)v.findViewById(R.id.tv_auto_branches);
		TextView hd_br_name = (TextView)v.findViewById(R.id.hd_br_name);
		TextView hd_fd = (TextView)v.findViewById(R.id.hd_fd);
		TextView hd_fp = (TextView)v.findViewById(R.id.hd_fp);
		TextView hd_exp = (TextView)v.findViewById(R.id.hd_exp);
		TextView hd_ac_bal = (TextView)v.findViewById(R.id.hd_ac_bal);
		
		tv_auto_branches.setTypeface(m_TypeFace);
		hd_br_name.setTypeface(m_TypeFace);
		hd_fd.setTypeface(m_TypeFace);
		hd_fp.setTypeface(m_TypeFace);
		hd_exp.setTypeface(m_TypeFace);
		hd_ac_bal.setTypeface(m_TypeFace);
		
	}

	/**
	 * Adapter over a list of branch maps, one finance_analytics_item row per map; the fragment
	 * replaces it with a new instance whenever the branch filter changes.
	 */
	public class FinanceAdapter extends BaseAdapter{

		List<HashMap<String, String>> list_ada;

		public FinanceAdapter(List<HashMap<String, String>> list_ada) {
			super();
			this.list_ada = list_ada;
		}

		class ViewHolder{
			TextView branchname;
			TextView tv_feedues;
			TextView tv_feepay;
			TextView tv_expences;
			TextView tv_acbalance;
		}

		@Override
		public int getCount() {
			return list_ada.size();
		}

		/**
		 * Rows are bound straight from list_ada in getView, so getItem and getItemId return fixed
		 * values.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// A new row gets its ViewHolder and typeface once, and recycled rows reuse both
			// through the view tag.
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.finance_analytics_item, parent, false);

				holder.branchname  = (TextView) view.findViewById(R.id.branchname);
				holder.tv_feedues  = (TextView) view.findViewById(R.id.tv_feedues);
				holder.tv_feepay  = (TextView) view.findViewById(R.id.tv_feepay);
				holder.tv_expences  = (TextView) view.findViewById(R.id.tv_expences);
				holder.tv_acbalance  = (TextView) view.findViewById(R.id.tv_acbalance);

				holder.branchname.setTypeface(m_TypeFace);
				holder.tv_feedues.setTypeface(m_TypeFace);
				holder.tv_feepay.setTypeface(m_TypeFace);
				holder.tv_expences.setTypeface(m_TypeFace);
				holder.tv_acbalance.setTypeface(m_TypeFace);

				view.setTag(holder);
			}
			holder = (ViewHolder) view.getTag();
			int pos = position;
			// Each cell takes its map value by key; a missing key yields null, shown as empty
			// text.
			holder.branchname.setText(list_ada.get(pos).get("Branch Name"));
			holder.tv_feedues.setText(list_ada.get(pos).get("Fee Dues"));
			holder.tv_feepay.setText(list_ada.get(pos).get("Fee Payments"));
			holder.tv_expences.setText(list_ada.get(pos).get("Expenses"));
			holder.tv_acbalance.setText(list_ada.get(pos).get("Account Balance"));
			return view;
		}
	}
}
