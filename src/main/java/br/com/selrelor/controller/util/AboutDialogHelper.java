/*
 * Builds the About dialog from string resources: a title, a version line made from the app name,
 * install and update times read from the package info, a build time taken from a fixed
 * epoch-millisecond constant, the website, and one primary button with no click listener. All
 * three times use the same timestamp pattern in the default locale.
 */
package br.com.selrelor.controller.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.com.selrelor.controller.R;
import br.com.selrelor.widget.AboutDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AboutDialogHelper {

    public static AboutDialog build(Context context) {

        AboutDialog.Builder builder = new AboutDialog.Builder(context);
        builder.setTitle(R.string.dialog_about_title);
        builder.setVersion(context.getString(R.string.app_name) + " 1.0 release");
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // If the package lookup failed, the update and install lines are left out, but the dialog
        // is still built.
        if (info != null) {
            builder.setUpdate(context.getString(R.string.dialog_about_update) + " " + sdf.format(new Date(info.lastUpdateTime)));
            builder.setInstall(context.getString(R.string.dialog_about_install) + " " + sdf.format(new Date(info.firstInstallTime)));
        }
        builder.setBuild(context.getString(R.string.dialog_about_build) + " " + sdf.format(new Date(1581960103777L)));
        builder.setWebsite(R.string.app_website);
        builder.setPrimaryAction(R.string.dialog_about_button_primary, null);

        return builder.build();
    }

}
