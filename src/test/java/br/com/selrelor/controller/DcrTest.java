/*
 * Checks the DCR screens end to end against the BackendServer. Reports are either seeded on the
 * server before login or made on the device. Each test then drives the day's list, a report, the
 * summary or the sync, and checks three things: the screen, the local Model tables and the records
 * the server holds. Seeded reports appear once the list has moved back one day with the left
 * calendar arrow.
 */
package br.com.selrelor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import br.com.selrelor.controller.activity.DcrActivity;
import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.activity.DcrSummaryActivity;
import br.com.selrelor.controller.activity.ProductionListActivity;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrObservation;
import br.com.selrelor.netlib.model.Model;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The DCR jobs: the day's list, a report's screen (tiles, status, PDF), the day summary and the
 * full sync started from the list.
 */
public class DcrTest extends DcrSteps {

    @Test
    public void dayListDeletesAReportAndTheSyncTellsTheStandIn() {
        // Two reports on the same day for different companies, so deleting one leaves the other to
        // compare against.
        String kept = seedDcr(HORIZONTE, ALVENARIA_TEAM, "RJF.0001");
        String deleted = seedDcr(ALFA, FOUNDATION_TEAM, "RJF.0002");
        DcrListActivity list = login();
        list.findViewById(R.id.calendar_view_imageview_left).performClick();
        idle();
        RecyclerView rows = list.findViewById(R.id.dcr_list_recyclerview);
        // Both seeded reports show once the list has moved back one day.
        assertEquals(2, rows.getAdapter().getItemCount());

        View row = listItem(rows, "Alfa Fundações");
        // The long click enters multi-select, and the plain click then selects the row for the
        // delete action.
        row.performLongClick();
        row.performClick();
        action(list, R.id.action_delete);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_layout_action), "Delete");
        assertEquals(1, rows.getAdapter().getItemCount());
        assertNull(find(rows, "Alfa Fundações"));
        // Deleting only flags the local row. The server does not learn of it until the sync.
        assertTrue(Model.findByUuid(Dcr.class, deleted).isDeleted());

        sync(list);
        // After the sync, only the deleted report carries Excluido on the server, and the flagged
        // local row is removed.
        assertTrue(backend.find("Rdo", deleted).get("Excluido").getAsBoolean());
        assertFalse(backend.find("Rdo", kept).get("Excluido").getAsBoolean());
        assertNull(Model.findByUuid(Dcr.class, deleted));
        assertNotNull(find(rows, "Construtora Horizonte"));
    }

    @Test
    public void anotherDayEndsMultiSelect() {
        seedDcr(HORIZONTE, ALVENARIA_TEAM, "RJF.0001");
        DcrListActivity list = login();
        list.findViewById(R.id.calendar_view_imageview_left).performClick();
        idle();
        RecyclerView rows = list.findViewById(R.id.dcr_list_recyclerview);
        // The long click leaves the list in multi-select.
        listItem(rows, "Construtora Horizonte").performLongClick();

        // Moving a day forward and back again must end multi-select, so the click below opens the
        // report instead of selecting it.
        list.findViewById(R.id.calendar_view_imageview_right).performClick();
        idle();
        list.findViewById(R.id.calendar_view_imageview_left).performClick();
        idle();
        click(rows, "Construtora Horizonte");
        assertScreen(DcrActivity.class, next());
    }

    @Test
    public void newReportShowsItsTilesAndFinishes() {
        // newReport gives the report a note, which is why the Observations tile shows its checked
        // mark.
        DcrActivity screen = newReport(login(), "Chuva forte pela manhã");

        ViewGroup tiles = screen.findViewById(R.id.dcr_gridlayout_modules);
        // A report screen shows eight module tiles.
        assertEquals(8, tiles.getChildCount());
        View observation = (View) find(tiles, "Observations").getParent();
        assertEquals(View.VISIBLE, observation.findViewById(R.id.module_imageview_checked).getVisibility());
        assertText("Open", screen, R.id.dcr_textview_status);

        // Finishing moves the status from Open to Pending, both on screen and in the stored Dcr.
        fab(screen, "Finish");
        assertText("Pending", screen, R.id.dcr_textview_status);
        assertEquals(Dcr.Status.PENDING, Model.first(Dcr.class, "DELETED = 0").getStatus());
    }

    @Test
    public void exportOpensThePdfTheStandInMade() throws Exception {
        String id = seedDcr(HORIZONTE, ALVENARIA_TEAM, "RJF.0001");
        DcrListActivity list = login();
        list.findViewById(R.id.calendar_view_imageview_left).performClick();
        idle();
        click(list.findViewById(R.id.dcr_list_recyclerview), "Construtora Horizonte");
        DcrActivity screen = next();

        fab(screen, "Export PDF");
        String url = openedPdf();
        // The viewer opens the file the server made for this report's id.
        assertEquals("http://127.0.0.1:" + backend.getPort() + "/files/rdo-" + id + ".pdf", url);
        try (InputStream pdf = new URL(url).openStream()) {
            // Every PDF file starts with these four bytes, read here straight from the server.
            assertEquals("%PDF", new String(pdf.readNBytes(4), "US-ASCII"));
        }
    }

    @Test
    public void dayReportSendsTheDaysReportsFirstAndOpensThePdfTheStandInMade() throws Exception {
        // Two reports for different companies and teams. Back on each one returns to the list.
        newReport(login(), "Concretagem adiada").onBackPressed();
        newReport(next(), "Alfa Fundações", "Equipe de fundações", "Estacas cravadas").onBackPressed();
        DcrListActivity list = next();

        action(list, R.id.action_report);
        // Sync and export must send both reports before the server builds the PDF, so both codes
        // and both notes appear in its text.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_layout_action), "Sync and export");
        String url = openedPdf();
        assertTrue(url.startsWith("http://127.0.0.1:" + backend.getPort() + "/files/rdo-"));
        try (PDDocument pdf = Loader.loadPDF(new URL(url).openStream().readAllBytes())) {
            String text = new PDFTextStripper().getText(pdf);
            // both reports and their notes reached the stand-in before it made the PDF
            for (String part : new String[]{"RDO RJF.0001", "RDO RJF.0002", "Concretagem adiada", "Estacas cravadas"}) {
                assertTrue(text, text.contains(part));
            }
        }
    }

    /** Waits for the chooser a PDF export starts; returns the URL its viewer intent opens. */
    private String openedPdf() {
        // peek leaves the intent queued, so the loop can wait for the chooser without using it up.
        // The get on the next line then takes it.
        idleUntil(() -> Intent.ACTION_CHOOSER.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        // The chooser carries the actual viewer intent in EXTRA_INTENT.
        Intent view = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        return view.getDataString();
    }

    @Test
    public void summaryShowsTheSeededDayForAllTeams() {
        String id = seedDcr(HORIZONTE, ALVENARIA_TEAM, "RJF.0001");
        JsonObject production = row(HORIZONTE, ALVENARIA_TEAM);
        production.addProperty("DatRdoId", id);
        // The workforce row is copied before the service, area and quantity are added, so it keeps
        // only the company, team and report link.
        JsonObject workforce = production.deepCopy();
        production.addProperty("DatServicoId", "853c6258-efca-5eee-92e3-ed94f2627101");
        production.addProperty("DatAreaId", "09a5be6b-97be-58ff-8a7a-a686abf3894e");
        production.addProperty("Quantidade", 42.5);
        // Both rows are stored on the server before login, so they come down together with the
        // day's report.
        backend.store("RdoProducao", production);
        workforce.addProperty("DatFuncionarioFuncaoId", "e40b8012-21e1-5d33-9a51-2429a5f3e0a8");
        workforce.addProperty("Quantidade", 6);
        backend.store("RdoEfetivoFuncao", workforce);

        DcrListActivity list = login();
        list.findViewById(R.id.calendar_view_imageview_left).performClick();
        action(list, R.id.action_summary);
        DcrSummaryActivity summary = next();

        View panels = summary.findViewById(R.id.dcr_summary_view);
        // The summary opens with the all-teams switch on, and lists both companies.
        assertTrue(((Switch) summary.findViewById(R.id.dcr_summary_switch_all)).isChecked());
        assertText("Alfa Fundações, Construtora Horizonte", summary, R.id.dcr_summary_spinner_company);
        assertNotNull(find(panels, "Alvenaria de vedação"));
        assertNotNull(find(panels, "Torre A"));
        assertNotNull(find(panels, "Pedreiro"));
        // The workforce total is the single stored Quantidade of 6.
        assertText("6", summary, R.id.dcr_summary_factual_layout_workforce_textview_total);

        // Turning the switch off shows the not-found text instead of the panels.
        summary.findViewById(R.id.dcr_summary_switch_all).performClick();
        idle();
        assertEquals(View.VISIBLE, summary.findViewById(R.id.dcr_summary_textview_not_found).getVisibility());
    }

    @Test
    public void syncPushesAFinishedReportMadeOnTheDevice() {
        DcrActivity screen = newReport(login(), "Concretagem adiada");
        fab(screen, "Finish");
        screen.onBackPressed();
        DcrListActivity list = next();

        sync(list);
        Dcr dcr = Model.first(Dcr.class, "DELETED = 0");
        JsonObject stored = backend.find("Rdo", dcr.getUuid());
        // A finished report reaches the server as pending. The code RJF.0001 is the same on the
        // server and on the device.
        assertEquals(Dcr.Status.PENDING.getId(), stored.get("AdmRdoStatusId").getAsString());
        assertEquals("RJF.0001", stored.get("Codigo").getAsString());
        assertEquals("RJF.0001", dcr.getCode());
        // The report's note is pushed as its own RdoObservacao record under the same uuid.
        DcrObservation observation = Model.first(DcrObservation.class, "DCR_ID = ?", dcr.getUuid());
        assertEquals("Concretagem adiada", backend.find("RdoObservacao", observation.getUuid()).get("Observacao").getAsString());
        assertNotNull(find(list.findViewById(R.id.dcr_list_recyclerview), "RJF.0001"));
    }

    @Test
    public void newProductionWithNoCompanyChosenAsksForOne() {
        action(login(), R.id.action_new);
        DcrActivity screen = next();
        // With no company chosen, the report screen shows its not-found text, but its tiles can
        // still be opened.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dcr_textview_not_found).getVisibility());

        click(screen.findViewById(R.id.dcr_view), "Production");
        ProductionListActivity productions = next();
        action(productions, R.id.action_new);
        assertText("Select a company before adding a production.", ShadowDialog.getLatestDialog().findViewById(R.id.simple_action_dialog_textview_message));
        // The dialog blocks the new production, and the list stays open.
        assertFalse(productions.isFinishing());
    }
}
