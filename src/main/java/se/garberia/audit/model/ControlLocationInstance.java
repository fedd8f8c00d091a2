/*
 * A control instance whose constructor sets the inherited type to LOCATION; Lombok equality also
 * compares the superclass fields.
 */
package se.garberia.audit.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import se.garberia.audit.enums.ControlInstanceType;

@Data
@EqualsAndHashCode(callSuper = true)
public class ControlLocationInstance extends ControlInstance  {
	public ControlLocationInstance() {
		controlInstanceType = ControlInstanceType.LOCATION;
	}

	/**
	 * Limits equality to other location instances.
	 */
	public boolean canEqual(Object o) {
		return o instanceof ControlLocationInstance;
	}
}
