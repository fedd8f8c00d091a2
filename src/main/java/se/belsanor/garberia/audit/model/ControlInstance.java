/*
 * Holds one control within a checking record as a mutable bean: ids tying it to its record, group
 * and point, nested lists, validation settings, and the reading and deviation captured for it.
 * Lombok generates accessors, equals, hashCode and toString, and instances sort by ordinal.
 */
package se.belsanor.garberia.audit.model;

import java.util.List;

import lombok.Data;
import se.belsanor.garberia.audit.enums.ControlInstanceType;
import se.belsanor.garberia.audit.enums.DeviationGradeType;
import se.belsanor.garberia.audit.enums.ValidationRuleType;
import se.belsanor.garberia.audit.enums.ValidationUnitType;
import se.belsanor.garberia.audit.enums.ValidationValueType;

@Data
public class ControlInstance implements Comparable<ControlInstance>{

    public Integer id;
    public String name;
    public Integer checkingRecordInstanceId;
    public Integer controlGroupInstanceId;
    public Integer controlPointInstanceId;
    public ControlInstanceType controlInstanceType;
    /**
     * These lists start as null, not empty, so callers must check before iterating.
     */
    public List<ControlGroupInstance> controlGroupInstances = null;
    public List<ControlPointInstance> controlPointInstances = null;
    public List<ControlGroupLanguage> controlGroupLanguages = null;
    public List<ControlPointLanguage> controlPointLanguages = null;
    public List<ControlPointDocument> controlPointDocuments = null;
    public List<Product> products = null;
    public ValidationRuleType validationRuleType;
    public ValidationUnitType validationUnitType;
    public Double validationMin;
    public Integer validationmax;
    public String organizationObjectId;
    public String locationName;
    public Integer controlPointId;
    public Integer locationId;
    public Integer productId;
    public IdName product;
    public Integer routineId;
    public String customerId;
    public Deviation deviation;
    public String reason;
    public Integer competenceId;
    public Integer ordinal;
    public List<ActionType> actionTypes = null;
    public DeviationGradeType suggestedDeviationGradeType;
    public ValidationValueType validationValueType;
    public Integer locationOrdinal;
    public Integer controlPointTemplateId;
    public String comments;
    public Double readingValue;

    /**
     * With this method present, Lombok skips generating its own canEqual, and the generated equals
     * calls it so the other object must be a ControlInstance.
     */
    public boolean canEqual(Object o) {
        return o instanceof ControlInstance;
    }

    @Override
    public int compareTo(ControlInstance o) {
        // Ordering uses ordinal alone, so ordinals 2 and 5 give a negative result; a null ordinal
        // on either side throws NullPointerException.
        return this.getOrdinal().compareTo(o.getOrdinal());
    }
}
