/*
 * Models an organization unit as a tree node: it records its parent's id and its customer, holds
 * child units and organization objects in lists, and carries index and level integers. Equality
 * and hashing cover every field, including both lists, so they walk the whole subtree beneath a
 * unit.
 */
package se.belsanor.garberia.audit.model;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class OrganizationUnit {
    public String id;
    public String parentId;
    public String customerId;
    public String name;
    public String created;
    /**
     * Each child's equals and hashCode recurse into that child's own children, so their cost grows
     * with the size of the subtree.
     */
    public List<OrganizationUnit> organizationUnits;
    public List<OrganizationObject> organizationObjects;
    public Integer index;
    public Integer level;

    public boolean canEqual(Object o) {
        return o instanceof OrganizationUnit;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OrganizationUnit)) return false;
        OrganizationUnit other = (OrganizationUnit) o;
        if (!other.canEqual(this)) return false;
        // Two units with the same id still differ if any child unit or object differs, or sits at
        // another position in its list.
        return Objects.equals(getId(), other.getId())
                && Objects.equals(getParentId(), other.getParentId())
                && Objects.equals(getCustomerId(), other.getCustomerId())
                && Objects.equals(getName(), other.getName())
                && Objects.equals(getCreated(), other.getCreated())
                && Objects.equals(getOrganizationUnits(), other.getOrganizationUnits())
                && Objects.equals(getOrganizationObjects(), other.getOrganizationObjects())
                && Objects.equals(getIndex(), other.getIndex())
                && Objects.equals(getLevel(), other.getLevel());
    }

    // Null fields hash as 0
    @Override
    public int hashCode() {
        // Uses the same 59-multiplier scheme as the other model classes. The Integer index and
        // level hash to their int value, so level 2 adds 2 at its step.
        int result = 1;
        result = result * 59 + Objects.hashCode(getId());
        result = result * 59 + Objects.hashCode(getParentId());
        result = result * 59 + Objects.hashCode(getCustomerId());
        result = result * 59 + Objects.hashCode(getName());
        result = result * 59 + Objects.hashCode(getCreated());
        result = result * 59 + Objects.hashCode(getOrganizationUnits());
        result = result * 59 + Objects.hashCode(getOrganizationObjects());
        result = result * 59 + Objects.hashCode(getIndex());
        result = result * 59 + Objects.hashCode(getLevel());
        return result;
    }

}
