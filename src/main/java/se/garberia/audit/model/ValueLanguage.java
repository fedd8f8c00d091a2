package se.garberia.audit.model;

import lombok.Data;

/**
 * Bean class to hold gson mapped list item which holds the value language
 */
@Data
public class ValueLanguage {
    public Integer languageId;
    public String languageName;
    public String name;
    public Integer valueId;
}
