/*
 * Shows app information (version, update, install, build, website and policies texts) inside the
 * shared ActionDialog shell. The constructor supplies the content layout, which makes ActionDialog
 * wrap it and call onInitView, where the text views are bound. The setters then write straight
 * into those views. Builder creates the dialog up front and forwards each setter, returning itself
 * for chaining.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import br.com.selrelor.R;

public class AboutDialog extends ActionDialog {

    private TextView textViewVersion;
    private TextView textViewUpdate;
    private TextView textViewInstall;
    private TextView textViewBuild;
    private TextView textViewWebsite;
    private TextView textViewPolicies;

    public AboutDialog(@NonNull Context context) {
        this(context, R.style.AppTheme_ActionDialog);
    }

    /**
     * setContentView runs ActionDialog's override, which places this layout in the shell's
     * container and then calls onInitView, so the text views are bound before the constructor
     * returns.
     */
    public AboutDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.setContentView(R.layout.widget_about_dialog);
    }

    @Override
    protected void onInitView() {
        // ActionDialog marks onInitView @CallSuper.
        super.onInitView();

        textViewVersion = (TextView) this.findViewById(R.id.about_dialog_textview_version);
        textViewUpdate = (TextView) this.findViewById(R.id.about_dialog_textview_update);
        textViewInstall = (TextView) this.findViewById(R.id.about_dialog_textview_install);
        textViewBuild = (TextView) this.findViewById(R.id.about_dialog_textview_build);
        textViewWebsite = (TextView) this.findViewById(R.id.about_dialog_textview_website);
        textViewPolicies = (TextView) this.findViewById(R.id.about_dialog_textview_policies);

        // Makes links in the policies text respond to taps.
        textViewPolicies.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setVersion(@StringRes int value) {
        textViewVersion.setText(value);
    }

    public void setVersion(String value) {
        textViewVersion.setText(value);
    }

    public void setUpdate(@StringRes int value) {
        textViewUpdate.setText(value);
    }

    public void setUpdate(String value) {
        textViewUpdate.setText(value);
    }

    public void setInstall(@StringRes int value) {
        textViewInstall.setText(value);
    }

    public void setInstall(String value) {
        textViewInstall.setText(value);
    }

    public void setBuild(@StringRes int value) {
        textViewBuild.setText(value);
    }

    public void setBuild(String value) {
        textViewBuild.setText(value);
    }

    public void setWebsite(@StringRes int value) {
        textViewWebsite.setText(value);
    }

    public void setWebsite(String value) {
        textViewWebsite.setText(value);
    }

    public void setPolicies(@StringRes int value) {
        textViewPolicies.setText(value);
    }

    public void setPolicies(String value) {
        textViewPolicies.setText(value);
    }

    /**
     * A String argument picks the String overload; this one takes spanned text, whose link spans
     * the movement method from onInitView can follow.
     */
    public void setPolicies(CharSequence value) {
        textViewPolicies.setText(value);
    }

    /**
     * The generic arguments make the inherited base setters return AboutDialog.Builder, so base
     * and About-specific setters chain in any order.
     */
    public static final class Builder extends ActionDialog.Builder<AboutDialog, AboutDialog.Builder> {

        public Builder(@NonNull Context context) {
            super(context);
        }

        @Override
        protected AboutDialog createDialog(Context context) {
            return new AboutDialog(context);
        }

        /**
         * Each setter applies at once to the builder's current dialog and returns this builder.
         */
        public AboutDialog.Builder setVersion(@StringRes int value) {
            dialog.setVersion(value);
            return this;
        }

        public AboutDialog.Builder setVersion(String value) {
            dialog.setVersion(value);
            return this;
        }

        public AboutDialog.Builder setUpdate(@StringRes int value) {
            dialog.setUpdate(value);
            return this;
        }

        public AboutDialog.Builder setUpdate(String value) {
            dialog.setUpdate(value);
            return this;
        }

        public AboutDialog.Builder setInstall(@StringRes int value) {
            dialog.setInstall(value);
            return this;
        }

        public AboutDialog.Builder setInstall(String value) {
            dialog.setInstall(value);
            return this;
        }

        public AboutDialog.Builder setBuild(@StringRes int value) {
            dialog.setBuild(value);
            return this;
        }

        public AboutDialog.Builder setBuild(String value) {
            dialog.setBuild(value);
            return this;
        }

        public AboutDialog.Builder setWebsite(@StringRes int value) {
            dialog.setWebsite(value);
            return this;
        }

        public AboutDialog.Builder setWebsite(String value) {
            dialog.setWebsite(value);
            return this;
        }

        public AboutDialog.Builder setPolicies(@StringRes int value) {
            dialog.setPolicies(value);
            return this;
        }

        public AboutDialog.Builder setPolicies(String value) {
            dialog.setPolicies(value);
            return this;
        }

        @Override
        protected AboutDialog.Builder getInstance() {
            return this;
        }
    }
}
