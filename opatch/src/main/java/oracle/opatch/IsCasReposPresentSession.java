package oracle.opatch;

import oracle.opatch.opatchlogger.OLogger;

/**
 * "obrepo iscasrepospresent": tells whether the Oracle home has an object repository (CAS
 * store); the exit code is 0 when it has one and 1 when it has not.
 */
public class IsCasReposPresentSession extends ObrepoSession
{
    public IsCasReposPresentSession()
    {
        super("iscasrepospresent");
    }

    protected void run(String oracleHomePath)
    {
        if (isRepositoryPresent(oracleHomePath)) {
            OLogger.println("CAS repository is present in Oracle Home \"" + oracleHomePath + "\".");
        } else {
            OLogger.println("CAS repository is not present in Oracle Home \"" + oracleHomePath + "\".");
            // Exit code 1 signals absence to scripts. Presence leaves the exit code as it was.
            OPatchEnv.setOpatchExitCode(1);
        }
    }
}
