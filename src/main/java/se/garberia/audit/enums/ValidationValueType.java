/*
 * Gson reads and writes each constant as its annotated code, "0" through "6", so declaration order
 * does not set the value.
 */
package se.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum  ValidationValueType
{
    @SerializedName("0") NotSet,

    @SerializedName("1") Ok,

    @SerializedName("2") Note,

    @SerializedName("3") Deviation,

    @SerializedName("4") NotAvailable,

    @SerializedName("5") Yes,

    @SerializedName("6") No;
}
