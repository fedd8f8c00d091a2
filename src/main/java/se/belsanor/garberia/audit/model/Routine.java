/*
 * Routine id and name, private, read through Lombok-generated getters and setters.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class Routine {

    private Integer id;
    private String name;
}
