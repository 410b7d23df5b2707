/*
 * Implements detach. A home without a repository only gets a message. Otherwise the view record is
 * read, with the services closed right after, and detach is refused while any view is listed. Only
 * then is the CAS directory deleted recursively, and a directory that still exists afterwards is
 * reported as an error.
 */
package oracle.opatch;

import java.io.File;
import java.util.List;

import oracle.opatch.cas.CASFileServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "obrepo detach": removes the object repository (CAS store) of the Oracle home. It is refused
 * while views made from the repository still exist.
 */
public class DetachSession extends ObrepoSession
{
    public DetachSession()
    {
        super("detach");
    }

    protected void run(String oracleHomePath)
    {
        if (!isRepositoryPresent(oracleHomePath)) {
            OLogger.println("Oracle Home \"" + oracleHomePath + "\" is not attached to an object repository.");
            // A home with no repository is not an error; the method returns normally.
            return;
        }
        CASFileServices services = open(oracleHomePath);
        List views;
        try {
            views = readRecord(services, VIEWS_RECORD);
        } finally {
            close(services);
        }
        // Any listed view blocks detaching, so views must be destroyed first.
        if (views.size() > 0) {
            throw new RuntimeException("The object repository of Oracle Home \"" + oracleHomePath
                                       + "\" still has " + views.size()
                                       + " view(s). Please destroy them with 'destroyview' first.");
        }
        File casDir = getCasDir(oracleHomePath);
        SystemCall.deleteRecurse(casDir, true);
        // Success is judged by whether the directory is gone, not by what deleteRecurse reports.
        if (casDir.exists()) {
            throw new RuntimeException("Cannot remove \"" + casDir.getPath() + "\".");
        }
        OLogger.println("Oracle Home \"" + oracleHomePath + "\" is detached from its object repository.");
    }
}
