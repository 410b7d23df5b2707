/*
 * Gives the obrepo commands one process method: it shows help when help is asked for, and
 * otherwise logs the call and runs the subclass's run, printing the message of any
 * RuntimeException before rethrowing it. The static helpers work on the home's .cas directory.
 * requireRepository rejects a home without that directory, open and close bracket a
 * CASFileServices, and readRecord and writeRecord load and save the views and tags records. A view
 * entry is three fields joined by "|", built by joinView and taken apart by splitView, findView
 * and removeView. createView and destroyView call the CAS file services from CASServices and turn
 * any failure into a RuntimeException that names the view.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.glcm.opatch.content.api.ICASFileServices;
import oracle.glcm.opatch.content.lib.CASServices;
import oracle.opatch.cas.CASFileServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * What the object-repository commands ("obrepo": attach, detach, createview, lsviews,
 * synchview, destroyview, tagbranch, cleanup, iscasrepospresent) share. They do not go through
 * the OUI session flow: OPatch calls process(home) on them directly. The repository is the CAS
 * store of the home (<ORACLE_HOME>/.cas); the views made from it and the tags given to it are
 * kept in the store's user-defined records "views" and "tags".
 */
abstract class ObrepoSession extends OPatchSession implements Help
{
    static final String VIEWS_RECORD = "views";
    static final String TAGS_RECORD = "tags";
    static final String FIELD_SEPARATOR = "|";

    protected ObrepoSession(String name)
    {
        super(name, false);
    }

    public boolean isOUIBased()
    {
        return false;
    }

    public boolean helpPresent()
    {
        return true;
    }

    public void displayHelp()
    {
        displayHelp(getSessionName() + StringResource.HELP_UTIL_COMMON);
    }

    public void process(String oracleHomePath)
    {
        // When help is requested, run is never called and the home is not touched.
        if (OPatchEnv.isHelp()) {
            displayHelp();
            return;
        }
        StringBuffer buff = new StringBuffer("ObrepoSession::process() ");
        buff.append(getSessionName()).append(" on ").append(oracleHomePath);
        OLogger.debug(buff);
        // OPatch only logs what a session outside the OUI session flow throws.
        try {
            run(oracleHomePath);
        } catch (RuntimeException e) {
            // The same exception is rethrown after its message is printed, so the caller still
            // sees the failure; run declares no checked exceptions, so only unchecked ones reach
            // this point.
            OLogger.println(e.getMessage());
            throw e;
        }
    }

    protected abstract void run(String oracleHomePath);

    static File getCasDir(String oracleHomePath)
    {
        return new File(oracleHomePath, ".cas");
    }

    static boolean isRepositoryPresent(String oracleHomePath)
    {
        // Only a directory counts, so a plain file named .cas means there is no repository.
        return getCasDir(oracleHomePath).isDirectory();
    }

    static void requireRepository(String oracleHomePath)
    {
        if (!isRepositoryPresent(oracleHomePath)) {
            throw new RuntimeException("Oracle Home \"" + oracleHomePath
                                       + "\" is not attached to an object repository. Please run 'attach' first.");
        }
    }

    static CASFileServices open(String oracleHomePath)
    {
        CASFileServices services = new CASFileServices();
        // Each open should be matched by a close; close ignores null, so it can sit in a finally
        // block even when open failed.
        services.initialize(oracleHomePath);
        return services;
    }

    static void close(CASFileServices services)
    {
        if (services != null) {
            services.getWarnings();
            services.cleanup();
        }
    }

    /**
     * Stores the current content of the home in the repository.
     */
    static void build(CASFileServices services)
    {
        try {
            services.build();
        } catch (RuntimeException e) {
            // Unchecked exceptions pass through unchanged. Any other Throwable, checked exceptions
            // and Errors included, becomes a RuntimeException with the same message and stack
            // trace, so callers need no throws clause.
            throw e;
        } catch (Throwable t) {
            RuntimeException re = new RuntimeException(t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
    }

    static ICASFileServices store()
    {
        return CASServices.getFileServices();
    }

    static List readRecord(CASFileServices services, String record)
    {
        List l = services.getPatchInfo(record);
        // A missing record reads as an empty list. The result is always a new ArrayList, so
        // callers can edit it and hand it to writeRecord without changing the list the services
        // returned.
        return l == null ? new ArrayList() : new ArrayList(l);
    }

    static void writeRecord(CASFileServices services, String record, List entries)
    {
        // Callers pass the whole edited list they got from readRecord, not just the changed
        // entries.
        services.savePatchInfo(record, entries);
    }

    /**
     * The views record holds one "viewId|viewDir|tagId" line per view.
     */
    static String[] findView(List views, String viewId)
    {
        // Returns the first entry whose id matches, split into its three fields, or null when none
        // matches.
        for (int i = 0; i < views.size(); i++) {
            String[] v = splitView((String) views.get(i));
            if (v[0].equals(viewId)) {
                return v;
            }
        }
        return null;
    }

    static String[] splitView(String entry)
    {
        // The separator is escaped because split takes a regular expression, in which "|" means
        // alternation; a limit of -1 keeps trailing empty fields. Missing fields stay "" and extra
        // fields are dropped, so "v1|/tmp/v1" gives {"v1", "/tmp/v1", ""}.
        String[] parts = entry.split("\\" + FIELD_SEPARATOR, -1);
        String[] v = new String[] { "", "", "" };
        for (int i = 0; i < parts.length && i < 3; i++) {
            v[i] = parts[i];
        }
        return v;
    }

    static String joinView(String viewId, String viewDir, String tagId)
    {
        // A null tag is stored as an empty third field, which splitView reads back as "". Ids and
        // directories must not contain "|", or the fields would shift.
        return viewId + FIELD_SEPARATOR + viewDir + FIELD_SEPARATOR + (tagId == null ? "" : tagId);
    }

    static void removeView(List views, String viewId)
    {
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked; every entry with the id is removed, not only the first.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (splitView((String) views.get(i))[0].equals(viewId)) {
                views.remove(i);
            }
        }
    }

    static void createView(String viewDir, String viewId, String tagId)
    {
        try {
            store().createShadowOH(viewDir, viewId, tagId, new HashMap(), null, new HashMap());
        } catch (Throwable t) {
            // Any Throwable becomes a RuntimeException naming the view and its directory, and
            // keeps the original message and stack trace.
            RuntimeException re = new RuntimeException("Failed to create view \"" + viewId + "\" in \""
                                                       + viewDir + "\": " + t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
    }

    static void destroyView(String viewId, boolean keepBranch)
    {
        try {
            // keepBranch is passed to destroyShadowOH unchanged, and failures are wrapped the same
            // way as in createView.
            store().destroyShadowOH(viewId, keepBranch);
        } catch (Throwable t) {
            RuntimeException re = new RuntimeException("Failed to destroy view \"" + viewId + "\": "
                                                       + t.getMessage());
            re.setStackTrace(t.getStackTrace());
            throw re;
        }
    }
}
