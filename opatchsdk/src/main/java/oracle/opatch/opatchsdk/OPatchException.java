package oracle.opatch.opatchsdk;

/**
 * Exception thrown by the OPatch SDK APIs when an operation on a patch or an
 * Oracle Home fails. The message describes the failure.
 */
public class OPatchException extends Exception
{
    /**
     * Takes no cause; callers that wrap another exception copy its stack trace in themselves.
     */
    public OPatchException(String message)
    {
        super(message);
    }
}
