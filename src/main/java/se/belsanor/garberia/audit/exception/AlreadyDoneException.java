/*
 * Unchecked exception whose only state is the message passed to its constructor.
 */
package se.belsanor.garberia.audit.exception;

public class AlreadyDoneException extends RuntimeException {

    public AlreadyDoneException(String label) {
        super(label);
    }
}
