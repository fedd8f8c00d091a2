/*
 * Gson reads and writes each constant as the numeric string in its SerializedName, "0" through
 * "6", not as its name.
 */
package se.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum CheckingRecordAppStatus
{
    @SerializedName("0") NotCheckedOut,

    @SerializedName("1") CheckedOut,

    @SerializedName("2") SavedLocally,

    @SerializedName("3") Modified,

    @SerializedName("4") CheckedIn,

    @SerializedName("5") Signed,

    @SerializedName("6") DoneToday;
}
