package oracle.opatch.opatchprereq;

/**
 * A patch has nothing to apply to the home: none of its components is installed.
 */
public class NoOpPatchException extends Exception
{
    /**
     * Carries only a message. No constructor here takes a cause.
     */
    public NoOpPatchException(String message)
    {
        super(message);
    }
}
