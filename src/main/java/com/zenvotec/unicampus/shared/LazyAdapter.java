/*
 * Feeds an adapter view from two parallel arrays: each row shows an image loaded through
 * ImageLoader from data[position] and a two-line caption cut from desc[position]. getCount follows
 * data, so desc must be at least as long. Both click listeners write the adapter-wide flags bImage
 * and bText, which record only whether the last tap was on an image or on a caption, not which row
 * was tapped.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.vivekananda.R;

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private String[] desc;
	private String[] data;
	/**
	 * Static, so every LazyAdapter shares one inflater, and each new adapter replaces it with one
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;
	Typeface  typeFace;

	boolean bImage = false;
	boolean bText = false;

	public ImageLoader imageLoader;

	public LazyAdapter(Activity a, String[] d,String[] desc1,Typeface  typeface1) {
		activity = a;
		data = d;
		desc=desc1;
		typeFace=typeface1;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.events_icon, null);
		TextView text = (TextView) vi.findViewById(R.id.textView1);
		ImageView image = (ImageView) vi.findViewById(R.id.imageView1);
		
		text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setbImage(false);
				setbText(true);
				
			}
		});
		
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setbImage(true);
				setbText(false);
			}
		});
		
		String strDesc=desc[position];
		// Captions over 40 characters keep the first 40 plus "...", so a 45-character caption
		// shows as 43 characters.
		if (strDesc.length() > 40) {
			strDesc= strDesc.substring(0, 40) + "...";
		}
		text.setText(strDesc);
		text.setLines(2);
		text.setTypeface(typeFace);
		imageLoader.DisplayImage(data[position], image,R.drawable.events_home_ic_latest);
		return vi;
	}



	public boolean isbImage() {
		return bImage;
	}

	public void setbImage(boolean bImage) {
		this.bImage = bImage;
	}

	public boolean isbText() {
		return bText;
	}

	public void setbText(boolean bText) {
		this.bText = bText;
	}

}
