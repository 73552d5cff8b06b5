package br.com.selrelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.selrelor.controller.R;
import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.stub.backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, with the backend stand-in on this machine, and prints what the
 * first screen shows. Run it with {@code mvn -q test -Dtest=StartApp} (or its main under the test
 * class path).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // Exits with 0 only when the run passes, so a script can check the result.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The manifest's Application (App) has already run with the settings; the stand-in gets a
        // free port and the app is pointed at it.
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = new BackendServer(0);
        // The route comes from the app's resources, so requests go to the same path the app uses,
        // on this server's port.
        Netlib.init(app, "http://127.0.0.1:" + backend.getPort(), app.getString(R.string.route));
        Netlib.getInstance().buildSession(app.getString(R.string.session_cookie));

        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup takes the activity through create, start and resume and makes it visible, so
            // its views are laid out.
            Activity activity = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();

            // The launcher routes at once; the first screen is the one it opened.
            Intent next = shadowOf(app).getNextStartedActivity();

            // Null when the launcher started nothing; the launcher itself is then printed as the
            // first screen.
            if (next != null) {
                activity = Robolectric.buildActivity(launcherClass(next), next).setup().get();
            }

            // Runs pending main-looper work so posted updates have reached the views before their
            // texts are read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("Backend stand-in: http://127.0.0.1:" + backend.getPort() + "/" +
                    app.getString(R.string.route));
            System.out.println("First screen: " + activity.getClass().getSimpleName());

            for (String text : visibleTexts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            // Stops the server even when launching throws, so its port is freed.
            backend.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; an intent without one fails here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * The texts of the visible text views, or their hints when empty.
     */
    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();

        // A hidden view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint is used only when the text is empty.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();

            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }

        return texts;
    }

}
