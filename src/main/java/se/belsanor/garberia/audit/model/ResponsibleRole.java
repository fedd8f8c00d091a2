/*
 * Data holder for a responsible role: numeric id and name.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class ResponsibleRole {

    public Integer id;
    public String name;
}
