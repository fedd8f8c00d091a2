/*
 * Origins of a created item; Gson maps the codes "0" to "3" to these constants, e.g. "2" to
 * Discovered.
 */
package se.belsanor.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum CreatedByType {
    @SerializedName("0")
    NotSet,
    @SerializedName("1")
    CheckingRecord,
    @SerializedName("2")
    Discovered,
    @SerializedName("3")
    Axiss,
}
