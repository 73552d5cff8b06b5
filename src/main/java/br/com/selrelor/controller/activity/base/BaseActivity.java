package br.com.selrelor.controller.activity.base;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import br.com.selrelor.controller.R;
import br.com.selrelor.widget.ProgressDialog;
import br.com.selrelor.widget.SimpleActionDialog;

/**
 * Base of every screen: implements Base with one progress dialog per activity and the navigation
 * calls the presenters forward. Phones are kept in portrait unless setOrientation is overridden.
 */
public abstract class BaseActivity extends AppCompatActivity implements Base {

    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOrientation();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity goes would leak its window.
        if (progress != null) {
            progress.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Locks phones in portrait; tablets follow the sensor. Screens that rotate override this.
     */
    protected void setOrientation() {
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Built on first use, so a screen that never shows progress never builds the dialog.
     */
    protected ProgressDialog getProgress() {
        if (progress == null) {
            progress = new ProgressDialog(this);
        }

        return progress;
    }


    /**
     * Leaves at once when nothing was edited; otherwise asks first, and only the secondary action
     * drops the edits and leaves.
     */
    protected void confirmUndo(boolean edited, View.OnClickListener leave) {
        if (edited) {
            new SimpleActionDialog.Builder(this)
                    .setTitle(R.string.dialog_undo_title)
                    .setMessage(R.string.dialog_undo_message)
                    .setPrimaryAction(R.string.dialog_undo_button_primary, null)
                    .setSecondaryAction(R.string.dialog_undo_button_secondary, leave)
                    .show();
        }

        else {
            leave.onClick(null);
        }
    }


    /**
     * Asks before deleting, with the title and message of what goes; the primary action deletes.
     */
    protected void confirmDelete(int titleResId, int messageResId, View.OnClickListener delete) {
        new SimpleActionDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPrimaryAction(R.string.dialog_delete_button_primary, delete)
                .setSecondaryAction(R.string.dialog_delete_button_secondary, null)
                .show();
    }


    // Toast

    @Override
    public void toast(int messageResId) {
        toast(getResources().getString(messageResId));
    }

    @Override
    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    // Progress: callers may be worker threads (sync, reports), so every call runs on the UI thread

    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgress().show();
            }
        });
    }

    @Override
    public void showProgress(final int messageResId) {
        showProgress(getResources().getString(messageResId));
    }

    @Override
    public void showProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgress().show(message);
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.dismiss();
                }
            }
        });
    }

    @Override
    public void setProgressMessage(int messageResId) {
        setProgressMessage(getResources().getString(messageResId));
    }

    @Override
    public void setProgressMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProgress().setMessage(message);
            }
        });
    }


    // Navigation

    @Override
    public void navigateTo(Class<?> targetClass) {
        navigate(new Intent(this, targetClass), false);
    }

    @Override
    public void navigateTo(Class<?> targetClass, boolean shouldFinish) {
        navigate(new Intent(this, targetClass), shouldFinish);
    }

    @Override
    public void navigateTo(Class<?> targetClass, ActivityOptions options, boolean shouldFinish) {
        navigate(new Intent(this, targetClass), options, shouldFinish);
    }

    @Override
    public void navigateTo(Class<?> targetClass, @AnimRes int enterAnim, @AnimRes int exitAnim, boolean shouldFinish) {
        navigate(new Intent(this, targetClass), enterAnim, exitAnim, shouldFinish);
    }

    @Override
    public void navigate(Intent intent) {
        navigate(intent, false);
    }

    @Override
    public void navigate(Intent intent, boolean shouldFinish) {
        startActivity(intent);

        if (shouldFinish) {
            finish();
        }
    }

    @Override
    public void navigate(Intent intent, ActivityOptions options, boolean shouldFinish) {
        startActivity(intent, options.toBundle());

        if (shouldFinish) {
            finish();
        }
    }

    @Override
    public void navigate(Intent intent, @AnimRes int enterAnim, @AnimRes int exitAnim, boolean shouldFinish) {
        startActivity(intent);
        // Must follow startActivity to apply to this launch.
        overridePendingTransition(enterAnim, exitAnim);

        if (shouldFinish) {
            finish();
        }
    }

    @Override
    public void navigateForResultTo(Class<?> targetClass, int requestCode) {
        navigateForResult(new Intent(this, targetClass), requestCode);
    }

    @Override
    public void navigateForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void navigateWithResult(int resultCode) {
        navigateWithResult(new Intent(), resultCode);
    }

    @Override
    public void navigateWithResult(Intent intent, int resultCode) {
        setResult(resultCode, intent);
        finish();
    }

}
