/*
 * Drives a form that creates or edits one interference record attached to a daily record (Dcr).
 * setup reads the client and project from UserConfiguration and runs SetupTask. SetupTask loads
 * the category, subcategory, type, service and area lists off the main thread, then fills the
 * view, restoring the stored choices when an existing record is given. The category, subcategory
 * and type pickers cascade: a new category rebuilds and clears the subcategory and type lists, and
 * a new subcategory rebuilds and clears the type list. save checks those three choices, then
 * writes the record with its times, notes, service and area links and photo attachments, and opens
 * the interference list screen.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.InterferenceListActivity;
import br.com.selrelor.controller.adapter.list.ServiceListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.controller.util.DateFormatter;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.model.Area;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrInterference;
import br.com.selrelor.model.DcrInterferenceArea;
import br.com.selrelor.model.DcrInterferenceAttachment;
import br.com.selrelor.model.DcrInterferenceService;
import br.com.selrelor.model.Interference;
import br.com.selrelor.model.InterferenceCategory;
import br.com.selrelor.model.InterferenceSubcategory;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Service;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.util.DateHelper;
import br.com.selrelor.view.InterferenceView;
import br.com.selrelor.widget.ProgressDialog;
import br.com.selrelor.widget.SimpleActionDialog;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.adapter.SimpleListAdapter;
import br.com.selrelor.widget.list.item.SimpleListItem;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The controller is the view's listener, so onEdited, onServiceDoneClick and onAreaDoneClick from
 * the view land here and update the edited flag and the current selections.
 */
public class InterferenceController extends BaseController<InterferenceView> implements InterferenceView.InterferenceViewListener {
    private Client client;
    private Project project;
    private Company company;

    /**
     * Current service and area selections. For an existing record, save removes from these lists
     * each entry that already has a link row, so after a save they hold only the entries that
     * needed new rows.
     */
    private List<Service> services;
    private List<Area> areas;

    /**
     * Unsaved-changes flag. It is changed only through setEdited, which also informs the listener.
     */
    private boolean edited = false;

    private ProgressDialog progressDialog ;

    /**
     * Record being edited; null means save creates a new one. SetupTask's constructor sets it
     * before the background work starts.
     */
    private DcrInterference interference;
    /**
     * Link rows loaded by SetupTask, and only when an existing record was given. save reads them
     * only in that same case, to decide which links to flag deleted.
     */
    private List<DcrInterferenceService> interferenceServices;
    private List<DcrInterferenceArea> interferenceAreas;
    /**
     * Current picker choices. validate requires all three before save reads their uuids.
     */
    private InterferenceCategory category;
    private InterferenceSubcategory subcategory;
    private Interference type;

    /**
     * Kept so the done callbacks can read the multi-selection. Each is replaced whenever its list
     * is rebuilt.
     */
    private SimpleListAdapter<Area> areaAdapter;

    private ServiceListAdapter serviceAdapter;

    private InterferenceControllerListener listener;

    public InterferenceController(@NonNull Context context, @NonNull InterferenceView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(InterferenceView view) {
        // SetupTask shows this dialog in onPreExecute, so setup must run only after the view has
        // been created.
        progressDialog = new ProgressDialog(getContext());
        view.setInterferenceViewListener(this);
    }

    /**
     * client and project are stored before the task starts because doInBackground reads them from
     * the controller. company also limits the service query.
     */
    public void setup(Company company, DcrInterference interference) {
        client = UserConfiguration.getClient();
        project = UserConfiguration.getProject();

        this.company = company;
        new SetupTask(this, interference).execute();
    }

    private void setInterference(DcrInterference interference) {
        this.interference = interference;
    }

    private void setCategory(InterferenceCategory category) {
        this.category = category;
    }

    /**
     * The setSelected variants also push the choice into the view, for changes made by code. The
     * plain setters only store the value.
     */
    private void setSelectedCategory(InterferenceCategory category) {
        setCategory(category);
        view.setSelectedCategory(category);
    }

    /**
     * Called when the user picks a category; picking the same one (by Model.equals) does nothing.
     * A new category rebuilds the subcategory list, which clears the subcategory. It then rebuilds
     * the type list, which is empty with no subcategory and clears the type. Example: switching
     * category after choosing a type leaves both subcategory and type null, so validate blocks
     * saving until they are picked again.
     */
    private void updateCategory(InterferenceCategory category) {
        if( !Model.equals(this.category, category) ) {
            setCategory(category);
            updateSubcategoryList();
            updateTypeList();
        }
    }

    private void setSubcategory(InterferenceSubcategory subcategory) {
        this.subcategory = subcategory;
    }

    private void setSelectedSubcategory(InterferenceSubcategory subcategory) {
        setSubcategory(subcategory);
        view.setSelectedSubcategory(subcategory);
    }

    /**
     * A different subcategory rebuilds the type list and so clears the chosen type. The category
     * stays as it is.
     */
    private void updateSubcategory(InterferenceSubcategory subcategory) {
        if( !Model.equals(this.subcategory, subcategory) ) {
            setSubcategory(subcategory);
            updateTypeList();
        }
    }

    private void setType(Interference type) {
        this.type = type;
    }

    private void setSelectedType(Interference type) {
        setType(type);
        view.setSelectedInterference(type);
    }

    /**
     * Type has no dependent list, so a change only stores the pick.
     */
    private void updateType(Interference type) {
        if( !Model.equals(this.type, type) ) {
            setType(type);
        }
    }

    private void setServices(List<Service> services) {
        this.services = services;
    }

    private void setSelectedServices(List<Service> services) {
        setServices(services);
        view.setSelectedServices(services, true);
    }

    /**
     * The list is kept only when both sides are non-null and equal; otherwise it is replaced.
     * Passing null therefore clears the selection.
     */
    private void updateServices(List<Service> services) {
        if( this.services == null || services == null || !this.services.equals(services) ) {
            setServices(services);
        }
    }

    private void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    private void setSelectedAreas(List<Area> areas) {
        setAreas(areas);
        view.setSelectedAreas(areas, true);
    }

    /**
     * Same replacement rule as updateServices, applied to areas.
     */
    private void updateAreas(List<Area> areas) {
        if( this.areas == null || areas == null || !this.areas.equals(areas) ) {
            setAreas(areas);
        }
    }

    private void updateCategoryList() {
        List<InterferenceCategory> categories = new ArrayList<>();
        if( client != null ) {
            categories.addAll(InterferenceCategory.findAll(client));
        }
        updateCategoryList(categories);
    }

    /**
     * Unlike the subcategory and type lists, rebuilding the category list does not clear the
     * current category. Each pick marks the form edited before running the cascade.
     */
    private void updateCategoryList(List<InterferenceCategory> categories) {
        SimpleListAdapter<InterferenceCategory> adapter = new SimpleListAdapter<InterferenceCategory>(getContext(), categories, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            public String getDescription(InterferenceCategory category) {
                return category.getDescription();
            }

            @Override
            protected void onItemSelected(@NonNull SimpleListItem<InterferenceCategory> item, @NonNull InterferenceCategory category) {
                super.onItemSelected(item, category);
                setEdited(true);
                updateCategory(category);
            }
        };
        view.setCategoryAdapter(adapter);
    }

    /**
     * Subcategories are queried only when both client and category are set; otherwise the view
     * gets an empty list.
     */
    private void updateSubcategoryList() {
        List<InterferenceSubcategory> subcategories = new ArrayList<>();

        if( client != null && category != null ) {
            subcategories = InterferenceSubcategory.findAll(client, category);
        }

        updateSubcategoryList(subcategories);
    }

    private void updateSubcategoryList(List<InterferenceSubcategory> subcategories) {
        SimpleListAdapter<InterferenceSubcategory> adapter = new SimpleListAdapter<InterferenceSubcategory>(getContext(), subcategories, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            public String getDescription(InterferenceSubcategory subcategory) {
                return subcategory.getDescription();
            }

            @Override
            protected void onItemSelected(@NonNull SimpleListItem<InterferenceSubcategory> item, @NonNull InterferenceSubcategory subcategory) {
                super.onItemSelected(item, subcategory);
                setEdited(true);
                updateSubcategory(subcategory);
            }
        };
        view.setSubcategoryAdapter(adapter);
        // Every new subcategory list drops the previous choice, which may belong to another
        // category.
        setSelectedSubcategory(null);
    }

    private void updateTypeList() {
        List<Interference> interferences = new ArrayList<>();

        // Types need client, category and subcategory. If any of them is null, the list stays
        // empty.
        if( client != null && category != null && subcategory != null ) {
            interferences = Interference.findAll(client, category, subcategory);
        }

        updateTypeList(interferences);
    }

    private void updateTypeList(List<Interference> interferences) {
        SimpleListAdapter<Interference> adapter = new SimpleListAdapter<Interference>(getContext(), interferences, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            public String getDescription(Interference interference) {
                return interference.getDescription();
            }

            @Override
            protected void onItemSelected(@NonNull SimpleListItem<Interference> item, @NonNull Interference interference) {
                super.onItemSelected(item, interference);
                setEdited(true);
                updateType(interference);
            }
        };
        view.setInterferenceAdapter(adapter);
        // Every new type list drops the previous choice, the same way as for subcategories.
        setSelectedType(null);
    }

    private void updateServiceList(List<Service> services) {
        User user = User.getLoggedUser();

        List<Service> allowedServices = new ArrayList<>();

        if( user != null && client != null && project != null ) {
            allowedServices.addAll(Service.findAll(client, project, company));
        }

        updateServiceList(allowedServices, services);
    }

    /**
     * Selected services missing from the allowed list are appended to it in place, so a stored
     * link stays visible and selectable even if the query did not return its service. contains
     * relies on Service equality. Example: allowed [A, B] with selected [C, A] becomes [A, B, C].
     */
    private void updateServiceList(List<Service> allowedServices, List<Service> selectedServices) {
        if( selectedServices != null && !selectedServices.isEmpty() ) {
            for(Service selectedService : selectedServices) {
                if( !allowedServices.contains(selectedService) ) {
                    allowedServices.add(selectedService);
                }
            }
        }

        serviceAdapter = new ServiceListAdapter(getContext(), allowedServices, ListAdapter.CHOICE_MODE_MULTIPLE);

        view.setServiceAdapter(serviceAdapter);
        // The selection is cleared after the adapter is replaced. SetupTask then calls
        // setSelectedServices with the stored links, so that call must come after this one.
        setSelectedServices(null);
    }

    private void updateAreaList() {
        List<Area> allowedAreas = new ArrayList<>();

        if( client != null && project != null ) {
            allowedAreas.addAll(Area.findAll(client, project));
        }

        updateAreaList(allowedAreas);
    }

    private void updateAreaList(List<Area> areas) {
        // Area items do not override onItemSelected. The area selection is read from the adapter
        // only when the view reports onAreaDoneClick.
        areaAdapter = new SimpleListAdapter<Area>(getContext(), areas, ListAdapter.CHOICE_MODE_MULTIPLE) {
            @Override
            public String getDescription(Area area) {
                return area.getDescription();
            }
        };

        view.setAreaAdapter(areaAdapter);
        // Like the service list, a rebuilt area list starts with no selection.
        setSelectedAreas(null);
    }

    /**
     * If category, subcategory or type is missing, a dialog is shown and nothing is written.
     * Otherwise the method finds or creates the Dcr for company, team and date and fills the
     * interference from it and from the view. It then reconciles the service, area and attachment
     * rows, saves the interference and the Dcr, and navigates away. The location is optional: with
     * no provider or no fix it is null and no coordinates are written.
     */
    public void save(Company company, Team team, Date date) {
        if( !validate() ) {
            return;
        }

        LocationProvider locationProvider = LocationProvider.getInstance();
        Location location = (locationProvider != null ? locationProvider.getCurrentBestLocation() : null);

        // The Dcr supplies the client, project, company, team ids and date written onto the
        // interference below, so those fields come from the Dcr rather than from the parameters.
        Dcr dcr = Dcr.findOrCreate(client, project, company, team, date, location);

        boolean newInterference = false;
        // A new record gets a fresh uuid and the save-time location. An existing record keeps its
        // first coordinates and is flagged as edited.
        if( interference == null ) {
            interference = new DcrInterference();
            interference.newUuid();

            if( location != null ) {
                // Coordinates are narrowed from double to float, here and for new attachments.
                interference.setLatitude((float) location.getLatitude());
                interference.setLongitude((float) location.getLongitude());
                interference.setPrecision(location.getAccuracy());
            }

            newInterference = true;
        }
        else {
            interference.setEdited(true);
        }

        interference.setClientId(dcr.getClientId());
        interference.setProjectId(dcr.getProjectId());
        interference.setDcrId(dcr.getUuid());
        interference.setCompanyId(dcr.getCompanyId());
        interference.setTeamId(dcr.getTeamId());
        interference.setInterferenceCategoryId(category.getUuid());
        interference.setInterferenceSubcategoryId(subcategory.getUuid());
        interference.setInterferenceId(type.getUuid());
        interference.setDate(dcr.getDate());

        boolean idle = view.isIdle();
        interference.setIdle(idle);

        // Times are typed as HH:mm text and anchored to the Dcr date with its time part removed.
        Date day = DateHelper.stripOfTime(dcr.getDate());

        String initalTimeText = view.getInitialTimeText();
        // Null text gives a null time, so either end of the period may be left unset.
        Date initalTime = (initalTimeText != null ? DateFormatter.parse(initalTimeText, "HH:mm") : null);
        String finalTimeText = view.getFinalTimeText();
        Date finalTime = (finalTimeText != null ? DateFormatter.parse(finalTimeText, "HH:mm") : null);

        // initialTime is built before day may move forward below, so only the final time can land
        // on the next day.
        Date initialTime = (initalTime != null ? DateHelper.addTimeToDate(day, initalTime) : null);
        Date finalDateTime = null;

        if( finalTime != null ) {
            // A final time before the initial time means the period ends on the next day
            if( initalTime != null && initalTime.after(finalTime) ) {
                // Example: initial 22:00 and final 02:00 on day D give D 22:00 and D+1 02:00.
                // Equal times stay on D because after is strict. With no initial time, the final
                // time always stays on D.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(day);
                calendar.add(Calendar.DATE, 1);
                day = calendar.getTime();
            }

            finalDateTime = DateHelper.addTimeToDate(day, finalTime);
        }

        interference.setInitialTime(initialTime);
        interference.setFinalTime(finalDateTime);

        String observation = view.getNotesText();
        // getNotesText must not return null because isEmpty is called on it. Empty notes are
        // stored as null.
        interference.setObservation(!observation.isEmpty() ? observation : null);


        // For each stored link of an existing record, a service that is still selected is removed
        // from the selection so it is not inserted again below. A deselected service's link is
        // flagged deleted and saved, not removed. Example: links A and B with selection B and C
        // flag A deleted and leave only C to insert. With services null, every stored link is
        // flagged.
        if( !newInterference ) {
            for(DcrInterferenceService interferenceService : interferenceServices) {
                Service service = interferenceService.getService();
                if( services != null && services.contains(service) ) {
                    services.remove(service);
                }
                else {
                    interferenceService.setDeleted(true);
                    interferenceService.save();
                }
            }

            // Same reconciliation for areas; with areas null, every stored area link is flagged
            // deleted.
            for(DcrInterferenceArea interferenceArea : interferenceAreas) {
                Area area = interferenceArea.getArea();
                if( areas != null && areas.contains(area) ) {
                    areas.remove(area);
                }
                else {
                    interferenceArea.setDeleted(true);
                    interferenceArea.save();
                }
            }
        }

        // Whatever remains in the selection gets a new link row tied to the interference uuid. For
        // a new record, that means every selected service.
        if( services != null ) {
            for(Service service : services) {
                DcrInterferenceService interferenceService = new DcrInterferenceService();
                interferenceService.newUuid();
                interferenceService.setClientId(interference.getClientId());
                interferenceService.setInterferenceId(interference.getUuid());
                interferenceService.setServiceId(service.getUuid());
                interferenceService.save();
            }
        }

        if( areas != null ) {
            for(Area area : areas) {
                DcrInterferenceArea interferenceArea = new DcrInterferenceArea();
                interferenceArea.newUuid();
                interferenceArea.setClientId(interference.getClientId());
                interferenceArea.setInterferenceId(interference.getUuid());
                interferenceArea.setAreaId(area.getUuid());
                interferenceArea.save();
            }
        }

        // Photos are matched to stored rows only by their directory string.
        List<String> attachments = view.getPhotos();
        // The empty-photo branch below is handled entirely by deleteMedia.
        List<DcrInterferenceAttachment> interferenceAttachments = DcrInterferenceAttachment.findAll(interference);

        // With no photos left, every attachment row for this interference is removed, except rows
        // already synchronized, which are kept as deleted flags like in the branch below.
        if( attachments.isEmpty() ) {
            interference.deleteMedia();
        }
        else {
            // Rows already flagged deleted are skipped. A row whose directory is no longer among
            // the photos is deleted outright if it has no sync date; otherwise it is kept and
            // flagged deleted.
            for(DcrInterferenceAttachment interferenceAttachment : interferenceAttachments) {
                if( !interferenceAttachment.isDeleted() && !attachments.contains(interferenceAttachment.getDirectory()) ) {
                    if( interferenceAttachment.getSyncDate() == null ) {
                        interferenceAttachment.delete();
                    }
                    else {
                        interferenceAttachment.setDeleted(true);
                        SugarRecord.save(interferenceAttachment);
                    }
                }
            }

            for(String attachment : attachments) {
                // A new row is created only for a directory with no existing row; existing rows
                // are left as they are. New rows carry the interference uuid as both model id and
                // interference id and start unsynchronized. client must be non-null here.
                DcrInterferenceAttachment interferenceAttachment = DcrInterferenceAttachment.findByDirectory(interference, attachment);
                if( interferenceAttachment == null ) {
                    interferenceAttachment = new DcrInterferenceAttachment();
                    interferenceAttachment.newUuid();
                    interferenceAttachment.setClientId(client.getUuid());
                    interferenceAttachment.setModelId(interference.getUuid());
                    interferenceAttachment.setInterferenceId(interference.getUuid());
                    interferenceAttachment.setDirectory(attachment);
                    interferenceAttachment.setSynchronized(false);

                    if( location != null ) {
                        interferenceAttachment.setLatitude((float) location.getLatitude());
                        interferenceAttachment.setLongitude((float) location.getLongitude());
                        interferenceAttachment.setPrecision(location.getAccuracy());
                    }

                    interferenceAttachment.save();
                }
            }
        }

        // The interference and the Dcr are saved after all child rows. Navigation uses the
        // caller's company, team and date, not the Dcr's.
        interference.save();
        dcr.save();

        navigateToInterferenceListActivity(company, team, date);
    }

    /**
     * Category, subcategory and type are checked in that order, and only the first missing one is
     * reported.
     */
    private boolean validate() {
        boolean valid = false;
        if( category == null ) {
            showValidationDialog(R.string.interference_dialog_save_message_category);
        }
        else if( subcategory == null ) {
            showValidationDialog(R.string.interference_dialog_save_message_subcategory);
        }
        else if( type == null ) {
            showValidationDialog(R.string.interference_dialog_save_message_interference);
        }
        else {
            valid = true;
        }
        return valid;
    }

    /**
     * One-button dialog with no action that only informs the user. Its button label reuses a
     * production dialog string.
     */
    private void showValidationDialog(@StringRes int message) {
        new SimpleActionDialog.Builder(getContext())
                .setMessage(message)
                .setPrimaryAction(R.string.production_dialog_save_button_primary, null)
                .show();
    }

    /**
     * These methods forward straight to the view and touch no controller state.
     */
    public void attach(Intent data) {
        view.attach(data);
    }

    public void fullScrowDown() {
        view.fullScrollDown();
    }

    public void showHeader() {
        view.showHeader();
    }

    public void hideHeader() {
        view.hideHeader();
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * The listener is told on every call, even when the value is unchanged, so it receives
     * repeated true values while the user keeps editing.
     */
    public void setEdited(boolean edited) {
        this.edited = edited;
        if( listener != null ) {
            listener.onEdited(edited);
        }
    }

    public void setInterferenceControllerListener(InterferenceControllerListener listener) {
        this.listener = listener;
    }

    public void navigateToInterferenceListActivity(Company company, Team team, Date date) {
        Intent intent = new Intent(getContext(), InterferenceListActivity.class);
        // The date is passed as epoch milliseconds in a Long extra. Each extra is null when its
        // source is null.
        intent.putExtra("EXTRA_DATE", date != null ? Long.valueOf(date.getTime()) : null);
        intent.putExtra("EXTRA_COMPANY_ID", company != null ? company.getUuid() : null);
        intent.putExtra("EXTRA_TEAM_ID", team != null ? team.getUuid() : null);
        navigate(intent, true);
    }

    @Override
    public void onEdited() {
        setEdited(true);
    }

    @Override
    public void onServiceDoneClick() {
        // Reads the multi-selection from the adapter last built in updateServiceList and stores it
        // as the current services.
        setEdited(true);
        updateServices(serviceAdapter.getAllSelected());
    }

    @Override
    public void onAreaDoneClick() {
        // Same as the service callback, using the area adapter.
        setEdited(true);
        updateAreas(areaAdapter.getAllSelected());
    }

    /**
     * Loads everything the form needs off the main thread and applies it in onPostExecute on the
     * main thread. It reads the controller's client, project, company and interference, all set
     * before execute.
     */
    private static class SetupTask extends AsyncTask<Void, Void, Void> {
        private InterferenceController controller;
        private List<InterferenceCategory> categories;
        private List<InterferenceSubcategory> subcategories;
        private List<Interference> types;

        private List<Service> services;
        private List<Service> selectedServices;
        private List<Area> areas;
        private List<Area> selectedAreas;
        private List<DcrInterferenceAttachment> attachments;

        SetupTask(@NonNull InterferenceController controller, DcrInterference interference) {
            this.controller = controller;
            // Set on the calling thread so that both doInBackground and onPostExecute see the
            // record.
            controller.setInterference(interference);
        }

        @Override
        protected void onPreExecute() {
            controller.progressDialog.show(R.string.progress_load);
        }

        @Override
        protected Void doInBackground(Void... params) {
            categories = new ArrayList<>();
            if( controller.client != null ) {
                categories.addAll(InterferenceCategory.findAll(controller.client));
            }

            // For an existing record, the subcategory and type lists are preloaded for its stored
            // category and subcategory. For a new record both stay empty, matching the cascade's
            // empty state.
            InterferenceCategory category = null;
            InterferenceSubcategory subcategory = null;

            if( controller.interference != null ) {
                category = controller.interference.getInterferenceCategory();
                subcategory = controller.interference.getInterferenceSubcategory();
            }

            subcategories = new ArrayList<>();
            if( controller.client != null && category != null ) {
                subcategories = InterferenceSubcategory.findAll(controller.client, category);
            }

            types = new ArrayList<>();
            if( controller.client != null && category != null && subcategory != null ) {
                types = Interference.findAll(controller.client, category, subcategory);
            }

            User user = User.getLoggedUser();

            // The service query needs a logged-in user, client and project, the same condition
            // updateServiceList uses.
            services = new ArrayList<>();
            if( user != null && controller.client != null && controller.project != null ) {
                services.addAll(Service.findAll(controller.client, controller.project, controller.company));
            }

            areas = new ArrayList<>();
            if( controller.client != null && controller.project != null ) {
                areas.addAll(Area.findAll(controller.client, controller.project));
            }

            selectedServices = new ArrayList<>();
            selectedAreas = new ArrayList<>();

            // For an existing record only, loads its link rows into the controller. Their services
            // and areas become the preselected items, and its attachments are loaded too.
            if( controller.interference != null ) {
                controller.interferenceServices = DcrInterferenceService.findAll(controller.interference);
                for(DcrInterferenceService interferenceService : controller.interferenceServices) {
                    selectedServices.add(interferenceService.getService());
                }

                controller.interferenceAreas = DcrInterferenceArea.findAll(controller.interference);
                selectedAreas = new ArrayList<>();
                for(DcrInterferenceArea interferenceArea : controller.interferenceAreas) {
                    selectedAreas.add(interferenceArea.getArea());
                }

                attachments = controller.interference.getAttachments();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Each list is installed before its selection is applied, because installing the
            // subcategory, type, service and area lists clears their selection. Reversing any pair
            // would lose the stored choice.
            if( controller.interference != null ) {
                controller.updateCategoryList(categories);
                controller.setSelectedCategory(controller.interference.getInterferenceCategory());
                controller.updateSubcategoryList(subcategories);
                controller.setSelectedSubcategory(controller.interference.getInterferenceSubcategory());
                controller.updateTypeList(types);
                controller.setSelectedType(controller.interference.getInterference());
                controller.updateServiceList(services, selectedServices);
                controller.setSelectedServices(selectedServices);
                // updateAreaList() runs its own Area query here. The areas loaded in the
                // background are passed on only for a new record.
                controller.updateAreaList();
                controller.setSelectedAreas(selectedAreas);

                Date initialTime = controller.interference.getInitialTime();
                // Stored times are shown as HH:mm only, so a next-day final time appears without
                // its date. save works the date out again from the two times.
                controller.view.setInitialTimeText(initialTime != null ? DateFormatter.format(initialTime, "HH:mm") : null);
                Date finalTime = controller.interference.getFinalTime();
                controller.view.setFinalTimeText(finalTime != null ? DateFormatter.format(finalTime, "HH:mm") : null);
                controller.view.setIdle(controller.interference.isIdle());

                controller.view.setNotesText(controller.interference.getObservation());

                if( attachments != null ) {
                    for(DcrInterferenceAttachment attachment : attachments) {
                        controller.view.attach(attachment.getDirectory());
                    }
                }
            }
            else {
                // For a new record every list is installed with nothing selected. The subcategory
                // and type lists stay empty until a category is picked.
                controller.updateCategoryList(categories);
                controller.updateSubcategoryList(subcategories);
                controller.updateTypeList(types);
                controller.updateServiceList(services, null);
                controller.updateAreaList(areas);
            }

            // Reset last so the freshly loaded form reports no unsaved changes. Then the dialog
            // shown in onPreExecute is closed.
            controller.setEdited(false);
            controller.progressDialog.dismiss();
        }
    }

    /**
     * Receives every value passed to setEdited.
     */
    public interface InterferenceControllerListener {
        void onEdited(boolean edited);
    }
}
