/*
 * Plain id and name pair, with Lombok generating accessors and equality.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class Competence {

    public Integer id;
    public String name;
}
