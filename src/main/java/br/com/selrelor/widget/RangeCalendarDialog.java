/*
 * Calendar dialog that selects a start and end date and reports them to its OnDismissListener when
 * done. Every selection goes through setSelectedDates, which stores the dates and redraws the
 * fragment when it exists.
 */
package br.com.selrelor.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import br.com.selrelor.util.DateHelper;

import java.util.Date;

public class RangeCalendarDialog extends CalendarDialog<RangeCalendarDialog.OnDismissListener> {
	private Date start;
	private Date end;
	private Date last;

	private Date originalStart;
	private Date originalEnd;

	public RangeCalendarDialog() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dates set before creation are pushed into the fragment here and saved as originals.
		setSelectedDates(start, end);
		
		originalStart = start;
		originalEnd = end;
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();

		if (end != null) {
			calendarFragment.moveToDate(end);
		} else if (start != null) {
			calendarFragment.moveToDate(start);
		}
	}
	
	public void setSelectedDates(Date start, Date end) {
		this.start = start;
		this.end = end;

		if (calendarFragment != null) {
			calendarFragment.clearSelectedDates();

			if (start != null) {
				if (end == null) {
					calendarFragment.setSelectedDate(start);
				} else {
					calendarFragment.setSelectedDates(start, end);
				}
			}

			calendarFragment.refreshView();
		}
	}
	
	/**
	 * First tap sets start, second completes the range with the earlier date as start; later taps
	 * outside extend the nearer end.
	 */
	@Override
	public void onSelectDate(Date date, View view) {
		if (start == null) {
			start = date;
			last = start;
		} else if (end == null) {
			if (date.after(start)) {
				end = date;
			} else {
				end = start;
				start = date;
			}
			last = end;
		} else {
			if (date.before(start)) {
				start = date;
				last = start;
			} else if (date.after(end)) {
				end = date;
				last = end;
			} else {
				// A tap inside the range moves the end opposite to the last moved one: after
				// setting start on the 1st, tapping the 5th within 1st-10th moves end to the 5th.
				if (DateHelper.compare(start, last, "dd/MM/yyyy")) {
					end = date;
					last = end;
				} else {
					start = date;
					last = start;
				}
			}
		}

		setSelectedDates(start, end);
	}
	
	@Override
	protected void onDone() {
		super.onDone();
		
		if (onDismissListener != null) {
			onDismissListener.onDone(start, end);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog, boolean done) {
		super.onDismiss(dialog, done);
		
		// When done is true, the fragment is reset to the dates captured in onCreate.
		if (done) {
			setSelectedDates(originalStart, originalEnd);
		}
	}
	
	public interface OnDismissListener extends CalendarDialog.OnDismissListener {
		void onDone(@Nullable Date start, @Nullable Date end);
	}
}
