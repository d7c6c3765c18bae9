package com.ralrazo.shared;

import com.roomorama.caldroid.CaldroidListener;

/**
 * What the attendance calendar tells its screen: a date tapped, a month shown.
 */
public abstract class CalendarListener extends CaldroidListener {
}
