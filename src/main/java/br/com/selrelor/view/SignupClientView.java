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
 * View customizada que exibe os dados (nome fantasia, razão social, email, número de registro)
 * do cadastro de um cliente.
 */
public class SignupClientView extends RelativeLayout implements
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
    private RelativeLayout layoutHeader1;
    private RelativeLayout layoutHeader2;

    private ImageView buttonNext2;

    private ImageView imageViewLogo1;
    private ImageView imageViewLogo2;

    private EditText editTextName;
    private EditText editTextSocialName;
    private EditText editTextEmail;
    private EditText editTextRegistrationNumber;

    private LinearLayout layoutBottom1;
    private LinearLayout layoutBottom2;

    /*
     * Dados
     *
     */
    public static final String KEY_NAME =
            "br.com.selrelor.view.signupview.KEY_NAME";
    public static final String KEY_SOCIAL_NAME =
            "br.com.selrelor.view.signupview.KEY_SOCIAL_NAME";
    public static final String KEY_EMAIL =
            "br.com.selrelor.view.signupview.KEY_EMAIL";
    public static final String KEY_REGISTRATION_NUMBER =
            "br.com.selrelor.view.signupview.KEY_REGISTRATION_NUMBER";


    /**
     * A view built in code never gets onFinishInflate from the framework, so it is called here to
     * look up the children and wire the listeners. The XML path skips this because the framework
     * calls it there.
     */
    public SignupClientView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public SignupClientView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.signupViewStyle);
    }

    /**
     * The layout is attached to this view (attachToRoot true), so its children become direct
     * children and findViewById on this view finds them. If no inflater is returned, nothing is
     * added and the lookups in onFinishInflate return null.
     */
    public SignupClientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.view_signup_client, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        scrollView = (ScrollView) findViewById(R.id.signup_client_scrollview);

        layoutHeader1 = (RelativeLayout) findViewById(R.id.signup_client_layout_header_1);
        layoutHeader2 = (RelativeLayout) findViewById(R.id.signup_client_layout_header_2);

        ImageView imageViewBack = (ImageView) findViewById(R.id.signup_client_imageview_back);

        Button buttonNext1 = (Button) findViewById(R.id.signup_client_button_next_1);
        buttonNext2 = (ImageView) findViewById(R.id.signup_client_button_next_2);

        imageViewLogo1 = (ImageView) findViewById(R.id.signup_client_imageview_logo_1);
        imageViewLogo2 = (ImageView) findViewById(R.id.signup_client_imageview_logo_2);

        editTextName = (EditText) findViewById(R.id.signup_client_edittext_fantasy_name);
        editTextSocialName = (EditText) findViewById(R.id.signup_client_edittext_social_name);
        editTextEmail = (EditText) findViewById(R.id.signup_client_edittext_email);
        editTextRegistrationNumber = (EditText) findViewById(R.id.signup_client_edittext_registration_number);

        layoutBottom1 = (LinearLayout) findViewById(R.id.signup_client_layout_bottom_1);
        layoutBottom2 = (LinearLayout) findViewById(R.id.signup_client_layout_bottom_2);

        TextView textViewLogin1 = (TextView) findViewById(R.id.signup_client_textview_login_1);
        TextView textViewLogin2 = (TextView) findViewById(R.id.signup_client_textview_login_2);

        buttonNext1.setOnClickListener(this);
        buttonNext2.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        imageViewLogo1.setOnClickListener(this);
        imageViewLogo2.setOnClickListener(this);
        textViewLogin1.setOnClickListener(this);
        textViewLogin2.setOnClickListener(this);

        editTextRegistrationNumber.setOnEditorActionListener(this);

        // The header starts fully transparent, and the scroll listener darkens it from there.
        setHeaderBackgroundAlpha(0);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // This is the scroll range minus 56dp converted to pixels for the current density.
                int totalScroll = scrollView.getChildAt(0).getHeight()
                        - (scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom())
                        - (int) DimensUtils.toPx(getContext(), 56);
                // Alpha reaches 255 at half of totalScroll. For example, with totalScroll 832px
                // the divisor is 416, so scrollY 208 gives 208*255/416 = 127. Past 416px the value
                // goes above 255 and is clamped by setHeaderBackgroundAlpha.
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

        // Values are trimmed, so input made only of spaces arrives as an empty string. The keys
        // are shared with SignupProjectView.KEY_NAME, so KEY_NAME has the same string in both
        // views.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, editTextName.getText().toString().trim());
        bundle.putString(KEY_SOCIAL_NAME, editTextSocialName.getText().toString().trim());
        bundle.putString(KEY_EMAIL, editTextEmail.getText().toString().trim());
        bundle.putString(KEY_REGISTRATION_NUMBER, editTextRegistrationNumber.getText().toString().trim());

        // Informa o controlador sobre o click no botão de próximo
        listener.onButtonNextClick(this, bundle);
    }

    /**
     * Configura se o teclado está aberto.
     *
     * @param keyboardOpen Se o teclado está aberto.
     */
    public void setKeyboardOpen(boolean keyboardOpen) {
        // Calls that repeat the current state do nothing. This stops the fade-in from restarting
        // on every keyboard event.
        if (this.keyboardOpen != keyboardOpen) {
            this.keyboardOpen = keyboardOpen;

            // A single animation instance is attached to every view that becomes visible, so they
            // fade in together.
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(getResources().getInteger(R.integer.animation_duration_short));

            // With the keyboard open, the compact set (logo 2, bottom 2, next button 2) replaces
            // logo 1 and bottom 1. The two sets are never visible at the same time.
            if (keyboardOpen) {
                buttonNext2.setVisibility(View.VISIBLE);
                buttonNext2.setAnimation(animation);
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
                buttonNext2.setVisibility(View.GONE);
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
        // The scroll formula can produce values outside 0..255, such as a negative scrollY during
        // overscroll or scrolling past half the range, so the value is clamped here.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }

        // mutate() gives this background its own state. Without it, changing the alpha could also
        // change other views using the same drawable resource.
        layoutHeader1.getBackground().mutate().setAlpha(alpha);
        layoutHeader2.getBackground().mutate().setAlpha(alpha);
    }

    /**
     * Obtém ImageView usada como logo da view.
     *
     * @return ImageView usada como logo da view.
     */
    public ImageView getImageViewLogo() {
        // Logo 1 is always returned, even while the keyboard is open and it is GONE.
        return imageViewLogo1;
    }

    /**
     * Configura a mensagem de erro para o nome.
     *
     * @param error Mensagem de erro.
     */
    public void setNameError(CharSequence error) {
        EditTextUtils.setError(getContext(), editTextName, error);
    }

    /**
     * Configura a mensagem de erro para o nome social.
     *
     * @param error Mensagem de erro.
     */
    public void setSocialNameError(CharSequence error) {
        EditTextUtils.setError(getContext(), editTextSocialName, error);
    }

    /**
     * Configura a mensagem de erro para o email.
     *
     * @param error Mensagem de erro.
     */
    public void setEmailError(CharSequence error) {
        EditTextUtils.setError(getContext(), editTextEmail, error);
    }

    /**
     * Configura a mensagem de erro para o número de registro.
     *
     * @param error Mensagem de erro.
     */
    public void setRegistrationNumberError(CharSequence error) {
        EditTextUtils.setError(getContext(), editTextRegistrationNumber, error);
    }

    /**
     * Configura o controlador que receberá eventos desta view.
     *
     * @param listener controlador que receberá eventos desta view.
     */
    public void setSignupViewListener(SignupView.SignupViewListener listener) {
        this.listener = listener;
    }

    /**
     * The keyboard is hidden and keyboardOpen reset only when a child holds focus. With no focused
     * child, nothing changes, including the layout set shown.
     */
    @Override
    public void clearFocus() {
        // Obtém o manager do teclado
        InputMethodManager manager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Obtém a view que possui o foco
        View view = getFocusedChild();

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
        // With no listener, every click is dropped, including back and login.
        if (listener == null) {
            return;
        }

        int id = view.getId();

        // Both next buttons lead to the same action. Button 2 is the one shown while the keyboard
        // is open.
        if (id == R.id.signup_client_button_next_1) {
            next();
        } else if (id == R.id.signup_client_button_next_2) {
            next();
        } else if (id == R.id.signup_client_imageview_logo_1
                || id == R.id.signup_client_imageview_logo_2) {
            // Cliques no logo são ignorados
        } else if (id == R.id.signup_client_imageview_back) {
            listener.onImageViewBackClick(this);
        } else if (id == R.id.signup_client_textview_login_1) {
            listener.onTextViewLoginClick(this);
        } else if (id == R.id.signup_client_textview_login_2) {
            listener.onTextViewLoginClick(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false here leaves the action to the default IME handling, and next() is not
        // called with a null listener.
        if (listener == null) {
            return false;
        }

        next();
        return true;
    }

}
