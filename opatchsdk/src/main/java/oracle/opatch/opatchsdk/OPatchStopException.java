package oracle.opatch.opatchsdk;

/**
 * Thrown when the stop operation of an FA/FMW automation action fails.
 */
public class OPatchStopException extends OPatchException
{
    /**
     * Carries only a message; no cause exception is attached here.
     */
    public OPatchStopException(String message)
    {
        super(message);
    }
}
