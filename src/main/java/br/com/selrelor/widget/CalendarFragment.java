/*
 * Replaces Caldroid's month title with the month and year, formatted for the default locale, shown
 * without a day and in upper case.
 */
package br.com.selrelor.widget;

import android.text.format.DateUtils;

import com.roomorama.caldroid.CaldroidFragment;

import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarFragment extends CaldroidFragment {

    private static final int MONTH_YEAR_FLAG = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR;

    private final StringBuilder stringBuilder = new StringBuilder( 50 );
    private Formatter formatter = new Formatter( stringBuilder, Locale.getDefault());

    @Override
    protected void refreshMonthTitleTextView() {
        super.refreshMonthTitleTextView();

        GregorianCalendar calendar = new GregorianCalendar();
        // Caldroid's month is 1-based and Calendar's is 0-based, so month 3 becomes index 2; day
        // 15 at midnight keeps the instant well inside the month.
        calendar.set(year, month-1, 15, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long milliseconds = calendar.getTimeInMillis();

        // Clear the formatter and the string builder
        stringBuilder.setLength( 0 );

        // The shared formatter appends to stringBuilder, which is emptied just above so titles do
        // not pile up.
        String value = DateUtils.formatDateRange(getActivity(), formatter, milliseconds, milliseconds, MONTH_YEAR_FLAG).toString();
        getMonthTitleTextView().setText(value.toUpperCase(Locale.getDefault()));
    }
}
