/*
 * Exercises the factual workforce and equipment screens. Counts are stepped with each row's number
 * picker and saved into a local row of the report. They are shown again when the screen is
 * reopened from the report's tile, and the DCR list's full sync pushes them to the backend.
 * Navigation goes from the drawer to the factual screen, the report and the list, each step
 * through next(). Local rows are checked through Model queries that skip soft-deleted ones.
 */
package br.com.selrelor.controller;

import static br.com.selrelor.controller.Widgets.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import br.com.selrelor.controller.activity.DcrActivity;
import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.model.DcrFactual;
import br.com.selrelor.model.DcrFactualEquipment;
import br.com.selrelor.model.DcrFactualFunction;
import br.com.selrelor.netlib.model.Model;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Factual workforce by function and equipment by family, from the drawer to the stand-in, on a
 * phone tall enough to show every row.
 */
@Config(qualifiers = "w411dp-h891dp")
public class FactualTest extends AppTest {

    @Test
    public void threeOfAFunctionAreSavedReopenedAndSynced() {
        Activity factual = open(login(), R.id.nav_menu_item_factual_workforce);
        action(factual, R.id.action_edit);
        step(factual, "Pedreiro", R.id.number_picker_imageview_plus, 3);
        action(factual, R.id.action_save);

        // Saving three creates exactly one live row, and its DCR's code then shows in the DCR data
        // view, so the save also made the report.
        DcrFactualFunction row = single(DcrFactualFunction.class, 3f);
        assertEquals("Pedreiro", row.getDescription());
        assertNotNull(find(factual.findViewById(R.id.dcr_data_view), row.getDcr().getCode()));
        reopenAndSync(factual, "Factual workforce", "Pedreiro", "RdoEfetivoFuncao", row);
    }

    @Test
    public void aFamilyAddedFromTheListIsCountedSavedReopenedAndSynced() {
        Activity factual = open(login(), R.id.nav_menu_item_factual_equipment);
        action(factual, R.id.action_edit);
        // The family is not offered as a row until it is added from the list dialog.
        assertNull(find(factual.findViewById(R.id.factual_view), "Retroescavadeira"));
        action(factual, R.id.action_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), "Retroescavadeira");
        dialog.findViewById(R.id.list_dialog_textview_done).performClick();
        idle();
        // The added family now has a row with its own number picker.
        step(factual, "Retroescavadeira", R.id.number_picker_imageview_plus, 3);
        action(factual, R.id.action_save);

        DcrFactualEquipment row = single(DcrFactualEquipment.class, 3f);
        assertEquals("Retroescavadeira", row.getDescription());
        reopenAndSync(factual, "Factual equipment", "Retroescavadeira", "RdoEfetivoEquipamento", row);
    }

    @Test
    public void aSavedCountSetBackToZeroIsDeletedHereAndOnTheStandIn() {
        Activity factual = open(login(), R.id.nav_menu_item_factual_workforce);
        action(factual, R.id.action_edit);
        // Two taps of plus on Servente, saved and synced, put a live row on the backend before the
        // count is stepped back down.
        step(factual, "Servente", R.id.number_picker_imageview_plus, 2);
        action(factual, R.id.action_save);
        DcrFactualFunction row = single(DcrFactualFunction.class, 2f);
        DcrListActivity list = sync(factual);
        assertNotNull(backend.find("RdoEfetivoFuncao", row.getUuid()));

        factual = open(list, R.id.nav_menu_item_factual_workforce);
        action(factual, R.id.action_edit);
        // Two taps of minus bring the count back to zero. On save, the row is removed from the
        // screen and the local row is only marked deleted.
        step(factual, "Servente", R.id.number_picker_imageview_minus, 2);
        action(factual, R.id.action_save);
        assertNull(find(factual.findViewById(R.id.factual_view), "Servente"));
        assertTrue(Model.findByUuid(DcrFactualFunction.class, row.getUuid()).isDeleted());

        // The sync pushes the deletion as Excluido = true, and afterwards the local row is gone
        // entirely.
        sync(factual);
        assertTrue(backend.find("RdoEfetivoFuncao", row.getUuid()).get("Excluido").getAsBoolean());
        assertNull(Model.findByUuid(DcrFactualFunction.class, row.getUuid()));
    }

    /**
     * Opens a factual screen from the drawer and picks a company, whose only team follows.
     */
    private Activity open(Activity from, int item) {
        from.findViewById(item).performClick();
        Activity factual = next();
        pick(factual, R.id.dcr_spinner_company, "Construtora Horizonte");
        return factual;
    }

    /**
     * Expects the row's saved quantity to be 3, because the tile, the reopened picker and the
     * backend's copy are all checked against that value.
     */
    private void reopenAndSync(Activity factual, String tile, String description, String resource,
                               DcrFactual row) {
        factual.onBackPressed();
        // Back from the factual screen lands on its report.
        DcrActivity dcr = assertScreen(DcrActivity.class, next());
        idleUntil(() -> find(dcr.findViewById(R.id.dcr_view), tile) != null);
        View module = (View) find(dcr.findViewById(R.id.dcr_view), tile).getParent();
        // The tile shows the saved count once the report has loaded its modules.
        idleUntil(() -> find(module, "3") != null);
        module.findViewById(R.id.module_imageview).performClick();
        Activity reopened = next();
        // The picker shows the quantity as a float, so 3 reads as 3.0.
        assertEquals("3.0", value(picker(reopened, description)));

        sync(reopened);
        // The sync pushes the report itself as well as the count, which is linked to the report
        // through DatRdoId.
        assertNotNull(backend.find("Rdo", row.getDcrId()));
        JsonObject stored = backend.find(resource, row.getUuid());
        assertEquals(3f, stored.get("Quantidade").getAsFloat(), 0f);
        assertEquals(row.getDcrId(), stored.get("DatRdoId").getAsString());
    }

    private static <F extends DcrFactual> F single(Class<F> type, float quantity) {
        // Only rows that are not soft-deleted are counted, and exactly one must remain.
        List<F> rows = Model.find(type, "DELETED = 0");
        assertEquals(1, rows.size());
        assertEquals(quantity, rows.get(0).getQuantity(), 0f);
        return rows.get(0);
    }

    /**
     * Goes back through the DCR to the list and runs its full sync until it is done.
     */
    private DcrListActivity sync(Activity factual) {
        // Two backs are needed: from the factual screen to the report, then from the report to the
        // DCR list.
        factual.onBackPressed();
        next().onBackPressed();
        DcrListActivity list = assertScreen(DcrListActivity.class, next());
        sync(list);
        return list;
    }

    private static void step(Activity activity, String description, int button, int times) {
        View view = picker(activity, description).findViewById(button);
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    private static View picker(Activity activity, String description) {
        // Climbs from the text to the nearest ancestor that holds a number picker, which is the
        // row for that description.
        View row = find(activity.findViewById(R.id.factual_view), description);
        assertNotNull(description + " not listed", row);
        while (row.findViewById(R.id.factual_list_item_number_picker) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.factual_list_item_number_picker);
    }

    private static String value(View picker) {
        return ((EditText) picker.findViewById(R.id.number_picker_edittext_number)).getText().toString();
    }
}
