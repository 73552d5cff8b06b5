/*
 * Base fragment that implements Base by forwarding progress and page-switch requests to its host
 * activity and by starting or finishing activities on its behalf. onAttach requires the host
 * Context to implement BaseFragmentListener and stores it, and onDetach clears it. Progress and
 * page calls made while detached are therefore dropped without error. The navigation helpers all
 * funnel into the navigate overloads, which start the target and then optionally finish the host.
 */
package br.com.selrelor.controller.fragment.base;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import br.com.selrelor.controller.activity.base.Base;

public abstract class BaseFragment extends Fragment implements Base {

    public interface BaseFragmentListener {

        void onShowProgress();

        void onShowProgress(int messageResId);

        void onShowProgress(String message);

        void onHideProgress();

        void onSetProgressMessage(int messageResId);

        void onSetProgressMessage(String message);

        void onSwitchPage(int page);
    }

    /**
     * The host activity; null before onAttach and after onDetach.
     */
    private BaseFragmentListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes; onAttach and onDetach still run on
        // each host, so the listener is rebound to the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails immediately on attach rather than later, when a progress call would need the
        // listener.
        if (!(context instanceof BaseFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement BaseFragmentListener");
        }
        listener = (BaseFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void toast(int messageResId) {
        // getResources requires an attached fragment and throws otherwise.
        toast(getResources().getString(messageResId));
    }

    @Override
    public void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        // Each forwarding method checks the listener, so calls made while detached do nothing.
        if (listener != null) {
            listener.onShowProgress();
        }
    }

    @Override
    public void showProgress(int messageResId) {
        if (listener != null) {
            listener.onShowProgress(messageResId);
        }
    }

    @Override
    public void showProgress(String message) {
        if (listener != null) {
            listener.onShowProgress(message);
        }
    }

    @Override
    public void hideProgress() {
        if (listener != null) {
            listener.onHideProgress();
        }
    }

    @Override
    public void setProgressMessage(int messageResId) {
        if (listener != null) {
            listener.onSetProgressMessage(messageResId);
        }
    }

    @Override
    public void setProgressMessage(String message) {
        if (listener != null) {
            listener.onSetProgressMessage(message);
        }
    }

    /**
     * Forwards the page index to the host unchanged; it is ignored while detached.
     */
    public void switchTo(int page) {
        if (listener != null) {
            listener.onSwitchPage(page);
        }
    }

    @Override
    public void navigateTo(Class<?> targetClass) {
        navigate(new Intent(getActivity(), targetClass), false);
    }

    @Override
    public void navigateTo(Class<?> targetClass, boolean shouldFinishCurrentGroup) {
        navigate(new Intent(getActivity(), targetClass), shouldFinishCurrentGroup);
    }

    @Override
    public void navigateTo(Class<?> targetClass, ActivityOptions options, boolean shouldFinish) {
        navigate(new Intent(getActivity(), targetClass), options, shouldFinish);
    }

    @Override
    public void navigateTo(Class<?> targetClass, @AnimRes int enterAnim, @AnimRes int exitAnim, boolean shouldFinish) {
        navigate(new Intent(getActivity(), targetClass), enterAnim, exitAnim, shouldFinish);
    }

    @Override
    public void navigate(Intent intent) {
        navigate(intent, false);
    }

    /**
     * Here "current group" means only the host activity, which finish closes after the new
     * activity is started.
     */
    @Override
    public void navigate(Intent intent, boolean shouldFinishCurrentGroup) {
        startActivity(intent);
        if (shouldFinishCurrentGroup) {
            finish();
        }
    }

    @Override
    public void navigate(Intent intent, ActivityOptions options, boolean shouldFinish) {
        // options must be non-null, since toBundle is called on it directly.
        startActivity(intent, options.toBundle());
        if (shouldFinish) {
            finish();
        }
    }

    @Override
    public void navigate(Intent intent, @AnimRes int enterAnim, @AnimRes int exitAnim, boolean shouldFinish) {
        startActivity(intent);
        // Must come right after startActivity for the animations to apply to this transition;
        // getActivity is not null-checked, so the fragment must be attached.
        getActivity().overridePendingTransition(enterAnim, exitAnim);
        if (shouldFinish) {
            finish();
        }
    }

    @Override
    public void navigateForResultTo(Class<?> targetClass, int requestCode) {
        navigateForResult(new Intent(getActivity(), targetClass), requestCode);
    }

    @Override
    public void navigateForResult(Intent intent, int requestCode) {
        // The fragment's own startActivityForResult is used, so the result comes back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void navigateWithResult(int resultCode) {
        // An empty Intent gives the caller a result code with no extras.
        navigateWithResult(new Intent(), resultCode);
    }

    @Override
    public void navigateWithResult(Intent intent, int resultCode) {
        FragmentActivity activity = getActivity();
        // When detached, neither the result is set nor the activity finished.
        if (activity != null) {
            activity.setResult(resultCode, intent);
            activity.finish();
        }
    }

    @Override
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
