/*
 * Has no serialization codes, so its three constants are known only by name.
 */
package se.garberia.audit.enums;

public enum WorkplaceType
{
    UNIT, OBJECT, ORGANIZATION;
}
