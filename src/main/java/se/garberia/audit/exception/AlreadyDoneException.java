/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package se.garberia.audit.exception;

public class AlreadyDoneException extends RuntimeException
{
    public AlreadyDoneException(String s)
    {
        super(s);
    }
}
