/*
 * Planning states of a checking record, coded "0" to "5" for Gson, e.g. "3" maps to Missed.
 */
package se.belsanor.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum CheckingRecordStatus {
    @SerializedName("0")
    NotSet,
    @SerializedName("1")
    Done,
    @SerializedName("2")
    Late,
    @SerializedName("3")
    Missed,
    @SerializedName("4")
    Planned,
    @SerializedName("5")
    Open
}
