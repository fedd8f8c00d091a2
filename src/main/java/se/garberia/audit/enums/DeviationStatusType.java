/*
 * Each constant travels through Gson as its annotated code, "0" to "3".
 */
package se.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum DeviationStatusType
{
    @SerializedName("0") NotSet,

    @SerializedName("1") PlannedAction,

    @SerializedName("2") ActionInProgress,

    @SerializedName("3") Closed;
}
