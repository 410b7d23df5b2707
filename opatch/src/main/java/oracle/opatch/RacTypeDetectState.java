package oracle.opatch;

/**
 * Finding out whether the Oracle Home is part of a cluster, and its nodes.
 */
public class RacTypeDetectState extends OPatchState
{
    /**
     * The same string is passed to OPatchState as this state's name.
     */
    public static final String NAME = "RAC type detection";

    public RacTypeDetectState()
    {
        super(NAME, 1, true, false, 17, "Find the cluster nodes of {0}");
    }
}
