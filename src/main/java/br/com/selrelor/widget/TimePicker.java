/*
 * A Picker specialized for times written as hours and minutes, stepping by the inherited increment
 * in minutes. After inflation it detects the device's 12- or 24-hour setting, switches the input
 * type and replaces this widget's own text watcher with a TimeMask. The mask reports masked text
 * back through onMasked to the parent's onTextChanged. increment and decrement parse the text,
 * snap the minutes to a multiple of the step, wrap the hour and write back four digits through
 * setValue.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import br.com.selrelor.R;
import br.com.selrelor.util.EditTextUtils;
import br.com.selrelor.util.TimeMask;

public class TimePicker extends Picker implements TimeMask.OnMaskListener {
    /**
     * Read once in onFinishInflate; it chooses whether hours wrap modulo 24 or 12.
     */
    private boolean is24HourFormat;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.timePickerStyle);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.is24HourFormat = DateFormat.is24HourFormat(getContext());

        this.editTextNumber.setInputType(InputType.TYPE_CLASS_DATETIME|InputType.TYPE_DATETIME_VARIATION_TIME);
        // Detaches this widget as a watcher before adding the mask, so typed text reaches the
        // parent only through onMasked.
        this.editTextNumber.removeTextChangedListener(this);
        this.editTextNumber.addTextChangedListener(new TimeMask(this).insert(this.is24HourFormat, this.editTextNumber));
        this.editTextNumber.setHint("HH:mm");
    }

    @Override
    protected String getFormattedValue(String textValue) {
        // Time text is returned unchanged, so the parent's formatting hook leaves it as the mask
        // produced it.
        return textValue;
    }

    @Override
    public void increment(String stringValue) {
        // An empty hour part or a missing minute part counts as 0. Text that is not numeric makes
        // parseInt throw NumberFormatException.
        String[] split = stringValue.split(":");

        int hour = split[0] != null && !split[0].isEmpty() ? Integer.parseInt(split[0]) : 0;
        int min = split.length >= 2 && split[1] != null && !split[1].isEmpty() ? Integer.parseInt(split[1]) : 0;

        // min + factorMin lands on the next multiple of the step. With step 15 and 50 minutes, 15
        // - 50 % 15 = 10, giving 60; with 7 minutes, 15 - 7 = 8, giving 15.
        int factorMin = min > increment ? increment - min % increment : increment - min;
        // A minute value that is already a multiple moves a whole step, so 30 becomes 45 with step
        // 15.
        int min2 = min + (min % increment == 0 ? increment : factorMin);

        // Values above 60 are cut down to a multiple of 60. With step 90 from 0 minutes, 90
        // becomes 60, which then advances the hour.
        min2 = min2 > 60 ? min2 - (min2 % 60) : min2;

        // The hour only moves when the minutes reach a multiple of 60. It moves by 1, or by step /
        // 60 for steps of 60 or more, wrapped modulo 24 or 12. With step 15, 23:50 becomes 00:00
        // in 24-hour mode.
        hour = !((min2 % 60) == 0) ? hour: (hour + (increment < 60 ? 1 : increment / 60))
                % (is24HourFormat ? 24 : 12);

        setError(null);
        // Hour and minute are zero-padded to two digits and joined without a separator, so 9:15 is
        // written as "0915".
        setValue(EditTextUtils.fillValues(String.valueOf(hour), 2, "0") + EditTextUtils.fillValues(String.valueOf(min2 % 60), 2, "0"), true);
    }

    @Override
    public void decrement(String stringValue) {
        decrement(stringValue, true);
    }

    /**
     * notifyChanged is passed straight to setValue, letting callers step the value without
     * triggering the parent's change handling.
     */
    public void decrement(String stringValue, boolean notifyChanged) {
        String[] split = stringValue.split(":");

        int min = 0;
        int hour = 0;

        hour = split[0] != null && !split[0].isEmpty() ? Integer.parseInt(split[0]) : hour;
        min = split.length >= 2 && split[1] != null && !split[1].isEmpty() ? Integer.parseInt(split[1]) : min;

        // The hour only steps back when the minutes are 0, by 1 or by step / 60. A negative result
        // wraps by adding 24 or 12, so 00:00 becomes 23 in 24-hour mode and 11 in 12-hour mode.
        hour = min == 0 ? (hour - (increment >= 60 ? increment / 60 : 1)) < 0 ?
                (hour - (increment >= 60 ? increment / 60 : 1)) + (is24HourFormat ? 24 : 12) :
                ((hour - (increment >= 60 ? increment / 60 : 1)) % (is24HourFormat ? 24 : 12)) : hour;

        // Subtracting the remainder rounds down to a multiple of the step, so 09:07 with step 15
        // becomes 09:00.
        int factorMin = min > increment ? min % increment : min;
        // A minute value that is already a multiple drops a whole step. From 00 with step 15 this
        // gives -15, which the next line wraps to 45, so 09:00 becomes 08:45.
        int min2 = min - (min % increment == 0 ? increment : factorMin);

        min2 = min2 < 0 ? min2 + 60 : min2;

        setError(null);
        setValue(EditTextUtils.fillValues(String.valueOf(hour), 2, "0") + EditTextUtils.fillValues(String.valueOf(min2 % 60), 2, "0"), notifyChanged);
    }

    @Override
    public void onMasked(String value, int start, int before, int count) {
        // Masked text is handed to the parent's text-change handling, in place of the raw edits
        // the detached watcher would have seen.
        super.onTextChanged(value, start, before, count);
    }
}
