/*
 * Abstract presenter for editing one kind of factual record attached to a DCR; subclasses supply
 * the record type F, the catalog model M and the project link P through the abstract finders and
 * factories. setup stores the client and project, then refresh looks up the DCR for the company,
 * team and date. setDcr notifies the listener and rebuilds both the factual list and the dialog of
 * models not yet linked to the project. Choosing models in the dialog saves a project link and
 * adds a zero-quantity row; save writes the rows to the DCR found or created for the current
 * selection.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import br.com.selrelor.controller.adapter.list.FactualListAdapter;
import br.com.selrelor.controller.adapter.list.FactualModelListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrFactual;
import br.com.selrelor.model.DcrFactualModel;
import br.com.selrelor.model.DcrFactualModelProject;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.view.FactualView;
import br.com.selrelor.widget.NumberPicker;
import br.com.selrelor.widget.list.adapter.ListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class FactualController<F extends DcrFactual,
        M extends DcrFactualModel,
        P extends DcrFactualModelProject>
        extends BaseController<FactualView>
        implements FactualView.FactualViewListener {

    private Client client;
    private Project project;
    private Company company;
    private Team team;
    private Date date;

    /**
     * DCR matching the current selection, or null when none exists or a selection field is
     * missing.
     */
    private Dcr dcr;

    private FactualListAdapter<F> factualListAdapter;
    private FactualModelListAdapter<M> dialogListAdapter;

    /**
     * enabled switches the list between editable rows for the project's models and read-only rows
     * of the existing DCR. edited becomes true once a number is picked and is reset on each list
     * rebuild.
     */
    private boolean enabled = false;
    private boolean edited = false;

    private FactualControllerListener listener;

    public FactualController(@NonNull Context context,
                             @NonNull FactualView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(FactualView view) {
        view.setFactualViewListener(this);
    }

    public void setup(Company company,
                      Team team,
                      Date date) {

        client = UserConfiguration.getClient();
        project = UserConfiguration.getProject();

        refresh(company, team, date);

    }

    public Dcr getDcr() {
        return dcr;
    }

    /**
     * The listener hears about the new DCR before the list is rebuilt; updateList then resets
     * edited to false, which is reported too.
     */
    private void setDcr(Dcr dcr) {
        this.dcr = dcr;

        if (listener != null) {
            listener.onDcrUpdated(dcr);
        }

        updateList();

    }

    private void updateList() {

        setEdited(false);

        List<F> list = new ArrayList<>();

        // When enabled, rows come from findAll with the client, project and DCR, which may be
        // null. When disabled, only the DCR's own records are shown, and none without a DCR.
        if (enabled) {
            list.addAll(findAll(client, project, dcr));
        } else {
            if (dcr != null) {
                list.addAll(findAll(dcr));
            }
        }

        factualListAdapter = new FactualListAdapter<F>(getContext(),
                                                       list,
                                                       ListAdapter.CHOICE_MODE_NULL,
                                                       enabled) {

            @Override
            protected void onNumberPicked(NumberPicker numberPicker, String oldValue) {
                setEdited(true);
            }

        };

        view.setAdapter(factualListAdapter);

        updateDialogList();

    }

    private void updateDialogList() {

        ArrayList<M> list = new ArrayList<>
                (findAllModelsNotInProject(client, project, dcr));

        dialogListAdapter = new FactualModelListAdapter<>(getContext(),
                                                          list,
                                                          ListAdapter.CHOICE_MODE_MULTIPLE);

        view.setListDialogAdapter(dialogListAdapter);

    }

    /**
     * For each chosen model, the abstract createProject(M) builds the link, and the private
     * overload assigns a uuid, client and project ids, marks it local and saves it at once. The
     * new factual row starts at quantity 0. The dialog is rebuilt afterwards so linked models drop
     * out.
     */
    private void updateProjectList() {

        List<M> list = dialogListAdapter.getAllSelected();

        for (M model : list) {

            P projectLink = createProject(model);
            createProject(projectLink);

            F factual = createFactual(model);
            factual.setQuantity(0f);

            factualListAdapter.add(factual, true);

        }

        updateDialogList();

    }

    private P createProject(P projectLink) {

        projectLink.newUuid();
        projectLink.setClientId(client.getUuid());
        projectLink.setProjectId(project.getUuid());
        projectLink.setLocal(true);
        projectLink.save();

        return projectLink;

    }

    public void refresh(Company company,
                        Team team,
                        Date date) {

        // The values are stored even when the lookup is skipped, so setEnabled and save reuse
        // them.
        this.company = company;
        this.team = team;
        this.date = date;

        if (client != null
                && project != null
                && company != null
                && team != null
                && date != null) {

            setDcr(Dcr.find(client, project, this.company, this.team, this.date));

        } else {
            setDcr(null);
        }

        view.refresh();

    }

    public void save() {

        // Relies on setup and refresh having run, since it reads factualListAdapter and the
        // client, project, company and team uuids.
        LocationProvider locationProvider = LocationProvider.getInstance();
        Location location = null;

        if (locationProvider != null) {
            location = locationProvider.getCurrentBestLocation();
        }

        Dcr localDcr = Dcr.findOrCreate(client, project, company, team, date, location);

        for (F factual : factualListAdapter.getAll()) {

            // A row with a uuid is written only when its quantity differs from the stored copy: a
            // change to 0 flags it deleted, and any other change flags it edited. A row without a
            // uuid is new and is saved only with a nonzero quantity. A model added from the dialog
            // and left at 0 therefore keeps its saved project link but creates no factual record.
            if (factual.getUuid() != null) {
                F database = find(factual.getUuid());

                if (database != null) {
                    if (!database.getQuantity().equals(factual.getQuantity())) {
                        if (factual.getQuantity() == 0f) {
                            factual.setDeleted(true);
                        } else {
                            factual.setEdited(true);
                        }
                        factual.save();
                    }
                }

            } else {
                if (factual.getQuantity() != 0f) {

                    factual.newUuid();
                    factual.setClientId(client.getUuid());
                    factual.setProjectId(project.getUuid());
                    factual.setDcrId(localDcr.getUuid());
                    factual.setCompanyId(company.getUuid());
                    factual.setTeamId(team.getUuid());
                    // The date comes from the found-or-created DCR, not from the date field.
                    factual.setDate(localDcr.getDate());

                    // Position fields stay unset when there is no provider or no location.
                    if (location != null) {
                        factual.setLatitude((float) location.getLatitude());
                        factual.setLongitude((float) location.getLongitude());
                        factual.setPrecision(location.getAccuracy());
                    }

                    factual.save();

                }
            }

        }

        localDcr.save();

    }

    public void showDialog() {
        view.showListAdapter();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Re-running refresh rebuilds the list in the new mode with the stored selection.
        this.enabled = enabled;
        refresh(company, team, date);
    }

    public boolean isEdited() {
        return edited;
    }

    private void setEdited(boolean edited) {
        this.edited = edited;

        if (listener != null) {
            listener.onEdited(edited);
        }

    }

    public void setFactualControllerListener(FactualControllerListener listener) {
        this.listener = listener;
    }

    protected abstract F find(String uuid);

    protected abstract List<F> findAll(Dcr dcr);

    protected abstract List<F> findAll(Client client, Project project, Dcr dcr);

    protected abstract List<M> findAllModels(Client client, Project project);

    protected abstract List<M> findAllModelsNotInProject(Client client, Project project, Dcr dcr);

    protected abstract F createFactual(M model);

    protected abstract P createProject(M model);

    public interface FactualControllerListener {

        void onEdited(boolean edited);

        void onDcrUpdated(Dcr dcr);
    }

    @Override
    public void onDoneClick() {
        updateProjectList();
    }

}
