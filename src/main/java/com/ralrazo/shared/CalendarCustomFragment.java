/*
 * Replaces the base calendar fragment's grid adapter with CalendarCustomAdapter, passing it the
 * activity, month, year, calendar data and extra data.
 */
package com.ralrazo.shared;

import com.zenvotec.vivekananda.CalendarFragment;

public class CalendarCustomFragment extends CalendarFragment {
    public CalendarGridAdapter getNewDatesGridAdapter(int month, int year) {

        return new CalendarCustomAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);

    }
}
