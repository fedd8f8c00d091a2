/*
 * Describes one document linked to a control point, including the language it is written in.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class ControlPointDocument {
    public String documentId;
    public String documentName;
    public Integer controlPointDocumentId;
    public String languageName;
}
