/*
 * Holds one language's version of a control group's name and instructions, plus its own id. Lombok
 * @Data supplies accessors, while equals and hashCode are written by hand over all four fields, so
 * two instances are equal only when every field matches.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class ControlGroupLanguage {
    public String languageName;
    public String name;
    public String instructions;

    public Integer controlGroupLanguageId;

    /**
     * A subclass can override this to refuse equality with base instances, which keeps equals
     * symmetric.
     */
    public boolean canEqual(Object o) {
        return o instanceof ControlGroupLanguage;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ControlGroupLanguage)) {
            return false;
        }
        ControlGroupLanguage other = (ControlGroupLanguage) o;
        // Asks other, not this, so a subclass whose canEqual rejects base objects fails from
        // either side.
        if (!other.canEqual(this)) {
            return false;
        }
        String languageName = getLanguageName();
        String otherLanguageName = other.getLanguageName();
        // Null-safe match: two nulls count as equal, null against a value does not.
        if (languageName == null ? otherLanguageName != null : !languageName.equals(otherLanguageName)) {
            return false;
        }
        String name = getName();
        String otherName = other.getName();
        if (name == null ? otherName != null : !name.equals(otherName)) {
            return false;
        }
        String instructions = getInstructions();
        String otherInstructions = other.getInstructions();
        if (instructions == null ? otherInstructions != null : !instructions.equals(otherInstructions)) {
            return false;
        }
        Integer controlGroupLanguageId = getControlGroupLanguageId();
        Integer otherControlGroupLanguageId = other.getControlGroupLanguageId();
        if (controlGroupLanguageId == null ? otherControlGroupLanguageId != null
                : !controlGroupLanguageId.equals(otherControlGroupLanguageId)) {
            return false;
        }
        return true;
    }

    // Null fields hash as 0 rather than Lombok's default of 43
    @Override
    public int hashCode() {
        String languageName = getLanguageName();
        // With all fields null the hash is 59, then 3481, 205379, and finally 12117361; larger
        // values wrap silently on int overflow.
        int result = (languageName == null ? 0 : languageName.hashCode()) + 59;
        String name = getName();
        result = result * 59 + (name == null ? 0 : name.hashCode());
        String instructions = getInstructions();
        result = result * 59 + (instructions == null ? 0 : instructions.hashCode());
        Integer controlGroupLanguageId = getControlGroupLanguageId();
        return result * 59 + (controlGroupLanguageId != null ? controlGroupLanguageId.hashCode() : 0);
    }
}
