/*
 * Lists the logged user's Dcr records for the current client, project and day, and opens the Dcr
 * screens. Each refresh builds a new DcrListAdapter from Dcr.findAll, turns off multi-select,
 * updates the view and reports the count to the listener. A tap opens DcrActivity only when
 * multi-select is off. The adapter reports multi-select changes back into the controller's flag
 * and to the listener. setup must run before getList, getSelectedList, delete and
 * setMultiSelectEnabled, which use adapter, and before the navigate methods, which read date.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import br.com.selrelor.controller.activity.DcrActivity;
import br.com.selrelor.controller.activity.DcrSummaryActivity;
import br.com.selrelor.controller.adapter.list.DcrListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.User;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.util.DateHelper;
import br.com.selrelor.view.DcrListView;
import br.com.selrelor.widget.CalendarView;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.DcrListItem;

import com.mikepenz.fastadapter.IAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DcrListController extends BaseController<DcrListView>
        implements CalendarView.OnDateChangedListener{

    /**
     * May be null, so each call checks it.
     */
    private DcrListControllerListener listener;
    /**
     * Replaced on every refresh, and null until the first one.
     */
    private DcrListAdapter adapter;

    private Client client;
    private Project project;
    private Date date;
    /**
     * Mirrors the adapter's multi-select state through its callback.
     */
    private boolean multiSelectEnabled = false;

    public DcrListController(Context context, DcrListView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(DcrListView view) {
        view.setOnDateChangedListener(this);
    }

    /**
     * Loads client and project from UserConfiguration, then shows the date and builds the list.
     */
    public void setup(Date date, DcrListControllerListener listener) {
        this.listener = listener;

        this.client = UserConfiguration.getClient();
        this.project = UserConfiguration.getProject();

        setSelectedDate(date);

        refresh();
    }

    private void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return this.date;
    }

    public void setSelectedDate(Date date) {
        setDate(date);
        this.view.setCalendarDate(date);
    }

    private void updateDate(Date date) {
        // Same-day comparison: only a change of day reloads the list.
        if(!DateHelper.compare(this.date, date, "dd/MM/yyyy")) {
            setDate(date);
            refresh();
        }
    }

    /**
     * Stores the value only. The list reloads on the next refresh.
     */
    public void setProject(Project project) {
        this.project = project;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    private void updateDcrList() {
        User user = User.getLoggedUser();
        List<Dcr> dcrList = new ArrayList<>();

        if(user != null && client != null && project != null && date != null) {
            dcrList.addAll(Dcr.findAll(user, client, project, date));
        }

        // The new adapter starts without multi-select, so the flag is cleared and the listener
        // told before it is replaced.
        if(multiSelectEnabled) {
            multiSelectEnabled = false;

            if(listener != null) {
                listener.onMultiSelectEnabledChange(false);
            }
        }

        adapter = new DcrListAdapter(getContext(), dcrList, ListAdapter.CHOICE_MODE_COMPOSITE) {
            @Override
            protected boolean onItemPreClick(@NonNull IAdapter<DcrListItem<Dcr>> adapter, @NonNull DcrListItem<Dcr> item, @Nullable View view, @NonNull Dcr model, int position) {
                // Outside multi-select a tap opens the Dcr screen. The click still goes to super,
                // so the adapter's own handling continues.
                if(!DcrListController.this.isMultiSelectEnabled()) {
                    DcrListController.this.navigateToDcrActivity(model);
                }

                return super.onItemPreClick(adapter, item, view, model, position);
            }

            @Override
            public void onMultiSelectEnabledChange(boolean enabled) {
                super.onMultiSelectEnabledChange(enabled);

                // Keeps isMultiSelectEnabled in step with the adapter.
                DcrListController.this.multiSelectEnabled = enabled;

                if(DcrListController.this.listener != null) {
                    DcrListController.this.listener.onMultiSelectEnabledChange(enabled);
                }
            }
        };

        view.setAdapter(adapter);
        view.setDcrFound(!dcrList.isEmpty());

        if (listener != null) {
            // Reports the number of records loaded, which is 0 when a requirement was missing.
            listener.onDcrListUpdated(dcrList.size());
        }
    }

    public void refresh() {
        updateDcrList();
        view.refresh();
    }

    public void refresh(Client client, Project project) {
        this.client = client;
        this.project = project;
        refresh();
    }

    public void navigateToDcrActivity(Dcr dcr) {
        Intent intent = new Intent(getContext(), DcrActivity.class);
        // The date travels as epoch milliseconds, and date must be non-null here.
        intent.putExtra("EXTRA_DATE", date.getTime());

        // With a null dcr only the date is sent, without company or team ids.
        if(dcr != null) {
            intent.putExtra("EXTRA_COMPANY_ID", dcr.getCompanyId());
            intent.putExtra("EXTRA_TEAM_ID", dcr.getTeamId());
        }

        navigate(intent, true);
    }

    public void navigateToDcrSummaryActivity() {
        Intent intent = new Intent(getContext(), DcrSummaryActivity.class);
        intent.putExtra("EXTRA_DATE", date.getTime());
        intent.putExtra("EXTRA_ALL_TEAMS", true);
        navigate(intent, true);
    }

    @Override
    public void navigateTo(Class<?> klass) {
        Intent intent = new Intent(getContext(), klass);
        intent.putExtra("EXTRA_DATE", date.getTime());
        navigate(intent, true);
    }

    public int getDcrCount() {
        // Returns 0 before any adapter exists.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    public List<Dcr> getList() {
        return adapter.getAll();
    }

    public List<Dcr> getSelectedList() {
        return adapter.getAllSelected();
    }

    /**
     * Each entry is removed from the adapter and flagged deleted, then multi-select is turned off.
     */
    public void delete(List<Dcr> entries) {
        for(Dcr entry : entries) {
            adapter.remove(entry, true);
            entry.setDeleted(true);
        }

        setMultiSelectEnabled(false);
    }

    public boolean isMultiSelectEnabled() {
        return this.multiSelectEnabled;
    }

    public void setMultiSelectEnabled(boolean enabled) {
        // The flag changes only if the adapter calls back onMultiSelectEnabledChange.
        adapter.setMultiSelectEnabled(enabled);
    }

    @Override
    public void onDateChanged(Date date) {
        updateDate(date);
    }

    public interface DcrListControllerListener {
        void onDcrListUpdated(int count);
        void onMultiSelectEnabledChange(boolean enabled);
    }
}
