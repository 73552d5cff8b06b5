/*
 * Lets the user pick a date, a company and a team, and shows the Dcr found for that combination.
 * Picks coming from the calendar and the list adapters go through the update methods, which act
 * only when the value really changes and then call refresh. refresh looks up a Dcr only when
 * client, project, company, team and date are all set, and otherwise clears it. setDcr fills the
 * view and reports the current company, team and date to the hosting Context. setup must run after
 * construction: it loads client and project first, then the company list, then the team list,
 * because teams are queried by the selected company.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.util.DateHelper;
import br.com.selrelor.view.DcrDataView;
import br.com.selrelor.widget.CalendarView;
import br.com.selrelor.widget.TextViewCode;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.adapter.SimpleListAdapter;
import br.com.selrelor.widget.list.item.SimpleListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DcrDataController extends BaseController<DcrDataView>
        implements CalendarView.OnDateChangedListener {

    /**
     * Always the Context passed to the constructor, so it is never null once construction
     * succeeds.
     */
    private OnDcrSetListener listener;

    /**
     * Shared selection state: refresh reads all of these, and update and setSelected methods write
     * them.
     */
    protected Client     client;
    protected Project    project;
    protected Dcr        dcr;
    protected Date       date;
    protected Company    company;
    protected Team       team;

    public DcrDataController(@NonNull Context context, @NonNull DcrDataView view) {
        super(context, view);

        // The host is required to listen, so a Context that does not implement the interface fails
        // here at construction.
        if (context instanceof OnDcrSetListener) {
            this.listener = (OnDcrSetListener) context;
        }
        else {
            throw new RuntimeException("You must implement OnDcrSetListener");
        }
    }

    @Override
    public void onViewCreated(DcrDataView view) {
        // Calendar changes come back through onDateChanged and then updateDate.
        view.setOnDateChangeListener(this);
    }

    /**
     * Order matters: updateCompanyList filters by client and project, and updateTeamList by the
     * company just selected. When exactly one company or team is picked automatically, the list
     * updates also call refresh, so refresh and the listener can run more than once during setup.
     */
    @CallSuper
    public void setup(Company company, Team team, Date date) {
        this.client = UserConfiguration.getClient();
        this.project = UserConfiguration.getProject();

        setSelectedDate(date);

        updateCompanyList(company);
        updateTeamList(team);

        refresh();
    }

    public Dcr getDcr() {
        return dcr;
    }

    public void setDcr(Dcr dcr) {
        setDcr(dcr, true);
    }

    @CallSuper
    public void setDcr(Dcr dcr, boolean callListener) {
        this.dcr = dcr;

        if(dcr != null) {
            if(dcr.getCode() != null) {
                // With no code the status is always the server one.
                view.setCode(dcr.getCode(), dcr.isLocal() ? TextViewCode.Status.STATUS_LOCAL : TextViewCode.Status.STATUS_SERVER);
            } else {
                view.setCode(null, TextViewCode.Status.STATUS_SERVER);
            }

            Dcr.Status status = dcr.getStatus();
            if(status != null) {
                // Color.parseColor throws IllegalArgumentException if the status color string
                // cannot be parsed.
                view.setStatus(Color.parseColor(status.getColor()), status.getDescriptionResId());
            } else {
                view.setStatus(0, null);
            }

            String username = null;
            User user = dcr.getLastChangeUser();
            if(user != null) {
                username = user.getName();
            }

            Date date = dcr.getLastChangeDate();

            // Splits the last change into a day/month/year date and a 24-hour hour:minute time.
            // With no last change date both stay null, which clears the texts.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String fmtDate = null;
            String fmtTime = null;

            if(date != null) {
                fmtDate = df.format(date);
                fmtTime = tf.format(date);
            }

            view.setUserText(username);
            view.setDateText(fmtDate);
            view.setTimeText(fmtTime);
        } else {
            // With no Dcr, every field is reset and the code falls back to the server status.
            view.setCode(null, TextViewCode.Status.STATUS_SERVER);
            view.setStatus(0, null);
            view.setUserText(null);
            view.setDateText(null);
            view.setTimeText(null);
        }

        view.setDcrFound(dcr != null);

        // The listener gets the controller's company, team and date fields, not the Dcr's, so it
        // also fires when no Dcr was found.
        if(listener != null && callListener) {
            listener.onDcrSet(company, team, date);
        }
    }

    public Date getDate() {
        return this.date;
    }

    private void setDate(Date date) {
        this.date = date;
    }

    /**
     * The setSelected methods store the value and push it into the view, for picks made in code.
     * The update methods handle picks coming from the view.
     */
    private void setSelectedDate(Date date) {
        setDate(date);
        view.setCalendarDate(date);
    }

    private void updateDate(Date date) {
        // Compares only to the day, so a new time on the same day, such as 09:00 then 17:30,
        // leaves the Dcr unchanged and does not refresh.
        if(!DateHelper.compare(this.date, date, "dd/MM/yyyy")) {
            setDate(date);
            refresh();
        }
    }

    public Company getCompany() {
        return company;
    }

    private void setCompany(Company company) {
        this.company = company;
    }

    private void setSelectedCompany(Company company) {
        setCompany(company);
        view.setSelectedCompany(company);
    }

    private void updateCompany(Company company) {
        // A new company rebuilds the team list. Unless exactly one team remains, the team
        // selection becomes null, so refresh then clears the Dcr.
        if(!Model.equals(this.company, company)) {
            setCompany(company);
            updateTeamList();
            refresh();
        }
    }

    public Team getTeam() {
        return this.team;
    }

    private void setTeam(Team team) {
        this.team = team;
    }

    private void setSelectedTeam(Team team) {
        setSelectedTeam(team, true);
    }

    /**
     * notify is passed to the view as given. The one-argument overload always passes true.
     */
    private void setSelectedTeam(Team team, boolean notify) {
        setTeam(team);
        view.setSelectedTeam(team, notify);
    }

    private void updateTeam(Team team) {
        if(!Model.equals(this.team, team)) {
            setTeam(team);
            refresh();
        }
    }

    private void updateCompanyList() {
        updateCompanyList(null);
    }

    private void updateCompanyList(Company company) {
        User user = User.getLoggedUser();

        List<Company> companies = new ArrayList<>();

        // Without a logged user, client or project the list stays empty.
        if(user != null && client != null && project != null) {
            companies.addAll(Company.findAll(user, client, project, true));
        }

        // Inactive companies get a suffix after their description, and a pick routes to
        // updateCompany.
        SimpleListAdapter<Company> companyAdapter = new SimpleListAdapter<Company>(getContext(), companies, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            public String getDescription(Company item) {
                String description = item.getDescription();

                if(!item.isActive()) {
                    description += " " + getContext().getString(R.string.dcr_description_inactive);
                }

                return description;
            }

            @Override
            protected void onItemSelected(@NonNull SimpleListItem<Company> selectedItem, @NonNull Company item) {
                super.onItemSelected(selectedItem, item);
                DcrDataController.this.updateCompany(item);
            }
        };

        view.setCompanyAdapter(companyAdapter);

        // With no company requested and exactly one available, that company is picked, then the
        // team list is rebuilt and the Dcr refreshed. Otherwise the given company is selected
        // (null clears it) and the team list is left for the caller to rebuild.
        if(company == null && companies.size() == 1) {
            setSelectedCompany(companies.get(0));
            updateTeamList();
            refresh();
        } else {
            setSelectedCompany(company);
        }
    }

    private void updateTeamList() {
        updateTeamList(null);
    }

    private void updateTeamList(Team team) {
        User user = User.getLoggedUser();

        List<Team> teams = new ArrayList<>();

        // Until a company is selected the team list is empty.
        if(user != null && project != null && company != null) {
            teams.addAll(Team.findAll(user, project, company));
        }

        SimpleListAdapter<Team> adapter = new SimpleListAdapter<Team>(getContext(), teams, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            public String getDescription(Team item) {
                String description = item.getDescription();

                if(!item.isActive()) {
                    description += " " + getContext().getString(R.string.dcr_description_inactive);
                }

                return description;
            }

            @Override
            protected void onItemSelected(@NonNull SimpleListItem<Team> selectedItem, @NonNull Team item) {
                super.onItemSelected(selectedItem, item);
                DcrDataController.this.updateTeam(item);
            }
        };

        view.setTeamAdapter(adapter);

        if(team == null && teams.size() == 1) {
            // A single team is selected with notify false. Row 0 is then redrawn with
            // notifyItemChanged, and refresh is called directly.
            setSelectedTeam(teams.get(0), false);
            adapter.notifyItemChanged(0);
            refresh();
        } else {
            // Otherwise the given team is selected with notify true (null clears it).
            setSelectedTeam(team);
        }
    }

    private void refresh() {
        // If any of the five is missing, setDcr(null) still runs, which resets the view and
        // notifies the listener.
        if(client != null && project != null && company != null && team != null && date != null) {
            setDcr(Dcr.find(client, project, company, team, date));
        } else {
            setDcr(null);
        }
    }

    public void setModuleIcon(Drawable drawable) {
        view.setIcon(drawable);
    }

    public void setModuleIcon(int iconResId) {
        view.setIcon(getContext().getDrawable(iconResId));
    }

    public void setIconVisible(boolean visible) {
        view.setIconVisible(visible);
    }

    public void setStatus(int color, int descriptionResId) {
        view.setStatus(color, descriptionResId);
    }

    public void setStatus(int color, String description) {
        view.setStatus(color, description);
    }

    /**
     * Enables or disables the calendar and both selectors together.
     */
    public void setDcrDataEnabled(boolean enabled) {
        view.setCalendarEnabled(enabled);
        view.setCompanyEnabled(enabled);
        view.setTeamEnabled(enabled);
    }

    public void hideHeader() {
        view.hideHeader();
    }

    public void showHeader() {
        view.showHeader();
    }

    @Override
    public void onDateChanged(Date date) {
        updateDate(date);
    }

    /**
     * The hosting Context must implement this.
     */
    public interface OnDcrSetListener {
        void onDcrSet(Company company, Team team, Date date);
    }
}
