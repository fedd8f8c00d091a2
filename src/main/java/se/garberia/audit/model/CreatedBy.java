/*
 * Lombok data holder identifying a user by id, user name and full name.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class CreatedBy {
	public String userId;
	public String userName;
	public String firstName;
	public String lastName;
}
