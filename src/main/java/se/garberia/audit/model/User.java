/*
 * Holds a user's id and name; the hand-written accessors stand in for the ones Lombok @Data would
 * otherwise generate.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class User {
    public String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
