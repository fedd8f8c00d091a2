/*
 * Gson maps each constant to its annotated string code, "0" through "4", not its name.
 */
package se.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum SuggestedDeviationGradeType
{
    @SerializedName("0") NotSet,

    @SerializedName("1") Note,

    @SerializedName("2") Deviation,

    @SerializedName("3") SevereDeviation,

    @SerializedName("4") CriticalDeviation;
}
