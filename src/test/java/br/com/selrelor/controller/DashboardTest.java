/*
 * Drives the dashboards end to end against the local backend. Productions are posted through the
 * backend's HTTP API, and the app logs in and syncs them. The tests then read the dashboard cards'
 * texts and the labels that their charts draw. Data is changed on the backend either before login
 * or before a later sync. Background loads are waited for with idleUntil rather than asserted at
 * once. Chart values are read by drawing the chart into a canvas that records each drawText call.
 */
package br.com.selrelor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.activity.dashboard.DashboardListActivity;
import br.com.selrelor.controller.activity.dashboard.ProjectProgressCurveDashboardActivity;
import br.com.selrelor.sync.Refresh;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DashboardTest extends AppTest {

    /** Masonry (65.00 a unit, 4800 planned) and foundations (420.00 a unit, 950 planned). */
    private static final String MASONRY = "853c6258-efca-5eee-92e3-ed94f2627101";
    private static final String FOUNDATIONS = "24c56c8d-e6f1-58fb-b7ff-aebfb18075a3";

    /**
     * Each test is a fresh start of the app, whose dashboards then load everything anew.
     */
    @Before
    public void freshStart() {
        Refresh.ProjectProgressDashboardAdapter = true;
        Refresh.ProjectProgressDashboardCurveAdapter = true;
    }

    @Test
    public void cardShowsTheSyncedProductionsOfTheRangeAndOpensTheirCurve() throws IOException {
        // Both productions are posted before login, so the first sync brings them. 100 masonry
        // units ten days ago make 100 × 65.00 = 6,500.00, and 10 foundation units two days ago
        // make 10 × 420.00 = 4,200.00, which is 10,700.00 in all.
        String session = backendSession();
        production(session, -10, MASONRY, 100);
        production(session, -2, FOUNDATIONS, 10);
        DashboardListActivity dashboards = dashboards(login());
        RecyclerView cards = dashboards.findViewById(R.id.dashboard_list_recyclerview);

        // the last 7 days hold the foundations' 4,200.00 of the 10,700.00 done, of 711,000.00 planned
        idleUntil(() -> texts(cards).contains("$10,700.00"));
        assertTrue(texts(cards).contains("$4,200.00"));
        // The plan is 4,800 × 65.00 = 312,000.00 plus 950 × 420.00 = 399,000.00, which gives
        // 711,000.00.
        assertTrue(texts(cards).contains("$711,000.00"));
        assertTrue(texts(cards).containsAll(List.of("05/01/2026", "17/12/2027")));

        // 30 days hold both
        ((ViewGroup) dashboards.findViewById(R.id.dashboard_list_switch_group_filter)).getChildAt(1).performClick();
        // Once the 30-day sum replaces 4,200.00, the executed share is 10,700.00 / 711,000.00 ≈
        // 1.5%.
        idleUntil(() -> !texts(cards).contains("$4,200.00"));
        assertTrue(texts(cards).contains("1.5% Executed"));

        // Scrolling to the second card brings the curve card into the layout as the last attached
        // child, and the next lines take that child as the card.
        cards.scrollToPosition(1);
        idle();
        View curveCard = cards.getChildAt(cards.getChildCount() - 1);
        assertTrue(texts(curveCard).contains("Project progress curve"));
        View cardChart = curveCard.findViewById(R.id.dashboard_project_progress_curve_chart);
        // The card's chart loads in the background and draws no labels until its data is in. It
        // must also be laid out before labels can draw it into a bitmap.
        idleUntil(() -> !labels(cardChart).isEmpty());
        curveCard.findViewById(R.id.dashboard_card_view_header_open).performClick();
        ProjectProgressCurveDashboardActivity curve = next();

        // a point a day, each with the share of the plan done so far; the range's accent line
        // joins every point of the 30 days, the last one too, and labels its two ends
        View chart = curve.findViewById(R.id.dashboard_project_progress_curve_chart);
        // These are cumulative shares: 6,500.00 / 711,000.00 ≈ 0.9% after the masonry day, and
        // 10,700.00 / 711,000.00 ≈ 1.5% after the foundations day. Each value is drawn twice, and
        // the accent colour accounts for one of the two pairs.
        assertEquals(List.of("0.9%", "1.5%", "0.9%", "1.5%"), labels(chart));
        assertEquals(List.of("0.9%", "1.5%"), labels(chart, app.getColor(R.color.accent)));
        curve.onBackPressed();
        assertTrue(curve.isFinishing());
    }

    @Test
    public void aSyncBringsNewProductionsToDashboardsOpenedBefore() throws IOException {
        // With nothing posted yet, the card first shows $0.00. The production is posted only after
        // that load, so only a later sync can bring it.
        DashboardListActivity dashboards = dashboards(login());
        RecyclerView cards = dashboards.findViewById(R.id.dashboard_list_recyclerview);
        idleUntil(() -> texts(cards).contains("$0.00"));

        // outside the last 7 days, so only the recorded sum shows it
        production(backendSession(), -10, MASONRY, 100);
        // The drawer's sync ends on the DCR list, from which the dashboards open again with a new
        // RecyclerView. 100 × 65.00 = 6,500.00 shows once that reload is done.
        RecyclerView again = dashboards(syncFromDrawer(dashboards)).findViewById(R.id.dashboard_list_recyclerview);
        idleUntil(() -> texts(again).contains("$6,500.00"));
    }

    @Test
    public void userWithoutThePermissionSeesNoDashboardItem() throws IOException {
        // Deleting the dashboard grant on the backend before login leaves the user without the
        // permission that the drawer checks.
        assertEquals(200, request("DELETE", "UsuarioFuncionalidade/" + DASHBOARD_GRANT, backendSession(), null).getResponseCode());

        DcrListActivity dcrs = login();
        idleUntil(() -> dcrs.findViewById(R.id.nav_menu_item_dashboard).getVisibility() == View.GONE);
    }

    /** From the DCR list, once its sync is done, the dashboards through the drawer. */
    private DashboardListActivity dashboards(DcrListActivity dcrs) {
        // The DCR list's sync runs behind a progress dialog, so the drawer item is only checked
        // once that dialog has closed.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, dcrs.findViewById(R.id.nav_menu_item_dashboard).getVisibility());
        dcrs.findViewById(R.id.nav_menu_item_dashboard).performClick();
        return next();
    }

    /**
     * The value labels a chart draws in a colour that shows.
     */
    private static List<String> labels(View chart) {
        return labels(chart, null);
    }

    /**
     * The value labels a chart draws in the colour, or in any that shows when it is null.
     */
    private static List<String> labels(View chart, Integer color) {
        List<String> labels = new ArrayList<>();
        // The canvas is backed by a bitmap of the chart's own size, so the chart must already be
        // laid out, because Bitmap.createBitmap rejects a zero width or height. Overriding
        // drawText records each label instead of painting it.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // With no colour given, any paint whose alpha is not zero counts as showing. With
                // a colour given, the paint's colour must match it exactly, alpha included.
                if (color == null ? Color.alpha(paint.getColor()) != 0 : paint.getColor() == color) {
                    labels.add(text);
                }
            }
        });
        return labels;
    }

    /**
     * Collects the text of every TextView under the view, depth first, including hidden views and
     * empty strings.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    // the stand-in's data, changed through its API

    private String backendSession() throws IOException {
        HttpURLConnection login = request("GET", "Usuario/loginMobile?email=" + EMAIL + "&senha=" + PASSWORD, null, null);
        assertEquals(200, login.getResponseCode());
        // Keeps only the cookie's name=value pair, the part before the first semicolon, for the
        // Cookie header of later requests.
        return login.getHeaderField("Set-Cookie").split(";")[0];
    }

    private void production(String session, int days, String service, float quantity) throws IOException {
        // The day is offset from now by whole days of 86,400,000 ms and fixed at noon in the
        // default time zone; days = -10 gives the date ten days back. The long literal keeps the
        // product from overflowing int.
        String day = new SimpleDateFormat("yyyy-MM-dd'T'12:00:00").format(new Date(System.currentTimeMillis() + days * 86400000L));
        String row = "{\"DatClienteId\":\"ef0edf15-5c67-5e00-bb1f-36c7d40cfa49\",\"DatProjetoId\":\"164b8c46-4c1f-5d9f-9897-0cd54ede0568\","
                + "\"DatServicoId\":\"" + service + "\",\"Quantidade\":" + quantity + ",\"Data\":\"" + day + "\"}";
        assertEquals(200, request("POST", "RdoProducao", session, row).getResponseCode());
    }

    private HttpURLConnection request(String method, String path, String session, String json) throws IOException {
        // Paths are relative to the app's route on the local backend's port.
        URL url = new URL("http://127.0.0.1:" + backend.getPort() + "/" + app.getString(R.string.route) + "/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (session != null) {
            connection.setRequestProperty("Cookie", session);
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection connects lazily, so a request without a body is sent only when the
        // caller reads the response code. A body is written at once through the output stream.
        return connection;
    }
}
