/*
 * Kinds of validation rule, coded "0" to "4" for Gson, e.g. "3" maps to RANGE.
 */
package se.belsanor.garberia.audit.enums;

import com.google.gson.annotations.SerializedName;

public enum ValidationRuleType {
    @SerializedName("0")
    NOTSET,
    @SerializedName("1")
    OKDEVNA,
    @SerializedName("2")
    YESNO,
    @SerializedName("3")
    RANGE,
    @SerializedName("4")
    RANGEPRODUCT
}
