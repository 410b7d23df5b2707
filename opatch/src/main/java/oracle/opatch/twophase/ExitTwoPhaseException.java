package oracle.opatch.twophase;

/**
 * The requirements of two-phase patching are not met; the caller falls back to the ordinary
 * (one-phase) operation or stops.
 */
public class ExitTwoPhaseException extends Exception
{
    /**
     * Carries only a message, passed unchanged to Exception.
     */
    public ExitTwoPhaseException(String message)
    {
        super(message);
    }
}
