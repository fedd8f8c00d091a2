/*
 * Gson converts each constant to and from the annotated string codes "0" to "4".
 */
package se.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum ValidationRuleType
{
    @SerializedName("0") NOTSET,
    @SerializedName("1") OKDEVNA,
    @SerializedName("2") YESNO,
    @SerializedName("3") RANGE,
    @SerializedName("4") RANGEPRODUCT
}
