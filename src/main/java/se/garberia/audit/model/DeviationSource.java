/*
 * Id and name pair; @Data adds accessors and value-based equals and hashCode.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class DeviationSource {

    public Integer id;
    public String name;
}
