/*
 * Robolectric tests that drive the SVF screens from login through save, reopen, delete and sync.
 * newForm goes from login through the drawer's SVF entry and the company choice to an empty
 * checklist. save fills service, area and two answers and returns to the list. Assertions then
 * read the local DcrVerificationService rows and their compositions and, after syncFromDrawer, the
 * records held by the backend under their entity names. Each screen change is followed by
 * assertScreen on next() before the new activity is used. The item, answer and checked helpers
 * find checklist rows by their visible text.
 */
package br.com.selrelor.controller;

import static br.com.selrelor.controller.Widgets.hasText;
import static br.com.selrelor.controller.Widgets.message;
import static br.com.selrelor.controller.Widgets.pick;
import static br.com.selrelor.controller.Widgets.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import br.com.selrelor.controller.activity.SvfActivity;
import br.com.selrelor.controller.activity.SvfListActivity;
import br.com.selrelor.model.DcrVerificationService;
import br.com.selrelor.model.DcrVerificationServiceComposition;
import br.com.selrelor.netlib.model.Model;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;

public class SvfTest extends AppTest {

    /**
     * Answer codes the pushed compositions must carry in AdmRespostaId: YES for the item save
     * answers with button 1 and NO for the one it answers with button 2.
     */
    private static final String YES = "4b8cfb85-1759-59d7-883e-c774b70a92fc";
    private static final String NO = "63fbec4b-4d0a-5113-bcdf-5e9a358ab81a";

    @Test
    public void newSvfIsSavedListedReopenedWithItsAnswersAndPushed() {
        SvfListActivity list = save(newForm());
        // After one save the list holds a single SVF, so its first row must show the service and
        // area picked in save.
        assertTrue(hasText(rows(list).getChildAt(0), "Alvenaria de vedação") && hasText(rows(list).getChildAt(0), "Torre A"));
        // "DELETED = 0" skips removed rows; with one saved SVF this is the record just created.
        DcrVerificationService svf = Model.first(DcrVerificationService.class, "DELETED = 0");
        List<DcrVerificationServiceComposition> answers = DcrVerificationServiceComposition.findAll(svf);
        // One composition per item answered in save.
        assertEquals(2, answers.size());

        rows(list).getChildAt(0).performClick();
        SvfActivity form = assertScreen(SvfActivity.class, next());
        // Reopening must restore each stored answer as the checked radio button of its row.
        assertEquals(R.id.svf_composition_list_item_radio_group_button_1, checked(form, "Prumo conferido"));
        assertEquals(R.id.svf_composition_list_item_radio_group_button_2, checked(form, "Juntas preenchidas"));
        // Back with no changes returns straight to the list, which assertScreen confirms, unlike
        // the undo dialog that unsaved answers raise in the third test.
        form.onBackPressed();
        list = assertScreen(SvfListActivity.class, next());

        syncFromDrawer(list);
        JsonObject pushed = backend.find("RdoVerificacaoServico", svf.getUuid());
        // The pushed SVF must carry the ids of the service and area picked in save.
        assertEquals("853c6258-efca-5eee-92e3-ed94f2627101", pushed.get("DatServicoId").getAsString());
        assertEquals("09a5be6b-97be-58ff-8a7a-a686abf3894e", pushed.get("DatAreaId").getAsString());
        for (DcrVerificationServiceComposition answer : answers) {
            String code = backend.find("RdoVerificacaoServicoComposicao", answer.getUuid()).get("AdmRespostaId").getAsString();
            // Only "Prumo conferido" was answered with button 1, so it alone expects YES.
            assertEquals(answer.getVerificationComposition().getDescription().equals("Prumo conferido") ? YES : NO, code);
        }
    }

    @Test
    public void anotherServiceChosenOnASavedSvfIsKeptWithItsOwnChecklist() {
        rows(save(newForm())).getChildAt(0).performClick();
        SvfActivity form = assertScreen(SvfActivity.class, next());
        // Choosing another service replaces the checklist with that service's items.
        pick(form, R.id.svf_spinner_service, "Concretagem de fundação");
        answer(form, "Fôrmas travadas", R.id.svf_composition_list_item_radio_group_button_1);
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertScreen(SvfListActivity.class, next());

        DcrVerificationService svf = Model.first(DcrVerificationService.class, "DELETED = 0");
        assertEquals("24c56c8d-e6f1-58fb-b7ff-aebfb18075a3", svf.getServiceId());
        List<DcrVerificationServiceComposition> answers = DcrVerificationServiceComposition.findAll(svf);
        // There are still two answers, and each belongs to the verification now set on the SVF, so
        // the saved SVF keeps only the new checklist's answers.
        assertEquals(2, answers.size());
        for (DcrVerificationServiceComposition answer : answers) {
            assertEquals(svf.getVerificationId(), answer.getVerificationComposition().getVerificationId());
        }
    }

    @Test
    public void savingWithoutServiceShowsItsMessageAndBackWithAnswersAsksToSave() {
        SvfActivity form = newForm();

        // A save with no service chosen shows this message instead of leaving the form.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.svf_dialog_save_message), message());
        tap(R.id.action_dialog_textview_primary);
        pick(form, R.id.svf_spinner_service, "Alvenaria de vedação");
        // Opening the spinner's list dialog and tapping clear empties the service again, so the
        // second save attempt must show the same message.
        form.findViewById(R.id.svf_spinner_service).performClick();
        tap(R.id.list_dialog_textview_clear);
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.svf_dialog_save_message), message());
        tap(R.id.action_dialog_textview_primary);

        pick(form, R.id.svf_spinner_service, "Alvenaria de vedação");
        answer(form, "Prumo conferido", R.id.svf_composition_list_item_radio_group_button_3);
        form.onBackPressed();
        // Unsaved answers make back ask first; the primary button must leave the form open.
        assertEquals(app.getString(R.string.dialog_undo_message), message());
        tap(R.id.action_dialog_textview_primary);
        assertFalse(form.isFinishing());
    }

    @Test
    public void multiSelectDeleteReachesTheStandIn() {
        SvfListActivity list = save(newForm());
        DcrVerificationService svf = Model.first(DcrVerificationService.class, "DELETED = 0");
        String answer = DcrVerificationServiceComposition.findAll(svf).get(0).getUuid();
        // Syncs, then reopens the list through the drawer, so the delete acts on a record already
        // pushed.
        syncFromDrawer(list).findViewById(R.id.nav_menu_item_svf).performClick();
        list = assertScreen(SvfListActivity.class, next());
        pick(list, R.id.dcr_spinner_company, "Construtora Horizonte");

        // A long click starts multi-select before the delete action is used.
        rows(list).getChildAt(0).performLongClick();
        rows(list).getChildAt(0).performClick();
        shadowOf(list).clickMenuItem(R.id.action_delete);
        // Lets the confirmation dialog come up before its primary button is tapped.
        idle();
        tap(R.id.action_dialog_textview_primary);
        assertEquals(0, rows(list).getAdapter().getItemCount());

        syncFromDrawer(list);
        // The deletion reaches the backend as an Excluido flag on both the SVF and its answer, so
        // the records are still found there.
        assertTrue(backend.find("RdoVerificacaoServico", svf.getUuid()).get("Excluido").getAsBoolean());
        assertTrue(backend.find("RdoVerificacaoServicoComposicao", answer).get("Excluido").getAsBoolean());
    }

    /** From the start to the checklist of a new SVF, through the drawer and the header. */
    private SvfActivity newForm() {
        login().findViewById(R.id.nav_menu_item_svf).performClick();
        SvfListActivity list = assertScreen(SvfListActivity.class, next());
        shadowOf(list).clickMenuItem(R.id.action_new);
        // Asking for a new SVF before a company is chosen only shows this message, so action_new
        // is used again after the pick.
        assertEquals(app.getString(R.string.svf_list_dialog_new_message_company), message());
        pick(list, R.id.dcr_spinner_company, "Construtora Horizonte");
        shadowOf(list).clickMenuItem(R.id.action_new);
        return assertScreen(SvfActivity.class, next());
    }

    /** Yes to one item, no to the other. */
    private SvfListActivity save(SvfActivity form) {
        pick(form, R.id.svf_spinner_service, "Alvenaria de vedação");
        pick(form, R.id.svf_spinner_area, "Torre A");
        answer(form, "Prumo conferido", R.id.svf_composition_list_item_radio_group_button_1);
        answer(form, "Juntas preenchidas", R.id.svf_composition_list_item_radio_group_button_2);
        // Saving must close the form and bring back the list, which the caller then works with.
        shadowOf(form).clickMenuItem(R.id.action_save);
        return assertScreen(SvfListActivity.class, next());
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.svf_list_recyclerview);
    }

    /** The row of the checklist that shows the item. */
    private static View item(Activity form, String text) {
        RecyclerView items = form.findViewById(R.id.svf_recyclerview);
        // Only rows the RecyclerView has laid out as children are searched, so an item scrolled
        // out of view fails with the AssertionError below.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (hasText(items.getChildAt(i), text)) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static void answer(Activity form, String text, int button) {
        item(form, text).findViewById(button).performClick();
    }

    private static int checked(Activity form, String text) {
        // RadioGroup returns -1 when no button in the row is checked.
        return ((RadioGroup) item(form, text).findViewById(R.id.svf_composition_list_item_radio_group)).getCheckedRadioButtonId();
    }
}
