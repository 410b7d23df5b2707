/*
 * Contract for patch actions that save what they overwrite and can undo it later. The backup and
 * rollback calls take the home and cooked patch ID, and the Desc methods return text describing
 * each step.
 */
package oracle.opatch;

/**
 * A patch action that backs up what it changes and can undo it.
 */
public interface Rollbackable
{
    public boolean rollbackable(String oracleHomePath, String cookedPatchID);

    public void backupForRollback(String oracleHomePath, String cookedPatchID)
        throws RuntimeException;

    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID)
        throws RuntimeException;

    public void rollback(String oracleHomePath, String cookedPatchID)
        throws RuntimeException;

    public String getRollbackableDesc(String oracleHomePath, String owningComp);

    public String getBackupForRollbackDesc(String oracleHomePath);

    public String getRollbackDescription(String oracleHomePath);
}
