/*
 * Editable row for one composition entry: a description, a free-text observation and a
 * three-choice radio group, with edits reported through OnEditedListener. The listener given to
 * the item is handed to every holder the item creates, and the holder hooks it to the text watcher
 * and the radio group. A shared watch flag lets the item's setters change the views without that
 * change being reported. A setter clears watch, the callback fired by its change sets watch back
 * to true instead of notifying, and the next user edit is reported again.
 */
package br.com.selrelor.widget.list.item;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;

public class SvfCompositionListItem<M> extends ListItem<SvfCompositionListItem<M>, SvfCompositionListItem.ViewHolder<M>, M> {
    /**
     * Kept so that createViewHolder can pass it to each holder; it may be null, in which case
     * edits are not reported.
     */
    private ViewHolder.OnEditedListener onEditedListener;

    public SvfCompositionListItem(ListAdapter<SvfCompositionListItem<M>, M> adapter, ViewHolder.OnEditedListener onEditedListener, M element) {
        super(adapter, element);
        this.onEditedListener = onEditedListener;
    }

    @Override
    public int getType() {
        return R.id.svf_composition_list_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_svf_composition_list_item;
    }

    public void setDescriptionText(String text) {
        holder.textViewDescription.setText(text);
    }

    public String getObservationText() {
        // Trimmed, so an observation made only of spaces reads as an empty string.
        return holder.editTextObservation.getText().toString().trim();
    }

    public void setObservationText(String text) {
        // Clears watch so that the text change fired by setText resets the flag instead of calling
        // onEdited.
        holder.watch = false;
        holder.editTextObservation.setText(text);
    }

    @IntRange(from = 0, to = 2)
    @Nullable
    public Integer getRadioGroupCheckedPosition() {
        // Maps the button ids to 0, 1 and 2; with nothing checked the group reports -1, which
        // falls to default and yields null.
        switch (holder.radioGroup.getCheckedRadioButtonId()) {
            case R.id.svf_composition_list_item_radio_group_button_1:
                return 0;
            case R.id.svf_composition_list_item_radio_group_button_2:
                return 1;
            case R.id.svf_composition_list_item_radio_group_button_3:
                return 2;
            default:
                return null;
        }
    }

    public void setRadioGroupCheckedPosition(@IntRange(from = 0, to = 2) @Nullable Integer position) {
        // Null and any position other than 0, 1 or 2 leave NO_ID and so clear the group; e.g. 1
        // selects button_2.
        int buttonId = View.NO_ID;
        if (position != null) {
            if (position == 0) {
                buttonId = R.id.svf_composition_list_item_radio_group_button_1;
            } else if (position == 1) {
                buttonId = R.id.svf_composition_list_item_radio_group_button_2;
            } else if (position == 2) {
                buttonId = R.id.svf_composition_list_item_radio_group_button_3;
            }
        }

        // Suppresses one change callback. If the wanted button is already checked, toggle fires no
        // event, so watch is left true and the next real user edit is still reported.
        holder.watch = buttonId != View.NO_ID && buttonId == holder.radioGroup.getCheckedRadioButtonId();
        if (buttonId != View.NO_ID) {
            ((RadioButton) holder.itemView.findViewById(buttonId)).toggle();
        } else {
            holder.radioGroup.clearCheck();
        }
    }

    @Override
    protected ViewHolder<M> createViewHolder(@NonNull View view) {
        return new ViewHolder<>(view, onEditedListener);
    }

    public static class ViewHolder<M> extends ListItem.ViewHolder<SvfCompositionListItem<M>, M> {
        /**
         * False only between a programmatic change and the callback that change triggers.
         */
        boolean watch;
        TextView textViewDescription;
        EditText editTextObservation;
        RadioGroup radioGroup;

        public ViewHolder(View view, @Nullable final OnEditedListener onEditedListener) {
            super(view);

            watch = true;
            textViewDescription = (TextView) view.findViewById(R.id.svf_composition_list_item_textview_description);
            editTextObservation = (EditText) view.findViewById(R.id.svf_composition_list_item_edittext_observation);
            radioGroup = (RadioGroup) view.findViewById(R.id.svf_composition_list_item_radio_group);

            editTextObservation.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // With watch true and a listener present, the edit is reported; otherwise
                    // watch is set back to true, which happens on every edit when no listener was
                    // given.
                    if (watch && onEditedListener != null) {
                        onEditedListener.onEdited();
                    } else {
                        watch = true;
                    }
                }
            });

            editTextObservation.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // While focused, keep the parent from intercepting touches so the field can scroll itself
                    if (editTextObservation.hasFocus()) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }

                    // Returning false lets the EditText still handle the touch itself.
                    return false;
                }
            });

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Same rule as the text watcher: report while watching, otherwise re-arm
                    // watch.
                    if (watch && onEditedListener != null) {
                        onEditedListener.onEdited();
                    } else {
                        watch = true;
                    }
                }
            });
        }

        @Override
        public void unbindView(@NonNull SvfCompositionListItem<M> item) {
            // The observation and radio changes here reach the same watcher and listener used for
            // user edits, subject to the watch flag.
            textViewDescription.setText(null);
            editTextObservation.setText(null);
            radioGroup.check(View.NO_ID);
        }

        /**
         * Called with no arguments, so the receiver has to read the new values back through the
         * item's getters.
         */
        public interface OnEditedListener {
            void onEdited();
        }
    }
}
