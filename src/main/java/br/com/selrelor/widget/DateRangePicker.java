/*
 * Date range field: a text showing the selected start and end sits between decrement and increment
 * buttons, and tapping the text opens a calendar dialog. Changes from the dialog, the buttons and
 * the public overloads all end in setDates. setDates stores the dates and calls update, which
 * formats the text, computes the day interval, syncs the dialog and optionally notifies the
 * listener. Views are looked up in onFinishInflate, so dates cannot be set before it has run.
 */
package br.com.selrelor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.util.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateRangePicker extends LinearLayout {

    private static final String DIALOG_TAG = "calendar";

    public interface OnPickListener {
        void onPick(@Nullable Date start, @Nullable Date end, int days);
    }

    private TextView textView;
    private RangeCalendarDialog calendarDialog;

    private Date start;
    private Date end;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf;

    /**
     * Day count between start and end from the last update. It is 0 unless both dates are set.
     */
    private int interval = 0;

    private OnPickListener onPickListener;

    public DateRangePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.widget_date_range_picker, this, true);
        }

        setBackgroundResource(R.drawable.bg_rounded_button_white_8dp);
        setOrientation(HORIZONTAL);

        setDateFormat("dd/MM/yy");
    }

    /**
     * Instances built in code are not inflated from XML, so onFinishInflate is called here to find
     * the views and wire the listeners.
     */
    public DateRangePicker(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public DateRangePicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textView = (TextView) findViewById(R.id.date_range_picker_textview);

        ImageView decrementButton = (ImageView) findViewById(R.id.date_range_picker_button_decrement);
        ImageView incrementButton = (ImageView) findViewById(R.id.date_range_picker_button_increment);

        calendarDialog = new RangeCalendarDialog();

        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires the context to be a FragmentActivity.
                calendarDialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), DIALOG_TAG);
            }
        });

        decrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrement();
            }
        });

        incrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                increment();
            }
        });

        calendarDialog.setOnDismissListener(new RangeCalendarDialog.OnDismissListener() {

            @Override
            public void onDone(@Nullable Date start, @Nullable Date end) {
                // Results with a missing date are kept as they are. When the helper's comparison
                // under the dd/MM/yy pattern returns true, end is dropped and only start remains.
                if (start == null || end == null) {
                    setDates(start, end);
                } else if (DateHelper.compare(start, end, "dd/MM/yy")) {
                    setDates(start, null);
                } else {
                    setDates(start, end);
                }
            }

            @Override
            public void onCancel() {}
        });

    }

    private void update(boolean notify) {
        interval = 0;
        String text = "";
        if (start != null) {
            text += sdf.format(start);
        }

        if (end != null) {
            if (start != null) {
                text += " - ";
                interval = DateHelper.differenceInDays(start, end);
            }
            text += sdf.format(end);
        }

        // An empty string is set as null. The dialog receives the same dates so it opens on the
        // current selection.
        textView.setText((text.isEmpty()) ? null : text);
        calendarDialog.setSelectedDates(start, end);
        
        if (onPickListener != null && notify) {
            onPickListener.onPick(start, end, interval);
        }
    }
    
    public void setDates(Calendar start, Calendar end) {
        setDates(start, end, true);
    }
    
    public void setDates(Calendar start, Calendar end, boolean notify) {
        setDates((start != null) ? start.getTime() : null, (end != null) ? end.getTime() : null, notify);
    }

    public void setDates(Date start, Date end) {
        setDates(start, end, true);
    }

    public void setDates(Date start, Date end, boolean notify) {
        this.start = start;
        this.end = end;

        update(notify);
    }

    private void decrement() {
        // Moves the whole range back by its length plus one day. With an interval of 6, both dates
        // move 7 days earlier, and a single date moves 1 day.
        increment(-interval-1);
    }

    private void increment() {
        increment(interval+1);
    }

    private void increment(int days) {
        // A null date stays null, so a range with only a start shifts only its start.
        start = increment(start, days);
        end = increment(end, days);

        setDates(start, end);
    }

    private Date increment(Date date, int days) {
        Date out = null;
        if (date != null) {
            out = DateHelper.add(date, Calendar.DAY_OF_MONTH, days);
        }
        return out;
    }

    /**
     * The text keeps its old format until the next setDates.
     */
    @SuppressLint("SimpleDateFormat")
    public void setDateFormat(String dateFormat) {
        this.sdf = new SimpleDateFormat(dateFormat);
    }

    public void setOnPickListener(OnPickListener onPickListener) {
        this.onPickListener = onPickListener;
    }
}
