/*
 * Same codes as CheckingRecordAppStatus but without Signed, so "5" means DoneToday here but Signed
 * there.
 */
package se.belsanor.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum DeviationStatus {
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
    DoneToday
}
