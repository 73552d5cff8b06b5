/*
 * Drives the screen that creates or edits one DcrVerificationService inside the Dcr found by
 * client, project, company, team and date. setup loads client and project from UserConfiguration,
 * builds the service and area lists, and then applies the record being edited, if any. Picking a
 * service rebuilds the area list, and picking an area rebuilds the service list. Either pick then
 * calls refresh, which looks up the VerificationService for project, area and service and rebuilds
 * the composition list. save checks that a service is chosen, finds or creates the Dcr, creates or
 * updates the record, and writes each composition with the answer taken from its list item before
 * returning to the list screen.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.SvfListActivity;
import br.com.selrelor.controller.adapter.list.ServiceListAdapter;
import br.com.selrelor.controller.adapter.list.SvfCompositionListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.model.AdmVerificationAnswer;
import br.com.selrelor.model.Area;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrVerificationService;
import br.com.selrelor.model.DcrVerificationServiceComposition;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Service;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.model.VerificationComposition;
import br.com.selrelor.model.VerificationService;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.view.SvfView;
import br.com.selrelor.widget.ListDialog;
import br.com.selrelor.widget.SimpleActionDialog;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.adapter.SimpleListAdapter;
import br.com.selrelor.widget.list.item.ServiceListItem;
import br.com.selrelor.widget.list.item.SimpleListItem;
import br.com.selrelor.widget.list.item.SvfCompositionListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SvfController extends BaseController<SvfView> {

    /**
     * Notified by setEdited on every call: with true when the composition adapter reports an edit,
     * and with false whenever a verification service is applied.
     */
    public interface SvfControllerListener {

        void onEdited(boolean edited);
    }

    private SvfControllerListener listener;

    private Client client;

    private Project project;

    private Company company;

    private Team team;

    private Date date;

    private Area area;

    private Service service;

    /**
     * Null while creating; save assigns the newly created record here so its uuid can be written
     * into each composition.
     */
    private DcrVerificationService dcrVerificationService;

    /**
     * The verification whose compositions are listed; set by refresh, or taken from the edited
     * record in setDcrVerificationService.
     */
    private VerificationService verificationService;

    /**
     * Reset to false by every setVerificationService call, so changing service or area discards
     * the edited state.
     */
    private boolean edited = false;

    public SvfController(@NonNull Context context, @NonNull SvfView view) {
        super(context, view);
    }

    /**
     * Both dialogs act only when dismissed with action 2, which clears that selection and rebuilds
     * the dependent list.
     */
    @Override
    public void onViewCreated(SvfView view) {

        // setup area dialog
        view.setOnAreaDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(int selectedAction) {
                if (selectedAction == 2) {
                    setArea(null);
                    // Areas filter the service query, so clearing the area rebuilds the service
                    // list, still keeping the edited record's service listed.
                    updateServiceList(dcrVerificationService);
                    refresh();
                }
            }
        });

        // setup service dialog
        view.setOnServiceDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(int selectedAction) {
                if (selectedAction == 2) {
                    setService(null);
                    // Areas are queried by service, so clearing the service rebuilds the area
                    // list.
                    updateAreaList();
                    refresh();
                }
            }
        });
    }

    /**
     * client, project and company must be set before updateServiceList, because its query uses
     * them. The record is applied last, so its service and area are selected over lists that
     * already contain them.
     */
    public void setup(Company company, Team team, Date date, DcrVerificationService svf) {

        // pre load data
        this.client = UserConfiguration.getClient();
        this.project = UserConfiguration.getProject();
        this.company = company;

        // store params
        this.team = team;
        this.date = date;

        // setup service
        updateServiceList(svf);

        // setup area
        updateAreaList();

        // set to edit
        setDcrVerificationService(svf);
    }

    private void setDcrVerificationService(DcrVerificationService svf) {
        // Assigned before setVerificationService, because updateCompositionList compares against
        // this field to decide whether to load saved compositions.
        this.dcrVerificationService = svf;
        if (svf != null) {
            setVerificationService(svf.getVerificationService());
            setSelectedService(svf.getService());
            setSelectedArea(svf.getArea());
        } else {
            setSelectedService(null);
            setSelectedArea(null);
        }
    }

    // handle verification

    private void setVerificationService(VerificationService verificationService) {

        // update verification model
        this.verificationService = verificationService;

        // update list
        updateCompositionList();

        // reset state
        setEdited(false);
    }

    // handle service

    private void setService(Service service) {
        this.service = service;
    }

    private void setSelectedService(Service service) {
        setSelectedService(service, true);
    }

    private void setSelectedService(Service service, boolean animate) {
        setService(service);
        view.setSelectedService(service, animate);
    }

    /**
     * Called when a list item is picked. Picking the current service again only shows the info. A
     * different service rebuilds the areas first, which may reset the area to null, so that
     * refresh looks up the verification with the area that is still valid.
     */
    private void updateService(Service service) {

        // update when not equals
        if (!Model.equals(this.service, service)) {

            // update service and area list
            setService(service);
            updateAreaList();

            // hide info
            view.setInfoVisible(false);

            // refresh svf
            refresh();

        } else {
            view.setInfoVisible(true);
        }
    }

    // handle area

    private void setArea(Area area) {
        this.area = area;
    }

    private void setSelectedArea(Area area) {
        setSelectedArea(area, true);
    }

    private void setSelectedArea(Area area, boolean animate) {
        setArea(area);
        view.setSelectedArea(area, animate);
    }

    /**
     * Called when an area item is picked; it does nothing if that area is already the current one.
     * Otherwise the edited record is passed so its service stays in the rebuilt service list.
     */
    private void updateArea(Area area) {

        // update when not equals
        if (!Model.equals(this.area, area)) {

            // update area
            setArea(area);

            // update service list
            updateServiceList(dcrVerificationService);

            // refresh svf
            refresh();
        }
    }

    // update adapters

    private void updateServiceList(DcrVerificationService svf) {

        // get services
        List<Service> services = Service.findAllForSvf(client, project, company, area);

        // add current svf service to list
        if (svf != null) {
            Service service = svf.getService();
            if (service != null && !services.contains(service)) {
                services.add(service);
            }
        }

        // create adapter
        ServiceListAdapter adapter = new ServiceListAdapter(getContext(), services, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            protected void onItemSelected(@NonNull ServiceListItem<Service> item,
                                          @NonNull Service model) {
                super.onItemSelected(item, model);
                SvfController.this.updateService(model);
            }
        };

        // set adapter
        view.setServiceAdapter(adapter);

        // update services
        if (this.service != null && adapter.getAll().contains(this.service)) {
            setSelectedService(this.service, false);
        } else {
            setSelectedService(null);
        }
    }

    /**
     * Rebuilds the areas for the current service using the same keep-or-clear rule as
     * updateServiceList. A cleared area sets the area field to null.
     */
    private void updateAreaList() {

        // get areas
        List<Area> areas = Area.findAllForSvf(client, project, service);

        // create adapter
        SimpleListAdapter<Area> adapter = new SimpleListAdapter<Area>(getContext(), areas, ListAdapter.CHOICE_MODE_SINGLE) {

            @Override
            public String getDescription(Area area) {
                return area.getDescription();
            }

            @Override
            protected void onItemSelected(@NonNull SimpleListItem<Area> item,
                                          @NonNull Area model) {
                super.onItemSelected(item, model);
                SvfController.this.updateArea(model);
            }
        };

        // set adapter
        view.setAreaAdapter(adapter);

        // update areas
        if (this.area != null && adapter.getAll().contains(this.area)) {
            setSelectedArea(this.area, false);
        } else {
            setSelectedArea(null);
        }
    }

    /**
     * Rebuilt on each updateCompositionList call; save iterates this exact list and looks up each
     * entry's item in compositionAdapter.
     */
    private List<DcrVerificationServiceComposition> dcrVerificationServiceCompositions;

    /**
     * Read by save to get each composition's radio choice and observation text.
     */
    private SvfCompositionListAdapter compositionAdapter;

    /**
     * In edit mode the saved compositions are loaded while the verification is the saved one;
     * otherwise one unsaved composition is built per verification composition, with a null uuid
     * that later tells save to create it. With neither set, the list is empty.
     */
    private void updateCompositionList() {

        // create list
        dcrVerificationServiceCompositions = new ArrayList<>();

        // check if in edit mode
        if (dcrVerificationService != null && Model.equals(verificationService, dcrVerificationService.getVerificationService())) {

            // add compositions
            dcrVerificationServiceCompositions.addAll(DcrVerificationServiceComposition.findAll(dcrVerificationService));

        } else if (verificationService != null) {

            // create svf from verification service
            List<VerificationComposition> verificationCompositions = new ArrayList<>(VerificationComposition.findAll(verificationService));
            for (VerificationComposition composition : verificationCompositions) {
                DcrVerificationServiceComposition svfComposition = new DcrVerificationServiceComposition();
                svfComposition.setVerificationId(verificationService.getVerificationId());
                svfComposition.setVerificationServiceId(verificationService.getUuid());
                svfComposition.setVerificationCompositionId(composition.getUuid());
                dcrVerificationServiceCompositions.add(svfComposition);
            }
        }

        // create composition list adapter
        compositionAdapter = new SvfCompositionListAdapter(getContext(),
                dcrVerificationServiceCompositions, 0) {

            @Override
            public void onEdited() {
                SvfController.this.setEdited(true);
            }
        };
        view.setAdapter(compositionAdapter);
    }

    /**
     * A lookup needs a project and a service; the area may be null and is passed through. Because
     * setVerificationService rebuilds the composition list, answers entered before a service or
     * area change are dropped.
     */
    private void refresh() {

        // update state
        if (project != null && service != null) {
            setVerificationService(VerificationService.first(project, area, service));
        } else {
            setVerificationService(null);
        }

        // refresh view
        view.refresh();
    }

    // save svf

    public void save() {

        // validate service
        if (!validate()) {
            return;
        }

        // pre load location, if needed
        Location location = null;
        LocationProvider locationProvider = LocationProvider.getInstance();
        if (locationProvider != null) {
            location = locationProvider.getCurrentBestLocation();
        }

        // find the dcr, creating it if needed
        Dcr dcr = Dcr.findOrCreate(client, project, company, team, date, location);

        // create service
        if (dcrVerificationService == null) {
            dcrVerificationService = DcrVerificationService.create(dcr, area, service,
                    verificationService, location);
        } else {
            // an edited record takes the chosen service, area and verification; its saved
            // compositions give way to a new verification's
            if (!Model.equals(verificationService, dcrVerificationService.getVerificationService())) {
                // When the verification changed, the current list holds only new compositions with
                // null uuids, so the saved ones are flagged deleted here and are not rewritten
                // below.
                for (DcrVerificationServiceComposition saved : DcrVerificationServiceComposition.findAll(dcrVerificationService)) {
                    saved.setDeleted(true);
                    saved.save();
                }
            }
            dcrVerificationService.setServiceId(service.getUuid());
            dcrVerificationService.setAreaId(area == null ? null : area.getUuid());
            dcrVerificationService.setVerificationId(verificationService.getVerificationId());
            dcrVerificationService.setVerificationServiceId(verificationService.getUuid());
        }

        // save compositions
        for (DcrVerificationServiceComposition svfComposition : dcrVerificationServiceCompositions) {
            // A null uuid marks a composition built from the verification by updateCompositionList
            // that has never been saved.
            if (svfComposition.getUuid() == null) {

                // generate id
                svfComposition.newUuid();

                // setup info
                svfComposition.setClientId(dcr.getClientId());
                // The keys are copied from the Dcr so the composition matches its parent record.
                svfComposition.setProjectId(dcr.getProjectId());
                svfComposition.setDcrId(dcr.getUuid());
                svfComposition.setCompanyId(dcr.getCompanyId());
                svfComposition.setTeamId(dcr.getTeamId());
                svfComposition.setServiceId(service.getUuid());
                svfComposition.setAreaId(area == null ? null : area.getUuid());
                svfComposition.setDcrVerificationServiceId(dcrVerificationService.getUuid());
                svfComposition.setDate(dcr.getDate());

                // store location
                if (location != null) {
                    // Coordinates are narrowed from double to float when stored.
                    svfComposition.setLatitude((float) location.getLatitude());
                    svfComposition.setLongitude((float) location.getLongitude());
                    svfComposition.setPrecision(location.getAccuracy());
                }

            } else {
                // mark as edited
                svfComposition.setEdited(true);
                svfComposition.setAreaId(area == null ? null : area.getUuid());
            }

            // get updated info
            SvfCompositionListItem<DcrVerificationServiceComposition> item = compositionAdapter.getItem(svfComposition);
            Integer radioGroupCheckedPosition = item.getRadioGroupCheckedPosition();
            int answerCode = 0;
            if (radioGroupCheckedPosition != null) {
                if (radioGroupCheckedPosition == 0) {
                    answerCode = VerificationComposition.Answer.YES.getCode();
                } else if (radioGroupCheckedPosition == 1) {
                    answerCode = VerificationComposition.Answer.NO.getCode();
                } else if (radioGroupCheckedPosition == 2) {
                    answerCode = VerificationComposition.Answer.N_A.getCode();
                }
            }
            AdmVerificationAnswer answer = AdmVerificationAnswer.first(answerCode);
            svfComposition.setAnswerId(answer == null ? null : answer.getUuid());
            svfComposition.setObservation(item.getObservationText());

            // save
            svfComposition.save();
        }

        // save entities
        dcrVerificationService.save();
        dcr.save();

        // close
        navigateToSvfListActivity();
    }

    /**
     * Only a chosen service is required; the area may be null. A dialog explains the failure and
     * save stops.
     */
    private boolean validate() {
        if (service == null) {
            new SimpleActionDialog.Builder(getContext())
                    .setMessage(R.string.svf_dialog_save_message)
                    .setPrimaryAction(R.string.dialog_button_got_it, null)
                    .show();
            return false;
        }
        return true;
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * Notifies the listener even when the value does not change.
     */
    public void setEdited(boolean edited) {
        this.edited = edited;
        if (listener != null) {
            listener.onEdited(edited);
        }
    }

    public void setSvfControllerListener(SvfControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the date, company and team used by this screen, so the list reopens on the same Dcr.
     * Each extra is null when its value is missing.
     */
    public void navigateToSvfListActivity() {
        Intent intent = new Intent(getContext(), SvfListActivity.class);
        intent.putExtra("EXTRA_DATE", date != null ? date.getTime() : null);
        intent.putExtra("EXTRA_COMPANY_ID", company != null ? company.getUuid() : null);
        intent.putExtra("EXTRA_TEAM_ID", team != null ? team.getUuid() : null);
        navigate(intent, true);
    }
}
