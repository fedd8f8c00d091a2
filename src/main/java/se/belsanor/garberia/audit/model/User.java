/*
 * Data holder for a user; unlike roles, the id is text.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class User {

    public String id;
    public String name;
}
