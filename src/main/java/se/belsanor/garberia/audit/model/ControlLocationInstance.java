package se.belsanor.garberia.audit.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import se.belsanor.garberia.audit.enums.ControlInstanceType;

@Data
@EqualsAndHashCode(callSuper = true)
public class ControlLocationInstance extends ControlInstance {

    /**
     * Every instance built this way is tagged LOCATION, so callers never need to set the type.
     */
    public ControlLocationInstance() {
        this.controlInstanceType = ControlInstanceType.LOCATION;
    }

    /**
     * Keeps Lombok's generated equals from narrowing ControlInstance's public canEqual, and limits
     * equality to ControlLocationInstance objects.
     */
    public boolean canEqual(Object o) {
        return o instanceof ControlLocationInstance;
    }
}
