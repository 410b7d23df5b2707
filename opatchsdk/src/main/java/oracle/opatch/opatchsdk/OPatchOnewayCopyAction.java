/*
 * Adapts a onewaycopyAction to OPatchAction by forwarding every call to the wrapped action; only
 * the parent path is reworked, through OPatchUtils.getRelativeHomePath.
 */
package oracle.opatch.opatchsdk;

import oracle.opatch.opatchactions.onewaycopyAction;

/**
 * Action of a patch that copies a file into the Oracle Home and is not undone on rollback.
 */
public class OPatchOnewayCopyAction extends OPatchAction
{
    private onewaycopyAction onewayCopyAction;

    protected OPatchOnewayCopyAction(onewaycopyAction onewayCopyAction)
    {
        this.onewayCopyAction = onewayCopyAction;
    }

    @Override
    public String getRelativeChildPath()
    {
        return onewayCopyAction.getChildPath();
    }

    @Override
    public String getRelativeParentFilePath()
    {
        // Resolves the path against the %ORACLE_HOME% marker, strips the marker and any leading
        // '/' or '\', and gives "" when the action has no parent path.
        return OPatchUtils.getRelativeHomePath(onewayCopyAction);
    }

    @Override
    public String getActionName()
    {
        return onewayCopyAction.getActionName();
    }

    @Override
    public String getActionDescription()
    {
        return onewayCopyAction.getActionDesc();
    }

    @Override
    public String toString()
    {
        return onewayCopyAction.toString();
    }
}
