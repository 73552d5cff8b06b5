/*
 * Drives the production list and form against the BackendServer. Each test logs in, opens the list
 * from the drawer, picks a company (its only team follows) and opens a new form through the
 * private helpers. The service's factor is 12.5, and each list row shows amount times factor: 8
 * gives 100.0m2. Saving returns to the list, and a full sync from the DCR list pushes the
 * production, its photo and its label. Dialogs, missing fields and the BIM button are checked
 * along the same path.
 */
package br.com.selrelor.controller;

import static br.com.selrelor.controller.Widgets.hasText;
import static br.com.selrelor.controller.Widgets.message;
import static br.com.selrelor.controller.Widgets.pick;
import static br.com.selrelor.controller.Widgets.picker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import br.com.selrelor.bim.BimRequest;
import br.com.selrelor.controller.activity.ProductionActivity;
import br.com.selrelor.controller.activity.ProductionListActivity;
import br.com.selrelor.controller.activity.WebActivity;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.DcrLabel;
import br.com.selrelor.model.DcrProduction;
import br.com.selrelor.netlib.model.Model;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProductionTest extends AppTest {

    private static final String SERVICE = "Alvenaria de vedação";
    /**
     * 8 × 12.5 = 100.0, the row that newProduction's form gives once saved.
     */
    private static final String ROW = "01.01-" + SERVICE + " - 100.0m2";

    @Test
    public void newProductionIsSavedListedAndPushedWithItsPhoto() throws Exception {
        ProductionActivity form = newProduction();
        File image = new File(app.getCacheDir(), "wall.jpg");
        // A plain 120×90 JPEG is written to the cache directory and returned below as the
        // gallery's pick.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", image);
        form.findViewById(R.id.bottom_sheet_image_button_gallery).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        // The gallery result carries the file's Uri, which the form attaches to the production.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        ProductionListActivity list = save(form);
        row(list, ROW);
        DcrProduction production = Model.first(DcrProduction.class, "DELETED = 0");
        Dcr dcr = Model.findByUuid(Dcr.class, production.getDcrId());
        // Saving created a DCR for the day, and the list header shows its code.
        assertEquals(dcr.getCode(), text(list.findViewById(R.id.dcr_textview_code)).trim());
        String photo = production.getAttachments().get(0).getUuid();
        DcrLabel label = Model.first(DcrLabel.class, "DCR_ID = ?", dcr.getUuid());
        // A label for the DCR is created along with the production.
        assertEquals("A/T", label.getDescription());

        // Synchronizes from the DCR list's menu.
        syncFromDrawer(list);
        JsonObject pushed = backend.find("RdoProducao", production.getUuid());
        // The amount times the factor, 8 × 12.5 = 100, reaches the server as Quantidade.
        assertEquals(100f, pushed.get("Quantidade").getAsFloat(), 0);
        assertEquals(production.getAreaId(), pushed.get("DatAreaId").getAsString());
        JsonObject pushedPhoto = backend.find("RdoProducaoAnexo", photo);
        // The photo is its own record, linked to the production by FatRdoProducaoId.
        assertEquals(production.getUuid(), pushedPhoto.get("FatRdoProducaoId").getAsString());
        assertTrue(pushedPhoto.get("Diretorio").getAsString().startsWith("~/files/"));
        assertEquals(label.getColor(), backend.find("RdoEtiqueta", label.getUuid()).get("Cor").getAsString());
    }

    @Test
    public void editingAsksBeforeLeavingAndChangesTheQuantity() {
        row(save(newProduction()), ROW).performClick();
        ProductionActivity form = assertScreen(ProductionActivity.class, next());
        waitForProgress();
        // The saved amount of 8 comes back into the form as "8.0".
        assertEquals("8.0", text(picker(form, R.id.production_number_picker_amount)));

        picker(form, R.id.production_number_picker_amount).setText("4");
        form.onBackPressed();
        // The primary button of the leave dialog keeps the form open with its unsaved change.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_textview_primary).performClick();
        assertFalse(form.isFinishing());

        // 4 × 12.5 gives 50.0m2. The same row is updated and flagged edited, so there is still one
        // production.
        row(save(form), "01.01-" + SERVICE + " - 50.0m2");
        DcrProduction production = Model.first(DcrProduction.class, null);
        assertEquals(50f, production.getQuantity(), 0);
        assertTrue(production.isEdited());
        assertEquals(1, Model.count(DcrProduction.class, null));
    }

    @Test
    public void aNoteOnANewProductionAsksBeforeLeaving() {
        ProductionActivity form = newForm(openList());
        type(form, R.id.production_edittext_note, "Parede fora de prumo");
        form.onBackPressed();
        // A note alone, with no service or amount, is enough to make back ask before leaving.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void multiSelectDeletesTheProduction() {
        ProductionListActivity list = save(newProduction());
        row(list, ROW).performLongClick();
        row(list, ROW).performClick();
        shadowOf(list).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_textview_primary).performClick();
        idle();

        assertFalse(hasText(list.findViewById(R.id.production_list_recyclerview), ROW));
        // Delete flags the row and leaves SYNC at 0, so the next sync still has it to send.
        assertEquals(1, Model.count(DcrProduction.class, "DELETED = 1 and SYNC = 0"));
    }

    @Test
    public void newAndSaveAskForWhatIsMissing() {
        ProductionListActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.action_new);
        // Without a company, the list refuses to open a new production.
        assertEquals(list.getString(R.string.production_list_dialog_new_message_company), message());
        ProductionActivity form = newForm(list);

        shadowOf(form).clickMenuItem(R.id.action_save);
        // An empty form refuses to save.
        assertEquals(form.getString(R.string.production_dialog_save_message), message());

        // The picker can't read a decimal comma: no factor.
        pick(form, R.id.production_spinner_service, SERVICE);
        picker(form, R.id.production_number_picker_amount).setText("8");
        // The comma can't be read, so the factor field shows the pointing error and nothing is
        // saved.
        picker(form, R.id.production_number_picker_factor).setText("12,5");
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(form.getString(R.string.production_numberpicker_error_pointing_factor),
                String.valueOf(picker(form, R.id.production_number_picker_factor).getError()));
        assertEquals(0, Model.count(DcrProduction.class, null));
    }

    @Test
    public void bimButtonOpensTheViewerPageOfTheServiceModel() {
        // Turns BIM on for the project and gives the service a forge file name with a space in it,
        // so its encoding shows in the final URL.
        backend.find("Projeto", "164b8c46-4c1f-5d9f-9897-0cd54ede0568").addProperty("IntegraProjetaBim", true);
        backend.find("ServicoProjeto", "0e880ba7-c3eb-5e55-b74c-a2b4247fa6a1").addProperty("ArquivoForge", "torre A.nwd");
        String address = "http://127.0.0.1:" + backend.getPort();
        // Points BimRequest at the BackendServer's address.
        BimRequest.init(app, address);

        ProductionActivity form = newForm(openList());
        pick(form, R.id.production_spinner_service, SERVICE);
        form.findViewById(R.id.production_imageview_bim).performClick();

        // The button shows a progress dialog while BimRequest waits. The web screen then loads the
        // page it got back.
        waitForProgress();
        WebView page = assertScreen(WebActivity.class, next()).findViewById(R.id.web_webview);
        // The space in the file name arrives encoded as %20.
        assertEquals(address + "/bim/viewer?projetoId=1001&arquivo=torre%20A.nwd", shadowOf(page).getLastLoadedUrl());
    }

    private ProductionListActivity openList() {
        login().findViewById(R.id.nav_menu_item_production).performClick();
        return assertScreen(ProductionListActivity.class, next());
    }

    /** Picks the company (its one team follows) and opens a new production. */
    private ProductionActivity newForm(ProductionListActivity list) {
        pick(list, R.id.dcr_spinner_company, "Construtora Horizonte");
        shadowOf(list).clickMenuItem(R.id.action_new);
        ProductionActivity form = assertScreen(ProductionActivity.class, next());
        waitForProgress();
        return form;
    }

    /** The masonry service in Torre A: 8 blocks at the service's factor 12.5. */
    private ProductionActivity newProduction() {
        ProductionActivity form = newForm(openList());
        pick(form, R.id.production_spinner_service, SERVICE);
        pick(form, R.id.production_spinner_area, "Torre A");
        picker(form, R.id.production_number_picker_amount).setText("8");
        return form;
    }

    private ProductionListActivity save(ProductionActivity form) {
        shadowOf(form).clickMenuItem(R.id.action_save);
        // A save with valid fields finishes the form and returns to the list.
        assertTrue(form.isFinishing());
        return assertScreen(ProductionListActivity.class, next());
    }

    private static View row(Activity list, String text) {
        return row(list.findViewById(R.id.production_list_recyclerview), text);
    }

    private static View row(ViewGroup list, String text) {
        // Looks only at rows the RecyclerView has laid out as children, and fails with the text
        // when none of them matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
