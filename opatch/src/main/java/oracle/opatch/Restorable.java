package oracle.opatch;

/**
 * A patch action whose target can be saved before a session and put back if the session fails.
 */
public interface Restorable
{
    public boolean restorable(String oracleHomePath, String cookedPatchID);

    public void backupForRestore(String oracleHomePath, String cookedPatchID)
        throws RuntimeException;

    /**
     * restore takes the session ID and the apply/rollback mode, in addition to the cooked patch ID
     * that the backup is keyed on.
     */
    public void restore(String oracleHomePath, String sessionID, boolean apply,
                        boolean rollback, String cookedPatchID)
        throws RuntimeException;

    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID);
}
