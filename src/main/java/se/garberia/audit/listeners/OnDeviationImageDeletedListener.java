package se.garberia.audit.listeners;

/**
 * Notified with the path of a deviation image that was deleted.
 */
public interface OnDeviationImageDeletedListener {
    public void onDeviationImageDeleted(String path);
}
