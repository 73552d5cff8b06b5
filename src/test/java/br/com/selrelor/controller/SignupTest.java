/*
 * Drives the three-step sign-up screen from the login screen, then checks both the device and the
 * server's rows. The signUp helper fills the user, client and project steps in order and taps
 * finish. The tests then wait for the activity to finish or for the failure toast. assertStep
 * reads which step container is showing, and error reads an EditText's error text, so field
 * validation is checked without reaching the server.
 */
package br.com.selrelor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.activity.LoginActivity;
import br.com.selrelor.controller.activity.SignupActivity;
import br.com.selrelor.model.User;
import br.com.selrelor.model.UserConfiguration;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignupTest extends AppTest {

    @Test
    public void threeStepsCreateTheUserOnTheServerAndLogIn() {
        SignupActivity signup = signUp("joao@obra.test");

        // signUp only taps finish and the request completes later, so the test idles until the
        // activity finishes before it reads the logged user.
        idleUntil(() -> signup.isFinishing());
        assertScreen(DcrListActivity.class, next());

        User user = User.getLoggedUser();
        assertEquals("joao@obra.test", user.getEmail());
        // The server row is looked up by the local user's uuid, so the device must keep the Id the
        // server created and answered at sign-up.
        JsonObject stored = backend.find("Usuario", user.getUuid());
        assertEquals("João Lima", stored.get("Nome").getAsString());
        assertEquals("11912345678", stored.get("Telefone").getAsString());
        assertEquals("Construtora Lima Ltda", backend.find("Cliente", UserConfiguration.getClient().getUuid())
                .get("RazaoSocial").getAsString());
        // The server stores the project's name as Descricao, and the device's project description
        // must match the name typed on the last step.
        assertEquals("Edifício Aurora", UserConfiguration.getProject().getDescription());
    }

    @Test
    public void anEmailWithAPlusSignLogsInAfterSigningUp() {
        SignupActivity signup = signUp("joao+obra@obra.test");

        // The server's query parsing uses URLDecoder, which reads a raw '+' as a space. An email
        // with '+' can match the stored row through a query string only if it arrives
        // percent-encoded.
        idleUntil(() -> signup.isFinishing());
        assertScreen(DcrListActivity.class, next());
        assertEquals("joao+obra@obra.test", User.getLoggedUser().getEmail());
    }

    @Test
    public void emptyRequiredFieldStopsAtItsStepWithItsError() {
        SignupActivity signup = openSignup();
        fillUser(signup);
        // Only the phone is cleared after fillUser. The server's sign-up doesn't require Telefone,
        // so this check belongs to the screen.
        type(signup, R.id.signup_edittext_phone, "");
        signup.findViewById(R.id.signup_button_next_1).performClick();

        assertStep(signup, R.id.signup_view_user);
        assertEquals(signup.getString(R.string.signup_error_required), error(signup, R.id.signup_edittext_phone));
        // Only the empty field gets an error; the filled name stays null.
        assertNull(error(signup, R.id.signup_edittext_name));

        type(signup, R.id.signup_edittext_phone, "11912345678");
        signup.findViewById(R.id.signup_button_next_1).performClick();
        fillClient(signup);
        type(signup, R.id.signup_client_edittext_email, "");
        signup.findViewById(R.id.signup_client_button_next_1).performClick();

        assertStep(signup, R.id.signup_view_client);
        // The client's empty email gets the login screen's email message, not the generic required
        // one.
        assertEquals(signup.getString(R.string.login_error_email), error(signup, R.id.signup_client_edittext_email));
    }

    @Test
    public void takenEmailIsRefusedByTheServerAndTheLastStepStays() {
        // EMAIL is expected to match an existing Usuario row. The server compares emails ignoring
        // case and answers 409, which the screen shows as signup_error_failed.
        SignupActivity signup = signUp(EMAIL);

        String failed = signup.getString(R.string.signup_error_failed);
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the project step stays visible and nobody is logged in.
        assertStep(signup, R.id.signup_view_project);
        assertNull(User.getLoggedUser());
    }

    /**
     * Fills in the three steps, with the given email for the user, and taps finish.
     */
    private SignupActivity signUp(String email) {
        SignupActivity signup = openSignup();
        fillUser(signup);
        // Overrides the email that fillUser typed, so each test picks its own address.
        type(signup, R.id.signup_edittext_email, email);
        signup.findViewById(R.id.signup_button_next_1).performClick();
        fillClient(signup);
        signup.findViewById(R.id.signup_client_button_next_1).performClick();
        type(signup, R.id.signup_project_edittext_name, "Edifício Aurora");
        type(signup, R.id.signup_project_edittext_initials, "EA");
        type(signup, R.id.signup_project_edittext_code, "2001");
        signup.findViewById(R.id.signup_project_button_finish_1).performClick();
        return signup;
    }

    private SignupActivity openSignup() {
        // The cast needs launch() to open on the login screen, with no user logged in.
        LoginActivity login = (LoginActivity) launch();
        login.findViewById(R.id.login_textview_signup).performClick();
        return assertScreen(SignupActivity.class, next());
    }

    private static void fillUser(Activity signup) {
        type(signup, R.id.signup_edittext_name, "João Lima");
        type(signup, R.id.signup_edittext_email, "joao@obra.test");
        type(signup, R.id.signup_edittext_password, "senha123");
        type(signup, R.id.signup_edittext_phone, "11912345678");
    }

    private static void fillClient(Activity signup) {
        type(signup, R.id.signup_client_edittext_fantasy_name, "Lima");
        type(signup, R.id.signup_client_edittext_social_name, "Construtora Lima Ltda");
        type(signup, R.id.signup_client_edittext_email, "contato@lima.test");
        type(signup, R.id.signup_client_edittext_registration_number, "12345678000199");
    }

    private static void assertStep(Activity signup, int stepId) {
        for (int id : new int[]{R.id.signup_view_user, R.id.signup_view_client, R.id.signup_view_project}) {
            // Exactly the given step is VISIBLE. The others must be GONE, not merely INVISIBLE.
            assertEquals(id == stepId ? View.VISIBLE : View.GONE, signup.findViewById(id).getVisibility());
        }
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // null when the field has no error, so assertNull can check an untouched field.
        return error != null ? error.toString() : null;
    }
}
