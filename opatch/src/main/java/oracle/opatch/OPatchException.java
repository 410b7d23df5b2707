package oracle.opatch;

/**
 * Unchecked exception of the tool for an error that stops the current
 * operation, with the message to show.
 */
public class OPatchException extends RuntimeException
{
    /**
     * The message is kept as the exception's message, to show as given.
     */
    public OPatchException(String message)
    {
        super(message);
    }
}
