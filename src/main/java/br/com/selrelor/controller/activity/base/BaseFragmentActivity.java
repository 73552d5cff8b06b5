package br.com.selrelor.controller.activity.base;

import br.com.selrelor.controller.fragment.base.BaseFragment;

/**
 * Base of the drawer screens. Binds its views in onInitView, which runs as soon as a layout is
 * set, and serves the progress calls of the fragments it hosts.
 */
public abstract class BaseFragmentActivity extends BaseActivity implements BaseFragment.BaseFragmentListener {

    public BaseFragmentActivity() {
        super();
    }

    /**
     * Subclasses may swap the layout before calling super; onInitView runs once the final layout
     * is in the window.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        onInitView();
    }

    /**
     * Called right after the layout is set; subclasses look up their views here.
     */
    protected void onInitView() {
        // Nothing to bind here; subclasses call super first.
    }

    @Override
    public void onShowProgress() {
        showProgress();
    }

    @Override
    public void onShowProgress(int messageResId) {
        showProgress(messageResId);
    }

    @Override
    public void onShowProgress(String message) {
        showProgress(message);
    }

    @Override
    public void onHideProgress() {
        hideProgress();
    }

    @Override
    public void onSetProgressMessage(int messageResId) {
        setProgressMessage(messageResId);
    }

    @Override
    public void onSetProgressMessage(String message) {
        setProgressMessage(message);
    }

    /**
     * Only pager screens have pages; they override this.
     */
    @Override
    public void onSwitchPage(int page) {
        // Nothing to switch...
    }

}
