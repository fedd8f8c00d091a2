package se.garberia.audit.model;

import lombok.Data;

/**
 * IdName - common id/name pair
 */
@Data
public class IdName {

    /**
     * Private fields, so access goes only through the Lombok-generated getters and setters.
     */
    private Integer id;

    private String name;
}
