/*
 * Stages in handling a deviation, coded "0" to "3" for Gson and ending at Closed.
 */
package se.belsanor.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum DeviationStatusType {
    @SerializedName("0")
    NotSet,
    @SerializedName("1")
    PlannedAction,
    @SerializedName("2")
    ActionInProgress,
    @SerializedName("3")
    Closed
}
