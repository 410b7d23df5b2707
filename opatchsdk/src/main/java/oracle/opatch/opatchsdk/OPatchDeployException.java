package oracle.opatch.opatchsdk;

/**
 * Thrown when the deploy operation of an FA/FMW automation action fails.
 */
public class OPatchDeployException extends OPatchException
{
    /**
     * Lets callers catch deploy failures apart from other OPatchException failures.
     */
    public OPatchDeployException(String message)
    {
        super(message);
    }
}
