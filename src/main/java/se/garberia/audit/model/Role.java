package se.garberia.audit.model;

import lombok.Data;

/**
 * Bean class to hold gson mapped list item which holds the role details
 */
@Data
public class Role {
    /**
     * Boxed Integer, so an id missing from the JSON stays null rather than 0.
     */
    public Integer id;
    public String name;
}
