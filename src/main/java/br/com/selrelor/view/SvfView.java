package br.com.selrelor.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.selrelor.R;
import br.com.selrelor.widget.ListDialog;
import br.com.selrelor.widget.Spinner;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.adapter.SpinnerListAdapter;
import br.com.selrelor.widget.list.decoration.ListItemDivider;
import br.com.selrelor.widget.list.item.ListItem;

/**
 * Scrolling screen with area and service spinners that can be cleared, and a list that an info
 * text replaces while no service is selected.
 */
public class SvfView extends ScrollView {
    
    private Spinner spinnerArea;
    private Spinner spinnerService;
    private TextView textViewInfo;
    private RecyclerView recyclerView;

    public SvfView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public SvfView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SvfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (inflater != null) {
            inflater.inflate(R.layout.view_svf, this, true);
        }

        // The ScrollView takes focus itself, so when the screen opens no child gets focus
        // automatically.
        setFitsSystemWindows(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
        // Called after inflation, so focus is requested once the children already exist.
        requestFocus(FOCUS_UP);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Initialize views
        spinnerArea = (Spinner) findViewById(R.id.svf_spinner_area);
        spinnerService = (Spinner) findViewById(R.id.svf_spinner_service);
        recyclerView = (RecyclerView) findViewById(R.id.svf_recyclerview);
        textViewInfo = (TextView) findViewById(R.id.svf_textview_info);

        // Initialize Spinner params
        spinnerArea.setClearable(true);
        spinnerService.setClearable(true);

        // Initialize the RecyclerView with the desired params
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListItemDivider(getContext()));
    }

    /**
     * Sets the {@link Spinner} area adapter
     *
     * @param adapter The {@link Spinner} adapter
     */
    public <I extends ListItem<I, ?, M>, M> void setAreaAdapter(
            SpinnerListAdapter<I, M> adapter) {
        spinnerArea.setAdapter(adapter);
    }

    /**
     * Sets the {@link Spinner} service adapter
     *
     * @param adapter The {@link Spinner} adapter
     */
    public <I extends ListItem<I, ?, M>, M> void setServiceAdapter(
            SpinnerListAdapter<I, M> adapter) {
        spinnerService.setAdapter(adapter);
    }

    /**
     * Sets the selected area
     *
     * @param data The selected area's data
     */
    public <M> void setSelectedArea(M data) {
        setSelectedArea(data, true);
    }

    /**
     * Sets the selected area
     *
     * @param data   The selected area's data
     * @param notify Indicates if the selected listener should be notified after the change
     */
    public <M> void setSelectedArea(M data, boolean notify) {
        // notify is passed through to the spinner, so the selection listener can be skipped when
        // the value is set from code.
        spinnerArea.setSelected(data, notify);
    }

    /**
     * Sets the selected service
     *
     * @param data The selected service's data
     */
    public <M> void setSelectedService(M data) {
        setSelectedService(data, true);
    }

    /**
     * Sets the selected service
     *
     * @param data   The selected service's data
     * @param notify Indicates if the selected listener should be notified after the change
     */
    public <M> void setSelectedService(M data, boolean notify) {
        // Only the service selection controls the info text. A null service shows the info and
        // hides the list, while the area selection does not affect either.
        spinnerService.setSelected(data, notify);

        setInfoVisible(data == null);
    }

    /**
     * Sets the {@link ListDialog.OnDismissListener} for the area dialog
     *
     * @param listener The {@link ListDialog.OnDismissListener}
     */
    public void setOnAreaDismissListener(ListDialog.OnDismissListener listener) {
        spinnerArea.setOnDismissListener(listener);
    }

    /**
     * Sets the {@link ListDialog.OnDismissListener} for the service dialog
     *
     * @param listener The {@link ListDialog.OnDismissListener}
     */
    public void setOnServiceDismissListener(ListDialog.OnDismissListener listener) {
        spinnerService.setOnDismissListener(listener);
    }

    /**
     * Sets the RecyclerView adapter
     * @param adapter The RecyclerView adapter
     */
    public void setAdapter(ListAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets the visibility of the info {@link TextView}, hiding the list while it is shown
     * @param visible If the TextView should be shown
     */
    public void setInfoVisible(boolean visible) {
        // The info text and the list are never visible at the same time.
        if (visible) {
            textViewInfo.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
        }
        else {
            textViewInfo.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Scrolls the list back to the top
     */
    public void refresh() {
        recyclerView.scrollToPosition(0);
    }
}
