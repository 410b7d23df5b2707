/*
 * Unchecked exception that carries only the message given to it.
 */
package oracle.opatch;

public class OCMException extends RuntimeException
{
    public OCMException(String msg)
    {
        super(msg);
    }
}
