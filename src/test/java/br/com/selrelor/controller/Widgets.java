package br.com.selrelor.controller;

import static br.com.selrelor.controller.AppTest.idle;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a person does with the app's own widgets in the module tests: picks in a spinner's list
 * dialog, types a time, reads and answers the message dialogs.
 */
final class Widgets {

    private Widgets() {
    }

    /**
     * Opens the spinner's list dialog and taps the row that shows the text.
     */
    static void pick(Activity activity, int spinner, String text) {
        // Only rows the RecyclerView has laid out are its children, so a row further down than the
        // dialog shows cannot be picked.
        for (View row : rows(activity, spinner)) {
            if (hasText(row, text)) {
                row.performClick();
                // Lets the click's handling finish before the caller checks the screen.
                idle();
                return;
            }
        }
        // Fails the test with the missing text rather than leaving the list dialog open.
        throw new AssertionError("no item " + text);
    }

    /**
     * The rows a spinner's list dialog offers; the dialog is closed with back.
     */
    static List<String> options(Activity activity, int spinner) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity, spinner)) {
            texts.add(((TextView) row.findViewById(R.id.simple_list_item_textview)).getText().toString());
        }
        // Closes the dialog so the next step finds the activity's window again.
        ShadowDialog.getLatestDialog().onBackPressed();
        return texts;
    }

    private static List<View> rows(Activity activity, int spinner) {
        activity.findViewById(spinner).performClick();
        idle();
        // The spinner's click has just opened this list dialog, so it is the latest one.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Taps a button of the latest dialog (Done of a list dialog, an action of a message dialog).
     */
    static void tap(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /**
     * The message of the latest message dialog.
     */
    static String message() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.simple_action_dialog_textview_message)).getText().toString();
    }

    static boolean hasText(View view, String text) {
        // The text may sit on the row itself or on any view inside it; contentEquals compares the
        // shown CharSequence as it is.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types a time into a time picker.
     */
    static void time(Activity activity, int picker, String time) {
        picker(activity, picker).setText(time);
    }

    /**
     * The text field of a number or time picker.
     */
    static EditText picker(Activity activity, int picker) {
        // The id must be the picker's own view; the text field is looked up inside it.
        return activity.findViewById(picker).findViewById(R.id.number_picker_edittext_number);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
