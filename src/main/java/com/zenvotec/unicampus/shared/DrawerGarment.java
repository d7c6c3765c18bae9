package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The side menu of a screen: the drawer layout is laid over the activity's content, hidden until
 * openDrawer. A new garment replaces one that the activity already has, so that the activity's
 * findViewById finds the new drawer's views.
 */
public class DrawerGarment extends FrameLayout {

	public DrawerGarment(Activity activity, int drawerLayout) {
		super(activity);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = content.getChildCount() - 1; i >= 0; i--) {
			if (content.getChildAt(i) instanceof DrawerGarment)
				content.removeViewAt(i);
		}
		setBackgroundColor(0x80000000);
		View drawer = LayoutInflater.from(activity).inflate(drawerLayout, this, false);
		drawer.setBackgroundColor(Color.WHITE);
		float fDensity = getResources().getDisplayMetrics().density;
		addView(drawer, new LayoutParams((int) (280 * fDensity), LayoutParams.MATCH_PARENT));
		drawer.setClickable(true);
		// A tap beside the drawer closes it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDrawer();
			}
		});
		setVisibility(GONE);
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void openDrawer() {
		setVisibility(VISIBLE);
		bringToFront();
	}

	public void closeDrawer() {
		setVisibility(GONE);
	}

	public boolean isDrawerOpened() {
		return getVisibility() == VISIBLE;
	}
}
