/*
 * Unchecked exception carrying a message, so callers need not declare or catch it.
 */
package se.garberia.audit.exception;

public class OfflineException extends RuntimeException
{
    public OfflineException(String s)
    {
        super(s);
    }
}
