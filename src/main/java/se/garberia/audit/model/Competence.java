/*
 * Lombok bean pairing a competence id with its name.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class Competence {
    public Integer id;
    public String name;

    public boolean canEqual(Object o) {
        return o instanceof Competence;
    }
}
