/*
 * Checks the navigation drawer after login: which items the user's permissions show, and the help
 * and about dialogs that its items open. Each test waits for the drawer's permission check to
 * finish before it looks at the items.
 */
package br.com.selrelor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.widget.AboutDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends AppTest {

    @Test
    public void drawerShowsThePermittedItemsAndOpensHelpAndAbout() {
        DcrListActivity list = loginAndSetUpDrawer();

        assertEquals(View.VISIBLE, list.findViewById(R.id.nav_menu_item_dashboard).getVisibility());
        // The seed project has a performance plan, so the workforce item shows too.
        assertEquals(View.VISIBLE, list.findViewById(R.id.nav_menu_item_workforce).getVisibility());

        list.findViewById(R.id.nav_menu_item_help).performClick();
        assertEquals(list.getString(R.string.dialog_help_title), shownDialogTitle());

        list.findViewById(R.id.nav_menu_item_about).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        assertEquals(list.getString(R.string.dialog_about_title), shownDialogTitle());
    }

    @Test
    public void userWithoutTheDashboardFunctionalitySeesNoDashboardItem() {
        // The grant is flagged deleted in the backend's store before login. The check that runs
        // after login then finds no dashboard permission, while the DCR list item still shows.
        backend.find("UsuarioFuncionalidade", DASHBOARD_GRANT).addProperty("Excluido", true);

        Activity list = loginAndSetUpDrawer();

        assertEquals(View.GONE, list.findViewById(R.id.nav_menu_item_dashboard).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.nav_menu_item_dcr_list).getVisibility());
    }

    /**
     * Logs in and waits for the drawer's permission check, whose progress dialog closes when done.
     */
    private DcrListActivity loginAndSetUpDrawer() {
        DcrListActivity list = login();
        // Waits until every dialog shown so far is closed, not only the latest one.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return list;
    }

    private static String shownDialogTitle() {
        // Lets the click's dialog show before the latest dialog is read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.action_dialog_textview_title)).getText().toString();
    }
}
