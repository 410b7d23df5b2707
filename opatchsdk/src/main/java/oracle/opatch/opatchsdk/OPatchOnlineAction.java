/*
 * Adapts a hotpatchAction to OPatchAction by delegating each getter and toString to it.
 */
package oracle.opatch.opatchsdk;

import oracle.opatch.opatchactions.hotpatchAction;

/**
 * Action of an online patch that patches the running database instances.
 */
public class OPatchOnlineAction extends OPatchAction
{
    /**
     * Set once by the constructor; every method reads from it.
     */
    private hotpatchAction onlineAction;

    protected OPatchOnlineAction(hotpatchAction onlineAction)
    {
        this.onlineAction = onlineAction;
    }

    @Override
    public String getRelativeChildPath()
    {
        return onlineAction.getChildPath();
    }

    @Override
    public String getRelativeParentFilePath()
    {
        // Gives the target path relative to the Oracle Home with no leading separator, so
        // "%ORACLE_HOME%/lib/x.so" becomes "/lib/x.so" and then "lib/x.so".
        return OPatchUtils.getRelativeHomePath(onlineAction);
    }

    @Override
    public String getActionName()
    {
        return onlineAction.getActionName();
    }

    @Override
    public String getActionDescription()
    {
        return onlineAction.getActionDesc();
    }

    @Override
    public String toString()
    {
        return onlineAction.toString();
    }
}
