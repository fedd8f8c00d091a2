/*
 * Gson maps these five upper-case constants to string codes "0" to "4" through their annotations.
 */
package se.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum DeviationGradeType
{
    @SerializedName("0") NOTSET,
    @SerializedName("1") NOTE,
    @SerializedName("2") DEVIATION,
    @SerializedName("3") SEVEREDEVIATION,
    @SerializedName("4") CRITICALDEVIATION
}
