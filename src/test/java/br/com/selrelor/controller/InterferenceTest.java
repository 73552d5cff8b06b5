/*
 * Covers interferences from the drawer to the backend. A form is opened for a company and its
 * chained pickers and list dialogs are filled. A gallery photo is returned as an activity result,
 * and saving goes back to the list. The tests then read the list rows, the local model rows and,
 * after a sync from the drawer, the rows the backend stored, including soft deletes. newForm and
 * save are the shared path for the tests, so a change in that path shows in every test.
 */
package br.com.selrelor.controller;

import static br.com.selrelor.controller.Widgets.hasText;
import static br.com.selrelor.controller.Widgets.message;
import static br.com.selrelor.controller.Widgets.options;
import static br.com.selrelor.controller.Widgets.pick;
import static br.com.selrelor.controller.Widgets.tap;
import static br.com.selrelor.controller.Widgets.text;
import static br.com.selrelor.controller.Widgets.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.selrelor.controller.activity.InterferenceActivity;
import br.com.selrelor.controller.activity.InterferenceListActivity;
import br.com.selrelor.model.DcrInterference;
import br.com.selrelor.model.DcrInterferenceArea;
import br.com.selrelor.model.DcrInterferenceAttachment;
import br.com.selrelor.model.DcrInterferenceService;
import br.com.selrelor.netlib.model.Model;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class InterferenceTest extends AppTest {

    @Test
    public void newInterferenceIsSavedListedAndPushedWithItsPhoto() {
        // save fills every field, so the first row shows the picked interference and both times.
        InterferenceListActivity list = save(newForm());

        View row = rows(list).getChildAt(0);
        assertTrue(hasText(row, "Chuva forte") && hasText(row, "08:00") && hasText(row, "10:30"));
        DcrInterference interference = Model.first(DcrInterference.class, "DELETED = 0");
        DcrInterferenceArea area = DcrInterferenceArea.findAll(interference).get(0);
        DcrInterferenceService service = DcrInterferenceService.findAll(interference).get(0);
        DcrInterferenceAttachment photo = interference.getAttachments().get(0);
        // The attachment's directory names a file that exists.
        assertTrue(new File(photo.getDirectory()).isFile());

        syncFromDrawer(list);
        JsonObject pushed = backend.find("RdoInterferencia", interference.getUuid());
        assertEquals("Obra parada", pushed.get("Descricao").getAsString());
        // Paralisado is true because the idle switch was tapped once in save.
        assertTrue(pushed.get("Paralisado").getAsBoolean());
        assertNotNull(backend.find("RdoInterferenciaArea", area.getUuid()));
        assertNotNull(backend.find("RdoInterferenciaServico", service.getUuid()));
        // The backend's copy of the attachment holds a directory that starts with ~/files/.
        assertTrue(backend.find("RdoInterferenciaAnexo", photo.getUuid()).get("Diretorio").getAsString().startsWith("~/files/"));
    }

    @Test
    public void pickersNarrowEachOtherAndSavingNamesTheMissingOne() {
        InterferenceActivity form = newForm();

        // Saving with nothing picked names the first missing picker, which is the category.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.interference_dialog_save_message_category), message());
        pick(form, R.id.interference_spinner_category, "Clima");
        // Each picker's options depend on the one above it: Clima offers only Chuva, and Chuva
        // offers two interferences.
        assertEquals(Arrays.asList("Chuva"), options(form, R.id.interference_spinner_subcategory));
        pick(form, R.id.interference_spinner_subcategory, "Chuva");
        assertEquals(Arrays.asList("Chuva forte", "Terreno encharcado"), options(form, R.id.interference_spinner_interference));
        pick(form, R.id.interference_spinner_interference, "Chuva forte");

        // another category clears the subcategory and the interference below it
        pick(form, R.id.interference_spinner_category, "Suprimentos");
        // Changing the category empties the subcategory's text and leaves the interference picker
        // with no options.
        assertEquals("", text(form, R.id.interference_spinner_subcategory));
        assertEquals(Collections.emptyList(), options(form, R.id.interference_spinner_interference));
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.interference_dialog_save_message_subcategory), message());
        pick(form, R.id.interference_spinner_subcategory, "Material");
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.interference_dialog_save_message_interference), message());
        // None of the rejected saves stored an interference.
        assertEquals(0, Model.count(DcrInterference.class, "", new String[0]));
    }

    @Test
    public void reopenedInterferenceShowsItsValuesAndBackWithChangesAsksToSave() {
        InterferenceListActivity list = save(newForm());

        // Tapping the row opens the form with the stored values.
        rows(list).getChildAt(0).performClick();
        InterferenceActivity form = assertScreen(InterferenceActivity.class, next());
        assertEquals("Chuva forte", text(form, R.id.interference_spinner_interference));
        // The service reads with its code in front of the name that save picked.
        assertEquals("01.01-Alvenaria de vedação", text(form, R.id.interference_spinner_service));
        assertEquals("Torre A", text(form, R.id.interference_spinner_area));
        assertEquals("Obra parada", text(form, R.id.interference_edittext_note));

        type(form, R.id.interference_edittext_note, "Obra retomada");
        form.onBackPressed();
        // Back with a changed note asks whether to undo. The secondary button leaves without
        // saving, so the stored note stays Obra parada.
        assertEquals(app.getString(R.string.dialog_undo_message), message());
        tap(R.id.action_dialog_textview_secondary);
        assertScreen(InterferenceListActivity.class, next());
        assertEquals("Obra parada", Model.first(DcrInterference.class, "DELETED = 0").getObservation());
    }

    @Test
    public void multiSelectDeleteReachesTheStandIn() {
        InterferenceListActivity list = save(newForm());
        String id = Model.first(DcrInterference.class, "DELETED = 0").getUuid();
        // The drawer's sync returns a screen with the drawer, from which the interference list
        // opens again. The company is picked again so that its rows load.
        syncFromDrawer(list).findViewById(R.id.nav_menu_item_interference).performClick();
        list = assertScreen(InterferenceListActivity.class, next());
        pick(list, R.id.dcr_spinner_company, "Construtora Horizonte");

        // A long press and then a tap on the one row leave it selected for the delete action.
        rows(list).getChildAt(0).performLongClick();
        rows(list).getChildAt(0).performClick();
        shadowOf(list).clickMenuItem(R.id.action_delete);
        idle();
        assertEquals(app.getString(R.string.dialog_delete_entries_message), message());
        tap(R.id.action_dialog_textview_primary);
        // Confirming with the primary button removes the row from the list at once.
        assertEquals(0, rows(list).getAdapter().getItemCount());

        syncFromDrawer(list);
        // The delete reaches the backend as Excluido = true on the same id.
        assertTrue(backend.find("RdoInterferencia", id).get("Excluido").getAsBoolean());
    }

    /** From the start to the form of a new interference, through the drawer and the header. */
    private InterferenceActivity newForm() {
        login().findViewById(R.id.nav_menu_item_interference).performClick();
        InterferenceListActivity list = assertScreen(InterferenceListActivity.class, next());
        shadowOf(list).clickMenuItem(R.id.action_new);
        // New with no company picked only shows a message asking for one. After the pick, New
        // opens the form.
        assertEquals(app.getString(R.string.interference_list_dialog_new_message_company), message());
        pick(list, R.id.dcr_spinner_company, "Construtora Horizonte");
        shadowOf(list).clickMenuItem(R.id.action_new);
        return assertScreen(InterferenceActivity.class, next());
    }

    private InterferenceListActivity save(InterferenceActivity form) {
        pick(form, R.id.interference_spinner_category, "Clima");
        pick(form, R.id.interference_spinner_subcategory, "Chuva");
        pick(form, R.id.interference_spinner_interference, "Chuva forte");
        pick(form, R.id.interference_spinner_service, "Alvenaria de vedação");
        // Service and area are chosen in list dialogs that close with their done button.
        tap(R.id.list_dialog_textview_done);
        pick(form, R.id.interference_spinner_area, "Torre A");
        tap(R.id.list_dialog_textview_done);
        form.findViewById(R.id.interference_switch_idle).performClick();
        time(form, R.id.interference_time_picker_initial, "08:00");
        time(form, R.id.interference_time_picker_final, "10:30");
        type(form, R.id.interference_edittext_note, "Obra parada");

        form.findViewById(R.id.bottom_sheet_image_button_gallery).performClick();
        // The gallery button starts an activity for result, which the test answers with RESULT_OK
        // and a file URI of a PNG written to the cache directory.
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

        shadowOf(form).clickMenuItem(R.id.action_save);
        return assertScreen(InterferenceListActivity.class, next());
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.interference_list_recyclerview);
    }

    private File photo() {
        // Writes a blank 200 × 200 PNG, and an IOException fails the test as an AssertionError.
        // PNG is lossless, so the quality of 100 has no effect.
        File file = new File(app.getCacheDir(), "obra.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
