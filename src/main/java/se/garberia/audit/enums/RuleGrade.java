/*
 * Gson maps each constant to the string code in its annotation, "0" through "3".
 */
package se.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum  RuleGrade
{
    @SerializedName("0") NotSet,

    @SerializedName("1") NotPassed,

    @SerializedName("2") BarelyPassed,

    @SerializedName("3") Passed;
}
