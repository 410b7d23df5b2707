/*
 * Models a patch action that puts one member from the patch's files directory into a container
 * file of the home; subclasses supply the member path and the backup location. applicable checks
 * that the source is readable and the container is writable, and records why it fails in
 * nonApplicableDesc for getApplicableDesc. backupForRestore copies the whole container into the
 * backup directory keyed by cookedPatchID, and restore copies it back from the directory keyed by
 * sessionID. Conflict checks go to ConflictHandler with this action as the subject.
 */
package oracle.opatch;

import java.io.File;

import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;

/**
 * A patch action that changes one member of a container file of the home (a jar, an archive).
 * The member is files/<file> in the patch. For a restore the whole container is saved under the
 * session's backup directory and copied back.
 */
abstract class ContainerAction extends OrderedPatchAction implements Restorable, ConflictDetectable
{
    /**
     * "archive" or "jar": the action name and the word for the container in the descriptions.
     */
    private final String kind;
    /**
     * The message that names the owning component, the file and the container.
     */
    private final String descMessageID;
    private boolean builtFrom101 = false;
    /**
     * Empty until applicable() fails, then holds the reason that getApplicableDesc puts in front
     * of the component text.
     */
    String nonApplicableDesc = "";
    String nonRollbackableDesc = "";
    String backupForRollbackDesc = "";

    ContainerAction(PatchComponent pc, int lineNumber, String kind, String descMessageID)
    {
        super(pc, lineNumber);
        this.kind = kind;
        this.descMessageID = descMessageID;
    }

    /**
     * Where the container is saved under the given backup directory.
     */
    abstract String getBackupPath(String dir);

    /**
     * The file of the patch that goes into the container, relative to the patch's files
     * directory.
     */
    abstract String getFileInPatch();

    /**
     * "Archive Action" or "Jar Action", as the error messages start.
     */
    String getLabel()
    {
        // Capitalises only the first letter of kind, so "jar" gives "Jar Action"; kind must not be
        // empty, since charAt(0) throws on an empty string.
        return Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + " Action";
    }

    public void setBuiltFrom101Home(boolean value)
    {
        builtFrom101 = value;
    }

    public String getSourceFile(String patchLocation)
    {
        if (patchLocation == null)
        {
            // With no patch location the path starts at the root, so null gives separator +
            // separator + "files" + separator + member, e.g. "//files/lib/a.jar" on Unix.
            patchLocation = File.separator;
        }
        return patchLocation + File.separator + "files" + File.separator + getFileInPatch();
    }

    public String getFilePathToPropagate(String oracleHomePath) throws RuntimeException
    {
        // The file to propagate is the container, not the member, because the member only exists
        // inside it.
        return getParentFilePath(oracleHomePath);
    }

    public long getSpaceNeeded(String patchLocation)
    {
        File f = new File(getSourceFile(patchLocation));
        // A missing source counts as 0 bytes rather than an error; only the member's size is
        // counted, not the container's.
        return f.exists() ? f.length() : 0L;
    }

    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        File src = new File(getSourceFile(patchLocation));
        // The source is checked first, so when both source and container are bad the message names
        // the source.
        if (!src.exists() || !src.canRead())
        {
            nonApplicableDesc = getLabel() + ": Source file \"" + src.getPath()
                                + "\" does not exist or is not readable.";
            return false;
        }
        File container = new File(getParentFilePath(oracleHomePath));
        // The container must be writable because applying rewrites it in place.
        if (!container.exists() || !container.canWrite())
        {
            nonApplicableDesc = getLabel() + ": Destination " + kind + " \"" + container.getPath()
                                + "\" does not exist or is not writeable.";
            return false;
        }
        return true;
    }

    public boolean restorable(String oracleHomePath, String cookedPatchID)
    {
        File container = new File(getParentFilePath(oracleHomePath));
        // Only read access is needed, since restoring relies on a copy of the container.
        return container.exists() && container.canRead();
    }

    public void backupForRestore(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        File container = new File(getParentFilePath(oracleHomePath));
        File backup = new File(getBackupPath(OPatchEnv.getBackupDirectoryPath(oracleHomePath,
                                                                             cookedPatchID)));
        // An existing backup is never overwritten, so repeated calls keep the first copy; a
        // missing container leaves no backup, and restore then does nothing.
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
        // Without a backup file, restore quietly leaves the container as it is.
        if (backup.exists())
        {
            SystemCall.copyFile(backup, new File(getParentFilePath(oracleHomePath)));
        }
    }

    public String getApplicableDesc(String oracleHomePath, String owningComp)
    {
        // The newline is added even when nonApplicableDesc is empty, so the text then starts with
        // a blank line.
        return nonApplicableDesc + "\n" + getComponentDesc(oracleHomePath, owningComp);
    }

    public String getApplyDescription(String oracleHomePath)
    {
        return "Update " + kind + " " + getParentFilePath(oracleHomePath) + " with "
               + getFileInPatch();
    }

    public String getRollbackableDesc(String oracleHomePath, String owningComp)
    {
        return nonRollbackableDesc + "\n" + getComponentDesc(oracleHomePath, owningComp);
    }

    private String getComponentDesc(String oracleHomePath, String owningComp)
    {
        // The message arguments are, in order, the owning component, the member in the patch and
        // the container path in the home.
        return OLogger.getString(descMessageID, new Object[] { owningComp, getFileInPatch(),
                                                               getParentFilePath(oracleHomePath) });
    }

    public String getBackupForRollbackDesc(String oracleHomePath)
    {
        return backupForRollbackDesc;
    }

    public String getRollbackDescription(String oracleHomePath)
    {
        return "Restore " + kind + " " + getParentFilePath(oracleHomePath);
    }

    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID)
    {
        return getLabel() + ": cannot back up \"" + getParentFilePath(oracleHomePath)
               + "\" for restore.";
    }

    public boolean conflictDetectable(String oracleHomePath)
    {
        return true;
    }

    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
        throws RuntimeException
    {
        return ConflictHandler.checkCommonConflict(oracleHomePath, oneoffs, this);
    }

    public String getActionName()
    {
        return kind;
    }

    public String getActionDesc()
    {
        return kind + " " + getChildPath();
    }

    public int getBackupForRollbackFileNumber(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        // One file is counted because the backup is a single copy of the whole container.
        return 1;
    }
}
