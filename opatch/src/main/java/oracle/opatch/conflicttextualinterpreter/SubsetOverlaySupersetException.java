package oracle.opatch.conflicttextualinterpreter;

/**
 * A patch overlays a patch of which it is a bug subset.
 */
public class SubsetOverlaySupersetException extends Exception
{
    /**
     * The message goes to Exception unchanged, so getMessage() returns it as given.
     */
    public SubsetOverlaySupersetException(String message)
    {
        super(message);
    }
}
