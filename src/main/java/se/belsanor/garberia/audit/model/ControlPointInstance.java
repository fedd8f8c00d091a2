package se.belsanor.garberia.audit.model;

import lombok.Data;
import se.belsanor.garberia.audit.enums.ControlInstanceType;

@Data
public class ControlPointInstance extends ControlInstance {

    /**
     * Fixes the type to POINT at construction; setting it later would change that tag.
     */
    public ControlPointInstance() {
        this.controlInstanceType = ControlInstanceType.POINT;
    }
}
