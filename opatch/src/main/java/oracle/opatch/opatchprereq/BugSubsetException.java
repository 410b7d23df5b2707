package oracle.opatch.opatchprereq;

/**
 * The bug subset check between patches could not be done.
 */
public class BugSubsetException extends Exception
{
    /**
     * The message is the only detail kept; no cause is attached.
     */
    public BugSubsetException(String message)
    {
        super(message);
    }
}
