/*
 * Lombok data holder for a control point's name and instructions in one language.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class ControlPointLanguage {
	public String languageName;
	public String name;
	public String instructions;
	public Integer controlPointLanguageId;
}
