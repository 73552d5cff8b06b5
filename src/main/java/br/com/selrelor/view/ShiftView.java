package br.com.selrelor.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import br.com.selrelor.R;
import br.com.selrelor.widget.Picker;
import br.com.selrelor.widget.SwitchGroup;
import br.com.selrelor.widget.TimePicker;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.decoration.ListItemDivider;

/**
 * Layout for {@link ShiftActivity}.
 */
public class ShiftView extends NestedScrollView {
    /**
     * Period switches.
     */
    private SwitchGroup switchGroup;

    /**
     * Initial hour period.
     */
    private TimePicker timePickerInitial;

    /**
     * Final hour period.
     */
    private TimePicker timePickerFinal;

    /**
     * Work weather list.
     */
    private RecyclerView recyclerViewWeather;

    /**
     * Constructor for building the view in code. onFinishInflate is not called for a view built
     * this way, so it is called here to bind the children and set up the weather list.
     */
    public ShiftView(final Context context) {
        this(context, null);
        onFinishInflate();
    }

    public ShiftView(final Context context, final AttributeSet attrs) {
        // Passes -1 as the default style attribute, which means no theme style attribute is looked
        // up.
        this(context, attrs, -1);
    }

    public ShiftView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Build the layout from XML
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_shift, this, true);
        }
    }

    /**
     * Loads the layout elements.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switchGroup = (SwitchGroup) findViewById(R.id.shift_switch_group);
        timePickerInitial = (TimePicker) findViewById(R.id.shift_time_picker_initial);
        timePickerFinal = (TimePicker) findViewById(R.id.shift_time_picker_final);
        recyclerViewWeather = (RecyclerView) findViewById(R.id.shift_recyclerview_weather);
        // Horizontal inset in pixels for the list dividers, read from the margin dimension. It is
        // applied left and right as {left, top, right, bottom}.
        final int margin = (int) getContext().getResources().getDimension(R.dimen.margin);

        // Setup the RecyclerView
        recyclerViewWeather.setHasFixedSize(true);
        recyclerViewWeather.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewWeather.setItemAnimator(new DefaultItemAnimator());
        recyclerViewWeather.addItemDecoration(new ListItemDivider(getContext(), new int[]{margin, 0, margin, 0}));
    }

    /**
     * @return The ID of the chosen shift.
     */
    @IdRes
    public int getCheckedShift() {
        return switchGroup.getChecked();
    }

    /**
     * Updates the period switch state.
     *
     * @param id Switch ID.
     */
    public void setCheckedShift(@IdRes final int id) {
        switchGroup.setChecked(id);
    }

    /**
     * Changes the period switch change listener.
     *
     * @param listener Switches listener.
     */
    public void setOnCheckedChangedListener(final SwitchGroup.OnCheckedChangedListener listener) {
        switchGroup.setOnCheckedChangedListener(listener);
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
    public void setInitialTimeText(@Nullable final String text) {
        timePickerInitial.setValue(text);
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
    public void setFinalTimeText(@Nullable final String text) {
        timePickerFinal.setValue(text);
    }

    /**
     * Sets the recycler view adapter.
     *
     * @param adapter Adapter with work weather items.
     */
    public void setWeatherAdapter(@NonNull final ListAdapter adapter) {
        recyclerViewWeather.setAdapter(adapter);
    }

    /**
     * Changes time pickers listener.
     *
     * @param listener Input field listener.
     * @see #onFinishInflate()
     */
    public void setOnTimePickListener(@Nullable final Picker.OnPickListener listener) {
        timePickerInitial.setOnPickListener(listener);
        timePickerFinal.setOnPickListener(listener);
    }

    /**
     * Changes the enabled state of the switch group and time pickers.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        // Leaves the enabled state of this view itself unchanged, and does not disable the weather
        // list.
        switchGroup.setEnabled(enabled);
        timePickerInitial.setEnabled(enabled);
        timePickerFinal.setEnabled(enabled);
    }

    /**
     * Scrolls the weather list back to the top.
     */
    public void refresh() {
        // Only scrolls the list back to position 0, and does not reload any data.
        recyclerViewWeather.scrollToPosition(0);
    }
}
