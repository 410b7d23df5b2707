package oracle.opatch.opatchprereq;

/**
 * The file conflict check between patches could not be done.
 */
public class GenericConflictException extends Exception
{
    /**
     * Carries only a message. No constructor here takes a cause.
     */
    public GenericConflictException(String message)
    {
        super(message);
    }
}
