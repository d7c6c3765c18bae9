package com.ralrazo.shared;

import android.content.Context;

import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.Map;

/**
 * The day cells of one month of the calendar.
 */
public class CalendarGridAdapter extends CaldroidGridAdapter {

	public CalendarGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData,
			Map<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}
}
