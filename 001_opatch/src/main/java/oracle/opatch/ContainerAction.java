package oracle.opatch;

import java.io.File;

import oracle.opatch.opatchactions.OrderedPatchAction;

/**
 * A patch action that changes one member of a container file of the home (a jar, an archive).
 * For a restore the whole container is saved under the session's backup directory and copied
 * back.
 */
abstract class ContainerAction extends OrderedPatchAction implements Restorable
{
    ContainerAction(PatchComponent pc, int lineNumber)
    {
        super(pc, lineNumber);
    }

    /**
     * Where the container is saved under the given backup directory.
     */
    abstract String getBackupPath(String dir);

    public boolean restorable(String oracleHomePath, String cookedPatchID)
    {
        File container = new File(getParentFilePath(oracleHomePath));
        return container.exists() && container.canRead();
    }

    public void backupForRestore(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        File container = new File(getParentFilePath(oracleHomePath));
        File backup = new File(getBackupPath(OPatchEnv.getBackupDirectoryPath(oracleHomePath,
                                                                             cookedPatchID)));
        if (container.exists() && !backup.exists())
        {
            SystemCall.backupFile(container, backup);
        }
    }

    public void restore(String oracleHomePath, String sessionID, boolean apply,
                        boolean rollback, String cookedPatchID)
        throws RuntimeException
    {
        File backup = new File(getBackupPath(OPatchEnv.getBackupDirectoryPath(oracleHomePath,
                                                                             sessionID)));
        if (backup.exists())
        {
            SystemCall.copyFile(backup, new File(getParentFilePath(oracleHomePath)));
        }
    }
}
