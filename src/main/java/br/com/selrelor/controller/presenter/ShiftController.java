package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Checkable;

import br.com.selrelor.controller.activity.ForecastActivity;
import br.com.selrelor.controller.adapter.list.WeatherListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.controller.util.DateFormatter;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrShift;
import br.com.selrelor.model.DcrWeather;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Shift;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.util.DateHelper;
import br.com.selrelor.view.ShiftView;
import br.com.selrelor.widget.Picker;
import br.com.selrelor.widget.SwitchGroup;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.WeatherListItem;

import com.mikepenz.fastadapter.IAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Edits the work shift of the dcr for one company, team and date, and lists its weather entries.
 * The enabled flag decides whether an empty shift is shown and whether weather rows can be
 * selected.
 */
public class ShiftController extends BaseController<ShiftView> implements SwitchGroup.OnCheckedChangedListener, Picker.OnPickListener {

    /* The client and project associated with this view. */
    private Client client;
    private Project project;

    /* The company, team and date associated with the active dcr. */
    private Company company;
    private Team team;
    private Date date;

    /* The dcr associated with the active data. */
    private Dcr dcr;

    /* The current dcr shift. */
    private DcrShift shift;

    /* The weather list adapter. */
    private WeatherListAdapter weatherAdapter;

    /* Enabled flag that indicates whether the views should be enabled for interaction. */
    private boolean enabled = false;

    /* Edited indicates whether data has been edited. */
    private boolean edited = false;

    /* The dcr weather list multi select enabled flag. */
    private boolean multiSelectEnabled = false;

    /* The controller listener. */
    private ShiftControllerListener listener;

    /**
     * Initializes with the given parameters.
     *
     * @param context the {@link Context} to use.
     * @param view the {@link ShiftView} to use.
     */
    public ShiftController(@NonNull Context context, @NonNull final ShiftView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(ShiftView view) {
        view.setOnCheckedChangedListener(this);
        view.setOnTimePickListener(this);
    }

    /**
     * Sets up the controller.
     *
     * @param company the current company.
     * @param team the current team.
     * @param date the current date.
     */
    public void setup(Company company, Team team, Date date) {
        this.client = UserConfiguration.getClient();
        this.project = UserConfiguration.getProject();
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
        this.dcr = dcr;
        if (this.listener != null) {
            // The listener hears the new dcr before the views are rebuilt, and also hears null
            // when none is found.
            this.listener.onDcrUpdated(dcr);
        }
        update();
    }

    /**
     * Updates the view with data from the current dcr.
     */
    private void update() {
        // Loading a dcr clears the edited state, which also notifies the listener, so changes not
        // yet saved are dropped on every refresh.
        setEdited(false);
        setShift((this.dcr != null) ? DcrShift.find(this.dcr) : null);
    }

    /**
     * @return the current shift.
     */
    public DcrShift getShift() {
        return this.shift;
    }

    /**
     * Sets a new DCR shift.
     * @param shift the new shift.
     */
    private void setShift(DcrShift shift) {
        this.shift = shift;
        if (this.shift != null) {
            Shift shiftDef = shift.getShift();
            // A daytime shift maps to switch index 0, a nighttime shift to index 1; any other code
            // or no shift clears the selection (-1). getCheckedShift applies the reverse mapping.
            this.view.setCheckedShift(shiftDef == null ? -1 : (
                    shiftDef.getCode() == Shift.DAYTIME ? 0 : (
                            shiftDef.getCode() == Shift.NIGHTTIME ? 1 : -1)));

            Date initialDate = shift.getInitialWorkingTime();
            this.view.setInitialTimeText(initialDate == null ? null : DateFormatter.format(initialDate, "HH:mm"));

            Date finalDate = shift.getFinalWorkingTime();
            this.view.setFinalTimeText(finalDate == null ? null : DateFormatter.format(finalDate, "HH:mm"));

            this.view.setVisibility(View.VISIBLE);
        } else {
            this.view.setCheckedShift(-1);
            this.view.setInitialTimeText(null);
            this.view.setFinalTimeText(null);

            // With no shift, the form shows only while editing is enabled, so a blank shift can be
            // filled in.
            this.view.setVisibility((this.isEnabled()) ? View.VISIBLE : View.GONE);
        }
        this.view.setEnabled(this.isEnabled());

        // Every shift change rebuilds the weather list and notifies the listener.
        updateList(true);
    }

    /**
     * Updates the contents of the weather list view.
     *
     * @param notify true to notify listener of an update, false otherwise.
     */
    public void updateList(boolean notify) {
        List<DcrWeather> list = new ArrayList<>();
        if (this.dcr != null) {
            list.addAll(DcrWeather.findAll(this.dcr));
        }

        this.weatherAdapter = new WeatherListAdapter(getContext(), list, this.isEnabled() ? ListAdapter.CHOICE_MODE_COMPOSITE : ListAdapter.CHOICE_MODE_NULL) {
            @Override
            protected boolean onItemPreClick(@NonNull IAdapter<WeatherListItem<DcrWeather>> adapter, @NonNull WeatherListItem<DcrWeather> item, @Nullable View view, @NonNull final DcrWeather object, int position) {
                // Navigate to forecast page if in single select mode.
                if (!ShiftController.this.isMultiSelectEnabled()) {
                    // Create new intent to navigate to the forecast page.
                    Intent intent = new Intent(getContext(), ForecastActivity.class);
                    intent.putExtra("EXTRA_DATE", object.getDate().getTime());
                    intent.putExtra("EXTRA_COMPANY_ID", object.getCompanyId());
                    intent.putExtra("EXTRA_TEAM_ID", object.getTeamId());
                    intent.putExtra("EXTRA_WEATHER_ID", object.getUuid());

                    // Navigate to the desired activity.
                    ShiftController.this.navigateForResult(intent, 0);
                }

                return super.onItemPreClick(adapter, item, view, object, position);
            }

            @Override
            public void onMultiSelectEnabledChange(boolean value) {
                super.onMultiSelectEnabledChange(value);

                // Save enabled value and notify listener.
                ShiftController.this.multiSelectEnabled = value;
                if (ShiftController.this.listener != null) {
                    ShiftController.this.listener.onMultiSelectEnabledChange(value);
                }
            }
        };

        // Set new adapter in the view.
        this.view.setWeatherAdapter(this.weatherAdapter);

        // Notify page listener of an update and count of the shown weather results.
        if (this.listener != null && notify) {
            this.listener.onWeatherListUpdated(list.size());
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
            // Also runs from setEnabled, so toggling the enabled flag reloads the shift and drops
            // unsaved edits.
            setDcr(Dcr.find(this.client, this.project, this.company, this.team, this.date));
        } else {
            setDcr(null);
        }

        // Refresh the view.
        this.view.refresh();
    }

    /**
     * Saves the work shift.
     */
    public void save() {
        // Get current location if available.
        Location location = null;
        LocationProvider locationProvider = LocationProvider.getInstance();
        if (locationProvider != null) {
            location = locationProvider.getCurrentBestLocation();
        }

        // Get the dcr for this date and project.
        Dcr dcr = Dcr.findOrCreate(this.client, this.project, this.company, this.team, this.date, location);

        // Save dcr shift.
        if (shift == null) {
            // Create a new work shift for the dcr.
            shift = new DcrShift();
            // Only a new shift gets a uuid and the capture location; an existing shift keeps its
            // own and is marked edited instead.
            shift.newUuid();
            if (location != null) {
                shift.setLatitude((float) location.getLatitude());
                shift.setLongitude((float) location.getLongitude());
                shift.setPrecision(location.getAccuracy());
            }
        } else {
            shift.setEdited(true);
        }

        // Edit shift contents.
        shift.setClientId(dcr.getClientId());
        shift.setProjectId(dcr.getProjectId());
        shift.setDcrId(dcr.getUuid());
        shift.setCompanyId(dcr.getCompanyId());
        shift.setTeamId(dcr.getTeamId());
        shift.setDate(dcr.getDate());

        Shift sh = getCheckedShift();
        if (sh != null) {
            shift.setShiftId(sh.getUuid());
            shift.setInitialAvailableTime(sh.getInitialAvailableTime());
            shift.setFinalAvailableTime(sh.getFinalAvailableTime());

        } else {
            // With no shift selected the shift id is cleared, but the available times keep their
            // earlier values.
            shift.setShiftId(null);
        }

        // The time is stripped so the picked hours are added to midnight of the dcr date rather
        // than to its stored time.
        Date[] dates = getDates(DateHelper.stripOfTime(dcr.getDate())); // Strip of time from this date for adjustments.
        shift.setInitialWorkingTime(dates[0]);
        shift.setFinalWorkingTime(dates[1]);

        // The shift is saved before the dcr.
        shift.save();
        dcr.save();
    }

    /**
     * @return the current selected weather list.
     */
    public List<DcrWeather> getSelectedList() {
        // Needs a weather adapter, so call only after setup or refresh.
        return this.weatherAdapter.getAllSelected();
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
        // Needs a weather adapter; the stored flag updates only through the adapter callback.
        this.weatherAdapter.setMultiSelectEnabled(value);
    }

    /**
     * @return true if the content is enabled for the user view, false otherwise.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Sets the enabled flag and refreshes the view.
     *
     * @param enabled the new enabled flag.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Reloads from storage, so any edit not yet saved is lost.
        refresh(company, team, date);
    }

    /**
     * @return true if the DCR has been edited, false otherwise.
     */
    public boolean isEdited() {
        return this.edited;
    }

    /**
     * Sets the edited flag.
     * Notifies listener of modification detection.
     *
     * @param edited the new edited flag.
     */
    private void setEdited(boolean edited) {
        this.edited = edited;
        if (this.listener != null) {
            this.listener.onEdited(edited);
        }
    }

    /**
     * @return the currently checked shift or null if no shift is checked.
     */
    public Shift getCheckedShift() {
        int shiftCode = this.view.getCheckedShift();
        // Reverse of the mapping in setShift: index 0 gives daytime, index 1 gives nighttime,
        // anything else gives none.
        shiftCode = shiftCode == 0 ? Shift.DAYTIME : (shiftCode == 1 ? Shift.NIGHTTIME : Shift.NONE);
        return (shiftCode != Shift.NONE) ? Shift.find(this.client, shiftCode) : null;
    }

    /**
     * @return the dates created from the initial and final date plus the input date.
     *  Can contain null values representing things like cancelled shifts.
     */
    public Date[] getDates(Date date) {
        Date initialDate = null;
        Date finalDate = null;

        String initialText = view.getInitialTimeText();
        if (initialText != null) {
            initialDate = DateFormatter.parse(initialText, "HH:mm");
        }

        String finalText = view.getFinalTimeText();
        if (finalText != null) {
            finalDate = DateFormatter.parse(finalText, "HH:mm");
        }

        Date initialWorkingTime = null;
        Date finalWorkingTime = null;

        if (initialDate != null) {
            initialWorkingTime = DateHelper.addTimeToDate(date, initialDate);
        }

        if (finalDate != null) {
            // Consider a final time smaller than the initial time to represent an overlap with the next day.
            if (initialDate != null && initialDate.after(finalDate)) {
                // Advance one day on the input date for the final working time value.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, 1);
                date = calendar.getTime();
            }

            finalWorkingTime = DateHelper.addTimeToDate(date, finalDate);
        }

        // Either entry is null when its text is missing.
        return new Date[] {initialWorkingTime, finalWorkingTime};
    }

    /**
     * Sets the listener for this controller.
     * @param listener the listener component.
     */
    public void setShiftControllerListener(ShiftControllerListener listener) {
        this.listener = listener;
    }

    /* --------------------------------------------------------------------------------------------
     * SwitchGroup listeners.
     * -------------------------------------------------------------------------------------------- */

    @Override
    public void onCheckedChanged(Checkable group, int checkedId) {
        // Any change to the shift switch or a time picker marks the form edited; saving does not
        // reset this, only reloading does.
        setEdited(true);
    }

    /* --------------------------------------------------------------------------------------------
     * Picker listeners.
     * -------------------------------------------------------------------------------------------- */

    @Override
    public void onPicked(Picker picker, String text) {
        setEdited(true);
    }

    /* --------------------------------------------------------------------------------------------
     * Listener interfaces.
     * -------------------------------------------------------------------------------------------- */

    /**
     * Defines a controller listener.
     */
    public interface ShiftControllerListener {

        /**
         * Called when the weather list is updated.
         *
         * @param weatherCount the amount of weather list items present.
         */
        void onWeatherListUpdated(int weatherCount);

        /**
         * Called when the multi selection mode is changed.
         *
         * @param value true if multi selection mode is enabled. False otherwise.
         */
        void onMultiSelectEnabledChange(boolean value);

        /**
         * Called when the controller DCR model is updated.
         * @param dcr the new {@link Dcr}.
         */
        void onDcrUpdated(Dcr dcr);

        /**
         * Called when the controller DCR content editing state is changed.
         * @param edited true if edited. False otherwise.
         */
        void onEdited(boolean edited);
    }
}
