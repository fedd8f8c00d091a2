package se.garberia.audit.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;

import se.garberia.audit.AppTestBase;
import se.garberia.audit.R;
import se.garberia.audit.activities.ActivityMain_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 5: the home tab of the main screen. */
public class FragmentHomeTest extends AppTestBase {

    static FragmentHome home(ActivityMain_ main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentHome) {
                return (FragmentHome) fragment;
            }
        }
        throw new AssertionError("no home page");
    }

    /** Taps the status button on the row that shows the title. */
    static void tapStatus(View list, String title) {
        inRow(list, title, R.id.status).performClick();
    }

    /** Whether a status button's action is still running. */
    static boolean locked(FragmentHome home) {
        try {
            Field lock = FragmentHome.class.getDeclaredField("rowClickLock");
            lock.setAccessible(true);
            return (Boolean) lock.get(home);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsTheObjectsRecordsDeviationsAndCounts() {
        ActivityMain_ main = openObject("Kök");
        assertEquals("Kök", main.getSupportActionBar().getTitle());
        assertEquals("Solbackevägen 1, 123 45, Solby", main.getSupportActionBar().getSubtitle());
        FragmentHome home = home(main);
        waitUntil("the lists", () -> find(home.checkingRecordsRecyclerView, "Veckokontroll brandskydd") != null
                && find(home.deviationRecyclerView, "Blockerad nödutgång - Matsal") != null);
        assertTrue(find(home.checkingRecordsRecyclerView, "Daglig kontroll kök") != null);
        // another object's record and a closed deviation are not listed
        assertNull(find(home.checkingRecordsRecyclerView, "Daglig kontroll matsal"));
        assertNull(find(home.deviationRecyclerView, "Lampa trasig"));
        // one deviation and one critical deviation
        assertEquals("0", home.textDeviationOverviewNotification.getText().toString());
        assertEquals("1", home.textDeviationOverviewDeviation.getText().toString());
        assertEquals("0", home.textDeviationOverviewSevereDeviation.getText().toString());
        assertEquals("1", home.textDeviationoverviewCriticalDeviation.getText().toString());

        home.tabs.getTabAt(2).select();
        assertEquals(View.GONE, home.cardEgenKontroller.getVisibility());
        assertEquals(View.VISIBLE, home.cardDeviations.getVisibility());
        home.tabs.getTabAt(3).select();
        assertEquals(View.GONE, home.cardDeviations.getVisibility());
        assertEquals(View.VISIBLE, home.cardKlaraidag.getVisibility());
    }

    @Test
    public void theStatusButtonsCheckOutAndReset() {
        FragmentHome home = home(openObject("Kök"));
        waitUntil("the lists", () -> find(home.checkingRecordsRecyclerView, "Daglig kontroll kök") != null
                && find(home.deviationRecyclerView, "Trasig kyldörr - Kök") != null);

        tapStatus(home.checkingRecordsRecyclerView, "Daglig kontroll kök");
        waitUntil("the check-out", () -> backend.checkingRecord(1001).getCheckedOut() && !locked(home));
        tapStatus(home.deviationRecyclerView, "Trasig kyldörr - Kök");
        waitUntil("the deviation's check-out", () -> backend.deviation(501).getCheckedOut() && !locked(home));

        // what was checked out is stored on the device: the second tap resets it
        tapStatus(home.checkingRecordsRecyclerView, "Daglig kontroll kök");
        waitUntil("the reset", () -> !backend.checkingRecord(1001).getCheckedOut() && !locked(home));
        tapStatus(home.deviationRecyclerView, "Trasig kyldörr - Kök");
        waitUntil("the deviation's reset", () -> !backend.deviation(501).getCheckedOut() && !locked(home));
        assertFalse(backend.checkingRecord(1002).getCheckedOut());
    }
}
