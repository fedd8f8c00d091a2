package se.garberia.audit.model;

import lombok.Data;

/**
 * Bean class to hold gson mapped list item which holds the routine details
 */
@Data
public class Routine {
    /**
     * Gson fills these private fields by reflection; callers use the Lombok accessors.
     */
    private Integer id;
    private String name;
}
