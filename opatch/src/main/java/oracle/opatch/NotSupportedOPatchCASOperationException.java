/*
 * Unchecked exception that carries only the message given to it.
 */
package oracle.opatch;

public class NotSupportedOPatchCASOperationException extends RuntimeException
{
    public NotSupportedOPatchCASOperationException(String msg)
    {
        super(msg);
    }
}
