/*
 * A ControlInstance whose constructor sets its type to GROUP; Lombok equality includes inherited
 * fields, and canEqual limits matches to group instances.
 */
package se.garberia.audit.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import se.garberia.audit.enums.ControlInstanceType;

@Data
@EqualsAndHashCode(callSuper = true)
public class ControlGroupInstance extends ControlInstance {
    public ControlGroupInstance() {
        controlInstanceType = ControlInstanceType.GROUP;
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ControlGroupInstance;
    }
}
