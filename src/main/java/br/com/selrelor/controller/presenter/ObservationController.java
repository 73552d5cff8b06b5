/*
 * Edits the single free-text observation note of a DCR. setup and refresh store the company, team
 * and date, look up the DCR and load its first observation into the view. An edited flag is kept
 * and reported to the listener, and the view calls onEdited when the user types. save checks that
 * a company and team are set and finds or creates the DCR at the current best location. Blank text
 * then removes the existing observation; any other text creates or updates it and saves it with
 * the DCR. Both paths end on DcrActivity.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.DcrActivity;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrObservation;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.view.ObservationView;
import br.com.selrelor.widget.SimpleActionDialog;

import java.util.Date;

public class ObservationController extends BaseController<ObservationView>
        implements ObservationView.ObservationViewListener {

    private Client client;
    private Project project;
    private Company company;
    private Team team;
    private Date date;
    /**
     * True when the screen holds content to save: set on user edits and whenever no stored
     * observation exists, cleared when one is loaded.
     */
    private boolean edited = false;
    private Dcr dcr;
    private DcrObservation observation;
    private ObservationControllerListener listener;

    public ObservationController(@NonNull final Context context, @NonNull final ObservationView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(final ObservationView view) {
        view.setObservationViewListener(this);
    }

    public void setup(final Company company, final Team team, final Date date) {
        client = UserConfiguration.getClient();
        project = UserConfiguration.getProject();
        refresh(company, team, date);
    }

    public Dcr getDcr() {
        return dcr;
    }

    private void setDcr(final Dcr dcr) {
        this.dcr = dcr;
        update();
    }

    private void update() {
        // Cleared before loading, because setObservation may set it back to true when the DCR has
        // no observation.
        setEdited(false);

        // The observation shown is the first one found for the DCR; with none, a note shown for
        // the previous DCR is cleared.
        setObservation(dcr != null ? DcrObservation.first(dcr) : null);
    }

    private void setObservation(final DcrObservation observation) {
        final DcrObservation previous = this.observation;
        this.observation = observation;
        if (observation != null) {
            view.setEditTextNote(observation.getObservation());
            setEdited(false);
        } else {
            // With no stored observation, the screen starts as edited, so there is something to
            // save even before the user types. A note shown for the previous DCR is cleared; text
            // typed before any DCR was chosen stays.
            if (previous != null) {
                view.setEditTextNote("");
            }
            setEdited(true);
        }
    }

    public void refresh(final Company company, final Team team, final Date date) {
        this.company = company;
        this.team = team;
        this.date = date;

        if (client != null && project != null && this.company != null && this.team != null && this.date != null) {
            setDcr(Dcr.find(client, project, this.company, this.team, this.date));
        } else {
            // invalid DCR parameters
            setDcr(null);
        }
    }

    public void save() {
        if (!validate()) {
            return;
        }

        final LocationProvider locationProvider = LocationProvider.getInstance();
        // The location may be null when no provider instance exists; the DCR is then created
        // without it, and a new observation gets no coordinates.
        final Location currentLocation = locationProvider != null ? locationProvider.getCurrentBestLocation() : null;

        // Uses the keys from the last refresh, so setup must have run first; validate checks only
        // the company and team, not the client and project.
        final Dcr dcr = Dcr.findOrCreate(client, project, company, team, date, currentLocation);

        final String observationText = view.getEditTextNote();

        // Text made only of spaces counts as empty, so it removes the observation instead of
        // saving blanks.
        if (observationText.trim().isEmpty()) {
            if (observation != null) {
                if (observation.getSyncDate() == null) {
                    // hasn't been transferred yet; can be deleted
                    observation.delete();
                } else {
                    // already transferred; set as deleted and save
                    observation.setDeleted(true);
                    observation.save();
                }
            }

            // navigates to DCR activity
            navigateToDcrActivity(company, team, date);
            return;
        }

        // A first note copies its client, project, DCR, company and team ids from the DCR, which
        // may have just been created by findOrCreate.
        if (observation == null) {
            observation = new DcrObservation();
            observation.newUuid();
            observation.setClientId(dcr.getClientId());
            observation.setProjectId(dcr.getProjectId());
            observation.setDcrId(dcr.getUuid());
            observation.setCompanyId(dcr.getCompanyId());
            observation.setTeamId(dcr.getTeamId());

            if (currentLocation != null) {
                observation.setLatitude((float) currentLocation.getLatitude());
                observation.setLongitude((float) currentLocation.getLongitude());
                observation.setPrecision(currentLocation.getAccuracy());
            }
        } else {
            // Flags an already stored observation as changed, as opposed to a newly created one.
            observation.setEdited(true);
        }

        // The date comes from the DCR found or created, not from the stored date field.
        observation.setDate(dcr.getDate());
        observation.setObservation(observationText);
        observation.save();

        // The DCR is saved only on this path; the blank-text path saves nothing on it here.
        dcr.save();

        // navigates to DCR activity
        navigateToDcrActivity(company, team, date);
    }

    /**
     * Company is checked before team, so when both are missing only the company message is shown.
     */
    private boolean validate() {
        if (company == null) {
            showValidationDialog(R.string.observation_dialog_save_message_company);
        } else if (team == null) {
            showValidationDialog(R.string.observation_dialog_save_message_team);
        } else {
            return true;
        }

        return false;
    }

    private void showValidationDialog(final @StringRes int stringResId) {
        new SimpleActionDialog.Builder(getContext())
                .setMessage(stringResId)
                .setPrimaryAction(R.string.dialog_button_got_it, null)
                .show();
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * The listener is told on every call, even when the value does not change; changes made before
     * a listener is set are not reported.
     */
    private void setEdited(final boolean value) {
        edited = value;

        if (listener != null) {
            listener.onEdited(value);
        }
    }

    @Override
    public void onEdited() {
        setEdited(true);
    }

    public void fullScrollDown() {
        view.fullScrollDown();
    }

    public interface ObservationControllerListener {
        void onEdited(final boolean edited);
    }

    public void setObservationControllerListener(final ObservationControllerListener listener) {
        this.listener = listener;
    }

    private void navigateToDcrActivity(final Company company, final Team team, final Date date) {
        final Intent intent = new Intent(getContext(), DcrActivity.class);
        // A missing date, company or team is passed as a null extra rather than left out.
        intent.putExtra("EXTRA_DATE", date != null ? Long.valueOf(date.getTime()) : null);
        intent.putExtra("EXTRA_COMPANY_ID", company != null ? company.getUuid() : null);
        intent.putExtra("EXTRA_TEAM_ID", team != null ? team.getUuid() : null);
        navigate(intent, true);
    }
}
