/*
 * Lets the user choose which employees make up a team's workforce for a daily record (Dcr) and set
 * that workforce's available time window. setup reads the client and project from
 * UserConfiguration, builds the employee picker and shift lists, then calls refresh. refresh looks
 * up the Dcr for company, team and date, and setDcr either loads its DcrWorkforce or picks a
 * default shift containing the current time. Closing the picker with option 4 compares the shown
 * list against the selection and creates or deletes DcrWorkforceEmployee records. The config
 * dialog's done button parses the times, creates the Dcr and workforce if needed, saves the window
 * and opens WorkforceActivity. onViewCreated must run before setup, because setup uses
 * configDialog, and the workforce, both adapters and the shift are shared by all these paths.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.WorkforceActivity;
import br.com.selrelor.controller.adapter.list.EmployeeListAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.controller.util.VennDiagram;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrWorkforce;
import br.com.selrelor.model.DcrWorkforceComposition;
import br.com.selrelor.model.DcrWorkforceEmployee;
import br.com.selrelor.model.Employee;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Shift;
import br.com.selrelor.model.ShiftProject;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.util.DateHelper;
import br.com.selrelor.view.WorkforceTeamView;
import br.com.selrelor.widget.Fab;
import br.com.selrelor.widget.FabMenu;
import br.com.selrelor.widget.ListDialog;
import br.com.selrelor.widget.SimpleActionDialog;
import br.com.selrelor.widget.WorkforceConfigDialog;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.adapter.SimpleListAdapter;
import br.com.selrelor.widget.list.item.SimpleListItem;
import br.com.selrelor.widget.list.item.WorkforceEmployeeListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class WorkforceTeamController extends BaseController<WorkforceTeamView> {

    /**
     * Called by createWorkforce only when it has to create a new Dcr, so the host can track the
     * record that now exists.
     */
    public interface WorkforceTeamControllerListener {
        void onDcrUpdated(Dcr dcr);
    }

    private Client client;
    private Company company;
    private Team team;
    /**
     * Day the Dcr belongs to; refresh uses it to find the Dcr and createWorkforce uses it to
     * create one.
     */
    private Date date;

    private Project project;
    private Dcr dcr;
    /**
     * Only the done handler reads these, right after it overwrites them with times parsed from the
     * dialog text.
     */
    private Date initialTime;
    private Date finalTime;
    /**
     * Currently selected shift, or null; its uuid is stored on the workforce when the window is
     * saved.
     */
    private ShiftProject shift;
    /**
     * Filled by updateShiftList and iterated by setDcr(null), so it must exist before refresh
     * runs; setup keeps that order.
     */
    private List<ShiftProject> projectShifts;

    private ListDialog listDialog;
    private FabMenu fabMenu;
    private WorkforceConfigDialog configDialog;
    private WorkforceTeamControllerListener listener;
    /**
     * Null until DcrWorkforce.find returns one or createWorkforce builds one.
     */
    private DcrWorkforce workforce;
    /**
     * adapter lists the employees now in the workforce; dialogAdapter is the multi-select picker.
     * updateEmployeeList replaces both.
     */
    private EmployeeListAdapter adapter;
    private EmployeeListAdapter dialogAdapter;

    public WorkforceTeamController(@NonNull Context context, @NonNull WorkforceTeamView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(WorkforceTeamView view) {
        // Both dialogs are created here, so setup and the FAB handlers depend on this having run
        // first.
        listDialog = new ListDialog(getContext());
        configDialog = new WorkforceConfigDialog(getContext());
        listDialog.setClearable(true);
        listDialog.setSearchAlwaysVisible(true);

        listDialog.setOnDismissListener(new ListDialog.OnDismissListener() {
            @Override
            public void onDismiss(int option) {
                // Only this dismiss option applies the picker selection; any other option leaves
                // the workforce unchanged.
                if (option == 4) updateWorkforceTeam();
            }
        });

        configDialog.setOnDoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String initialTimeStr = configDialog.getInitialTimeText();
                String finalTimeStr = configDialog.getFinalTimeText();
                // A text that doesn't parse as HH:mm aborts the whole click before anything is
                // created or saved.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

                try {
                    initialTime = dateFormat.parse(initialTimeStr);
                    finalTime = dateFormat.parse(finalTimeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return;
                }

                // The Dcr and workforce are created lazily, the first time a window is confirmed.
                if (workforce == null) {
                    createWorkforce();
                }

                // Example: DCR day with 22:00 to 06:00 gives initialDate 22:00 that day and
                // finalDate 06:00 the next day. Equal times, such as 08:00 to 08:00, also count as
                // ending on the next day, which gives a 24-hour window.
                Date stripedDcrDate = DateHelper.stripOfTime(workforce.getDate());
                Date initialDate = DateHelper.addTimeToDate(stripedDcrDate, initialTime);
                Date finalDate = stripedDcrDate;

                // A final time not after the initial time means the period ends on the next day
                if (!initialTime.before(finalTime)) {
                    Calendar day = Calendar.getInstance();
                    day.setTime(stripedDcrDate);
                    day.add(Calendar.DATE, 1);
                    finalDate = day.getTime();
                }

                finalDate = DateHelper.addTimeToDate(finalDate, finalTime);

                List<DcrWorkforceComposition> compositions = new ArrayList<>();

                // Compositions are collected only on a side where the window shrinks. For example,
                // moving from 08:00 to 18:00 to a window of 09:00 to 18:00 gathers
                // findAllBefore(09:00) and nothing after.
                if (workforce.getInitialAvailableTime() != null && initialDate.after(workforce.getInitialAvailableTime())) {
                    compositions.addAll(DcrWorkforceComposition.findAllBefore(workforce, initialDate));
                }

                if (workforce.getFinalAvailableTime() != null && finalDate.before(workforce.getFinalAvailableTime())) {
                    compositions.addAll(DcrWorkforceComposition.findAllAfter(workforce, finalDate));
                }

                // With nothing outside the new window, navigation happens right after saving.
                // Otherwise the dialog's buttons navigate, and the new window is saved below
                // whichever button is chosen.
                boolean navigateNow = compositions.isEmpty();

                if (!navigateNow) {
                    new SimpleActionDialog.Builder(getContext())
                            .setTitle(R.string.workforce_dialog_delete_title)
                            .setMessage(R.string.workforce_dialog_delete_message_time)
                            .setPrimaryAction(R.string.dialog_button_yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The primary action keeps the out-of-window compositions. The
                                    // secondary action marks each one deleted and saves it. Both
                                    // actions then navigate after a short delay.
                                    navigateToWorkforceActivityWithDelay(workforce);
                                }
                            })
                            .setSecondaryAction(R.string.workforce_dialog_delete_button_secondary, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (DcrWorkforceComposition composition : compositions) {
                                        composition.setDeleted(true);
                                        composition.save();
                                    }

                                    navigateToWorkforceActivityWithDelay(workforce);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

                // With no shift selected, the stored shift id is cleared.
                workforce.setShiftProjectId(shift != null ? shift.getUuid() : null);
                workforce.setInitialAvailableTime(initialDate);
                workforce.setFinalAvailableTime(finalDate);

                // Only records that already have a sync date are flagged as edited.
                if (workforce.getSyncDate() != null) {
                    workforce.setEdited(true);
                }

                workforce.save();

                if (navigateNow) {
                    navigateToWorkforceActivity(workforce);
                }
            }
        });
    }

    /**
     * Falls back to an interval of 60 when no project is configured. The picker and shift lists
     * are built before refresh, because setDcr iterates projectShifts and updateEmployeeList
     * preselects in dialogAdapter.
     */
    public void setup(Company company, Team team, Date date, WorkforceTeamControllerListener listener) {
        this.client = UserConfiguration.getClient();
        this.project = UserConfiguration.getProject();

        this.listener = listener;
        configDialog.setInterval(project != null ? project.getInterval() : 60);

        setCompany(company);
        setTeam(team);
        updateDialogList();
        updateShiftList();

        refresh(company, team, date);
    }

    /**
     * The menu is shown only when a team is set. Calls to showFabMenu made before this point did
     * nothing, because fabMenu was null.
     */
    public void setupWithFloatingActionMenu(FabMenu menu) {
        fabMenu = menu;

        buildFabMenu();

        if (team != null) {
            showFabMenu(true);
        } else {
            showFabMenu(false);
        }
    }

    public Dcr getDcr() {
        return dcr;
    }

    /**
     * With no Dcr, it scans the project shifts for the first one whose window, built on today's
     * date, contains the current time. Shifts missing either time are skipped. Example: a 22:00 to
     * 06:00 shift checked at 23:30 ends at 06:00 tomorrow, so it matches.
     */
    private void setDcr(Dcr dcr) {
        this.dcr = dcr;

        if (dcr == null) {
            ShiftProject selectedShift = null;
            setWorkforce(null);
            Date now = new Date();
            Date stripedDate = DateHelper.stripOfTime(now);
            Date defaultInitialDate = null;
            Date defaultFinalDate = null;

            for (ShiftProject shift : projectShifts) {
                if (shift.getInitialAvailableTime() == null || shift.getFinalAvailableTime() == null) continue;

                Date initialDate = DateHelper.addTimeToDate(stripedDate, shift.getInitialAvailableTime());
                Date finalDate = DateHelper.addTimeToDate(stripedDate, shift.getFinalAvailableTime());

                if (finalDate != null && initialDate != null && !initialDate.before(finalDate)) {
                    Calendar day = Calendar.getInstance();
                    day.setTime(finalDate);
                    day.add(Calendar.DATE, 1);
                    finalDate = day.getTime();
                }

                boolean isBetween = DateHelper.isBetween(now, initialDate, finalDate, false, false);

                if (isBetween) {
                    defaultInitialDate = initialDate;
                    defaultFinalDate = finalDate;
                    // updateShift may already have written the shift's own times. The updateDates
                    // call after the loop overwrites them with the computed dates, or with 00:00
                    // when no shift matched.
                    updateShift(shift);
                    selectedShift = shift;
                    break;
                }
            }

            setSelectedShift(selectedShift);
            updateDates(defaultInitialDate, defaultFinalDate);
        } else {
            // If the Dcr has no workforce yet, the shift and the dialog times keep their previous
            // values.
            setWorkforce(DcrWorkforce.find(dcr));

            if (this.workforce != null) {
                setSelectedShift(workforce.getShiftProject());
                updateDates(workforce.getInitialAvailableTime(), workforce.getFinalAvailableTime());
            }
        }
        // The employee list is rebuilt in both branches, since it depends on the workforce just
        // set.
        updateEmployeeList();
    }

    private void setCompany(Company company) {
        this.company = company;
    }

    private void setTeam(Team team) {
        this.team = team;

        if (team != null) {
            showFabMenu(true);
        } else {
            showFabMenu(false);
        }
    }

    private void setDate(Date date) {
        this.date = date;
    }

    private void setWorkforce(DcrWorkforce workforce) {
        this.workforce = workforce;
    }

    private void setShift(ShiftProject shift) {
        this.shift = shift;
    }

    private void setSelectedShift(ShiftProject shift) {
        setShift(shift);
        configDialog.setSelectedShift(shift);
    }

    private void updateShift(ShiftProject shift) {
        // Reselecting the same shift (equal by Model.equals) is a no-op, so times the user typed
        // are not reset.
        if (!Model.equals(this.shift, shift) ) {
            setShift(shift);
            updateDates(shift.getInitialAvailableTime(), shift.getFinalAvailableTime());
        }
    }

    /**
     * A null date is shown as 00:00 in the dialog.
     */
    private void updateDates(Date initialDate, Date finalDate) {
        this.initialTime = initialDate;
        this.finalTime = finalDate;

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

        String initialDateStr = initialDate != null ? dateFormat.format(initialDate) : "00:00";
        String finalDateStr = finalDate != null ? dateFormat.format(finalDate) : "00:00";

        configDialog.setInitialTimeText(initialDateStr);
        configDialog.setFinalTimeText(finalDateStr);
    }

    /**
     * Replaces the visible list with the team's employees for the current workforce. It then
     * rebuilds the picker and preselects everyone already shown, so the picker opens matching the
     * workforce.
     */
    private void updateEmployeeList() {
        List<Employee> employees = new ArrayList<>();

        if (client != null && project != null && team != null) {
            employees.addAll(Employee.findAll(client, project, team, workforce));
        }

        adapter = new EmployeeListAdapter(getContext(), employees, ListAdapter.CHOICE_MODE_NULL) {
            @Override
            public void onBindView(WorkforceEmployeeListItem<Employee> holder, Employee item) {
                super.onBindView(holder, item);

                if (workforce != null) {
                    DateTime initialDate = new DateTime(workforce.getInitialAvailableTime());
                    DateTime finalDate = new DateTime(workforce.getFinalAvailableTime());

                    // Worked time is the number of compositions for this employee times
                    // workforce.getMinutes(), or 0 when the window isn't positive. Example: 08:00
                    // to 12:00 gives 240 total; 3 compositions of 60 minutes give 180 worked and
                    // 60 free, so the texts read 3 and 0, then 1 and 0, in place of HOURS and
                    // MINS.
                    int totalMinutes = Minutes.minutesBetween(initialDate, finalDate).getMinutes();
                    int workedMinutes = totalMinutes > 0 ? (int) DcrWorkforceComposition.count(workforce, item) * workforce.getMinutes() : 0;
                    int freeMinutes = totalMinutes - workedMinutes;

                    String workedTimeText = getContext().getString(R.string.workforce_employee_list_item_textview_hours_worked)
                            .replace("HOURS", String.valueOf((int) workedMinutes / 60))
                            .replace("MINS", String.valueOf(workedMinutes % 60));

                    String freeTimeText = getContext().getString(R.string.workforce_employee_list_item_textview_hours_remaining)
                            .replace("HOURS", String.valueOf((int) freeMinutes / 60))
                            .replace("MINS", String.valueOf(freeMinutes % 60));

                    holder.setHoursWorkedText(workedTimeText);
                    holder.setHoursLeftText(freeTimeText);

                    // When free time is not positive, the worked text is colored accent_dark and
                    // the remaining text is hidden; both texts are hidden when neither value is
                    // positive.
                    if (workedMinutes > 0) {
                        holder.setHoursWorkedVisible(true);

                        if (freeMinutes > 0) {
                            holder.setHoursWorkedTextColor(R.color.text_secondary);
                            holder.setHoursLeftVisible(true);
                        } else {
                            holder.setHoursWorkedTextColor(R.color.accent_dark);
                            holder.setHoursLeftVisible(false);
                        }
                    } else {
                        holder.setHoursWorkedVisible(false);

                        if (freeMinutes > 0) {
                            holder.setHoursLeftVisible(true);
                        } else {
                            holder.setHoursLeftVisible(false);
                        }
                    }
                }

            }
        };

        view.setAdapter(adapter);
        updateDialogList();

        dialogAdapter.setSelected(adapter.getAll(), true);
        dialogAdapter.notifyItemRangeChanged(0, dialogAdapter.getItemCount());
    }

    /**
     * Offers the union of the team's employees and all project employees. Without a team, it
     * offers only the project employees.
     */
    private void updateDialogList() {
        List<Employee> employees = new ArrayList<>();

        if (client != null && project != null) {
            List<Employee> teamEmployee = new ArrayList<>();
            if (team != null) teamEmployee.addAll(Employee.findAll(client, project, team));
            List<Employee> employeeList = new ArrayList<>(Employee.findAll(client, project));

            VennDiagram<Employee> venn = new VennDiagram<>(teamEmployee, employeeList);

            employees.addAll(venn.getUnion());
        }

        dialogAdapter = new EmployeeListAdapter(getContext(), employees, ListAdapter.CHOICE_MODE_MULTIPLE) {
            @Override
            protected int sort(WorkforceEmployeeListItem<Employee> base, WorkforceEmployeeListItem<Employee> compare) {
                // Every pair compares as equal.
                return 0;
            }
        };

        listDialog.setAdapter(dialogAdapter);
    }

    /**
     * Picking a shift in the config dialog goes through updateShift, which rewrites the dialog's
     * time fields to that shift's times.
     */
    private void updateShiftList() {
        projectShifts = new ArrayList<>();

        if (client != null && project != null) {
            projectShifts.addAll(ShiftProject.findAll(client, project));
        }

        SimpleListAdapter<ShiftProject> shiftAdapter = new SimpleListAdapter<ShiftProject>(getContext(), projectShifts, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            protected void onItemSelected(@NonNull SimpleListItem<ShiftProject> holder, @NonNull ShiftProject item) {
                super.onItemSelected(holder, item);

                updateShift(item);
            }

            @Override
            public String getDescription(ShiftProject item) {
                // Items without a Shift get a null description.
                Shift shift = item.getShift();
                return shift != null ? shift.getDescription() : null;
            }
        };

        configDialog.setShiftAdapter(shiftAdapter);
    }

    /**
     * The adapter lists are copied, so the adapter changes at the end don't alter the sets.
     * getComplementOfBInA is treated as the employees to add, and getComplementOfAInB as the
     * employees to remove.
     */
    private void updateWorkforceTeam() {
        final VennDiagram<Employee> employees = new VennDiagram<>(new LinkedList<>(adapter.getAll()), new LinkedList<>(dialogAdapter.getAllSelected()));

        // A new workforce already gets a record for every selected employee from createWorkforce,
        // so only the adapter needs updating.
        if (workforce == null) {
            createWorkforce();
        } else {
            if (!employees.getComplementOfAInB().isEmpty()) {
                // Removal is confirmed through a dialog whose two actions pass false or true to
                // DcrWorkforceEmployee.delete. Additions below are created in either case, and the
                // adapter is updated at once.
                new SimpleActionDialog.Builder(getContext())
                        .setTitle(R.string.workforce_dialog_delete_title)
                        .setMessage(R.string.workforce_dialog_delete_message_employee)
                        .setPrimaryAction(R.string.dialog_button_yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (Employee employee : employees.getComplementOfAInB()) {
                                    DcrWorkforceEmployee.delete(workforce, employee, false);
                                }
                            }
                        })
                        .setSecondaryAction(R.string.workforce_dialog_delete_button_secondary, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (Employee employee : employees.getComplementOfAInB()) {
                                    DcrWorkforceEmployee.delete(workforce, employee, true);
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
            }

            for (Employee employee : employees.getComplementOfBInA()) {
                DcrWorkforceEmployee.create(workforce, employee);
            }
        }

        adapter.add(employees.getComplementOfBInA());
        adapter.remove(employees.getComplementOfAInB());
    }

    /**
     * Uses the provider's best location when a provider exists; otherwise the location is null.
     * Creates the Dcr only if none exists, then a workforce and one employee record per picker
     * selection.
     */
    private void createWorkforce() {
        LocationProvider locationProvider = LocationProvider.getInstance();
        Location bestLocation = locationProvider != null ? locationProvider.getCurrentBestLocation() : null;

        if (dcr == null) {
            dcr = Dcr.create(client, project, company, team, date, bestLocation);
            if (listener != null) listener.onDcrUpdated(dcr);
        }

        workforce = DcrWorkforce.create(dcr, bestLocation);

        for (Employee employee : dialogAdapter.getAllSelected()) {
            DcrWorkforceEmployee.create(workforce, employee);
        }
    }

    /**
     * The Dcr is looked up only when client, project, company, team and date are all set.
     * Otherwise it is cleared, which also resets the window to a shift containing the current
     * time.
     */
    public void refresh(Company company, Team team, Date date) {
        setCompany(company);
        setTeam(team);
        setDate(date);

        if (client != null && project != null && company != null && team != null && date != null) {
            setDcr(Dcr.find(client, project, company, team, date));
        } else {
            setDcr(null);
        }

        view.refresh();
    }

    /**
     * Opens WorkforceActivity only when the workforce has at least one employee; otherwise it
     * shows an informational dialog. In both cases the workforce has already been saved.
     */
    private void navigateToWorkforceActivity(DcrWorkforce workforce) {
        if (!adapter.getAll().isEmpty()) {
            Intent intent = new Intent(getContext(), WorkforceActivity.class);
            intent.putExtra("EXTRA_WORKFORCE_ID", workforce.getUuid());
            navigate(intent, true);
        } else {
            new SimpleActionDialog.Builder(getContext())
                    .setMessage(R.string.workforce_dialog_navigate_message)
                    .setPrimaryAction(R.string.dialog_button_got_it, null)
                    .show();
        }
    }

    /**
     * Posts to a Handler on the current thread, delayed by the animation_duration_short integer in
     * milliseconds.
     */
    private void navigateToWorkforceActivityWithDelay(final DcrWorkforce workforce) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                navigateToWorkforceActivity(workforce);
            }
        }, getResources().getInteger(R.integer.animation_duration_short));
    }

    /**
     * The setup button closes the menu and opens the employee picker. The edit button closes it
     * and opens the time and shift dialog.
     */
    private void buildFabMenu() {
        Fab.Builder builder = new Fab.Builder(getContext());
        Fab fabSetup = builder
                .setLabel(R.string.workforce_employee_fab_setup)
                .setBackgroundColor(R.color.primary)
                .setIcon(R.drawable.ic_factual_workforce_24dp)
                .setIconTint(R.color.white_primary)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabMenu.close(true);
                        listDialog.show();
                    }
                })
                .build();

        Fab fabEdit = builder
                .setLabel(R.string.workforce_employee_fab_edit)
                .setBackgroundColor(R.color.white_primary)
                .setIcon(R.drawable.ic_workforce_24dp)
                .setIconTint(R.color.accent)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fabMenu.close(true);
                        configDialog.show();
                    }
                })
                .build();

        fabMenu.addMenuButton(fabSetup);
        fabMenu.addMenuButton(fabEdit);
    }

    /**
     * Does nothing until setupWithFloatingActionMenu has supplied a menu.
     */
    private void showFabMenu(boolean show) {
        if (fabMenu != null) {
            if (show) fabMenu.showMenuButton(true);
            else fabMenu.hideMenuButton(true);
        }
    }
}
