/*
 * A dialog for editing a label with a title, two clearable spinners for service and area, a code
 * field, and a grid of color swatches. Its buttons and spinner dismissals are forwarded to a
 * single listener, which also hears every dismiss. Tapping a swatch sets the label color, which
 * also tints the code field's background. Each time the dialog is shown it takes a fresh color
 * from LabelColorHelper and hides the keyboard. A watch flag lets code set the code text without
 * marking it as changed by the user.
 */
package br.com.selrelor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.util.LabelColorHelper;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.item.ListItem;

public class LabelDialog extends Dialog {

    private TextView textViewTitle;

    private Spinner spinnerService;
    private Spinner spinnerArea;
    private EditText editTextCode;

    /**
     * Holds the color string last applied, which getLabelColor returns to the caller.
     */
    private String labelColor;
    /**
     * Only the eighth entry is used, as the starting color; the swatch grid takes its colors from
     * LabelColorHelper.colors.
     */
    private String[] colors = {"#F16C6C", "#F44A4A", "#673090", "#DBC41D",
            "#30C6BE", "#36A2A5", "#87C630", "#0092CC", "#00648C",
            "#A9A9A9", "#909090", "#6E7071"};
    private boolean codeChanged = false;
    /**
     * When false, the next text change is ignored for codeChanged and the flag is set back to
     * true.
     */
    private boolean watch = true;

    private LabelDialogListener listener;

    public LabelDialog(@NonNull Context context) {
        super(context, R.style.AppTheme_ActionDialog);
        setContentView(R.layout.view_label);

        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setBackgroundResource(android.R.color.transparent);
            if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
                // Phones get 80% of the screen width and tablets 60%, with the height wrapping
                // content; for example, a 1000 px wide phone screen gives an 800 px dialog.
                window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.6), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

        textViewTitle = (TextView) findViewById(R.id.label_textview_title);
        ImageView imageViewCancel = (ImageView) findViewById(R.id.label_imageview_cancel);
        ImageView imageViewSave = (ImageView) findViewById(R.id.label_imageview_save);
        spinnerService = (Spinner) findViewById(R.id.label_spinner_service);
        spinnerArea = (Spinner) findViewById(R.id.label_spinner_area);
        editTextCode = (EditText) findViewById(R.id.label_edittext_code);

        spinnerService.setClearable(true);
        spinnerService.setOnDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(int position) {
                if (listener != null) {
                    listener.onServiceDismiss(position);
                }
            }
        });
        spinnerArea.setClearable(true);
        spinnerArea.setOnDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(int position) {
                if (listener != null) {
                    listener.onAreaDismiss(position);
                }
            }
        });

        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imageViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSaveClick();
                }
            }
        });
        editTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed by the user marks the code as changed when it is not empty, and
                // clearing it marks it unchanged. After a programmatic set with watch false, the
                // one change that follows is skipped.
                if (watch) {
                    setCodeChanged(!s.toString().isEmpty());
                } else {
                    watch = true;
                }
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A new color is chosen on every show, which replaces the one set in the
                // constructor and any earlier choice.
                setLabelColor(LabelColorHelper.next());
                clearFocus();
            }
        });

        // Gives labelColor and the field tint a value before the first show.
        setLabelColor(colors[7]);

        buildGrid();
    }

    public void setTitleText(String title) {
        textViewTitle.setText(title);
    }

    public String getCodeText() {
        return editTextCode.getText().toString().trim();
    }

    public void setCodeText(String text) {
        setCodeText(text, false);
    }

    /**
     * With watch false, setText's change callback leaves codeChanged as it was and turns watching
     * back on. With watch true, the new text counts as a user edit, so a non-empty string makes
     * isCodeChanged true.
     */
    public void setCodeText(String text, boolean watch) {
        this.watch = watch;
        editTextCode.setText(text);
    }

    public boolean isCodeChanged() {
        return codeChanged;
    }

    public void setCodeChanged(boolean codeChanged) {
        this.codeChanged = codeChanged;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String color) {
        labelColor = color;
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, and
        // labelColor is assigned before that happens.
        setBackgroundTint(editTextCode, Color.parseColor(color));
    }

    public <M> void setSelectedService(M selectedService) {
        setSelectedService(selectedService, true);
    }

    public <M> void setSelectedService(M selectedService, boolean dispatchItemSelected) {
        spinnerService.setSelected(selectedService, dispatchItemSelected);
    }

    public <M> void setSelectedArea(M selectedArea) {
        setSelectedArea(selectedArea, true);
    }

    public <M> void setSelectedArea(M selectedArea, boolean dispatchItemSelected) {
        spinnerArea.setSelected(selectedArea, dispatchItemSelected);
    }

    public <I extends ListItem<I, ?, M>, M> void setServiceAdapter(SpinnerListAdapter<I, M> adapter) {
        spinnerService.setAdapter(adapter);
    }

    public <I extends ListItem<I, ?, M>, M> void setAreaAdapter(SpinnerListAdapter<I, M> adapter) {
        spinnerArea.setAdapter(adapter);
    }

    public void setLabelDialogListener(LabelDialogListener listener) {
        this.listener = listener;
    }

    private void clearFocus() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();

        // Needs a focused view to get the window token; with no focus there is nothing to hide or
        // clear.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    private void buildGrid() {
        GridLayout gridLayout = (GridLayout) findViewById(R.id.label_grid_layout);
        // Swatch i takes color i from LabelColorHelper.colors, so that array needs at least as
        // many entries as the grid has children.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            final String color = LabelColorHelper.colors[i];
            View child = gridLayout.getChildAt(i);
            setBackgroundTint(child, color);
            // Each listener keeps its own final copy of the color, so a tap applies that swatch's
            // color.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLabelColor(color);
                }
            });
        }
    }

    private void setBackgroundTint(View view, String color) {
        setBackgroundTint(view, Color.parseColor(color));
    }

    private void setBackgroundTint(View view, @ColorInt int color) {
        view.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void dismiss() {
        // The listener is told before the dialog closes, for every dismiss path, including the
        // cancel button.
        if (listener != null) {
            listener.onDismiss();
        }
        super.dismiss();
    }

    public interface LabelDialogListener {
        void onServiceDismiss(int position);
        void onAreaDismiss(int position);
        void onSaveClick();
        void onDismiss();
    }
}
