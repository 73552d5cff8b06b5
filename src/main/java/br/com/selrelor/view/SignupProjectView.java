/*
 * A project signup form: it inflates its layout, routes clicks and the code field's editor action
 * to a SignupView.SignupViewListener, and fades the header backgrounds in as the form scrolls. The
 * fields listener and keyboardOpen are the only state it keeps. setKeyboardOpen swaps between two
 * sets of header and bottom controls, and clearFocus calls it after hiding the keyboard. Until
 * setSignupViewListener is given a non-null listener, every click and editor action is ignored.
 * next() packs the trimmed field texts into a Bundle under the KEY_ constants and hands it to the
 * listener.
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

/**
 * View customizada que exibe os dados (nome, iniciais, código)
 * do cadastro de um projeto.
 */
public class SignupProjectView extends RelativeLayout implements
        View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Controlador que receberá eventos desta view.
     */
    private SignupView.SignupViewListener listener;

    /**
     * Indica se o teclado está aberto.
     */
    private boolean keyboardOpen = false;

    /*
     * Views
     *
     */
    private ScrollView scrollView;
    /**
     * Both headers get the same scroll-driven background alpha through setHeaderBackgroundAlpha.
     */
    private RelativeLayout layoutHeader1;
    private RelativeLayout layoutHeader2;

    /**
     * Finish control that is visible only while the keyboard is open; buttonFinish1 plays that
     * role while it is closed.
     */
    private ImageView buttonFinish2;

    /**
     * imageViewLogo1 is shown while the keyboard is closed and imageViewLogo2 while it is open.
     */
    private ImageView imageViewLogo1;
    private ImageView imageViewLogo2;

    /**
     * next() reads these three fields, and each has its own error setter below.
     */
    private EditText editTextName;
    private EditText editTextInitials;
    private EditText editTextCode;

    /**
     * layoutBottom1 is visible only with the keyboard closed and layoutBottom2 only with it open.
     */
    private LinearLayout layoutBottom1;
    private LinearLayout layoutBottom2;

    /*
     * Dados
     *
     */
    public static final String KEY_NAME =
            "br.com.selrelor.view.signupview.KEY_NAME";
    /**
     * These keys, like KEY_NAME, share the "signupview" prefix, and KEY_NAME is the same string
     * used by SignupClientView.
     */
    public static final String KEY_INITIALS =
            "br.com.selrelor.view.signupview.KEY_INITIALS";
    public static final String KEY_CODE =
            "br.com.selrelor.view.signupview.KEY_CODE";


    /**
     * The framework calls onFinishInflate only when this view is inflated from XML, so a view
     * built in code calls it by hand to bind its children.
     */
    public SignupProjectView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public SignupProjectView(Context context, AttributeSet attrs) {
        // Delegates with R.attr.signupViewStyle as the default style attribute.
        this(context, attrs, R.attr.signupViewStyle);
    }

    public SignupProjectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaching to this (the true argument) makes the layout's views children of this view, so
        // the findViewById calls in onFinishInflate find them.
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.view_signup_project, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        scrollView = (ScrollView) findViewById(R.id.signup_project_scrollview);

        layoutHeader1 = (RelativeLayout) findViewById(R.id.signup_project_layout_header_1);
        layoutHeader2 = (RelativeLayout) findViewById(R.id.signup_project_layout_header_2);

        ImageView imageViewBack = (ImageView) findViewById(R.id.signup_project_imageview_back);

        Button buttonFinish1 = (Button) findViewById(R.id.signup_project_button_finish_1);
        buttonFinish2 = (ImageView) findViewById(R.id.signup_project_imageview_finish_2);

        imageViewLogo1 = (ImageView) findViewById(R.id.signup_project_imageview_logo_1);
        imageViewLogo2 = (ImageView) findViewById(R.id.signup_project_imageview_logo_2);

        editTextName = (EditText) findViewById(R.id.signup_project_edittext_name);
        editTextInitials = (EditText) findViewById(R.id.signup_project_edittext_initials);
        editTextCode = (EditText) findViewById(R.id.signup_project_edittext_code);

        layoutBottom1 = (LinearLayout) findViewById(R.id.signup_project_layout_bottom_1);
        layoutBottom2 = (LinearLayout) findViewById(R.id.signup_project_layout_bottom_2);

        TextView textViewLogin1 = (TextView) findViewById(R.id.signup_project_textview_login_1);
        TextView textViewLogin2 = (TextView) findViewById(R.id.signup_project_textview_login_2);

        buttonFinish1.setOnClickListener(this);
        buttonFinish2.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        imageViewLogo1.setOnClickListener(this);
        imageViewLogo2.setOnClickListener(this);
        textViewLogin1.setOnClickListener(this);
        textViewLogin2.setOnClickListener(this);

        editTextCode.setOnEditorActionListener(this);

        // The header starts fully transparent before any scroll happens.
        setHeaderBackgroundAlpha(0);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // range is the content height minus the viewport's inner height; it is 0 when the
                // ScrollView has no child.
                int range = scrollView.getChildCount() == 0 ? 0 : scrollView.getChildAt(0).getHeight()
                        - (scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom());
                // The alpha reaches 255 at half of totalScroll. Example: content 2000 px, viewport
                // 1000 px, no padding, 56dp = 112 px at density 2, so totalScroll = 888 and the
                // half is 444; scrollY 222 gives 222*255/444 = 127. Math.max(1, …) keeps a divisor
                // of at least 1 when content is short, and the clamp in setHeaderBackgroundAlpha
                // caps the result.
                int totalScroll = range - (int) DimensUtils.toPx(getContext(), 56);
                int scroll = scrollView.getScrollY() * 255 / Math.max(1, (int) (totalScroll * 0.5f));

                setHeaderBackgroundAlpha(scroll);
            }
        });
    }

    /**
     * Armazena todos os dados e informa o controlador sobre o click no botão de próximo.
     */
    private void next() {
        // Remove o foco
        clearFocus();

        // Each value is trimmed, so a field holding only spaces is sent as an empty string.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, editTextName.getText().toString().trim());
        bundle.putString(KEY_CODE, editTextCode.getText().toString().trim());
        bundle.putString(KEY_INITIALS, editTextInitials.getText().toString().trim());

        // Informa o controlador sobre o click no botão de próximo
        listener.onButtonNextClick(this, bundle);
    }

    /**
     * Configura se o teclado está aberto.
     *
     * @param keyboardOpen Se o teclado está aberto.
     */
    public void setKeyboardOpen(boolean keyboardOpen) {
        // Acts only on a real change, so repeated calls with the same state do not restart the
        // fade.
        if (this.keyboardOpen != keyboardOpen) {
            this.keyboardOpen = keyboardOpen;

            // One fade-in (alpha 0 to 1) is shared by every control that becomes visible in this
            // call.
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(getResources().getInteger(R.integer.animation_duration_short));

            // Keyboard open: show the compact finish icon, the second logo and the second bottom
            // layout, and hide the first ones.
            if (keyboardOpen) {
                buttonFinish2.setVisibility(View.VISIBLE);
                buttonFinish2.setAnimation(animation);
                imageViewLogo2.setVisibility(View.VISIBLE);
                imageViewLogo2.setAnimation(animation);
                layoutBottom2.setVisibility(View.VISIBLE);
                layoutBottom1.setVisibility(View.GONE);
                imageViewLogo1.setVisibility(View.GONE);
            } else {
                layoutBottom1.setVisibility(View.VISIBLE);
                layoutBottom1.setAnimation(animation);
                imageViewLogo1.setVisibility(View.VISIBLE);
                imageViewLogo1.setAnimation(animation);
                buttonFinish2.setVisibility(View.GONE);
                imageViewLogo2.setVisibility(View.GONE);
                layoutBottom2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Configura a transparência do header (layouts com image view de voltar e logo).
     *
     * @param alpha transparência do header.
     */
    private void setHeaderBackgroundAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // The scroll formula passes values above 255 once scrolled past the midpoint, so the alpha
        // is clamped into 0..255.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }

        // mutate() gives this background its own drawable state, so setting the alpha does not
        // change other views that share the same drawable resource.
        layoutHeader1.getBackground().mutate().setAlpha(alpha);
        layoutHeader2.getBackground().mutate().setAlpha(alpha);
    }

    /**
     * Obtém ImageView usada como logo da view.
     *
     * @return ImageView usada como logo da view.
     */
    public ImageView getImageViewLogo() {
        // Returns the logo that is visible while the keyboard is closed, not imageViewLogo2.
        return imageViewLogo1;
    }

    /**
     * Configura a mensagem de erro para o nome.
     *
     * @param error Mensagem de erro.
     */
    public void setNameError(CharSequence error) {
        // EditTextUtils.setError shows the message on the given field.
        EditTextUtils.setError(getContext(), editTextName, error);
    }

    /**
     * Configura a mensagem de erro para o código.
     *
     * @param error Mensagem de erro.
     */
    public void setCodeError(CharSequence error) {
        EditTextUtils.setError(getContext(), editTextCode, error);
    }

    /**
     * Configura a mensagem de erro para as iniciais.
     *
     * @param error Mensagem de erro.
     */
    public void setInitialsError(CharSequence error) {
        EditTextUtils.setError(getContext(), editTextInitials, error);
    }

    /**
     * Configura o controlador que receberá eventos desta view.
     *
     * @param listener controlador que receberá eventos desta view.
     */
    public void setSignupViewListener(SignupView.SignupViewListener listener) {
        // Passing null disables onClick and onEditorAction again.
        this.listener = listener;
    }


    @Override
    public void clearFocus() {
        // Obtém o manager do teclado
        InputMethodManager manager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Obtém a view que possui o foco
        View view = getFocusedChild();

        // Nothing changes, not even keyboardOpen, unless some child holds focus and the
        // InputMethodManager exists; getFocusedChild returns the direct child that has or contains
        // the focus.
        if (manager != null && view != null) {
            // Fecha o teclado
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // Remove o foco da view
            view.clearFocus();

            // Configura o estado do teclado
            setKeyboardOpen(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener, clicks are dropped, which also keeps next() from calling a null
        // listener.
        if (listener == null) {
            return;
        }

        int id = view.getId();

        // Both finish controls, the full button and the keyboard-open icon, submit the form
        // through next().
        if (id == R.id.signup_project_button_finish_1) {
            next();
        } else if (id == R.id.signup_project_imageview_finish_2) {
            next();
        } else if (id == R.id.signup_project_imageview_logo_1
                || id == R.id.signup_project_imageview_logo_2) {
            // Cliques no logo são ignorados
        } else if (id == R.id.signup_project_imageview_back) {
            // Back and both login links are forwarded to the listener with this view as the
            // source.
            listener.onImageViewBackClick(this);
        } else if (id == R.id.signup_project_textview_login_1) {
            listener.onTextViewLoginClick(this);
        } else if (id == R.id.signup_project_textview_login_2) {
            listener.onTextViewLoginClick(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false when there is no listener leaves the editor action to the default
        // handling.
        if (listener == null) {
            return false;
        }

        // Any editor action on the code field submits, whatever actionId is; returning true marks
        // the action as consumed.
        next();
        return true;
    }

}
