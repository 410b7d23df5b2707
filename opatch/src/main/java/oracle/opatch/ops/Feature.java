package oracle.opatch.ops;

/**
 * The switchable features of the tool. Each one names its default, which the feature settings
 * (see OPS) may change.
 */
public enum Feature
{
    /** Patching through the installer inventory of the home. */
    OUI_BASED(true),
    /** Cluster aware support: two-phase patching and integrity checkpoints. */
    CAS(false),
    /** File versions computed in phase one are reused in phase two of FA patching. */
    FA_TWO_PHASE(false),
    /** Copy actions whose target is given by a symbol resolved to product directories. */
    SYMBOL(true);

    /**
     * Used only when neither the system property nor the feature settings name the feature.
     */
    private final boolean defaultSupport;

    /**
     * The constant's name is the key in both places, so renaming a constant drops its saved
     * setting.
     */
    Feature(boolean defaultSupport)
    {
        this.defaultSupport = defaultSupport;
    }

    public boolean isSupportedByDefault()
    {
        return defaultSupport;
    }
}
