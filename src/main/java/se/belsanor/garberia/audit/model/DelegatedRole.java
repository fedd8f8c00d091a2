/*
 * Holds a delegated role's numeric id and name, with Lombok-generated accessors.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class DelegatedRole {
    public Integer id;
    public String name;
}
