/*
 * Base dialog that wraps subclass content in a common shell layout with an optional icon and title
 * row, a cancel icon and up to three action buttons. Each setContentView overload inflates the
 * shell, puts the given content in its container and calls initView. initView sizes the window,
 * binds the shell's views, routes their clicks to onClick and ends with the onInitView hook.
 * Action setters store a label and listener per button, and onClick closes the dialog before
 * forwarding to the matching listener. The nested Builder holds one dialog at a time and forwards
 * chained setters to it.
 */
package br.com.selrelor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;

public abstract class ActionDialog extends Dialog implements View.OnClickListener {

    private LinearLayout layoutTitle;
    private LinearLayout layoutAction;
    private ImageView imageViewIcon;
    private ImageView imageViewCancel;
    private TextView textViewTitle;
    private TextView textViewPrimary;
    private TextView textViewSecondary;
    private TextView textViewTertiary;
    /**
     * Called by onClick after the dialog has closed; a null listener means the button only
     * dismisses.
     */
    private View.OnClickListener listenerPrimary;
    private View.OnClickListener listenerSecondary;
    private View.OnClickListener listenerTertiary;
    private FrameLayout layoutContainer;

    public ActionDialog(@NonNull Context context) {
        this(context, R.style.AppTheme_ActionDialog);
    }

    public ActionDialog(@NonNull Context context, @StyleRes int themeResId) {
        // -1 sets no content here, so the subclass calls setContentView itself, as AboutDialog
        // does.
        this(context, themeResId, -1);
    }

    public ActionDialog(@NonNull Context context, @StyleRes int themeResId, @LayoutRes int layoutResId) {
        super(context, themeResId);

        if (layoutResId != -1) {
            this.setContentView(layoutResId);
        }
    }

    /**
     * Every overload inflates the shell anew and rebinds all shell views, so icon, title and
     * actions set earlier are replaced by fresh views from the shell layout.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        super.setContentView(R.layout.widget_action_dialog);

        this.layoutContainer = (FrameLayout) this.findViewById(R.id.action_dialog_layout_container);

        // Inflates the content with the container as parent and attaches it there.
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            layoutInflater.inflate(layoutResId, layoutContainer, true);
        }

        this.initView();
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(R.layout.widget_action_dialog);
        layoutContainer = (FrameLayout) this.findViewById(R.id.action_dialog_layout_container);
        layoutContainer.addView(view);
        this.initView();
    }

    @Override
    public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.widget_action_dialog);
        layoutContainer = (FrameLayout) this.findViewById(R.id.action_dialog_layout_container);
        layoutContainer.addView(view, params);
        this.initView();
    }

    /**
     * Looks up the shell's views, so it can only run after the shell is inflated; all three
     * setContentView overloads call it last.
     */
    private void initView() {
        Window window = this.getWindow();

        if (window != null) {
            // Clears the window's default background so only the shell layout's own background is
            // drawn.
            window.getDecorView().setBackgroundResource(android.R.color.transparent);

            if (!this.getContext().getResources().getBoolean(R.bool.isTablet)) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // On tablets the dialog takes 60% of the screen width (1200px gives 720px);
                // elsewhere it spans the full width.
                int width = (int) (this.getContext().getResources().getDisplayMetrics().widthPixels * 0.6);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        layoutTitle = (LinearLayout) this.findViewById(R.id.action_dialog_layout_title);
        layoutAction = (LinearLayout) this.findViewById(R.id.action_dialog_layout_action);
        imageViewIcon = (ImageView) this.findViewById(R.id.action_dialog_imageview_icon);
        imageViewCancel = (ImageView) this.findViewById(R.id.action_dialog_imageview_cancel);
        textViewTitle = (TextView) this.findViewById(R.id.action_dialog_textview_title);
        textViewPrimary = (TextView) this.findViewById(R.id.action_dialog_textview_primary);
        textViewSecondary = (TextView) this.findViewById(R.id.action_dialog_textview_secondary);
        textViewTertiary = (TextView) this.findViewById(R.id.action_dialog_textview_tertiary);

        textViewPrimary.setOnClickListener(this);
        textViewSecondary.setOnClickListener(this);
        textViewTertiary.setOnClickListener(this);

        imageViewCancel.setOnClickListener(this);

        // Dialogs start cancelable, which also shows the cancel icon through the override below.
        this.setCancelable(true);

        this.onInitView();
    }

    public void setIcon(@DrawableRes int icon) {
        this.setIcon(ContextCompat.getDrawable(getContext(), icon));
    }

    public void setIcon(Drawable icon) {
        // A null drawable hides the icon view.
        imageViewIcon.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        imageViewIcon.setImageDrawable(icon);
    }

    @Override
    public void setTitle(@StringRes int title) {
        this.setTitle(this.getContext().getResources().getString(title));
    }

    public void setTitle(String title) {

        // A null title hides the whole title row as well as the text.
        layoutTitle.setVisibility(title != null ? View.VISIBLE : View.GONE);
        textViewTitle.setVisibility(title != null ? View.VISIBLE : View.GONE);
        textViewTitle.setText(title);
    }

    public void setPrimaryAction(@StringRes int actionText, View.OnClickListener listener) {
        this.setPrimaryAction(this.getContext().getResources().getString(actionText), listener);
    }

    public void setPrimaryAction(String actionText, View.OnClickListener listener) {
        this.listenerPrimary = listener;
        this.setAction(textViewPrimary, actionText);
    }

    public void setSecondaryAction(@StringRes int actionText, View.OnClickListener listener) {
        this.setSecondaryAction(this.getContext().getResources().getString(actionText), listener);
    }

    public void setSecondaryAction(String actionText, View.OnClickListener listener) {
        this.listenerSecondary = listener;
        this.setAction(textViewSecondary, actionText);
    }

    public void setTertiaryAction(@StringRes int actionText, View.OnClickListener listener) {
        this.setTertiaryAction(this.getContext().getResources().getString(actionText), listener);
    }

    public void setTertiaryAction(String actionText, View.OnClickListener listener) {
        this.listenerTertiary = listener;
        this.setAction(textViewTertiary, actionText);
    }

    /**
     * A null label makes the button INVISIBLE, which keeps its space; updateActionVisibility then
     * hides the whole bar if no button is left visible.
     */
    private void setAction(TextView textView, String actionText) {
        textView.setVisibility(actionText != null ? View.VISIBLE : View.INVISIBLE);
        textView.setText(actionText);
        this.updateActionVisibility();
    }

    /**
     * Hides the action bar only when none of the three buttons is VISIBLE, so a dialog with no
     * actions shows no empty bar.
     */
    public void updateActionVisibility() {
        if (textViewPrimary.getVisibility() != View.VISIBLE
                && textViewSecondary.getVisibility() != View.VISIBLE
                && textViewTertiary.getVisibility() != View.VISIBLE) {
            layoutAction.setVisibility(View.GONE);
        } else {
            layoutAction.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Keeps the cancel icon in step with cancelability: a dialog that cannot be cancelled
        // shows no icon.
        imageViewCancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        super.setCancelable(cancelable);
    }

    /**
     * Hook run at the end of initView, once the shell views are bound; subclasses bind their own
     * content views here and must call super.
     */
    @CallSuper
    protected void onInitView() {
    }

    @Override
    public void onClick(View view) {
        // The icon uses cancel so that an OnCancelListener fires; the action buttons use dismiss,
        // which does not fire it.
        if (view == imageViewCancel) {
            this.cancel();
        } else {
            this.dismiss();
        }

        // Dispatch compares ids, so if two buttons shared an id the first branch would win. Each
        // listener runs after dismiss and cannot count on the dialog still showing.
        int id = view.getId();

        // The cancel icon matches none of these ids, so it only cancels, which fires the cancel
        // listener.
        if (id == textViewPrimary.getId() && listenerPrimary != null) {
            listenerPrimary.onClick(view);
        } else if (id == textViewSecondary.getId() && listenerSecondary != null) {
            listenerSecondary.onClick(view);
        } else if (id == textViewTertiary.getId() && listenerTertiary != null) {
            listenerTertiary.onClick(view);
        }
    }

    /**
     * D is the dialog type built and B is the concrete builder type, so every setter returns B and
     * chains with subclass setters.
     */
    public abstract static class Builder<D extends ActionDialog, B extends Builder<D, B>> {

        private Context context;
        protected D dialog;

        public Builder(@NonNull Context context) {
            this.context = context;
            // createDialog is abstract and runs here, inside the base constructor, before any body
            // of a subclass builder's constructor.
            this.dialog = this.createDialog(context);
        }

        public Context getContext() {
            return this.context;
        }

        protected abstract D createDialog(Context context);

        public B setIcon(@DrawableRes int value) {
            dialog.setIcon(value);
            return this.getInstance();
        }

        public B setIcon(Drawable value) {
            dialog.setIcon(value);
            return this.getInstance();
        }

        public B setTitle(@StringRes int value) {
            dialog.setTitle(value);
            return this.getInstance();
        }

        public B setTitle(String value) {
            dialog.setTitle(value);
            return this.getInstance();
        }

        public B setPrimaryAction(@StringRes int actionText, View.OnClickListener listener) {
            dialog.setPrimaryAction(actionText, listener);
            return this.getInstance();
        }

        public B setPrimaryAction(String actionText, View.OnClickListener listener) {
            dialog.setPrimaryAction(actionText, listener);
            return this.getInstance();
        }

        public B setSecondaryAction(@StringRes int actionText, View.OnClickListener listener) {
            dialog.setSecondaryAction(actionText, listener);
            return this.getInstance();
        }

        public B setSecondaryAction(String actionText, View.OnClickListener listener) {
            dialog.setSecondaryAction(actionText, listener);
            return this.getInstance();
        }

        public B setTertiaryAction(@StringRes int actionText, View.OnClickListener listener) {
            dialog.setTertiaryAction(actionText, listener);
            return this.getInstance();
        }

        public B setTertiaryAction(String actionText, View.OnClickListener listener) {
            dialog.setTertiaryAction(actionText, listener);
            return this.getInstance();
        }

        public B setCancelable(boolean value) {
            dialog.setCancelable(value);
            return this.getInstance();
        }

        public B setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this.getInstance();
        }

        /**
         * Shows the current dialog without replacing it.
         */
        public void show() {
            dialog.show();
        }

        /**
         * Hands out the configured dialog and starts a fresh one, so later setter calls go to the
         * new dialog; two build calls with no setters between them yield a second, unconfigured
         * dialog.
         */
        public D build() {
            D result = this.dialog;
            this.dialog = createDialog(this.getContext());
            return result;
        }

        /**
         * Subclasses return this, giving the chained setters their concrete type.
         */
        protected abstract B getInstance();
    }
}
