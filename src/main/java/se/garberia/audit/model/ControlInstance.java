/*
 * Holds one control instance as a mutable bean: Lombok's @Data generates accessors, equals,
 * hashCode and toString from the fields, and instances sort by ordinal.
 */
package se.garberia.audit.model;

import java.util.List;

import lombok.Data;
import se.garberia.audit.enums.ControlInstanceType;
import se.garberia.audit.enums.DeviationGradeType;
import se.garberia.audit.enums.ValidationRuleType;
import se.garberia.audit.enums.ValidationUnitType;
import se.garberia.audit.enums.ValidationValueType;

@Data
public class ControlInstance implements Comparable<ControlInstance> {
    public Integer id;
    public String name;
    public Integer checkingRecordInstanceId;
    public Integer controlGroupInstanceId;
    public Integer controlPointInstanceId;
    public ControlInstanceType controlInstanceType;
    /**
     * These lists start as null rather than empty, so callers must check for null before iterating
     * until something assigns them.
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
     * Lombok's generated equals calls this on the other object, so equality requires both sides to
     * accept each other as ControlInstance.
     */
    public boolean canEqual(Object o) {
        return o instanceof ControlInstance;
    }

    @Override
    public int compareTo(ControlInstance o) {
        // Orders by ordinal alone, ascending: ordinal 2 against 5 gives a negative result, so it
        // sorts first. Both ordinals must be non-null, or a NullPointerException is thrown.
        return getOrdinal().compareTo(o.getOrdinal());
    }
}
