/*
 * Base for the content behind one dashboard card: subclasses build the card's view once and load
 * data in a background task. run cancels any earlier task and starts a new AsyncTask whose
 * callbacks forward to the adapter's hooks. The start, finish and cancel hooks keep running in
 * step and show or hide progress on the card bound through onBindView.
 */
package br.com.selrelor.widget;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;

public abstract class DashboardAdapter {

    private Context context;
    private DashboardCardView item;
    private View view;
    private boolean running = false;
    private AsyncTask asyncTask;

    public class AsyncTask extends android.os.AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            DashboardAdapter.this.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            DashboardAdapter.this.doInBackground();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            DashboardAdapter.this.onProgressUpdate();
        }

        @Override
        protected void onCancelled() {
            // Only the task started last may report cancellation. This keeps an older task
            // cancelled by run from hiding its replacement's progress.
            if (asyncTask == this) DashboardAdapter.this.onCancelled();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            if (asyncTask == this) DashboardAdapter.this.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            DashboardAdapter.this.onPostExecute();
        }
    }

    public DashboardAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract String getTitle();
    public abstract Class<?> getTransitionActivity();

    public DashboardCardView getItem() {
        return item;
    }

    public View getView() {
        // Built on the first request and cached, so later calls return the same view.
        if (view == null) {
            view = createView();
        }
        return view;
    }

    protected abstract View createView();

    public void onBindView(DashboardCardView item) {
        this.item = item;
        onBindView();
    }

    public abstract void onBindView();

    protected void doInBackground() {}

    protected void onProgressUpdate() {}

    /**
     * A card must be bound first, because onPreExecute shows progress through the bound item.
     */
    public void run() {
        cancel();
        asyncTask = new AsyncTask();
        asyncTask.execute();
    }

    public void cancel() {
        // cancel(true) may interrupt the worker thread. The later onCancelled callback is then
        // filtered by the check in AsyncTask.
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isCancelled() {
        return (asyncTask != null && asyncTask.isCancelled());
    }

    protected void showProgress(DashboardCardView item, View view, boolean show) {
        item.showProgress(show);
    }

    @CallSuper
    protected void onPreExecute() {
        running = true;
        showProgress(item, view, true);
    }

    @CallSuper
    protected void onCancelled() {
        running = false;
        showProgress(item, view, false);
    }

    @CallSuper
    protected void onPostExecute() {
        running = false;
        showProgress(item, view, false);
    }
}
