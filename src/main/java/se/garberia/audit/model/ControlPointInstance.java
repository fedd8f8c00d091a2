/*
 * A control instance whose constructor sets the inherited type to POINT; Lombok equality also
 * compares the superclass fields.
 */
package se.garberia.audit.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import se.garberia.audit.enums.ControlInstanceType;

@Data
@EqualsAndHashCode(callSuper = true)
public class ControlPointInstance extends ControlInstance {
	public ControlPointInstance() {
		controlInstanceType = ControlInstanceType.POINT;
	}

	/**
	 * Limits equality to other point instances.
	 */
	public boolean canEqual(Object o) {
		return o instanceof ControlPointInstance;
	}
}
