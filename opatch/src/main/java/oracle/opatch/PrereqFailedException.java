/*
 * Unchecked exception built from a message or from a wrapped cause.
 */
package oracle.opatch;

public class PrereqFailedException extends RuntimeException
{
    public PrereqFailedException(String msg)
    {
        super(msg);
    }

    public PrereqFailedException(Throwable t)
    {
        super(t);
    }
}
