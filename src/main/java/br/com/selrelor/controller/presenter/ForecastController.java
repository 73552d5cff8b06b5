/*
 * Drives a form for one weather entry of a daily report. setup reads the client and project from
 * the user configuration, installs the condition list, and then fills the fields from an existing
 * DcrWeather or from default start and end times. save validates the fields, rejects times that
 * overlap another weather entry of the same Dcr, and finds or creates the Dcr and its shift. It
 * then writes the form values into the entry, saves both records and navigates back with the Dcr
 * id. An edited flag is kept, and each change to it is forwarded to an optional listener.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.adapter.list.WeatherConditionListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.controller.util.DateFormatter;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.model.AdmWeatherCondition;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrShift;
import br.com.selrelor.model.DcrWeather;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.util.DateHelper;
import br.com.selrelor.view.ForecastView;
import br.com.selrelor.widget.SimpleActionDialog;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.item.WeatherConditionListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ForecastController extends BaseController<ForecastView> implements ForecastView.ForecastViewListener {

    /**
     * Set only in setup, and read by save and validateTime, so setup must run before save.
     */
    private Client client;
    private Project project;

    /**
     * Null means a new entry is being created; save then builds and assigns one.
     */
    private DcrWeather weather;
    /**
     * Current selection; validate refuses to save while it is null, which is what lets save read
     * its uuid.
     */
    private AdmWeatherCondition condition;

    private boolean edited = false;
    private ForecastControllerListener listener;

    public ForecastController(@NonNull Context context, @NonNull ForecastView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(ForecastView view) {
        view.setForecastViewListener(this);
    }


    public void setup(DcrWeather weather, Date initialDate, Date finalDate) {
        client = UserConfiguration.getClient();
        project = UserConfiguration.getProject();
        // Installed before setWeather, which may select a condition through the view.
        updateConditionList();
        setWeather(weather, initialDate, finalDate);
    }

    private void setWeather(DcrWeather weather, Date initialDate, Date finalDate) {
        this.weather = weather;
        if (weather != null) {
            setSelectedCondition(weather.getAdmWeatherCondition());
            Date initialTime = weather.getInitialTime();
            view.setInitialTimeText(initialTime != null ? DateFormatter.format(initialTime, "HH:mm") : null);
            Date finalTime = weather.getFinalTime();
            view.setFinalTimeText(finalTime != null ? DateFormatter.format(finalTime, "HH:mm") : null);
            Float temperature = weather.getTemperature();
            Float humidity = weather.getHumidity();
            Float precipitation = weather.getPrecipitation();
            view.setTemperatureText(temperature != null ? String.valueOf(temperature) : null);
            view.setHumidityText(humidity != null ? String.valueOf(humidity) : null);
            view.setPrecipitationText(precipitation != null ? String.valueOf(precipitation) : null);
            view.setNotesText(weather.getObservation());
        }
        else {
            // Default times for a new entry. With start 23:30 and no end, the end becomes 00:30
            // (one hour later). With start 10:00 and end 09:00 or 10:00, the end is not after the
            // start, so it becomes 11:00.
            Date iniTime = initialDate;
            Date endTime = finalDate;
            if (iniTime != null) {
                view.setInitialTimeText(DateFormatter.format(iniTime, "HH:mm"));
                if ((endTime == null) || (iniTime.before(endTime) == false)) {
                    endTime = DateHelper.addHoursToDate(iniTime, 1);
                }
            }
            if (endTime != null) {
                view.setFinalTimeText(DateFormatter.format(endTime, "HH:mm"));
            }
        }
        // Filling the form from data counts as unedited, and the listener is told so.
        setEdited(false);
    }

    private void setCondition(AdmWeatherCondition condition) {
        this.condition = condition;
    }

    private void setSelectedCondition(AdmWeatherCondition condition) {
        setCondition(condition);
        view.setSelectedCondition(condition);
    }

    private void updateCondition(AdmWeatherCondition condition) {
        // Replaces the stored condition only when Model.equals reports a different one.
        if (Model.equals(this.condition, condition) == false) {
            setCondition(condition);
        }
    }

    private void updateConditionList() {
        List<AdmWeatherCondition> items =  AdmWeatherCondition.findAll();
        // Single-choice list; picking an item marks the form edited before storing the choice.
        WeatherConditionListAdapter adapter = new WeatherConditionListAdapter(getContext(), items, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            protected void onItemSelected(@NonNull WeatherConditionListItem<AdmWeatherCondition> item, @NonNull AdmWeatherCondition weatherCondition) {
                super.onItemSelected(item, weatherCondition);
                setEdited(true);
                updateCondition(weatherCondition);
            }
        };
        view.setConditionAdapter(adapter);
    }

    /**
     * Stops silently after either check fails; the checks themselves show the errors or dialogs.
     */
    public void save(Company company, Team team, Date date) {
        if (validate() == false) {
            return;
        }

        if (validateTime(company, team, date) == false) {
            return;
        }

        // Location stays null without a provider, and a new entry then gets no coordinates.
        Location location = null;
        LocationProvider locationProvider = LocationProvider.getInstance();
        if (locationProvider != null) {
            location = locationProvider.getCurrentBestLocation();
        }

        // Ensures the report and its shift exist before the entry is tied to them by id.
        Dcr dcr = Dcr.findOrCreate(client, project, company, team, date, location);
        DcrShift.findOrCreate(dcr, location);

        // An existing entry keeps its uuid and coordinates and is only flagged edited. A new one
        // gets a fresh uuid.
        if (weather != null) {
            weather.setEdited(true);
        }
        else {
            weather = new DcrWeather();
            weather.newUuid();
            if (location != null) {
                weather.setLatitude((float) location.getLatitude());
                weather.setLongitude((float) location.getLongitude());
                weather.setPrecision(location.getAccuracy());
            }
        }

        weather.setClientId(dcr.getClientId());
        weather.setProjectId(dcr.getProjectId());
        weather.setDcrId(dcr.getUuid());
        weather.setCompanyId(dcr.getCompanyId());
        weather.setTeamId(dcr.getTeamId());
        // Non-null here because validate returned false otherwise.
        weather.setAdmWeatherConditionId(condition.getUuid());
        weather.setDate(dcr.getDate());

        // Midnight of the report date; each parsed HH:mm time is combined onto it.
        Date date1 = DateHelper.stripOfTime(dcr.getDate());

        Date initialTime = null;
        Date finalTime = null;
        String initialTimeText = view.getInitialTimeText();
        if (initialTimeText != null) {
            initialTime = DateFormatter.parse(initialTimeText, "HH:mm");
        }
        String finalTimeText = view.getFinalTimeText();
        if (finalTimeText != null) {
            finalTime = DateFormatter.parse(finalTimeText, "HH:mm");
        }

        if (initialTime != null) {
            Date initialDate =  DateHelper.addTimeToDate(date1, initialTime);
            weather.setInitialTime(initialDate);
        }

        if (finalTime != null) {
            // A final time before the initial time ends on the next day
            if (initialTime != null && initialTime.after(finalTime)) {
                // Example: start 22:00 and end 02:00 give an end on the day after the report date
                // at 02:00.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date1);
                calendar.add(Calendar.DATE, 1);
                date1 = calendar.getTime();
            }
            Date finalDate =  DateHelper.addTimeToDate(date1, finalTime);
            weather.setFinalTime(finalDate);
        }

        String temperatureText = view.getTemperatureText();
        String humidityText = view.getHumidityText();
        String precipitationText = view.getPrecipitationText();
        String observation = view.getNotesText();

        // An empty text field is stored as null, not zero.
        weather.setTemperature(temperatureText.isEmpty() ? null : Float.valueOf(temperatureText));
        weather.setHumidity(humidityText.isEmpty() ? null : Float.valueOf(humidityText));
        weather.setPrecipitation(precipitationText.isEmpty() ? null : Float.valueOf(precipitationText));
        weather.setObservation(observation.isEmpty() ? null : observation);

        weather.save();
        dcr.save();

        // Passes -1 as the navigation type.
        navigateToShiftActivity(dcr, company, team, date, -1);
    }


    private boolean validate() {
        // Every check runs instead of returning early, so all field errors show together.
        boolean valid = true;

        if (condition == null) {
            showValidationDialog();
            valid = false;
        }

        if (DateFormatter.parse(view.getInitialTimeText(),"HH:mm") == null) {
            view.setInitialTimeError(getContext().getString(R.string.forecast_timepicker_error_initial));
            valid = false;
        }

        if (DateFormatter.parse(view.getFinalTimeText(),"HH:mm") == null) {
            view.setFinalTimeError(getContext().getString(R.string.forecast_timepicker_error_final));
            valid = false;
        }

        return valid;
    }

    private boolean validateTime(Company company, Team team, Date date) {
        Dcr dcr = null;
        // The overlap check applies only when all keys are present and the Dcr already exists;
        // otherwise the times are accepted.
        if (client != null && project != null && company != null && team != null && date != null) {
            dcr = Dcr.find(client, project, company, team, date);
        }

        if (dcr != null) {
            Date date1 = DateHelper.stripOfTime(dcr.getDate());

            // Parsed again from the view; validate has already confirmed both texts parse.
            Date fieldInitialTime = DateFormatter.parse(view.getInitialTimeText(),"HH:mm");
            Date fieldInitialDate =  DateHelper.addTimeToDate(date1, fieldInitialTime);

            Date fieldFinalTime = DateFormatter.parse(view.getFinalTimeText(),"HH:mm");
            // A final time before the initial time ends on the next day
            if (fieldInitialTime != null && fieldInitialTime.after(fieldFinalTime)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date1);
                calendar.add(Calendar.DATE, 1);
                date1 = calendar.getTime();
            }
            Date fieldFinalDate =  DateHelper.addTimeToDate(date1, fieldFinalTime);

            List<DcrWeather> weathers =  DcrWeather.findAll(dcr);
            // Skips the entry being edited so that it is not compared against its own saved times.
            for (DcrWeather dcrWeather: new ArrayList<>(weathers)) {
                if (this.weather == null || Model.equals(this.weather, dcrWeather) == false) {
                    Date dcrInitialTime = dcrWeather.getInitialTime();
                    Date dcrFinalTime = dcrWeather.getFinalTime();

                    // Stops at the first overlapping entry, marks both time fields and shows that
                    // entry's range.
                    if (DateHelper.overlaps(fieldInitialDate, fieldFinalDate, dcrInitialTime, dcrFinalTime)) {
                        view.setInitialTimeError(getContext().getString(R.string.forecast_timepicker_error_overlap));
                        view.setFinalTimeError(getContext().getString(R.string.forecast_timepicker_error_overlap));
                        showTimeValidationDialog(dcrInitialTime, dcrFinalTime);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private void showValidationDialog() {
        new SimpleActionDialog.Builder(getContext())
                .setMessage(R.string.forecast_dialog_save_message)
                .setPrimaryAction(R.string.forecast_dialog_save_button_primary, null)
                .show();
    }

    private void showTimeValidationDialog(Date date1, Date date2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String t1 = simpleDateFormat.format(date1);
        String t2 = simpleDateFormat.format(date2);
        // The DATE1 and DATE2 placeholders in the message are replaced with the other entry's
        // times as HH:mm.
        String message = getContext().getString(R.string.forecast_dialog_save_message_overlap)
                .replace("DATE1", t1)
                .replace("DATE2", t2);

        new SimpleActionDialog.Builder(getContext())
                .setMessage(message)
                .setPrimaryAction(R.string.forecast_dialog_save_button_primary, null)
                .show();
    }


    public void fullScrollDown() {
        view.fullScrollDown();
    }

    public boolean isEdited() {
        return this.edited;
    }

    public void setEdited(boolean edited) {
        // The listener is notified on every call, even when the value does not change.
        this.edited = edited;
        if (listener != null) {
            listener.onEdited(edited);
        }
    }

    public void setForecastControllerListener(ForecastControllerListener listener) {
        this.listener = listener;
    }

    public void navigateToShiftActivity(Dcr dcr, Company company, Team team, Date date, int type) {
        Intent intent = new Intent();
        // Only the Dcr uuid goes into the result intent, under EXTRA_DCR_ID; a null dcr gives a
        // null extra.
        intent.putExtra("EXTRA_DCR_ID", dcr != null ? dcr.getUuid() : null);
        navigateWithResult(intent, type);
    }

    /**
     * Receives each change of the edited flag.
     */
    public interface ForecastControllerListener {
        void onEdited(boolean edited);
    }

    @Override
    public void onEdited() {
        setEdited(true);
    }
}
