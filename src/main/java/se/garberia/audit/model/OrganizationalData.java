/*
 * Holds five reference lists together, with Lombok's @Data supplying accessors.
 */
package se.garberia.audit.model;

import java.util.List;

import lombok.Data;

@Data
public class OrganizationalData {

	/**
	 * Every list starts as null rather than empty, so readers must null-check.
	 */
	public List<DeviationSource> deviationSources = null;
	public List<Competence> competences = null;
	public List<Location> locations = null;
	public List<Role> roles = null;
	public List<User> users = null;
}
