/*
 * Data holder for a role: numeric id and its name.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class Role {

    public Integer id;
    public String name;
}
