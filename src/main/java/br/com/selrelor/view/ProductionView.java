package br.com.selrelor.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.BottomSheet;
import br.com.selrelor.widget.ListDialog;
import br.com.selrelor.widget.NumberPicker;
import br.com.selrelor.widget.Picker;
import br.com.selrelor.widget.RecyclerView;
import br.com.selrelor.widget.SimpleTooltip;
import br.com.selrelor.widget.Spinner;
import br.com.selrelor.widget.Tooltip;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.item.ListItem;

import java.util.List;

/**
 * Layout for {@link ProductionActivity}.
 */
public class ProductionView extends RelativeLayout implements BottomSheet.OnPhotoListChangeListener {
    /**
     * Root {@link ScrollView}.
     */
    private ScrollView scrollViewRoot;

    /**
     * Building information image.
     */
    private ImageView imageViewBim;

    /**
     * Service dropdown list.
     *
     * @see #setServiceAdapter(SpinnerListAdapter)
     */
    private Spinner spinnerService;

    /**
     * Area dropdown list.
     *
     * @see #setAreaAdapter(SpinnerListAdapter)
     */
    private Spinner spinnerArea;

    /**
     * Executed progress percentage.
     */
    private TextView textViewExecutedPercentage;

    /**
     * Executed progress quantity.
     */
    private TextView textViewExecuted;

    /**
     * Predicted progress percentage.
     */
    private TextView textViewPredictedPercentage;

    /**
     * Predicted progress quantity.
     */
    private TextView textViewPredicted;

    /**
     * Pointing factor switch.
     */
    private Switch switchFactor;

    /**
     * Pointing quantity layout.
     */
    private LinearLayout layoutPointingQuantity;

    /**
     * Pointing factor layout.
     */
    private LinearLayout layoutPointingFactor;

    /**
     * Pointing quantity unit of measurement.
     */
    private TextView textViewPointingUnit;

    /**
     * Pointing factor unit of measurement.
     */
    private TextView textViewUnitPointingUnit;

    /**
     * Pointing total unit of measurement.
     */
    private TextView textViewUnit;

    /**
     * Pointing quantity input field.
     */
    private NumberPicker numberPickerQuantity;

    /**
     * Pointing factor input field.
     */
    private NumberPicker numberPickerFactor;

    /**
     * Pointing total input field.
     */
    private NumberPicker numberPickerTotal;

    /**
     * Production notes.
     */
    private EditText editTextNote;

    /**
     * DCR tooltip date.
     */
    private TextView textViewTooltipDate;

    /**
     * DCR tooltip company.
     */
    private TextView textViewTooltipCompany;

    /**
     * DCR tooltip team.
     */
    private TextView textViewTooltipTeam;

    /**
     * Pointing photos carousel.
     */
    private BottomSheet bottomSheet;

    /**
     * Input state.
     */
    private boolean watch = true;

    /**
     * Activity listener.
     */
    private ProductionViewListener listener;

    /**
     * Inflates view_production into this layout and makes the view itself focusable and requests
     * focus, so that on open the focus lands here and not on the notes field or a number picker.
     * If the inflater service is unavailable nothing is inflated, and onFinishInflate will then
     * find no children.
     */
    public ProductionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Build the layout from XML
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_production, this, true);
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus(FOCUS_UP);
    }

    /**
     * Constructor for building the view in code. Inflation from XML calls onFinishInflate on its
     * own, but a view built in code never gets that call, so it is made here by hand. Without it
     * every field stays null and the first setter throws.
     */
    public ProductionView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    /**
     * Constructor used by XML inflation, which defaults the style to the productionViewStyle theme
     * attribute.
     */
    public ProductionView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.productionViewStyle);
    }

    /**
     * Loads the layout elements.
     */
    @Override
    protected void onFinishInflate() {
        // Binds all children by id. Every setter and getter below needs these fields, so they can
        // only be used after this has run.
        super.onFinishInflate();
        scrollViewRoot = (ScrollView) findViewById(R.id.production_scrollview_root);
        final ImageView imageViewInfo = (ImageView) findViewById(R.id.production_imageview_info);
        final ImageView imageViewProgressSumInfo = (ImageView) findViewById(R.id.production_imageview_progress_sum_info);
        imageViewBim = (ImageView) findViewById(R.id.production_imageview_bim);
        spinnerService = (Spinner) findViewById(R.id.production_spinner_service);
        spinnerArea = (Spinner) findViewById(R.id.production_spinner_area);
        textViewExecutedPercentage = (TextView) findViewById(R.id.production_textview_executed_percentage);
        textViewExecuted = (TextView) findViewById(R.id.production_textview_executed);
        textViewPredictedPercentage = (TextView) findViewById(R.id.production_textview_predicted_percentage);
        textViewPredicted = (TextView) findViewById(R.id.production_textview_predicted);
        switchFactor = (Switch) findViewById(R.id.production_switch_factor);
        layoutPointingQuantity = (LinearLayout) findViewById(R.id.production_layout_pointing_quantity);
        layoutPointingFactor = (LinearLayout) findViewById(R.id.production_layout_pointing_factor);
        textViewPointingUnit = (TextView) findViewById(R.id.production_textview_quantity);
        textViewUnit = (TextView) findViewById(R.id.production_textview_unit);
        textViewUnitPointingUnit = (TextView) findViewById(R.id.production_textview_unit_quantity);
        numberPickerQuantity = (NumberPicker) findViewById(R.id.production_number_picker_amount);
        numberPickerFactor = (NumberPicker) findViewById(R.id.production_number_picker_factor);
        numberPickerTotal = (NumberPicker) findViewById(R.id.production_number_picker_total);
        editTextNote = (EditText) findViewById(R.id.production_edittext_note);
        final RecyclerView recyclerViewPhotos = (RecyclerView) findViewById(R.id.production_recyclerview_photos);
        bottomSheet = (BottomSheet) findViewById(R.id.production_bottom_sheet);

        // Setup dropdown lists
        spinnerService.setClearable(true);
        // Forwards the dropdown dismissal and its position to the activity. Nothing is forwarded
        // while no listener is set.
        spinnerService.setOnDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(final int position) {
                if (listener != null) {
                    listener.onServiceDismiss(position);
                }
            }
        });
        spinnerArea.setClearable(true);
        spinnerArea.setOnDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(final int position) {
                if (listener != null) {
                    listener.onAreaDismiss(position);
                }
            }
        });

        // Setup the HORIZONTAL RecyclerView
        recyclerViewPhotos.setHasFixedSize(true);
        // The photos list scrolls sideways under the bottom sheet, which takes this RecyclerView
        // and shows the attached photos in it.
        recyclerViewPhotos.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewPhotos.setItemAnimator(new DefaultItemAnimator());

        // Setup the Bottom Sheet
        bottomSheet.setMaxPhotos(10);
        // Photo list changes arrive through onListChanged and count as an edit.
        bottomSheet.setOnPhotoListChangeListener(this);
        bottomSheet.setRecyclerViewImage(recyclerViewPhotos);

        // Setup the switch
        switchFactor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Calls setEdited before forwarding. When setHasPointingFactor changes the switch
                // from code, that call only re-arms watching and sends no onEdited.
                setEdited();
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        // Setup number pickers
        setOnNumberPickListener(new Picker.OnPickListener() {
            @Override
            public void onPicked(final Picker picker, final String value) {
                setEdited();
                if (listener != null) {
                    listener.onNumberPicked((NumberPicker) picker, value);
                }
            }
        });
        // The total picker gets its own listener, which replaces any listener passed to
        // setOnNumberPickListener, since that method only covers quantity and factor. It sends the
        // factor picker, not the total picker, to onTotalChanged along with the new total value.
        numberPickerTotal.setOnPickListener(new Picker.OnPickListener() {
            @Override
            public void onPicked(final Picker picker, final String value) {
                setEdited();
                if (listener != null) {
                    listener.onTotalChanged(numberPickerFactor, value);
                }
            }
        });

        // Setup the notes EditText
        editTextNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after) {
                // Ignored
            }

            @Override
            public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
                // Ignored
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Any change to the notes text counts as an edit, including a change made by
                // setNotesText, which suppresses only the next notification.
                setEdited();
            }
        });

        // Setup the DCR tooltip
        final Tooltip tooltip = new Tooltip(getContext()).setView(R.layout.widget_tooltip_dcr, new Tooltip.TooltipListener() {
            @Override
            public void onViewInflated(@NonNull final View view) {
                textViewTooltipDate = (TextView) view.findViewById(R.id.tooltip_dcr_textview_date);
                textViewTooltipCompany = (TextView) view.findViewById(R.id.tooltip_dcr_textview_company);
                textViewTooltipTeam = (TextView) view.findViewById(R.id.tooltip_dcr_textview_team);
            }
        });

        // Setup the sum progress info tooltip
        final SimpleTooltip progressSumTooltip = new SimpleTooltip(getContext())
                .setTitle(R.string.production_textview_progress_sum)
                .setMessage(R.string.production_textview_progress_sum_message);

        // Show the tooltips
        imageViewInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                tooltip.show(imageViewInfo);
            }
        });
        imageViewProgressSumInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                progressSumTooltip.show(imageViewProgressSumInfo);
            }
        });

        // Setup the BIM listener
        imageViewBim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (listener != null) {
                    listener.onBimClicked();
                }
            }
        });
    }

    /**
     * Notifies that data has changed if watching, otherwise resumes watching.
     */
    public void setEdited() {
        // One-shot suppression. A setter that changes a value from code clears watch first. The
        // next change event then takes the else branch: it re-arms watching and sends no onEdited.
        // Any event after that is treated as a user edit. If a suppressed setter fires no change
        // event, the next real user edit is the one that gets swallowed. With watch on but no
        // listener set, the else branch runs and only keeps watch true.
        if (watch && listener != null) {
            listener.onEdited();
        } else {
            setWatch(true);
        }
    }

    /**
     * Changes the input state.
     *
     * @param watch Whether should watch input changes.
     */
    public void setWatch(final boolean watch) {
        this.watch = watch;
    }

    /**
     * Scrolls to the bottom of notes field.
     */
    public void fullScrollDown() {
        // Only acts while the notes field has focus. fullScroll moves focus to the bottom of the
        // ScrollView, so focus is then given back to the notes field to keep the cursor and
        // keyboard on it.
        if (editTextNote.hasFocus()) {
            scrollViewRoot.fullScroll(View.FOCUS_DOWN);
            editTextNote.requestFocus();
        }
    }

    /**
     * Updates the DCR tooltip "date" text.
     *
     * @param text Tooltip "date" text.
     */
    public void setTooltipDateText(@Nullable final String text) {
        // Valid only after the DCR tooltip has inflated its view, since until then this field is
        // null.
        textViewTooltipDate.setText(text);
    }

    /**
     * Updates the DCR tooltip "company" text.
     *
     * @param text Tooltip "company" text.
     */
    public void setTooltipCompanyText(@Nullable final String text) {
        textViewTooltipCompany.setText(text);
    }

    /**
     * Updates the DCR tooltip "team" text.
     *
     * @param text Tooltip "team" text.
     */
    public void setTooltipTeamText(@Nullable final String text) {
        textViewTooltipTeam.setText(text);
    }

    /**
     * Shows or hides the BIM image.
     *
     * @param visible Whether the BIM view should be visible.
     */
    public void setBimButtonVisible(final boolean visible) {
        imageViewBim.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Changes number pickers listener.
     *
     * @param listener Input field listener.
     * @see #onFinishInflate()
     */
    public void setOnNumberPickListener(@Nullable final Picker.OnPickListener listener) {
        // The total picker is left out on purpose, because it keeps the listener set in
        // onFinishInflate. Passing null removes the quantity and factor notifications, including
        // onEdited for those pickers.
        numberPickerQuantity.setOnPickListener(listener);
        numberPickerFactor.setOnPickListener(listener);
    }

    /**
     * Updates the executed progress percentage text.
     *
     * @param text Executed progress percentage text.
     */
    public void setExecutedPercentageText(@Nullable final String text) {
        textViewExecutedPercentage.setText(text);
    }

    /**
     * Updates the executed progress total text.
     *
     * @param text Executed progress total text.
     */
    public void setExecutedText(@Nullable final String text) {
        textViewExecuted.setText(text);
    }

    /**
     * Updates the predicted progress total text.
     *
     * @param text Predicted progress total text.
     */
    public void setPredictedText(@Nullable final String text) {
        textViewPredicted.setText(text);
    }

    /**
     * Shows or hides the executed and predicted percentage text views.
     *
     * @param visible Whether the percentage views should be visible.
     */
    public void setPercentageVisible(final boolean visible) {
        final int visibility = visible ? VISIBLE : GONE;
        textViewExecutedPercentage.setVisibility(visibility);
        textViewPredictedPercentage.setVisibility(visibility);
    }

    /**
     * Updates the pointing quantity unit of measurement text.
     *
     * @param text Pointing quantity unit of measurement text.
     */
    public void setPointingUnitText(@Nullable final String text) {
        // The unit labels have no change listener, so watch is left on: clearing it would swallow
        // the user's next real edit.
        textViewPointingUnit.setText(text);
    }

    /**
     * Updates the pointing total unit of measurement text.
     *
     * @param text Pointing total unit of measurement text.
     */
    public void setUnitText(@Nullable final String text) {
        textViewUnit.setText(text);
    }

    /**
     * Updates the pointing factor unit of measurement text.
     *
     * @param text Pointing factor unit of measurement text.
     */
    public void setUnitPointingUnitText(@Nullable final String text) {
        textViewUnitPointingUnit.setText(text);
    }

    /**
     * Updates the notes text field text.
     *
     * @param text Notes text.
     */
    public void setNotesText(@Nullable final String text) {
        setWatch(false);
        editTextNote.setText(text);
    }

    /**
     * Gets a trimmed string from the notes text field.
     */
    @Nullable
    public String getNotesText() {
        // Returns an empty string, never null, when the notes field is blank or holds only
        // whitespace.
        return editTextNote.getText().toString().trim();
    }

    /**
     * Gets the pointing quantity text.
     */
    @Nullable
    public String getPointingQuantityText() {
        return numberPickerQuantity.getValue();
    }

    /**
     * Updates the pointing quantity text.
     *
     * @param text Pointing quantity text.
     */
    public void setPointingQuantityText(@Nullable final String text) {
        // Does not clear watch, unlike the notes setter. Whether this counts as an edit
        // depends on whether NumberPicker.setValue fires the pick listener.
        numberPickerQuantity.setValue(text);
    }

    /**
     * Gets the pointing factor text.
     */
    @Nullable
    public String getPointingFactorText() {
        return numberPickerFactor.getValue();
    }

    /**
     * Updates the pointing factor text.
     *
     * @param text Pointing factor text.
     */
    public void setPointingFactorText(@Nullable final String text) {
        numberPickerFactor.setValue(text);
    }

    /**
     * Gets the pointing total text.
     */
    @Nullable
    public String getTotalText() {
        return numberPickerTotal.getValue();
    }

    /**
     * Updates the pointing total text.
     *
     * @param text Pointing total text.
     */
    public void setTotalText(@Nullable final String text) {
        numberPickerTotal.setValue(text);
    }

    /**
     * Checks if the pointing quantity field is empty.
     */
    public boolean isPointingQuantityEmpty() {
        // Calls isEmpty on the picker value directly, so it fails if the picker returns null.
        return numberPickerQuantity.getValue().isEmpty();
    }

    /**
     * Checks if the pointing factor field is empty.
     */
    public boolean isPointingFactorEmpty() {
        return numberPickerFactor.getValue().isEmpty();
    }

    /**
     * Checks if the pointing total field is empty.
     */
    public boolean isTotalEmpty() {
        return numberPickerTotal.getValue().isEmpty();
    }

    /**
     * Updates the pointing quantity error.
     *
     * @param error Pointing quantity error.
     */
    public void setPointingQuantityError(@Nullable final String error) {
        numberPickerQuantity.setError(error);
    }

    /**
     * Updates the pointing factor error.
     *
     * @param error Pointing factor error.
     */
    public void setPointingFactorError(@Nullable final String error) {
        numberPickerFactor.setError(error);
    }

    /**
     * Updates the pointing total error.
     *
     * @param error Pointing total error.
     */
    public void setTotalError(@Nullable final String error) {
        numberPickerTotal.setError(error);
    }

    /**
     * Sets the adapter for the service dropdown list.
     *
     * @param adapter Adapter with service items.
     * @see #onFinishInflate()
     */
    public <I extends ListItem<I, ?, M>, M> void setServiceAdapter(@NonNull final SpinnerListAdapter<I, M> adapter) {
        spinnerService.setAdapter(adapter);
    }

    /**
     * Sets the adapter for the area dropdown list.
     *
     * @param adapter Adapter with area items.
     * @see #onFinishInflate()
     */
    public <I extends ListItem<I, ?, M>, M> void setAreaAdapter(@NonNull final SpinnerListAdapter<I, M> adapter) {
        spinnerArea.setAdapter(adapter);
    }

    /**
     * Marks the specified model object as selected with the service adapter.
     */
    public <M> void setSelectedService(final M item) {
        // Same as setSelected(item, true). The item is a model object, not a list position.
        setSelectedService(item, true);
    }

    /**
     * Marks or unmarks the specified model object as selected with the service adapter.
     */
    public <M> void setSelectedService(final M item, final boolean selected) {
        spinnerService.setSelected(item, selected);
    }

    /**
     * Marks the specified model object as selected with the area adapter.
     */
    public <M> void setSelectedArea(final M item) {
        setSelectedArea(item, true);
    }

    /**
     * Marks or unmarks the specified model object as selected with the area adapter.
     */
    public <M> void setSelectedArea(final M item, final boolean selected) {
        spinnerArea.setSelected(item, selected);
    }

    /**
     * Gets the photo list in the bottom sheet.
     */
    @NonNull
    public List<String> getPhotos() {
        return bottomSheet.getAll();
    }

    /**
     * Adds a new photo to the bottom sheet.
     *
     * @param photo Photo path.
     */
    public void attach(@Nullable final String photo) {
        bottomSheet.attach(photo);
    }

    /**
     * Adds all photos in the list to the bottom sheet.
     *
     * @param photos Photo paths.
     */
    public void attach(@Nullable final List<String> photos) {
        // A null or empty list adds nothing. Each path goes through the bottom sheet, which has a
        // limit of 10 photos set in onFinishInflate.
        if (photos != null && !photos.isEmpty()) {
            for (final String photo : photos) {
                bottomSheet.attach(photo);
            }
        }
    }

    /**
     * Decodes the image result from an Activity.
     *
     * @param data Activity Intent result.
     */
    public void attach(@Nullable final Intent data) {
        // Decodes the activity result into photo paths and passes them to the list overload, so a
        // result that decodes to null adds nothing.
        attach(bottomSheet.decodeData(data));
    }

    /**
     * Changes the state of the pointing factor switch.
     *
     * @param checked Whether factor pointing should be enabled.
     */
    public void setHasPointingFactor(final boolean checked) {
        // Clears watch only when the state really changes. setChecked then fires exactly one
        // change callback, which uses up the suppression. If the state already matches, no
        // callback would come, and clearing watch would instead swallow the next user edit.
        if (switchFactor.isChecked() != checked) {
            setWatch(false);
            switchFactor.setChecked(checked);
        }
    }

    /**
     * Gets the state of the pointing factor switch.
     */
    public boolean hasPointingFactor() {
        return switchFactor.isChecked();
    }

    /**
     * Shows or hides the pointing quantity and factor fields.
     *
     * @param enabled Whether fields should be visible.
     */
    public void setPointingFactorEnabled(final boolean enabled) {
        // In factor mode, quantity and factor are entered and the total picker is disabled and
        // cannot take focus. In plain mode the factor fields are hidden and the total is entered
        // directly.
        layoutPointingQuantity.setVisibility(enabled ? VISIBLE : GONE);
        layoutPointingFactor.setVisibility(enabled ? VISIBLE : GONE);
        numberPickerTotal.setEnabled(!enabled);
        numberPickerTotal.setFocusable(!enabled);
        numberPickerTotal.setFocusableInTouchMode(!enabled);
    }

    /**
     * Changes activity listener.
     *
     * @param listener Activity listener.
     */
    public void setProductionViewListener(@Nullable final ProductionViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onListChanged() {
        // Adding or removing a photo counts as an edit unless watching has been suppressed.
        setEdited();
    }

    /**
     * Activity listener.
     */
    public interface ProductionViewListener {
        /**
         * Shows the Building Information Modeling viewer.
         */
        void onBimClicked();

        /**
         * Notifies that a number picker value has been picked.
         *
         * @param picker The picker associated with the dialog.
         * @param value  The new value.
         */
        void onNumberPicked(NumberPicker picker, String value);

        /**
         * Notifies that the pointing factor switch state has changed.
         *
         * @param buttonView The switch view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);

        /**
         * Notifies that a data has been edited.
         */
        void onEdited();

        /**
         * Notifies that the total value has been changed.
         *
         * @param picker The picker associated with the dialog.
         * @param value  The new total value.
         */
        void onTotalChanged(NumberPicker picker, String value);

        /**
         * Notifies that the service dropdown has been dismissed.
         */
        void onServiceDismiss(final int position);

        /**
         * Notifies that the area dropdown has been dismissed.
         */
        void onAreaDismiss(final int position);
    }
}
