/*
 * Adapts a core DeleteAction to the OPatchAction API. Each accessor forwards to the wrapped
 * action, except the parent path, which OPatchUtils.getRelativeHomePath derives from it. Only
 * package or subclass code creates instances, through the protected constructor.
 */
package oracle.opatch.opatchsdk;

import oracle.opatch.opatchactions.DeleteAction;

/**
 * Action of a patch that deletes a file from the Oracle Home.
 */
public class OPatchDeleteAction extends OPatchAction
{
    private DeleteAction deleteAction;

    protected OPatchDeleteAction(DeleteAction deleteAction)
    {
        this.deleteAction = deleteAction;
    }

    @Override
    public String getRelativeChildPath()
    {
        return deleteAction.getChildPath();
    }

    @Override
    public String getRelativeParentFilePath()
    {
        return OPatchUtils.getRelativeHomePath(deleteAction);
    }

    @Override
    public String getActionName()
    {
        return deleteAction.getActionName();
    }

    @Override
    public String getActionDescription()
    {
        return deleteAction.getActionDesc();
    }

    @Override
    public String toString()
    {
        return deleteAction.toString();
    }
}
