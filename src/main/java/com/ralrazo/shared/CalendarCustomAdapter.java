package com.ralrazo.shared;

import android.content.Context;

import java.util.Map;

/**
 * The month grid of CalendarCustomFragment; its cells are drawn as CalendarGridAdapter draws them.
 */
public class CalendarCustomAdapter extends CalendarGridAdapter {

	public CalendarCustomAdapter(Context context, int month, int year, Map<String, Object> caldroidData,
			Map<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}
}
