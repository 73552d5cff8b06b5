/*
 * Mirrors View's visibility constants under a source-only @IntDef so lint can check ints marked
 * Visibility. It also posts an ExtendTouchableAreaRunnable to run later on the parent's UI thread.
 */
package br.com.selrelor.util;

import android.support.annotation.IntDef;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class ViewUtils {

    public static final int VISIBLE = View.VISIBLE;

    public static final int INVISIBLE = View.INVISIBLE;

    public static final int GONE = View.GONE;

    public static void extendTouchableArea(final View parentView, final ExtendTouchableAreaRunnable.ViewArea... childViews) {
        parentView.post(new ExtendTouchableAreaRunnable(childViews));
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VISIBLE, INVISIBLE, GONE})
    public @interface Visibility {}

}
