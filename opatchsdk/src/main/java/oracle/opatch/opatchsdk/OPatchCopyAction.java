package oracle.opatch.opatchsdk;

import oracle.opatch.CopyAction;

/**
 * Action of a patch that copies a file of the patch into the Oracle Home.
 */
public class OPatchCopyAction extends OPatchAction
{
    /**
     * Every getter below delegates to this action, so it must not be null.
     */
    private CopyAction copyAction;

    protected OPatchCopyAction(CopyAction copyAction)
    {
        this.copyAction = copyAction;
    }

    /**
     * Gives this package and subclasses the wrapped action; public callers only see the delegating
     * getters.
     */
    protected CopyAction getCopyAction()
    {
        return copyAction;
    }

    /**
     * Returns the path of the backup that the apply of the patch keeps of the
     * file, in the patch storage of the Oracle Home.
     */
    public String getBackupRollbackPath(String oracleHomePath, String cookedPatchID)
    {
        return copyAction.getBackupRollbackPath(oracleHomePath, cookedPatchID);
    }

    /**
     * The path of the file below the 'files' directory of the patch, which is
     * also its path relative to the Oracle Home.
     */
    @Override
    public String getRelativeChildPath()
    {
        return copyAction.getFilename();
    }

    /**
     * The parent path is worked out by OPatchUtils from the wrapped action, not read from it
     * directly.
     */
    @Override
    public String getRelativeParentFilePath()
    {
        return OPatchUtils.getRelativeHomePath(copyAction);
    }

    @Override
    public String getActionName()
    {
        return copyAction.getActionName();
    }

    @Override
    public String getActionDescription()
    {
        return copyAction.getActionDesc();
    }

    @Override
    public String toString()
    {
        return copyAction.toString();
    }
}
