/*
 * Base dialog that hosts a CalendarFragment in its layout, forwards the calendar's callbacks to
 * overridable methods, and records whether it closed by cancel or by the done button. The canceled
 * flag links the flow: dismiss() marks a cancel, onDone dismisses with false, and onDismiss calls
 * onCancel on the listener only for a cancel, then resets the flag. The generic listener type lets
 * subclasses require a listener with their own result callbacks.
 */
package br.com.selrelor.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import br.com.selrelor.R;

import com.roomorama.caldroid.CaldroidListener;

import java.util.Date;
import java.util.Objects;

public abstract class CalendarDialog<T extends CalendarDialog.OnDismissListener> extends DialogFragment {

    protected boolean canceled = true;
    protected CalendarFragment calendarFragment;
    protected T onDismissListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set a transparent background
        Window window = getDialog().getWindow();
        // Styling needs the dialog's window: the decor gets a transparent background, the custom
        // window animation and top gravity.
        if(window != null) {
            window.getDecorView().setBackgroundResource(android.R.color.transparent);
            window.getAttributes().windowAnimations = R.style.Animation_AppTheme_ActionDialog;
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.TOP;
            window.setAttributes(wlp);

            // Phones get the full screen width and tablets 60% of it; for example a width of 1280
            // px gives (int)(1280 × 0.60) = 768 px.
            if(!Objects.requireNonNull(getContext()).getResources().getBoolean(R.bool.isTablet)) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                int width = (int)(getContext().getResources().getDisplayMetrics().widthPixels*0.60);
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new calendar fragment is made on every onCreate, but its theme argument is set only
        // when there is no saved state.
        calendarFragment = new CalendarFragment();
        if(savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("themeResource", R.style.AppTheme_Calendar);
            calendarFragment.setArguments(args);
        }
        calendarFragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                CalendarDialog.this.onViewCreated();
            }

            @Override
            public void onSelectDate(Date date, View view) {
                CalendarDialog.this.onSelectDate(date, view);
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                CalendarDialog.this.onLongClickDate(date, view);
            }

            @Override
            public void onChangeMonth(int month, int year) {
                CalendarDialog.this.onChangeMonth(month, year);
            }
        });
        // calendar_dialog_holder is part of widget_calendar_dialog, inflated in onCreateView;
        // using the child fragment manager ties the calendar's lifecycle to this dialog.
        getChildFragmentManager().beginTransaction().replace(R.id.calendar_dialog_holder, calendarFragment).commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_calendar_dialog, container, false);

        // Obtain layout views
        TextView textViewDone = view.findViewById(R.id.calendar_dialog_textview_done);
        textViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDone();
            }
        });

        return view;
    }

    public void onViewCreated() {
        GridView weekdayGridView = calendarFragment.getWeekdayGridView();
        weekdayGridView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.md_grey_100, null));
        // The padding and spacing are raw pixel values, not dp.
        weekdayGridView.setPadding(2, 0, 0, 0);
        weekdayGridView.setHorizontalSpacing(1);
    }

    /**
     * Empty hooks for subclasses; onViewCreated above is the only callback with default behavior.
     */
    public void onSelectDate(Date date, View view) {}
    public void onLongClickDate(Date date, View view) {}
    public void onChangeMonth(int month, int year) {}

    /**
     * Gets called when the user touches the done button.
     */
    @CallSuper
    protected void onDone() {
        // Subclasses must call through, since this is what closes the dialog with canceled set to
        // false.
        dismiss(false);
    }

    @Override
    public void dismiss() {
        dismiss(true);
    }

    /**
     * Dismisses the dialog.
     *
     * @param cancel true if dialog is canceled before any action is taken.
     */
    public void dismiss(boolean cancel) {
        // The flag is read back in onDismiss, which the dismissal triggers.
        canceled = cancel;
        super.dismiss();
    }

    @Override
    @CallSuper
    public void onDismiss(DialogInterface dialogInterface) {
        // A dismissal that reaches here without dismiss(boolean), such as one the dialog handles
        // itself on back or an outside touch, still sees canceled as true and counts as a cancel.
        onDismiss(dialogInterface, canceled);
    }

    @CallSuper
    public void onDismiss(DialogInterface dialogInterface, boolean cancel) {
        super.onDismiss(dialogInterface);
        // Only a cancel reaches the listener here; the done path calls nothing on it in this
        // class.
        if (onDismissListener != null && cancel) {
            onDismissListener.onCancel();
        }
        // Reset so the next dismissal counts as a cancel unless dismiss(false) runs again.
        canceled = true;
    }

    /**
     * Set the dismiss listener.
     *
     * @param onDismissListener Listener to call back to with the dialog's
     *                          result.
     */
    public void setOnDismissListener(T onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Implement this to get callbacks when the dialog has been dismissed.
     */
    public interface OnDismissListener {
        /**
         * Called when the dialog has been dismissed without accepting changes.
         */
        void onCancel();
    }
}
