/*
 * Lists fee rows for students in a ListView, one row per entry of a map from a key to a field map.
 * The constructor copies the keys into an array in the map's iteration order, so position i shows
 * the entry under the i-th key. getCount reads the map's live size, so the map must not gain or
 * lose entries after it is passed in. Each row shows the admission number, student name and fee
 * due in a font loaded once from the app's assets.
 */
package com.zenvotec.unicampus.fee;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvotec.vivekananda.R;

import java.util.HashMap;

public class MyFeedapter extends BaseAdapter {
	private Context mContext;
	
	private HashMap<String, String> newLstValues;
	private HashMap<String, HashMap<String, String>> lstValues;
	private Typeface m_TypeFace;

	private String[] mKeys;

	public MyFeedapter(Context c, HashMap<String, HashMap<String, String>> lstFeeAllItems) {
		mContext = c;
		lstValues = lstFeeAllItems;
		mKeys = lstValues.keySet().toArray(new String[lstFeeAllItems.size()]);
		m_TypeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light_1.ttf");
	}

	public int getCount() {

		return lstValues.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a new row on each call and ignores convertView. Each field map must hold "Admission
	 * No", "Student Name" and "Fee Due", because toString on a missing value throws
	 * NullPointerException. tv_Pay gets the font but no text.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();	
		String key = mKeys[position];

		View view = new View(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.fee_adapter, null);
		
		
		newLstValues = new HashMap<String, String>();
		newLstValues = lstValues.get(key);

		holder.tv_AdminNo = (TextView) convertView.findViewById(R.id.tv_AdminNo);
		holder.tv_studName = (TextView) convertView.findViewById(R.id.tv_studName);
		holder.tv_FeeDue = (TextView) convertView.findViewById(R.id.tv_FeeDue);
		holder.tv_Pay = (TextView)convertView.findViewById(R.id.tv_FeePay);
		
		holder.tv_AdminNo.setTypeface(m_TypeFace);
		holder.tv_studName.setTypeface(m_TypeFace);
		holder.tv_FeeDue.setTypeface(m_TypeFace);
		holder.tv_Pay.setTypeface(m_TypeFace);
		
		holder.tv_AdminNo.setText(newLstValues.get("Admission No").toString());
		holder.tv_studName.setText(newLstValues.get("Student Name").toString());
		holder.tv_FeeDue.setText(newLstValues.get("Fee Due").toString());
		

		convertView.setTag(holder);
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_AdminNo;
		TextView tv_studName;
		TextView tv_FeeDue;
		TextView tv_Pay;
		}
}
