/*
 * Answers a validation can hold, coded "0" to "6" for Gson; Yes "5" and No "6" come after the OK,
 * note, deviation and not-available values.
 */
package se.belsanor.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum ValidationValueType {
    @SerializedName("0")
    NotSet,
    @SerializedName("1")
    Ok,
    @SerializedName("2")
    Note,
    @SerializedName("3")
    Deviation,
    @SerializedName("4")
    NotAvailable,
    @SerializedName("5")
    Yes,
    @SerializedName("6")
    No
}
