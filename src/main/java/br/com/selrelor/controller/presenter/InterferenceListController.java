/*
 * Shows the interference records of one DCR (daily construction report). The DCR is looked up from
 * the user's configured client and project plus a company, team and date. setup stores the
 * listener and reads the client and project, then calls refresh. refresh looks up the DCR, or uses
 * none when any key is missing, and builds a new adapter over that DCR's interferences. It then
 * turns multi-select off and redraws the view. Tapping an item outside multi-select opens
 * InterferenceActivity for it, and newInterference opens the same screen for a new record. The
 * listener hears the item count after each rebuild and every change of multi-select mode.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.InterferenceActivity;
import br.com.selrelor.controller.adapter.list.InterferenceListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrInterference;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.view.InterferenceListView;
import br.com.selrelor.widget.SimpleActionDialog;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.InterferenceListItem;

import com.mikepenz.fastadapter.IAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InterferenceListController extends BaseController<InterferenceListView> {

    private Client client;
    private Project project;
    private Dcr dcr;
    private InterferenceListAdapter adapter;
    private InterferenceListControllerListener listener;
    /**
     * Mirrors the adapter's multi-select state; it is written only from the adapter's change
     * callback.
     */
    private boolean multiSelectEnabled = false;

    public InterferenceListController(@NonNull final Context context, @NonNull final InterferenceListView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(final InterferenceListView view) {
    }

    public void setup(final Company company, final Team team, final Date date, final InterferenceListControllerListener listener) {
        this.listener = listener;

        client = UserConfiguration.getClient();
        project = UserConfiguration.getProject();
        refresh(company, team, date);
    }

    public Dcr getDcr() {
        return dcr;
    }

    private void setDcr(final Dcr dcr) {
        this.dcr = dcr;

        updateInterferenceList();

        // Must come after updateInterferenceList, because that method creates the adapter this
        // call reaches; each newly loaded DCR starts in single-tap mode.
        setMultiSelectEnabled(false);
    }

    private void updateInterferenceList() {
        final List<DcrInterference> interferences = new ArrayList<>();
        if (dcr != null) {
            interferences.addAll(DcrInterference.findAll(dcr));
        }

        // A new adapter is built on every load rather than refilling the old one, so selection
        // state never carries over between DCRs.
        adapter = new InterferenceListAdapter(getContext(), interferences, ListAdapter.CHOICE_MODE_COMPOSITE) {
            @Override
            protected boolean onItemPreClick(@NonNull IAdapter<InterferenceListItem<DcrInterference>> adapter, @NonNull InterferenceListItem<DcrInterference> item, @Nullable View v, @NonNull DcrInterference element, int position) {
                if (!InterferenceListController.this.isMultiSelectEnabled()) {
                    // Opening an item only happens outside multi-select; in multi-select a tap
                    // just toggles selection.
                    navigateToInterferenceActivity(element.getDate(), element.getCompanyId(), element.getTeamId(), element.getUuid());
                }

                // The base handling still runs after navigation, so selection behaviour is
                // unchanged.
                return super.onItemPreClick(adapter, item, v, element, position);
            }

            @Override
            public void onMultiSelectEnabledChange(final boolean enabled) {
                super.onMultiSelectEnabledChange(enabled);

                InterferenceListController.this.multiSelectEnabled = enabled;

                if (InterferenceListController.this.listener != null) {
                    InterferenceListController.this.listener.onMultiSelectedEnabledChange(enabled);
                }
            }
        };
        view.setAdapter(adapter);

        if (listener != null) {
            // With no DCR this reports 0, because the list stays empty.
            listener.onInterferenceListUpdated(interferences.size());
        }
    }

    public void refresh(final Company company, final Team team, final Date date) {
        // All five keys are needed: with a null team, for example, the DCR becomes null, the list
        // empties and the listener gets a count of 0.
        if (client != null && project != null && company != null && team != null && date != null) {
            setDcr(Dcr.find(client, project, company, team, date));
        } else {
            // invalid DCR parameters
            setDcr(null);
        }

        view.refresh();
    }

    public void newInterference(final Company company, final Team team, final Date date) {
        if (validate(company, team)) {
            navigateToInterferenceActivity(date, company.getUuid(), team.getUuid(), null);
        }
    }

    private boolean validate(final Company company, final Team team) {
        if (company == null) {
            showValidationDialog(R.string.interference_list_dialog_new_message_company);
            return false;
        }

        if (team == null) {
            showValidationDialog(R.string.interference_list_dialog_new_message_team);
            return false;
        }

        return true;
    }

    private void showValidationDialog(final @StringRes int stringResId) {
        new SimpleActionDialog.Builder(getContext())
                .setMessage(stringResId)
                .setPrimaryAction(R.string.interference_list_dialog_new_button_primary, null)
                .show();
    }

    /**
     * Returns 0 before the first refresh, while no adapter exists.
     */
    public int getInterferenceCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }

        return 0;
    }

    /**
     * Needs setup or refresh to have run first, since the adapter is created there.
     */
    public List<DcrInterference> getSelectedList() {
        return adapter.getAllSelected();
    }

    public boolean isMultiSelectEnabled() {
        return multiSelectEnabled;
    }

    public void setMultiSelectEnabled(final boolean enabled) {
        adapter.setMultiSelectEnabled(enabled);
    }

    public interface InterferenceListControllerListener {
        void onInterferenceListUpdated(final int count);

        void onMultiSelectedEnabledChange(final boolean enabled);
    }

    private void navigateToInterferenceActivity(final Date date, final String companyId, final String teamId, final String interferenceId) {
        final Intent intent = new Intent(getContext(), InterferenceActivity.class);
        // A null date falls back to now, and it is passed as epoch milliseconds.
        final Date newDate = date == null ? new Date() : date;
        intent.putExtra("EXTRA_DATE", newDate.getTime());
        intent.putExtra("EXTRA_COMPANY_ID", companyId);
        intent.putExtra("EXTRA_TEAM_ID", teamId);
        // Null for a new interference, so the target screen gets no record id.
        intent.putExtra("EXTRA_INTERFERENCE_ID", interferenceId);
        navigate(intent, true);
    }
}
