package oracle.opatch;

/**
 * A component of a patch that the home has in another (higher) version.
 */
public class PatchComponentVersionMismatch extends PatchComponent
{
    private String foundVersion;

    public PatchComponentVersionMismatch(String name, String version, String foundVersion,
                                         boolean required)
    {
        super(name, version, required);
        // foundVersion is what the home has, while getVersion() stays the version named by the
        // patch.
        this.foundVersion = foundVersion;
    }

    public String toString()
    {
        return "Component " + getName() + " " + getVersion() + " is installed as version "
               + foundVersion;
    }
}
