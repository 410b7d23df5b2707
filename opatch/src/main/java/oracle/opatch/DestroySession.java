/*
 * Implements destroyview. It reads the view record, fails when the id is not listed, removes the
 * view, then drops its entry and writes the record back, closing the services in finally. The
 * record is rewritten only after destroyView returns, so a failed destroy keeps the entry.
 */
package oracle.opatch;

import java.util.List;

import oracle.opatch.cas.CASFileServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "obrepo destroyview -view_id v": removes the view v made from the repository.
 */
public class DestroySession extends ObrepoSession
{
    public DestroySession()
    {
        super("destroyview");
    }

    protected void run(String oracleHomePath)
    {
        requireRepository(oracleHomePath);
        String viewId = OPatchEnv.getCasViewId();

        CASFileServices services = open(oracleHomePath);
        try {
            List views = readRecord(services, VIEWS_RECORD);
            if (findView(views, viewId) == null) {
                throw new RuntimeException("View \"" + viewId + "\" does not exist.");
            }
            destroyView(viewId, false);
            removeView(views, viewId);
            writeRecord(services, VIEWS_RECORD, views);
        } finally {
            close(services);
        }
        OLogger.println("View \"" + viewId + "\" is destroyed.");
    }
}
