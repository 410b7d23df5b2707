package oracle.opatch.opatchprereq;

/**
 * The bug superset check between patches could not be done.
 */
public class BugSupersetException extends Exception
{
    /**
     * The message is the only detail kept; no cause is attached.
     */
    public BugSupersetException(String message)
    {
        super(message);
    }
}
