package br.com.selrelor.controller.activity.base;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.util.ConnectivityHelper;
import br.com.selrelor.controller.util.PreferencesEditor;
import br.com.selrelor.model.User;
import br.com.selrelor.sync.Synchronizer;

/**
 * Logs a user in and brings the local database up to date before the landing screen opens. Shared
 * by the login and the sign-up screens.
 */
public abstract class LoginBaseActivity extends BaseActivity {

    /**
     * Online, the server checks the password and the user's configuration comes along; offline,
     * only a user stored by an earlier login can get in. The email is remembered either way.
     */
    protected void login(final String email, final String password) {
        PreferencesEditor.put(this, PreferencesEditor.FILE_LOGIN, PreferencesEditor.KEY_EMAIL, email);

        final boolean online = ConnectivityHelper.hasConnection(this);

        showProgress(R.string.login_progress);

        User.login(email, password, online, new User.LoginCallback() {
            @Override
            public void done(User user, Exception exception) {
                if (user == null) {
                    hideProgress();
                    onLoginFailed();
                }

                else if (online) {
                    synchronize();
                }

                else {
                    navigateToLanding();
                }
            }
        });
    }

    /**
     * Downloads the client's data. The progress texts come from the worker thread; the progress
     * calls of BaseActivity run them on the UI thread.
     */
    private void synchronize() {
        new Synchronizer(this, new Synchronizer.Callback() {
            @Override
            public void onUpdate(String text) {
                setProgressMessage(text);
            }

            @Override
            public void onDone() {
                navigateToLanding();
            }
        }, false).execute();
    }

    private void navigateToLanding() {
        hideProgress();
        navigateTo(DcrListActivity.class, true);
    }

    /**
     * No user matched the email and password (or the server could not be reached and no earlier
     * login was stored).
     */
    protected abstract void onLoginFailed();

}
