package br.com.selrelor.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Conversions between dp, sp and pixels using the display metrics of the given context.
 */
public abstract class DimensUtils {

    public static float toPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float toDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

}
