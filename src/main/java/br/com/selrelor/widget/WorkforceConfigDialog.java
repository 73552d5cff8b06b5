/*
 * A dialog for configuring a workforce shift: a spinner for the shift, a label showing the
 * interval in minutes, and initial and final TimePickers. Done dismisses the dialog, snaps both
 * times to the nearest multiple of the interval and then calls the done listener. That listener
 * reads the results through getInitialTimeText and getFinalTimeText. setInterval pushes the step
 * to both pickers and to the label, and the constructor starts it at 60.
 */
package br.com.selrelor.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.item.ListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WorkforceConfigDialog extends Dialog {
    private Spinner spinnerShift;
    private TextView textViewInterval;
    private TimePicker timePickerInitial;
    private TimePicker timePickerFinal;
    private View.OnClickListener onDoneClickListener;
    /**
     * Minutes between allowed times; it is both the pickers' step and the divisor used when
     * rounding in formatTime.
     */
    private int interval;

    public WorkforceConfigDialog(@NonNull Context context) {
        super(context, R.style.AppTheme_ActionDialog);

        setContentView(R.layout.view_workforce_config);

        Window window = getWindow();
        if (window != null) {
            // A transparent decor lets the layout's own background and shape show.
            window.getDecorView().setBackgroundResource(android.R.color.transparent);

            if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // Tablets get 60% of the screen width, so a 1200 px wide display yields a 720 px
                // dialog.
                window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels
                        * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        // The layout must hold this package's Spinner and TimePicker at these ids, or the casts
        // fail.
        ImageView buttonCancel = (ImageView) findViewById(R.id.workforce_config_imageview_cancel);
        this.spinnerShift = (Spinner) findViewById(R.id.workforce_config_spinner_shift);
        this.textViewInterval = (TextView) findViewById(R.id.workforce_config_textview_interval);
        this.timePickerInitial = (TimePicker) findViewById(R.id.workforce_config_time_picker_initial);
        this.timePickerFinal = (TimePicker) findViewById(R.id.workforce_config_time_picker_final);
        TextView buttonDone = (TextView) findViewById(R.id.workforce_config_textview_done);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // Snapping happens before the listener runs, so the listener reads rounded times.
                formatTime(timePickerInitial);
                formatTime(timePickerFinal);

                if (WorkforceConfigDialog.this.onDoneClickListener != null) {
                    WorkforceConfigDialog.this.onDoneClickListener.onClick(v);
                }
            }
        });

        // This must follow the findViewById calls, because setInterval uses both pickers and the
        // label.
        setInterval(60);
    }

    /**
     * Rounds the picker's time to the nearest multiple of the interval, counted in minutes since
     * midnight. Remainders at or above half the interval (integer division) round up through
     * increment; smaller non-zero remainders round down through decrement. With interval 15, 09:07
     * has remainder 7 >= 7 and becomes 09:15, while 09:06 becomes 09:00.
     */
    private void formatTime(TimePicker timePicker) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        Calendar calendar = Calendar.getInstance();

        try {
            String initialTimeValue = timePicker.getValue();

            // Empty or null text becomes midnight without any rounding.
            if (initialTimeValue == null || initialTimeValue.isEmpty()) {
                timePicker.setValue("00:00");
                return;
            }

            calendar.setTime(simpleDateFormat.parse(initialTimeValue));

            int minutes = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);
            int midInterval = (minutes) % this.interval;

            // An exact multiple falls through both branches and is left unchanged.
            if (midInterval >= (this.interval / 2)) {
                timePicker.increment(initialTimeValue);
            } else if (midInterval != 0) {
                timePicker.decrement(initialTimeValue);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            timePicker.setValue("00:00");
        }
    }

    public <I extends ListItem<I, ?, M>, M>void setShiftAdapter(SpinnerListAdapter<I, M> adapter) {
        this.spinnerShift.setAdapter(adapter);
    }

    public <M> void setSelectedShift(M selectedShift) {
        this.spinnerShift.setSelected(selectedShift);
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Updates the stored value, both pickers' step and the label together, so they never disagree.
     */
    public void setInterval(int interval) {
        this.interval = interval;

        this.timePickerInitial.setIncrement(interval);
        this.timePickerFinal.setIncrement(interval);

        setIntervalText(String.valueOf(interval));
    }

    private void setIntervalText(String interval) {
        // The literal "MIN" in the string resource is replaced with the number, so an interval of
        // 30 puts "30" where "MIN" stood.
        String textViewIntervalText = getContext().getString(R.string.workforce_config_textview_interval).replace("MIN", interval);

        this.textViewInterval.setText(textViewIntervalText);
    }

    public String getInitialTimeText() {
        return this.timePickerInitial.getValue();
    }

    public void setInitialTimeText(String text) {
        this.timePickerInitial.setValue(text);
    }

    public void setInitialTimeError(String error) {
        this.timePickerInitial.setError(error);
    }

    public String getFinalTimeText() {
        return this.timePickerFinal.getValue();
    }

    public void setFinalTimeText(String text) {
        this.timePickerFinal.setValue(text);
    }

    public void setFinalTimeError(String error) {
        this.timePickerFinal.setError(error);
    }

    public void setOnDoneClickListener(View.OnClickListener onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }
}
