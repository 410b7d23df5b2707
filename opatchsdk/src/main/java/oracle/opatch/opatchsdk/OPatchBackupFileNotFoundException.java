package oracle.opatch.opatchsdk;

/**
 * Thrown when the backup of a file that a patch changed is not present in the
 * patch storage of the Oracle Home.
 */
public class OPatchBackupFileNotFoundException extends OPatchException
{
    /**
     * The message is the only detail this exception carries. No cause is attached.
     */
    public OPatchBackupFileNotFoundException(String message)
    {
        super(message);
    }
}
