/*
 * Holds an action type made of two integer ids, a name and a list of ValueLanguage entries, and
 * gives it value-based equality, hashing and a text form built from those four fields read through
 * the getters.
 */
package se.belsanor.garberia.audit.model;

import java.util.List;

public class ActionType {
  public Integer id;

  public String name;

  public Integer actionTypeId;

  /**
   * This starts as null rather than an empty list, so callers must handle null, and equals treats
   * a null list and an empty list as different.
   */
  public List<ValueLanguage> valueLanguages = null;

  public boolean canEqual(Object o) {
    return o instanceof ActionType;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ActionType)) {
      return false;
    }
    ActionType other = (ActionType) o;
    if (!other.canEqual(this)) {
      return false;
    }
    Integer thisId = getId();
    Integer otherId = other.getId();
    if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
      return false;
    }
    String thisName = getName();
    String otherName = other.getName();
    if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
      return false;
    }
    Integer thisActionTypeId = getActionTypeId();
    Integer otherActionTypeId = other.getActionTypeId();
    if (thisActionTypeId == null ? otherActionTypeId != null : !thisActionTypeId.equals(otherActionTypeId)) {
      return false;
    }
    List<ValueLanguage> thisValueLanguages = getValueLanguages();
    List<ValueLanguage> otherValueLanguages = other.getValueLanguages();
    // List equality compares elements pairwise in order, so the same entries in a different order
    // make two action types unequal.
    if (thisValueLanguages == null ? otherValueLanguages != null : !thisValueLanguages.equals(otherValueLanguages)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // With all four fields null the hash is 1 multiplied by 59 four times, which is 12117361. Each
    // non-null field adds its own hash at its step, so the list's contribution also depends on
    // element order.
    int result = 1;
    Integer id = getId();
    result = result * 59 + (id == null ? 0 : id.hashCode());
    String name = getName();
    result = result * 59 + (name == null ? 0 : name.hashCode());
    Integer actionTypeId = getActionTypeId();
    result = result * 59 + (actionTypeId == null ? 0 : actionTypeId.hashCode());
    List<ValueLanguage> valueLanguages = getValueLanguages();
    result = result * 59 + (valueLanguages == null ? 0 : valueLanguages.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "ActionType(id=" + getId() + ", name=" + getName() + ", actionTypeId=" + getActionTypeId()
        + ", valueLanguages=" + getValueLanguages() + ")";
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getActionTypeId() {
    return actionTypeId;
  }

  public void setActionTypeId(Integer actionTypeId) {
    this.actionTypeId = actionTypeId;
  }

  public List<ValueLanguage> getValueLanguages() {
    return valueLanguages;
  }

  public void setValueLanguages(List<ValueLanguage> valueLanguages) {
    this.valueLanguages = valueLanguages;
  }

}
