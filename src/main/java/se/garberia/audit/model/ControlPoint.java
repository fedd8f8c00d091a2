/*
 * Lombok data holder pairing a control point's integer id with its name.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class ControlPoint {
	public Integer id;
	public String name;
}
