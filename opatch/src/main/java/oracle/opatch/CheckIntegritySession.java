/*
 * Runs the integrity check of a home: it needs a ".cas" directory there, asks the CAS integrity
 * services whether the last checkpoint was completed, and prints the outcome. An incomplete
 * checkpoint is not thrown; it only sets exit code 1 and points the user to restoreintegrity,
 * while a missing store or a failing check throws.
 */
package oracle.opatch;

import java.io.File;

import oracle.opatch.cas.CASIntegrityServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch checkintegrity": tells whether the last CAS checkpoint of the Oracle home was
 * completed, that is whether the home is in a consistent state.
 */
public class CheckIntegritySession extends OPatchSession implements Help
{
    protected CheckIntegritySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public boolean helpPresent()
    {
        return true;
    }

    public void displayHelp()
    {
        displayHelp("checkintegrity_help.txt");
    }

    static void checkCasDirectory(String oracleHomePath)
    {
        // Only the presence of the directory is checked here; its contents are left to the
        // integrity services.
        File casDir = new File(oracleHomePath, ".cas");
        if (!casDir.isDirectory()) {
            throw new NotFoundException("No CAS storage (\"" + casDir.getPath()
                                        + "\") found in Oracle Home \"" + oracleHomePath + "\".");
        }
    }

    public void process(String oracleHomePath) throws RuntimeException
    {
        OLogger.debug(new StringBuffer("CheckIntegritySession::process() on ").append(oracleHomePath));
        checkCasDirectory(oracleHomePath);

        boolean completed;
        try {
            completed = new CASIntegrityServices().isLastCheckpointCompleted(oracleHomePath);
        } catch (Throwable t) {
            RuntimeException re = new RuntimeException("Cannot check the integrity of Oracle Home \""
                                                       + oracleHomePath + "\": " + t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }

        if (completed) {
            OLogger.println("The integrity check of Oracle Home \"" + oracleHomePath
                            + "\" passed: the last checkpoint is complete.");
        } else {
            OLogger.println("The integrity check of Oracle Home \"" + oracleHomePath
                            + "\" failed: the last checkpoint is not complete. "
                            + "Please run 'opatch restoreintegrity'.");
            // The command still ends normally; only the exit code reports the failed check.
            OPatchEnv.setOpatchExitCode(1);
        }
    }
}
