package oracle.opatch.diagtool;

import oracle.opatch.OPatchEnv;

/**
 * State of the diagnostic tool: the exit code its checks have come to is the exit code of the
 * run.
 */
public class OPatchDiagEnv
{
    /**
     * Only static members; the private constructor prevents instances.
     */
    private OPatchDiagEnv()
    {
    }

    public static void setExitCode(int code)
    {
        OPatchEnv.setOpatchExitCode(code);
    }
}
