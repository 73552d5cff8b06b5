package br.com.selrelor.controller.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.LoginBaseActivity;
import br.com.selrelor.controller.util.DataValidator;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.controller.util.PreferencesEditor;
import br.com.selrelor.util.EditTextUtils;
import br.com.selrelor.util.PermissionManager;

/**
 * Email and password login, with a link to the sign-up. The last email used is filled in.
 */
public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {

    private EditText editTextEmail;
    private EditText editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        editTextEmail = findViewById(R.id.login_edittext_email);
        editTextPassword = findViewById(R.id.login_edittext_password);

        findViewById(R.id.login_button_login).setOnClickListener(this);
        findViewById(R.id.login_textview_signup).setOnClickListener(this);

        // The last email saved in the login file is filled in.
        editTextEmail.setText(PreferencesEditor.getString(this, PreferencesEditor.FILE_LOGIN,
                PreferencesEditor.KEY_EMAIL));

        startLocationProvider();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.login_button_login) {
            login();
        }

        else if (id == R.id.login_textview_signup) {
            navigateTo(SignupActivity.class, true);
        }
    }

    /**
     * Each invalid field shows its error and nothing is sent.
     */
    private void login() {
        // The email is trimmed; the password is taken as typed, spaces included.
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString();

        // Both fields are always checked, so every error shows at once and a field that has become
        // valid loses its old error.
        boolean valid = true;

        if (!DataValidator.isValidEmail(email)) {
            EditTextUtils.setError(this, editTextEmail, getString(R.string.login_error_email));
            valid = false;
        }

        else {
            EditTextUtils.setError(this, editTextEmail, null);
        }

        if (!DataValidator.isValidPassword(password)) {
            EditTextUtils.setError(this, editTextPassword, getString(R.string.login_error_password));
            valid = false;
        }

        else {
            EditTextUtils.setError(this, editTextPassword, null);
        }

        if (valid) {
            login(email, password);
        }
    }

    @Override
    protected void onLoginFailed() {
        // A rejected login marks the password field and leaves the email's state as it is.
        EditTextUtils.setError(this, editTextPassword, getString(R.string.login_error_failed));
    }

    /**
     * Location starts once the permission is granted, now or in the permission result.
     */
    private void startLocationProvider() {
        // Below Android M the permission comes with the install. Otherwise init runs now only when
        // requestPermission returns true, and a pending request ends in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                PermissionManager.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationProvider.init(getApplicationContext());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is empty when the request is cancelled. Only the first result is read, as a
        // single permission is asked for.
        if (requestCode == PermissionManager.REQUEST_CODE_ACCESS_FINE_LOCATION && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LocationProvider.init(getApplicationContext());
        }
    }

}
