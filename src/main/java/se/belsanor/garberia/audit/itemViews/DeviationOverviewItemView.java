/*
 * Declares an empty class that holds no state and defines no methods.
 */
package se.belsanor.garberia.audit.itemViews;

public class DeviationOverviewItemView {
}
