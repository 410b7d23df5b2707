package oracle.opatch;

/**
 * A component that a Patch Set Update raises from one version to another. It is excluded when
 * the home does not have it.
 */
public class UpdateComponent extends PatchComponent
{
    private String fromVersion;
    private String toVersion;

    public UpdateComponent(String compName, String fromVersion, String toVersion, boolean required)
    {
        // The from-version is also what PatchComponent receives as the component's version.
        super(compName, fromVersion, required);
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    public String getCompName()
    {
        return getName();
    }

    public String getFromVersion()
    {
        return fromVersion;
    }

    public String getToVersion()
    {
        return toVersion;
    }

    /**
     * Negation of the excluded flag inherited from PatchComponent.
     */
    public boolean isIncluded()
    {
        return !excluded;
    }
}
