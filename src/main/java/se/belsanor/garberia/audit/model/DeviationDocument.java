/*
 * Plain data holder for a document record; Lombok @Data generates accessors, equals, hashCode and
 * toString from these fields.
 */
package se.belsanor.garberia.audit.model;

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
