/*
 * Runs the restoreintegrity command. After the checks of CheckIntegritySession.checkCasDirectory,
 * it asks CASIntegrityServices whether the last checkpoint is complete, and only if it is not, has
 * it restore the home.
 */
package oracle.opatch;

import oracle.opatch.cas.CASIntegrityServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch restoreintegrity": puts the Oracle home back to its last complete CAS checkpoint.
 */
public class RestoreIntegritySession extends OPatchSession implements Help
{
    protected RestoreIntegritySession(String name, boolean readOnly)
    {
        super(name, readOnly);
    }

    public boolean helpPresent()
    {
        return true;
    }

    public void displayHelp()
    {
        displayHelp("restoreintegrity_help.txt");
    }

    public void process(String oracleHomePath) throws RuntimeException
    {
        OLogger.debug(new StringBuffer("RestoreIntegritySession::process() on ").append(oracleHomePath));
        // Runs before any service call; anything it throws leaves unwrapped.
        CheckIntegritySession.checkCasDirectory(oracleHomePath);

        CASIntegrityServices services = new CASIntegrityServices();
        try {
            // With a complete checkpoint the method returns after the message and restores
            // nothing.
            if (services.isLastCheckpointCompleted(oracleHomePath)) {
                OLogger.println("The last checkpoint of Oracle Home \"" + oracleHomePath
                                + "\" is complete; nothing to restore.");
                return;
            }
            services.restore(oracleHomePath);
        } catch (Throwable t) {
            // Any Throwable, Errors included, becomes a RuntimeException naming the home. The
            // stack trace is copied so the log shows the original frames, but no cause is set.
            RuntimeException re = new RuntimeException("Cannot restore the integrity of Oracle Home \""
                                                       + oracleHomePath + "\": " + t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
        // Reached only when restore has returned normally.
        OLogger.println("Oracle Home \"" + oracleHomePath + "\" is restored to its last complete checkpoint.");
    }
}
