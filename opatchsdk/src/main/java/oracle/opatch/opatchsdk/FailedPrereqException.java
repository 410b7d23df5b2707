package oracle.opatch.opatchsdk;

/**
 * Exception thrown when a prerequisite check of an apply or rollback fails.
 * The message names the failed prerequisite.
 */
public class FailedPrereqException extends Exception
{
    /**
     * The message is the only state this exception keeps; no cause is stored.
     */
    public FailedPrereqException(String message)
    {
        super(message);
    }
}
