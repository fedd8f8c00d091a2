/*
 * Stores a checking record's name and instructions in one language; canEqual keeps Lombok equality
 * to this type.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class CheckingRecordLanguage {
    public String languageName;
    public String name;
    public String instructions;
    public Integer checkingRecordLanguageId;

    public boolean canEqual(Object o) {
        return o instanceof CheckingRecordLanguage;
    }
}
