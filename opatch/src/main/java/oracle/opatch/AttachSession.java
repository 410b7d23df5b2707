/*
 * Attaches the home to an object repository once: a home that already has one is reported and left
 * as it is, otherwise the repository services are opened, the store is built, and the services are
 * closed even when building fails.
 */
package oracle.opatch;

import oracle.opatch.cas.CASFileServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "obrepo attach": builds the object repository (CAS store) of the Oracle home.
 */
public class AttachSession extends ObrepoSession
{
    public AttachSession()
    {
        super("attach");
    }

    protected void run(String oracleHomePath)
    {
        if (isRepositoryPresent(oracleHomePath)) {
            OLogger.println("Oracle Home \"" + oracleHomePath + "\" is already attached to an object repository.");
            return;
        }
        CASFileServices services = open(oracleHomePath);
        try {
            build(services);
        } finally {
            close(services);
        }
        OLogger.println("Oracle Home \"" + oracleHomePath + "\" is attached to the object repository \""
                        + getCasDir(oracleHomePath).getPath() + "\".");
    }
}
