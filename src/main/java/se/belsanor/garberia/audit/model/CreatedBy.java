/*
 * Identifies the user who created something by user id, user name, first and last name.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class CreatedBy {
    public String userId;
    public String userName;
    public String firstName;
    public String lastName;
}
