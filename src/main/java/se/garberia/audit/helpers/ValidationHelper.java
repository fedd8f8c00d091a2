/*
 * Decides whether deviations and control points are complete, and builds the user-facing list of
 * what is still missing. isCheckingRecordDeviationDone requires a grade above zero, a non-blank
 * description, an action type, a status and an action. It also requires a deadline and a delegate
 * for planned or in-progress statuses. isControlPointDone chooses by validation value whether a
 * deviation must pass that check. validateDeviationAndGetErrorMessages applies similar rules but
 * returns localized messages, one per line, and asks for source, category, location and handling
 * text only for deviations without an id.
 */
package se.garberia.audit.helpers;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import se.garberia.audit.R;
import se.garberia.audit.enums.DeviationGradeType;
import se.garberia.audit.enums.DeviationStatusType;
import se.garberia.audit.enums.ValidationValueType;
import se.garberia.audit.model.Action;
import se.garberia.audit.model.ActionType;
import se.garberia.audit.model.ControlPointInstance;
import se.garberia.audit.model.Deviation;

@EBean(scope = EBean.Scope.Singleton)
public class ValidationHelper {


    @RootContext
    Context context;

    /**
     * Static because it needs no context; a null deviation is simply not done.
     */
    public static boolean isCheckingRecordDeviationDone(Deviation deviation) {

        if(deviation == null)
            return false;

        Integer deviationGradeType = deviation.getDeviationGradeType();
        String description = deviation.getDescription();
        ActionType actionType = deviation.getActionType();
        Integer deviationStatusType = deviation.getDeviationStatusType();
        Action action = deviation.getAction();

        if (deviationGradeType == null ||
                description == null || description.trim().equals("") ||
                actionType == null ||
                deviationStatusType == null ||
                action == null)
            return false;

        // Grade 0 means no severity has been chosen.
        if(deviation.getDeviationGradeType() <= 0)
            return false;

        // The status must be a valid ordinal of DeviationStatusType; negative values are rejected
        // here, before the array lookup below.
        if(deviationStatusType < 0)
            return false;

        // Only PlannedAction and ActionInProgress require a deadline plus a delegated role id or
        // user id; other statuses pass without them.
        if( (deviationStatusType != null) &&
                (DeviationStatusType.values()[deviationStatusType] == DeviationStatusType.ActionInProgress ||
                        DeviationStatusType.values()[deviationStatusType] == DeviationStatusType.PlannedAction)) {

            if(action.getDoneByDate() == null ||
                    (deviation.getDelegatedRoleId() == null &&
                            deviation.getDelegatedUserId() == null))
                return false;
        }

        return true;
    }

    public boolean isControlPointDone(ControlPointInstance controlPoint) {

        // controlPoint and its validation value type must be non-null, because a switch on a null
        // enum throws NullPointerException.
        ValidationValueType validationValueType = controlPoint.getValidationValueType();

        switch (validationValueType) {

            case NotSet:
                // With no choice made, the point counts as done only when a reading value has been
                // recorded.
                return controlPoint.readingValue != null;

            case Yes:
            case Ok:
            case Note:
            case NotAvailable:
                return true;

            case No:
            case Deviation:
                // A null deviation makes these answers not done, through the null check in
                // isCheckingRecordDeviationDone.
                return isCheckingRecordDeviationDone(controlPoint.getDeviation());
        }

        // Reached only for a value type not listed in the switch.
        return false;
    }

    public String validateDeviationAndGetErrorMessages(Deviation deviation) {

        // An empty result means the deviation is valid; each failed check appends one message and
        // a newline, so a missing severity and description give two lines.
        String errorMessages = "";

        // Source, category, location and handling text are required only for a deviation that has
        // no id yet.
        if(deviation.getDeviationId() == null) {
            if (deviation.getDeviationSourceId() == null)
                errorMessages += context.getResources().getString(R.string.choose_source) + "\n";
            if (deviation.getCompetence() == null)
                errorMessages +=  context.getResources().getString(R.string.choose_category) + "\n";
            if (deviation.getLocation() == null)
                errorMessages += context.getResources().getString(R.string.choose_location) + "\n";
            if (deviation.getActionTypeOther() == null || deviation.getActionTypeOther().length() == 0)
                errorMessages += context.getResources().getString(R.string.describe_handle_deviation) + "\n";
        }

        // A null grade, or grade 0, means no severity has been chosen.
        if(deviation.getDeviationGradeType() == null || deviation.getDeviationGradeType() == DeviationGradeType.NOTSET.ordinal())
            errorMessages += context.getResources().getString(R.string.choose_severity) + "\n";
        if(deviation.getDescription() == null || deviation.getDescription().length() == 0)
            errorMessages += context.getResources().getString(R.string.deviation_description) + "\n";

        // A null or negative status yields only the status message; the delegate and deadline are
        // checked only when the status ordinal is PlannedAction or ActionInProgress.
        if(deviation.getDeviationStatusType() == null || deviation.getDeviationStatusType() < 0)
            errorMessages += context.getResources().getString(R.string.choose_status) + "\n";
        else if(deviation.getDeviationStatusType() == DeviationStatusType.PlannedAction.ordinal() || deviation.getDeviationStatusType() == DeviationStatusType.ActionInProgress.ordinal()) {
            if (deviation.getDelegatedRole() == null && deviation.getDelegatedUserId() == null)
                errorMessages += context.getResources().getString(R.string.assign_to_role_or_person) + "\n";
            if (deviation.getAction() == null || deviation.getAction().getDoneByDate() == null)
                errorMessages += context.getResources().getString(R.string.deadline_for_action) + "\n";
        }

        return errorMessages;
    }
}
