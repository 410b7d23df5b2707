package oracle.opatch.opatchsdk;

import oracle.opatch.JarAction;

/**
 * Action of a patch that puts class files into a jar file of the Oracle Home.
 */
public class OPatchJarAction extends OPatchAction
{
    /**
     * Every accessor delegates to this wrapped action; the class holds no other state.
     */
    private JarAction jarAction;

    protected OPatchJarAction(JarAction jarAction)
    {
        this.jarAction = jarAction;
    }

    @Override
    public String getRelativeChildPath()
    {
        return jarAction.getChildPath();
    }

    @Override
    public String getRelativeParentFilePath()
    {
        // The parent path is computed by OPatchUtils from the wrapped action, not read from it
        // directly.
        return OPatchUtils.getRelativeHomePath(jarAction);
    }

    @Override
    public String getActionName()
    {
        return jarAction.getActionName();
    }

    @Override
    public String getActionDescription()
    {
        return jarAction.getActionDesc();
    }

    @Override
    public String toString()
    {
        return jarAction.toString();
    }
}
