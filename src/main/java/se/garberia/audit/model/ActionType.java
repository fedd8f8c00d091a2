/*
 * Lombok @Data bean for an action type, whose generated equals and hashCode compare all four
 * fields, including the list.
 */
package se.garberia.audit.model;

import java.util.List;

import lombok.Data;

@Data
public class ActionType {
    public Integer id;
    public String name;
    public Integer actionTypeId;
    public List<ValueLanguage> valueLanguages;

    public boolean canEqual(Object o) {
        return o instanceof ActionType;
    }
}
