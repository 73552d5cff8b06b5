/*
 * Follows a company's day note from the drawer to the server. Saving the note creates or reuses
 * the DCR and opens it, reopening edits the same DcrObservation row, and clearing the note flags
 * the row deleted. A full sync from the DCR list then pushes the change to the BackendServer and
 * removes deleted rows locally. Tests log in and work through the private helpers saveNote, open
 * and sync. single checks that exactly one live note holds the expected text.
 */
package br.com.selrelor.controller;

import static br.com.selrelor.controller.Widgets.pick;
import static br.com.selrelor.controller.Widgets.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import br.com.selrelor.controller.activity.DcrActivity;
import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.activity.ObservationActivity;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrObservation;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.TeamProject;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.netlib.model.Model;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The day's observation note, from the drawer to the stand-in.
 */
public class ObservationTest extends AppTest {

    @Test
    public void aNoteIsSavedReopenedEditedAndSynced() {
        // Saving the note opens the DCR with the company and its only team filled in.
        DcrActivity dcr = saveNote("Concretagem da laje do 3º andar");
        assertEquals("Construtora Horizonte", text(dcr, R.id.dcr_spinner_company));
        assertEquals("Equipe de alvenaria", text(dcr, R.id.dcr_spinner_team));
        DcrObservation saved = single("Concretagem da laje do 3º andar");

        // The tiles and their checked marks load after the screen appears, so the looper is pumped
        // until each one is shown.
        idleUntil(() -> find(dcr.findViewById(R.id.dcr_view), "Observations") != null);
        View module = (View) find(dcr.findViewById(R.id.dcr_view), "Observations").getParent();
        idleUntil(() -> module.findViewById(R.id.module_imageview_checked).isShown());
        // Tapping the tile's image reopens the same note.
        module.findViewById(R.id.module_imageview).performClick();
        ObservationActivity reopened = assertScreen(ObservationActivity.class, next());
        assertEquals("Concretagem da laje do 3º andar", text(reopened, R.id.observation_edittext_note));

        type(reopened, R.id.observation_edittext_note, "Concretagem adiada pela chuva");
        action(reopened, R.id.action_save);
        DcrActivity back = assertScreen(DcrActivity.class, next());
        // The uuid is unchanged, so the edit updated the note in place rather than saving a second
        // row.
        assertEquals(saved.getUuid(), single("Concretagem adiada pela chuva").getUuid());

        sync(back);
        // The sync pushes the DCR itself, found through the note's DCR id, together with the
        // note's new text.
        assertNotNull(backend.find("Rdo", saved.getDcrId()));
        assertEquals("Concretagem adiada pela chuva",
                backend.find("RdoObservacao", saved.getUuid()).get("Observacao").getAsString());
    }

    @Test
    public void clearingASyncedNoteDeletesItOnTheStandIn() {
        DcrActivity dcr = saveNote("Entrega de cimento");
        DcrObservation saved = single("Entrega de cimento");
        // Synced first, so that clearing the note below deletes a record the server already holds.
        DcrListActivity list = sync(dcr);

        ObservationActivity observation = open(list);
        // Choosing the company loads that company's note into the field.
        pick(observation, R.id.dcr_spinner_company, "Construtora Horizonte");
        assertEquals("Entrega de cimento", text(observation, R.id.observation_edittext_note));
        // A single space counts as an empty note, and saving it flags the row deleted.
        type(observation, R.id.observation_edittext_note, " ");
        action(observation, R.id.action_save);
        assertTrue(Model.findByUuid(DcrObservation.class, saved.getUuid()).isDeleted());

        sync(assertScreen(DcrActivity.class, next()));
        // After the sync, the server record carries Excluido and the local row is gone.
        assertTrue(backend.find("RdoObservacao", saved.getUuid()).get("Excluido").getAsBoolean());
        assertNull(Model.findByUuid(DcrObservation.class, saved.getUuid()));
    }

    @Test
    public void aCompanyWithoutANoteShowsNoneOfTheOther() {
        saveNote("Entrega de cimento").onBackPressed();

        ObservationActivity observation = open(assertScreen(DcrListActivity.class, next()));
        pick(observation, R.id.dcr_spinner_company, "Construtora Horizonte");
        assertEquals("Entrega de cimento", text(observation, R.id.observation_edittext_note));
        // A company with no note leaves the field empty instead of keeping the other company's
        // text.
        pick(observation, R.id.dcr_spinner_company, "Alfa Fundações");
        assertEquals("", text(observation, R.id.observation_edittext_note));
    }

    @Test
    public void savingWithoutCompanyOrTeamAsksForThem() {
        DcrListActivity list = login();
        // A second team of the company on the project, so choosing the company leaves the team open
        Company company = Model.first(Company.class, "DESCRIPTION = ?", "Construtora Horizonte");
        Team team = new Team();
        team.newUuid();
        team.setClientId(company.getClientId());
        team.setCompanyId(company.getUuid());
        team.setDescription("Equipe de acabamento");
        team.setActive(true);
        team.save();
        TeamProject link = new TeamProject();
        link.newUuid();
        link.setClientId(company.getClientId());
        link.setProjectId(UserConfiguration.getProject().getUuid());
        link.setTeamId(team.getUuid());
        link.save();

        ObservationActivity observation = open(list);
        type(observation, R.id.observation_edittext_note, "Sem equipe");
        action(observation, R.id.action_save);
        assertMessage(R.string.observation_dialog_save_message_company);

        pick(observation, R.id.dcr_spinner_company, "Construtora Horizonte");
        // The team stays blank because the company now has two teams.
        assertEquals("", text(observation, R.id.dcr_spinner_team));
        assertEquals("Sem equipe", text(observation, R.id.observation_edittext_note));
        action(observation, R.id.action_save);
        assertMessage(R.string.observation_dialog_save_message_team);

        assertFalse(observation.isFinishing());
        // Neither refused save left a note or a DCR behind.
        assertEquals(0, Model.count(DcrObservation.class, "1 = 1"));
        assertEquals(0, Model.count(Dcr.class, "1 = 1"));
    }

    /**
     * Logs in, saves the note for Construtora Horizonte's day from the drawer and lands on its DCR.
     */
    private DcrActivity saveNote(String note) {
        ObservationActivity observation = open(login());
        pick(observation, R.id.dcr_spinner_company, "Construtora Horizonte");
        type(observation, R.id.observation_edittext_note, note);
        action(observation, R.id.action_save);
        // After the save, the app lands on the DCR screen the note belongs to.
        return assertScreen(DcrActivity.class, next());
    }

    private ObservationActivity open(DcrListActivity list) {
        list.findViewById(R.id.nav_menu_item_observation).performClick();
        return assertScreen(ObservationActivity.class, next());
    }

    /**
     * Goes back from the DCR to the list and runs its full sync until it is done.
     */
    private DcrListActivity sync(DcrActivity dcr) {
        // Back from the DCR screen returns to the list, which is then synced.
        dcr.onBackPressed();
        DcrListActivity list = assertScreen(DcrListActivity.class, next());
        sync(list);
        return list;
    }

    private void assertMessage(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View decor = dialog.getWindow().getDecorView();
        assertNotNull(find(decor, app.getString(message)));
        // The got-it button closes the message, so the next step acts on the screen behind it.
        find(decor, app.getString(R.string.dialog_button_got_it)).performClick();
        idle();
    }

    private static DcrObservation single(String note) {
        // Counts only rows not flagged deleted, so a cleared note is never returned.
        List<DcrObservation> notes = Model.find(DcrObservation.class, "DELETED = 0");
        assertEquals(1, notes.size());
        assertEquals(note, notes.get(0).getObservation());
        return notes.get(0);
    }
}
