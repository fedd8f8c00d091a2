/*
 * Gson exchanges each constant as its annotated code, "0" through "3", instead of its name.
 */
package se.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum CreatedByType
{
    @SerializedName("0") NotSet,

    @SerializedName("1") CheckingRecord,

    @SerializedName("2") Discovered,

    @SerializedName("3") Axiss;
}
