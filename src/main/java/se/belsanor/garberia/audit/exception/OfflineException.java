/*
 * Unchecked exception carrying only a message, so callers are not forced to catch it.
 */
package se.belsanor.garberia.audit.exception;

public class OfflineException extends RuntimeException {

    public OfflineException(String label) {
        super(label);
    }
}
