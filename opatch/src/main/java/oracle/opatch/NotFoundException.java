/*
 * Unchecked exception that carries only the message given to it.
 */
package oracle.opatch;

public class NotFoundException extends RuntimeException
{
    public NotFoundException(String msg)
    {
        super(msg);
    }
}
