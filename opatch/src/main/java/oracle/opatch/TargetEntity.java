package oracle.opatch;

/**
 * A target (type and version) a patch applies to, from the target_entity list of inventory.xml.
 */
public class TargetEntity
{
    private String targetType;
    private String targetVersion;

    /**
     * Both values are kept as given; neither is checked for null or format.
     */
    public TargetEntity(String targetType, String targetVersion)
    {
        this.targetType = targetType;
        this.targetVersion = targetVersion;
    }

    public String getTargetType()
    {
        return targetType;
    }

    public String getTargetVersion()
    {
        return targetVersion;
    }
}
