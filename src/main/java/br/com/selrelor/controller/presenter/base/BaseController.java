/*
 * Binds a controller to one view and the context it lives in, and forwards every progress,
 * navigation and finish call to that context. The context must implement the activity base
 * interface. The constructor checks this, keeps the cast reference and only then calls the
 * abstract onViewCreated hook with the view, so subclasses set the view up during construction.
 * Toasts are the exception: they are shown directly on the stored context instead of being
 * forwarded. The resource overload resolves the string first and then reuses the text overload.
 */
package br.com.selrelor.controller.presenter.base;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

public abstract class BaseController<T extends View> implements br.com.selrelor.controller.activity.base.Base {

    // Properties

    protected T view;

    private Context context;
    /**
     * Same object as context, kept under the interface type so the forwarding methods can call it.
     */
    private br.com.selrelor.controller.activity.base.Base base;


    // Constructors

    public BaseController(@NonNull Context context, @NonNull T view) {
        this.context = context;
        this.view = view;

        // Fails fast with a readable RuntimeException when the context cannot take the forwarded
        // calls; without this check the cast below would throw a less descriptive
        // ClassCastException.
        if (!(context instanceof br.com.selrelor.controller.activity.base.Base)) {
            throw new RuntimeException(context.toString() +
                    " must implement package br.com.selrelor.controller.activity.base.Base interface");
        }
        this.base = (br.com.selrelor.controller.activity.base.Base) context;

        // Runs last, after context, view and base are assigned, so an override may already use
        // getContext or the forwarding methods; fields declared in a subclass are not yet
        // initialised at this point, because the subclass constructor body has not run.
        onViewCreated(view);
    }


    // Getters

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public T getView() {
        return view;
    }


    // Primary

    public abstract void onViewCreated(T view);


    // Toast methods

    @Override
    public void toast(int resource) {
        // The text is looked up through getResources, so an unknown id throws
        // Resources.NotFoundException before any toast is made.
        toast(getResources().getString(resource));
    }


    @Override
    public void toast(@NonNull String message) {
        // Shown for the long duration on the stored context; unlike the other interface methods,
        // this one does not go through base.
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }


    // Progress methods

    @Override
    public void showProgress() {
        // The progress UI belongs to the host context; this controller keeps no progress state of
        // its own and only delegates.
        base.showProgress();
    }


    @Override
    public void showProgress(int resource) {
        base.showProgress(resource);
    }


    @Override
    public void showProgress(String message) {
        base.showProgress(message);
    }


    @Override
    public void hideProgress() {
        base.hideProgress();
    }


    @Override
    public void setProgressMessage(int resource) {
        base.setProgressMessage(resource);
    }


    @Override
    public void setProgressMessage(@NonNull String message) {
        base.setProgressMessage(message);
    }


    // Navigation methods

    @Override
    public void navigateTo(Class<?> activityClass) {
        // Navigation, results and finish act on the host activity, so each of these overloads
        // passes its arguments through unchanged.
        base.navigateTo(activityClass);
    }


    @Override
    public void navigateTo(Class<?> activityClass, boolean finish) {
        base.navigateTo(activityClass, finish);
    }


    @Override
    public void navigateTo(Class<?> activityClass, ActivityOptions options, boolean finish) {
        base.navigateTo(activityClass, options, finish);
    }


    @Override
    public void navigateTo(Class<?> activityClass, @AnimRes int inAnimationRes,
                           @AnimRes int outAnimationRes, boolean finish) {
        base.navigateTo(activityClass, inAnimationRes, outAnimationRes, finish);
    }


    @Override
    public void navigate(Intent navigationIntent) {
        base.navigate(navigationIntent);
    }


    @Override
    public void navigate(Intent navigationIntent, boolean finish) {
        base.navigate(navigationIntent, finish);
    }


    @Override
    public void navigate(Intent navigationIntent, ActivityOptions options, boolean finish) {
        base.navigate(navigationIntent, options, finish);
    }


    @Override
    public void navigate(Intent navigationIntent, @AnimRes int inAnimationRes,
                         @AnimRes int outAnimationRes, boolean finish) {
        base.navigate(navigationIntent, inAnimationRes, outAnimationRes, finish);
    }


    @Override
    public void navigateForResultTo(Class<?> activityClass, int requestCode) {
        base.navigateForResultTo(activityClass, requestCode);
    }


    @Override
    public void navigateForResult(Intent navigationIntent, int requestCode) {
        base.navigateForResult(navigationIntent, requestCode);
    }


    @Override
    public void navigateWithResult(int resultCode) {
        base.navigateWithResult(resultCode);
    }


    @Override
    public void navigateWithResult(Intent data, int resultCode) {
        base.navigateWithResult(data, resultCode);
    }


    // Miscellaneous

    @Override
    public void finish() {
        base.finish();
    }

}
