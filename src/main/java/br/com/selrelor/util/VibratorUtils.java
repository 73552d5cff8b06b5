/*
 * Vibrates the device once for a time in milliseconds, 100 by default. It uses VibrationEffect
 * from API 26 (O) and the older long overload below that. It does nothing when the Vibrator
 * service is null.
 */
package br.com.selrelor.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public abstract class VibratorUtils {

    public static final long DEFAULT_TIME = 100;

    public static void vibrate(Context context) {
        vibrate(context, DEFAULT_TIME);
    }

    public static void vibrate(Context context, long time) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(time);
            }
        }
    }

}
