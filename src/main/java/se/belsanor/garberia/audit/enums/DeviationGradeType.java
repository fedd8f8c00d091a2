/*
 * Deviation grades coded from NOTSET "0" to CRITICALDEVIATION "4" for Gson; each constant's
 * ordinal equals its code.
 */
package se.belsanor.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum DeviationGradeType {
    @SerializedName("0")
    NOTSET,
    @SerializedName("1")
    NOTE,
    @SerializedName("2")
    DEVIATION,
    @SerializedName("3")
    SEVEREDEVIATION,
    @SerializedName("4")
    CRITICALDEVIATION;
}
