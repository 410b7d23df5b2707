package oracle.opatch.opatchsdk;

import oracle.opatch.MakeAction;

/**
 * Action of a patch that runs a make target to relink a binary of the Oracle Home.
 */
public class OPatchMakeAction extends OPatchAction
{
    /**
     * Every accessor delegates to this wrapped make action; the class holds no other state.
     */
    private MakeAction makeAction;

    protected OPatchMakeAction(MakeAction makeAction)
    {
        this.makeAction = makeAction;
    }

    @Override
    public String getRelativeChildPath()
    {
        return makeAction.getChildPath();
    }

    @Override
    public String getRelativeParentFilePath()
    {
        // The parent path is computed by OPatchUtils from the wrapped action, not read from it
        // directly.
        return OPatchUtils.getRelativeHomePath(makeAction);
    }

    @Override
    public String getActionName()
    {
        return makeAction.getActionName();
    }

    @Override
    public String getActionDescription()
    {
        return makeAction.getActionDesc();
    }

    @Override
    public String toString()
    {
        return makeAction.toString();
    }
}
