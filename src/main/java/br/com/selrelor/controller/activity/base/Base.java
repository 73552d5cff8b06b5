/*
 * Lists the toast, progress-indicator and navigation calls that each screen host provides, so
 * presenters can use them without knowing the activity class. The progress calls act on a single
 * indicator per host.
 */
package br.com.selrelor.controller.activity.base;

import android.app.ActivityOptions;
import android.content.Intent;
import android.support.annotation.AnimRes;

/**
 * Contract of every screen host: toasts, a shared progress indicator and navigation. Presenters
 * forward these calls to the context that hosts them.
 */
public interface Base {

    // Toast

    void toast(int messageResId);

    /**
     * The int overload takes a string resource id; both show the same kind of message.
     */
    void toast(String message);


    // Progress

    void showProgress();

    /**
     * Shows the indicator with a message, given as a resource id or as text.
     */
    void showProgress(int messageResId);

    void showProgress(String message);

    void hideProgress();

    void setProgressMessage(int messageResId);

    void setProgressMessage(String message);


    // Navigation

    void navigateTo(Class<?> targetClass);

    /**
     * shouldFinish closes the calling screen after the target starts.
     */
    void navigateTo(Class<?> targetClass, boolean shouldFinish);

    void navigateTo(Class<?> targetClass, ActivityOptions options, boolean shouldFinish);

    /**
     * The animations apply to the transition into the target screen.
     */
    void navigateTo(Class<?> targetClass, @AnimRes int enterAnim, @AnimRes int exitAnim, boolean shouldFinish);

    void navigate(Intent intent);

    void navigate(Intent intent, boolean shouldFinish);

    void navigate(Intent intent, ActivityOptions options, boolean shouldFinish);

    void navigate(Intent intent, @AnimRes int enterAnim, @AnimRes int exitAnim, boolean shouldFinish);

    void navigateForResultTo(Class<?> targetClass, int requestCode);

    void navigateForResult(Intent intent, int requestCode);

    /**
     * Sets the result for the screen that opened this one and closes this one.
     */
    void navigateWithResult(int resultCode);

    void navigateWithResult(Intent intent, int resultCode);


    // Miscellaneous

    void finish();

}
