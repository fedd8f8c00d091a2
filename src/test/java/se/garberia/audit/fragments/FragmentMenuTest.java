/*
 * Opens the menu tab of the main screen for the object Kök and checks its two actions. Changing
 * workplace finishes the main screen with RESULT_OK. Logging out opens the login screen and clears
 * the stored token. When a checking record is still checked out, logout first asks with
 * logout_warning and then releases the record on the backend. The last test calls willBeDisplayed
 * on a menu fragment that has no view.
 */
package se.garberia.audit.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.garberia.audit.AppTestBase;
import se.garberia.audit.R;
import se.garberia.audit.activities.ActivityLogin_;
import se.garberia.audit.activities.ActivityMain_;
import se.garberia.audit.model.SharedPreferenceBean_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13: the menu tab's change of workplace and logout. */
public class FragmentMenuTest extends AppTestBase {

    private ActivityMain_ openMenu() {
        ActivityMain_ main = openObject("Kök");
        // Item 2 of the bottom navigation is the menu tab.
        main.bottomNavigation.setCurrentItem(2);
        return main;
    }

    @Test
    public void changingWorkplaceGoesBackToTheWorkplaceList() {
        ActivityMain_ main = openMenu();
        click(main.getWindow().getDecorView(), "Byt arbetsplats");
        assertTrue(main.isFinishing());
        // The workplace screen starts the main screen for a result, so RESULT_OK is what it
        // receives back.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
    }

    @Test
    public void logoutWithNothingCheckedOutGoesStraightToTheLoginScreen() {
        ActivityMain_ main = openMenu();
        click(main.getWindow().getDecorView(), "Logga ut");
        startNext(ActivityLogin_.class);
        assertNull(SharedPreferenceBean_.getInstance_(RuntimeEnvironment.getApplication()).getToken());
    }

    @Test
    public void logoutWithARecordCheckedOutAsksFirstAndReleasesIt() {
        ActivityMain_ main = openObject("Kök");
        FragmentHome home = FragmentHomeTest.home(main);
        waitUntil("the home list", () -> find(home.checkingRecordsRecyclerView, "Daglig kontroll kök") != null);
        FragmentHomeTest.tapStatus(home.checkingRecordsRecyclerView, "Daglig kontroll kök");
        // A checked-out record gives logout something to release. Waiting for the lock keeps the
        // tap's action from overlapping the logout.
        waitUntil("the check-out", () -> backend.checkingRecord(1001).getCheckedOut() && !FragmentHomeTest.locked(home));
        main.bottomNavigation.setCurrentItem(2);

        click(main.getWindow().getDecorView(), "Logga ut");
        // The question appears only after the click has been handled, so it is polled for.
        waitUntil("the question", () -> latestAlert() != null && latestAlert().isShowing());
        assertEquals(main.getString(R.string.logout_warning), ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        startNext(ActivityLogin_.class);
        // Confirming the question clears the checked-out flag of record 1001 on the backend.
        assertFalse(backend.checkingRecord(1001).getCheckedOut());
    }

    @Test
    public void aMenuShownBeforeItsViewsExistLeavesThemAlone() {
        FragmentMenu menu = FragmentMenu.newInstance(2);
        // The call is made before any view exists. It must not throw, and it must not create a
        // view.
        menu.willBeDisplayed();
        assertNull(menu.getView());
    }
}
