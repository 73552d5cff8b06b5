package br.com.selrelor.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import br.com.selrelor.R;
import br.com.selrelor.widget.Picker;
import br.com.selrelor.widget.Spinner;
import br.com.selrelor.widget.TimePicker;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.item.ListItem;

/**
 * Layout for {@link ForecastActivity}: weather condition, period, measurements and notes of one
 * work weather entry.
 */
public class ForecastView extends ScrollView {
    /**
     * Weather condition dropdown list.
     *
     * @see #setConditionAdapter(SpinnerListAdapter)
     */
    private Spinner spinnerCondition;

    /**
     * Initial hour period.
     */
    private TimePicker timePickerInitial;

    /**
     * Final hour period.
     */
    private TimePicker timePickerFinal;

    /**
     * Temperature input field.
     */
    private EditText editTextTemperature;

    /**
     * Humidity input field.
     */
    private EditText editTextHumidity;

    /**
     * Precipitation input field.
     */
    private EditText editTextPrecipitation;

    /**
     * Weather notes.
     */
    private EditText editTextNote;

    /**
     * Input state. Cleared while a field is set from code, so that is not reported as an edit.
     */
    private boolean watch = true;

    /**
     * Activity listener.
     */
    private ForecastViewListener listener;

    /**
     * Constructor for building the view in code. onFinishInflate is not called for a view built
     * this way, so it is called here to bind the children.
     */
    public ForecastView(Context context) {
        this(context, null);
        // Runs after the chained constructor has inflated view_forecast, so every findViewById in
        // onFinishInflate has a layout to search.
        onFinishInflate();
    }

    public ForecastView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ForecastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // The layout is attached to this ScrollView, which accepts only one direct child, so
            // view_forecast must have a single root.
            inflater.inflate(R.layout.view_forecast, this, true);
        }

        // The ScrollView takes focus itself, so when the screen opens no field gets focus
        // automatically.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
        requestFocus(FOCUS_UP);
    }

    /**
     * Loads the layout elements.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        spinnerCondition = (Spinner) findViewById(R.id.forecast_spinner_condition);
        timePickerInitial = (TimePicker) findViewById(R.id.forecast_time_picker_initial);
        timePickerFinal = (TimePicker) findViewById(R.id.forecast_time_picker_final);
        editTextTemperature = (EditText) findViewById(R.id.forecast_edittext_temperature);
        editTextHumidity = (EditText) findViewById(R.id.forecast_edittext_humidity);
        editTextPrecipitation = (EditText) findViewById(R.id.forecast_edittext_precipitation);
        editTextNote = (EditText) findViewById(R.id.forecast_edittext_note);

        // A picked time clears the error shown for that field and counts as an edit.
        Picker.OnPickListener onPickListener = new Picker.OnPickListener() {
            @Override
            public void onPicked(Picker picker, String value) {
                // The shared listener receives the picked picker as an argument, so only that
                // field's error is cleared. This includes an error set through setInitialTimeError
                // or setFinalTimeError.
                picker.setError(null);
                setEdited();
            }
        };
        // Both pickers share one listener, which tells them apart through its picker argument.
        timePickerInitial.setOnPickListener(onPickListener);
        timePickerFinal.setOnPickListener(onPickListener);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                // Ignored
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Ignored
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, including each keystroke and text set from code. setEdited
                // decides whether the change counts as an edit.
                setEdited();
            }
        };
        // The four fields share one watcher, so the listener learns that something changed but not
        // which field.
        editTextTemperature.addTextChangedListener(textWatcher);
        editTextHumidity.addTextChangedListener(textWatcher);
        editTextPrecipitation.addTextChangedListener(textWatcher);
        editTextNote.addTextChangedListener(textWatcher);
    }

    /**
     * Notifies that data has changed, unless a field is being set from code.
     */
    private void setEdited() {
        // watch is false only while setText runs. The listener may be null because
        // setForecastViewListener accepts null.
        if (watch && listener != null) {
            listener.onEdited();
        }
    }

    /**
     * Sets the text of a field without reporting it as an edit.
     */
    private void setText(EditText editText, @Nullable String text) {
        // afterTextChanged runs synchronously inside setText, so the flag is lowered only around
        // that call and restored right after it.
        watch = false;
        // TextView treats null text as empty, so a null clears the field.
        editText.setText(text);
        watch = true;
    }

    /**
     * Scrolls to the bottom of notes field.
     */
    public void fullScrollDown() {
        // Only acts while the notes field has focus; focus is given back to it after the scroll so
        // the cursor and keyboard stay on it.
        if (editTextNote.hasFocus()) {
            fullScroll(View.FOCUS_DOWN);
            editTextNote.requestFocus();
        }
    }

    /**
     * Sets the adapter for the weather condition dropdown list.
     *
     * @param adapter Adapter with weather condition items.
     */
    public <I extends ListItem<I, ?, M>, M> void setConditionAdapter(@NonNull SpinnerListAdapter<I, M> adapter) {
        spinnerCondition.setAdapter(adapter);
    }

    /**
     * Marks the specified model object as selected with the weather condition adapter; null
     * clears the selection.
     */
    public <M> void setSelectedCondition(@Nullable M model) {
        spinnerCondition.setSelected(model);
    }

    /**
     * Gets the initial time text.
     */
    @Nullable
    public String getInitialTimeText() {
        return timePickerInitial.getValue();
    }

    /**
     * Updates the initial time text.
     *
     * @param text Initial time text.
     */
    public void setInitialTimeText(@Nullable String text) {
        // Unlike setTemperatureText, this does not lower watch. Whether it reports a pick depends
        // on TimePicker.
        timePickerInitial.setValue(text);
    }

    /**
     * Updates the initial time error.
     *
     * @param error Initial time error.
     */
    public void setInitialTimeError(@Nullable String error) {
        timePickerInitial.setError(error);
    }

    /**
     * Gets the final time text.
     */
    @Nullable
    public String getFinalTimeText() {
        return timePickerFinal.getValue();
    }

    /**
     * Updates the final time text.
     *
     * @param text Final time text.
     */
    public void setFinalTimeText(@Nullable String text) {
        timePickerFinal.setValue(text);
    }

    /**
     * Updates the final time error.
     *
     * @param error Final time error.
     */
    public void setFinalTimeError(@Nullable String error) {
        timePickerFinal.setError(error);
    }

    /**
     * Gets a trimmed string from the temperature field, empty when blank.
     */
    @NonNull
    public String getTemperatureText() {
        // Leading and trailing whitespace is trimmed, so " 25 " gives "25". The text is not parsed
        // here, so non-numeric input passes through unchanged.
        return editTextTemperature.getText().toString().trim();
    }

    /**
     * Updates the temperature field text.
     *
     * @param text Temperature text.
     */
    public void setTemperatureText(@Nullable String text) {
        setText(editTextTemperature, text);
    }

    /**
     * Gets a trimmed string from the humidity field, empty when blank.
     */
    @NonNull
    public String getHumidityText() {
        return editTextHumidity.getText().toString().trim();
    }

    /**
     * Updates the humidity field text.
     *
     * @param text Humidity text.
     */
    public void setHumidityText(@Nullable String text) {
        setText(editTextHumidity, text);
    }

    /**
     * Gets a trimmed string from the precipitation field, empty when blank.
     */
    @NonNull
    public String getPrecipitationText() {
        return editTextPrecipitation.getText().toString().trim();
    }

    /**
     * Updates the precipitation field text.
     *
     * @param text Precipitation text.
     */
    public void setPrecipitationText(@Nullable String text) {
        setText(editTextPrecipitation, text);
    }

    /**
     * Gets a trimmed string from the notes field, empty when blank.
     */
    @NonNull
    public String getNotesText() {
        return editTextNote.getText().toString().trim();
    }

    /**
     * Updates the notes field text.
     *
     * @param text Notes text.
     */
    public void setNotesText(@Nullable String text) {
        setText(editTextNote, text);
    }

    /**
     * Changes activity listener.
     *
     * @param listener Activity listener.
     */
    public void setForecastViewListener(@Nullable ForecastViewListener listener) {
        // Null is allowed and stops edit reporting.
        this.listener = listener;
    }

    /**
     * Activity listener.
     */
    public interface ForecastViewListener {
        /**
         * Notifies that a data has been edited.
         */
        void onEdited();
    }
}
