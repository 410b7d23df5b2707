package oracle.opatch;

import java.io.File;

/**
 * The state of one application directory of a sparse copy patch, from the step before the files
 * are copied to the step after: the application directory, its pointer files (latest and prior
 * version), the old, current and new version directories, and the flags of the patch.
 */
public class SparseCopyContext
{
    /**
     * This path is relative to the Oracle home. It is also the key for the working directory
     * lookup in the post action.
     */
    private String applicationDir;
    /**
     * When this is false, the post action skips the context entirely, and the other fields keep
     * their defaults of null and false.
     */
    private boolean firstAppVerDirExist = false;
    /**
     * This is taken from the patch's DELETE_OLD_DIRECTORY flag.
     */
    private boolean deleteOldDirectory = false;
    /**
     * This may stay null when the application directory has no such pointer file.
     */
    private File latestAppPtrFile;
    private File priorAppPtrFile;
    private File oldAppVerDir;
    private File newAppVerFromPatchDir;
    /**
     * When no current version exists, this holds the new version directory. Equality with the new
     * directory therefore means there is no earlier version to carry forward.
     */
    private File currentAppVerDir;

    public String getApplicationDir()
    {
        return applicationDir;
    }

    public void setApplicationDir(String applicationDir)
    {
        this.applicationDir = applicationDir;
    }

    public boolean isFirstAppVerDirExist()
    {
        return firstAppVerDirExist;
    }

    public void setFirstAppVerDirExist(boolean firstAppVerDirExist)
    {
        this.firstAppVerDirExist = firstAppVerDirExist;
    }

    public boolean isDeleteOldDirectory()
    {
        return deleteOldDirectory;
    }

    public void setDeleteOldDirectory(boolean deleteOldDirectory)
    {
        this.deleteOldDirectory = deleteOldDirectory;
    }

    public File getLatestAppPtrFile()
    {
        return latestAppPtrFile;
    }

    public void setLatestAppPtrFile(File latestAppPtrFile)
    {
        this.latestAppPtrFile = latestAppPtrFile;
    }

    public File getPriorAppPtrFile()
    {
        return priorAppPtrFile;
    }

    public void setPriorAppPtrFile(File priorAppPtrFile)
    {
        this.priorAppPtrFile = priorAppPtrFile;
    }

    public File getOldAppVerDir()
    {
        return oldAppVerDir;
    }

    public void setOldAppVerDir(File oldAppVerDir)
    {
        this.oldAppVerDir = oldAppVerDir;
    }

    public File getNewAppVerFromPatchDir()
    {
        return newAppVerFromPatchDir;
    }

    public void setNewAppVerFromPatchDir(File newAppVerFromPatchDir)
    {
        this.newAppVerFromPatchDir = newAppVerFromPatchDir;
    }

    public File getCurrentAppVerDir()
    {
        return currentAppVerDir;
    }

    public void setCurrentAppVerDir(File currentAppVerDir)
    {
        this.currentAppVerDir = currentAppVerDir;
    }
}
