/*
 * An unchecked exception carrying only a message, with no cause.
 */
package oracle.opatch;

public class VerifyFailedException extends RuntimeException
{
    public VerifyFailedException(String msg)
    {
        super(msg);
    }
}
