/*
 * A full-height dialog that shows a ListAdapter in a RecyclerView, with a search header above it
 * and a footer below it holding Clear and Done buttons. The adapter is filtered each time the
 * search text changes. show() copies the adapter's current selection into selectedItems.
 * dismiss(int) then uses that copy and the adapter's choice mode to keep, clear or restore the
 * selection before closing. The back key, the cancel icon, a downward fling, Clear, Done and an
 * item pick in choice mode 2 all end in dismiss(int), which passes its DISMISS_ reason to the
 * OnDismissListener. Until setAdapter is called, show takes no copy and queries filter nothing.
 */
package br.com.selrelor.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.decoration.ListItemDivider;
import br.com.selrelor.widget.list.item.ListItem;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog implements View.OnClickListener, SearchView.OnQueryTextListener {

    /**
     * Reason codes given to dismiss(int) and passed on to OnDismissListener. dismiss treats BACK
     * and FLING alike, treats CLEAR by itself, and leaves CLICK and DONE with the selection as it
     * stands.
     */
    public static final int DISMISS_BACK       = 0;
    public static final int DISMISS_FLING      = 1;
    public static final int DISMISS_CLEAR      = 2;
    public static final int DISMISS_CLICK      = 3;
    public static final int DISMISS_DONE       = 4;

    /**
     * A single detector is fed both by the header's touch listener and by onTouchEvent, so a fling
     * on the header or on the dialog background reaches FlingDetector.
     */
    private GestureDetector detector;

    private ListAdapter adapter;

    /**
     * Selection captured by show() and reapplied by dismiss on BACK or FLING in choice modes 3 and
     * 4.
     */
    private List<?> selectedItems = new ArrayList<>();

    /**
     * Recorded by setClearable together with the Clear button's visibility.
     */
    private boolean clearable;

    /**
     * Kept here as well as in Dialog because onBackPressed is overridden and checks this flag
     * itself.
     */
    private boolean cancelable = true;

    private LinearLayout layoutHeader;

    private LinearLayout layoutFooter;

    private SearchView searchView;

    private RecyclerView recyclerView;

    private ImageView buttonCancel;

    private TextView buttonClear;

    private TextView buttonDone;

    private OnDismissListener onDismissListener;

    @SuppressLint("ClickableViewAccessibility")
    public ListDialog(@NonNull Context context) {
        this(context, R.style.AppTheme_Dialog_List);
    }

    public ListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.widget_list_dialog);

        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setBackgroundResource(android.R.color.transparent);

            // Phones fill the screen. Tablets get 60% of the display width at full height; for
            // example, a 1280 px wide display gives a 768 px wide dialog.
            if (!(context.getResources().getBoolean(R.bool.isTablet))) {
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.6);
                getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        detector = new GestureDetector(getContext(), new FlingDetector());

        layoutHeader = (LinearLayout) findViewById(R.id.list_dialog_layout_header);
        layoutFooter = (LinearLayout) findViewById(R.id.list_dialog_layout_footer);

        searchView = (SearchView) findViewById(R.id.list_dialog_search_view);
        searchView.setOnQueryTextListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.list_dialog_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListItemDivider(context));

        buttonCancel = (ImageView) findViewById(R.id.list_dialog_imageview_cancel);
        buttonClear = (TextView) findViewById(R.id.list_dialog_textview_clear);
        buttonDone = (TextView) findViewById(R.id.list_dialog_textview_done);

        buttonCancel.setOnClickListener(this);
        buttonClear.setOnClickListener(this);
        buttonDone.setOnClickListener(this);

        // The header returns the detector's result so that it can claim the gesture and a fling
        // that starts on the header is seen.
        layoutHeader.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        // Starts with Clear hidden, which also recomputes the footer so that it shows only when
        // Done is visible.
        setClearable(false);
    }

    /**
     * Touches that no child view consumes go to the detector, so flinging on empty dialog space
     * can close it.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * Replaces the default cancel. When not cancelable, back does nothing; otherwise it goes
     * through dismiss(DISMISS_BACK) so the selection made while open is undone.
     */
    @Override
    public void onBackPressed() {
        if (cancelable) {
            dismiss(DISMISS_BACK);
        }
    }

    /**
     * Same as the full overload with no click, long-click or selection listener.
     */
    public <I extends ListItem<I, ?, M>, M> void setAdapter(@NonNull ListAdapter<I, M> adapter) {
        setAdapter(adapter, null, null, null);
    }

    public <I extends ListItem<I, ?, M>, M> void setAdapter(@NonNull final ListAdapter<I, M> adapter,
            final ListAdapter.OnItemClickListener<I, M> listener,
            final ListAdapter.OnItemLongClickListener<I, M> longClickListener,
            final ListAdapter.OnItemSelectedListener<I, M> onItemSelectedListener) {

        this.adapter = adapter;

        recyclerView.setAdapter(adapter);

        final int choiceMode = adapter.getChoiceMode();

        // This wrapper replaces any selection listener already on the adapter, so the dialog can
        // close itself in choice mode 2 and then pass the event on.
        adapter.setOnItemSelectedListener(new ListAdapter.OnItemSelectedListener<I, M>() {

            @Override
            public void onItemSelectionChanged(@NonNull I item, @NonNull M model, boolean selected) {
                if (onItemSelectedListener != null)
                    onItemSelectedListener.onItemSelectionChanged(item, model, selected);
            }

            @Override
            public void onItemSelected(@NonNull I item, @NonNull M model) {
                // In choice mode 2, picking an item closes the dialog with DISMISS_CLICK. This
                // happens before the caller's onItemSelected runs, so the caller sees the dialog
                // already dismissed.
                if (choiceMode == 2) {
                    dismiss(ListDialog.DISMISS_CLICK);
                }

                if (onItemSelectedListener != null)
                    onItemSelectedListener.onItemSelected(item, model);
            }
        });

        adapter.setOnItemClickListener(listener);

        adapter.setOnItemLongClickListener(longClickListener);

        // Choice modes 3 and 4 label the button Done; every other mode labels it Close.
        if (choiceMode == 3 ||
            choiceMode == 4) {
            buttonDone.setText(getContext().getResources().getText(R.string.dialog_button_done));
        } else {
            buttonDone.setText(getContext().getResources().getText(R.string.dialog_button_close));
        }
    }

    public void setHeaderVisible(boolean visible) {
        layoutHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setFooterVisible(boolean visible) {
        layoutFooter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSearchViewVisible(boolean visible) {
        searchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonCancelVisible(boolean visible) {
        buttonCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Private because Clear visibility follows the clearable flag through setClearable.
     */
    private void setButtonClearVisible(boolean visible) {
        buttonClear.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateFooterVisibility();
    }

    public void setButtonDoneVisible(boolean visible) {
        buttonDone.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateFooterVisibility();
    }

    /**
     * The footer shows when Clear or Done is visible and is hidden entirely when both are gone.
     */
    private void updateFooterVisibility() {
        if (buttonClear.getVisibility() == View.VISIBLE ||
            buttonDone.getVisibility() == View.VISIBLE) {
            setFooterVisible(true);
        } else {
            setFooterVisible(false);
        }
    }

    /**
     * The title is drawn by the search view header, not by the window title.
     */
    @Override
    public void setTitle(@StringRes int titleId)
    {
        searchView.setTitle(titleId);
    }

    public void setTitle(String title)
    {
        searchView.setTitle(title);
    }

    public void setQuery(@StringRes int queryId) {
        searchView.setQuery(queryId);
    }

    public void setQuery(String query)
    {
        searchView.setQuery(query);
    }

    public void setHint(@StringRes int hintId) {
        searchView.setHint(hintId);
    }

    public void setHint(String hint) {
        searchView.setHint(hint);
    }

    public void setSearchAlwaysVisible(boolean alwaysVisible) {
        searchView.setSearchAlwaysVisible(alwaysVisible);
    }

    /**
     * Overrides the size chosen in the constructor. Does nothing when the dialog has no window.
     */
    public void setLayoutParams(int width, int height) {
        if (getWindow() != null) {
            getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // The cancel icon goes through onBackPressed so that it obeys the cancelable flag and
        // restores the selection the same way back does.
        if (viewId == R.id.list_dialog_imageview_cancel) {
            onBackPressed();
        } else if (viewId == R.id.list_dialog_textview_clear) {
            dismiss(DISMISS_CLEAR);
        } else if (viewId == R.id.list_dialog_textview_done) {
            dismiss(DISMISS_DONE);
        }
    }

    @Override
    public void onQueryTextChange(String query) {
        // Queries that arrive before setAdapter are ignored.
        if (adapter != null) {
            adapter.filter(query);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Also hides the cancel icon, so a non-cancelable dialog offers neither back nor the icon
        // as a way out.
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
        setButtonCancelVisible(cancelable);
    }

    public void setClearable(boolean clearable) {
        this.clearable = clearable;
        setButtonClearVisible(clearable);
    }

    @Override
    public void show() {
        if (adapter != null) {
            // The copy is retaken on every show, so BACK or FLING reverts to the state at the
            // moment the dialog opened, not the state at first use.
            selectedItems.clear();
            selectedItems.addAll(adapter.getAllSelected());
        }

        super.show();
    }

    public void dismiss(int reason) {
        if (adapter != null) {
            int choiceMode =  adapter.getChoiceMode();

            // Choice mode 2: Clear deselects and closes, and other reasons keep the pick. Modes
            // other than 2, 3 and 4 leave the selection untouched.
            if (choiceMode == 2) {
                if (reason == DISMISS_CLEAR) {
                    adapter.clearSelected(true);
                }
            } else if (choiceMode == 3 ||
                    choiceMode == 4) {
                // Back and fling throw away changes made while open: the adapter is cleared, then
                // the copy from show() is reapplied. Done and click keep the new selection.
                if (reason == DISMISS_BACK || reason == DISMISS_FLING) {
                    adapter.clearSelected(true);
                    //noinspection unchecked
                    adapter.setSelected(selectedItems, true, true);
                } else if (reason == DISMISS_CLEAR) {
                    // Clearing a multiple selection keeps the dialog open
                    adapter.clearSelected(true);
                    // Returning early also skips the query reset and the listener, because nothing
                    // has closed.
                    return;
                }
            }
        }

        // Empties the search text so the next show does not start with a stale query.
        searchView.setQuery(null);

        // The keyboard is hidden while the focused view still has a window token, which it loses
        // once the dialog is gone.
        clearFocus();

        super.dismiss();

        // The listener runs after the window is dismissed and always receives the reason given to
        // this call.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(reason);
        }
    }

    /**
     * Hides the soft keyboard for the focused view and drops its focus. Nothing happens when no
     * view has focus.
     */
    public void clearFocus() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();

        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public interface OnDismissListener {

        void onDismiss(int reason);
    }

    private class FlingDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distances are in pixels along Y, and the velocity is in pixels per second as
         * GestureDetector reports it.
         */
        private static final int SWIPE_MIN_DISTANCE = 200;

        private static final int SWIPE_MAX_DISTANCE = 1000;

        private static final int SWIPE_THRESHOLD_VELOCITY = 1000;

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                               float velocityY) {
            // Positive means the finger moved down. A 300 px drag at 1500 px/s dismisses; a 150 px
            // drag, an upward drag or a 1200 px drag does not.
            float distanceY = event2.getY() - event1.getY();
            if (distanceY > SWIPE_MIN_DISTANCE &&
                distanceY < SWIPE_MAX_DISTANCE &&
                Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                dismiss(DISMISS_FLING);
            }

            // SimpleOnGestureListener returns false here, so the fling is never reported as
            // consumed, even when it closed the dialog.
            return super.onFling(event1, event2, velocityX, velocityY);
        }
    }
}
