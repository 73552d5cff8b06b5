/*
 * Requests Android runtime permissions from an Activity and reports whether they are already
 * granted. Every public requestPermission overload ends in one of two worker methods, one for a
 * single permission and one for an array. Each worker returns true at once when everything is
 * granted. Otherwise it either calls requestPermissions on the Activity directly or first shows a
 * SimpleActionDialog whose primary button makes the request. A false result means the request is
 * under way, and the user's answer arrives later in the Activity's onRequestPermissionsResult
 * under the given request code.
 */
package br.com.selrelor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import br.com.selrelor.R;
import br.com.selrelor.widget.SimpleActionDialog;

public abstract class PermissionManager {

    /**
     * Request codes let the Activity's result callback tell the requests apart. REQUEST_CODE_ALL
     * goes with the array overload that takes no message.
     */
    public static final int REQUEST_CODE_ALL = 0;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_CODE_ACCESS_FINE_LOCATION = 2;

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean requestPermission(Context context, String[] permissions) {
        return requestPermission(context, permissions,
                R.string.permission_manager_all, REQUEST_CODE_ALL);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean requestPermission(Context context, String permission) {
        // Only the two permissions below have a message and request code. Any other string returns
        // false without requesting anything.
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                return requestPermission(context, permission,
                        R.string.permission_manager_write_external_storage,
                        REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            }
            case Manifest.permission.ACCESS_FINE_LOCATION: {
                return requestPermission(context, permission,
                        R.string.permission_manager_acesss_fine_location,
                        REQUEST_CODE_ACCESS_FINE_LOCATION);
            }
            default: {
                return false;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean requestPermission(final Context context,
                                            final String permission,
                                            @StringRes final int message,
                                            final int requestCode) {
        if (PermissionChecker.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // Check if we should show an explanation
            Activity activity = (Activity) context;
            // The cast requires context to be an Activity; any other Context throws
            // ClassCastException. The rationale flag is true after an earlier denial without
            // "don't ask again", and only then is the explanation dialog shown first.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                // Show an explanation in the UI
                new SimpleActionDialog.Builder(context)
                        .setMessage(message)
                        .setPrimaryAction(
                                R.string.permission_manager_dialog_button_primary,
                                new View.OnClickListener() {

                                    @RequiresApi(api = Build.VERSION_CODES.M)
                                    @Override
                                    public void onClick(View v) {
                                        // requestPermissions exists only from API 23 (M), so on
                                        // older platforms the click does nothing.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            ((Activity) context).requestPermissions(
                                                    new String[]{permission}, requestCode);
                                        }
                                    }
                                }
                        ).show();
            } else {
                // No explanation needed, we can request the permission.
                activity.requestPermissions(new String[]{permission}, requestCode);
            }
            // Both branches return false, whether the dialog is showing or the system prompt was
            // launched.
            return false;
        } else return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean requestPermission(final Context context,
                                            final String[] permissions,
                                            @StringRes int message,
                                            final int requestCode) {
        // The array check is false if any entry is null or denied. An empty array counts as
        // granted, so it returns true with no request.
        if (!checkSelfPermission(context, permissions)) {
            // The dialog appears only when every permission wants a rationale; otherwise all are
            // requested at once. A non-Activity context gives false here rather than throwing, but
            // both request calls cast context to Activity.
            if (shouldShowRequestPermissionRationale(context, permissions)) {
                // Show an explanation in the UI
                showRequestPermissionRationaleDialog(context, message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((Activity) context).requestPermissions(permissions, requestCode);
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ((Activity) context).requestPermissions(permissions, requestCode);
            }
            return false;
        } else return true;
    }

    public static boolean checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        return PermissionChecker.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkSelfPermission(@NonNull Context context, @NonNull String[] permissions) {
        boolean check = true;
        for (String permission : permissions) {
            if (permission == null ||
                    !checkSelfPermission(context, permission)) {
                check = false;
                break;
            }
        }
        return check;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(@NonNull Context context, @NonNull String permission) {
        // A non-Activity context yields false because only an Activity can answer this.
        return context instanceof Activity &&
                ((Activity) context).shouldShowRequestPermissionRationale(permission);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(@NonNull Context context, @NonNull String[] permissions) {
        // This is all-or-nothing like the array checkSelfPermission: it stops at the first null
        // entry or one needing no rationale, and an empty array returns true.
        boolean check = true;
        for (String permission : permissions) {
            if (permission == null ||
                    !shouldShowRequestPermissionRationale(context, permission)) {
                check = false;
                break;
            }
        }
        return check;
    }

    /**
     * The caller's listener on the primary button is what actually issues the request.
     */
    private static void showRequestPermissionRationaleDialog(@NonNull Context context,
                                                             @StringRes int message,
                                                             View.OnClickListener others) {
        new SimpleActionDialog.Builder(context)
                .setMessage(message)
                .setPrimaryAction(
                        R.string.permission_manager_dialog_button_primary,
                        others
                ).show();
    }

}
