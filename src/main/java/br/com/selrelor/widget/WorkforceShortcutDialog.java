/*
 * A dialog offering three shortcut actions: all, empty and copy. Each button passes the isRow flag
 * to the matching listener method and then dismisses the dialog. isRow is set by the show call
 * that opened the dialog and read at click time. The window is sized the same way as in
 * WorkforceConfigDialog: full width on phones, 60% of the screen width on tablets.
 */
package br.com.selrelor.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import br.com.selrelor.R;

public class WorkforceShortcutDialog extends Dialog {
    /**
     * Set by each show call and read when a button is clicked, so clicks report the value from the
     * latest show.
     */
    private boolean isRow;

    public WorkforceShortcutDialog(@NonNull Context context, @NonNull final WorkforceShortcutDialogListener listener) {
        super(context, R.style.AppTheme_ActionDialog);

        setContentView(R.layout.widget_workforce_shortcut_dialog);

        // Starts as true, the same value a plain show() uses.
        this.isRow = true;

        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setBackgroundResource(android.R.color.transparent);

            // Phones get a full-width dialog; tablets get 60% of the screen width with the height
            // wrapping the content.
            if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels
                        * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        TextView buttonAll = (TextView) findViewById(R.id.workforce_shortcut_dialog_textview_all);
        TextView buttonEmpty = (TextView) findViewById(R.id.workforce_shortcut_dialog_textview_empty);
        TextView buttonCopy = (TextView) findViewById(R.id.workforce_shortcut_dialog_textview_copy);


        buttonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog dismisses only after the listener call returns; the same holds for
                // the other two buttons.
                if (listener != null) {
                    listener.onAllClick(WorkforceShortcutDialog.this.isRow);

                    dismiss();
                }
            }
        });

        buttonEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmptyClick(WorkforceShortcutDialog.this.isRow);

                    dismiss();
                }
            }
        });

        buttonCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCopyClick(WorkforceShortcutDialog.this.isRow);

                    dismiss();
                }
            }
        });
    }

    /**
     * A plain show opens the dialog with isRow set to true.
     */
    @Override
    public void show() {
        show(true);
    }

    public void show(boolean isRow) {
        this.isRow = isRow;

        // The flag is stored before the dialog appears, so no click can see an older value.
        super.show();
    }

    /**
     * Every callback receives the isRow flag passed to the show call that opened the dialog.
     */
    public interface WorkforceShortcutDialogListener {
        public void onAllClick(boolean isRow);

        public void onEmptyClick(boolean isRow);

        public void onCopyClick(boolean isRow);
    }
}
