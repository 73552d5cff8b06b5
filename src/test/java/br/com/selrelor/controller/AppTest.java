/*
 * Base for the screen tests. Before each test a BackendServer starts on a free local port and
 * Netlib is pointed at it with a new session; after the test the server stops. The helpers drive
 * activities the way a user would: launch and login follow started intents through next, idle and
 * idleUntil pump the main looper where replies arrive, and action, click and find reach toolbar
 * items and views by their text. A screen only exists once next builds it from the intent the
 * previous screen started, so every step that starts an activity must be followed by next.
 */
package br.com.selrelor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.activity.LoginActivity;
import br.com.selrelor.controller.activity.StartActivity;
import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.stub.backend.BackendServer;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests that drive the app's screens: the app has started as Android starts it (the
 * manifest's App), the backend stand-in runs on a free port of this machine and the app is
 * pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String EMAIL = "maria@obra.test";
    public static final String PASSWORD = "rdo2024";
    /** The seed user's grant of the dashboard functionality (Permission.Module.DASHBOARD). */
    protected static final String DASHBOARD_GRANT = "432eafa2-5da2-51fe-96f6-78f4057e4ef6";

    protected Application app;
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 asks for any free port. getPort gives the port actually bound, which is built
        // into the base URL below.
        backend = new BackendServer(0);
        Netlib.init(app, "http://127.0.0.1:" + backend.getPort(), app.getString(R.string.route));
        // Each test gets a new session, named by the app's session cookie resource.
        Netlib.getInstance().buildSession(app.getString(R.string.session_cookie));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Opens the launcher and follows it to the screen it routes to.
     */
    protected Activity launch() {
        // setup runs the launcher through create, start and resume, so by now it has already
        // started the screen it routes to.
        Robolectric.buildActivity(StartActivity.class).setup();
        return next();
    }

    /**
     * Logs the seeded user in through the login screen and lands on the day's DCR list.
     */
    protected DcrListActivity login() {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.login_edittext_email, EMAIL);
        type(login, R.id.login_edittext_password, PASSWORD);
        login.findViewById(R.id.login_button_login).performClick();

        // The login screen finishes only after the backend has answered, so the looper is pumped
        // until that happens.
        idleUntil(() -> login.isFinishing());
        return next();
    }

    /**
     * Creates the activity that the last screen started, with its intent.
     */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A next() {
        idle();
        // getNextStartedActivity removes the intent it returns, so each started screen is built
        // only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            // The activity is built with the started intent, so its extras, such as a company or a
            // date, reach the new screen.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <A extends Activity> A assertScreen(Class<A> type, Activity activity) {
        assertEquals(type, activity.getClass());
        return type.cast(activity);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void idle() {
        // Runs only what is already queued on the main looper. It does not wait for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, where Volley and the app's tasks deliver, until the condition holds.
     */
    protected static void idleUntil(BooleanSupplier condition) {
        // Replies come from Volley's worker threads, so the loop alternates between pumping the
        // looper and sleeping 10 ms, and fails after 60 seconds.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the DCR list's full sync from its toolbar and waits for its end, when the progress
     * dialog goes; returns that dialog.
     */
    protected Dialog sync(DcrListActivity list) {
        action(list, R.id.action_sync);
        return waitForProgress();
    }

    /**
     * Goes to the DCR list through the drawer and runs its full sync until it is done.
     */
    protected DcrListActivity syncFromDrawer(Activity screen) {
        screen.findViewById(R.id.nav_menu_item_dcr_list).performClick();
        DcrListActivity list = assertScreen(DcrListActivity.class, next());
        sync(list);
        return list;
    }

    /** Waits until the progress dialog of a load, a sync or a request is gone; returns it. */
    protected static Dialog waitForProgress() {
        // The latest dialog must be the progress dialog when this is called, or the wait below
        // watches the wrong one.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        return progress;
    }

    /** Taps a toolbar action, which must be showing. */
    protected static void action(Activity activity, int id) {
        idle();
        Toolbar toolbar = activity.findViewById(R.id.base_toolbar);
        // performIdentifierAction would run even a hidden item, so visibility is asserted first.
        assertTrue("menu item hidden", toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps the shown view with the text, or the nearest view above it that takes taps. */
    protected static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        // Climbs from the matched text view to the nearest parent with a click listener, for
        // example from a row's label up to the row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The shown text view whose text, trimmed, is the text. */
    protected static View find(View root, String text) {
        return find(root, view -> view instanceof TextView
                && text.equals(((TextView) view).getText().toString().trim()) && view.isShown());
    }

    /** The first wanted view of the tree under the root, the root first. */
    protected static View find(View root, Predicate<View> wanted) {
        // Searches depth first, the parent before its children, and returns the first match or
        // null.
        if (wanted.test(root)) {
            return root;
        }
        // Views that are not groups skip the loop and end the branch.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
