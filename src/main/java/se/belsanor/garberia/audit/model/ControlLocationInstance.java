package se.belsanor.garberia.audit.model;

import lombok.Data;
import se.belsanor.garberia.audit.enums.ControlInstanceType;

@Data
public class ControlLocationInstance extends ControlInstance {

    /**
     * Every instance built this way is tagged LOCATION, so callers never need to set the type.
     */
    public ControlLocationInstance() {
        this.controlInstanceType = ControlInstanceType.LOCATION;
    }
}
