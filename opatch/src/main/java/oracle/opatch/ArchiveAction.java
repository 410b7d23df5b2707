/*
 * Describes one object file of a patch that goes into an archive library of the home, and derives
 * from the archive name, its directory and the object path the archive's full path, the member
 * name and the backup location. Actions on the same archive can be linked with club: the action
 * that owns the list runs one "ar -r" call for its object and those of the linked actions, and a
 * linked action's apply does nothing. verify extracts the member with "ar -x" into a directory of
 * its own, compares it with the patch's object and records the size difference. backupForRollback
 * copies the whole archive once; rollback and the rollback script copy that copy back over the
 * archive.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;

import oracle.opatch.opatchlogger.OLogger;

/**
 * A patch action that puts one object file of the patch into a static library ("ar" archive) of
 * the home: <path>/<name> in the home, files/<object_name> in the patch. Actions on the same
 * archive are clubbed so that one "ar" call adds all their objects. The whole archive is backed
 * up for rollback.
 */
public class ArchiveAction extends ContainerAction
    implements ConflictDetectable, Verifiable
{
    /**
     * File name of the archive, e.g. "libx.a".
     */
    private String archiveName;
    /**
     * Directory of the archive relative to the home, after filterString; it may be empty, and then
     * the archive sits in the home itself.
     */
    private String path;
    /**
     * Path of the object in the patch, in the platform's form; its last component is the member
     * name inside the archive.
     */
    private String objectName;
    /**
     * Absolute byte difference between the extracted member and the patch's object, set by verify;
     * 0 until verify runs.
     */
    private int sizeDiff = 0;
    /**
     * Actions whose objects this action's "ar" call also adds; club keeps this action and
     * duplicates out of it.
     */
    private ArrayList clubbed = new ArrayList();
    /**
     * Set by club on the other side of the link; when it is not null, apply leaves the work to
     * that action.
     */
    private ArchiveAction clubbedInto = null;

    public ArchiveAction(PatchComponent pc, String archiveName, String path, String objectName,
                         int lineNumber)
        throws NullPointerException, Exception
    {
        super(pc, lineNumber, "archive", "OUI-67154");
        // All three attributes are needed, since every path this action builds is made from them.
        if (archiveName == null || path == null || objectName == null)
        {
            throw new NullPointerException("The archive action is null: name, path and "
                                           + "object_name are required");
        }
        this.archiveName = archiveName;
        this.path = PatchObjectUtil.filterString(path);
        this.objectName = PatchObjectUtil.getPlatformDependentPath(objectName);
    }

    public String getArchiveName()
    {
        return archiveName;
    }

    public String getArchivePath()
    {
        return path;
    }

    public String getArchiveFilename()
    {
        return objectName;
    }

    /**
     * <path>/<archive> relative to the home.
     */
    public String getRelativeArchivePath()
    {
        // E.g. path "lib" and name "libx.a" give "lib/libx.a"; an empty path gives just "libx.a".
        return path.length() > 0 ? path + File.separator + archiveName : archiveName;
    }

    /**
     * Adds the other action's object to the "ar" call of this one.
     */
    public void club(ArchiveAction other)
    {
        // Null, self and an action already in the list are ignored, so calling club again does not
        // add the object twice.
        if (other == null || other == this || clubbed.contains(other))
        {
            return;
        }
        clubbed.add(other);
        // The back-link is what makes the other action's apply return without running ar.
        other.clubbedInto = this;
    }

    public int getSizeDiff()
    {
        return sizeDiff;
    }

    public void setSizeDiff(int sizeDiff)
    {
        this.sizeDiff = sizeDiff;
    }

    private String getMemberName()
    {
        // The archive holds its members under their base name, so "files/y.o" gives "y.o".
        return new File(objectName).getName();
    }

    public String getParentFilePath(String oracleHomePath)
    {
        if (oracleHomePath == null)
        {
            // With no home the result still starts at the root, e.g. "/" + "/" + "lib/libx.a".
            oracleHomePath = File.separator;
        }
        // E.g. home "/u01/oh" gives "/u01/oh/lib/libx.a".
        return oracleHomePath + File.separator + getRelativeArchivePath();
    }

    public String getChildPath()
    {
        // A name for the member inside the archive, e.g. "lib/libx.a/y.o", used in verification
        // messages.
        return getRelativeArchivePath() + File.separator + getMemberName();
    }

    public ArrayList getFilesTouched(String oracleHomePath)
    {
        ArrayList list = new ArrayList();
        // One pair: the object in the patch and the member inside the archive in the home.
        list.add(new String[] { objectName,
                                getParentFilePath(oracleHomePath) + File.separator
                                + getMemberName() });
        return list;
    }

    public String printAction(String oracleHomePath)
    {
        return "   Update " + getParentFilePath(oracleHomePath) + " with " + objectName + "\n";
    }

    String getFileInPatch()
    {
        return objectName;
    }

    String getBackupPath(String dir)
    {
        // The backup keeps the archive's relative path under the given directory, e.g. dir +
        // "/lib/libx.a".
        return dir + File.separator + getRelativeArchivePath();
    }

    private void runAr(String[] cmd, String dir)
    {
        StringBuffer buff = new StringBuffer(" ArchiveAction: run");
        for (int i = 0; i < cmd.length; i++)
        {
            buff.append(" ").append(cmd[i]);
        }
        OLogger.verbose(this, buff);
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(cmd, dir);
        // A missing result counts as a failure; the error text is added only when a result exists.
        if (ret == null || !ret.isOK())
        {
            StringBuffer err = new StringBuffer("Archive Action: \"");
            // Strips the logging prefix so the message shows only the command line that was run.
            err.append(buff.toString().substring(" ArchiveAction: run ".length()));
            err.append("\" failed");
            if (ret != null)
            {
                err.append(": ").append(ret.getErrorMessage());
            }
            throw new RuntimeException(err.toString());
        }
    }

    /**
     * Adds the object of this action and of the actions clubbed to it in one "ar" call. An
     * action clubbed to another one is done by that one.
     */
    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        // The owning action adds this object in its own ar call.
        if (clubbedInto != null)
        {
            OLogger.verbose(this, new StringBuffer(" ArchiveAction: done with "
                                                   + clubbedInto.toString()));
            return;
        }
        // When Rules.SystemWrite_continue() is false, the method returns without running ar.
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        ArrayList cmd = new ArrayList();
        cmd.add(StringResource.AR_CMD);
        // "ar -r" replaces members of the same name and adds new ones, so the object either takes
        // the place of the old member or joins the archive.
        cmd.add("-r");
        cmd.add(getParentFilePath(oracleHomePath));
        cmd.add(getSourceFile(patchLocation));
        for (int i = 0; i < clubbed.size(); i++)
        {
            ArchiveAction other = (ArchiveAction) clubbed.get(i);
            // Only linked actions for which isAppliedOK() holds add their objects to this call.
            if (other.isAppliedOK())
            {
                cmd.add(other.getSourceFile(patchLocation));
            }
        }
        // The command runs with the home as its working directory.
        runAr((String[]) cmd.toArray(new String[cmd.size()]), oracleHomePath);
    }

    /**
     * Extracts the member from the archive and compares it with the patch's object.
     */
    public boolean verify(String oracleHomePath, String patchLocation)
    {
        File src = new File(getSourceFile(patchLocation));
        // Each action extracts into a subdirectory named after its line number, so actions with
        // the same member name do not overwrite each other's copy.
        File dir = new File(OPatchEnv.getPatchStorageVeirifyDirectoryPathForArchive(oracleHomePath),
                            String.valueOf(lineNumber));
        dir.mkdirs();
        File extracted = new File(dir, getMemberName());
        // A copy left from an earlier run is removed first, so the comparison sees only what this
        // ar call extracted.
        extracted.delete();
        try
        {
            // "ar -x" writes the member into the working directory, which is dir here.
            runAr(new String[] { StringResource.AR_CMD, "-x",
                                 getParentFilePath(oracleHomePath), getMemberName() },
                  dir.getPath());
            // E.g. an extracted member of 1200 bytes and a patch object of 1000 bytes give 200.
            sizeDiff = (int) Math.abs(extracted.length() - src.length());
            java.io.FileInputStream a = new java.io.FileInputStream(src);
            java.io.FileInputStream b = new java.io.FileInputStream(extracted);
            boolean same;
            // Both streams are closed whether or not the comparison throws.
            try
            {
                same = fileCompare(a, b);
            }
            finally
            {
                a.close();
                b.close();
            }
            if (!same)
            {
                printVerificationFailure(this, src.getPath(), getChildPath());
            }
            return same;
        }
        catch (Exception e)
        {
            OLogger.printlnOnLog("Archive Action: verification of " + getChildPath()
                                 + " failed: " + e.getMessage());
            return false;
        }
        finally
        {
            // The extracted copy is removed in every case.
            extracted.delete();
        }
    }

    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        File backup = new File(getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                               cookedPatchID)));
        // Without a readable backup there is nothing to restore; the reason is kept in
        // nonRollbackableDesc.
        if (!backup.exists() || !backup.canRead())
        {
            nonRollbackableDesc = "Archive Action: backup \"" + backup.getPath()
                                  + "\" does not exist or is not readable.";
            return false;
        }
        return true;
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        File ar = new File(getParentFilePath(oracleHomePath));
        File backup = new File(getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                               cookedPatchID)));
        // An existing backup is not overwritten, so several actions on the same archive leave one
        // copy; a missing archive is not backed up.
        if (backup.exists() || !ar.exists())
        {
            return;
        }
        try
        {
            SystemCall.backupFile(ar, backup);
        }
        catch (RuntimeException e)
        {
            backupForRollbackDesc = "Archive Action: cannot back up \"" + ar.getPath()
                                    + "\": " + e.getMessage();
            throw e;
        }
    }

    public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID)
        throws RuntimeException
    {
        // A shell line that copies the backup over the archive; both paths are in double quotes so
        // spaces in them survive.
        return "cp -f \"" + getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                               cookedPatchID))
               + "\" \"" + getParentFilePath(oracleHomePath) + "\"";
    }

    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        File backup = new File(getBackupPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath,
                                                                               cookedPatchID)));
        // Rollback restores the whole archive, so without the backup it throws instead of copying.
        if (!backup.exists())
        {
            throw new RuntimeException("Archive Action: backup \"" + backup.getPath()
                                       + "\" does not exist.");
        }
        SystemCall.copyFile(backup, new File(getParentFilePath(oracleHomePath)));
    }

    /**
     * The archive path and the member, e.g. {"lib", "libx.a", "y.o"}.
     */
    public String[] filesTouched(String oracleHomePath) throws RuntimeException
    {
        // The archive's directory, its name and the member, so other actions that touch the same
        // member can be detected.
        return new String[] { path, archiveName, getMemberName() };
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ArchiveAction))
        {
            return false;
        }
        ArchiveAction other = (ArchiveAction) o;
        // Equal when all three attributes match; the line number does not count.
        return archiveName.equals(other.archiveName) && path.equals(other.path)
               && objectName.equals(other.objectName);
    }

    public int hashCode()
    {
        // Built from the same three attributes as equals, so equal actions get the same hash.
        return (getRelativeArchivePath() + File.separator + objectName).hashCode();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("[ ArchiveAction: name=\"");
        sb.append(archiveName);
        sb.append("\", path=\"");
        sb.append(path);
        sb.append("\", object_name=\"");
        sb.append(objectName);
        sb.append("\", lineNumber=\"");
        sb.append(lineNumber);
        sb.append("\" ]");
        return sb.toString();
    }
}
