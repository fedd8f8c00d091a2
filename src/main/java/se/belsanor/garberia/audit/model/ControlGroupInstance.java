package se.belsanor.garberia.audit.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import se.belsanor.garberia.audit.enums.ControlInstanceType;

@Data
@EqualsAndHashCode(callSuper = true)
public class ControlGroupInstance extends ControlInstance {

    /**
     * Fixes the instance type to GROUP for every instance built through this constructor.
     */
    public ControlGroupInstance () {
        this.controlInstanceType = ControlInstanceType.GROUP;
    }

    /**
     * Keeps Lombok's generated equals from narrowing ControlInstance's public canEqual, and limits
     * equality to ControlGroupInstance objects.
     */
    public boolean canEqual(Object o) {
        return o instanceof ControlGroupInstance;
    }
}
