/*
 * Unchecked exception that carries only a message, with no cause.
 */
package oracle.opatch;

public class RWSessionException extends RuntimeException
{
    public RWSessionException(String msg)
    {
        super(msg);
    }
}
