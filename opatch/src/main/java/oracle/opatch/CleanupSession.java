/*
 * Removes stale views from a home's repository: it reads the views record, destroys each view
 * whose directory is gone, and writes the shortened record back before closing the services.
 */
package oracle.opatch;

import java.io.File;
import java.util.List;

import oracle.opatch.cas.CASFileServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "obrepo cleanup": removes from the repository the views whose directories no longer exist.
 */
public class CleanupSession extends ObrepoSession
{
    public CleanupSession()
    {
        super("cleanup");
    }

    protected void run(String oracleHomePath)
    {
        requireRepository(oracleHomePath);
        int removed = 0;
        CASFileServices services = open(oracleHomePath);
        try {
            List views = readRecord(services, VIEWS_RECORD);
            // Walking from the end lets remove(i) drop an entry without shifting the ones still to
            // be checked.
            for (int i = views.size() - 1; i >= 0; i--) {
                String[] v = splitView((String) views.get(i));
                File dir = new File(v[1]);
                // A relative view directory is taken as relative to the home.
                if (!dir.isAbsolute()) {
                    dir = new File(oracleHomePath, v[1]);
                }
                if (!dir.exists()) {
                    destroyView(v[0], false);
                    views.remove(i);
                    removed++;
                    OLogger.println("Removed view \"" + v[0] + "\": its directory \"" + v[1] + "\" is gone.");
                }
            }
            // The record is written back even when no view was removed.
            writeRecord(services, VIEWS_RECORD, views);
        } finally {
            close(services);
        }
        OLogger.println("Cleanup of the object repository done, " + removed + " view(s) removed.");
    }
}
