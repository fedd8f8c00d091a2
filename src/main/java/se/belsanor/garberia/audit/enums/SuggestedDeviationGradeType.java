/*
 * Same codes and order as DeviationGradeType, and the names differ only in letter case, so "4" is
 * CriticalDeviation in both.
 */
package se.belsanor.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum SuggestedDeviationGradeType {
    @SerializedName("0")
    NotSet,
    @SerializedName("1")
    Note,
    @SerializedName("2")
    Deviation,
    @SerializedName("3")
    SevereDeviation,
    @SerializedName("4")
    CriticalDeviation
}
