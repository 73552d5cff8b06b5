/*
 * Presenter for the production screen, which loads, edits and saves one DcrProduction. setup reads
 * the client and project from UserConfiguration and starts SetupTask. SetupTask queries the area
 * and service lists in the background and passes them to setProduction, which fills the view.
 * Choosing a service narrows the area list, and choosing an area narrows the service list; both
 * update the unit labels and executed figures held in the fields. save validates the input,
 * obtains the Dcr for company, team and date, and writes the production, its photo attachments and
 * possibly a label before opening the production list.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.CompoundButton;

import br.com.selrelor.bim.BimRequest;
import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.ProductionListActivity;
import br.com.selrelor.controller.activity.WebActivity;
import br.com.selrelor.controller.adapter.list.ServiceListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.model.Area;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrLabel;
import br.com.selrelor.model.DcrProduction;
import br.com.selrelor.model.DcrProductionAttachment;
import br.com.selrelor.model.Planning;
import br.com.selrelor.model.PointingUnit;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Service;
import br.com.selrelor.model.ServiceProject;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.Unit;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.util.LabelColorHelper;
import br.com.selrelor.view.ProductionView;
import br.com.selrelor.widget.NumberPicker;
import br.com.selrelor.widget.ProgressDialog;
import br.com.selrelor.widget.SimpleActionDialog;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.adapter.SimpleListAdapter;
import br.com.selrelor.widget.list.item.ServiceListItem;
import br.com.selrelor.widget.list.item.SimpleListItem;

import com.orm.SugarRecord;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * {@link Controller} to {@link DcrProduction}.
 */
public class ProductionController extends BaseController<ProductionView>
        implements ProductionView.ProductionViewListener {

    /**
     * Selection state shared by the list adapters, the pointing calculations and save; client and
     * project are read in setup, and company is passed to it.
     */
    private Client client;
    private Project project;
    private Company company;
    private Unit unit;
    private PointingUnit pointingUnit;
    /**
     * Currently selected service; save dereferences it without checks because validate rejects a
     * null service first.
     */
    private Service service;
    /**
     * Selected area; null means no area, and save then stores a null area id.
     */
    private Area area;
    /**
     * Production being edited; null for a new entry, and a Planning instance is also replaced by a
     * new DcrProduction on save.
     */
    private DcrProduction production;

    /**
     * Created in onViewCreated and used by SetupTask and onBimClicked, so onViewCreated must run
     * before setup or a BIM click.
     */
    private ProgressDialog progressDialog;

    private ProductionControllerListener listener;

    /**
     * Reported to the optional listener each time setEdited is called.
     */
    private boolean edited = false;

    /**
     * Creates a new instance of {@link ProductionController}.
     *
     * @param context Activity context.
     * @param view    Production screen view reference.
     */
    public ProductionController(@NonNull Context context, @NonNull ProductionView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(ProductionView view) {
        // Routes the view's edit, picker, switch, dismiss and BIM events to this controller.
        view.setProductionViewListener(this);
        progressDialog = new ProgressDialog(getContext());
    }

    /**
     * Initializes current {@link DcrProduction}.
     *
     * @param company    Company.
     * @param production Current production. NULL if it is a new production.
     */
    public void setup(Company company, DcrProduction production) {
        // Client and project must be assigned before SetupTask runs, because its background query
        // reads these fields.
        client = UserConfiguration.getClient();
        project = UserConfiguration.getProject();
        this.company = company;

        // The flag is a nullable Boolean, so it is null-checked before unboxing; this code only
        // ever makes the button visible.
        if (project != null && project.isIntegratedToProjetaBim() != null
                && project.isIntegratedToProjetaBim()) {
            view.setBimButtonVisible(true);
        }

        // List queries run off the UI thread, and their results come back to setProduction in
        // onPostExecute.
        new SetupTask(this, production).execute();
    }

    /**
     * Fills the area list first, then the service list; with no selection yet, both clear their
     * selection before the production's own service and area are applied.
     */
    private void setProduction(DcrProduction production, List<Service> services, List<Area> areas) {
        this.production = production;

        updateAreaList(areas);
        updateServiceList(services);

        if (production != null) {
            setSelectedService(production.getService());
            setSelectedArea(production.getArea());

            // Pointing values are nullable, and a null value leaves the field empty rather than
            // showing "null".
            Float pointingQuantity = production.getPointingQuantity();
            Float pointingFactor = production.getPointingFactor();

            view.setPointingQuantityText(pointingQuantity == null ? null : pointingQuantity.toString());
            view.setPointingFactorText(pointingFactor == null ? null : pointingFactor.toString());
            view.setTotalText(String.valueOf(production.getQuantity()));
            view.setNotesText(production.getObservation());
            // The factor switch reflects whether the stored production carried a pointing factor.
            view.setHasPointingFactor(production.getPointingFactor() != null);

            List<DcrProductionAttachment> attachments = production.getAttachments();
            if (attachments != null) {
                for (DcrProductionAttachment photo : attachments) {
                    view.attach(photo.getDirectory());
                }
            }
        } else {
            // A new entry has no service, so all three unit labels are cleared.
            updateUnitIndicators();
            view.setHasPointingFactor(false);
        }

        // An entry created from a Planning starts flagged as edited; a stored production or a new
        // blank one starts unedited.
        setEdited(production instanceof Planning);
    }

    /**
     * Caches the service's unit and pointing unit for labels and formatting; the executed array
     * holds percentage, executed amount and predicted amount, and is zeroed when there is no
     * service.
     */
    private void setService(Service selected) {
        service = selected;
        if (service != null) {
            unit = service.getUnit();
            pointingUnit = service.getPointingUnit();

            updateExecuted(service.getExecuted(project, area, null));
        } else {
            unit = null;
            pointingUnit = null;

            updateExecuted(new float[]{0, 0, 0});
        }
    }

    private void setSelectedService(@Nullable Service service) {
        setSelectedService(service, true);
    }

    /**
     * collapse is true for an explicit selection and false when only restoring a selection after a
     * list rebuild.
     */
    private void setSelectedService(@Nullable Service service, boolean collapse) {
        setService(service);

        view.setSelectedService(service, collapse);
        updateUnitIndicators();
    }

    /**
     * Reselecting the same service does nothing; otherwise it applies the service's pointing
     * factor and rebuilds the area list filtered by the new service. The view's selection is left
     * as set by the adapter.
     */
    private void updateService(Service newService) {
        if (Model.equals(service, newService)) {
            return;
        }

        setService(newService);
        setServicePointingFactor(newService);
        updateUnitIndicators();
        updateAreaList();
    }

    private void setArea(Area selected) {
        area = selected;
    }

    private void setSelectedArea(@Nullable Area area) {
        setSelectedArea(area, true);
    }

    private void setSelectedArea(@Nullable Area area, boolean collapse) {
        setArea(area);

        view.setSelectedArea(area, collapse);
    }

    /**
     * A new area rebuilds the service list; passing production keeps the production's own service
     * listed.
     */
    private void updateArea(Area newArea) {
        if (Model.equals(area, newArea)) {
            return;
        }

        setArea(newArea);
        updateServiceList(production);
    }

    /**
     * Example in an English locale: executed {12.5, 1234.5, 0} with unit code "m" gives "12.50%",
     * "1,234.5m" and "0m", and the percentage is hidden because the predicted value is zero.
     */
    private void updateExecuted(float[] executed) {
        String unitCode = unit != null ? unit.getCode() : "";

        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        formatter.applyPattern("#,###.##");

        view.setExecutedPercentageText(String.format(Locale.getDefault(), "%.2f", executed[0]) + "%");
        view.setExecutedText(formatter.format(executed[1]) + unitCode);
        view.setPredictedText(formatter.format(executed[2]) + unitCode);
        view.setPercentageVisible(executed[2] != 0);
    }

    /**
     * Services are filtered by client, project, company and area; the production's own service is
     * appended when the filter drops it, so it can still be shown as selected.
     */
    private void updateServiceList(DcrProduction production) {
        List<Service> services = Service.findAll(client, project, company, area);

        if (production != null) {
            Service service = production.getService();
            if (service != null && !services.contains(service)) {
                services.add(service);
            }
        }

        updateServiceList(services);
    }

    private void updateServiceList(List<Service> services) {
        ServiceListAdapter adapter = new ServiceListAdapter(getContext(), services, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            public void onBindView(ServiceListItem<Service> view, Service item) {
                super.onBindView(view, item);

                float[] executed = item.getExecuted(project, area, null);

                int textColor;
                // Exact float comparisons on the percentage: exactly 100 uses the accent color,
                // 100.5 uses red, exactly 0 uses the secondary color, and anything else uses the
                // primary color.
                if (executed[0] == 100) {
                    textColor = R.color.accent;
                } else if (executed[0] > 100) {
                    textColor = R.color.md_red_500;
                } else if (executed[0] == 0) {
                    textColor = R.color.text_secondary;
                } else {
                    textColor = R.color.text_primary;
                }

                view.setExecutedText(String.format(Locale.getDefault(), "%.2f", executed[0]) + "%");
                view.setExecutedTextColor(ContextCompat.getColor(getContext(), textColor));
            }

            @Override
            protected void onItemSelected(@NonNull ServiceListItem<Service> view, @NonNull Service item) {
                super.onItemSelected(view, item);

                // A user pick marks the form edited before the selection is applied.
                setEdited(true);
                updateService(item);
            }
        };

        view.setServiceAdapter(adapter);

        // Keeps the current service selected, without collapsing, if the new list still holds it;
        // otherwise clearing it also resets the unit, the executed figures and the labels.
        if (service != null && adapter.getAll().contains(service)) {
            setSelectedService(service, false);
        } else {
            setSelectedService(null);
        }
    }

    /**
     * Areas are filtered by the current service, or queried with a null service when none is
     * selected.
     */
    private void updateAreaList() {
        updateAreaList(Area.findAll(client, project, service));
    }

    private void updateAreaList(List<Area> areas) {
        SimpleListAdapter<Area> adapter = new SimpleListAdapter<Area>(getContext(), areas, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            public String getDescription(Area item) {
                return item.getDescription();
            }

            @Override
            protected void onItemSelected(@NonNull SimpleListItem<Area> view, @NonNull Area item) {
                super.onItemSelected(view, item);

                setEdited(true);
                updateArea(item);
            }
        };

        view.setAreaAdapter(adapter);

        // Same rule as for services: keep the area selected if it is still listed, otherwise clear
        // it.
        if (area != null && adapter.getAll().contains(area)) {
            setSelectedArea(area, false);
        } else {
            setSelectedArea(null);
        }
    }

    /**
     * A service without a factor uses 1 and turns the factor switch off. If a total is entered,
     * quantity is recalculated as total/factor: a total of 10 with a factor of 4 gives 2.5.
     */
    private void setServicePointingFactor(Service service) {
        Float pointingFactor = service.getPointingFactor();

        if (pointingFactor != null) {
            view.setHasPointingFactor(true);
        } else {
            pointingFactor = 1F;

            view.setHasPointingFactor(false);
        }

        if (!view.getTotalText().isEmpty()) {
            Float total = Float.valueOf(view.getTotalText());
            Float pointingQuantity = total / pointingFactor;

            view.setPointingQuantityText(pointingQuantity.toString());
        }

        view.setPointingFactorText(pointingFactor.toString());
    }

    /**
     * Derives missing pointing values from the total. An empty total does nothing. If quantity and
     * factor are both empty or both filled, the quantity is recomputed from the factor. If only
     * quantity is filled, the factor is computed instead. Example: total 12 and quantity 3 with no
     * factor gives a factor of 4.0.
     */
    private void recalculatePointing() {
        String pointingQuantity = view.getPointingQuantityText();
        String pointingFactor = view.getPointingFactorText();
        String total = view.getTotalText();

        if (total.isEmpty()) {
            return;
        }

        if ((pointingQuantity.isEmpty() && pointingFactor.isEmpty()) ||
                !(pointingQuantity.isEmpty() || pointingFactor.isEmpty())) {

            float factor;

            // An empty factor field falls back to the service's factor, then to 1; total 12 with a
            // service factor of 4 gives a quantity of 3.0.
            if (pointingFactor == null || pointingFactor.isEmpty()) {
                if (service != null && service.getPointingFactor() != null) {
                    factor = service.getPointingFactor();
                } else {
                    factor = 1L;
                }
            } else {
                factor = Float.valueOf(pointingFactor);
            }

            calculateQuantity(factor, Float.valueOf(total));
            view.setPointingFactorText(String.valueOf(factor));
        } else if (!pointingQuantity.isEmpty()) {
            calculateFactor(Float.valueOf(pointingQuantity), Float.valueOf(total));
        } else {
            calculateQuantity(Float.valueOf(pointingFactor), Float.valueOf(total));
        }
    }

    /**
     * A quantity of zero or less yields a factor of 0 instead of dividing; the total is rewritten
     * in float form, so "12" becomes "12.0".
     */
    private void calculateFactor(Float pointingQuantity, Float total) {
        float pointingFactor = pointingQuantity > 0 ? (total / pointingQuantity) : 0;

        view.setPointingFactorText(String.valueOf(pointingFactor));
        view.setTotalText(String.valueOf(total));
    }

    /**
     * A factor of zero or less yields a quantity of 0 instead of dividing by it.
     */
    private void calculateQuantity(Float pointingFactor, Float total) {
        float pointingQuantity = pointingFactor > 0 ? (total / pointingFactor) : 0;

        view.setPointingQuantityText(String.valueOf(pointingQuantity));
        view.setTotalText(String.valueOf(total));
    }

    /**
     * Each label is null when its unit is missing, and the combined label exists only when both
     * units are present. Unit code "m2" and pointing unit "Room" give "(m2)", "(Room)" and
     * "((m2)/(Room))".
     */
    private void updateUnitIndicators() {
        String pointingUnitText = pointingUnit != null ? "(" + pointingUnit.getDescription() + ")" : null;
        String unitText = unit != null ? "(" + unit.getCode() + ")" : null;
        String unitPointingUnitText = null;

        if (pointingUnitText != null && unitText != null) {
            unitPointingUnitText = "(" + unitText + "/" + pointingUnitText + ")";
        }

        view.setPointingUnitText(pointingUnitText);
        view.setUnitText(unitText);
        view.setUnitPointingUnitText(unitPointingUnitText);
    }

    /**
     * Inserts current {@link DcrProduction} into database.
     *
     * @param company  Company.
     * @param team     Team.
     * @param dcrDate DCR date.
     */
    public void save(Company company, Team team, Date dcrDate) {
        // validate has already shown field errors or a dialog, so nothing is written.
        if (!validate()) {
            return;
        }

        // Without a provider or a fix, location is null and no coordinates are stored on the
        // production, its attachments or its label.
        LocationProvider provider = LocationProvider.getInstance();
        Location location = provider != null ? provider.getCurrentBestLocation() : null;

        Dcr dcr = Dcr.findOrCreate(client, project, company, team, dcrDate, location);
        // A Planning is never overwritten: a new production with a fresh UUID is created, and only
        // a new record gets the location. An existing production is marked edited instead.
        if (production == null || production instanceof Planning) {
            production = new DcrProduction();
            production.newUuid();

            if (location != null) {
                production.setLatitude((float) location.getLatitude());
                production.setLongitude((float) location.getLongitude());
                production.setPrecision(location.getAccuracy());
            }
        } else {
            production.setEdited(true);
        }

        // Ids come from the Dcr rather than the method arguments, so the production always matches
        // the Dcr it belongs to.
        production.setClientId(dcr.getClientId());
        production.setProjectId(dcr.getProjectId());
        production.setDcrId(dcr.getUuid());
        production.setCompanyId(dcr.getCompanyId());
        production.setTeamId(dcr.getTeamId());
        production.setServiceId(service.getUuid());
        production.setUnitId(service.getUnitId());
        production.setPointingUnitId(service.getPointingUnitId());
        production.setAreaId(area == null ? null : area.getUuid());
        production.setDate(dcr.getDate());

        // With the factor switch off, any stored pointing values are cleared.
        if (view.hasPointingFactor()) {
            production.setPointingQuantity(Float.valueOf(view.getPointingQuantityText()));
            production.setPointingFactor(Float.valueOf(view.getPointingFactorText()));
        } else {
            production.setPointingQuantity(null);
            production.setPointingFactor(null);
        }

        production.setQuantity(Float.valueOf(view.getTotalText()));
        // Empty notes are stored as null.
        production.setObservation(view.getNotesText().isEmpty() ? null : view.getNotesText());

        // Update attachments.
        List<String> photos = view.getPhotos();
        List<DcrProductionAttachment> attachments = DcrProductionAttachment.findAll(production);

        // With no photos left, synced attachments are flagged deleted and unsynced ones are
        // removed.
        if (photos.isEmpty()) {
            production.deleteMedia();
        } else {
            // Remove old attachments.
            for (DcrProductionAttachment attachment : attachments) {
                // An attachment whose photo was removed is flagged deleted and kept if it was
                // already synced, and deleted outright otherwise; attachments already flagged are
                // skipped.
                if (!attachment.isDeleted() && !photos.contains(attachment.getDirectory())) {
                    if (attachment.getSyncDate() != null) {
                        attachment.setDeleted(true);
                        SugarRecord.save(attachment);
                    } else {
                        attachment.delete();
                    }
                }
            }

            // Add new attachments.
            for (String photo : photos) {
                // Only photos with no attachment at that directory are added; the attachment's
                // model id and production id are both the production's UUID.
                if (DcrProductionAttachment.findByDirectory(production, photo) == null) {
                    DcrProductionAttachment attachment = new DcrProductionAttachment();
                    attachment.newUuid();
                    attachment.setClientId(client.getUuid());
                    attachment.setModelId(production.getUuid());
                    attachment.setProductionId(production.getUuid());
                    attachment.setDirectory(photo);

                    if (location != null) {
                        attachment.setLatitude((float) location.getLatitude());
                        attachment.setLongitude((float) location.getLongitude());
                        attachment.setPrecision(location.getAccuracy());
                    }

                    attachment.save();
                }
            }
        }

        // Insert new label.
        if (project.isPerformancePlan() != null && project.isPerformancePlan()
                && !DcrLabel.exists(dcr, service, area)) {
            // A label is created once per Dcr, service and area in projects with a performance
            // plan; its code comes from DcrLabel.createCode and its color from LabelColorHelper.
            DcrLabel label = new DcrLabel();
            label.newUuid();
            label.setClientId(dcr.getClientId());
            label.setProjectId(dcr.getProjectId());
            label.setDcrId(dcr.getUuid());
            label.setCompanyId(dcr.getCompanyId());
            label.setTeamId(dcr.getTeamId());
            label.setServiceId(service.getUuid());
            label.setAreaId(area != null ? area.getUuid() : null);
            label.setDate(dcr.getDate());
            label.setDescription(DcrLabel.createCode(service, area));
            label.setColor(LabelColorHelper.next());

            if (location != null) {
                label.setLatitude((float) location.getLatitude());
                label.setLongitude((float) location.getLongitude());
                label.setPrecision(location.getAccuracy());
            }

            label.save();
        }

        // The production's UUID was assigned earlier, so the attachments and label written above
        // already reference it before it is saved.
        production.save();
        dcr.save();

        navigateToProductionListActivity(company, team, dcrDate);
    }

    /**
     * Checks every rule before returning, so all field errors show at once. With the factor switch
     * on, quantity and factor are required; with it off, the total is required. A missing service
     * opens a dialog.
     */
    private boolean validate() {
        boolean valid = true;

        if (view.hasPointingFactor()) {
            if (view.isPointingQuantityEmpty()) {
                view.setPointingQuantityError(getContext()
                        .getString(R.string.production_numberpicker_error_pointing_quantity));

                valid = false;
            }

            if (view.isPointingFactorEmpty()) {
                view.setPointingFactorError(getContext()
                        .getString(R.string.production_numberpicker_error_pointing_factor));
                valid = false;
            }
        } else if (view.isTotalEmpty()) {
            view.setTotalError(getContext()
                    .getString(R.string.production_numberpicker_error_total_quantity));

            valid = false;
        }

        if (service == null) {
            valid = false;

            showValidationDialog();
        }

        return valid;
    }

    /**
     * Single-button dialog whose action has no listener, so it only dismisses.
     */
    private void showValidationDialog() {
        new SimpleActionDialog.Builder(getContext())
                .setMessage(R.string.production_dialog_save_message)
                .setPrimaryAction(R.string.production_dialog_save_button_primary, null)
                .show();
    }

    /**
     * @see ProductionView#attach(Intent)
     */
    public void attach(Intent data) {
        view.attach(data);
    }

    /**
     * @see ProductionView#fullScrollDown()
     */
    public void fullScrollDown() {
        view.fullScrollDown();
    }

    /**
     * @see ProductionView#setTooltipDateText(String)
     */
    public void setTooltipDateText(String text) {
        view.setTooltipDateText(text);
    }

    /**
     * @see ProductionView#setTooltipCompanyText(String)
     */
    public void setTooltipCompanyText(String text) {
        view.setTooltipCompanyText(text);
    }

    /**
     * @see ProductionView#setTooltipTeamText(String)
     */
    public void setTooltipTeamText(String text) {
        view.setTooltipTeamText(text);
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * The listener is notified on every call, even when the value does not change.
     */
    public void setEdited(boolean edited) {
        this.edited = edited;

        if (listener != null) {
            listener.onEdited(edited);
        }
    }

    public void setProductionControllerListener(ProductionControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Navigates to production list activity.
     */
    public void navigateToProductionListActivity(Company company, Team team, Date dcrDate) {
        // The list screen gets the date as epoch milliseconds and the company and team as UUIDs.
        Intent intent = new Intent(getContext(), ProductionListActivity.class);
        intent.putExtra("EXTRA_DATE", dcrDate != null ? dcrDate.getTime() : null);
        intent.putExtra("EXTRA_COMPANY_ID", company != null ? company.getUuid() : null);
        intent.putExtra("EXTRA_TEAM_ID", team != null ? team.getUuid() : null);

        navigate(intent, true);
    }

    /*
     * ProductionView.ProductionViewListener implementation.
     */
    @Override
    public void onEdited() {
        // Any edit reported by the view marks the form edited.
        setEdited(true);
    }

    @Override
    public void onTotalChanged(NumberPicker view, String text) {

    }

    @Override
    public void onNumberPicked(NumberPicker picker, String value) {
        // Works opposite to recalculatePointing: the total is quantity × factor, with an empty
        // field counting as 1. Quantity 2.5 and an empty factor give a total of 2.5.
        String stringPointingQuantity = view.getPointingQuantityText();
        String stringPointingFactor = view.getPointingFactorText();

        Float pointingQuantity = stringPointingQuantity.isEmpty() ? 1
                : Float.parseFloat(stringPointingQuantity);
        Float pointingFactor = stringPointingFactor.isEmpty() ? 1
                : Float.parseFloat(stringPointingFactor);

        Float total = pointingQuantity * pointingFactor;
        view.setTotalText(String.valueOf(total));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the factor switch is handled; turning it on fills in the missing pointing values,
        // and turning it off only disables the factor field.
        if (buttonView.getId() == R.id.production_switch_factor) {
            view.setPointingFactorEnabled(isChecked);

            if (isChecked) {
                recalculatePointing();
            }
        }
    }

    @Override
    public void onServiceDismiss(int which) {
        // Only dismiss code 2 clears the service; the area list is then rebuilt without a service
        // filter.
        if (which == 2) {
            setEdited(true);
            setService(null);
            updateUnitIndicators();
            updateAreaList();
        }
    }

    @Override
    public void onAreaDismiss(int which) {
        // Only dismiss code 2 clears the area, after which the service list is rebuilt without an
        // area filter.
        if (which == 2) {
            setEdited(true);
            setArea(null);
            updateServiceList(production);
        }
    }

    @Override
    public void onBimClicked() {
        // A BIM model is looked up for the selected service, so one must be chosen first.
        if (service == null) {
            new SimpleActionDialog.Builder(getContext())
                    .setMessage(R.string.production_dialog_bim_message)
                    .setPrimaryAction(R.string.dialog_button_got_it, null)
                    .show();
            return;
        }

        progressDialog.show(R.string.progress_load);

        int projectCode;

        // The project code must parse as an int; if it doesn't, the progress dialog is hidden and
        // the error is only logged.
        try {
            projectCode = Integer.parseInt(project.getCode());
        } catch (NumberFormatException e) {
            progressDialog.hide();
            Log.e("ProductionController", e.getMessage());
            return;
        }

        // The link between project and service supplies the model file passed to BimRequest.
        ServiceProject serviceProject = ServiceProject.find(project, service);

        BimRequest.request(getContext(), projectCode, serviceProject.getForgeFile(),
                new BimRequest.BimRequestCallback() {
                    @Override
                    public void done(@Nullable String url, @Nullable Exception exception) {
                        // A URL opens WebActivity, an exception is shown as a toast, and if both
                        // are null nothing happens.
                        progressDialog.hide();

                        if (url != null) {
                            Intent intent = new Intent(getContext(), WebActivity.class);
                            intent.putExtra(WebActivity.EXTRA_URL, url);

                            navigate(intent);
                        } else if (exception != null) {
                            toast(exception.getMessage());
                        }
                    }
                });
    }

    /**
     * Holds a reference to the controller and reads its client, project and company in the
     * background, so setup must assign them before execute.
     */
    private static class SetupTask extends AsyncTask<Void, Integer, Void> {

        private ProductionController controller;
        private DcrProduction production;
        private List<Area> areas;
        private List<Service> services;

        SetupTask(@NonNull ProductionController controller, DcrProduction production) {
            this.controller = controller;
            this.production = production;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the queries, so the progress dialog covers the whole
            // load.
            controller.progressDialog.show(R.string.progress_load);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Area area = null;
            Service service = null;

            if (production != null) {
                area = production.getArea();
                service = production.getService();
            }

            // The controller's service and area fields are not set yet, so the filters use the
            // production's own service and area.
            areas = Area.findAll(controller.client, controller.project, service);
            services = Service.findAll(controller.client, controller.project,
                    controller.company, area);

            // Mirrors updateServiceList: the production's service stays listed even when the area
            // filter excludes it.
            if (production != null && service != null && !services.contains(service)) {
                services.add(service);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            controller.setProduction(production, services, areas);
            // The results are applied to the view before the dialog is dismissed.
            controller.progressDialog.dismiss();
        }
    }

    /**
     * Receives the value passed to each setEdited call.
     */
    public interface ProductionControllerListener {

        void onEdited(boolean edited);
    }
}
