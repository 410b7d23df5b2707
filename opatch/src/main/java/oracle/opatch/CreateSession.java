/*
 * Implements createview. It reads the repository's view record, refuses a view id that is already
 * listed, builds the view directory at the given tag, then adds the new entry and writes the
 * record back. Because the view is built before the record is rewritten, a failing createView
 * leaves the record unchanged; the services are closed on every path.
 */
package oracle.opatch;

import java.util.List;

import oracle.opatch.cas.CASFileServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "obrepo createview -view_id v -view_dir d -tag_id t": makes a view (shadow home) of the
 * repository at tag t in directory d.
 */
public class CreateSession extends ObrepoSession
{
    public CreateSession()
    {
        super("createview");
    }

    protected void run(String oracleHomePath)
    {
        requireRepository(oracleHomePath);
        String viewId = OPatchEnv.getCasViewId();
        String viewDir = OPatchEnv.getCasViewPath();
        String tagId = OPatchEnv.getCasTagId();

        CASFileServices services = open(oracleHomePath);
        try {
            List views = readRecord(services, VIEWS_RECORD);
            // The duplicate check comes before any directory is created, so an existing view id
            // leaves the disk untouched.
            if (findView(views, viewId) != null) {
                throw new RuntimeException("View \"" + viewId + "\" already exists.");
            }
            createView(viewDir, viewId, tagId);
            views.add(joinView(viewId, viewDir, tagId));
            writeRecord(services, VIEWS_RECORD, views);
        } finally {
            close(services);
        }
        OLogger.println("View \"" + viewId + "\" is created in \"" + viewDir + "\" from tag \"" + tagId + "\".");
    }
}
