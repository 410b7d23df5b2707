/*
 * Adapts a core ArchiveAction to the OPatchAction API. Each accessor forwards to the wrapped
 * action, except the parent path, which OPatchUtils.getRelativeHomePath derives from that action.
 * Only package or subclass code can create instances, because the constructor is protected.
 */
package oracle.opatch.opatchsdk;

import oracle.opatch.ArchiveAction;

/**
 * Action of a patch that puts object files into an archive (library) of the Oracle Home.
 */
public class OPatchArchiveAction extends OPatchAction
{
    private ArchiveAction archiveAction;

    /**
     * Keeps the reference as given. With a null action, every accessor that calls it directly
     * throws NullPointerException.
     */
    protected OPatchArchiveAction(ArchiveAction archiveAction)
    {
        this.archiveAction = archiveAction;
    }

    @Override
    public String getRelativeChildPath()
    {
        return archiveAction.getChildPath();
    }

    @Override
    public String getRelativeParentFilePath()
    {
        return OPatchUtils.getRelativeHomePath(archiveAction);
    }

    @Override
    public String getActionName()
    {
        return archiveAction.getActionName();
    }

    @Override
    public String getActionDescription()
    {
        return archiveAction.getActionDesc();
    }

    @Override
    public String toString()
    {
        return archiveAction.toString();
    }
}
