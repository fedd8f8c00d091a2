/*
 * Unchecked exception with a message; methods that throw it need no throws clause.
 */
package se.garberia.audit.exception;

public class FailedToGetTokenException extends RuntimeException
{
    public FailedToGetTokenException(String s)
    {
        super(s);
    }
}
