/*
 * A sign-up form that fills itself from the view_signup layout and sends clicks, focus changes and
 * the phone field's editor action to its own handlers, which then call a SignupViewListener.
 * Submitting trims the four text fields and sends their values in a Bundle under the KEY_
 * constants. The form has two sets of controls: a profile picture, a bottom layout and a next
 * control in each. setKeyboardOpen, which outside code calls, switches between the two sets, and
 * clearFocus hides the keyboard and returns to the first set. onFinishInflate must run before any
 * other method, because it fills the view fields. While the headerAlphaChangeAllowed flag is set
 * by focus changes, scrolling fades the header backgrounds from transparent to opaque.
 */
package br.com.selrelor.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.util.DimensUtils;
import br.com.selrelor.util.EditTextUtils;
import br.com.selrelor.widget.Button;

public class SignupView extends RelativeLayout implements View.OnClickListener, View
        .OnFocusChangeListener, TextView.OnEditorActionListener {
    
    /**
     * Bundle keys for the values that next() passes to the listener; receivers must read the data
     * back with these same strings.
     */
    public static final String KEY_NAME = "br.com.selrelor.view.signupview.KEY_NAME";
    public static final String KEY_EMAIL = "br.com.selrelor.view.signupview.KEY_EMAIL";
    public static final String KEY_PASSWORD = "br.com.selrelor.view.signupview" +
            ".KEY_PASSWORD";
    public static final String KEY_PHONE_NUMBER = "br.com.selrelor.view.signupview" +
            ".KEY_PHONE_NUMBER";
    
    private ScrollView scrollView;
    private RelativeLayout layoutHeader1;
    private RelativeLayout layoutHeader2;
    private ImageView buttonNext2;
    private ImageView imageViewProfilePic1;
    private ImageView imageViewProfilePic2;
    private EditText editTextName;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private EditText editTextPhone;
    private LinearLayout layoutBottom1;
    private LinearLayout layoutBottom2;
    private SignupViewListener listener;
    /**
     * Tracks which control set is showing, so setKeyboardOpen only swaps and animates when the
     * state really changes.
     */
    private boolean keyboardOpen = false;
    /**
     * Turned on by focus changes in the name, email or password fields and off by the phone field;
     * while it is off, scrolling leaves the header alpha alone.
     */
    private boolean headerAlphaChangeAllowed = false;

    public SignupView(Context context) {
        this(context, null);
        // The framework only calls onFinishInflate for views inflated from XML, so a view built in
        // code calls it here to find its children and attach listeners.
        onFinishInflate();
    }

    public SignupView(Context context, AttributeSet attrs) {
        // Uses R.attr.signupViewStyle as the default style attribute for XML inflation.
        this(context, attrs, R.attr.signupViewStyle);
    }

    public SignupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (inflater != null) {
            // Attaches the inflated children directly under this RelativeLayout, which is why
            // onFinishInflate can find them with findViewById.
            inflater.inflate(R.layout.view_signup, this, true);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        scrollView = (ScrollView) findViewById(R.id.signup_scrollview);
        layoutHeader1 = (RelativeLayout) findViewById(R.id.signup_layout_header_1);
        layoutHeader2 = (RelativeLayout) findViewById(R.id.signup_layout_header_2);
        
        // The back control, the first next button and the login texts are kept only as locals,
        // because they are needed only to attach click listeners.
        ImageView imageViewBack = (ImageView) findViewById(
                R.id.signup_imageview_back);
        imageViewProfilePic1 = (ImageView) findViewById(
                R.id.signup_imageview_profile_picture_1);
        imageViewProfilePic2 = (ImageView) findViewById(
                R.id.signup_imageview_profile_picture_2);
        
        Button buttonNext1 = (Button) findViewById(R.id.signup_button_next_1);
        buttonNext2 = (ImageView) findViewById(R.id.signup_button_next_2);
        
        editTextName = (EditText) findViewById(R.id.signup_edittext_name);
        editTextEmail = (EditText) findViewById(R.id.signup_edittext_email);
        editTextPassword = (EditText) findViewById(R.id.signup_edittext_password);
        editTextPhone = (EditText) findViewById(R.id.signup_edittext_phone);
        
        layoutBottom1 = (LinearLayout) findViewById(R.id.signup_layout_bottom_1);
        layoutBottom2 = (LinearLayout) findViewById(R.id.signup_layout_bottom_2);
        
        TextView textViewLogin1 = (TextView) findViewById(R.id.signup_textview_login_1);
        TextView textViewLogin2 = (TextView) findViewById(R.id.signup_textview_login_2);
        
        // Set listeners
        buttonNext1.setOnClickListener(this);
        buttonNext2.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        imageViewProfilePic1.setOnClickListener(this);
        imageViewProfilePic2.setOnClickListener(this);
        textViewLogin1.setOnClickListener(this);
        textViewLogin2.setOnClickListener(this);
        editTextName.setOnFocusChangeListener(this);
        editTextEmail.setOnFocusChangeListener(this);
        editTextPassword.setOnFocusChangeListener(this);
        editTextPhone.setOnFocusChangeListener(this);
        // Only the phone field, the last one on the form, submits from the keyboard's action key.
        editTextPhone.setOnEditorActionListener(this);

        // Update the header's background transparency when the user scroll
        setHeaderBackgroundAlpha(0);
        // Scroll changes come through the ViewTreeObserver, so this listener runs for every scroll
        // of the form's ScrollView.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (headerAlphaChangeAllowed) {
                            // Largest possible scrollY: the content height minus the scroll view's
                            // inner height. For example, content 2000 px in an 800 px view with no
                            // padding gives 1200.
                            int maxScroll = scrollView.getChildAt(0).getHeight()
                                    - (scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom());
                            // Keeps the fade range short of the bottom by DimensUtils.toPx(56). If
                            // that returns 112, the example gives a threshold of 1088.
                            int threshold = maxScroll -
                                    (int) DimensUtils.toPx(getContext(), 56f);

                            // The header reaches full opacity halfway to the threshold. In the
                            // example the divisor is 544, so at scrollY 272 the alpha is 272 * 255
                            // / 544 = 127.
                            float percentage = 0.5f;
                            // Integer arithmetic: the divisor is kept at 1 or more, so with a
                            // threshold near 0 or below the header turns opaque once scrolled.
                            int alpha = scrollView.getScrollY()
                                    * 255
                                    / Math.max(1, (int) (threshold * percentage));

                            // Values above 255, from scrolling past the halfway point, are clamped
                            // by setHeaderBackgroundAlpha.
                            setHeaderBackgroundAlpha(alpha);
                        }
                    }
                });
    }

    /**
     * Clears the focus from the child selected and call the {@link SignupViewListener} with the
     * entered values
     */
    private void next() {
        // Hides the keyboard and returns to the first control set before the listener acts on the
        // data.
        clearFocus();

        Bundle data = new Bundle();
        data.putString(KEY_NAME, editTextName.getText().toString().trim());
        data.putString(KEY_EMAIL, editTextEmail.getText().toString().trim());
        // The password is trimmed like the other fields, so leading and trailing spaces are
        // dropped from it too.
        data.putString(KEY_PASSWORD, editTextPassword.getText().toString().trim());
        data.putString(KEY_PHONE_NUMBER, editTextPhone.getText().toString().trim());
        
        // Only called from onClick and onEditorAction, and both return early when listener is
        // null.
        listener.onButtonNextClick(this, data);
    }

    /**
     * Sets the state of the visible components
     * @param keyboardOpen If the keyboard is open
     */
    public void setKeyboardOpen(boolean keyboardOpen) {
        if (this.keyboardOpen != keyboardOpen) {
            this.keyboardOpen = keyboardOpen;

            // One animation object is shared by both views that fade in, so they start and run
            // together over the short animation duration.
            Animation animation = new AlphaAnimation(0, 1);

            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(getResources().getInteger(R.integer.animation_duration_short));

            // With the keyboard open, the second set fades in (its bottom layout appears at once)
            // and the first bottom layout and picture are hidden. Closing does the reverse.
            if (keyboardOpen) {
                buttonNext2.setVisibility(VISIBLE);
                buttonNext2.setAnimation(animation);

                imageViewProfilePic2.setVisibility(VISIBLE);
                imageViewProfilePic2.setAnimation(animation);

                layoutBottom2.setVisibility(VISIBLE);

                layoutBottom1.setVisibility(GONE);
                imageViewProfilePic1.setVisibility(GONE);
            }
            else {
                layoutBottom1.setVisibility(VISIBLE);
                layoutBottom1.setAnimation(animation);

                imageViewProfilePic1.setVisibility(VISIBLE);
                imageViewProfilePic1.setAnimation(animation);

                buttonNext2.setVisibility(GONE);

                imageViewProfilePic2.setVisibility(GONE);
                layoutBottom2.setVisibility(GONE);
            }
        }
    }

    /**
     * Updates the alpha of the header's background
     * @param alpha The background alpha
     */
    private void setHeaderBackgroundAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Clamps to the drawable alpha range of 0 to 255. For example, 400 becomes 255 and -5
        // becomes 0.
        if(alpha < 0) {
            alpha = 0;
        }
        else if(alpha > 255) {
            alpha = 255;
        }

        // mutate() gives each header its own drawable state, so changing the alpha does not change
        // other drawables loaded from the same resource.
        layoutHeader1.getBackground().mutate().setAlpha(alpha);
        layoutHeader2.getBackground().mutate().setAlpha(alpha);
    }

    /**
     * @return The first profile picture ImageView
     */
    public ImageView getImageViewProfilePic() {
        // Gives only the first profile picture, the one shown while the keyboard is closed.
        return imageViewProfilePic1;
    }

    /**
     * Sets an error to the name field
     * @param error The error
     */
    public void setNameError(CharSequence error) {
        // Each setter passes the message and this view's context to EditTextUtils for the matching
        // field.
        EditTextUtils.setError(getContext(), editTextName, error);
    }

    /**
     * Sets an error to the email field
     * @param error The error
     */
    public void setEmailError(CharSequence error) {
        EditTextUtils.setError(getContext(), editTextEmail, error);
    }

    /**
     * Sets an error to the password field
     * @param error The error
     */
    public void setPasswordError(CharSequence error) {
        EditTextUtils.setError(getContext(), editTextPassword, error);
    }

    /**
     * Sets an error to the phone field
     * @param error The error
     */
    public void setPhoneError(CharSequence error) {
        EditTextUtils.setError(getContext(), editTextPhone, error);
    }

    /**
     * Sets the {@link SignupViewListener}
     * @param listener The listener
     */
    public void setSignupViewListener(SignupViewListener listener) {
        // May be null. In that case clicks and the editor action do nothing.
        this.listener = listener;
    }

    /**
     * Hides the keyboard and clear the focus from the current child
     */
    @Override
    public void clearFocus() {
        // Hide keyboard
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getFocusedChild returns the direct child that holds or contains focus, or null when
        // nothing inside this view is focused.
        View focused = getFocusedChild();
        // If nothing is focused or no input manager is available, the keyboard state and control
        // sets stay as they are.
        if (imm != null && focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);

            focused.clearFocus();

            setKeyboardOpen(false);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Without a listener every click is ignored, and this also keeps next() from running with
        // a null listener.
        if (listener == null) {
            return;
        }
        
        int id = v.getId();
        
        // Both next controls submit in the same way, one for each control set.
        if (id == R.id.signup_button_next_1) {
            next();
        }
        else if (id == R.id.signup_button_next_2) {
            next();
        }
        // Clicks on the profile pictures are ignored
        else if ((id != R.id.signup_imageview_profile_picture_1) && (id != R.id
                .signup_imageview_profile_picture_2)) {
            if (id == R.id.signup_imageview_back) {
                listener.onImageViewBackClick(this);
            }
            else if (id == R.id.signup_textview_login_1) {
                listener.onTextViewLoginClick(this);
            }
            else if (id == R.id.signup_textview_login_2) {
                listener.onTextViewLoginClick(this);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus. Any focus change in the phone field turns the
        // fade off and makes the header transparent again.
        if (v.getId() != R.id.signup_edittext_phone) {
            headerAlphaChangeAllowed = true;
        }
        else {
            headerAlphaChangeAllowed = false;
            setHeaderBackgroundAlpha(0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the field handle the action its default way when no one is
        // listening.
        if (listener == null) {
            return false;
        }

        next();

        // Returning true consumes every action from the phone field, whatever its actionId.
        return true;
    }

    /**
     * A callback interface to handle the events from the {@link SignupView}
     */
    public interface SignupViewListener {
        /**
         * Called when the button next is clicked
         * @param view The {@link SignupView}
         * @param data The data (name, email, password and phoneNumber)
         */
        void onButtonNextClick(View view, Bundle data);

        /**
         * Called when the text view "entrar" is clicked
         * @param view The {@link SignupView}
         */
        void onTextViewLoginClick(View view);

        /**
         * Called when the button back is clicked
         * @param view The {@link SignupView}
         */
        void onImageViewBackClick(View view);

        /**
         * Called when the avatar image is clicked to pick a new one
         * @param view The {@link SignupView}
         */
        void onImagePickerClick(View view);
    }
}
