package oracle.opatch.diagtool;

import oracle.opatch.OPatchEnv;

/**
 * State of the diagnostic tool: the exit code its checks have come to, which is also the exit
 * code of the run.
 */
public class OPatchDiagEnv
{
    private static int exitCode = 0;

    private OPatchDiagEnv()
    {
    }

    public static void setExitCode(int code)
    {
        exitCode = code;
        OPatchEnv.setOpatchExitCode(code);
    }

    public static int getExitCode()
    {
        return exitCode;
    }
}
