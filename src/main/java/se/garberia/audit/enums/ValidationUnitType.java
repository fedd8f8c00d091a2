/*
 * Gson maps each constant to the numeric string in its annotation, from "0" to "10". Renaming a
 * constant does not change the code it is read or written as.
 */
package se.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum ValidationUnitType
{
    @SerializedName("0") NotSet,

    @SerializedName("1") Percentage,

    @SerializedName("2") Degrees,

    @SerializedName("3") Weight,

    @SerializedName("4") Volyme,

    @SerializedName("5") Length,

    @SerializedName("6") Unit,

    @SerializedName("7") pH,

    @SerializedName("8") Millibar,

    @SerializedName("9") Weight2,

    @SerializedName("10") Time;

}
