/*
 * Checks ValidationHelper's completeness rules, run under Robolectric because the instance is
 * taken from the application. It covers three checks: the static check for a deviation attached to
 * a control point, the check for the control point itself, and the error text built for a
 * deviation form. The form check returns one newline-ended line per missing item, in a fixed
 * order, and an empty string when nothing is missing. The tests compare that whole string.
 */
package se.garberia.audit.helpers;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.garberia.audit.enums.DeviationStatusType;
import se.garberia.audit.enums.ValidationValueType;
import se.garberia.audit.model.Action;
import se.garberia.audit.model.ActionType;
import se.garberia.audit.model.Competence;
import se.garberia.audit.model.DelegatedRole;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.model.Location;
import se.garberia.audit.model.ControlPointInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that decide when a point, a point's deviation and a deviation form are complete. */
@RunWith(RobolectricTestRunner.class)
public class ValidationHelperTest {

    private final ValidationHelper validation = ValidationHelper_.getInstance_(RuntimeEnvironment.getApplication());

    /**
     * Grade 2, a description, an action type and an empty Action are enough for a status with no
     * further demands. The status is stored by ordinal, so the enum's order decides the stored
     * number.
     */
    private static Deviation pointDeviation(DeviationStatusType status) {
        Deviation deviation = new Deviation();
        deviation.setDeviationGradeType(2);
        deviation.setDescription("Trasig");
        deviation.setActionType(new ActionType());
        deviation.setDeviationStatusType(status.ordinal());
        deviation.setAction(new Action());
        return deviation;
    }

    @Test
    public void aPointsDeviationIsDoneWithItsFieldsAndAPlannedActionsDeadlineAndAssignee() {
        // A missing deviation is never done.
        assertFalse(ValidationHelper.isCheckingRecordDeviationDone(null));
        assertTrue(ValidationHelper.isCheckingRecordDeviationDone(pointDeviation(DeviationStatusType.NotSet)));

        Deviation blank = pointDeviation(DeviationStatusType.NotSet);
        // A description of spaces counts as missing, and grade 0 counts as ungraded.
        blank.setDescription("  ");
        assertFalse(ValidationHelper.isCheckingRecordDeviationDone(blank));
        Deviation ungraded = pointDeviation(DeviationStatusType.NotSet);
        ungraded.setDeviationGradeType(0);
        assertFalse(ValidationHelper.isCheckingRecordDeviationDone(ungraded));

        // PlannedAction also needs a done-by date on its action and a delegated user; either one
        // alone is not enough.
        Deviation planned = pointDeviation(DeviationStatusType.PlannedAction);
        assertFalse(ValidationHelper.isCheckingRecordDeviationDone(planned));
        planned.getAction().setDoneByDate(new Date());
        assertFalse(ValidationHelper.isCheckingRecordDeviationDone(planned));
        planned.setDelegatedUserId("u1");
        assertTrue(ValidationHelper.isCheckingRecordDeviationDone(planned));
    }

    @Test
    public void aPointIsDoneByItsAnswerAReadingOrACompleteDeviation() {
        ControlPointInstance point = new ControlPointInstance();
        point.setValidationValueType(ValidationValueType.NotSet);
        assertFalse(validation.isControlPointDone(point));
        // A reading value alone completes a point whose answer is NotSet.
        point.setReadingValue(4.0);
        assertTrue(validation.isControlPointDone(point));

        point.setValidationValueType(ValidationValueType.NotAvailable);
        assertTrue(validation.isControlPointDone(point));

        // Answer No is not done, even with the reading still set, until a complete deviation is
        // attached. A Closed one built by pointDeviation qualifies.
        point.setValidationValueType(ValidationValueType.No);
        assertFalse(validation.isControlPointDone(point));
        point.setDeviation(pointDeviation(DeviationStatusType.Closed));
        assertTrue(validation.isControlPointDone(point));
    }

    @Test
    public void aNewDeviationNeedsItsSourceCategoryLocationAndHandling() {
        Deviation deviation = new Deviation();
        // An empty deviation yields all seven lines, in this order.
        String everything = "Välj källa\nVälj kategori\nVälj plats\nBeskriv hur avvikelsen ska hanteras\n"
                + "Välj allvarlighetsgrad\nBeskriv avvikelsen\nVälj status\n";
        // no grade or status chosen at all, or their prompts chosen
        assertEquals(everything, validation.validateDeviationAndGetErrorMessages(deviation));
        // Grade 0 and status -1 count the same as never set.
        deviation.setDeviationGradeType(0);
        deviation.setDeviationStatusType(-1);
        assertEquals(everything, validation.validateDeviationAndGetErrorMessages(deviation));

        deviation.setDeviationSourceId(1);
        // Empty Competence and Location objects satisfy their lines, and status 0 is accepted.
        deviation.setCompetence(new Competence());
        deviation.setLocation(new Location());
        deviation.setActionTypeOther("Laga");
        deviation.setDeviationGradeType(1);
        deviation.setDescription("Trasig");
        deviation.setDeviationStatusType(0);
        assertEquals("", validation.validateDeviationAndGetErrorMessages(deviation));
    }

    @Test
    public void aPlannedActionNeedsAnAssigneeAndADeadlineButAStoredDeviationNoSource() {
        Deviation deviation = new Deviation();
        // With an id set, the source, category, location and handling lines are not asked.
        // ActionInProgress adds only the assignee and the deadline.
        deviation.setDeviationId(501);
        deviation.setDeviationGradeType(2);
        deviation.setDescription("Trasig");
        deviation.setDeviationStatusType(DeviationStatusType.ActionInProgress.ordinal());
        assertEquals("Tilldela en roll eller en person\nSista dag för åtgärd\n", validation.validateDeviationAndGetErrorMessages(deviation));

        // A DelegatedRole alone satisfies the assignee line, and an Action with a done-by date
        // satisfies the deadline.
        deviation.setDelegatedRole(new DelegatedRole());
        deviation.setAction(new Action());
        deviation.getAction().setDoneByDate(new Date());
        assertEquals("", validation.validateDeviationAndGetErrorMessages(deviation));
    }
}
