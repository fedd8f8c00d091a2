/*
 * Holds the data of one action as a mutable bean whose eleven fields are public and can also be
 * reached through getter and setter pairs. Equality, hashing and the text form all read the fields
 * through the getters, in the same fixed order, so all three work on the same eleven values. Two
 * instances are equal only when each field pair is equal or both are null. The canEqual hook lets
 * a subclass refuse equality with a plain Action.
 */
package se.belsanor.garberia.audit.model;

import java.util.Date;

public class Action {
  /**
   * The fields are public, so code can assign them directly and skip the setters; the setters add
   * no checks, so both paths leave the object in the same state.
   */
  public ResponsibleRole responsibleRole;

  public ResponsibleEmployee responsibleEmployee;

  /**
   * Each Date is stored by reference: the setter keeps the caller's instance and the getter
   * returns it, so a change made to that Date elsewhere shows up here and in equals and hashCode.
   */
  public Date reminderDate;

  public Date doneByDate;

  public String instructions;

  public Integer estimatedCost;

  public String created;

  public String modified;

  public Date fixedDate;

  public FixedBy fixedBy;

  public String actionReason;

  /**
   * Called on the other object in equals, which keeps equality symmetric; a subclass that
   * overrides this to check for its own type stops a plain Action from reporting itself equal to
   * that subclass.
   */
  public boolean canEqual(Object o) {
    return o instanceof Action;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof Action)) {
      return false;
    }
    Action other = (Action) o;
    // This asks the other object rather than this one, which is the step that lets a subclass's
    // stricter canEqual take effect when a plain Action is on the left.
    if (!other.canEqual(this)) {
      return false;
    }
    ResponsibleRole thisResponsibleRole = getResponsibleRole();
    ResponsibleRole otherResponsibleRole = other.getResponsibleRole();
    // Each field test treats two nulls as equal and a null against a non-null as unequal, and
    // calls equals only on a value known not to be null.
    if (thisResponsibleRole == null ? otherResponsibleRole != null : !thisResponsibleRole.equals(otherResponsibleRole)) {
      return false;
    }
    ResponsibleEmployee thisResponsibleEmployee = getResponsibleEmployee();
    ResponsibleEmployee otherResponsibleEmployee = other.getResponsibleEmployee();
    if (thisResponsibleEmployee == null ? otherResponsibleEmployee != null
        : !thisResponsibleEmployee.equals(otherResponsibleEmployee)) {
      return false;
    }
    // Date equality compares the millisecond instants, so two dates that print the same but differ
    // in milliseconds are unequal.
    Date thisReminderDate = getReminderDate();
    Date otherReminderDate = other.getReminderDate();
    if (thisReminderDate == null ? otherReminderDate != null : !thisReminderDate.equals(otherReminderDate)) {
      return false;
    }
    Date thisDoneByDate = getDoneByDate();
    Date otherDoneByDate = other.getDoneByDate();
    if (thisDoneByDate == null ? otherDoneByDate != null : !thisDoneByDate.equals(otherDoneByDate)) {
      return false;
    }
    String thisInstructions = getInstructions();
    String otherInstructions = other.getInstructions();
    if (thisInstructions == null ? otherInstructions != null : !thisInstructions.equals(otherInstructions)) {
      return false;
    }
    // Using equals rather than == matters for Integer, because equal costs outside the small
    // cached range are distinct objects and would fail an identity check.
    Integer thisEstimatedCost = getEstimatedCost();
    Integer otherEstimatedCost = other.getEstimatedCost();
    if (thisEstimatedCost == null ? otherEstimatedCost != null : !thisEstimatedCost.equals(otherEstimatedCost)) {
      return false;
    }
    // The created and modified values are plain strings compared character by character, with no
    // parsing as dates.
    String thisCreated = getCreated();
    String otherCreated = other.getCreated();
    if (thisCreated == null ? otherCreated != null : !thisCreated.equals(otherCreated)) {
      return false;
    }
    String thisModified = getModified();
    String otherModified = other.getModified();
    if (thisModified == null ? otherModified != null : !thisModified.equals(otherModified)) {
      return false;
    }
    Date thisFixedDate = getFixedDate();
    Date otherFixedDate = other.getFixedDate();
    if (thisFixedDate == null ? otherFixedDate != null : !thisFixedDate.equals(otherFixedDate)) {
      return false;
    }
    FixedBy thisFixedBy = getFixedBy();
    FixedBy otherFixedBy = other.getFixedBy();
    if (thisFixedBy == null ? otherFixedBy != null : !thisFixedBy.equals(otherFixedBy)) {
      return false;
    }
    String thisActionReason = getActionReason();
    String otherActionReason = other.getActionReason();
    if (thisActionReason == null ? otherActionReason != null : !thisActionReason.equals(otherActionReason)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and folds each field in as result times 59 plus the field's hash, with a null
    // counting as 0, so it reads exactly the fields equals compares. With every field null the
    // result is 59 to the eleventh power, which exceeds the int range and wraps around as Java int
    // arithmetic does.
    int result = 1;
    ResponsibleRole responsibleRole = getResponsibleRole();
    result = result * 59 + (responsibleRole == null ? 0 : responsibleRole.hashCode());
    ResponsibleEmployee responsibleEmployee = getResponsibleEmployee();
    result = result * 59 + (responsibleEmployee == null ? 0 : responsibleEmployee.hashCode());
    Date reminderDate = getReminderDate();
    result = result * 59 + (reminderDate == null ? 0 : reminderDate.hashCode());
    Date doneByDate = getDoneByDate();
    result = result * 59 + (doneByDate == null ? 0 : doneByDate.hashCode());
    String instructions = getInstructions();
    result = result * 59 + (instructions == null ? 0 : instructions.hashCode());
    Integer estimatedCost = getEstimatedCost();
    result = result * 59 + (estimatedCost == null ? 0 : estimatedCost.hashCode());
    String created = getCreated();
    result = result * 59 + (created == null ? 0 : created.hashCode());
    String modified = getModified();
    result = result * 59 + (modified == null ? 0 : modified.hashCode());
    Date fixedDate = getFixedDate();
    result = result * 59 + (fixedDate == null ? 0 : fixedDate.hashCode());
    FixedBy fixedBy = getFixedBy();
    result = result * 59 + (fixedBy == null ? 0 : fixedBy.hashCode());
    String actionReason = getActionReason();
    result = result * 59 + (actionReason == null ? 0 : actionReason.hashCode());
    return result;
  }

  @Override
  public String toString() {
    // Null fields appear as the word null, and nested values print through their own toString; the
    // Date text depends on the default time zone.
    return "Action(responsibleRole=" + getResponsibleRole() + ", responsibleEmployee=" + getResponsibleEmployee()
        + ", reminderDate=" + getReminderDate() + ", doneByDate=" + getDoneByDate() + ", instructions="
        + getInstructions() + ", estimatedCost=" + getEstimatedCost() + ", created=" + getCreated()
        + ", modified=" + getModified() + ", fixedDate=" + getFixedDate() + ", fixedBy=" + getFixedBy()
        + ", actionReason=" + getActionReason() + ")";
  }

  public ResponsibleRole getResponsibleRole() {
    return responsibleRole;
  }

  public void setResponsibleRole(ResponsibleRole responsibleRole) {
    this.responsibleRole = responsibleRole;
  }

  public ResponsibleEmployee getResponsibleEmployee() {
    return responsibleEmployee;
  }

  public void setResponsibleEmployee(ResponsibleEmployee responsibleEmployee) {
    this.responsibleEmployee = responsibleEmployee;
  }

  public Date getReminderDate() {
    return reminderDate;
  }

  public void setReminderDate(Date reminderDate) {
    this.reminderDate = reminderDate;
  }

  public Date getDoneByDate() {
    return doneByDate;
  }

  public void setDoneByDate(Date doneByDate) {
    this.doneByDate = doneByDate;
  }

  public String getInstructions() {
    return instructions;
  }

  public void setInstructions(String instructions) {
    this.instructions = instructions;
  }

  public Integer getEstimatedCost() {
    return estimatedCost;
  }

  public void setEstimatedCost(Integer estimatedCost) {
    this.estimatedCost = estimatedCost;
  }

  public String getCreated() {
    return created;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  public String getModified() {
    return modified;
  }

  public void setModified(String modified) {
    this.modified = modified;
  }

  public Date getFixedDate() {
    return fixedDate;
  }

  public void setFixedDate(Date fixedDate) {
    this.fixedDate = fixedDate;
  }

  public FixedBy getFixedBy() {
    return fixedBy;
  }

  public void setFixedBy(FixedBy fixedBy) {
    this.fixedBy = fixedBy;
  }

  public String getActionReason() {
    return actionReason;
  }

  public void setActionReason(String actionReason) {
    this.actionReason = actionReason;
  }

}
