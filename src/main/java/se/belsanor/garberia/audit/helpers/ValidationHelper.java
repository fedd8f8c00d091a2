/*
 * Decides whether a control point or a deviation is complete, and builds the text listing what a
 * deviation still lacks. isControlPointDone judges by answer type and hands Deviation and No
 * answers to isCheckingRecordDeviationDone, which checks required fields without producing
 * messages. validateDeviationAndGetErrorMessages builds localized lines from the injected
 * context's resources. It also requires source, category, location and a handling text when the
 * deviation has no id, but it does not look at the action type.
 */
package se.belsanor.garberia.audit.helpers;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.enums.DeviationGradeType;
import se.belsanor.garberia.audit.enums.DeviationStatusType;
import se.belsanor.garberia.audit.enums.ValidationValueType;
import se.belsanor.garberia.audit.model.Action;
import se.belsanor.garberia.audit.model.ActionType;
import se.belsanor.garberia.audit.model.ControlPointInstance;
import se.belsanor.garberia.audit.model.Deviation;

/**
 * Validation helper for Deviation/Kontrollpunkt
 */
@EBean(scope = EBean.Scope.Singleton)
public class ValidationHelper {

    @RootContext
    Context context;

    public ValidationHelper() {
    }

    public boolean isControlPointDone(ControlPointInstance checkingRecordControlPoint)
    {
        // Answers that need no follow-up are done at once. Deviation and No need a complete
        // deviation, NotSet is done only once a reading value exists, and any other type is not
        // done.
        boolean isDone = true;
        switch (checkingRecordControlPoint.getValidationValueType())
        {
            case Yes:
            case Ok:
            case Note:
            case NotAvailable:
            {
                break;
            }
            case Deviation:
            case No:
            {
                isDone = isCheckingRecordDeviationDone(checkingRecordControlPoint.getDeviation());
                break;
            }
            case NotSet:
                isDone = (checkingRecordControlPoint.readingValue != null);
                break;
            default:
                isDone = false;
                break;
        }
        return isDone;
    }

    public static boolean isCheckingRecordDeviationDone(Deviation deviation) {

        // A Deviation or No answer with no deviation attached is never done.
        if(deviation == null) {
            return false;
        }

        Integer deviationGradeType = deviation.getDeviationGradeType();
        String description = deviation.getDescription();
        ActionType actionType = deviation.getActionType();
        Integer deviationStatusType = deviation.getDeviationStatusType();
        Action action = deviation.getAction();

        // A description of only spaces trims to empty and counts as missing.
        if(deviationGradeType == null ||
           description == null || description.trim().equals("") ||
           actionType == null ||
           deviationStatusType == null ||
           action == null){
            return  false;
        }

        // Do we have all needed data regarding deviation grade? Grade 0 means none was chosen.
        if(deviation.getDeviationGradeType() <= 0) {
            return false;
        }

        // Validate deviation status type
        if (deviationStatusType < 0) {
            return false;
        }

        // Do we have data about action?
        return !(DeviationStatusType.values()[deviationStatusType] == DeviationStatusType.ActionInProgress || DeviationStatusType.values()[deviationStatusType] == DeviationStatusType.PlannedAction) ||
                (action.getDoneByDate() != null && (deviation.getDelegatedRoleId() != null || deviation.getDelegatedUserId() != null));
    }

    public String validateDeviationAndGetErrorMessages(Deviation deviation) {

        // Each message ends in a newline, so an empty result means no errors were found.
        String errorString = "";
        // Source, category, location and the free-text handling description are required only for
        // a deviation without an id.
        if (deviation.getDeviationId() == null) {
            if (deviation.getDeviationSourceId() == null)
                errorString += context.getResources().getString(R.string.choose_source) + "\n";
            if (deviation.getCompetence() == null)
                errorString += context.getResources().getString(R.string.choose_category) + "\n";
            if (deviation.getLocation() == null)
                errorString += context.getResources().getString(R.string.choose_location) + "\n";
            if (deviation.getActionTypeOther() == null || deviation.getActionTypeOther()
                    .length() == 0)
                errorString += context.getResources().getString(R.string.describe_handle_deviation) + "\n";
        }
        // A null grade, or grade 0, means no severity was chosen.
        if (deviation.getDeviationGradeType() == null || deviation.getDeviationGradeType() == DeviationGradeType.NOTSET.ordinal())
            errorString += context.getResources().getString(R.string.choose_severity) + "\n";
        if (deviation.getDescription() == null || deviation.getDescription()
                .length() == 0)
            errorString += context.getResources().getString(R.string.deviation_description) + "\n";


        // A null or negative status asks for a status; only the two action statuses then require a
        // delegate and a deadline.
        if (deviation.getDeviationStatusType() == null || deviation.getDeviationStatusType() < 0) {
            errorString += context.getResources().getString(R.string.choose_status) + "\n";
        } else if (deviation.getDeviationStatusType() == DeviationStatusType.PlannedAction.ordinal() || deviation.getDeviationStatusType() == DeviationStatusType.ActionInProgress.ordinal()) {

            // This checks the role object, while isCheckingRecordDeviationDone checks the role id.
            if (deviation.getDelegatedRole() == null && deviation.getDelegatedUserId() == null) {
                errorString += context.getResources().getString(R.string.assign_to_role_or_person) + "\n";
            }
            if (deviation.getAction() == null || deviation.getAction().getDoneByDate() == null)
                errorString += context.getResources().getString(R.string.deadline_for_action) + "\n";
        }
        return errorString;
    }
}
