/*
 * Plain data record whose public fields Lombok @Data also wraps with accessors, equals, hashCode
 * and toString.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class DeviationDocument {

    public Integer monitoringDocumentId;
    public String atlDocumentId;
    public String documentName;
    public Integer languageId;
    public String languageName;
    public String name;
    public String instructions;
}
