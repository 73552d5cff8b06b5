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

/**
 * Layout for {@link ObservationActivity}: a scrolling multi-line note field.
 */
public class ObservationView extends ScrollView {
    /**
     * DCR note.
     */
    private EditText editTextNote;

    /**
     * Input state. Cleared while the note is set from code, so that is not reported as an edit.
     */
    private boolean watch = true;

    /**
     * Activity listener.
     */
    private ObservationViewListener listener;

    /**
     * Constructor for building the view in code. onFinishInflate is not called for a view built
     * this way, so it is called here to bind the note field.
     */
    public ObservationView(Context context) {
        this(context, null);
        // Runs after the delegated constructor has inflated the layout, so the note field is
        // already a child and can be found.
        onFinishInflate();
    }

    public ObservationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ObservationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater no children are added, and onFinishInflate then finds no note field
        // to bind.
        if (inflater != null) {
            inflater.inflate(R.layout.view_observation, this, true);
        }

        // Stretches the content to the scroll view's height, so a short note field still fills the
        // screen.
        setFillViewport(true);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
    }

    /**
     * Loads the layout elements.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        editTextNote = (EditText) findViewById(R.id.observation_edittext_note);

        // Any change typed in the note counts as an edit.
        editTextNote.addTextChangedListener(new TextWatcher() {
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
                // With no listener set, edits are dropped, not queued for a later listener.
                if (watch && listener != null) {
                    listener.onEdited();
                }
            }
        });
    }

    /**
     * Updates the note text field text.
     *
     * @param text Note text.
     */
    public void setEditTextNote(@Nullable String text) {
        // setText runs afterTextChanged before it returns, so the flag must be cleared before the
        // call and restored after it; otherwise loading a saved note would be reported as an edit.
        watch = false;
        editTextNote.setText(text);
        watch = true;
    }

    /**
     * Gets a trimmed string from the note text field.
     */
    @NonNull
    public String getEditTextNote() {
        // Returns an empty string, never null, when the note field is blank.
        return editTextNote.getText().toString().trim();
    }

    /**
     * Scrolls to the bottom of the note field.
     */
    public void fullScrollDown() {
        // Only acts while the note field has focus; focus is given back to it after the scroll so
        // the cursor and keyboard stay on it.
        if (editTextNote.hasFocus()) {
            fullScroll(View.FOCUS_DOWN);
            editTextNote.requestFocus();
        }
    }

    /**
     * Changes activity listener.
     *
     * @param listener Activity listener.
     */
    public void setObservationViewListener(@Nullable ObservationViewListener listener) {
        // Null detaches the activity; later typing is then not reported.
        this.listener = listener;
    }

    /**
     * Activity listener.
     */
    public interface ObservationViewListener {
        /**
         * Notifies that the note has been edited.
         */
        void onEdited();
    }
}
