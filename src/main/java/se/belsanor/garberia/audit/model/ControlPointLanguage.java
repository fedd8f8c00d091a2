/*
 * Holds a control point's display name and instructions for one named language.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class ControlPointLanguage {
    public String languageName;
    public String name;
    public String instructions;
    public Integer controlPointLanguageId;
}
