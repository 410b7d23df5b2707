/*
 * Unchecked exception that carries only a message, with no cause.
 */
package oracle.opatch;

public class ROSessionException extends RuntimeException
{
    public ROSessionException(String msg)
    {
        super(msg);
    }
}
