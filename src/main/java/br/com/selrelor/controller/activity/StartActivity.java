package br.com.selrelor.controller.activity;

import android.Manifest;
import android.os.Bundle;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.base.BaseActivity;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.model.User;
import br.com.selrelor.util.PermissionManager;

/**
 * Launcher: shows the start view and sends a logged-in user to the day's DCR list, anyone else to
 * the login.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        // The permission is asked for on the login screen; here location starts only if it was
        // already granted, since this screen closes at once.
        if (PermissionManager.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationProvider.init(getApplicationContext());
        }

        if (User.getLoggedUser() != null) {
            navigateTo(DcrListActivity.class, true);
        }

        else {
            navigateTo(LoginActivity.class, true);
        }
    }

}
