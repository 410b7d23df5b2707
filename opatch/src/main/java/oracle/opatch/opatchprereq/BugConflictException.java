package oracle.opatch.opatchprereq;

/**
 * The bug conflict check between patches could not be done.
 */
public class BugConflictException extends Exception
{
    /**
     * The message is the only detail kept; no cause is attached.
     */
    public BugConflictException(String message)
    {
        super(message);
    }
}
