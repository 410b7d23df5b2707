package oracle.opatch;

import java.util.HashSet;

/**
 * The middleware (FMW) settings of the session, as the command line gave them.
 */
public class OPatchFmwEnv
{
    public static String getMwHome()
    {
        return OPatchEnv.getMiddlewareHome();
    }

    public static boolean isAuto()
    {
        return OPatchEnv.getisAuto();
    }

    /**
     * The targets given with -targets, or null.
     */
    public static HashSet getFmwTargetList()
    {
        return OPatchEnv.getFMWTargetList();
    }

    /**
     * The target type given with -target_type, or null.
     */
    public static String getCmdTargetType()
    {
        return OPatchEnv.getFMWCmdTargetType();
    }

    public static String getCmdCompositeName()
    {
        return OPatchEnv.getFMWCompositeName();
    }

    public static String getCmdCompositeRevision()
    {
        return OPatchEnv.getFMWCompositeRevision();
    }
}
