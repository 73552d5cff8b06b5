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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import br.com.selrelor.R;
import br.com.selrelor.widget.BottomSheet;
import br.com.selrelor.widget.ListDialog;
import br.com.selrelor.widget.Picker;
import br.com.selrelor.widget.RecyclerView;
import br.com.selrelor.widget.Spinner;
import br.com.selrelor.widget.TimePicker;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.item.ListItem;

import java.util.List;

/**
 * Layout for {@link InterferenceActivity}: the interference classification (category,
 * subcategory and type) in a header that can be hidden, the affected services and areas, the idle
 * flag, the period, notes and photos.
 */
public class InterferenceView extends RelativeLayout implements BottomSheet.OnPhotoListChangeListener {
    /**
     * Root {@link ScrollView}.
     */
    private ScrollView scrollViewRoot;

    /**
     * Header with the classification dropdown lists.
     */
    private LinearLayout layoutHeader;

    /**
     * Category dropdown list.
     */
    private Spinner spinnerCategory;

    /**
     * Subcategory dropdown list.
     */
    private Spinner spinnerSubcategory;

    /**
     * Interference type dropdown list.
     */
    private Spinner spinnerInterference;

    /**
     * Services multiple choice dropdown list.
     */
    private Spinner spinnerService;

    /**
     * Areas multiple choice dropdown list.
     */
    private Spinner spinnerArea;

    /**
     * Idle switch.
     */
    private Switch switchIdle;

    /**
     * Initial hour period.
     */
    private TimePicker timePickerInitial;

    /**
     * Final hour period.
     */
    private TimePicker timePickerFinal;

    /**
     * Interference notes.
     */
    private EditText editTextNote;

    /**
     * Interference photos carousel.
     */
    private BottomSheet bottomSheet;

    /**
     * Input state. Cleared while a field is set from code, so that is not reported as an edit.
     */
    private boolean watch = true;

    /**
     * Activity listener.
     */
    private InterferenceViewListener listener;

    public InterferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Build the layout from XML
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With attachToRoot true, the views of view_interference become direct children of
            // this RelativeLayout.
            inflater.inflate(R.layout.view_interference, this, true);
        }
        // The view itself takes focus on open, so the notes field does not open the keyboard.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus(FOCUS_UP);
    }

    /**
     * Constructor for building the view in code. A view built in code never gets the
     * onFinishInflate call, so it is made here by hand.
     */
    public InterferenceView(Context context) {
        this(context, null);
        // Runs after the three-argument constructor has inflated view_interference, so every
        // lookup in onFinishInflate has a layout to search.
        onFinishInflate();
    }

    public InterferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Loads the layout elements.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollViewRoot = (ScrollView) findViewById(R.id.interference_scrollview_root);
        layoutHeader = (LinearLayout) findViewById(R.id.interference_layout_header);
        spinnerCategory = (Spinner) findViewById(R.id.interference_spinner_category);
        spinnerSubcategory = (Spinner) findViewById(R.id.interference_spinner_subcategory);
        spinnerInterference = (Spinner) findViewById(R.id.interference_spinner_interference);
        spinnerService = (Spinner) findViewById(R.id.interference_spinner_service);
        spinnerArea = (Spinner) findViewById(R.id.interference_spinner_area);
        switchIdle = (Switch) findViewById(R.id.interference_switch_idle);
        timePickerInitial = (TimePicker) findViewById(R.id.interference_time_picker_initial);
        timePickerFinal = (TimePicker) findViewById(R.id.interference_time_picker_final);
        editTextNote = (EditText) findViewById(R.id.interference_edittext_note);
        // This is the project's RecyclerView widget, not the support library one. It is kept as a
        // local variable because the bottom sheet drives it once setup is done.
        final RecyclerView recyclerViewPhotos = (RecyclerView) findViewById(R.id.interference_recyclerview_photos);
        bottomSheet = (BottomSheet) findViewById(R.id.interference_bottom_sheet);

        // Setup the multiple choice dropdown lists: only Done confirms the picked items
        spinnerService.setClearable(true);
        // Other dismiss reasons do not call onServiceDoneClick. The listener is read at dismiss
        // time, so it may be set after this setup.
        spinnerService.setOnDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(final int reason) {
                if (reason == ListDialog.DISMISS_DONE && listener != null) {
                    listener.onServiceDoneClick();
                }
            }
        });
        spinnerArea.setClearable(true);
        // Follows the same rule as the services list: only DISMISS_DONE reaches onAreaDoneClick.
        spinnerArea.setOnDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(final int reason) {
                if (reason == ListDialog.DISMISS_DONE && listener != null) {
                    listener.onAreaDoneClick();
                }
            }
        });

        // Setup the HORIZONTAL RecyclerView
        recyclerViewPhotos.setHasFixedSize(true);
        // The list is horizontal and not reversed, so photos run left to right in adapter order.
        recyclerViewPhotos.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewPhotos.setItemAnimator(new DefaultItemAnimator());

        // Setup the Bottom Sheet
        bottomSheet.setMaxPhotos(10);
        // Because this view is the listener, photo changes reach setEdited through onListChanged
        // and are subject to the watch flag.
        bottomSheet.setOnPhotoListChangeListener(this);
        // The list gets its layout manager and animator above, before it is handed to the bottom
        // sheet.
        bottomSheet.setRecyclerViewImage(recyclerViewPhotos);

        // Setup the idle switch
        switchIdle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // setChecked from setIdle also lands here, with watch false. CompoundButton calls
                // this only when the state actually changes, so setting the current value reports
                // nothing.
                setEdited();
            }
        });

        // Setup time pickers: a picked time counts as an edit
        final Picker.OnPickListener onPickListener = new Picker.OnPickListener() {
            @Override
            public void onPicked(final Picker picker, final String value) {
                // Both pickers share this listener. Every pick counts as an edit, whichever field
                // it came from.
                setEdited();
            }
        };
        timePickerInitial.setOnPickListener(onPickListener);
        timePickerFinal.setOnPickListener(onPickListener);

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
                // Runs on every text change, including changes from setNotesText, and setEdited
                // filters them through watch.
                setEdited();
            }
        });
    }

    /**
     * Notifies that data has changed, unless a field is being set from code.
     */
    private void setEdited() {
        // watch is false only inside setIdle and setNotesText. The listener may be null because
        // setInterferenceViewListener accepts null.
        if (watch && listener != null) {
            listener.onEdited();
        }
    }

    /**
     * Scrolls to the bottom of notes field.
     */
    public void fullScrollDown() {
        // Only acts while the notes field has focus; focus is given back to it after the scroll so
        // the cursor and keyboard stay on it.
        if (editTextNote.hasFocus()) {
            // This RelativeLayout cannot scroll itself, so the scroll goes through scrollViewRoot,
            // which holds the notes field.
            scrollViewRoot.fullScroll(View.FOCUS_DOWN);
            editTextNote.requestFocus();
        }
    }

    /**
     * Hides the classification header.
     */
    public void hideHeader() {
        // GONE releases the header's space so the content below moves up. INVISIBLE would leave a
        // gap.
        layoutHeader.setVisibility(GONE);
    }

    /**
     * Shows the classification header.
     */
    public void showHeader() {
        layoutHeader.setVisibility(VISIBLE);
    }

    /**
     * Sets the adapter for the category dropdown list.
     *
     * @param adapter Adapter with category items.
     */
    public <I extends ListItem<I, ?, M>, M> void setCategoryAdapter(@NonNull final SpinnerListAdapter<I, M> adapter) {
        spinnerCategory.setAdapter(adapter);
    }

    /**
     * Sets the adapter for the subcategory dropdown list.
     *
     * @param adapter Adapter with subcategory items.
     */
    public <I extends ListItem<I, ?, M>, M> void setSubcategoryAdapter(@NonNull final SpinnerListAdapter<I, M> adapter) {
        spinnerSubcategory.setAdapter(adapter);
    }

    /**
     * Sets the adapter for the interference type dropdown list.
     *
     * @param adapter Adapter with interference type items.
     */
    public <I extends ListItem<I, ?, M>, M> void setInterferenceAdapter(@NonNull final SpinnerListAdapter<I, M> adapter) {
        spinnerInterference.setAdapter(adapter);
    }

    /**
     * Sets the adapter for the services dropdown list.
     *
     * @param adapter Adapter with service items.
     */
    public <I extends ListItem<I, ?, M>, M> void setServiceAdapter(@NonNull final SpinnerListAdapter<I, M> adapter) {
        spinnerService.setAdapter(adapter);
    }

    /**
     * Sets the adapter for the areas dropdown list.
     *
     * @param adapter Adapter with area items.
     */
    public <I extends ListItem<I, ?, M>, M> void setAreaAdapter(@NonNull final SpinnerListAdapter<I, M> adapter) {
        spinnerArea.setAdapter(adapter);
    }

    /**
     * Marks the specified model object as selected with the category adapter; null clears it.
     */
    public <M> void setSelectedCategory(@Nullable final M model) {
        spinnerCategory.setSelected(model);
    }

    /**
     * Marks the specified model object as selected with the subcategory adapter; null clears it.
     */
    public <M> void setSelectedSubcategory(@Nullable final M model) {
        spinnerSubcategory.setSelected(model);
    }

    /**
     * Marks the specified model object as selected with the interference type adapter; null
     * clears it.
     */
    public <M> void setSelectedInterference(@Nullable final M model) {
        spinnerInterference.setSelected(model);
    }

    /**
     * Marks the specified model objects as selected with the services adapter; null clears the
     * shown text.
     */
    public <M> void setSelectedServices(@Nullable final List<M> models, final boolean notify) {
        spinnerService.setSelected(models, notify);
    }

    /**
     * Marks the specified model objects as selected with the areas adapter; null clears the shown
     * text.
     */
    public <M> void setSelectedAreas(@Nullable final List<M> models, final boolean notify) {
        spinnerArea.setSelected(models, notify);
    }

    /**
     * Gets the state of the idle switch.
     */
    public boolean isIdle() {
        return switchIdle.isChecked();
    }

    /**
     * Changes the state of the idle switch.
     *
     * @param idle Whether the interference left the team idle.
     */
    public void setIdle(final boolean idle) {
        watch = false;
        // onCheckedChanged runs synchronously inside setChecked, so watch is lowered only for this
        // call.
        switchIdle.setChecked(idle);
        watch = true;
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
     * Gets a trimmed string from the notes text field.
     */
    @NonNull
    public String getNotesText() {
        // Returns an empty string, never null, when the notes field is blank.
        return editTextNote.getText().toString().trim();
    }

    /**
     * Updates the notes text field text.
     *
     * @param text Notes text.
     */
    public void setNotesText(@Nullable final String text) {
        watch = false;
        // afterTextChanged runs inside setText, so this change is not reported as an edit.
        editTextNote.setText(text);
        watch = true;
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
     * Decodes the image result from an Activity and adds its photos to the bottom sheet.
     *
     * @param data Activity Intent result.
     */
    public void attach(@Nullable final Intent data) {
        // The bottom sheet trims the decoded paths to its limit of 10 photos, set in
        // onFinishInflate.
        final List<String> photos = bottomSheet.decodeData(data);
        // A null result attaches nothing.
        if (photos != null) {
            for (final String photo : photos) {
                // Each decoded path goes through the same attach as attach(String).
                bottomSheet.attach(photo);
            }
        }
    }

    /**
     * Changes activity listener.
     *
     * @param listener Activity listener.
     */
    public void setInterferenceViewListener(@Nullable final InterferenceViewListener listener) {
        this.listener = listener;
    }

    /**
     * Neither attach method lowers watch, so photos added from code are also reported as edits
     * whenever the bottom sheet calls this.
     */
    @Override
    public void onListChanged() {
        // Adding or removing a photo counts as an edit.
        setEdited();
    }

    /**
     * Activity listener.
     */
    public interface InterferenceViewListener {
        /**
         * Notifies that a data has been edited.
         */
        void onEdited();

        /**
         * Notifies that the services picked in the dropdown list have been confirmed.
         */
        void onServiceDoneClick();

        /**
         * Notifies that the areas picked in the dropdown list have been confirmed.
         */
        void onAreaDoneClick();
    }
}
