/*
 * Builds a TextWatcher that keeps an EditText in HH:MM form, inserting the colon and dropping
 * digits beyond the 24-hour or 12-hour limit. Each edit is stripped of colons, rebuilt against the
 * mask and written back with setText. That write fires onTextChanged again, and the isUpdating
 * flag turns it into a bookkeeping pass that stores the text as old and notifies the
 * OnMaskListener. All state lives in each returned watcher.
 */
package br.com.selrelor.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TimeMask {

    private OnMaskListener listener;

    private static final String TIME_MASK_24 = "23:59";

    private static final String TIME_MASK_12 = "12:59";

    public TimeMask(OnMaskListener listener) {
        this.listener = listener;
    }

    private static String unmask(String s) {
        return s.replaceAll("[:]", "");
    }

    public TextWatcher insert(final boolean time24, final EditText editText) {
        return new TextWatcher() {

            char separator = ':';
            String old = "";
            boolean isUpdating;
            boolean isFullLength;
            boolean skip;
            String mask = time24 ? TIME_MASK_24 : TIME_MASK_12;
            String masked = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = unmask(s.toString());
                // This pass is triggered by our own setText and does no rewriting, which stops
                // endless recursion.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    isFullLength = old.length() == unmask(mask).length();

                    if (listener != null) {
                        listener.onMasked(masked, start, before, count);
                    }
                    return;
                }

                masked = "";
                int index = 0;
                boolean token = true;
                for (char mValue: mask.toCharArray()) {
                    // The colon is added only while the text grows or is already full, so deleting
                    // back past it removes it; skip suppresses it after a rejected digit.
                    if (mValue == separator && !skip && (str.length() > old.length() || isFullLength)) {
                        masked += mValue;
                        token = false;
                    } else {
                        try {
                            // Digits are compared as chars with the mask char at that index. In
                            // 24-hour mode, "19": '9' exceeds '3', so the pair 19 is checked
                            // against 23, accepted, and the colon follows, giving "19:".
                            if (str.charAt(index) <= mValue) {
                                masked += str.charAt(index);
                                skip = false;
                            } else {
                                if (index > 0) {
                                    int minute = 0;
                                    if (index - 1 >= 0) {
                                        minute += Integer.parseInt(String.valueOf(str.charAt(index - 1))
                                                + str.charAt(index));
                                    }
                                    int max = 0;
                                    if (index - 1 >= 0) {
                                        max += mask.charAt(index) != separator ?
                                                Integer.parseInt(String.valueOf(mask.charAt(index - 1))
                                                        + mask.charAt(index)) :
                                                mask.charAt(index - 1);
                                    }
                                    // After the colon token is false, so an over-limit digit there
                                    // is dropped: "19:7" stays "19:", and "25" fails 25 <= 23 and
                                    // leaves "2".
                                    if (minute <= max && token) {
                                        masked += str.charAt(index);
                                        skip = false;
                                    } else {
                                        skip = true;
                                    }
                                }
                            }
                            index++;
                        } catch (Exception e) {
                            // Reading past the end of str ends the loop, which is how short input
                            // stops partway through the mask.
                            break;
                        }
                    }
                }
                isUpdating = true;
                editText.setText(masked);
                editText.setSelection(masked.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };
    }

    public interface OnMaskListener {

        void onMasked(String text, int start, int before, int count);

    }

}
