/*
 * Callback that is given the path string of a deviation image that was deleted.
 */
package se.belsanor.garberia.audit.listeners;

public interface OnDeviationImageDeletedListener {
    void onDeviationImageDeleted(String path);
}
