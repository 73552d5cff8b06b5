package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.ProductionActivity;
import br.com.selrelor.controller.adapter.list.ProductionListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrProduction;
import br.com.selrelor.model.Planning;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.view.ProductionListView;
import br.com.selrelor.widget.SimpleActionDialog;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.ProductionListItem;

import com.mikepenz.fastadapter.IAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Presents the production list for one company, team and date: planning entries first, then
 * productions saved in the matching dcr. A new adapter replaces the old one on every refresh, and
 * the multi select flag is kept in step by the adapter callback, not set directly.
 */
public class ProductionListController extends BaseController<ProductionListView> {

    /* The production adapter. */
    private ProductionListAdapter adapter;

    /* The client and project associated with this view. */
    private Client client;
    private Project project;

    /* The company, team and date associated with the active dcr. */
    private Company company;
    private Team team;
    private Date date;

    /* The dcr associated with the active data. */
    private Dcr dcr;

    /* The page listener. */
    private ProductionListControllerListener listener;

    /* The {@link DcrProduction} list multi select enabled flag. */
    private boolean multiSelectEnabled = false;

    /**
     * Initializes with the given parameters.
     *
     * @param context the {@link Context} to use.
     * @param view the {@link ProductionListView} to use.
     */
    public ProductionListController(@NonNull Context context, @NonNull final ProductionListView view) {
        super(context, view);
    }

    /**
     * Sets up the controller.
     *
     * @param company the current company.
     * @param team the current team.
     * @param date the current date.
     * @param listener the {@link ProductionListControllerListener} to use.
     */
    public void setup(Company company, Team team, Date date, ProductionListControllerListener listener) {
        this.listener = listener;
        // Client and project are read once here; later refresh calls reuse them, so a change of
        // user configuration takes effect only after setup runs again.
        client = UserConfiguration.getClient();
        project = UserConfiguration.getProject();
        refresh(company, team, date);
    }

    /**
     * @return the dcr setup in this page.
     */
    public Dcr getDcr() {
        return this.dcr;
    }

    /**
     * Sets the given dcr and updates the views.
     *
     * @param dcr the new dcr.
     */
    private void setDcr(Dcr dcr) {
        // The adapter is rebuilt before multi select is turned off, so setMultiSelectEnabled acts
        // on the new adapter; the reverse order would fail with a null adapter on the first call.
        this.dcr = dcr;
        updateProductionList();
        setMultiSelectEnabled(false);
    }

    /**
     * Updates the contents of the production list view.
     */
    private void updateProductionList() {
        List<DcrProduction> list = new ArrayList<>();
        // Planning entries need only the project, company, team and date, so they still show when
        // no dcr exists yet; the dcr is passed through and may be null here.
        if (this.project != null && this.company != null && this.team != null && this.date != null) {
            list.addAll(Planning.findAll(this.project, this.dcr, this.company, this.team, this.date));
        }
        if (this.dcr != null) {
            // Items from planning and from the dcr are appended into one list with no duplicate
            // check, so the count reported below is the sum of both.
            list.addAll(DcrProduction.findAll(this.dcr));
        }

        this.adapter = new ProductionListAdapter(getContext(), list, ListAdapter.CHOICE_MODE_COMPOSITE) {
            @Override
            protected boolean onItemPreClick(@NonNull IAdapter<ProductionListItem<DcrProduction>> adapter, @NonNull ProductionListItem<DcrProduction> item, @Nullable View view, @NonNull final DcrProduction object, int position) {
                // Navigate to production page if in single select mode.
                if (!ProductionListController.this.isMultiSelectEnabled()) {
                    // A Planning item is sent on with the planning flag set, so the production
                    // page can tell a planned entry from a saved production with the same uuid
                    // field.
                    ProductionListController.this.navigateToProductionActivity(object.getDate(), object.getCompanyId(), object.getTeamId(), object.getUuid(), object instanceof Planning);
                }

                // The base handling still runs after navigation, so selection state changes even
                // when the page is opened.
                return super.onItemPreClick(adapter, item, view, object, position);
            }

            @Override
            public void onMultiSelectEnabledChange(boolean value) {
                super.onMultiSelectEnabledChange(value);

                // Save enabled value and notify listener.
                ProductionListController.this.multiSelectEnabled = value;
                if (ProductionListController.this.listener != null) {
                    ProductionListController.this.listener.onMultiSelectEnabledChange(value);
                }
            }
        };

        // Set new adapter in the view.
        this.view.setAdapter(this.adapter);

        // Notify page listener of an update and count of the shown production results.
        if (this.listener != null) {
            // The count is taken from the built list, which equals the adapter item count at this
            // point.
            this.listener.onProductionListUpdated(list.size());
        }
    }

    /**
     * Refreshes the controller for the given parameters.
     *
     * @param company the new company.
     * @param team the new team.
     * @param date the new date.
     */
    public void refresh(Company company, Team team, Date date) {
        // Save parameters.
        this.company = company;
        this.team = team;
        this.date = date;

        // Refresh the dcr.
        if (this.client != null && this.project != null && this.company != null && this.team != null && this.date != null) {
            setDcr(Dcr.find(this.client, this.project, this.company, this.team, this.date));
        } else {
            // With no dcr, planning entries can still appear when project, company, team and date
            // are all set.
            setDcr(null);
        }

        // Refresh the view.
        this.view.refresh();
    }

    /**
     * New production click listener. If the given parameters are valid, navigates to the
     * production page with a null uuid parameter, representing a new production.
     *
     * @param company the selected company.
     * @param team the selected team.
     * @param date the selected date.
     */
    public void newProduction(Company company, Team team, Date date) {
        // The date is not checked; a null date becomes the current time when the intent is built.
        if (validate(company, team)) {
            navigateToProductionActivity(date, company.getUuid(), team.getUuid(), null, false);
        }
    }

    /**
     * Validates the current form and notifies the user of any problem.
     *
     * @return true if the given parameters are considered valid, false otherwise.
     */
    private boolean validate(Company company, Team team) {
        // Zero means no problem found; the company check runs first, so only one message is shown,
        // even when both are missing.
        int messageResId = 0;
        if (company == null) {
            messageResId = R.string.production_list_dialog_new_message_company;
        } else if (team == null) {
            messageResId = R.string.production_list_dialog_new_message_team;
        }

        if (messageResId != 0) {
            showValidationDialog(messageResId);
            return false;
        }

        return true;
    }

    /**
     * Shows a simple dialog with the given message.
     *
     * @param messageResId the message to display on the dialog.
     */
    private void showValidationDialog(@StringRes int messageResId) {
        new SimpleActionDialog.Builder(getContext())
                            .setMessage(messageResId)
                            .setPrimaryAction(R.string.production_list_dialog_new_button_primary, null)
                            .show();
    }

    /**
     * @return the amount of production items present.
     */
    public int getProductionCount() {
        // Zero before setup has built the first adapter.
        return this.adapter == null ? 0 : this.adapter.getItemCount();
    }

    /**
     * @return the current selected production list.
     */
    public List<DcrProduction> getSelectedList() {
        // Needs an adapter, so call only after setup or refresh.
        return this.adapter.getAllSelected();
    }

    /**
     * Get whether multi select mode is enabled.
     * @return true if enabled, false otherwise.
     */
    public boolean isMultiSelectEnabled() {
        return this.multiSelectEnabled;
    }

    /**
     * Enables or disables multi select mode.
     * @param value true to enable, false to disable.
     */
    public void setMultiSelectEnabled(boolean value) {
        // Needs an adapter, so call only after setup or refresh; the stored flag updates only
        // through the adapter callback.
        this.adapter.setMultiSelectEnabled(value);
    }

    /**
     * Navigates to the production page with the given parameters.
     *
     * @param date the desired date. Null means the current date.
     * @param companyId the desired company uuid.
     * @param teamId the desired team uuid.
     * @param productionId the desired productionId. Can be null to represent a new production.
     * @param planning indicates that this production comes from planning
     */
    private void navigateToProductionActivity(Date date, String companyId, String teamId, String productionId, boolean planning) {
        // Create new intent.
        Intent intent = new Intent(getContext(), ProductionActivity.class);
        // The date is passed as epoch milliseconds, not as a Date object.
        intent.putExtra("EXTRA_DATE", (date == null ? new Date() : date).getTime());
        intent.putExtra("EXTRA_COMPANY_ID", companyId);
        intent.putExtra("EXTRA_TEAM_ID", teamId);
        // A null production id stands for a new production.
        intent.putExtra("EXTRA_PRODUCTION_ID", productionId);
        intent.putExtra("EXTRA_PLANNING", planning);

        // Navigate to the required activity.
        navigate(intent, true);
    }

    @Override
    public void onViewCreated(ProductionListView view) {
    }

    /* --------------------------------------------------------------------------------------------
     * Listener interfaces.
     * -------------------------------------------------------------------------------------------- */

    /**
     * Defines a controller listener.
     */
    public interface ProductionListControllerListener {

        /**
         * Called when the production list is updated.
         *
         * @param productionCount the amount of production list items present.
         */
        void onProductionListUpdated(int productionCount);

        /**
         * Called when the multi selection mode is changed.
         *
         * @param value true if multi selection mode is enabled. False otherwise.
         */
        void onMultiSelectEnabledChange(boolean value);
    }
}
