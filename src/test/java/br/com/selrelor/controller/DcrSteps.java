package br.com.selrelor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static br.com.selrelor.controller.Widgets.pick;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.selrelor.controller.activity.DcrActivity;
import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.activity.ObservationActivity;
import br.com.selrelor.model.Dcr;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Steps of the DCR tests: a person's taps on the DCR screens, and reports of another device seeded
 * on the stand-in for yesterday, the day left of today in the screens' calendars.
 */
public abstract class DcrSteps extends AppTest {

    private static final String CLIENT = "ef0edf15-5c67-5e00-bb1f-36c7d40cfa49";
    private static final String PROJECT = "164b8c46-4c1f-5d9f-9897-0cd54ede0568";
    protected static final String HORIZONTE = "0b266077-2b99-54e6-95ae-10bd9b66fb0c";
    protected static final String ALVENARIA_TEAM = "3aec158e-ec40-566a-b173-b1053ec73cc7";
    protected static final String ALFA = "1e0d5a26-6150-56ad-8ef7-2d033a50bfca";
    protected static final String FOUNDATION_TEAM = "7ce49606-4754-5686-b85e-4a271cc271b7";

    protected DcrActivity newReport(DcrListActivity list, String note) {
        return newReport(list, "Construtora Horizonte", "Equipe de alvenaria", note);
    }

    /**
     * "New" on the list, a company (its one team follows), then a note on the observation tile:
     * the saved note makes the report, and the report's screen comes back.
     */
    protected DcrActivity newReport(DcrListActivity list, String company, String team, String note) {
        action(list, R.id.action_new);
        DcrActivity screen = next();
        pick(screen, R.id.dcr_spinner_company, company);
        // Picking the company fills in its one team, so the team is checked, not picked.
        assertText(team, screen, R.id.dcr_spinner_team);

        // The tile is found by its text; the tap goes to the nearest ancestor that takes taps.
        click(screen.findViewById(R.id.dcr_view), "Observations");
        ObservationActivity observation = next();
        type(observation, R.id.observation_edittext_note, note);
        action(observation, R.id.action_save);
        // Saving the note closes the observation screen and starts the report screen, which is
        // returned.
        return next();
    }

    protected String seedDcr(String company, String team, String code) {
        JsonObject dcr = row(company, team);
        // Seeded as open, so the report starts in the OPEN status.
        dcr.addProperty("AdmRdoStatusId", Dcr.Status.OPEN.getId());
        dcr.addProperty("Codigo", code);
        return backend.store("Rdo", dcr);
    }

    /** A row of yesterday for the company and team, as the server keeps it. */
    protected static JsonObject row(String company, String team) {
        JsonObject row = new JsonObject();
        row.addProperty("DatClienteId", CLIENT);
        row.addProperty("DatProjetoId", PROJECT);
        row.addProperty("DatEmpresaId", company);
        row.addProperty("DatEquipeId", team);
        // Exactly 24 hours back; across a daylight-saving change the local day can differ from the
        // calendar's previous day.
        Date yesterday = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        row.addProperty("Data", new SimpleDateFormat("yyyy-MM-dd'T'12:00:00").format(yesterday));
        return row;
    }

    /** The list's full sync, whose progress dialog must have been the sync's. */
    @Override
    protected Dialog sync(DcrListActivity list) {
        Dialog progress = super.sync(list);
        TextView message = progress.findViewById(R.id.progress_dialog_message);
        // Only the start of the message is compared; another dialog shown last fails here.
        assertTrue(message.getText().toString().startsWith(app.getString(R.string.progress_sync)));
        return progress;
    }

    /** Opens the floating menu and taps the labelled button. */
    protected static void fab(Activity activity, String label) {
        ViewGroup menu = activity.findViewById(R.id.fab_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Exact class match, so subclasses of FloatingActionButton in the menu are not tapped.
            if (menu.getChildAt(i).getClass() == FloatingActionButton.class) {
                menu.getChildAt(i).performClick();
            }
        }
        // The label is looked up only after the menu has been opened.
        click(menu, label);
    }

    /**
     * Taps what shows the text, or the nearest view above it that takes taps; unlike AppTest's,
     * the view may be hidden or show the text as its content description.
     */
    protected static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected static View listItem(RecyclerView list, String text) {
        View view = find(list, text);
        // Climbs to the direct child of the list, the item's root; a text not in the list fails
        // here with a NullPointerException.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Unlike AppTest's, a hidden view too, or one with the text as its content description. */
    protected static View find(View view, String text) {
        // A missing content description becomes the string "null" and is compared as such.
        return find(view, found -> text.equals(String.valueOf(found.getContentDescription()))
                || found instanceof TextView && text.equals(((TextView) found).getText().toString().trim()));
    }

    protected static void assertText(String expected, Activity activity, int id) {
        assertText(expected, activity.findViewById(id));
    }

    protected static void assertText(String expected, View view) {
        assertEquals(expected, ((TextView) view).getText().toString().trim());
    }
}
