/*
 * Runs two device-database scenarios against the shared test backend and Robolectric. The first
 * checks a record out while the backend is up, then stops the backend and clears the active
 * network, so the login, customer list, object list and home list must all be served from what the
 * device stored. The second drops one ORMLite table and calls the helper's upgrade directly, then
 * counts rows in two tables to show they exist again and are empty.
 */
package se.garberia.audit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import se.garberia.audit.activities.ActivityLogin_;
import se.garberia.audit.activities.ActivityMain_;
import se.garberia.audit.activities.ActivityWorkplace_;
import se.garberia.audit.helpers.DatabaseHelper;
import se.garberia.audit.model.DbCheckingRecord;
import se.garberia.audit.model.DbControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: with the network gone, the app logs in with its local data and lists what it holds. */
public class OfflineTest extends AppTestBase {

    @Test
    public void logsInWithLocalDataAndListsWhatIsStoredOnTheDevice() {
        ActivityMain_ main = openObject("Kök");
        View records = main.findViewById(R.id.list_kontroller);
        waitUntil("the home list", () -> find(records, "Daglig kontroll kök") != null);
        // Tapping the status view in the record's row checks it out. The test waits for the
        // backend itself to report record 1001 checked out, so a local copy exists before the
        // network goes.
        inRow(records, "Daglig kontroll kök", R.id.status).performClick();
        waitUntil("the check-out", () -> backend.checkingRecord(1001).getCheckedOut());

        // Both steps are needed. Stopping the backend makes server calls fail, and a null active
        // network info is what a device with no connection reports, so the app sees no connection
        // by either route.
        backend.stop();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ActivityLogin_ login = Robolectric.buildActivity(ActivityLogin_.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("hemligt1");
        click(login.getWindow().getDecorView(), "Logga in");
        ActivityWorkplace_ workplaces = startNext(ActivityWorkplace_.class);
        View list = workplaces.findViewById(R.id.recyclerview);
        waitUntil("the stored customer", () -> find(list, "Förskolan Solbacka") != null);
        click(list, "Förskolan Solbacka");
        waitUntil("the stored objects", () -> find(list, "Kök") != null);
        click(list, "Kök");

        // The workplace screen only records the main screen it starts for a result, because
        // Robolectric does not launch it. The recorded intent is built into a new activity so the
        // object chosen offline reaches it.
        ActivityMain_ offline = Robolectric.buildActivity(ActivityMain_.class, shadowOf(workplaces).getNextStartedActivityForResult().intent).setup().get();
        View stored = offline.findViewById(R.id.list_kontroller);
        waitUntil("the record stored on the device", () -> find(stored, "Daglig kontroll kök") != null);
        // Only the record checked out above is expected on the device; a record that was never
        // checked out must not be listed offline.
        assertNull(find(stored, "Veckokontroll brandskydd"));
    }

    @Test
    public void anUpgradeRebuildsEveryTableWhenOneIsMissing() throws SQLException {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // Passing false for ignoreErrors makes the drop throw if the table is already gone, so the
        // test starts from a real missing table.
        TableUtils.dropTable(helper.getConnectionSource(), DbCheckingRecord.class, false);
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 1, 2);
        // countOf throws SQLException on an absent table, so both counts of zero prove the upgrade
        // from 1 to 2 recreated the dropped table and left the other usable.
        assertEquals(0, helper.getDao(DbControl.class).countOf());
        assertEquals(0, helper.getDao(DbCheckingRecord.class).countOf());
    }
}
