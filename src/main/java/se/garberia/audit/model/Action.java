/*
 * Carries one audit action's fields. Lombok @Data generates accessors, equals, hashCode and
 * toString over all eleven fields.
 */
package se.garberia.audit.model;

import java.util.Date;

import lombok.Data;

@Data
public class Action {
    public ResponsibleRole responsibleRole;
    public ResponsibleEmployee responsibleEmployee;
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
     * Lombok's generated equals checks this, so equality holds only between Action instances.
     */
    public boolean canEqual(Object o) {
        return o instanceof Action;
    }
}
