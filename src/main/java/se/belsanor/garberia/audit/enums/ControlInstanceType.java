/*
 * Four kinds of control instance, including UNKNOWN, with no numeric codes attached.
 */
package se.belsanor.garberia.audit.enums;

public enum ControlInstanceType {
    POINT,
    GROUP,
    LOCATION,
    UNKNOWN
}
