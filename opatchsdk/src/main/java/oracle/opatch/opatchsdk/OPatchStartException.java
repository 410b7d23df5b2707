package oracle.opatch.opatchsdk;

/**
 * Thrown when the start operation of an FA/FMW automation action fails.
 */
public class OPatchStartException extends OPatchException
{
    public OPatchStartException(String message)
    {
        // The message is handed to OPatchException unchanged.
        super(message);
    }
}
