/*
 * Lists the DcrVerificationService records of the Dcr found for the user's client and project plus
 * the given company, team and date. Each refresh queries that Dcr and rebuilds the adapter, then
 * turns multi-select off and reports the record count to the listener. Tapping an item while
 * multi-select is off opens SvfActivity with that record's id for editing. newSvf checks company
 * and team and then opens SvfActivity with a null id to create a record. The multiSelectEnabled
 * field mirrors the adapter's own callback instead of being set directly.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.SvfActivity;
import br.com.selrelor.controller.adapter.list.SvfListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrVerificationService;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.view.SvfListView;
import br.com.selrelor.widget.SimpleActionDialog;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.SvfListItem;

import com.mikepenz.fastadapter.IAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SvfListController extends BaseController<SvfListView> {

    private Client client;

    private Project project;

    /**
     * Written only from the adapter's onMultiSelectEnabledChange callback; setMultiSelectEnabled
     * just forwards the request to the adapter.
     */
    private boolean multiSelectEnabled = false;

    private Dcr dcr;

    private SvfListAdapter adapter;

    public interface SvfListControllerListener {

        void onMultiSelectEnabledChange(boolean enabled);

        void onSvfListUpdated(int svfCount);
    }

    private SvfListControllerListener listener;

    public SvfListController(@NonNull Context context, @NonNull SvfListView view) {
        super(context, view);
    }

    /**
     * The listener is stored first so that the refresh below can report the count. Client and
     * project are loaded before refresh because the query needs them.
     */
    public void setup(Company company, Team team, Date date,
                      SvfListControllerListener listener) {

        // listener
        this.listener = listener;

        // user configuration data
        this.client = UserConfiguration.getClient();
        this.project = UserConfiguration.getProject();

        // perform a refresh
        refresh(company, team, date);
    }

    public Dcr getDcr() {
        return dcr;
    }

    /**
     * The adapter is rebuilt before multi-select is turned off, because setMultiSelectEnabled acts
     * on the adapter field, which is still null on the first call.
     */
    private void setDcr(Dcr dcr) {

        // store svf
        this.dcr = dcr;

        // update adapter
        updateSvfList();

        // disable multi select
        setMultiSelectEnabled(false);
    }

    /**
     * A null dcr gives an empty list, and the listener is told the count is 0.
     */
    private void updateSvfList() {

        // compute list
        List<DcrVerificationService> list = new ArrayList<>();
        if (dcr != null) {
            list.addAll(DcrVerificationService.findAll(dcr));
        }

        // create adapter
        adapter = new SvfListAdapter(getContext(), list, ListAdapter.CHOICE_MODE_COMPOSITE) {

            @Override
            protected boolean onItemPreClick(@NonNull IAdapter<SvfListItem<DcrVerificationService>> adapter,
                                             @NonNull SvfListItem<DcrVerificationService> item,
                                             @Nullable View view,
                                             @NonNull DcrVerificationService model,
                                             int position) {
                // navigate to svf
                if (!SvfListController.this.isMultiSelectEnabled()) {
                    SvfListController.this.navigateToSvfActivity(model.getDate(), model.getCompanyId(),
                            model.getTeamId(), model.getUuid());
                }
                return super.onItemPreClick(adapter, item, view, model, position);
            }

            @Override
            public void onMultiSelectEnabledChange(boolean enabled) {
                super.onMultiSelectEnabledChange(enabled);
                SvfListController.this.multiSelectEnabled = enabled;
                if(SvfListController.this.listener != null) {
                    SvfListController.this.listener.onMultiSelectEnabledChange(enabled);
                }
            }
        };

        // set adapter
        view.setAdapter(adapter);

        // notify count
        if (listener != null) {
            listener.onSvfListUpdated(list.size());
        }
    }

    /**
     * If any of client, project, company, team or date is null, the list is cleared without
     * querying.
     */
    public void refresh(Company company, Team team, Date date) {

        // query list when parameters are not null
        if (client != null && project != null && company != null && team != null && date != null) {

            // find svf
            Dcr dcr = Dcr.find(client, project, company, team, date);

            // update adapter model
            setDcr(dcr);

        } else {

            // update adapter model
            setDcr(null);
        }

        // refresh view
        view.refresh();
    }

    /**
     * Only company and team are checked. A null date becomes the current time in
     * navigateToSvfActivity, and the null record id opens the screen in create mode.
     */
    public void newSvf(Company company, Team team, Date date) {

        // validate parameters
        if (!validate(company, team)) {
            return;
        }

        navigateToSvfActivity(date, company.getUuid(), team.getUuid(), null);
    }

    public boolean validate(Company company, Team team) {

        if (company == null) {
            showValidationDialog(R.string.svf_list_dialog_new_message_company);
            return false;
        }

        if (team == null) {
            showValidationDialog(R.string.svf_list_dialog_new_message_team);
            return false;
        }

        return true;
    }

    private void showValidationDialog(@StringRes int message) {
        new SimpleActionDialog.Builder(getContext())
                .setMessage(message)
                .setPrimaryAction(R.string.dialog_button_got_it, null)
                .show();
    }

    public int getSvfCount() {
        // Returns 0 before the first refresh has built an adapter.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    public List<DcrVerificationService> getSelectedList() {
        // Depends on setup having run, since the adapter is created by the first refresh.
        return adapter.getAllSelected();
    }

    // multi select

    public boolean isMultiSelectEnabled() {
        return multiSelectEnabled;
    }

    public void setMultiSelectEnabled(boolean multiSelectEnabled) {
        // The field is updated only when the adapter reports the change back through its callback.
        adapter.setMultiSelectEnabled(multiSelectEnabled);
    }

    // navigation

    private void navigateToSvfActivity(Date date, String companyId, String teamId, String svfId) {
        Intent intent = new Intent(getContext(), SvfActivity.class);
        // Falls back to the current time when the record or caller has no date.
        intent.putExtra("EXTRA_DATE",
                (date == null ? new Date() : date).getTime());
        intent.putExtra("EXTRA_COMPANY_ID", companyId);
        intent.putExtra("EXTRA_TEAM_ID", teamId);
        intent.putExtra("EXTRA_SVF_ID", svfId);
        navigate(intent, true);
    }

    @Override
    public void onViewCreated(SvfListView view) {
    }
}
