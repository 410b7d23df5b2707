/*
 * Rebuilds one recorded view from a tag. It finds the view's entry in the views record, tears the
 * view down and makes it again in the same directory from the tag. It then rewrites the record
 * with the entry naming the new tag. The services opened at the start are closed even when a step
 * throws.
 */
package oracle.opatch;

import java.util.List;

import oracle.opatch.cas.CASFileServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "obrepo synchview -view_id v -tag_id t": brings the view v to the content of tag t.
 */
public class SynchSession extends ObrepoSession
{
    public SynchSession()
    {
        super("synchview");
    }

    protected void run(String oracleHomePath)
    {
        requireRepository(oracleHomePath);
        String viewId = OPatchEnv.getCasViewId();
        String tagId = OPatchEnv.getCasTagId();

        CASFileServices services = open(oracleHomePath);
        String viewDir;
        try {
            List views = readRecord(services, VIEWS_RECORD);
            String[] view = findView(views, viewId);
            // An unknown view id fails before anything is destroyed.
            if (view == null) {
                throw new RuntimeException("View \"" + viewId + "\" does not exist.");
            }
            viewDir = view[1];
            destroyView(viewId, true);
            createView(viewDir, viewId, tagId);
            removeView(views, viewId);
            views.add(joinView(viewId, viewDir, tagId));
            writeRecord(services, VIEWS_RECORD, views);
        } finally {
            close(services);
        }
        OLogger.println("View \"" + viewId + "\" in \"" + viewDir + "\" is synchronized to tag \"" + tagId + "\".");
    }
}
