/*
 * Keeps the element's attributes in a map and derives every path from them: the target is
 * home/path/name, the source is files/file_name under the patch location, and the backup is
 * path/name under the patch's rollback directory. apply copies source to target, and
 * backupForRollback saves a target that already exists. rollback restores that copy or else
 * deletes the target, so the backup has to be taken before apply for a restore to bring back the
 * old file. Failures are kept in description fields that the description getters report, and
 * conflict checks hand this action to ConflictHandler.
 */
package oracle.opatch.opatchactions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.opatch.ConflictDetectable;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.Rules;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;

/**
 * Base of the actions that actions.xml names by element ("<x .../>" is class xAction). They are
 * built reflectively with the element's attribute names and values as two parallel lists; the
 * parser adds PATCH_FILES_LOCATION_TAG with the patch's files directory. Most of them install a
 * file of the patch (files/<file_name>) as <path>/<name> in the home, backed up for rollback.
 */
abstract class AttributeAction extends OrderedPatchAction implements ConflictDetectable
{
    /**
     * Maps attribute name to value, both stored as String.valueOf of the parsed entries, so a null
     * entry is stored as the text "null".
     */
    protected HashMap attributes = new HashMap();
    /**
     * Set by applicable when the source file is missing and used as the first line of
     * getApplicableDesc.
     */
    protected String nonApplicableDesc = "";
    protected String nonRollbackableDesc = "";
    /**
     * Set only when backupForRollback fails; empty otherwise.
     */
    protected String backupForRollbackDesc = "";

    AttributeAction(PatchComponent pc, ArrayList argNames, ArrayList argValues,
                    Integer lineNumber)
    {
        super(pc, lineNumber.intValue());
        // Names and values are paired by index, so lists of different sizes cannot be matched and
        // are rejected.
        if (argNames.size() != argValues.size())
        {
            throw new RuntimeException("Unknown arguments passed for " + getClass().getName());
        }
        for (int i = 0; i < argNames.size(); i++)
        {
            // A repeated attribute name keeps the last value given.
            attributes.put(String.valueOf(argNames.get(i)), String.valueOf(argValues.get(i)));
        }
    }

    /**
     * The value of the first of the attributes given, or null.
     */
    protected String attr(String[] names)
    {
        // Earlier names win: for { "file_name", "filename" } a file_name attribute is used even
        // when filename is also present.
        for (int i = 0; i < names.length; i++)
        {
            Object v = attributes.get(names[i]);
            if (v != null)
            {
                return (String) v;
            }
        }
        return null;
    }

    protected String require(String[] names) throws NullPointerException
    {
        String v = attr(names);
        if (v == null)
        {
            // The message names only the first alias, even when several are accepted.
            throw new NullPointerException("The " + getClass().getName() + " has no \""
                                           + names[0] + "\" attribute");
        }
        return v;
    }

    protected String getName()
    {
        String v = attr(new String[] { "name" });
        return v == null ? "" : v;
    }

    protected String getPath()
    {
        String v = attr(new String[] { "path" });
        // No path attribute gives an empty path, which adds no directory level to the derived
        // paths.
        return v == null ? "" : PatchObjectUtil.filterString(v);
    }

    protected String getFileName()
    {
        String v = attr(new String[] { "file_name", "filename" });
        // Without a file name the patch file is looked up under the action's own name.
        return v == null ? getName() : PatchObjectUtil.getPlatformDependentPath(v);
    }

    public String getParentFilePath(String oracleHomePath)
    {
        String path = getPath();
        // Example: home /u01/oh, path lib and name a.so give /u01/oh/lib/a.so; without a path the
        // result is /u01/oh/a.so; a null home gives a path under the root separator.
        StringBuffer buff = new StringBuffer(oracleHomePath == null ? File.separator
                                                                    : oracleHomePath);
        if (path.length() > 0)
        {
            buff.append(File.separator).append(path);
        }
        buff.append(File.separator).append(getName());
        return buff.toString();
    }

    protected String getSourceFile(String patchLocation)
    {
        String filesLoc = attr(new String[] { "PATCH_FILES_LOCATION_TAG" });
        // A non-empty patchLocation overrides the parser's PATCH_FILES_LOCATION_TAG: /stage/123
        // with file_name x.sql gives /stage/123/files/x.sql.
        if (patchLocation != null && patchLocation.length() > 0)
        {
            filesLoc = patchLocation + File.separator + "files";
        }
        if (filesLoc == null)
        {
            // With neither location set, the file is looked up under the root separator.
            filesLoc = File.separator;
        }
        return filesLoc + File.separator + getFileName();
    }

    public String getChildPath()
    {
        String path = getPath();
        return path.length() > 0 ? path + File.separator + getName() : getName();
    }

    public String getFilePathToPropagate(String oracleHomePath)
    {
        return getParentFilePath(oracleHomePath);
    }

    protected String getBackupPath(String oracleHomePath, String cookedPatchID)
    {
        // Keeping path and name under the rollback directory keeps backups of same-named files
        // from different directories apart.
        return OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID)
               + File.separator + getChildPath();
    }

    /**
     * Copies the patch's file into the home.
     */
    protected void installFile(String oracleHomePath, String patchLocation)
    {
        File src = new File(getSourceFile(patchLocation));
        File dst = new File(getParentFilePath(oracleHomePath));
        StringBuffer buff = new StringBuffer(" ");
        buff.append(getActionName()).append(": copy \"").append(src.getPath());
        buff.append("\" to \"").append(dst.getPath()).append("\"");
        // The copy is logged before the write rule is checked, so it is reported even when
        // Rules.SystemWrite_continue stops it.
        OLogger.verbose(this, buff);
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        if (!dst.getParentFile().exists())
        {
            dst.getParentFile().mkdirs();
        }
        SystemCall.copyFile(src, dst);
    }

    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        File src = new File(getSourceFile(patchLocation));
        // Only the source file is checked; the target need not exist.
        if (!src.exists() || !src.canRead())
        {
            nonApplicableDesc = getActionName() + ": source file \"" + src.getPath()
                                + "\" does not exist or is not readable.";
            return false;
        }
        return true;
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        installFile(oracleHomePath, patchLocation);
    }

    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        return true;
    }

    /**
     * Saves the file of the home the action replaces; a new file needs no backup.
     */
    public void backupForRollback(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        File file = new File(getParentFilePath(oracleHomePath));
        // A missing target means the patch adds the file: no backup is made, and rollback will
        // then delete it.
        if (!file.isFile())
        {
            return;
        }
        File backup = new File(getBackupPath(oracleHomePath, cookedPatchID));
        try
        {
            SystemCall.backupFile(file, backup);
        }
        catch (RuntimeException e)
        {
            backupForRollbackDesc = getActionName() + ": cannot back up \"" + file.getPath()
                                    + "\": " + e.getMessage();
            // The failure is recorded for getBackupForRollbackDesc and still passed on to the
            // caller.
            throw e;
        }
    }

    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        // The shell line only restores the backed-up copy; both paths are double-quoted so that
        // spaces survive.
        return "cp -f \"" + getBackupPath(oracleHomePath, cookedPatchID) + "\" \""
               + getParentFilePath(oracleHomePath) + "\"";
    }

    /**
     * Puts the saved file back, or removes the file the patch added.
     */
    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        File backup = new File(getBackupPath(oracleHomePath, cookedPatchID));
        File file = new File(getParentFilePath(oracleHomePath));
        // Whether a backup exists decides between restore and delete; when neither a backup nor
        // the target exists, nothing is done.
        if (backup.exists())
        {
            SystemCall.copyFile(backup, file);
        }
        else if (file.exists() && !file.delete())
        {
            throw new RuntimeException(getActionName() + ": cannot remove \"" + file.getPath()
                                       + "\"");
        }
    }

    public String getApplicableDesc(String oracleHomePath, String owningComp)
    {
        return nonApplicableDesc + "\n" + getActionName() + " of component " + owningComp
               + ": " + getParentFilePath(oracleHomePath);
    }

    public String getApplyDescription(String oracleHomePath)
    {
        return getActionName() + ": install " + getParentFilePath(oracleHomePath);
    }

    public String getRollbackableDesc(String oracleHomePath, String owningComp)
    {
        return nonRollbackableDesc + "\n" + getActionName() + " of component " + owningComp
               + ": " + getParentFilePath(oracleHomePath);
    }

    public String getBackupForRollbackDesc(String oracleHomePath)
    {
        return backupForRollbackDesc;
    }

    public String getRollbackDescription(String oracleHomePath)
    {
        return getActionName() + ": restore " + getParentFilePath(oracleHomePath);
    }

    public boolean conflictDetectable(String oracleHomePath)
    {
        return true;
    }

    public String[] filesTouched(String oracleHomePath) throws RuntimeException
    {
        return new String[] { getParentFilePath(oracleHomePath) };
    }

    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
        throws RuntimeException
    {
        // The check gets this action itself along with the home's installed one-off entries.
        return ConflictHandler.checkCommonConflict(oracleHomePath, oneoffs, this);
    }

    public String getActionName()
    {
        String n = getClass().getName();
        // Returns the simple class name, e.g. sqlAction for oracle.opatch.opatchactions.sqlAction,
        // which the messages of this class use.
        return n.substring(n.lastIndexOf('.') + 1);
    }

    public String toString()
    {
        return "[ " + getActionName() + ": " + attributes.toString() + ", lineNumber=\""
               + lineNumber + "\" ]";
    }
}
