/*
 * Grade for a rule, from NotSet "0" through NotPassed and BarelyPassed up to Passed "3".
 */
package se.belsanor.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum RuleGrade {
    @SerializedName("0")
    NotSet,
    @SerializedName("1")
    NotPassed,
    @SerializedName("2")
    BarelyPassed,
    @SerializedName("3")
    Passed
}
