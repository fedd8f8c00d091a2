/*
 * Tests the home tab of the main screen for the object Kök: which checking records and deviations
 * it lists and in what order, the deviation counts, and the cards behind each tab. It also tests
 * the status buttons, which check a row out to the device and, on a second tap, reset it. Several
 * tests read FragmentHome's private rowClickLock by reflection and wait until it is false, since a
 * status action finishes after the backend has already changed. The static helpers home, tapStatus
 * and locked are shared with the deviation and menu tests.
 */
package se.garberia.audit.fragments;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.garberia.audit.AppTestBase;
import se.garberia.audit.R;
import se.garberia.audit.activities.ActivityMain_;
import se.garberia.audit.adapters.AdapterRecyclerViewControls;
import se.garberia.audit.adapters.AdapterRecyclerViewDeviations;
import se.garberia.audit.enums.CheckingRecordAppStatus;
import se.garberia.audit.enums.DeviationStatus;
import se.garberia.audit.helpers.CheckingRecordsDiffUtilCallback;
import se.garberia.audit.helpers.DeviationsDiffUtilCallback;
import se.garberia.audit.itemViews.DeviationItemView;
import se.garberia.audit.model.CheckingRecord;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.service.CheckingRecordService_;
import se.garberia.audit.service.DeviationService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the home tab of the main screen. */
public class FragmentHomeTest extends AppTestBase {

    /**
     * The test fails with an AssertionError when no FragmentHome is attached, rather than
     * returning null.
     */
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

    /** The lock a status button's action holds while it runs. */
    private static Field rowClickLock() throws ReflectiveOperationException {
        // getDeclaredField sees private fields of FragmentHome itself, and setAccessible lets get
        // and set bypass the private modifier.
        Field lock = FragmentHome.class.getDeclaredField("rowClickLock");
        lock.setAccessible(true);
        return lock;
    }

    /** Whether a status button's action is still running. */
    static boolean locked(FragmentHome home) {
        try {
            // A renamed or removed field surfaces as an AssertionError, so callers need no throws
            // clause.
            return (Boolean) rowClickLock().get(home);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the row laid out at the position shows the text. */
    static boolean shownAt(RecyclerView list, int position, String text) {
        // findViewByPosition returns null for a position that is not laid out, and then the result
        // is false rather than an exception.
        View row = list.getLayoutManager().findViewByPosition(position);
        return row != null && find(row, text) != null;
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
        assertEquals("1", home.textDeviationOverviewCriticalDeviation.getText().toString());

        // Tab 2 hides cardEgenKontroller and shows cardDeviations. Tab 3 in turn hides
        // cardDeviations and shows cardKlaraidag.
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
        // The backend flag alone is not enough, because the tap's action still holds the lock
        // until it finishes.
        waitUntil("the check-out", () -> backend.checkingRecord(1001).getCheckedOut() && !locked(home));
        tapStatus(home.deviationRecyclerView, "Trasig kyldörr - Kök");
        waitUntil("the deviation's check-out", () -> backend.deviation(501).getCheckedOut() && !locked(home));

        // what was checked out is stored on the device: the second tap resets it
        tapStatus(home.checkingRecordsRecyclerView, "Daglig kontroll kök");
        waitUntil("the reset", () -> !backend.checkingRecord(1001).getCheckedOut() && !locked(home));
        tapStatus(home.deviationRecyclerView, "Trasig kyldörr - Kök");
        waitUntil("the deviation's reset", () -> !backend.deviation(501).getCheckedOut() && !locked(home));
        // Record 1002 was never tapped, so only 1001 changes.
        assertFalse(backend.checkingRecord(1002).getCheckedOut());
    }

    @Test
    public void anUpdateInTheServersOrderIsShownSorted() {
        FragmentHome home = home(openObject("Kök"));
        RecyclerView records = home.checkingRecordsRecyclerView;
        RecyclerView deviations = home.deviationRecyclerView;
        // the server lists the daily record first, but the weekly one is due first
        waitUntil("the sorted lists", () -> shownAt(records, 0, "Veckokontroll brandskydd") && shownAt(records, 1, "Daglig kontroll kök")
                && shownAt(deviations, 0, "Trasig kyldörr - Kök") && shownAt(deviations, 1, "Blockerad nödutgång - Matsal"));

        // The records come straight from the service, in the server's order, so the adapter itself
        // must sort them.
        List<CheckingRecord> serverRecords = CheckingRecordService_.getInstance_(RuntimeEnvironment.getApplication()).getCheckingRecords();
        ((AdapterRecyclerViewControls) records.getAdapter()).updateCheckingRecordsListItems(serverRecords, true);
        // as after a check-out: the row shown first stays, the checked-out copy is added last and goes first
        AdapterRecyclerViewDeviations adapter = (AdapterRecyclerViewDeviations) deviations.getAdapter();
        Deviation checkedOut = DeviationService_.getInstance_(RuntimeEnvironment.getApplication()).getDeviations().get(1);
        // Marking the copy SavedLocally is what a check-out does to it.
        checkedOut.setDeviationStatus(DeviationStatus.SavedLocally);
        // The first item is Trasig kyldörr as currently shown. The copy appended after it must
        // move to the top.
        adapter.updateDeviationsListItems(new ArrayList<>(Arrays.asList(adapter.getItem(0), checkedOut)), true);
        // The main looper is idled for a second so that the list update and the new layout are
        // applied before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shownAt(records, 0, "Veckokontroll brandskydd"));
        assertTrue(shownAt(records, 1, "Daglig kontroll kök"));
        assertTrue(shownAt(deviations, 0, "Blockerad nödutgång - Matsal"));
        assertTrue(shownAt(deviations, 1, "Trasig kyldörr - Kök"));
    }

    @Test
    public void aRowIsDrawnAnewWhenItsRecordChangesAndShowsNoDateItLacks() {
        // Both records share an id and a customer and differ only in app status. The callback must
        // still report different contents so that the row is bound again.
        CheckingRecord checkedIn = new CheckingRecord();
        checkedIn.setCheckingRecordId(11);
        checkedIn.setCustomerId("C100");
        checkedIn.setCheckingRecordAppStatus(CheckingRecordAppStatus.NotCheckedOut);
        CheckingRecord checkedOut = new CheckingRecord();
        checkedOut.setCheckingRecordId(11);
        checkedOut.setCustomerId("C100");
        checkedOut.setCheckingRecordAppStatus(CheckingRecordAppStatus.SavedLocally);
        assertFalse(new CheckingRecordsDiffUtilCallback(Arrays.asList(checkedIn), Arrays.asList(checkedOut)).areContentsTheSame(0, 0));
        Deviation open = new Deviation();
        open.setDeviationId(501);
        open.setCustomerId("C100");
        Deviation saved = new Deviation();
        saved.setDeviationId(501);
        saved.setCustomerId("C100");
        saved.setDeviationStatus(DeviationStatus.SavedLocally);
        // The same holds for deviations, where only the status differs.
        assertFalse(new DeviationsDiffUtilCallback(Arrays.asList(open), Arrays.asList(saved)).areContentsTheSame(0, 0));

        FragmentHome home = home(openObject("Kök"));
        waitUntil("the deviations", () -> find(home.deviationRecyclerView, "Trasig kyldörr - Kök") != null);
        DeviationItemView row = (DeviationItemView) home.deviationRecyclerView.getChildAt(0);
        Deviation undated = new Deviation();
        undated.setName("Ny");
        // The deviation bound here has only a name, so its date fields are unset.
        row.bind(undated, null, true);
        // An unset date leaves the date text empty instead of failing.
        assertEquals("", ((TextView) row.findViewById(R.id.kontroll_date)).getText().toString());
    }

    @Test
    public void aDeviationRowTappedTwiceIsDownloadedOnce() {
        FragmentHome home = home(openObject("Kök"));
        waitUntil("the deviations", () -> find(home.deviationRecyclerView, "Blockerad nödutgång - Matsal") != null);
        List<Runnable> started = new ArrayList<>();
        // Background work is queued rather than run, so the number of tasks that two quick taps
        // start can be counted.
        BackgroundExecutor.setExecutor(started::add);
        try {
            click(home.deviationRecyclerView, "Blockerad nödutgång - Matsal");
            click(home.deviationRecyclerView, "Blockerad nödutgång - Matsal");
        } finally {
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        // Two taps start one task, so the deviation is downloaded once.
        assertEquals(1, started.size());
        started.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
        // The wait also checks locked, because the row tap's action must release the lock when it
        // ends.
        waitUntil("the download", () -> backend.deviation(502).getCheckedOut() && !locked(home));
    }

    @Test
    public void aFailedDeviationCheckInAfterTheTabWentAwayStillReleasesTheButtons() throws ReflectiveOperationException {
        ActivityMain_ main = openObject("Kök");
        FragmentHome home = home(main);
        waitUntil("the deviations", () -> find(home.deviationRecyclerView, "Trasig kyldörr - Kök") != null);
        // commitNow detaches the tab at once. Stopping the backend makes the check-in below fail.
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        backend.stop();
        // the lock a tap on the row's status button takes
        rowClickLock().set(home, true);
        Deviation changed = new Deviation();
        changed.setDeviationId(501);
        changed.setDeviationStatus(DeviationStatus.Modified);
        home.checkInDeviation(changed);
        // The lock must clear even though the call failed and the fragment no longer has an
        // activity.
        waitUntil("the buttons released", () -> !locked(home));
    }
}
