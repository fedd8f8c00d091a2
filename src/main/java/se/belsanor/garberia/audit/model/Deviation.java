/*
 * Holds one deviation record as a mutable bean: every field is public and also has a plain getter
 * and setter, so callers can use either route with the same effect. Value equality and hashing
 * cover all forty fields, read through the getters in declaration order. compareTo looks only at
 * deviationStatus and puts locally changed records ahead of the rest. clone gives a shallow copy,
 * so the copy and the original share their lists and nested objects. Because equals, hashCode and
 * toString each list the fields by hand, a new field must be added to all three to keep them
 * consistent.
 */
package se.belsanor.garberia.audit.model;

import java.util.Date;
import java.util.List;

import se.belsanor.garberia.audit.enums.CreatedByType;
import se.belsanor.garberia.audit.enums.DeviationStatus;

/**
 * Contains data about a deviation.
 */
public class Deviation implements Comparable<Deviation>, Cloneable {

	/**
	 * Most fields start null. The two list fields are set to null explicitly, so a new instance
	 * has non-null values only in checkedOut, deviationStatus and isAppExternal.
	 */
	public String name;
	public Integer deviationId;
	public ControlPoint controlPoint;
	public String description;
	/**
	 * deviationGradeType and deviationStatusType are raw Integers with no range check here.
	 * deviationStatusType is kept apart from the deviationStatus enum further down: nothing in
	 * this class keeps the two in step, and only the enum affects compareTo.
	 */
	public Integer deviationGradeType;
	public String observationId;
	public CreatedByType createdByType;
	public Integer deviationStatusType;
	/**
	 * Starts null rather than empty, so callers must null-check before iterating. equals and
	 * hashCode treat a null list and an empty list as different values.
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
	/**
	 * deviationSourceId and the deviationSource object are stored independently. Setting one
	 * leaves the other unchanged, and equals compares both.
	 */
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
	/**
	 * delegatedRole, delegatedUserId and delegatedRoleId are three separate fields with no link
	 * kept between them here. Each takes part in equality on its own.
	 */
	public DelegatedRole delegatedRole;
	public String delegatedUserId;
	public Integer delegatedRoleId;
	/**
	 * Boolean wrapper that defaults to false, though the setter accepts null. equals and hashCode
	 * handle null, and a null value never equals false. Nothing here ties it to deviationStatus.
	 */
	public Boolean checkedOut = false;
	/**
	 * Defaults to NotCheckedOut, so a freshly built instance sorts in the third group of
	 * compareTo, after Modified and SavedLocally records.
	 */
	public DeviationStatus deviationStatus = DeviationStatus.NotCheckedOut;
	public Boolean isAppExternal = false;

	/**
	 * Returns true for any Deviation, including subclass instances. equals asks the other object's
	 * canEqual about this one, so a subclass that overrides canEqual to demand its own type can
	 * refuse equality with a plain Deviation in both directions, which keeps equals symmetric.
	 */
	public boolean canEqual(Object other) {
		return other instanceof Deviation;
	}

	/**
	 * Compares every field null-safely in declaration order and returns false at the first
	 * mismatch. Fields are read through getters, so a subclass overriding a getter changes what is
	 * compared. Nested objects are judged by their own equals.
	 */
	@Override
	public boolean equals(Object o) {
		// Same reference short-cuts the forty field comparisons.
		if (o == this) return true;
		// instanceof is false for null, so equals(null) returns false without throwing.
		if (!(o instanceof Deviation)) return false;
		Deviation other = (Deviation) o;
		// Lets a subclass veto equality even when this side would accept it. See canEqual.
		if (!other.canEqual(this)) return false;
		{
			final Object this$name = this.getName();
			final Object other$name = other.getName();
			// Null-safe pattern used for every field: two nulls match, one null differs, otherwise
			// the values' equals decides. For example, name null against name "A" returns false
			// here, and "A" against "A" goes on to the next field.
			if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
		}
		{
			final Object this$deviationId = this.getDeviationId();
			final Object other$deviationId = other.getDeviationId();
			if (this$deviationId == null ? other$deviationId != null : !this$deviationId.equals(other$deviationId)) return false;
		}
		{
			final Object this$controlPoint = this.getControlPoint();
			final Object other$controlPoint = other.getControlPoint();
			if (this$controlPoint == null ? other$controlPoint != null : !this$controlPoint.equals(other$controlPoint)) return false;
		}
		{
			final Object this$description = this.getDescription();
			final Object other$description = other.getDescription();
			if (this$description == null ? other$description != null : !this$description.equals(other$description)) return false;
		}
		{
			final Object this$deviationGradeType = this.getDeviationGradeType();
			final Object other$deviationGradeType = other.getDeviationGradeType();
			if (this$deviationGradeType == null ? other$deviationGradeType != null : !this$deviationGradeType.equals(other$deviationGradeType))
				return false;
		}
		{
			final Object this$observationId = this.getObservationId();
			final Object other$observationId = other.getObservationId();
			if (this$observationId == null ? other$observationId != null : !this$observationId.equals(other$observationId)) return false;
		}
		{
			final Object this$createdByType = this.getCreatedByType();
			final Object other$createdByType = other.getCreatedByType();
			if (this$createdByType == null ? other$createdByType != null : !this$createdByType.equals(other$createdByType)) return false;
		}
		{
			final Object this$deviationStatusType = this.getDeviationStatusType();
			final Object other$deviationStatusType = other.getDeviationStatusType();
			if (this$deviationStatusType == null ? other$deviationStatusType != null : !this$deviationStatusType.equals(other$deviationStatusType))
				return false;
		}
		{
			final Object this$deviationDocuments = this.getDeviationDocuments();
			final Object other$deviationDocuments = other.getDeviationDocuments();
			// List.equals checks size and then the elements pair by pair in order. The same
			// documents in a different order therefore make the two deviations unequal, and a null
			// list against an empty list also counts as a mismatch.
			if (this$deviationDocuments == null ? other$deviationDocuments != null : !this$deviationDocuments.equals(other$deviationDocuments))
				return false;
		}
		{
			final Object this$deviationPhotos = this.getDeviationPhotos();
			final Object other$deviationPhotos = other.getDeviationPhotos();
			if (this$deviationPhotos == null ? other$deviationPhotos != null : !this$deviationPhotos.equals(other$deviationPhotos))
				return false;
		}
		{
			final Object this$customerId = this.getCustomerId();
			final Object other$customerId = other.getCustomerId();
			if (this$customerId == null ? other$customerId != null : !this$customerId.equals(other$customerId)) return false;
		}
		{
			final Object this$organizationObjectId = this.getOrganizationObjectId();
			final Object other$organizationObjectId = other.getOrganizationObjectId();
			if (this$organizationObjectId == null ? other$organizationObjectId != null : !this$organizationObjectId.equals(other$organizationObjectId))
				return false;
		}
		{
			final Object this$referenceName = this.getReferenceName();
			final Object other$referenceName = other.getReferenceName();
			if (this$referenceName == null ? other$referenceName != null : !this$referenceName.equals(other$referenceName)) return false;
		}
		{
			final Object this$referenceId = this.getReferenceId();
			final Object other$referenceId = other.getReferenceId();
			if (this$referenceId == null ? other$referenceId != null : !this$referenceId.equals(other$referenceId)) return false;
		}
		{
			final Object this$responsibilityId = this.getResponsibilityId();
			final Object other$responsibilityId = other.getResponsibilityId();
			if (this$responsibilityId == null ? other$responsibilityId != null : !this$responsibilityId.equals(other$responsibilityId))
				return false;
		}
		{
			final Object this$fundamentalId = this.getFundamentalId();
			final Object other$fundamentalId = other.getFundamentalId();
			if (this$fundamentalId == null ? other$fundamentalId != null : !this$fundamentalId.equals(other$fundamentalId)) return false;
		}
		{
			final Object this$actionInstruction = this.getActionInstruction();
			final Object other$actionInstruction = other.getActionInstruction();
			if (this$actionInstruction == null ? other$actionInstruction != null : !this$actionInstruction.equals(other$actionInstruction))
				return false;
		}
		{
			final Object this$actionTypeOther = this.getActionTypeOther();
			final Object other$actionTypeOther = other.getActionTypeOther();
			if (this$actionTypeOther == null ? other$actionTypeOther != null : !this$actionTypeOther.equals(other$actionTypeOther)) return false;
		}
		{
			final Object this$createdBy = this.getCreatedBy();
			final Object other$createdBy = other.getCreatedBy();
			if (this$createdBy == null ? other$createdBy != null : !this$createdBy.equals(other$createdBy)) return false;
		}
		{
			final Object this$workorderId = this.getWorkorderId();
			final Object other$workorderId = other.getWorkorderId();
			if (this$workorderId == null ? other$workorderId != null : !this$workorderId.equals(other$workorderId)) return false;
		}
		{
			final Object this$discoveredDate = this.getDiscoveredDate();
			final Object other$discoveredDate = other.getDiscoveredDate();
			// Date.equals compares the millisecond time value, so two separate Date objects for
			// the same instant match.
			if (this$discoveredDate == null ? other$discoveredDate != null : !this$discoveredDate.equals(other$discoveredDate)) return false;
		}
		{
			final Object this$deviationSourceId = this.getDeviationSourceId();
			final Object other$deviationSourceId = other.getDeviationSourceId();
			if (this$deviationSourceId == null ? other$deviationSourceId != null : !this$deviationSourceId.equals(other$deviationSourceId))
				return false;
		}
		{
			final Object this$deviationSource = this.getDeviationSource();
			final Object other$deviationSource = other.getDeviationSource();
			if (this$deviationSource == null ? other$deviationSource != null : !this$deviationSource.equals(other$deviationSource)) return false;
		}
		{
			final Object this$doneWorkorderId = this.getDoneWorkorderId();
			final Object other$doneWorkorderId = other.getDoneWorkorderId();
			if (this$doneWorkorderId == null ? other$doneWorkorderId != null : !this$doneWorkorderId.equals(other$doneWorkorderId))
				return false;
		}
		{
			final Object this$serviceType = this.getServiceType();
			final Object other$serviceType = other.getServiceType();
			if (this$serviceType == null ? other$serviceType != null : !this$serviceType.equals(other$serviceType)) return false;
		}
		{
			final Object this$isDraft = this.getIsDraft();
			final Object other$isDraft = other.getIsDraft();
			// A null isDraft differs from Boolean.FALSE, even though both may read as not a draft
			// to a caller.
			if (this$isDraft == null ? other$isDraft != null : !this$isDraft.equals(other$isDraft)) return false;
		}
		{
			final Object this$objectTemplateText = this.getObjectTemplateText();
			final Object other$objectTemplateText = other.getObjectTemplateText();
			if (this$objectTemplateText == null ? other$objectTemplateText != null : !this$objectTemplateText.equals(other$objectTemplateText))
				return false;
		}
		{
			final Object this$objectText = this.getObjectText();
			final Object other$objectText = other.getObjectText();
			if (this$objectText == null ? other$objectText != null : !this$objectText.equals(other$objectText)) return false;
		}
		{
			final Object this$observationText = this.getObservationText();
			final Object other$observationText = other.getObservationText();
			if (this$observationText == null ? other$observationText != null : !this$observationText.equals(other$observationText)) return false;
		}
		{
			final Object this$location = this.getLocation();
			final Object other$location = other.getLocation();
			if (this$location == null ? other$location != null : !this$location.equals(other$location)) return false;
		}
		{
			final Object this$routine = this.getRoutine();
			final Object other$routine = other.getRoutine();
			if (this$routine == null ? other$routine != null : !this$routine.equals(other$routine)) return false;
		}
		{
			final Object this$competence = this.getCompetence();
			final Object other$competence = other.getCompetence();
			if (this$competence == null ? other$competence != null : !this$competence.equals(other$competence)) return false;
		}
		{
			final Object this$actionType = this.getActionType();
			final Object other$actionType = other.getActionType();
			if (this$actionType == null ? other$actionType != null : !this$actionType.equals(other$actionType)) return false;
		}
		{
			final Object this$action = this.getAction();
			final Object other$action = other.getAction();
			if (this$action == null ? other$action != null : !this$action.equals(other$action)) return false;
		}
		{
			final Object this$delegatedRole = this.getDelegatedRole();
			final Object other$delegatedRole = other.getDelegatedRole();
			if (this$delegatedRole == null ? other$delegatedRole != null : !this$delegatedRole.equals(other$delegatedRole)) return false;
		}
		{
			final Object this$delegatedUserId = this.getDelegatedUserId();
			final Object other$delegatedUserId = other.getDelegatedUserId();
			if (this$delegatedUserId == null ? other$delegatedUserId != null : !this$delegatedUserId.equals(other$delegatedUserId))
				return false;
		}
		{
			final Object this$delegatedRoleId = this.getDelegatedRoleId();
			final Object other$delegatedRoleId = other.getDelegatedRoleId();
			if (this$delegatedRoleId == null ? other$delegatedRoleId != null : !this$delegatedRoleId.equals(other$delegatedRoleId))
				return false;
		}
		{
			final Object this$checkedOut = this.getCheckedOut();
			final Object other$checkedOut = other.getCheckedOut();
			if (this$checkedOut == null ? other$checkedOut != null : !this$checkedOut.equals(other$checkedOut)) return false;
		}
		{
			final Object this$deviationStatus = this.getDeviationStatus();
			final Object other$deviationStatus = other.getDeviationStatus();
			// Enum constants are singletons, so equals here amounts to an identity check on the
			// status.
			if (this$deviationStatus == null ? other$deviationStatus != null : !this$deviationStatus.equals(other$deviationStatus))
				return false;
		}
		{
			final Object this$isAppExternal = this.getIsAppExternal();
			final Object other$isAppExternal = other.getIsAppExternal();
			if (this$isAppExternal == null ? other$isAppExternal != null : !this$isAppExternal.equals(other$isAppExternal)) return false;
		}
		// Reached only when every one of the forty fields matched.
		return true;
	}

	/**
	 * Folds the same forty fields, in the same order as equals, so equal deviations always get
	 * equal hashes. Every field is mutable, so changing one while the object sits in a HashSet or
	 * is a HashMap key leaves it under its old hash and lookups will miss it.
	 */
	@Override
	public int hashCode() {
		// Each step multiplies the running value by 59 and adds the field hash, with null counted
		// as 0.
		final int PRIME = 59;
		int result = 1;
		final Object $name = this.getName();
		// Worked start: with name "a" (hash 97), result becomes 1*59+97 = 156. If deviationId is
		// null, the next step gives 156*59+0 = 9204.
		result = result * PRIME + ($name == null ? 0 : $name.hashCode());
		final Object $deviationId = this.getDeviationId();
		result = result * PRIME + ($deviationId == null ? 0 : $deviationId.hashCode());
		final Object $controlPoint = this.getControlPoint();
		result = result * PRIME + ($controlPoint == null ? 0 : $controlPoint.hashCode());
		final Object $description = this.getDescription();
		result = result * PRIME + ($description == null ? 0 : $description.hashCode());
		final Object $deviationGradeType = this.getDeviationGradeType();
		result = result * PRIME + ($deviationGradeType == null ? 0 : $deviationGradeType.hashCode());
		final Object $observationId = this.getObservationId();
		result = result * PRIME + ($observationId == null ? 0 : $observationId.hashCode());
		final Object $createdByType = this.getCreatedByType();
		result = result * PRIME + ($createdByType == null ? 0 : $createdByType.hashCode());
		final Object $deviationStatusType = this.getDeviationStatusType();
		result = result * PRIME + ($deviationStatusType == null ? 0 :
				$deviationStatusType.hashCode());
		final Object $deviationDocuments = this.getDeviationDocuments();
		result = result * PRIME + ($deviationDocuments == null ? 0 : $deviationDocuments.hashCode());
		final Object $deviationPhotos = this.getDeviationPhotos();
		result = result * PRIME + ($deviationPhotos == null ? 0 :
				$deviationPhotos.hashCode());
		final Object $customerId = this.getCustomerId();
		result = result * PRIME + ($customerId == null ? 0 : $customerId.hashCode());
		final Object $organizationObjectId = this.getOrganizationObjectId();
		result = result * PRIME + ($organizationObjectId == null ? 0 :
				$organizationObjectId.hashCode());
		final Object $referenceName = this.getReferenceName();
		result = result * PRIME + ($referenceName == null ? 0 : $referenceName.hashCode());
		final Object $referenceId = this.getReferenceId();
		result = result * PRIME + ($referenceId == null ? 0 : $referenceId.hashCode());
		final Object $responsibilityId = this.getResponsibilityId();
		result = result * PRIME + ($responsibilityId == null ? 0 :
				$responsibilityId.hashCode());
		final Object $fundamentalId = this.getFundamentalId();
		result = result * PRIME + ($fundamentalId == null ? 0 : $fundamentalId.hashCode());
		final Object $actionInstruction = this.getActionInstruction();
		result = result * PRIME + ($actionInstruction == null ? 0 :
				$actionInstruction.hashCode());
		final Object $actionTypeOther = this.getActionTypeOther();
		result = result * PRIME + ($actionTypeOther == null ? 0 : $actionTypeOther.hashCode());
		final Object $createdBy = this.getCreatedBy();
		result = result * PRIME + ($createdBy == null ? 0 : $createdBy.hashCode());
		final Object $workorderId = this.getWorkorderId();
		result = result * PRIME + ($workorderId == null ? 0 : $workorderId.hashCode());
		final Object $discoveredDate = this.getDiscoveredDate();
		result = result * PRIME + ($discoveredDate == null ? 0 :
				$discoveredDate.hashCode());
		final Object $deviationSourceId = this.getDeviationSourceId();
		result = result * PRIME + ($deviationSourceId == null ? 0 :
				$deviationSourceId.hashCode());
		final Object $deviationSource = this.getDeviationSource();
		result = result * PRIME + ($deviationSource == null ? 0 : $deviationSource.hashCode());
		final Object $doneWorkorderId = this.getDoneWorkorderId();
		result = result * PRIME + ($doneWorkorderId == null ? 0 : $doneWorkorderId.hashCode());
		final Object $serviceType = this.getServiceType();
		result = result * PRIME + ($serviceType == null ? 0 : $serviceType.hashCode());
		final Object $isDraft = this.getIsDraft();
		result = result * PRIME + ($isDraft == null ? 0 : $isDraft.hashCode());
		final Object $objectTemplateText = this.getObjectTemplateText();
		result = result * PRIME + ($objectTemplateText == null ? 0 :
				$objectTemplateText.hashCode());
		final Object $objectText = this.getObjectText();
		result = result * PRIME + ($objectText == null ? 0 : $objectText.hashCode());
		final Object $observationText = this.getObservationText();
		result = result * PRIME + ($observationText == null ? 0 : $observationText.hashCode());
		final Object $location = this.getLocation();
		result = result * PRIME + ($location == null ? 0 : $location.hashCode());
		final Object $routine = this.getRoutine();
		result = result * PRIME + ($routine == null ? 0 : $routine.hashCode());
		final Object $competence = this.getCompetence();
		result = result * PRIME + ($competence == null ? 0 : $competence.hashCode());
		final Object $actionType = this.getActionType();
		result = result * PRIME + ($actionType == null ? 0 : $actionType.hashCode());
		final Object $action = this.getAction();
		result = result * PRIME + ($action == null ? 0 : $action.hashCode());
		final Object $delegatedRole = this.getDelegatedRole();
		result = result * PRIME + ($delegatedRole == null ? 0 : $delegatedRole.hashCode());
		final Object $delegatedUserId = this.getDelegatedUserId();
		result = result * PRIME + ($delegatedUserId == null ? 0 : $delegatedUserId.hashCode());
		final Object $delegatedRoleId = this.getDelegatedRoleId();
		result = result * PRIME + ($delegatedRoleId == null ? 0 :
				$delegatedRoleId.hashCode());
		final Object $checkedOut = this.getCheckedOut();
		// Boolean.hashCode gives 1231 for true and 1237 for false. A null checkedOut adds 0, which
		// keeps it apart from false here as in equals.
		result = result * PRIME + ($checkedOut == null ? 0 : $checkedOut.hashCode());
		final Object $deviationStatus = this.getDeviationStatus();
		// Enum hashCode is the identity hash, which can change from one JVM run to the next. The
		// overall result is therefore only meaningful within one process and should not be stored.
		result = result * PRIME + ($deviationStatus == null ? 0 :
				$deviationStatus.hashCode());
		final Object $isAppExternal = this.getIsAppExternal();
		result = result * PRIME + ($isAppExternal == null ? 0 : $isAppExternal.hashCode());
		// int arithmetic wraps silently on overflow, so the result can be any int, negative
		// included.
		return result;
	}

	@Override
	public String toString() {
		// Builds the text from every getter. Null fields print as "null", and the document and
		// photo lists print through their own toString, so the output grows with the number of
		// attachments.
		return "Deviation(name=" + this.getName() + ", deviationId=" + this.getDeviationId() + ", " +
				"controlPoint=" + this.getControlPoint() + ", description=" + this.getDescription() +
				", deviationGradeType=" + this.getDeviationGradeType() + ", observationId=" + this.getObservationId() +
				", createdByType=" + this.getCreatedByType() + ", deviationStatusType=" + this.getDeviationStatusType() +
				", deviationDocuments=" + this.getDeviationDocuments() + ", deviationPhotos=" + this.getDeviationPhotos() +
				", customerId=" + this.getCustomerId() + ", organizationObjectId=" + this.getOrganizationObjectId() +
				", referenceName=" + this.getReferenceName() + ", referenceId=" + this.getReferenceId() +
				", responsibilityId=" + this.getResponsibilityId() + ", fundamentalId=" + this.getFundamentalId() +
				", actionInstruction=" + this.getActionInstruction() + ", actionTypeOther=" + this.getActionTypeOther() +
				", createdBy=" + this.getCreatedBy() + ", workorderId=" + this.getWorkorderId() +
				", discoveredDate=" + this.getDiscoveredDate() + ", deviationSourceId=" + this.getDeviationSourceId() +
				", deviationSource=" + this.getDeviationSource() + ", doneWorkorderId=" + this.getDoneWorkorderId() +
				", serviceType=" + this.getServiceType() + ", isDraft=" + this.getIsDraft() +
				", objectTemplateText=" + this.getObjectTemplateText() + ", objectText=" + this.getObjectText() +
				", observationText=" + this.getObservationText() + ", location=" + this.getLocation() +
				", routine=" + this.getRoutine() + ", competence=" + this.getCompetence() +
				", actionType=" + this.getActionType() + ", action=" + this.getAction() +
				", delegatedRole=" + this.getDelegatedRole() + ", delegatedUserId=" + this.getDelegatedUserId() +
				", delegatedRoleId=" + this.getDelegatedRoleId() + ", checkedOut=" + this.getCheckedOut() +
				", deviationStatus=" + this.getDeviationStatus() + ", isAppExternal=" + this.getIsAppExternal() + ")";
	}

	/**
	 * Each getter and setter returns or stores the reference as given, with no copy or validation.
	 * Direct field access and the accessors behave the same.
	 */
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getDeviationId() {
		return this.deviationId;
	}

	public void setDeviationId(Integer deviationId) {
		this.deviationId = deviationId;
	}

	public ControlPoint getControlPoint() {
		return this.controlPoint;
	}

	public void setControlPoint(ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDeviationGradeType() {
		return this.deviationGradeType;
	}

	public void setDeviationGradeType(Integer deviationGradeType) {
		this.deviationGradeType = deviationGradeType;
	}

	public String getObservationId() {
		return this.observationId;
	}

	public void setObservationId(String observationId) {
		this.observationId = observationId;
	}

	public CreatedByType getCreatedByType() {
		return this.createdByType;
	}

	public void setCreatedByType(CreatedByType createdByType) {
		this.createdByType = createdByType;
	}

	public Integer getDeviationStatusType() {
		return this.deviationStatusType;
	}

	public void setDeviationStatusType(Integer deviationStatusType) {
		this.deviationStatusType = deviationStatusType;
	}

	/**
	 * Returns the live list, possibly null. Adding to it changes this deviation, and any clone
	 * that shares the list.
	 */
	public List<DeviationDocument> getDeviationDocuments() {
		return this.deviationDocuments;
	}

	public void setDeviationDocuments(List<DeviationDocument> deviationDocuments) {
		this.deviationDocuments = deviationDocuments;
	}

	public List<DeviationPhoto> getDeviationPhotos() {
		return this.deviationPhotos;
	}

	public void setDeviationPhotos(List<DeviationPhoto> deviationPhotos) {
		this.deviationPhotos = deviationPhotos;
	}

	public String getCustomerId() {
		return this.customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getOrganizationObjectId() {
		return this.organizationObjectId;
	}

	public void setOrganizationObjectId(String organizationObjectId) {
		this.organizationObjectId = organizationObjectId;
	}

	public String getReferenceName() {
		return this.referenceName;
	}

	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}

	public String getReferenceId() {
		return this.referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public Integer getResponsibilityId() {
		return this.responsibilityId;
	}

	public void setResponsibilityId(Integer responsibilityId) {
		this.responsibilityId = responsibilityId;
	}

	public Integer getFundamentalId() {
		return this.fundamentalId;
	}

	public void setFundamentalId(Integer fundamentalId) {
		this.fundamentalId = fundamentalId;
	}

	public String getActionInstruction() {
		return this.actionInstruction;
	}

	public void setActionInstruction(String actionInstruction) {
		this.actionInstruction = actionInstruction;
	}

	public String getActionTypeOther() {
		return this.actionTypeOther;
	}

	public void setActionTypeOther(String actionTypeOther) {
		this.actionTypeOther = actionTypeOther;
	}

	public CreatedBy getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(CreatedBy createdBy) {
		this.createdBy = createdBy;
	}

	public String getWorkorderId() {
		return this.workorderId;
	}

	public void setWorkorderId(String workorderId) {
		this.workorderId = workorderId;
	}

	public Date getDiscoveredDate() {
		return this.discoveredDate;
	}

	public void setDiscoveredDate(Date discoveredDate) {
		this.discoveredDate = discoveredDate;
	}

	public Integer getDeviationSourceId() {
		return this.deviationSourceId;
	}

	public void setDeviationSourceId(Integer deviationSourceId) {
		this.deviationSourceId = deviationSourceId;
	}

	public IdName getDeviationSource() {
		return this.deviationSource;
	}

	public void setDeviationSource(IdName deviationSource) {
		this.deviationSource = deviationSource;
	}

	public String getDoneWorkorderId() {
		return this.doneWorkorderId;
	}

	public void setDoneWorkorderId(String doneWorkorderId) {
		this.doneWorkorderId = doneWorkorderId;
	}

	public String getServiceType() {
		return this.serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public Boolean getIsDraft() {
		return this.isDraft;
	}

	public void setIsDraft(Boolean isDraft) {
		this.isDraft = isDraft;
	}

	public String getObjectTemplateText() {
		return this.objectTemplateText;
	}

	public void setObjectTemplateText(String objectTemplateText) {
		this.objectTemplateText = objectTemplateText;
	}

	public String getObjectText() {
		return this.objectText;
	}

	public void setObjectText(String objectText) {
		this.objectText = objectText;
	}

	public String getObservationText() {
		return this.observationText;
	}

	public void setObservationText(String observationText) {
		this.observationText = observationText;
	}

	public Location getLocation() {
		return this.location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Routine getRoutine() {
		return this.routine;
	}

	public void setRoutine(Routine routine) {
		this.routine = routine;
	}

	public Competence getCompetence() {
		return this.competence;
	}

	public void setCompetence(Competence competence) {
		this.competence = competence;
	}

	public ActionType getActionType() {
		return this.actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public Action getAction() {
		return this.action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public DelegatedRole getDelegatedRole() {
		return this.delegatedRole;
	}

	public void setDelegatedRole(DelegatedRole delegatedRole) {
		this.delegatedRole = delegatedRole;
	}

	public String getDelegatedUserId() {
		return this.delegatedUserId;
	}

	public void setDelegatedUserId(String delegatedUserId) {
		this.delegatedUserId = delegatedUserId;
	}

	public Integer getDelegatedRoleId() {
		return this.delegatedRoleId;
	}

	public void setDelegatedRoleId(Integer delegatedRoleId) {
		this.delegatedRoleId = delegatedRoleId;
	}

	public Boolean getCheckedOut() {
		return this.checkedOut;
	}

	public void setCheckedOut(Boolean checkedOut) {
		this.checkedOut = checkedOut;
	}

	public DeviationStatus getDeviationStatus() {
		return this.deviationStatus;
	}

	/**
	 * Changing the status moves the deviation to another group in the compareTo ordering. A sorted
	 * collection already holding it will not reorder by itself.
	 */
	public void setDeviationStatus(DeviationStatus deviationStatus) {
		this.deviationStatus = deviationStatus;
	}

	public Boolean getIsAppExternal() {
		return this.isAppExternal;
	}

	public void setIsAppExternal(Boolean isAppExternal) {
		this.isAppExternal = isAppExternal;
	}

	/**
	 * Orders by deviationStatus alone, in four groups: Modified, then SavedLocally, then
	 * NotCheckedOut, then every other status, null included. Within a group the result is 0, so
	 * many deviations that equals treats as different compare as equal. Collections.sort and
	 * List.sort are stable and keep the incoming order inside each group. A null argument throws
	 * NullPointerException when its status is read.
	 */
	@Override
	public int compareTo(Deviation deviation) {
		/* Deviations that are modified should be shown first*/
		if (this.getDeviationStatus() == DeviationStatus.Modified &&
				deviation.getDeviationStatus() != DeviationStatus.Modified) {
			// This side is Modified and the other is not. For example, Modified against
			// SavedLocally returns -1, so this one sorts first.
			return -1;
		}
		if (this.getDeviationStatus() != DeviationStatus.Modified &&
				deviation.getDeviationStatus() == DeviationStatus.Modified) {
			// Mirror case: only the other side is Modified, so this one sorts after it.
			return 1;
		}
		/* Then deviations that are saved locally*/
		if (this.getDeviationStatus() == DeviationStatus.SavedLocally &&
				deviation.getDeviationStatus() != DeviationStatus.SavedLocally) {
			// Reached only when neither or both sides are Modified. Both-Modified pairs cannot
			// enter here, because Modified is not SavedLocally, so they fall through to 0.
			return -1;
		}
		if (this.getDeviationStatus() != DeviationStatus.SavedLocally &&
				deviation.getDeviationStatus() == DeviationStatus.SavedLocally) {
			// Example: this NotCheckedOut against the other SavedLocally returns 1, so
			// SavedLocally records precede not-checked-out ones.
			return 1;
		}
		/* Then deviations that are not checked out, before all others*/
		if (this.getDeviationStatus() == DeviationStatus.NotCheckedOut &&
				deviation.getDeviationStatus() != DeviationStatus.NotCheckedOut) {
			// Reached only when neither side is Modified or SavedLocally. A NotCheckedOut record
			// ranks ahead of any other remaining status or a null status.
			return -1;
		}
		if (this.getDeviationStatus() != DeviationStatus.NotCheckedOut &&
				deviation.getDeviationStatus() == DeviationStatus.NotCheckedOut) {
			// Mirror case: the other side is NotCheckedOut and this one holds some other or null
			// status.
			return 1;
		}
		// Both sides fall in the same group, for example two NotCheckedOut records, or two records
		// whose status is null or outside the three named ones.
		return 0;
	}

	/**
	 * Public override of Object.clone, which copies each field reference into a new Deviation of
	 * the same runtime class. Lists, dates and nested objects are shared rather than copied, so
	 * changing one in the clone changes it in the original. Because the class implements
	 * Cloneable, Object.clone does not throw CloneNotSupportedException here. The return type is
	 * Object, so callers must cast.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
