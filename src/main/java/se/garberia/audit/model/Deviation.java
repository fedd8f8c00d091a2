/*
 * Models one audit deviation as a mutable bean whose public fields Lombok also exposes through
 * generated getters and setters. equals and hashCode both read all forty fields through those
 * getters, in the same order, so deviations with identical field values are equal and hash alike.
 * compareTo looks only at deviationStatus and ranks Modified first, then SavedLocally, then
 * NotCheckedOut, with every other status tied last. clone gives a shallow copy, and a new instance
 * starts with checkedOut and isAppExternal false, status NotCheckedOut and null document and photo
 * lists.
 */
package se.garberia.audit.model;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import se.garberia.audit.enums.CreatedByType;
import se.garberia.audit.enums.DeviationStatus;

/**
 * Lombok generates getters, setters and toString here, but keeps the equals, hashCode and canEqual
 * written below instead of generating its own.
 */
@Data
public class Deviation implements Comparable<Deviation>, Cloneable {

    public String name;

    public Integer deviationId;

    public ControlPoint controlPoint;

    public String description;

    public Integer deviationGradeType;

    public String observationId;

    public CreatedByType createdByType;

    public Integer deviationStatusType;

    /**
     * Stays null until set, and equals treats a null list and an empty list as different, so both
     * deviationDocuments and deviationPhotos must be filled the same way on deviations meant to
     * compare equal.
     */
    public List<DeviationDocument> deviationDocuments = null;

    public List<DeviationPhoto> deviationPhotos = null;

    public String customerId;

    public String organizationObjectId;

    public String referenceName;

    public String referenceId;

    public Integer responsibilityId;

    public Integer fundamentalId;

    public String actionInstruction;

    public String actionTypeOther;

    public CreatedBy createdBy;

    public String workorderId;

    public Date discoveredDate;

    public Integer deviationSourceId;

    public IdName deviationSource;

    public String doneWorkorderId;

    public String serviceType;

    public Boolean isDraft;

    public String objectTemplateText;

    public String objectText;

    public String observationText;

    public Location location;

    public Routine routine;

    public Competence competence;

    public ActionType actionType;

    public Action action;

    public DelegatedRole delegatedRole;

    public String delegatedUserId;

    public Integer delegatedRoleId;

    /**
     * A Boolean wrapper, so a setter can still make it null, and null differs from false in
     * equals.
     */
    public Boolean checkedOut = false;

    /**
     * With this default a freshly built deviation sorts in the third group of compareTo, after
     * Modified and SavedLocally ones.
     */
    public DeviationStatus deviationStatus = DeviationStatus.NotCheckedOut;

    public Boolean isAppExternal = false;

    /**
     * A subclass can override this to accept only its own type; equals asks the other object, so
     * the refusal holds in both directions and equality stays symmetric.
     */
    public boolean canEqual(Object o) {
        return o instanceof Deviation;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Deviation)) {
            return false;
        }
        Deviation other = (Deviation) o;
        // Asking other rather than this lets a subclass with extra state decline to equal a plain
        // Deviation, even though it passed the instanceof check above.
        if (!other.canEqual(this)) {
            return false;
        }
        // Lists are compared element by element in order, and nested objects use their own equals.
        // Changing any field of a deviation held in a HashSet or used as a HashMap key changes its
        // equality and hash, so such copies must not be mutated.
        return Objects.equals(getName(), other.getName())
                && Objects.equals(getDeviationId(), other.getDeviationId())
                && Objects.equals(getControlPoint(), other.getControlPoint())
                && Objects.equals(getDescription(), other.getDescription())
                && Objects.equals(getDeviationGradeType(), other.getDeviationGradeType())
                && Objects.equals(getObservationId(), other.getObservationId())
                && Objects.equals(getCreatedByType(), other.getCreatedByType())
                && Objects.equals(getDeviationStatusType(), other.getDeviationStatusType())
                && Objects.equals(getDeviationDocuments(), other.getDeviationDocuments())
                && Objects.equals(getDeviationPhotos(), other.getDeviationPhotos())
                && Objects.equals(getCustomerId(), other.getCustomerId())
                && Objects.equals(getOrganizationObjectId(), other.getOrganizationObjectId())
                && Objects.equals(getReferenceName(), other.getReferenceName())
                && Objects.equals(getReferenceId(), other.getReferenceId())
                && Objects.equals(getResponsibilityId(), other.getResponsibilityId())
                && Objects.equals(getFundamentalId(), other.getFundamentalId())
                && Objects.equals(getActionInstruction(), other.getActionInstruction())
                && Objects.equals(getActionTypeOther(), other.getActionTypeOther())
                && Objects.equals(getCreatedBy(), other.getCreatedBy())
                && Objects.equals(getWorkorderId(), other.getWorkorderId())
                && Objects.equals(getDiscoveredDate(), other.getDiscoveredDate())
                && Objects.equals(getDeviationSourceId(), other.getDeviationSourceId())
                && Objects.equals(getDeviationSource(), other.getDeviationSource())
                && Objects.equals(getDoneWorkorderId(), other.getDoneWorkorderId())
                && Objects.equals(getServiceType(), other.getServiceType())
                && Objects.equals(getIsDraft(), other.getIsDraft())
                && Objects.equals(getObjectTemplateText(), other.getObjectTemplateText())
                && Objects.equals(getObjectText(), other.getObjectText())
                && Objects.equals(getObservationText(), other.getObservationText())
                && Objects.equals(getLocation(), other.getLocation())
                && Objects.equals(getRoutine(), other.getRoutine())
                && Objects.equals(getCompetence(), other.getCompetence())
                && Objects.equals(getActionType(), other.getActionType())
                && Objects.equals(getAction(), other.getAction())
                && Objects.equals(getDelegatedRole(), other.getDelegatedRole())
                && Objects.equals(getDelegatedUserId(), other.getDelegatedUserId())
                && Objects.equals(getDelegatedRoleId(), other.getDelegatedRoleId())
                && Objects.equals(getCheckedOut(), other.getCheckedOut())
                && Objects.equals(getDeviationStatus(), other.getDeviationStatus())
                && Objects.equals(getIsAppExternal(), other.getIsAppExternal());
    }

    // Null fields contribute 0 to the hash
    @Override
    public int hashCode() {
        // Each step multiplies the running value by 59 and adds one field hash. For example, if
        // name hashes to 97, the value after the first step is 1 * 59 + 97 = 156. Later
        // multiplications overflow and wrap silently in int arithmetic, which still yields a
        // usable hash.
        int result = 1;
        result = result * 59 + Objects.hashCode(getName());
        result = result * 59 + Objects.hashCode(getDeviationId());
        result = result * 59 + Objects.hashCode(getControlPoint());
        result = result * 59 + Objects.hashCode(getDescription());
        result = result * 59 + Objects.hashCode(getDeviationGradeType());
        result = result * 59 + Objects.hashCode(getObservationId());
        result = result * 59 + Objects.hashCode(getCreatedByType());
        result = result * 59 + Objects.hashCode(getDeviationStatusType());
        result = result * 59 + Objects.hashCode(getDeviationDocuments());
        result = result * 59 + Objects.hashCode(getDeviationPhotos());
        result = result * 59 + Objects.hashCode(getCustomerId());
        result = result * 59 + Objects.hashCode(getOrganizationObjectId());
        result = result * 59 + Objects.hashCode(getReferenceName());
        result = result * 59 + Objects.hashCode(getReferenceId());
        result = result * 59 + Objects.hashCode(getResponsibilityId());
        result = result * 59 + Objects.hashCode(getFundamentalId());
        result = result * 59 + Objects.hashCode(getActionInstruction());
        result = result * 59 + Objects.hashCode(getActionTypeOther());
        result = result * 59 + Objects.hashCode(getCreatedBy());
        result = result * 59 + Objects.hashCode(getWorkorderId());
        result = result * 59 + Objects.hashCode(getDiscoveredDate());
        result = result * 59 + Objects.hashCode(getDeviationSourceId());
        result = result * 59 + Objects.hashCode(getDeviationSource());
        result = result * 59 + Objects.hashCode(getDoneWorkorderId());
        result = result * 59 + Objects.hashCode(getServiceType());
        result = result * 59 + Objects.hashCode(getIsDraft());
        result = result * 59 + Objects.hashCode(getObjectTemplateText());
        result = result * 59 + Objects.hashCode(getObjectText());
        result = result * 59 + Objects.hashCode(getObservationText());
        result = result * 59 + Objects.hashCode(getLocation());
        result = result * 59 + Objects.hashCode(getRoutine());
        result = result * 59 + Objects.hashCode(getCompetence());
        result = result * 59 + Objects.hashCode(getActionType());
        result = result * 59 + Objects.hashCode(getAction());
        result = result * 59 + Objects.hashCode(getDelegatedRole());
        result = result * 59 + Objects.hashCode(getDelegatedUserId());
        result = result * 59 + Objects.hashCode(getDelegatedRoleId());
        result = result * 59 + Objects.hashCode(getCheckedOut());
        result = result * 59 + Objects.hashCode(getDeviationStatus());
        result = result * 59 + Objects.hashCode(getIsAppExternal());
        return result;
    }

    /**
     * The order looks at nothing but deviationStatus, so a result of 0 does not mean equals is
     * true. Two deviations with different names but both SavedLocally compare as 0. Because
     * Collections.sort is stable, such ties keep their incoming order. A null argument throws a
     * NullPointerException when its status is read.
     */
    @Override
    public int compareTo(Deviation deviation) {
        // Checks run in pairs, one status at a time. Modified against SavedLocally returns -1 on
        // this first test. SavedLocally against NotCheckedOut passes both Modified tests and
        // returns -1 on the third.
        if (getDeviationStatus() == DeviationStatus.Modified && deviation.getDeviationStatus() != DeviationStatus.Modified)
            return -1;
        else if (getDeviationStatus() != DeviationStatus.Modified && deviation.getDeviationStatus() == DeviationStatus.Modified)
            return 1;
        else if (getDeviationStatus() == DeviationStatus.SavedLocally && deviation.getDeviationStatus() != DeviationStatus.SavedLocally)
            return -1;
        else if (getDeviationStatus() != DeviationStatus.SavedLocally && deviation.getDeviationStatus() == DeviationStatus.SavedLocally)
            return 1;
        else if (getDeviationStatus() == DeviationStatus.NotCheckedOut && deviation.getDeviationStatus() != DeviationStatus.NotCheckedOut)
            return -1;
        else if (getDeviationStatus() != DeviationStatus.NotCheckedOut && deviation.getDeviationStatus() == DeviationStatus.NotCheckedOut)
            return 1;
        // Reached when both sides hold the same one of the three ranked statuses, or when neither
        // holds any of them, for example when both statuses are null.
        return 0;
    }

    /**
     * Object.clone copies field references only, so the copy shares its lists, controlPoint,
     * discoveredDate and other nested objects with the original. Implementing Cloneable means this
     * call does not throw in practice.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
