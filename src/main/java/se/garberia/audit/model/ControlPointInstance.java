package se.garberia.audit.model;

import lombok.Data;
import se.garberia.audit.enums.ControlInstanceType;

@Data
public class ControlPointInstance extends ControlInstance {
	public ControlPointInstance() {
		// Every point instance starts typed as POINT; a location instance uses LOCATION.
		controlInstanceType = ControlInstanceType.POINT;
	}

	public boolean canEqual(Object o) {
		return o instanceof ControlPointInstance;
	}
}
