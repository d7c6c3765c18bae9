/*
 * Binds rows from the given layout, reusing recycled views; icons must hold an entry for every
 * label position.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.vivekananda.R;

import java.util.List;

/**
 * The drawer menu: row i shows icon i and label i. Each row's tag is its label, which
 * ClickItemListener dispatches on.
 */
public class ImageAndTextAdapter extends ArrayAdapter<String> {

	private final int m_nLayout;
	private final List<Integer> m_lstIcons;
	private final Typeface m_TypeFace;

	public ImageAndTextAdapter(Context context, int layout, List<String> labels, List<Integer> icons) {
		super(context, layout, labels);
		m_nLayout = layout;
		m_lstIcons = icons;
		// The font is loaded once per adapter rather than once per row.
		m_TypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light_1.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row gets its icon, text, typeface and tag set again below, so nothing from
		// its earlier label remains.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(m_nLayout, parent, false);
		String strLabel = getItem(position);
		((ImageView) row.findViewById(R.id.imageView1)).setImageResource(m_lstIcons.get(position));
		TextView text = (TextView) row.findViewById(R.id.textView1);
		text.setTypeface(m_TypeFace);
		text.setText(strLabel);
		// Set on every bind, so that a click handler reading the tag sees this row's current
		// label.
		row.setTag(strLabel);
		return row;
	}
}
