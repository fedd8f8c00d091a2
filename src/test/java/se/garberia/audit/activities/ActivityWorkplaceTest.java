/*
 * Drives the workplace screen under Robolectric after a login and checks the organization tree it
 * loads in the background: the title and rows at each level, going back, and the search over a
 * depth-first flattened copy of the tree. It also checks the intent and stored preferences
 * produced when an object is picked. Each test builds the activity with setup() and then polls
 * with waitUntil for rows in recyclerView, because the rows arrive through AndroidAnnotations'
 * BackgroundExecutor after setup returns. An admin's screen is given the picked customer in the
 * intent's "ID" extra. A plain user's screen starts from that user's customer.
 */
package se.garberia.audit.activities;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.AppTestBase;
import se.garberia.audit.R;
import se.garberia.audit.model.OrganizationUnit;
import se.garberia.audit.model.Workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the organization tree, drilling down, back, search, and an object opens the main screen. */
public class ActivityWorkplaceTest extends AppTestBase {

    @Test
    public void drillsDownGoesBackSearchesAndOpensAnObject() {
        loginAs("anna@example.com", "hemligt1");
        // setup() runs the activity through create, start and resume. The recyclerView read
        // afterwards is the same view that the later loads fill, so the waits below see its rows
        // change.
        ActivityWorkplace_ screen = Robolectric.buildActivity(ActivityWorkplace_.class).setup().get();
        View list = screen.recyclerView;
        // the only customer is skipped: its unit and its own object are listed under its name
        waitUntil("the customer's level", () -> find(list, "Kontor") != null);
        assertEquals("Solbacka Förskola AB", screen.getSupportActionBar().getTitle());
        assertNotNull(find(list, "Förskolan Solbacka"));

        click(list, "Förskolan Solbacka");
        waitUntil("the unit's objects", () -> find(list, "Matsal") != null);
        assertEquals("Förskolan Solbacka", screen.getSupportActionBar().getTitle());
        // Kontor is one of the customer's own objects, so it is gone once the unit's level
        // replaces the list.
        assertNull(find(list, "Kontor"));

        // Back leaves the activity open and returns to the customer's level, which is rebuilt and
        // therefore waited for again.
        screen.onBackPressed();
        waitUntil("the customer's level again", () -> find(list, "Kontor") != null);

        // The query is set without submitting, so the search must follow the text alone. The wait
        // also needs Kontor gone, so it cannot pass on the unfiltered level.
        screen.searchView.setQuery("matsal", false);
        waitUntil("the search hit", () -> find(list, "Matsal") != null && find(list, "Kontor") == null);

        click(list, "Matsal");
        // Robolectric records started activities instead of launching them, so the intent for the
        // main screen is taken from the shadow.
        ShadowActivity.IntentForResult main = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityMain_.class.getName(), main.intent.getComponent().getClassName());
        // The picked Workplace travels as a Gson JSON string under EXTRA_WORKPLACE, so it is
        // parsed back with Gson to check its id.
        Workplace picked = new Gson().fromJson(main.intent.getStringExtra(ApplicationAudit.EXTRA_WORKPLACE), Workplace.class);
        assertEquals("O2", picked.getId());
        // Picking an object also stores its object id, its customer id and the organisational
        // data, whose first role is read here.
        assertEquals("O2", screen.sharedPreferencesBean.getObjectId());
        assertEquals("C100", screen.sharedPreferencesBean.getCustomerId());
        assertEquals("Kökschef", screen.sharedPreferencesBean.getOrganisationalData().getRoles().get(0).getName());
    }

    /** The workplaces of the customer an admin picked in the customer search. */
    private static ActivityWorkplace_ pickedByAdmin(String customerId) {
        loginAs("admin@example.com", "admin123");
        // The "ID" extra carries the customer that the admin chose.
        return Robolectric.buildActivity(ActivityWorkplace_.class, new Intent().putExtra("ID", customerId)).setup().get();
    }

    @Test
    public void aCustomerWithASingleObjectOpensItOnce() {
        // C200 has one object, so the screen opens the main screen by itself. The second poll
        // returning null proves it does so only once.
        ActivityWorkplace_ screen = pickedByAdmin("C200");
        waitUntil("the customer's object", () -> find(screen.recyclerView, "Bageri") != null);
        assertNull(find(screen.recyclerView, "Kontor"));
        assertEquals(ActivityMain_.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("O20", screen.sharedPreferencesBean.getObjectId());
    }

    @Test
    public void aCustomerWithASingleUnitWithoutObjectsShowsIt() {
        // C300 has one unit with no objects, so the unit row is shown under the customer's title
        // and nothing is opened.
        ActivityWorkplace_ screen = pickedByAdmin("C300");
        waitUntil("the customer's unit", () -> find(screen.recyclerView, "Skolgården") != null);
        assertEquals("Ekbackens Skola AB", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void aSearchWhileTheTreeLoadsFindsNothingYet() {
        loginAs("anna@example.com", "hemligt1");
        // Replacing the executor with loads::add queues the tree load instead of running it, so
        // the flat list is still empty when the search runs.
        List<Runnable> loads = new ArrayList<>();
        BackgroundExecutor.setExecutor(loads::add);
        ActivityWorkplace_ screen;
        try {
            screen = Robolectric.buildActivity(ActivityWorkplace_.class).setup().get();
            screen.searchFlatList("kök");
            // A search over the empty list yields zero rows and does not throw.
            assertEquals(0, screen.workplaceAdapter.getItemCount());
        } finally {
            // The executor is restored in finally so that a failed assertion does not leave later
            // tests with a queueing executor.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        // The queued loads are run now, and the tree still appears, so the early search did not
        // stop the load.
        loads.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
        waitUntil("the customer's level", () -> find(screen.recyclerView, "Kontor") != null);
    }

    @Test
    public void leavingASearchShowsTheLevelItStartedFromAndKeepsAnAdminHere() {
        ActivityWorkplace_ screen = pickedByAdmin("C100");
        waitUntil("the customer's level", () -> find(screen.recyclerView, "Kontor") != null);
        click(screen.recyclerView, "Förskolan Solbacka");
        waitUntil("the unit's objects", () -> find(screen.recyclerView, "Matsal") != null);
        // The search menu is expanded so that its close button exists for the click below.
        screen.searchMenu.expandActionView();

        // a query shortened to two characters goes back from its hits
        screen.searchView.setQuery("matsal", false);
        // Worked case: "matsal" shows its single hit, and shortening the query to two characters
        // returns to the unit's level, Kök then Matsal.
        screen.searchView.setQuery("ma", false);
        assertEquals(Arrays.asList("Kök", "Matsal"), shown(screen));
        // closing a search that found nothing leaves the level as it is
        screen.searchView.setQuery("xyz", false);
        screen.searchView.findViewById(R.id.search_close_btn).performClick();
        assertEquals(Arrays.asList("Kök", "Matsal"), shown(screen));
        assertEquals("Förskolan Solbacka", screen.getSupportActionBar().getTitle());
        // No activity was started by closing the search, so an admin stays on this screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static List<String> names(List<Workplace> workplaces) {
        List<String> names = new ArrayList<>();
        for (Workplace workplace : workplaces) {
            names.add(workplace.getName());
        }
        return names;
    }

    /**
     * Rows are read from the adapter rather than from laid-out views, so rows scrolled off screen
     * are counted too.
     */
    private static List<String> shown(ActivityWorkplace_ screen) {
        List<Workplace> shown = new ArrayList<>();
        for (int i = 0; i < screen.workplaceAdapter.getItemCount(); i++) {
            shown.add(screen.workplaceAdapter.getItem(i));
        }
        return names(shown);
    }

    @Test
    public void theTreeIsFlattenedDepthFirstAndSearchedOnCodesNumbersAndAddresses() {
        loginAs("anna@example.com", "hemligt1");
        ActivityWorkplace_ screen = Robolectric.buildActivity(ActivityWorkplace_.class).setup().get();
        waitUntil("the customer's level", () -> find(screen.recyclerView, "Kontor") != null);
        // a customer, its own objects, then each unit followed by its objects
        assertEquals(Arrays.asList("Solbacka Förskola AB", "Kontor", "Förskolan Solbacka", "Kök", "Matsal"), names(screen.flatList));
        // The null entry is skipped and only the empty OrganizationUnit is added, giving size 1.
        assertEquals(1, screen.addUnitsToFlatList(new ArrayList<>(), Arrays.asList(null, new OrganizationUnit())).size());

        screen.searchFlatList("K-0");
        assertEquals(Arrays.asList("Kök"), shown(screen));
        // The spaces around C10 do not stop a match. Every row below the customer matches, but the
        // customer's own row does not.
        screen.searchFlatList(" C10 ");
        assertEquals(Arrays.asList("Kontor", "Förskolan Solbacka", "Kök", "Matsal"), shown(screen));
        // "123 45" matches every row except the unit Förskolan Solbacka.
        screen.searchFlatList("123 45");
        assertEquals(Arrays.asList("Solbacka Förskola AB", "Kontor", "Kök", "Matsal"), shown(screen));
        // fewer than three characters search nothing; two after a search go back to the level below it
        screen.searchFlatList("k");
        // A single character leaves the four hits of the previous search in place.
        assertEquals(4, shown(screen).size());
        screen.searchFlatList("12");
        // The level below the customer lists the unit before Kontor, an order that differs from
        // the flat list.
        assertEquals(Arrays.asList("Förskolan Solbacka", "Kontor"), shown(screen));
        assertEquals("Solbacka Förskola AB", screen.getSupportActionBar().getTitle());
    }
}
