/*
 * Gson writes each constant as the code in its annotation, "0" through "5"; renaming a constant
 * leaves its code unchanged.
 */
package se.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum DeviationStatus
{
    @SerializedName("0") NotCheckedOut,

    @SerializedName("1") CheckedOut,

    @SerializedName("2") SavedLocally,

    @SerializedName("3") Modified,

    @SerializedName("4") CheckedIn,

    @SerializedName("5") DoneToday;
}
