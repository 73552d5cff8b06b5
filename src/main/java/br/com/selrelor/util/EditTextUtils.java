package br.com.selrelor.util;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.ViewParent;
import android.widget.EditText;

/**
 * Helpers for EditText fields.
 */
public abstract class EditTextUtils {

    /**
     * Shows error on the field, or clears it when error is null. A field inside a TextInputLayout
     * shows it on the layout, which keeps it below the field; any other field shows it in its own
     * popup.
     */
    public static void setError(Context context, EditText editText, CharSequence error) {
        ViewParent parent = editText.getParent();

        // TextInputEditText sits in a FrameLayout inside the TextInputLayout.
        while (parent != null && !(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }

        if (parent != null) {
            TextInputLayout layout = (TextInputLayout) parent;
            layout.setError(error);
            layout.setErrorEnabled(error != null);
        } else {
            editText.setError(error);
        }
    }

    /**
     * Left-pads value with pad until it is length long. For example, ("7", 2, "0") gives "07".
     * A value already that long is returned unchanged.
     */
    public static String fillValues(String value, int length, String pad) {
        StringBuilder builder = new StringBuilder(value);

        while (builder.length() < length) {
            builder.insert(0, pad);
        }

        return builder.toString();
    }

}
