/*
 * Drives a spreadsheet screen where each row is a workforce employee and each column is a
 * fixed-length time slot, and each cell holds either a service/area label or a loss label. setup
 * loads client and project, then setWorkforce builds the row, column and menu adapters along with
 * a label matrix paired with a matrix of stored compositions. Clicking a cell paints or clears the
 * selected label. Clicking a row or column header opens a shortcut dialog that either fills that
 * whole line or arms a copy mode, in which the next matching header click receives a copy of the
 * source line. A label dialog creates new service/area labels, keeping its service list, area list
 * and generated code in step. Saving runs a background task that turns the matrix back into stored
 * compositions and per-employee totals, and the edited flag decides whether leaving asks for
 * confirmation first.
 */
package br.com.selrelor.controller.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import br.com.selrelor.controller.R;
import br.com.selrelor.controller.activity.WorkforceTeamActivity;
import br.com.selrelor.controller.adapter.list.ServiceListAdapter;
import br.com.selrelor.controller.adapter.spreadsheet.WorkforceStartAdapter;
import br.com.selrelor.controller.adapter.spreadsheet.WorkforceTableAdapter;
import br.com.selrelor.controller.adapter.spreadsheet.WorkforceTopAdapter;
import br.com.selrelor.controller.presenter.base.BaseController;
import br.com.selrelor.controller.util.DateFormatter;
import br.com.selrelor.controller.util.LocationProvider;
import br.com.selrelor.model.Area;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.DcrLabel;
import br.com.selrelor.model.DcrWorkforce;
import br.com.selrelor.model.DcrWorkforceComposition;
import br.com.selrelor.model.DcrWorkforceEmployee;
import br.com.selrelor.model.Employee;
import br.com.selrelor.model.LossLabel;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Service;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.util.DateHelper;
import br.com.selrelor.util.LabelColorHelper;
import br.com.selrelor.view.WorkforceView;
import br.com.selrelor.widget.ExpandableMenuItem;
import br.com.selrelor.widget.LabelDialog;
import br.com.selrelor.widget.ProgressDialog;
import br.com.selrelor.widget.SimpleActionDialog;
import br.com.selrelor.widget.Spreadsheet;
import br.com.selrelor.widget.WorkforceShortcutDialog;
import br.com.selrelor.widget.list.adapter.ExpandableMenuAdapter;
import br.com.selrelor.widget.list.adapter.ListAdapter;
import br.com.selrelor.widget.list.adapter.SimpleListAdapter;
import br.com.selrelor.widget.list.adapter.SimpleToggleListAdapter;
import br.com.selrelor.widget.list.item.ExpandableMenuListItem;
import br.com.selrelor.widget.list.item.ServiceListItem;
import br.com.selrelor.widget.list.item.SimpleEditableListItem;
import br.com.selrelor.widget.list.item.SimpleListItem;

import com.mikepenz.fastadapter.IAdapter;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * Holds the state of one workforce grid: the current label and composition matrices, the adapters
 * built from them, the label dialog's service and area choice, the active copy mode and the label
 * chosen for painting.
 */
public class WorkforceController extends BaseController<WorkforceView> {

    /**
     * In NONE, cell and header clicks act normally. ROW and COLUMN are armed from the shortcut
     * dialog; while one is set, table cell clicks are ignored and only header clicks of the
     * matching kind copy.
     */
    private static final int COPY_MODE_NONE = 0;
    private static final int COPY_MODE_ROW = 1;
    private static final int COPY_MODE_COLUMN = 2;

    private LabelDialog labelDialog;

    private WorkforceShortcutDialog shortcutDialog;

    /**
     * Index of the header clicked last: a row index after an employee header, a column index after
     * a time header. It stays -1 until the first header click, and it is the source line for fill
     * shortcuts and copies.
     */
    private int shortcutIndex = -1;

    private int copyMode = COPY_MODE_NONE;

    private Client client;

    private Project project;

    private DcrWorkforce workforce;

    /**
     * Indexed [employee row][time column] in step with the table's label matrix. A null entry
     * means no stored composition exists for that cell. SaveTask writes new compositions back into
     * this same array, so the next save updates them instead of creating them again.
     */
    private DcrWorkforceComposition[][] compositions;

    private WorkforceTableAdapter tableAdapter;

    private WorkforceStartAdapter startAdapter;

    private WorkforceTopAdapter topAdapter;

    private Service service;

    private Area area;

    private ExpandableMenuAdapter<DcrLabel> labelAdapter;

    /**
     * Label painted by cell clicks and fill shortcuts. It is set by picking an item in either menu
     * and stays null until then, in which case fill shortcuts do nothing.
     */
    private WorkforceTableAdapter.Label selectedLabel;

    /**
     * Becomes true when the grid or the label dialog changes. A load or a finished save sets it
     * back to false, and onBackPressed checks it.
     */
    private boolean edited = false;

    public WorkforceController(@NonNull Context context, @NonNull WorkforceView view) {
        super(context, view);
    }

    @Override
    public void onViewCreated(final WorkforceView view) {

        view.setWorkforceViewListener(new WorkforceView.WorkforceViewListener() {
            @Override
            public void onSaveClick() {
                save();
            }

            @Override
            public void onNewClick() {
                labelDialog.show();
            }

            @Override
            public void onMoreClick() {

            }

            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onCopyDone() {
                // Leaving copy mode restores normal cell clicks and header shortcut dialogs.
                copyMode = COPY_MODE_NONE;
                view.setCopyModeOn(false);
            }
        });

        labelDialog = new LabelDialog(getContext());
        labelDialog.setLabelDialogListener(new LabelDialog.LabelDialogListener() {
            @Override
            public void onSaveClick() {
                saveLabel();
            }

            @Override
            public void onServiceDismiss(int resultCode) {
                // On result code 2 the service is cleared. Because each list filters the other,
                // the area list is rebuilt for a null service, and the code is regenerated unless
                // it was typed by hand.
                if (resultCode == 2) {
                    setEdited(true);
                    setService(null);
                    updateAreaList();
                    updateCode();
                }
            }

            @Override
            public void onAreaDismiss(int resultCode) {
                // Mirror of the service case: clearing the area rebuilds the service list with a
                // null area and refreshes the code.
                if (resultCode == 2) {
                    setEdited(true);
                    setArea(null);
                    updateServiceList();
                    updateCode();
                }
            }

            @Override
            public void onDismiss() {
                setSelectedService(null);
                setSelectedArea(null);
                labelDialog.setCodeText(null);
                labelDialog.setCodeChanged(false);
            }

        });

        shortcutDialog = new WorkforceShortcutDialog(getContext(), new WorkforceShortcutDialog.WorkforceShortcutDialogListener() {
            @Override
            public void onAllClick(boolean vertically) {
                // Both fill actions work on the line at shortcutIndex; the empty variant leaves
                // cells that already hold a label untouched.
                setSelectedLabelToList(vertically, false);
            }

            @Override
            public void onEmptyClick(boolean vertically) {
                setSelectedLabelToList(vertically, true);
            }

            @Override
            public void onCopyClick(boolean vertically) {
                // Arms copy mode with the clicked header as the source. The banner shows the
                // employee name for a row, or the slot start as HH:mm for a column, e.g. 07:30.
                String description;
                if (vertically) {
                    copyMode = COPY_MODE_ROW;
                    description = startAdapter.getModelList().get(shortcutIndex).getEmployee().getName();
                } else {
                    copyMode = COPY_MODE_COLUMN;
                    description = DateFormatter.format(topAdapter.getModelList().get(shortcutIndex), "HH:mm");
                }
                view.setCopyModeOn(true);
                view.setCopyDescriptionText(description);
            }
        });
    }

    /**
     * Client and project must be read before setWorkforce, because the menu, service and area
     * lists it builds are filtered by them.
     */
    public void setup(DcrWorkforce workforce) {
        client = UserConfiguration.getClient();
        project = UserConfiguration.getProject();
        setWorkforce(workforce);
    }

    /**
     * Rebuilds everything from the given workforce, first the table and then the dialog's service
     * and area lists. A freshly loaded workforce starts unedited.
     */
    private void setWorkforce(DcrWorkforce workforce) {
        this.workforce = workforce;

        updateTable();

        updateServiceList();

        updateAreaList();

        setEdited(false);
    }

    private void setService(Service service) {
        this.service = service;
    }

    private void setSelectedService(Service service) {
        setSelectedService(service, true);
    }

    /**
     * Stores the service and mirrors it in the dialog's list, passing callUpdateListener through
     * to the dialog unchanged.
     */
    private void setSelectedService(Service service, boolean callUpdateListener) {
        setService(service);
        labelDialog.setSelectedService(service, callUpdateListener);
    }

    /**
     * Runs when the user picks a service. The equality guard keeps a repeat pick of the same
     * service from regenerating the code and rebuilding the area list.
     */
    private void updateService(Service service) {
        if (!Model.equals(this.service, service)) {
            setService(service);

            updateCode();

            updateAreaList();
        }
    }

    private void setArea(Area area) {
        this.area = area;
    }

    private void setSelectedArea(Area area) {
        setSelectedArea(area, true);
    }

    private void setSelectedArea(Area area, boolean callUpdateListener) {
        setArea(area);
        labelDialog.setSelectedArea(area, callUpdateListener);
    }

    /**
     * Area counterpart of updateService: a different area regenerates the code and refilters the
     * service list by that area.
     */
    private void updateArea(Area area) {
        if (!Model.equals(this.area, area)) {
            setArea(area);

            updateCode();

            updateServiceList();
        }
    }

    /**
     * The code is regenerated from the current service and area only while the user hasn't edited
     * it in the dialog. Once the user edits it, the typed text is kept until onDismiss clears the
     * flag.
     */
    private void updateCode() {
        if (!labelDialog.isCodeChanged()) {
            String code = DcrLabel.createCode(service, area);
            labelDialog.setCodeText(code);
        }
    }

    /**
     * Employees and time slots must be built first, because their sizes give the matrix
     * dimensions: 5 employees over 20 slots give two 5×20 arrays.
     */
    private void updateTable() {
        updateEmployeeList();

        updateDateList();

        updateMenuList();

        WorkforceTableAdapter.Label[][] labels =
                (WorkforceTableAdapter.Label[][]) Array.newInstance(WorkforceTableAdapter.Label.class, startAdapter.getSize(), topAdapter.getSize());

        compositions =
                (DcrWorkforceComposition[][]) Array.newInstance(DcrWorkforceComposition.class, startAdapter.getSize(), topAdapter.getSize());

        for (int i = 0; i < startAdapter.getSize(); i++) {
            Employee employee = startAdapter.getModelList().get(i).getEmployee();

            for (int j = 0; j < topAdapter.getSize(); j++) {
                Date date = topAdapter.getModelList().get(j);
                DcrWorkforceComposition composition = DcrWorkforceComposition.find(workforce, employee, date);

                WorkforceTableAdapter.Label label = null;

                // A service/area label on a composition takes priority over a loss label. A
                // composition with neither shows an empty cell just like a missing one, but it is
                // still kept in compositions so that saving updates it.
                if (composition != null) {
                    if (composition.getLabel() != null) {
                        label = new WorkforceTableAdapter.Label();
                        label.setLabel(composition.getLabel());
                    } else if (composition.getLossLabel() != null) {
                        label = new WorkforceTableAdapter.Label();
                        label.setLoss(composition.getLossLabel());
                    }
                }

                labels[i][j] = label;

                compositions[i][j] = composition;
            }
        }

        tableAdapter = new WorkforceTableAdapter(WorkforceTableAdapter.Cell.class, getContext(), labels, startAdapter, topAdapter) {
            @Override
            protected Spreadsheet.OnCellClickListener<WorkforceTableAdapter.Cell, WorkforceTableAdapter.Label> getOnCellClickListener() {
                return new Spreadsheet.OnCellClickListener<WorkforceTableAdapter.Cell, WorkforceTableAdapter.Label>() {
                    @Override
                    public void onClick(WorkforceTableAdapter.Cell cell, WorkforceTableAdapter.Label label, int row, int col) {
                        // Outside copy mode, clicking an empty cell paints the selected label,
                        // while clicking a filled cell, or any cell when no label is selected,
                        // clears it. In copy mode, table clicks are ignored.
                        if (copyMode == COPY_MODE_NONE) {
                            if (selectedLabel != null && labels[row][col] == null) {
                                setSelectedLabelToCell(cell, labels, row, col);
                            } else {
                                setLabelToCell(cell, labels, null, row, col);
                            }
                            setEdited(true);
                        }
                    }
                };
            }
        };

        view.setSpreadsheetAdapter(tableAdapter);
    }

    /**
     * Rows come from the workforce's employees; without a workforce the table has no rows.
     */
    private void updateEmployeeList() {
        List<DcrWorkforceEmployee> startModels = new ArrayList<>();

        if (workforce != null) {
            startModels.addAll(DcrWorkforceEmployee.findAll(workforce));
        }

        startAdapter = new WorkforceStartAdapter(getContext(), startModels) {
            @Override
            protected Spreadsheet.OnCellClickListener<WorkforceStartAdapter.Cell, DcrWorkforceEmployee> getOnCellClickListener() {
                return new Spreadsheet.OnCellClickListener<WorkforceStartAdapter.Cell, DcrWorkforceEmployee>() {
                    @Override
                    public void onClick(WorkforceStartAdapter.Cell cell, DcrWorkforceEmployee model, int row, int col) {
                        // Outside copy mode, a header click opens the shortcut dialog for that
                        // row. In row copy mode, clicking any other row copies the source row into
                        // it, and clicks on the source row itself are ignored.
                        if (copyMode == COPY_MODE_NONE) {
                            shortcutIndex = row;
                            shortcutDialog.show(true);
                        } else {
                            if (row != shortcutIndex && copyMode == COPY_MODE_ROW) {
                                setSelectedListToList(row, true);
                            }
                        }
                    }
                };
            }
        };
    }

    private void updateDateList() {
        List<Date> topModels = new ArrayList<>();

        if (workforce != null) {
            // The column count is the window length in minutes divided by the slot length,
            // truncated. For example, 07:00 to 17:00 with 30-minute slots gives 600 / 30 = 20
            // columns at 07:00, 07:30 … 16:30. With 45-minute slots, 600 / 45 = 13, and the last
            // 15 minutes get no column.
            int size = Minutes.minutesBetween(
                    new DateTime(workforce.getInitialAvailableTime()),
                    new DateTime(workforce.getFinalAvailableTime())).getMinutes() / workforce.getMinutes();

            for (int i = 0; i < size; i++) {
                topModels.add(
                        DateHelper.add(workforce.getInitialAvailableTime(), Calendar.MINUTE, workforce.getMinutes() * i));
            }
        }

        topAdapter = new WorkforceTopAdapter(getContext(), topModels) {
            @Override
            protected Spreadsheet.OnCellClickListener<WorkforceTopAdapter.Cell, Date> getOnCellClickListener() {
                return new Spreadsheet.OnCellClickListener<WorkforceTopAdapter.Cell, Date>() {
                    @Override
                    public void onClick(WorkforceTopAdapter.Cell cell, Date model, int row, int col) {
                        // Column counterpart of the row header click: outside copy mode it opens
                        // the dialog in column mode, and in column copy mode it copies the source
                        // column into the clicked one.
                        if (copyMode == COPY_MODE_NONE) {
                            shortcutIndex = col;
                            shortcutDialog.show(false);
                        } else {
                            if (col != shortcutIndex && copyMode == COPY_MODE_COLUMN) {
                                setSelectedListToList(col, false);
                            }
                        }
                    }
                };
            }
        };
    }

    /**
     * Builds two single-choice menus, one for the service/area labels found for workforce.getDcr()
     * and one for the project's loss labels, plus a two-entry dropdown that decides which menu the
     * view shows.
     */
    private void updateMenuList() {
        List<DcrLabel> labels = new ArrayList<>();

        if (workforce != null && workforce.getDcr() != null) {
            labels.addAll(DcrLabel.findAll(workforce.getDcr()));
        }

        List<LossLabel> lossLabels = new ArrayList<>();

        if (project != null) {
            lossLabels.addAll(LossLabel.findAll(project));
        }

        labelAdapter = new ExpandableMenuAdapter<DcrLabel>(getContext(), labels, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            public void onBindView(ExpandableMenuListItem<DcrLabel> item, DcrLabel model) {
                ExpandableMenuItem menu = item.getItem();

                Service service = model.getService();

                if (service != null) {
                    menu.setPrimaryText(service.getDescription());
                    menu.setSecondaryText(service.getCode());
                }

                Area area = model.getArea();

                if (area != null) {
                    menu.setTertiaryText(area.getDescription());
                }

                menu.setIconText(model.getDescription());
                menu.setIconBackground(R.drawable.bg_expandable_menu_item_icon);
                menu.setIconBackgroundColor(Color.parseColor(model.getColor()));
            }

            @Override
            protected void onItemSelectionChanged(@NonNull ExpandableMenuListItem<DcrLabel> item, @NonNull DcrLabel model, boolean selected) {
                super.onItemSelectionChanged(item, model, selected);
                item.setSelected(selected);
            }

            // Picking a label wraps it as the selected table label and collapses the menu, so the
            // next cell click or fill paints it.
            @Override
            protected void onItemSelected(@NonNull ExpandableMenuListItem<DcrLabel> item, @NonNull DcrLabel model) {
                super.onItemSelected(item, model);

                WorkforceTableAdapter.Label label = new WorkforceTableAdapter.Label();
                label.setLabel(model);

                selectedLabel = label;

                view.collapseMenu();
            }

            @Override
            protected int sort(ExpandableMenuListItem<DcrLabel> item1, ExpandableMenuListItem<DcrLabel> item2) {
                return item1.m.getDescription().compareTo(item2.m.getDescription());
            }
        };

        final ExpandableMenuAdapter<LossLabel> lossLabelAdapter = new ExpandableMenuAdapter<LossLabel>(getContext(), lossLabels, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            public void onBindView(ExpandableMenuListItem<LossLabel> item, LossLabel model) {
                ExpandableMenuItem menu = item.getItem();

                menu.setPrimaryText(model.getDescription());

                menu.setIconText(model.getInitials());
                menu.setIconBackground(R.drawable.bg_expandable_menu_item_icon);
                menu.setIconBackgroundColor(LabelColorHelper.parse(model.getColor()));
            }

            @Override
            protected void onItemSelectionChanged(@NonNull ExpandableMenuListItem<LossLabel> item, @NonNull LossLabel model, boolean selected) {
                super.onItemSelectionChanged(item, model, selected);
                item.setSelected(selected);
            }

            @Override
            protected void onItemSelected(@NonNull ExpandableMenuListItem<LossLabel> item, @NonNull LossLabel model) {
                super.onItemSelected(item, model);

                WorkforceTableAdapter.Label label = new WorkforceTableAdapter.Label();
                label.setLoss(model);

                selectedLabel = label;

                view.collapseMenu();
            }

            // Loss labels with a null description sort after named ones, so Rain, null and Break
            // end up ordered as Break, Rain, null.
            @Override
            protected int sort(ExpandableMenuListItem<LossLabel> item1, ExpandableMenuListItem<LossLabel> item2) {
                if (item1.m.getDescription() == null) {
                    return 1;
                } else if (item2.m.getDescription() == null) {
                    return -1;
                }
                return item1.m.getDescription().compareTo(item2.m.getDescription());
            }
        };

        final String serviceAreaString = getResources().getString(R.string.workforce_dropdown_menu_service_area);
        final String lossString = getContext().getString(R.string.workforce_dropdown_menu_loss);

        // The dropdown switches the view to the chosen menu and shows the New button only for
        // service/area labels, which are the kind saveLabel creates. It also clears the selection
        // in the other menu.
        final SimpleToggleListAdapter<SimpleEditableListItem<String>, String> dropdownAdapter = new SimpleToggleListAdapter<SimpleEditableListItem<String>, String>(getContext(), new ArrayList<String>() {
            {
                add(serviceAreaString);
                add(lossString);
            }
        }) {
            @Override
            protected SimpleEditableListItem<String> onCreateListItem(String model) {
                return new SimpleEditableListItem<>(this, model);
            }

            @Override
            public void onBindView(SimpleEditableListItem<String> item, String model) {
                item.setTextAllCaps(true);
                item.setTextMaxLines(2);
                item.setTextAutoSize(11, 12);
                item.setTextPadding(getResources().getDimensionPixelSize(R.dimen.margin_small));
                item.setTextAppearance(R.style.TextAppearance_AppTheme_Small);
                item.setText(model);
            }

            @Override
            protected boolean onItemClick(@NonNull IAdapter<SimpleEditableListItem<String>> adapter, @NonNull SimpleEditableListItem<String> item, @Nullable View v, @NonNull String model, int position) {
                view.setSelectedLabelText(model);

                if (model.equalsIgnoreCase(serviceAreaString)) {
                    view.setMenuAdapter(labelAdapter);

                    view.setNewVisible(true);

                    lossLabelAdapter.clearSelected(true);
                } else if (model.equalsIgnoreCase(lossString)) {
                    view.setMenuAdapter(lossLabelAdapter);

                    view.setNewVisible(false);

                    labelAdapter.clearSelected(true);
                }

                return super.onItemClick(adapter, item, v, model, position);
            }
        };

        // Marks the service/area entry as selected at start.
        dropdownAdapter.setItemSelected(serviceAreaString);

        view.setDropdownAdapter(dropdownAdapter);
    }

    /**
     * Services are limited by client, project, the workforce's company and the current area.
     */
    private void updateServiceList() {
        List<Service> models = new ArrayList<>();

        if (client != null && project != null && workforce.getCompany() != null) {
            models.addAll(Service.findAll(client, project, workforce.getCompany(), area));
        }

        ServiceListAdapter listAdapter = new ServiceListAdapter(getContext(), models, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            protected void onItemSelected(@NonNull ServiceListItem<Service> item, @NonNull Service model) {
                super.onItemSelected(item, model);
                updateService(model);
            }
        };

        labelDialog.setServiceAdapter(listAdapter);

        // After the rebuild, the current service is kept, with callUpdateListener false, if the
        // new list still contains it; otherwise the selection is cleared. For example, picking an
        // area that doesn't offer the chosen service drops that service.
        if (service != null && listAdapter.getAll().contains(service)) {
            setSelectedService(service, false);
        } else {
            setSelectedService(null);
        }
    }

    /**
     * Areas are limited by client, project and the current service.
     */
    private void updateAreaList() {
        List<Area> models = new ArrayList<>();

        if (client != null && project != null) {
            models.addAll(Area.findAll(client, project, service));
        }

        SimpleListAdapter<Area> listAdapter = new SimpleListAdapter<Area>(getContext(), models, ListAdapter.CHOICE_MODE_SINGLE) {
            @Override
            public String getDescription(Area model) {
                return model.getDescription();
            }

            @Override
            protected void onItemSelected(@NonNull SimpleListItem<Area> item, @NonNull Area model) {
                super.onItemSelected(item, model);
                updateArea(model);
            }
        };

        labelDialog.setAreaAdapter(listAdapter);

        // Same keep-or-clear rule as the service list, applied to the area.
        if (area != null && listAdapter.getAll().contains(area)) {
            setSelectedArea(area, false);
        } else {
            setSelectedArea(null);
        }
    }

    /**
     * Hands the controller's current matrices and adapters to SaveTask. A progress dialog is shown
     * before the background work; on completion it is dismissed, a success toast is shown and the
     * edited flag is cleared.
     */
    private void save() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());

        SaveTask saveTask = new SaveTask(workforce, compositions, tableAdapter, topAdapter, startAdapter, new SaveListener() {
            @Override
            public void onPreExecute() {
                progressDialog.show(R.string.workforce_progress_saving);
            }

            @Override
            public void onPostExecute() {
                progressDialog.dismiss();

                toast(R.string.workforce_progress_success);

                setEdited(false);
            }
        });

        saveTask.execute();
    }

    /**
     * Static nested task that receives everything it works on through its constructor.
     * doInBackground reads and writes the shared compositions array and the adapters' model lists
     * off the main thread.
     */
    private static class SaveTask extends AsyncTask<Void, Void, Void> {

        private DcrWorkforce workforce;

        private DcrWorkforceComposition[][] compositions;

        private WorkforceTableAdapter tableAdapter;

        private WorkforceTopAdapter topAdapter;

        private WorkforceStartAdapter startAdapter;

        private SaveListener saveListener;

        SaveTask(DcrWorkforce workforce, DcrWorkforceComposition[][] compositions, WorkforceTableAdapter tableAdapter, WorkforceTopAdapter topAdapter, WorkforceStartAdapter startAdapter, SaveListener saveListener) {
            this.workforce = workforce;
            this.compositions = compositions;
            this.tableAdapter = tableAdapter;
            this.topAdapter = topAdapter;
            this.startAdapter = startAdapter;
            this.saveListener = saveListener;
        }

        @Override
        protected void onPreExecute() {
            if (saveListener != null) {
                saveListener.onPreExecute();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Walks the grid row by row, where row i matches employee i in startAdapter and column
            // j matches time slot j in topAdapter, as built in updateTable.
            for (int i = 0; i < compositions.length; i++) {

                DcrWorkforceEmployee startModel = startAdapter.getModelList().get(i);

                int filledCells = 0;

                for (int j = 0; j < compositions[i].length; j++) {
                    Date date = topAdapter.getModelList().get(j);

                    DcrWorkforceComposition composition = compositions[i][j];

                    WorkforceTableAdapter.Label label = tableAdapter.getModelArray()[i][j];

                    // Each cell falls into one of four cases. No composition and no label does
                    // nothing, and a new label creates and saves a composition. An existing
                    // composition with a label is updated and marked not deleted, while one whose
                    // label was cleared is saved flagged as deleted rather than removed.
                    if (composition == null) {
                        if (label != null) {

                            // A new composition copies its ownership ids and shift from the
                            // workforce, and takes the column's slot time and the workforce's slot
                            // length.
                            composition = new DcrWorkforceComposition();

                            composition.newUuid();

                            composition.setClientId(workforce.getClientId());
                            composition.setProjectId(workforce.getProjectId());
                            composition.setDcrId(workforce.getDcrId());
                            composition.setCompanyId(workforce.getCompanyId());
                            composition.setTeamId(workforce.getTeamId());
                            composition.setWorkforceId(workforce.getUuid());

                            composition.setShiftProjectId(workforce.getShiftProjectId());

                            // A service/area label fills the label, service and area ids and
                            // clears the loss id; a loss label sets the loss id and clears the
                            // label id.
                            if (label.getLabel() != null) {
                                composition.setLabelId(label.getLabel().getUuid());
                                composition.setServiceId(label.getLabel().getServiceId());
                                composition.setAreaId(label.getLabel().getAreaId());

                                composition.setLossLabelId(null);
                            } else if (label.getLoss() != null) {
                                composition.setLossLabelId(label.getLoss().getUuid());

                                composition.setLabelId(null);
                            }

                            composition.setEmployeeId(startModel.getEmployeeId());
                            // The date is the workforce's day, while the initial time is the
                            // column's slot time.
                            composition.setDate(workforce.getDate());
                            composition.setInitialTime(date);

                            composition.setMinutes(workforce.getMinutes());

                            // Location is optional: with no provider or no current fix, the
                            // coordinates are left unset.
                            LocationProvider locationProvider = LocationProvider.getInstance();
                            Location location = locationProvider == null ? null : locationProvider.getCurrentBestLocation();

                            if (location != null) {
                                composition.setLatitude((float) location.getLatitude());
                                composition.setLongitude((float) location.getLongitude());
                                composition.setPrecision(location.getAccuracy());
                            }

                            composition.save();

                            filledCells++;
                        }
                    } else {
                        if (label != null) {
                            composition.setEdited(true);
                            composition.setDeleted(false);

                            if (label.getLabel() != null) {
                                composition.setLabelId(label.getLabel().getUuid());
                                composition.setServiceId(label.getLabel().getServiceId());
                                composition.setAreaId(label.getLabel().getAreaId());

                                composition.setLossLabelId(null);
                            } else if (label.getLoss() != null) {
                                composition.setLossLabelId(label.getLoss().getUuid());

                                composition.setLabelId(null);
                            }

                            filledCells++;
                        } else {
                            composition.setDeleted(true);
                        }

                        composition.save();
                    }

                    // Writing the composition back into the shared array keeps the controller's
                    // grid current, so a second save updates it instead of inserting a duplicate.
                    compositions[i][j] = composition;
                }

                // Both totals are the slot length times a cell count. With 30-minute slots and 4
                // of 20 cells filled, this gives 30 × 4 = 120 worked and 30 × 16 = 480 remaining.
                // Only cells that end up holding a label count as filled.
                int workedHours = workforce.getMinutes() * filledCells;
                int remainingHours = workforce.getMinutes() * (compositions[i].length - filledCells);

                startModel.setWorkedHours(workedHours);
                startModel.setRemainingHours(remainingHours);
                startModel.setEdited(true);

                startModel.save();
            }

            return null;
        }

        /**
         * AsyncTask runs this on the main thread after doInBackground, so the listener can dismiss
         * dialogs and update controller state.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (saveListener != null) {
                saveListener.onPostExecute();
            }
        }
    }

    /**
     * Callbacks that SaveTask forwards from its own onPreExecute and onPostExecute; each one is
     * skipped when no listener was given.
     */
    private interface SaveListener {
        void onPreExecute();

        void onPostExecute();
    }

    /**
     * Creates a service/area label from the dialog's current choice. The service is required and
     * the area is optional. The code text becomes the description and the dialog color the color,
     * while ownership ids and the date come from the workforce. Location is recorded when
     * available. The saved label is added to the service/area menu and the dialog is closed.
     */
    private void saveLabel() {
        if (!validateLabel()) {
            return;
        }

        DcrLabel model = new DcrLabel();

        model.newUuid();

        model.setClientId(workforce.getClientId());
        model.setProjectId(workforce.getProjectId());
        model.setDcrId(workforce.getDcrId());
        model.setCompanyId(workforce.getCompanyId());
        model.setTeamId(workforce.getTeamId());

        model.setServiceId(service.getUuid());
        model.setAreaId(area != null ? area.getUuid() : null);
        model.setDate(workforce.getDate());

        model.setDescription(labelDialog.getCodeText());
        model.setColor(labelDialog.getLabelColor());

        LocationProvider locationProvider = LocationProvider.getInstance();
        Location location = locationProvider == null ? null : locationProvider.getCurrentBestLocation();

        if (location != null) {
            model.setLatitude((float) location.getLatitude());
            model.setLongitude((float) location.getLongitude());
            model.setPrecision(location.getAccuracy());
        }

        model.save();

        labelAdapter.add(model, true);

        labelDialog.dismiss();
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. A service must
     * be chosen, the code text must be non-empty, and no label may already exist for that service
     * and area pair under workforce.getDcr().
     */
    private boolean validateLabel() {
        if (service == null) {
            toast(R.string.workforce_validate_label_service);
            return false;
        } else if (labelDialog.getCodeText() == null || labelDialog.getCodeText().isEmpty()) {
            toast(R.string.workforce_validate_label_code);
            return false;
        } else if (DcrLabel.exists(workforce.getDcr(), service, area)) {
            toast(R.string.workforce_validate_label_exists);
            return false;
        }
        return true;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /**
     * Copies the source line at shortcutIndex into the line at index. With vertically true, row
     * shortcutIndex's cell in column i goes to row index, column i; otherwise column
     * shortcutIndex's cell in row i goes to row i, column index. The same Label object is placed
     * rather than a copy, and null source cells clear their targets.
     */
    private void setSelectedListToList(final int index, boolean vertically) {
        WorkforceTableAdapter.Label[][] labels = tableAdapter.getModelArray();

        List<WorkforceTableAdapter.Cell> cells = vertically ? tableAdapter.getCellRow(index) : tableAdapter.getCellCollumn(index);

        for (int i = 0; i < cells.size(); i++) {
            WorkforceTableAdapter.Cell cell = cells.get(i);

            int row = vertically ? index : i;
            int col = vertically ? i : index;

            int constantRow = vertically ? shortcutIndex : i;
            int constantCol = vertically ? i : shortcutIndex;

            WorkforceTableAdapter.Label label = labels[constantRow][constantCol];

            setLabelToCell(cell, labels, label, row, col);
        }
    }

    /**
     * Paints selectedLabel along the row (vertically) or the column at shortcutIndex; with
     * emptyOnly, only null cells change. Nothing happens while no label is selected.
     */
    private void setSelectedLabelToList(boolean vertically, boolean emptyOnly) {
        if (selectedLabel != null) {
            WorkforceTableAdapter.Label[][] labels = tableAdapter.getModelArray();

            List<WorkforceTableAdapter.Cell> cells = vertically ? tableAdapter.getCellRow(shortcutIndex) : tableAdapter.getCellCollumn(shortcutIndex);

            for (int i = 0; i < cells.size(); i++) {
                WorkforceTableAdapter.Cell cell = cells.get(i);

                int row = vertically ? shortcutIndex : i;
                int col = vertically ? i : shortcutIndex;

                if (emptyOnly) {
                    if (labels[row][col] == null) {
                        setSelectedLabelToCell(cell, labels, row, col);
                    }
                } else {
                    setSelectedLabelToCell(cell, labels, row, col);
                }
            }
        }
    }

    private void setSelectedLabelToCell(WorkforceTableAdapter.Cell cell, WorkforceTableAdapter.Label[][] labels, int row, int column) {
        setLabelToCell(cell, labels, selectedLabel, row, column);
    }

    /**
     * The matrix and the visible cell are updated together. A null label clears both, and
     * background 0 makes the cell transparent. Every change, shortcuts too, counts as an edit.
     */
    private void setLabelToCell(WorkforceTableAdapter.Cell cell, WorkforceTableAdapter.Label[][] labels, WorkforceTableAdapter.Label label, int row, int column) {
        labels[row][column] = label;
        setEdited(true);

        cell.setText(label != null ? label.getDescription() : null);
        cell.setBackgroundColor(label != null ? LabelColorHelper.parse(label.getColor()) : 0);
    }

    /**
     * With unsaved edits, a confirmation dialog appears first and only its secondary action
     * navigates away. Navigating never saves, so unsaved grid changes are left behind.
     */
    public void onBackPressed() {
        if (isEdited()) {
            new SimpleActionDialog.Builder(getContext())
                    .setTitle(R.string.dialog_undo_title)
                    .setMessage(R.string.dialog_undo_message)
                    .setPrimaryAction(R.string.dialog_undo_button_primary, null)
                    .setSecondaryAction(R.string.dialog_undo_button_secondary, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            navigateToWorkforceTeamActivity();
                        }
                    })
                    .show();
        } else {
            navigateToWorkforceTeamActivity();
        }
    }

    /**
     * Returns to the team screen for the same workforce date, passed as epoch milliseconds, along
     * with its company and team ids.
     */
    private void navigateToWorkforceTeamActivity() {
        Intent i = new Intent(getContext(), WorkforceTeamActivity.class);
        i.putExtra("EXTRA_DATE", workforce.getDate().getTime());
        i.putExtra("EXTRA_COMPANY_ID", workforce.getCompanyId());
        i.putExtra("EXTRA_TEAM_ID", workforce.getTeamId());
        navigate(i, true);
    }
}
