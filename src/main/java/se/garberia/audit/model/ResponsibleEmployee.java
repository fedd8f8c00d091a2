/*
 * Identifies a responsible employee by user id, user name, first and last name.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class ResponsibleEmployee {
	
	public String userId;
	public String userName;
	public String firstName;
	public String lastName;

}
