/*
 * Holds a control point's numeric id and name, with Lombok-generated accessors.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class ControlPoint {
    public Integer id;
    public String name;
}
