/*
 * Logs in as an admin, opens the customer search and drives its search view. A query under three
 * characters only raises a toast, a customer number and a name fragment each filter the results,
 * and tapping a result starts the workplace screen with that customer's number as the ID extra.
 */
package se.garberia.audit.activities;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import se.garberia.audit.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 3: an admin searches for a customer and opens its workplaces. */
public class ActivityAdminSearchTest extends AppTestBase {

    @Test
    public void searchesByNameOrCustomerNumberAndOpensThePickedCustomer() {
        loginAs("admin@example.com", "admin123");
        ActivityAdminSearch_ screen = Robolectric.buildActivity(ActivityAdminSearch_.class).setup().get();
        waitUntil("the search field", () -> screen.searchView != null);

        // Passing true submits the query as a keyboard search would. Two characters fall below the
        // three-character minimum, so no search runs.
        screen.searchView.setQuery("ba", true);
        assertEquals("Skriv minst 3 tecken", ShadowToast.getTextOfLatestToast());

        screen.searchView.setQuery("C100", true);
        waitUntil("the customer with that number", () -> find(screen.recyclerView, "Solbacka Förskola AB") != null);
        // A number query must match on the number alone, so the customer found later by name is
        // absent here.
        assertNull(find(screen.recyclerView, "Norrgårdens Bageri AB"));

        screen.searchView.setQuery("bager", true);
        waitUntil("the customer with that name", () -> find(screen.recyclerView, "Norrgårdens Bageri AB") != null);
        click(screen.recyclerView, "Norrgårdens Bageri AB");
        Intent workplaces = nextStarted(ActivityWorkplace_.class);
        assertEquals("C200", workplaces.getStringExtra("ID"));
    }
}
