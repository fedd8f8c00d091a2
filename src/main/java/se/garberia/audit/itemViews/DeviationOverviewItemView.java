/*
 * Declares a public class with no fields or methods.
 */
package se.garberia.audit.itemViews;

public class DeviationOverviewItemView {
}
