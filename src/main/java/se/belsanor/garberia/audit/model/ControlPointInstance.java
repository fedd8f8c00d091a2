package se.belsanor.garberia.audit.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import se.belsanor.garberia.audit.enums.ControlInstanceType;

@Data
@EqualsAndHashCode(callSuper = true)
public class ControlPointInstance extends ControlInstance {

    /**
     * Fixes the type to POINT at construction; setting it later would change that tag.
     */
    public ControlPointInstance() {
        this.controlInstanceType = ControlInstanceType.POINT;
    }

    /**
     * Keeps Lombok's generated equals from narrowing ControlInstance's public canEqual, and limits
     * equality to ControlPointInstance objects.
     */
    public boolean canEqual(Object o) {
        return o instanceof ControlPointInstance;
    }
}
