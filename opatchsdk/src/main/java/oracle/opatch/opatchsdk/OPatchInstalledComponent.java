/*
 * Wraps an inventory InstalledComponent, giving its ID as the name along with its version;
 * toString joins both after a label.
 */
package oracle.opatch.opatchsdk;

import oracle.opatch.ipm.InstalledComponent;

/**
 * A product or component installed in the Oracle Home.
 */
public class OPatchInstalledComponent
{
    private InstalledComponent component;

    protected OPatchInstalledComponent(InstalledComponent component)
    {
        this.component = component;
    }

    public String getName()
    {
        // The name returned is the component ID.
        return component.getID();
    }

    public String getVersion()
    {
        return component.getVersion();
    }

    @Override
    public String toString()
    {
        return "InstalledComponent: " + getName() + " " + getVersion();
    }
}
