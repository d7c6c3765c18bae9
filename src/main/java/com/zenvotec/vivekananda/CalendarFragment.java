package com.zenvotec.vivekananda;

import android.graphics.Typeface;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;

import java.util.Date;

/**
 * The month calendar of the attendance screens: Caldroid's, with the month title given by the
 * screen (in its own font) and day backgrounds given as resources.
 */
public class CalendarFragment extends CaldroidFragment {

	private String m_strTitle;
	private Typeface m_TypeFace;

	/** Shows this title over the month grid until another is given. */
	public void refreshMonthTitleTextView(String title, Typeface typeface) {
		m_strTitle = title;
		m_TypeFace = typeface;
		refreshMonthTitleTextView();
	}

	@Override
	protected void refreshMonthTitleTextView() {
		TextView title = getMonthTitleTextView();
		if (m_strTitle == null || title == null) {
			super.refreshMonthTitleTextView();
			return;
		}
		title.setText(m_strTitle);
		title.setTypeface(m_TypeFace);
	}

	public void setBackgroundResourceForDate(int backgroundRes, Date date) {
		setBackgroundDrawableForDate(getResources().getDrawable(backgroundRes), date);
	}
}
