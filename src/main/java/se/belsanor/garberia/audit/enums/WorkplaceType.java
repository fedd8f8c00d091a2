/*
 * Three workplace levels: unit, object and organization, with no codes attached.
 */
package se.belsanor.garberia.audit.enums;

public enum WorkplaceType{
    UNIT,
    OBJECT,
    ORGANIZATION
}
