package se.belsanor.garberia.audit.model;

import lombok.Data;
import se.belsanor.garberia.audit.enums.ControlInstanceType;

@Data
public class ControlGroupInstance extends ControlInstance {

    /**
     * Fixes the instance type to GROUP for every instance built through this constructor.
     */
    public ControlGroupInstance () {
        this.controlInstanceType = ControlInstanceType.GROUP;
    }
}
