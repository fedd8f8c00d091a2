/*
 * Unchecked exception that holds just the message it is given, so callers need not declare it.
 */
package se.belsanor.garberia.audit.exception;

public class FailedToGetTokenException extends RuntimeException {

    public FailedToGetTokenException(String label) {
        super(label);
    }
}
