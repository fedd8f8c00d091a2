/*
 * Id and name pair whose private fields are exposed through Lombok-generated getters and setters.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class IdName {

    private Integer id;
    private String name;

}
