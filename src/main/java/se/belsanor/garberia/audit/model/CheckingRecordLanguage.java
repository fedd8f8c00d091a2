/*
 * Holds a checking record's name and instructions for one language.
 */
package se.belsanor.garberia.audit.model;

import lombok.Data;

@Data
public class CheckingRecordLanguage {

    public String languageName;
    public String name;
    public String instructions;
    public Integer checkingRecordLanguageId;
}
