/*
 * User identity and name fields, with Lombok-generated accessors, equals and toString.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class FixedBy {

    public String userId;
    public String userName;
    public String firstName;
    public String lastName;
}
