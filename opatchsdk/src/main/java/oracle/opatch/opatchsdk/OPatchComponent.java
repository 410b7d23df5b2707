package oracle.opatch.opatchsdk;

import oracle.opatch.PatchComponent;

/**
 * A component of the Oracle Home that a patch changes, with the actions the
 * patch runs on it.
 */
public class OPatchComponent
{
    private PatchComponent component;

    protected OPatchComponent(PatchComponent component)
    {
        this.component = component;
    }

    /**
     * This is protected, so only this package and subclasses reach the wrapped core component.
     */
    protected PatchComponent getCoreComponent()
    {
        return component;
    }

    @Override
    public String toString()
    {
        // The name and the version are separated by a single space.
        return component.getName() + " " + component.getVersion();
    }
}
