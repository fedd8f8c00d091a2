/*
 * Carries no SerializedName codes, so constants are known only by name.
 */
package se.garberia.audit.enums;

public enum ControlInstanceType
{
    POINT, GROUP, LOCATION, UNKNOWN
}
