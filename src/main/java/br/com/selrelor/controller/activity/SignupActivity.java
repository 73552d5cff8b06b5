/*
 * Drives a three-step sign-up wizard where all three step views report to this one listener, and
 * each Next click is routed by the view's identity. A step's Bundle is validated and kept before
 * the next view is shown. The project step sends the request through signup, and success hands the
 * stored email and password to login. Back, from the hardware key or the view's arrow, moves one
 * step back and leaves for the login screen from the first step.
 */
package br.com.selrelor.controller.activity;

import android.os.Bundle;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.LoginBaseActivity;
import br.com.selrelor.controller.util.DataValidator;
import br.com.selrelor.model.User;
import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.netlib.request.Action;
import br.com.selrelor.netlib.request.Request;
import br.com.selrelor.netlib.request.RequestBuilder;
import br.com.selrelor.netlib.request.RequestResource;
import br.com.selrelor.view.SignupClientView;
import br.com.selrelor.view.SignupProjectView;
import br.com.selrelor.view.SignupView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign-up in three steps (user, client, first project). The last step sends everything in one
 * request, then the new user is logged in.
 */
public class SignupActivity extends LoginBaseActivity implements SignupView.SignupViewListener {

    /**
     * Each step view is looked up once in onCreate, and showStep and the click handlers compare
     * against these references.
     */
    private SignupView signupView;
    private SignupClientView signupClientView;
    private SignupProjectView signupProjectView;

    /**
     * One Bundle per step: the views share some key strings (KEY_NAME, KEY_EMAIL), so merging
     * them would overwrite the user's name and email.
     */
    private Bundle userData;
    /**
     * Holds the client step's values, set only after validateClient passes; signup reads it
     * together with userData.
     */
    private Bundle clientData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

        signupView = findViewById(R.id.signup_view_user);
        signupClientView = findViewById(R.id.signup_view_client);
        signupProjectView = findViewById(R.id.signup_view_project);

        signupView.setSignupViewListener(this);
        signupClientView.setSignupViewListener(this);
        signupProjectView.setSignupViewListener(this);

        // Starts on the user step; the other two views are hidden by the same call.
        showStep(signupView);
    }

    /**
     * Makes exactly one of the three views VISIBLE and sets the others to GONE, so the wizard
     * never shows two steps at once; a view that is none of the three hides all of them.
     */
    private void showStep(View step) {
        signupView.setVisibility(step == signupView ? View.VISIBLE : View.GONE);
        signupClientView.setVisibility(step == signupClientView ? View.VISIBLE : View.GONE);
        signupProjectView.setVisibility(step == signupProjectView ? View.VISIBLE : View.GONE);
    }

    /**
     * The Bundle is stored only when its step validates, so a failed check leaves the earlier
     * value and stays on the same step; the project bundle is not stored but passed straight to
     * signup.
     */
    @Override
    public void onButtonNextClick(View view, Bundle data) {
        if (view == signupView) {
            if (validateUser(data)) {
                userData = data;
                showStep(signupClientView);
            }
        }

        else if (view == signupClientView) {
            if (validateClient(data)) {
                clientData = data;
                showStep(signupProjectView);
            }
        }

        else if (view == signupProjectView) {
            if (validateProject(data)) {
                signup(data);
            }
        }
    }

    @Override
    public void onTextViewLoginClick(View view) {
        navigateTo(LoginActivity.class, true);
    }

    /**
     * Walks project to client to user; any other view, including the user step, finishes this
     * screen and opens the login.
     */
    @Override
    public void onImageViewBackClick(View view) {
        if (view == signupProjectView) {
            showStep(signupClientView);
        }

        else if (view == signupClientView) {
            showStep(signupView);
        }

        else {
            navigateTo(LoginActivity.class, true);
        }
    }

    @Override
    public void onImagePickerClick(View view) {
        // The sign-up views ignore picture clicks, so this is never called.
    }

    /**
     * Finds the visible step, checking the last step first, and reuses the arrow's back logic so
     * both paths behave the same.
     */
    @Override
    public void onBackPressed() {
        if (signupProjectView.getVisibility() == View.VISIBLE) {
            onImageViewBackClick(signupProjectView);
        }

        else if (signupClientView.getVisibility() == View.VISIBLE) {
            onImageViewBackClick(signupClientView);
        }

        else {
            onImageViewBackClick(signupView);
        }
    }

    /**
     * All four checks run before the return, so every field's error is set or cleared in one pass;
     * for example, an empty name and a bad email show both errors and return false.
     */
    private boolean validateUser(Bundle data) {
        boolean name = !data.getString(SignupView.KEY_NAME, "").isEmpty();
        boolean email = DataValidator.isValidEmail(data.getString(SignupView.KEY_EMAIL));
        boolean password = DataValidator.isValidPassword(data.getString(SignupView.KEY_PASSWORD, ""));
        boolean phone = !data.getString(SignupView.KEY_PHONE_NUMBER, "").isEmpty();

        signupView.setNameError(name ? null : getString(R.string.signup_error_required));
        signupView.setEmailError(email ? null : getString(R.string.login_error_email));
        signupView.setPasswordError(password ? null : getString(R.string.login_error_password));
        signupView.setPhoneError(phone ? null : getString(R.string.signup_error_required));

        return name && email && password && phone;
    }

    /**
     * Same pattern as validateUser: each error is cleared with null when its field passes, so
     * errors from an earlier attempt disappear.
     */
    private boolean validateClient(Bundle data) {
        boolean name = !data.getString(SignupClientView.KEY_NAME, "").isEmpty();
        boolean socialName = !data.getString(SignupClientView.KEY_SOCIAL_NAME, "").isEmpty();
        boolean email = DataValidator.isValidEmail(data.getString(SignupClientView.KEY_EMAIL));
        boolean registrationNumber = !data.getString(SignupClientView.KEY_REGISTRATION_NUMBER, "").isEmpty();

        signupClientView.setNameError(name ? null : getString(R.string.signup_error_required));
        signupClientView.setSocialNameError(socialName ? null : getString(R.string.signup_error_required));
        signupClientView.setEmailError(email ? null : getString(R.string.login_error_email));
        signupClientView.setRegistrationNumberError(registrationNumber ? null :
                getString(R.string.signup_error_required));

        return name && socialName && email && registrationNumber;
    }

    /**
     * Every project field is required to be non-empty; an empty string and a missing key both fail
     * through the "" default.
     */
    private boolean validateProject(Bundle data) {
        boolean name = !data.getString(SignupProjectView.KEY_NAME, "").isEmpty();
        boolean code = !data.getString(SignupProjectView.KEY_CODE, "").isEmpty();
        boolean initials = !data.getString(SignupProjectView.KEY_INITIALS, "").isEmpty();

        signupProjectView.setNameError(name ? null : getString(R.string.signup_error_required));
        signupProjectView.setCodeError(code ? null : getString(R.string.signup_error_required));
        signupProjectView.setInitialsError(initials ? null : getString(R.string.signup_error_required));

        return name && code && initials;
    }

    /**
     * Posts the three steps to Usuario/cadastroUsuario and logs the new user in once the server
     * has accepted them.
     */
    private void signup(Bundle projectData) {
        // Captured before the request because the callback needs them to log the new account in.
        final String email = userData.getString(SignupView.KEY_EMAIL);
        final String password = userData.getString(SignupView.KEY_PASSWORD);

        // No model type: the resource goes into the action, and the answer is read as a string.
        RequestBuilder<Signup> requestBuilder = new RequestBuilder<>(null);
        // The action path is the resource name mapped from User's simple name, a slash and
        // User.ACTION_SIGNUP.
        requestBuilder.addAction(new Action(RequestResource.get(User.class.getSimpleName()) + "/" +
                User.ACTION_SIGNUP));
        requestBuilder.addData(new Signup(userData, clientData, projectData));

        // Only the failure branch below hides this, so on success it stays up while login runs.
        showProgress(R.string.signup_progress);

        // Only the error decides the outcome; the parsed list is not read.
        Netlib.getInstance().post(requestBuilder, Netlib.RESPONSE_TYPE_STRING, new Request.Callback<Signup>() {
            @Override
            public void done(String code, List<Signup> response, Exception error) {
                if (error == null) {
                    login(email, password);
                }

                else {
                    hideProgress();
                    toast(R.string.signup_error_failed);
                }
            }
        });
    }

    /**
     * LoginBaseActivity calls this hook when the login started after a successful sign-up fails.
     */
    @Override
    protected void onLoginFailed() {
        // The account exists but could not be opened here: the login screen takes over.
        toast(R.string.login_error_failed);
        navigateTo(LoginActivity.class, true);
    }

    /**
     * Body of the sign-up request: {"Usuario":{..},"Cliente":{..},"Projeto":{..}}. Only fields
     * marked Expose are sent, so of Model's own fields only "Excluido" (false) comes along.
     */
    static class Signup extends Model {

        /**
         * LinkedHashMap keeps insertion order, so the JSON keys follow the put order in the
         * constructor.
         */
        @Expose
        @SerializedName("Usuario")
        private final Map<String, String> user = new LinkedHashMap<>();

        @Expose
        @SerializedName("Cliente")
        private final Map<String, String> client = new LinkedHashMap<>();

        @Expose
        @SerializedName("Projeto")
        private final Map<String, String> project = new LinkedHashMap<>();

        /**
         * Needs all three bundles, which onButtonNextClick provides by storing userData and
         * clientData only after their steps validate; the repeated keys such as "Nome" do not
         * clash because each section has its own map.
         */
        Signup(Bundle userData, Bundle clientData, Bundle projectData) {
            user.put("Nome", userData.getString(SignupView.KEY_NAME));
            user.put("Email", userData.getString(SignupView.KEY_EMAIL));
            user.put("Senha", userData.getString(SignupView.KEY_PASSWORD));
            user.put("Telefone", userData.getString(SignupView.KEY_PHONE_NUMBER));

            client.put("Nome", clientData.getString(SignupClientView.KEY_NAME));
            client.put("RazaoSocial", clientData.getString(SignupClientView.KEY_SOCIAL_NAME));
            client.put("Email", clientData.getString(SignupClientView.KEY_EMAIL));
            client.put("Cnpj", clientData.getString(SignupClientView.KEY_REGISTRATION_NUMBER));

            project.put("Nome", projectData.getString(SignupProjectView.KEY_NAME));
            project.put("Codigo", projectData.getString(SignupProjectView.KEY_CODE));
            project.put("Sigla", projectData.getString(SignupProjectView.KEY_INITIALS));
        }
    }

}
