package br.com.selrelor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.activity.LoginActivity;
import br.com.selrelor.controller.activity.StartActivity;
import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.stub.backend.BackendServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that drive the app's screens: the app has started as Android starts it (the
 * manifest's App), the backend stand-in runs on a free port of this machine and the app is
 * pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String EMAIL = "maria@obra.test";
    public static final String PASSWORD = "rdo2024";

    protected Application app;
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer(0);
        Netlib.init(app, "http://127.0.0.1:" + backend.getPort(), app.getString(R.string.route));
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

        idleUntil(() -> login.isFinishing());
        return (DcrListActivity) next();
    }

    /**
     * Creates the activity that the last screen started, with its intent.
     */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A next() {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, where Volley and the app's tasks deliver, until the condition holds.
     */
    protected static void idleUntil(BooleanSupplier condition) {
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
}
