/*
 * Lombok data holder pairing a delegated role's integer id with its name.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class DelegatedRole {
	public Integer id;
	public String name;
}
