/*
 * Binds a list of student maps to details_list_row rows, each showing the RollNo and StudentName
 * values twice, once in a present block and once in an absent block. Only one block is visible per
 * row: the absent one when the map's Attendance value is "A" in any letter case, and the present
 * one otherwise. Rows are recycled through a ViewHolder kept in the view's tag, so inflating and
 * view lookups happen once per row view.
 */
package com.zenvotec.unicampus.attendance;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.vivekananda.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AbscentListAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<HashMap<String, String>> lstValues;
	Typeface mTypeFace;
	LayoutInflater inflater = null;
	public AbscentListAdapter(Context c,ArrayList<HashMap<String, String>> lstValues,Typeface tf) {
		mContext=c;
		this.lstValues=lstValues;
		mTypeFace=tf;
		inflater=LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		// The row count follows the list reference passed to the constructor, so it changes when
		// the caller's list changes.
		return lstValues.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> rowResult = lstValues.get(position);
		ViewHolder holder;
		
		if(convertView==null){
			
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.details_list_row, null);
			holder.no=(TextView)convertView.findViewById(R.id.tv_classname);
			holder.name=(TextView)convertView.findViewById(R.id.tv_sectionname);
			holder.no1=(TextView)convertView.findViewById(R.id.tv_classname1);
			holder.name1=(TextView)convertView.findViewById(R.id.tv_sectionname1);
			holder.ll_present=(LinearLayout)convertView.findViewById(R.id.ll_present);
			holder.ll_abscent=(LinearLayout)convertView.findViewById(R.id.ll_abscent);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.no.setText(rowResult.get("RollNo"));
		holder.no.setTypeface(mTypeFace);
		
		holder.name.setText(rowResult.get("StudentName"));
		holder.name.setTypeface(mTypeFace);
		holder.no1.setText(rowResult.get("RollNo"));
		holder.no1.setTypeface(mTypeFace);
		
		holder.name1.setText(rowResult.get("StudentName"));
		holder.name1.setTypeface(mTypeFace);
		// Both blocks are set on every bind because a recycled row keeps the visibility from its
		// previous student. A map without an Attendance entry would throw here, so every map needs
		// that key.
		if(rowResult.get("Attendance").equalsIgnoreCase("A")){
			holder.ll_present.setVisibility(View.GONE);
			holder.ll_abscent.setVisibility(View.VISIBLE);
		}
		else{
			holder.ll_present.setVisibility(View.VISIBLE);
			holder.ll_abscent.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView no,no1;
		TextView name,name1;
		LinearLayout ll_abscent, ll_present;
	}

}
