package oracle.opatch.conflicttextualinterpreter;

/**
 * Patches being applied conflict among themselves.
 */
public class IntraConflictException extends Exception
{
    public IntraConflictException(String message)
    {
        // Only a message is kept here, with no list of the patches involved.
        super(message);
    }
}
