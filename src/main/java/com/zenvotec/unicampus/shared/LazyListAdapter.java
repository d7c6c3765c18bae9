/*
 * Feeds a list view with one row per URL of the given array. Rows from events_icon are reused when
 * the list passes one back, and their caption is hidden. The ImageLoader made at construction
 * fills the image view, given events_home_ic_latest as its drawable.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvotec.vivekananda.R;

/**
 * The list of an event's photos: one row per URL, the photo in imageView1 (a bitmap, as the click
 * handler reads it back).
 */
public class LazyListAdapter extends BaseAdapter {

	private final Activity m_activity;
	private final String[] m_strUrls;
	private final ImageLoader m_imageLoader;

	public LazyListAdapter(Activity activity, String[] urls) {
		m_activity = activity;
		m_strUrls = urls;
		// The loader gets the application context, not the activity.
		m_imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		// The URL count is the row count, so an empty array gives an empty list.
		return m_strUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return m_strUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list has none to give back. attachToRoot false leaves
		// adding the row to the list itself.
		View row = convertView != null ? convertView
				: m_activity.getLayoutInflater().inflate(R.layout.events_icon, parent, false);
		// This is set on every call, reused rows included.
		row.findViewById(R.id.textView1).setVisibility(View.GONE);
		m_imageLoader.DisplayImage(m_strUrls[position], (ImageView) row.findViewById(R.id.imageView1),
				R.drawable.events_home_ic_latest);
		return row;
	}
}
