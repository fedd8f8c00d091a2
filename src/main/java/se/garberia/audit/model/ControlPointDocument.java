/*
 * Lombok data holder tying a document id and name to a language name.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class ControlPointDocument {
	public String documentId;
	public String documentName;
	public Integer controlPointDocumentId;
	public String languageName;
}
