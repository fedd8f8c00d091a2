/*
 * Statuses of a checking record in the app; Gson converts each constant to and from its string
 * code, so "2" becomes SavedLocally.
 */
package se.belsanor.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum CheckingRecordAppStatus {
    @SerializedName("0")
    NotCheckedOut,
    @SerializedName("1")
    CheckedOut,
    @SerializedName("2")
    SavedLocally,
    @SerializedName("3")
    Modified,
    @SerializedName("4")
    CheckedIn,
    @SerializedName("5")
    Signed,
    @SerializedName("6")
    DoneToday
}
