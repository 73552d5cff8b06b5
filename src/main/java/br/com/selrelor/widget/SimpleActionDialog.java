/*
 * A top-anchored action dialog that shows a single optional message under the content supplied by
 * ActionDialog. Its layout is set in the constructor, and onInitView moves the window to the top
 * and looks up the message view that setMessage writes into. The nested Builder creates this
 * dialog for the generic ActionDialog builder and forwards message calls to it.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import br.com.selrelor.R;

public class SimpleActionDialog extends ActionDialog {

    private TextView textViewMessage;

    public SimpleActionDialog(@NonNull Context context) {
        this(context, R.style.AppTheme_SimpleActionDialog);
    }

    public SimpleActionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.widget_simple_action_dialog);
    }

    @Override
    protected void onInitView() {
        // The base initialization runs first, then the window gravity is set so the dialog sits at
        // the top of the screen.
        super.onInitView();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.TOP;
            window.setAttributes(layoutParams);
        }

        textViewMessage = (TextView) findViewById(R.id.simple_action_dialog_textview_message);
    }

    public void setMessage(@StringRes int resId) {
        setMessage(getContext().getResources().getString(resId));
    }

    public void setMessage(String message) {
        // A null message hides the view, so a dialog without a message takes no space for it.
        textViewMessage.setVisibility(message != null ? View.VISIBLE : View.GONE);
        textViewMessage.setText(message);
    }

    /**
     * Supplies the concrete dialog and its own type to the generic base builder, so chained calls
     * keep returning this Builder.
     */
    public static final class Builder extends ActionDialog.Builder<SimpleActionDialog, Builder> {

        public Builder(@NonNull Context context) {
            super(context);
        }

        @Override
        protected SimpleActionDialog createDialog(Context context) {
            return new SimpleActionDialog(context);
        }

        /**
         * Writes straight into the builder's dialog, so the message is set at once rather than
         * stored for later.
         */
        public Builder setMessage(@StringRes int resId) {
            dialog.setMessage(resId);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        @Override
        protected Builder getInstance() {
            return this;
        }
    }
}
