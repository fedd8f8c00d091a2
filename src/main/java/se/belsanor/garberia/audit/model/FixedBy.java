/*
 * Holds a user's id, user name, first and last name, with Lombok-generated accessors.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class FixedBy {

    public String userId;
    public String userName;
    public String firstName;
    public String lastName;

}
