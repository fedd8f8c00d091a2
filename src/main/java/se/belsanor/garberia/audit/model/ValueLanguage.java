/*
 * Names a value in one language, linked by value and language ids.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class ValueLanguage {

    public Integer languageId;
    public String languageName;
    public String name;
    public Integer valueId;
}
