/*
 * Named, ordered location with two untyped instance lists and Lombok-generated accessors.
 */
package se.belsanor.garberia.audit.model;

import java.util.List;

import lombok.Data;

@Data
public class Location {

    public Integer id;
    public String name;
    public Integer ordinal;
    /**
     * Entries are typed as Object, so callers must cast them; both lists stay null until assigned.
     */
    public List<Object> controlPointInstances = null;
    public List<Object> controlGroupInstances = null;

}
