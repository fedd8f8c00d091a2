/*
 * Opens the main screen for the object Kök, switches the bottom navigation to the deviation page
 * and fills in its form. After the save button, the alert decides the outcome: its positive button
 * uploads the deviation to the test backend and returns to the home tab. Its negative button keeps
 * the deviation on the device until the status button on its home row checks it in. The fields
 * main and home are set by openForm, so each test calls it first.
 */
package se.garberia.audit.fragments;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import org.junit.Test;

import se.garberia.audit.AppTestBase;
import se.garberia.audit.R;
import se.garberia.audit.activities.ActivityMain_;
import se.garberia.audit.model.Deviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 8: a new deviation from the deviation tab, checked in or saved on the device. */
public class FragmentDeviationTest extends AppTestBase {

    ActivityMain_ main;
    FragmentHome home;

    private FragmentDeviation openForm() {
        main = openObject("Kök");
        home = FragmentHomeTest.home(main);
        main.bottomNavigation.setCurrentItem(1);
        // The deviation page is found among the fragments attached to the activity. The wait needs
        // both spinners to have adapters, because their choices are filled after the page appears.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentDeviation) {
                FragmentDeviation form = (FragmentDeviation) fragment;
                waitUntil("the form", () -> form.sourceSpinner.getAdapter() != null && form.statusSpinner.getAdapter() != null);
                return form;
            }
        }
        throw new AssertionError("no deviation page");
    }

    /** Fills in what a new deviation needs, choosing from the organization's data. */
    private void fillIn(FragmentDeviation form) {
        // These indices decide what the first test reads back: source id 1, competence Brandskydd,
        // location Kök and grade 3.
        form.sourceSpinner.setSelection(1);
        form.competenceSpinner.setSelection(2);
        form.locationSpinner.setSelection(1);
        form.gradeTypeSpinner.setSelection(3);
        form.statusSpinner.setSelection(1);
        waitUntil("the choices", () -> true);
        form.descriptionView.setText("Diskmaskinen läcker");
        form.actionTypeOtherView.setText("Ring service");
        form.saveButton.performClick();
    }

    private Deviation uploaded(String description) {
        for (Deviation deviation : backend.deviations()) {
            if (description.equals(deviation.getDescription())) {
                return deviation;
            }
        }
        return null;
    }

    @Test
    public void aCheckedInDeviationReachesTheServerAndTheHomeList() {
        FragmentDeviation form = openForm();
        fillIn(form);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait also needs the navigation back on item 0, the home tab, which the check-in
        // returns to.
        waitUntil("the upload", () -> uploaded("Diskmaskinen läcker") != null && main.bottomNavigation.getCurrentItem() == 0);
        Deviation deviation = uploaded("Diskmaskinen läcker");
        assertEquals("O1", deviation.getOrganizationObjectId());
        assertEquals("C100", deviation.getCustomerId());
        assertEquals(Integer.valueOf(1), deviation.getDeviationSourceId());
        assertEquals("Brandskydd", deviation.getCompetence().getName());
        assertEquals("Kök", deviation.getLocation().getName());
        assertEquals(Integer.valueOf(3), deviation.getDeviationGradeType());
        // A row on the home list is titled as description, a dash, then location, as in
        // "Diskmaskinen läcker - Kök".
        waitUntil("the home list", () -> find(home.deviationRecyclerView, "Diskmaskinen läcker - Kök") != null);
        // the form is empty again for the next one
        assertEquals("", form.descriptionView.getText().toString());
    }

    @Test
    public void aDeviationSavedOnTheDeviceIsCheckedInFromTheHomeList() {
        FragmentDeviation form = openForm();
        fillIn(form);
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the home list", () -> find(home.deviationRecyclerView, "Diskmaskinen läcker - Kök") != null);
        // After the negative button nothing has reached the server, and the row exists only on the
        // device.
        assertNull(uploaded("Diskmaskinen läcker"));

        // Tapping that row's status button is what sends the stored deviation.
        inRow(home.deviationRecyclerView, "Diskmaskinen läcker - Kök", R.id.status).performClick();
        waitUntil("the check-in", () -> uploaded("Diskmaskinen läcker") != null);
    }

    @Test
    public void aDeviationWithoutDescriptionIsNotSaved() {
        FragmentDeviation form = openForm();
        form.saveButton.performClick();
        // Saving an empty form shows an alert titled with validationerror and not the check-in
        // question.
        assertEquals(form.getString(R.string.validationerror), shadowTitle());
    }

    private static String shadowTitle() {
        return org.robolectric.Shadows.shadowOf(latestAlert()).getTitle().toString();
    }
}
