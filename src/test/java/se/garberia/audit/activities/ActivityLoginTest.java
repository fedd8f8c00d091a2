/*
 * Starts the login screen from the package's launch intent, proving it is the launcher entry, then
 * fills both fields and taps the button found by its text. A user login leads to the workplace
 * list and an admin login to the customer search. A wrong password shows the error text and starts
 * nothing, and an EMAIL extra given to the screen is expected in the username field.
 */
package se.garberia.audit.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import se.garberia.audit.AppTestBase;
import se.garberia.audit.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the app starts on the login screen, and a login leads on or shows its error. */
public class ActivityLoginTest extends AppTestBase {

    private ActivityLogin_ start() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("se.garberia.audit");
        // The launcher entry must be the generated login class; any other start screen fails here
        // before a login is tried.
        assertEquals(ActivityLogin_.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityLogin_.class, launch).setup().get();
    }

    private void login(ActivityLogin_ screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.username)).setText(username);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // The button is found by its visible text anywhere in the window, so changing that label
        // breaks every login in this class.
        click(screen.getWindow().getDecorView(), "Logga in");
    }

    @Test
    public void aUserGoesOnToTheWorkplaceList() throws Exception {
        login(start(), "anna@example.com", "hemligt1");
        ActivityWorkplace_ workplaces = startNext(ActivityWorkplace_.class);
        // Seeing a unit or object name shows the workplace list has loaded the customer's data,
        // not just opened.
        waitUntil("the customer's units and objects", () -> find(workplaces.recyclerView, "Kontor") != null);
    }

    @Test
    public void anAdminGoesOnToTheCustomerSearch() throws Exception {
        login(start(), "admin@example.com", "admin123");
        startNext(ActivityAdminSearch_.class);
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
        ActivityLogin_ screen = start();
        login(screen, "anna@example.com", "fel");
        TextView error = (TextView) screen.findViewById(R.id.login_error);
        // The error view only becomes visible once the login call has answered, so the test waits
        // for it.
        waitUntil("the error", () -> error.isShown());
        assertEquals("Fel e-post eller lösenord", error.getText().toString());
        // After a failed login, no activity may have been started on the application.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theEmailGivenToTheLoginScreenIsFilledIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLogin_.class).putExtra("EMAIL", "anna@example.com");
        ActivityLogin_ screen = Robolectric.buildActivity(ActivityLogin_.class, intent).setup().get();
        assertEquals("anna@example.com", ((EditText) screen.findViewById(R.id.username)).getText().toString());
    }
}
