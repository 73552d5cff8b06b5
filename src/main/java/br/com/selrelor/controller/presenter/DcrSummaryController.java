/*
 * Presents a daily summary of DCR production and factual records for a chosen date, set of
 * companies and set of teams. setup loads the client and project, fills the company list, then
 * fills the team list for the selected companies, and finally runs the summary queries. That order
 * matters because the team list is built from the current company selection. Date, company-done,
 * team-done and switch events from the view feed back into the same path: a changed selection
 * rebuilds whatever depends on it and calls refresh. refresh reads Sugar's SQLite database and
 * runs raw aggregate queries, one pass for production per service and area and one for factual
 * functions and equipment.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import br.com.selrelor.controller.adapter.list.DcrSummaryTeamListAdapter;
import br.com.selrelor.controller.adapter.pager.base.DcrSummaryProductionPagerAdapter;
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
import br.com.selrelor.view.DcrSummaryView;
import br.com.selrelor.widget.CalendarView;
import br.com.selrelor.widget.list.adapter.SimpleHighlightListAdapter;
import br.com.selrelor.widget.list.item.DcrSummaryTeamListItem;
import br.com.selrelor.widget.list.item.SimpleHighlightListItem;
import br.com.selrelor.widget.summary.DcrSummaryFactual;
import br.com.selrelor.widget.summary.DcrSummaryProduction;

import com.orm.SugarContext;
import com.orm.SugarDb;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DcrSummaryController extends BaseController<DcrSummaryView> {

    private Client client;
    private Project project;
    /**
     * Company and team passed to setup; setSelectedAll(false) restores them as the single
     * selections.
     */
    private Company company;
    /**
     * Current company selection; null means nothing is selected, and updateTeamList then builds an
     * empty team list.
     */
    private List<Company> companies = new ArrayList<>();
    private Team team;
    /**
     * Current team selection used by refresh; null or empty hides every summary.
     */
    private List<Team> teams = new ArrayList<>();
    private Date date;
    /**
     * Rebuilt on every updateCompanyList or updateTeamList call, so the done-click handlers always
     * read the adapter currently shown.
     */
    private SimpleHighlightListAdapter<Company> companyAdapter;
    private DcrSummaryTeamListAdapter teamAdapter;

    public DcrSummaryController(@NonNull Context context, @NonNull DcrSummaryView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(DcrSummaryView view) {
        view.setOnDateChangeListener(new CalendarView.OnDateChangedListener() {

            @Override
            public void onDateChanged(Date date) {
                updateDate(date);
            }

        });

        view.setDcrSummaryViewListener(new DcrSummaryView.DcrSummaryViewListener() {

            @Override
            public void onCompanyDoneClick() {
                // The adapter field is read at click time, so this picks up whichever adapter
                // updateCompanyList last created.
                updateCompanies(companyAdapter.getAllSelected());
            }

            @Override
            public void onTeamDoneClick() {
                updateTeams(teamAdapter.getAllSelected());
            }

            @Override
            public void onSwitch(boolean isChecked) {
                setSelectedAll(isChecked);
            }

        });
    }

    /**
     * Companies must be selected before updateTeamList, which queries teams for this.companies.
     * updateCompanyList and updateTeamList each clear their selection to null, so the setSelected
     * calls after them restore the single company and team. refresh runs here only when isChecked
     * is false; otherwise the flag goes to the view's setSelectedAll.
     */
    public void setup(Date date,
                      Company company,
                      Team team,
                      boolean isChecked) {

        client = UserConfiguration.getClient();
        project = UserConfiguration.getProject();

        this.company = company;
        this.team = team;

        setSelectedDate(date);

        updateCompanyList();
        setSelectedCompany(company);

        updateTeamList();
        setSelectedTeam(team);

        if (isChecked) {
            view.setSelectedAll(isChecked);
        } else {
            refresh();
        }

    }

    public Date getDate() {
        return date;
    }

    private void setDate(Date date) {
        this.date = date;
    }

    private void setSelectedDate(Date date) {
        setDate(date);
        view.setCalendarDate(date);
    }

    private void updateDate(Date date) {
        // Refreshes only when DateHelper.compare with the dd/MM/yyyy pattern reports the two dates
        // as different, so picking the same day again does not rerun the queries.
        if (!DateHelper.compare(this.date, date, "dd/MM/yyyy")) {
            setDate(date);
            refresh();
        }
    }

    private void setCompanies(List<Company> companies) {
        this.companies = companies;
    }

    private void setSelectedCompany(Company company) {
        setSelectedCompany(company, true);
    }

    private void setSelectedCompany(Company company, boolean close) {
        List<Company> companies = new ArrayList<>();
        companies.add(company);
        setSelectedCompanies(companies, close);
    }

    private void setSelectedCompanies(List<Company> companies) {
        setSelectedCompanies(companies, true);
    }

    private void setSelectedCompanies(List<Company> companies, boolean close) {
        setCompanies(companies);
        view.setSelectedCompanies(companies, close);
    }

    private void updateCompanies(List<Company> companies) {
        // Changes apply only when either list is null or the contents differ. A change rebuilds
        // the team list, which resets this.teams to null, so the following refresh hides all
        // summaries until teams are chosen again.
        if (this.companies == null
                || companies == null
                || !this.companies.equals(companies)) {
            setCompanies(companies);
            updateTeamList();
            refresh();
        }
    }

    private void setTeams(List<Team> teams) {
        this.teams = teams;
    }

    private void setSelectedTeam(Team team) {
        setSelectedTeam(team, true);
    }

    /**
     * A null team yields a one-element list holding null; refresh skips null entries when it
     * builds the team id list.
     */
    private void setSelectedTeam(Team team, boolean close) {
        List<Team> teams = new ArrayList<>();
        teams.add(team);
        setSelectedTeams(teams, close);
    }

    private void setSelectedTeams(List<Team> teams) {
        setSelectedTeams(teams, true);
    }

    private void setSelectedTeams(List<Team> teams, boolean close) {
        setTeams(teams);
        view.setSelectedTeams(teams, close);
    }

    private void updateTeams(List<Team> teams) {
        // Same guard as updateCompanies; an equal list skips the refresh.
        if (this.teams == null
                || teams == null
                || !this.teams.equals(teams)) {
            setTeams(teams);
            refresh();
        }
    }

    /**
     * With the switch on, every listed company is selected, then the team list is rebuilt for all
     * of them and every team is selected; with it off, the company and team from setup come back.
     * Each updateXList call resets its selection first, so the matching set call must follow it.
     * close is false in both branches.
     */
    private void setSelectedAll(boolean isChecked) {

        if (isChecked) {
            updateCompanyList();
            setSelectedCompanies(companyAdapter.getAll(), false);
            updateTeamList();
            setSelectedTeams(teamAdapter.getAll(), false);
        } else {
            updateCompanyList();
            setSelectedCompany(company, false);
            updateTeamList();
            setSelectedTeam(team, false);
        }

        refresh();

    }

    /**
     * Lists the companies for the logged user, client and project, or none when any of the three
     * is missing, and installs a new adapter; the selection is cleared at the end, so callers set
     * it again.
     */
    private void updateCompanyList() {

        User user = User.getLoggedUser();
        List<Company> companies = new ArrayList<>();

        if (user != null
                && client != null
                && project != null) {
            companies.addAll(Company.findAll(user,
                                             client,
                                             project));
        }

        companyAdapter = new SimpleHighlightListAdapter<Company>(getContext(),
                                                                 companies,
                                                                 3) {

            @Override
            public void onBindView(SimpleHighlightListItem<Company> viewItem,
                                   Company company) {

                // Looked up at bind time with the current date field, so the highlight flag marks
                // companies that already have a DCR on the shown day.
                Dcr dcr = Dcr.find(client, project, company, date);

                viewItem.setText(getDescription(company),
                                 dcr != null);
            }

            @Override
            public String getDescription(Company item) {
                return item.getDescription();
            }

        };

        view.setCompanyAdapter(companyAdapter);

        setSelectedCompanies(null);

    }

    private void updateTeamList() {

        User loggedUser = User.getLoggedUser();
        List<Team> teams = new ArrayList<>();

        // Teams come from the project and the current company selection; with companies null, as
        // right after updateCompanyList, the list is empty.
        if (loggedUser != null
                && project != null
                && companies != null) {
            teams.addAll(Team.findAll(project, companies));
        }

        teamAdapter = new DcrSummaryTeamListAdapter(getContext(),
                                                    teams,
                                                    3) {

            @Override
            public void onBindView(DcrSummaryTeamListItem<Team> viewItem,
                                   Team team) {

                super.onBindView(viewItem, team);

                // Team rows show the code of the team's DCR for the current date, or null when
                // none exists.
                Dcr dcr = Dcr.find(client, project, team, date);

                viewItem.setCodeText(dcr != null
                                             ? dcr.getCode()
                                             : null);

            }

        };

        view.setTeamAdapter(teamAdapter);

        setSelectedTeams(null);

    }

    /**
     * Passes a null adapter and null summaries; refreshProduction and refreshFactual pass the same
     * nulls when their queries return no rows.
     */
    private void hideAllSummaries() {
        view.setupProduction(null);
        view.setupFactual(null, null);
    }

    /**
     * Queries run only with a date and at least one selected team; otherwise both summaries are
     * hidden.
     */
    public void refresh() {

        if (date != null
                && teams != null
                && !teams.isEmpty()) {

            // Two non-null teams give the first getUuidForQuery value, a comma and a space, then
            // the second; the empty-buffer check decides whether a separator goes first.
            StringBuilder uuidParams = new StringBuilder();

            for (int i = 0; i < teams.size(); i++) {

                Team team = teams.get(i);

                if (team != null) {
                    if (uuidParams.toString().equals("")) {
                        uuidParams.append(team.getUuidForQuery());
                    } else {
                        uuidParams.append(", ");
                        uuidParams.append(team.getUuidForQuery());
                    }
                }

            }

            try {
                // The SQLiteDatabase is reached through reflection. The declared field sugarDb of
                // the SugarContext instance is made accessible, and its SugarDb's getDB() supplies
                // the database for the raw queries. If the field is missing or cannot be read,
                // both summaries are hidden.
                Field databaseField = SugarContext.getSugarContext().getClass().getDeclaredField("sugarDb");
                databaseField.setAccessible(true);
                SQLiteDatabase database = ((SugarDb) databaseField.get(SugarContext.getSugarContext())).getDB();

                refreshProduction(date, uuidParams.toString(), database);
                refreshFactual(date, uuidParams.toString(), database);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                hideAllSummaries();
                e.printStackTrace();
            }

        } else {
            hideAllSummaries();
        }

    }

    /**
     * Builds production summaries in three queries: totals per service, attachment directories per
     * service, and totals per service and area. It then hands them to a pager adapter.
     */
    private void refreshProduction(final Date date,
                                   final String uuidParams,
                                   SQLiteDatabase database) {

        // mapa que irá conter os serviços, seus totais e as suas áreas

        LinkedHashMap<DcrSummaryProduction.Summary,
                List<DcrSummaryProduction.Summary>> map = new LinkedHashMap<>();

        // query que verifica as produções para o dia para as equipes, agrupando pelo serviço

        String sqlProduction = "" +

                "  select S.uuid as UUID, " +
                "         sum(DP.quantity) as SUM " +

                "  from  DCR_PRODUCTION as DP " +
                "        join SERVICE as S on DP.service_id = S.uuid " +

                "  where DP.team_id in (" + uuidParams + ") " +
                "  and   date(DP.date / 1000, 'unixepoch') = date(" +
                date.getTime() +
                " / 1000, 'unixepoch') " +
                "  and   DP.deleted = 0 " +

                "  group by DP.service_id " +
                "  order by S.description " +

                "";

        // Both the stored DP.date and date.getTime() are milliseconds. Dividing by 1000 and
        // applying date(..., 'unixepoch') compares UTC calendar days, so any time on the same UTC
        // day matches.
        Cursor cursorProduction = database.rawQuery(sqlProduction, null);
        StringBuilder uuidServiceParams = new StringBuilder();

        // faz a leitura dos serviços e os totais

        while (cursorProduction.moveToNext()) {

            String serviceId = cursorProduction.getString(cursorProduction.getColumnIndex("UUID"));
            float quantity = cursorProduction.getFloat(cursorProduction.getColumnIndex("SUM"));

            // Each service id is wrapped by Model.buildUuidForQuery and joined with ", " so the
            // attachment query is limited to the services found here.
            String serviceIdParameter = Model.buildUuidForQuery(serviceId);

            if (uuidServiceParams.toString().equals("")) {
                uuidServiceParams.append(serviceIdParameter);
            } else {
                uuidServiceParams.append(", ");
                uuidServiceParams.append(serviceIdParameter);
            }

            // LinkedHashMap keeps the services in the query's description order; each starts with
            // an empty area list that the third query fills.
            map.put(new DcrSummaryProduction.Summary(serviceId, quantity), new ArrayList<DcrSummaryProduction.Summary>());

        }

        cursorProduction.close();

        // query que verifica os anexos das produções

        String sqlAttachment = "" +

                "  select S.UUID as UUID, " +
                "         DPA.directory as DIRECTORY " +

                "  from  DCR_PRODUCTION_ATTACHMENT as DPA " +
                "        join DCR_PRODUCTION as DP on DPA.model_id  = DP.uuid " +
                "        join SERVICE        as S  on DP.service_id = S.uuid " +

                "  where DP.team_id in (" + uuidParams + ") " +
                "  and   S.uuid     in (" + uuidServiceParams + ") " +
                "  and   date(DP.date / 1000, 'unixepoch') = date(" +
                date.getTime() +
                " / 1000, 'unixepoch') " +
                "  and   DPA.deleted = 0 " +

                "";

        Cursor cursorAttachment = database.rawQuery(sqlAttachment, null);
        // Attachment rows are grouped by service id; a service's list is created on its first row,
        // so a service with no attachments has no key.
        HashMap<String, List<String>> attachmentMap = new HashMap<>();

        // faz a leitura dos anexos e cria a lista no mapa

        while (cursorAttachment.moveToNext()) {

            String serviceId = cursorAttachment.getString(cursorAttachment.getColumnIndex("UUID"));
            String directory = cursorAttachment.getString(cursorAttachment.getColumnIndex("DIRECTORY"));

            if (!attachmentMap.containsKey(serviceId)) {
                attachmentMap.put(serviceId, new ArrayList<String>());
            }

            attachmentMap.get(serviceId).add(directory);

        }

        cursorAttachment.close();

        // query que verifica as produções para o dia para as equipes, agrupando pelo serviço e pela área

        String sqlArea = "" +

                "  select S.uuid as SERVICE_ID, " +
                "         A.uuid as AREA_ID, " +
                "         sum(DP.quantity) as SUM " +

                "  from  DCR_PRODUCTION as DP " +
                "        join SERVICE as S on DP.service_id = S.uuid " +
                "        join AREA    as A on DP.area_id    = A.uuid " +

                "  where DP.team_id in (" + uuidParams + ") " +
                "  and   date(DP.date / 1000, 'unixepoch') = date(" +
                date.getTime() +
                " / 1000, 'unixepoch') " +
                "  and   DP.deleted = 0 " +

                "  group by DP.service_id, DP.area_id " +
                "  order by S.description " +

                "";

        Cursor cursorArea = database.rawQuery(sqlArea, null);

        // faz a leitura das áreas e atribui aos serviços já existentes

        while (cursorArea.moveToNext()) {

            String serviceId = cursorArea.getString(cursorArea.getColumnIndex("SERVICE_ID"));
            String areaId = cursorArea.getString(cursorArea.getColumnIndex("AREA_ID"));
            float quantity = cursorArea.getFloat(cursorArea.getColumnIndex("SUM"));

            // Every service in this query also appears in the first one, since the filters are
            // equal and only the AREA join is added. The key is rebuilt with quantity 0f, so the
            // lookup reaches the entry from the first query only if Summary equality goes by id
            // alone. Productions with no matching area count in the service total but in no area
            // row.
            map
                    .get(new DcrSummaryProduction.Summary(serviceId, 0f))
                    .add(new DcrSummaryProduction.Summary(areaId, quantity));

        }

        // Stays null when the first query returned no rows, and the view receives it just as in
        // hideAllSummaries.
        DcrSummaryProductionPagerAdapter pagerAdapter = null;

        // se há produções para serem lidas, cria o pager

        if (map.size() > 0) {
            pagerAdapter = new DcrSummaryProductionPagerAdapter(getContext(),
                                                                map,
                                                                attachmentMap);
        }

        view.setupProduction(pagerAdapter);
        cursorArea.close();

    }

    /**
     * Sums factual quantities per employee function and per equipment family for the day and the
     * teams, using the same UTC-day match as production.
     */
    private void refreshFactual(final Date date,
                                final String uuidParams,
                                SQLiteDatabase database) {

        List<DcrSummaryFactual.SummaryItem> functionList = new ArrayList<>();
        List<DcrSummaryFactual.SummaryItem> equipmentList = new ArrayList<>();

        // query para obter os factuais de funções

        String sqlFunction = "" +

                "  select EF.description as DESCRIPTION, " +
                "         sum(DFF.quantity) as SUM " +

                "  from  DCR_FACTUAL_FUNCTION as DFF " +
                "        join EMPLOYEE_FUNCTION as EF " +
                "        on   DFF.employee_function_id = EF.uuid " +

                "  where DFF.team_id in (" + uuidParams + ") " +
                "  and   date(DFF.date / 1000, 'unixepoch') = date(" +
                date.getTime() +
                " / 1000, 'unixepoch') " +
                "  and   DFF.deleted = 0 " +

                "  group by DFF.employee_function_id " +
                "  order by EF.description " +

                "";

        DcrSummaryFactual.Summary functionSummary = null;

        Cursor cursorFunction = database.rawQuery(sqlFunction, null);
        int functionTotal = 0;

        // faz a leitura dos factuais de funções

        while (cursorFunction.moveToNext()) {

            String description = cursorFunction.getString(cursorFunction.getColumnIndex("DESCRIPTION"));
            // SUM is read with getInt, so a fractional group sum is truncated. The total adds the
            // group sums: rows of 3 and 2 give a total of 5.
            int sum = cursorFunction.getInt(cursorFunction.getColumnIndex("SUM"));

            functionTotal += sum;
            functionList.add(new DcrSummaryFactual.SummaryItem(description, sum));

        }

        cursorFunction.close();

        // query para obter os factuais de equipamentos

        String sqlEquipment = "" +

                "  select EF.description as DESCRIPTION, " +
                "         sum(DFE.quantity) as SUM " +

                "  from  DCR_FACTUAL_EQUIPMENT as DFE " +
                "        join EQUIPMENT_FAMILY as EF " +
                "         on   DFE.equipment_family_id = EF.uuid " +

                "  where DFE.team_id in (" + uuidParams + ") " +
                "  and   date(DFE.date / 1000, 'unixepoch') = date(" +
                date.getTime() +
                " / 1000, 'unixepoch') " +
                "  and   DFE.deleted = 0 " +

                "  group by DFE.equipment_family_id " +
                "  order by EF.description " +

                "";

        DcrSummaryFactual.Summary equipmentSummary = null;

        Cursor cursorEquipment = database.rawQuery(sqlEquipment, null);
        int equipmentTotal = 0;

        // faz a leitura dos factuais de equipamentos

        while (cursorEquipment.moveToNext()) {

            String description = cursorEquipment.getString(cursorEquipment.getColumnIndex("DESCRIPTION"));
            int sum = cursorEquipment.getInt(cursorEquipment.getColumnIndex("SUM"));

            equipmentTotal += sum;
            equipmentList.add(new DcrSummaryFactual.SummaryItem(description, sum));

        }

        // An empty list leaves its summary null, so the view gets null for that section.
        if (!functionList.isEmpty()) {
            functionSummary = new DcrSummaryFactual.Summary(functionList, functionTotal);
        }

        if (!equipmentList.isEmpty()) {
            equipmentSummary = new DcrSummaryFactual.Summary(equipmentList, equipmentTotal);
        }

        view.setupFactual(functionSummary,
                          equipmentSummary);

        cursorEquipment.close();

    }

}
