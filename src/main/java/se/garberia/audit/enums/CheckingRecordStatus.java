/*
 * Gson maps each constant to its annotated string code, "0" to "5", so reordering constants keeps
 * wire values.
 */
package se.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum CheckingRecordStatus
{
    @SerializedName("0") NotSet,

    @SerializedName("1") Done,

    @SerializedName("2") Late,

    @SerializedName("3") Missed,

    @SerializedName("4") Planned,

    @SerializedName("5") Open;
}
