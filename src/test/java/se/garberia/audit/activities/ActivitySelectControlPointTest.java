/*
 * Exercises the checking-record screen. Each case checks out record 1001 from the main screen's
 * home list and opens the screen from the intent that list recorded, then answers points, enters
 * readings, signs, or opens deviations. Answers are checked against the copy stored on the device,
 * looked up through the checking-record service's checked-out list, while the backend's copy shows
 * what was checked in. The main activity and its home list are kept in fields, so a test can hand
 * the result back and look at the other tabs.
 */
package se.garberia.audit.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.AppTestBase;
import se.garberia.audit.R;
import se.garberia.audit.enums.CheckingRecordAppStatus;
import se.garberia.audit.enums.CheckingRecordStatus;
import se.garberia.audit.enums.ValidationValueType;
import se.garberia.audit.fragments.FragmentHomeTest;
import se.garberia.audit.model.CheckingRecord;
import se.garberia.audit.model.ControlLocationInstance;
import se.garberia.audit.model.ControlPointInstance;
import se.garberia.audit.service.CheckingRecordService_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7 and 10: filling in a checking record, signing and checking it in, a deviation from a point. */
public class ActivitySelectControlPointTest extends AppTestBase {

    /**
     * Set by openRecord and used afterwards to deliver the record screen's result to the main
     * screen.
     */
    ActivityMain_ main;
    View homeList;

    /** Checks out "Daglig kontroll kök" on the home tab and opens it. */
    private ActivitySelectControlPoint_ openRecord() {
        main = openObject("Kök");
        homeList = main.findViewById(R.id.list_kontroller);
        waitUntil("the home list", () -> find(homeList, "Daglig kontroll kök") != null);
        inRow(homeList, "Daglig kontroll kök", R.id.status).performClick();
        // Both the backend flag and the local copy are awaited, because the following taps and
        // every local() lookup need the record stored on the device.
        waitUntil("the check-out", () -> backend.checkingRecord(1001).getCheckedOut() && local() != null);
        // The row is tapped until a started activity is recorded, since a tap before the row shows
        // as checked out opens nothing. Peeking leaves the recorded intent in place for a later
        // get.
        waitUntil("the checked-out row", () -> {
            click(homeList, "Daglig kontroll kök");
            return shadowOf(main).peekNextStartedActivityForResult() != null;
        });
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(ActivitySelectControlPoint_.class.getName(), started.intent.getComponent().getClassName());
        ActivitySelectControlPoint_ screen = Robolectric.buildActivity(ActivitySelectControlPoint_.class, started.intent).setup().get();
        // 0/3 means none of the location's three points is answered yet: the two ok answers and
        // the reading made in answerAll.
        waitUntil("the locations", () -> find(screen.recyclerView, "0/3") != null);
        return screen;
    }

    private CheckingRecord local() {
        // Returns null until the service lists record 1001 as checked out by this device.
        for (CheckingRecord record : CheckingRecordService_.getInstance_(RuntimeEnvironment.getApplication()).getAllCheckedOutByDevice()) {
            if (record.getCheckingRecordInstanceId() == 1001) {
                return record;
            }
        }
        return null;
    }

    private ControlPointInstance localPoint(int groupIndex, int pointIndex) {
        // A negative group index picks a point placed directly on the first location; otherwise it
        // picks a point inside one of that location's groups. For example, (-1, 0) is "Handtvätt
        // finns", (0, 0) is "Temperatur kylrum" and (0, 1) is "Kylrum rent".
        return groupIndex < 0 ? local().getLocations().get(0).getControlPointInstances().get(pointIndex)
                : local().getLocations().get(0).getControlGroupInstances().get(groupIndex).getControlPointInstances().get(pointIndex);
    }

    /** Types a reading into the point's value dialog and saves it. */
    private void enterReading(ActivitySelectControlPoint_ screen, String point, String value) {
        inRow(screen.recyclerView, point, R.id.range_input).performClick();
        ((EditText) latestAlert().findViewById(R.id.range_dialog_input_text)).setText(value);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true, so nothing real is awaited here.
        waitUntil("the reading", () -> true);
    }

    /** Answers every point, so the record can be signed. */
    private void answerAll(ActivitySelectControlPoint_ screen) {
        click(screen.recyclerView, "Kök");
        waitUntil("the location's groups and points", () -> find(screen.recyclerView, "Handtvätt finns") != null);
        // The same ok_button stores Yes on this point but Ok on the group's point, as the first
        // test's assertions show.
        inRow(screen.recyclerView, "Handtvätt finns", R.id.ok_button).performClick();
        click(screen.recyclerView, "Kylar");
        waitUntil("the group's points", () -> find(screen.recyclerView, "Kylrum rent") != null);
        inRow(screen.recyclerView, "Kylrum rent", R.id.ok_button).performClick();
        // Five lies inside the point's range, unlike the 12 used later, so the point is stored as
        // Ok rather than as a deviation.
        enterReading(screen, "Temperatur kylrum", "5");
    }

    private void sign(ActivitySelectControlPoint_ screen, String signature) {
        // The sign action is reached with a null menu item, so the handler does not look at which
        // item was tapped.
        screen.onMenuItemClick(null);
        waitUntil("the signing dialog", () -> latestAlert() != null && latestAlert().findViewById(R.id.signfield) != null);
        ((EditText) latestAlert().findViewById(R.id.signfield)).setText(signature);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void answersAreStoredAsTheyAreGivenAndTheSignedRecordIsCheckedIn() {
        ActivitySelectControlPoint_ screen = openRecord();
        answerAll(screen);
        // Answering alone marks the stored record Modified, before any signing.
        assertEquals(CheckingRecordAppStatus.Modified, local().getCheckingRecordAppStatus());
        assertEquals(ValidationValueType.Yes, localPoint(-1, 0).getValidationValueType());
        assertEquals(ValidationValueType.Ok, localPoint(0, 1).getValidationValueType());
        assertEquals(ValidationValueType.Ok, localPoint(0, 0).getValidationValueType());
        assertEquals(5.0, localPoint(0, 0).getReadingValue(), 0);

        sign(screen, "Anna Andersson");
        waitUntil("the check-in", () -> screen.isFinishing());
        CheckingRecord uploaded = backend.checkingRecord(1001);
        assertEquals("Anna Andersson", uploaded.getSignature());
        // The backend now holds the signature, the Done status and the reading, so the whole
        // answered record was uploaded.
        assertEquals(CheckingRecordStatus.Done, uploaded.getCheckingRecordStatus());
        assertEquals(5.0, uploaded.getLocations().get(0).getControlGroupInstances().get(0).getControlPointInstances().get(0).getReadingValue(), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // back on the home tab the record is done today
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitUntil("the record gone from the list", () -> find(homeList, "Daglig kontroll kök") == null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        waitUntil("the done-today list", () -> find(main.findViewById(R.id.list_klaraidag), "Daglig kontroll kök") != null);
    }

    @Test
    public void aSecondTapOnYesResetsThePoint() {
        ActivitySelectControlPoint_ screen = openRecord();
        click(screen.recyclerView, "Kök");
        waitUntil("the location's points", () -> find(screen.recyclerView, "Handtvätt finns") != null);
        inRow(screen.recyclerView, "Handtvätt finns", R.id.ok_button).performClick();
        // A second tap toggles the point from Yes back to NotSet.
        inRow(screen.recyclerView, "Handtvätt finns", R.id.ok_button).performClick();
        assertEquals(ValidationValueType.NotSet, localPoint(-1, 0).getValidationValueType());
    }

    @Test
    public void aYesAfterANoDropsTheStoredDeviation() {
        ActivitySelectControlPoint_ screen = openRecord();
        click(screen.recyclerView, "Kök");
        waitUntil("the location's points", () -> find(screen.recyclerView, "Handtvätt finns") != null);
        inRow(screen.recyclerView, "Handtvätt finns", R.id.deviation_button).performClick();
        // The deviation button starts the editor under request code 20. The result is then
        // replayed with JSON holding only a description.
        assertEquals(20, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        screen.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra(ApplicationAudit.DEVIATION, "{\"description\":\"Tvål saknas\"}"));
        waitUntil("the deviation on the point", () -> localPoint(-1, 0).getDeviation() != null);

        // A Yes given after a No must clear the stored deviation from the point.
        inRow(screen.recyclerView, "Handtvätt finns", R.id.ok_button).performClick();
        assertEquals(ValidationValueType.Yes, localPoint(-1, 0).getValidationValueType());
        assertNull(localPoint(-1, 0).getDeviation());
    }

    @Test
    public void aRecordWithUnansweredPointsCannotBeSigned() {
        ActivitySelectControlPoint_ screen = openRecord();
        // With unanswered points, the not-finished message is shown in place of the signature
        // field, and the backend never receives a signature.
        screen.onMenuItemClick(null);
        waitUntil("the dialog", () -> latestAlert() != null);
        assertEquals(screen.getString(R.string.checkingrecord_not_finished), ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertNull(latestAlert().findViewById(R.id.signfield));
        assertEquals(null, backend.checkingRecord(1001).getSignature());
    }

    @Test
    public void aFailedCheckInKeepsTheSignedRecordOnTheDevice() {
        ActivitySelectControlPoint_ screen = openRecord();
        answerAll(screen);
        // Stopping the backend only after answering makes the check-in fail. The screen still
        // finishes, yet the signature and Modified status stay on the device.
        backend.stop();
        sign(screen, "Anna Andersson");
        waitUntil("the check-in attempt", () -> screen.isFinishing());
        assertEquals("Anna Andersson", local().getSignature());
        assertEquals(CheckingRecordAppStatus.Modified, local().getCheckingRecordAppStatus());
    }

    @Test
    public void aReadingOutsideTheRangeIsADeviationThatComesBackAttachedToThePoint() {
        ActivitySelectControlPoint_ screen = openRecord();
        click(screen.recyclerView, "Kök");
        waitUntil("the groups", () -> find(screen.recyclerView, "Kylar") != null);
        click(screen.recyclerView, "Kylar");
        waitUntil("the group's points", () -> find(screen.recyclerView, "Temperatur kylrum") != null);
        // text that is no number is no reading
        enterReading(screen, "Temperatur kylrum", "-");
        assertNull(localPoint(0, 0).getReadingValue());
        enterReading(screen, "Temperatur kylrum", "12");
        // Twelve is outside the range, so the point becomes a deviation and the editor is started
        // for it under code 20.
        assertEquals(ValidationValueType.Deviation, localPoint(0, 0).getValidationValueType());

        ShadowActivity.IntentForResult deviationScreen = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityDeviation_.class.getName(), deviationScreen.intent.getComponent().getClassName());
        assertEquals(20, deviationScreen.requestCode);
        ActivityDeviation_ deviation = Robolectric.buildActivity(ActivityDeviation_.class, deviationScreen.intent).setup().get();
        waitUntil("the form", () -> deviation.deviation != null);
        // The editor receives the point's instance, whose id is 111.
        assertEquals(Integer.valueOf(111), deviation.controlInstance.getId());
        ((EditText) deviation.findViewById(R.id.deviationDescriptionText)).setText("För varmt i kylrummet");
        // back closes it (this test's screen is its task's root, where back would not finish it)
        deviation.finish();
        // Finishing directly still yields RESULT_OK carrying the edited description, so the editor
        // sets its result when it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(deviation).getResultCode());

        // Replaying that result under code 20 attaches the description to the stored point.
        screen.onActivityResult(20, Activity.RESULT_OK, shadowOf(deviation).getResultIntent());
        waitUntil("the deviation on the point", () -> localPoint(0, 0).getDeviation() != null);
        assertEquals("För varmt i kylrummet", localPoint(0, 0).getDeviation().getDescription());
    }

    @Test
    public void aLocationWithoutPointsOpensEmpty() {
        ActivitySelectControlPoint_ screen = openRecord();
        // The location is made by hand with only a name and an empty group list, then passed
        // straight to the click handler. The title shows its name and the adapter reports zero
        // items instead of failing.
        ControlLocationInstance storeroom = new ControlLocationInstance();
        storeroom.setName("Förråd");
        storeroom.setControlGroupInstances(new ArrayList<>());
        screen.onItemClick(storeroom);
        assertEquals("Förråd", screen.pointsTitle.getText().toString());
        assertEquals(0, screen.recyclerView.getAdapter().getItemCount());
    }
}
