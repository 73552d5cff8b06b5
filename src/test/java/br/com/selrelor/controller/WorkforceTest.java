/*
 * Drives the workforce screens: the roster of a company's team for the day, and the grid of time
 * slots per employee, where a service label or a loss is painted into cells and saved. openRoster
 * logs in and opens the roster. openGrid sets the shift and opens the grid. fillAndSave paints one
 * loss slot, saves and goes back, so tests chain these helpers and pick up each new activity with
 * next(). click, texts, fab, cell and dialog find views by what they show, after calling idle().
 * The first test also checks what the server stored after a sync.
 */
package br.com.selrelor.controller;

import static br.com.selrelor.controller.Widgets.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.selrelor.controller.activity.WorkforceActivity;
import br.com.selrelor.controller.activity.WorkforceTeamActivity;
import br.com.selrelor.model.DcrWorkforceComposition;
import br.com.selrelor.model.DcrWorkforceEmployee;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.widget.Fab;
import br.com.selrelor.widget.Spreadsheet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WorkforceTest extends AppTest {

    /** The grid's times are typed and parsed as HH:mm: the device keeps a 24-hour clock. */
    @Before
    public void useTwentyFourHourClock() {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    @Test
    public void fillsTwoSlotsSavesReopensAndSyncsThem() {
        WorkforceActivity grid = openGrid(openRoster());
        click(root(grid), "New");
        View label = dialog();
        // A new label can't be saved without a service. save returns that toast's text, and null
        // once a service is picked, because then no toast is shown.
        assertEquals("Select a service.", save(label));
        label.findViewById(R.id.label_spinner_service).performClick();
        click(dialog(), "Alvenaria de vedação");
        assertEquals(null, save(label));
        // Selecting the new label makes the next cell click paint it. fillAndSave then switches to
        // the Chuva loss for the second slot.
        click(root(grid), "Alvenaria de vedação");
        cell(grid, 0, 0).performClick();
        fillAndSave(grid, 1, 1);
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.progress_dialog_message);
        assertEquals("Saving…", progress.getText().toString());

        WorkforceTeamActivity roster = next();
        List<String> shown = texts(roster.findViewById(R.id.workforce_team_view));
        // Two painted slots give 0h 30min worked. With the day shift, 9h 30min left means the
        // shift counts 10h in all.
        assertTrue(shown.contains("0h 30min worked") && shown.contains("9h 30min left"));
        grid = openGrid(roster);
        // Each cell's texts print as a list: [Ad] is the service slot, [] the untouched neighbour
        // and [CH] the loss slot. Joining them checks all three after reopening.
        assertEquals("[Ad][][CH]", "" + texts(cell(grid, 0, 0)) + texts(cell(grid, 0, 1)) + texts(cell(grid, 1, 1)));

        grid.findViewById(R.id.workforce_imageview_back).performClick();
        syncFromDrawer(next());
        // Each saved slot is a composition with either a service label or a loss label. After the
        // sync, the server's RdoMaoDeObraComposicao row carries them as FatRdoEtiquetaId and
        // DatEtiquetaPerdaId, and the new label exists as an RdoEtiqueta row.
        DcrWorkforceComposition service = Model.first(DcrWorkforceComposition.class, "LABEL_ID is not null");
        DcrWorkforceComposition loss = Model.first(DcrWorkforceComposition.class, "LOSS_LABEL_ID is not null");
        assertNotNull(backend.find("RdoEtiqueta", service.getLabelId()));
        assertEquals(service.getLabelId(), stored(service, "FatRdoEtiquetaId"));
        assertEquals(loss.getLossLabelId(), stored(loss, "DatEtiquetaPerdaId"));
    }

    @Test
    public void shortcutFillsAndCopiesARowAndBackAsksBeforeDiscarding() {
        WorkforceActivity grid = openGrid(openRoster());
        pickLoss(grid, "Chuva");
        click(root(grid), "Antônio Lima");
        // All fills the employee's whole row with the selected loss, so a cell well along row 0
        // shows CH as well.
        click(dialog(), "All");
        click(root(grid), "Antônio Lima");
        // Copy enters copy mode with Antônio Lima's row as the source. Tapping João Pereira picks
        // the target and done copies it, so row 1 shows CH too.
        click(dialog(), "Copy");
        assertTrue(texts(root(grid)).contains("Copying from Antônio Lima"));
        click(root(grid), "João Pereira");
        grid.findViewById(R.id.workforce_layout_copy_imageview_done).performClick();
        assertEquals("[CH][CH]", "" + texts(cell(grid, 0, 19)) + texts(cell(grid, 1, 7)));

        grid.findViewById(R.id.workforce_imageview_back).performClick();
        // Back with unsaved changes asks first. Discard returns to the roster without writing, so
        // no composition exists at all.
        click(dialog(), "Discard");
        assertScreen(WorkforceTeamActivity.class, next());
        assertEquals(0, Model.count(DcrWorkforceComposition.class, null));
    }

    @Test
    public void addsAnEmployeeToTheDayAndRemovesHimWithHisHoursOfThisTeamOnly() {
        fillAndSave(openGrid(openRoster()), 1, 0);
        // The saved slot belongs to Construtora Horizonte's team. Alfa Fundações' team has no DCR
        // for the day yet, so the not-found text shows.
        WorkforceTeamActivity roster = pickCompany(next(), "Alfa Fundações");
        assertEquals(View.VISIBLE, roster.findViewById(R.id.dcr_textview_not_found).getVisibility());
        pickEmployee(roster, "João Pereira");
        assertTrue(texts(roster.findViewById(R.id.workforce_team_view)).contains("João Pereira"));
        // the day's DCR of this team is created and the header shows it
        assertEquals(View.VISIBLE, roster.findViewById(R.id.dcr_layout_info).getVisibility());
        assertEquals(5, Model.count(DcrWorkforceEmployee.class, "DELETED = 0"));

        fillAndSave(openGrid(roster), 1, 0);
        roster = next();
        pickEmployee(roster, "João Pereira");
        // Picking João Pereira again removes him and asks about his hours. Delete hours removes
        // only Alfa's composition, leaving one live composition and Horizonte's CH at (1, 0).
        click(dialog(), "Delete hours");
        assertFalse(texts(roster.findViewById(R.id.workforce_team_view)).contains("João Pereira"));
        assertEquals(1, Model.count(DcrWorkforceComposition.class, "DELETED = 0"));
        assertEquals("[CH]", texts(cell(openGrid(pickCompany(roster, "Construtora Horizonte")), 1, 0)).toString());
    }

    @Test
    public void aSlotClearedAndFilledAgainIsKept() {
        WorkforceActivity grid = openGrid(openRoster());
        pickLoss(grid, "Chuva");
        // The same slot is filled, cleared and filled again, with a save after each click.
        // Reopened, it shows CH with exactly one live composition, so the refill doesn't add a
        // second live row.
        cell(grid, 0, 0).performClick();
        saveGrid(grid);
        cell(grid, 0, 0).performClick();
        saveGrid(grid);
        cell(grid, 0, 0).performClick();
        saveGrid(grid);
        grid.findViewById(R.id.workforce_imageview_back).performClick();

        assertEquals("[CH]", texts(cell(openGrid(next()), 0, 0)).toString());
        assertEquals(1, Model.count(DcrWorkforceComposition.class, "DELETED = 0"));
    }

    private WorkforceTeamActivity openRoster() {
        login().findViewById(R.id.nav_menu_item_workforce).performClick();
        // Every test starts on Construtora Horizonte's team.
        return pickCompany(next(), "Construtora Horizonte");
    }

    private static WorkforceTeamActivity pickCompany(WorkforceTeamActivity roster, String company) {
        // Returns the same roster so the call can chain into openGrid.
        pick(roster, R.id.dcr_spinner_company, company);
        return roster;
    }

    /** Sets the day's period to the day shift and opens its grid. */
    private WorkforceActivity openGrid(WorkforceTeamActivity roster) {
        fab(roster, R.string.workforce_employee_fab_edit).performClick();
        View config = dialog();
        // The shift spinner opens a second dialog, so dialog() is called again for the choice
        // while config keeps the first one.
        config.findViewById(R.id.workforce_config_spinner_shift).performClick();
        click(dialog(), "Diurno");
        config.findViewById(R.id.workforce_config_textview_done).performClick();
        return next();
    }

    /** Finds the employee through the search of the roster's picker and toggles him. */
    private static void pickEmployee(WorkforceTeamActivity roster, String name) {
        fab(roster, R.string.workforce_employee_fab_setup).performClick();
        View picker = dialog();
        ((EditText) picker.findViewById(R.id.search_view_edittext_search)).setText(name);
        click(picker, name);
        picker.findViewById(R.id.list_dialog_textview_done).performClick();
        idle();
    }

    /** Saves the label; returns the message it gave, if any. */
    private static String save(View label) {
        // Reset first, so a toast from an earlier action isn't taken for this save's answer.
        ShadowToast.reset();
        label.findViewById(R.id.label_imageview_save).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pickLoss(WorkforceActivity grid, String loss) {
        click(root(grid), "Service / area");
        click(root(grid), "Losses");
        click(root(grid), loss);
    }

    /** Marks one slot as lost to rain, saves and goes back to the roster. */
    private static void fillAndSave(WorkforceActivity grid, int row, int col) {
        pickLoss(grid, "Chuva");
        cell(grid, row, col).performClick();
        saveGrid(grid);
        // Leaves the grid; the caller reaches the roster through next().
        grid.findViewById(R.id.workforce_imageview_back).performClick();
    }

    private static void saveGrid(WorkforceActivity grid) {
        // Reset before tapping Save. Otherwise, when saves repeat, the previous save's toast would
        // end the wait at once.
        ShadowToast.reset();
        click(root(grid), "Save");
        idleUntil(() -> "Workforce saved.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Clicks the view that shows the text, or its nearest clickable parent; unlike AppTest's, after
     * idling and never a typed field (the picker's search shows the name typed in it).
     */
    protected static void click(View root, String text) {
        idle();
        View view = find(root, v -> v instanceof TextView && !(v instanceof EditText) && v.isShown()
                && text.contentEquals(((TextView) v).getText()));
        // Fails with the text as message when no shown view matches.
        assertNotNull(text, view);
        // A text view is often not clickable itself, so this climbs to the first ancestor that has
        // a listener, such as the row holding it.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // ArrayList.add always returns true, so the predicate never matches. This relies on find
        // then visiting every view, collecting each shown TextView's text on the way.
        find(root, v -> v instanceof TextView && v.isShown() && !texts.add(((TextView) v).getText().toString()));
        return texts;
    }

    private String stored(DcrWorkforceComposition slot, String key) {
        // Reads the server row by the slot's local uuid, so the server must keep the Id the device
        // sent.
        return backend.find("RdoMaoDeObraComposicao", slot.getUuid()).get(key).getAsString();
    }

    private static View fab(Activity activity, int label) {
        // Idles first, so a Fab added by the last action is there to match by its label.
        idle();
        String text = activity.getString(label);
        return find(root(activity), v -> v instanceof Fab && text.equals(((Fab) v).getLabelText()));
    }

    private static View cell(WorkforceActivity grid, int row, int col) {
        // The cell array is indexed [row][col].
        return ((Spreadsheet) grid.findViewById(R.id.workforce_spreadsheet)).getAdapter().getCellArray()[row][col];
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The window of the dialog on screen. */
    private static View dialog() {
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Always the newest dialog: a spinner opened from a dialog takes its place here, so
        // callers keep the outer view when they need it afterwards.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
