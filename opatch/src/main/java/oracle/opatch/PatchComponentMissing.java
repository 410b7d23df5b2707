package oracle.opatch;

/**
 * A component of a patch that the home does not have.
 */
public class PatchComponentMissing extends PatchComponent
{
    /**
     * Only name, version and the required flag are kept, and toString reports the component as not
     * installed.
     */
    public PatchComponentMissing(String name, String version, boolean required)
    {
        super(name, version, required);
    }

    public String toString()
    {
        return "Component " + getName() + " " + getVersion() + " is not installed";
    }
}
