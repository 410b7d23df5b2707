/*
 * Runs the SQL actions of the patch named by -ph: forward for applysql and backward for
 * rollbacksql. Both entry points load the patch through loadPatch, narrow its actions with
 * sqlActions, switch SQL running on in OPatchEnv and then drive each action in turn. Nothing here
 * catches, so the run stops at the first action that throws.
 */
package oracle.opatch.opatchutil;

import oracle.opatch.Applicable;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchObject;
import oracle.opatch.Rollbackable;
import oracle.opatch.opatchactions.sqlAction;
import oracle.opatch.opatchactions.sqlprocAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch util applysql|rollbacksql -ph <patch>": runs only the SQL actions of the patch against
 * the databases of the home (-connectString), to apply or to roll back their changes.
 */
public class ApplyRollbackSql
{
    private ApplyRollbackSql()
    {
    }

    public static void applySql(String oracleHomePath) throws Exception
    {
        // Throws before anything runs when -ph is missing or empty.
        PatchObject po = loadPatch();
        PatchAction[] actions = sqlActions(po);
        // Set once before the first action runs, so every action of the loop sees it.
        OPatchEnv.setRunSql(true);
        // The cast below always holds, since sqlActions keeps only Applicable actions; each action
        // is given the patch location.
        for (int i = 0; i < actions.length; i++) {
            OLogger.println("Applying SQL action " + actions[i].toString());
            ((Applicable) actions[i]).apply(oracleHomePath, po.getPatchLocation());
        }
        OLogger.println(actions.length + " SQL action(s) of patch " + po.getPatchID() + " applied.");
    }

    public static void rollbackSql(String oracleHomePath) throws Exception
    {
        PatchObject po = loadPatch();
        PatchAction[] actions = sqlActions(po);
        OPatchEnv.setRunSql(true);
        // Runs in reverse of apply order, so actions A, B, C roll back as C, B, A. Actions that
        // are not Rollbackable are skipped, and each rollback gets the cooked patch ID rather than
        // the location.
        for (int i = actions.length - 1; i >= 0; i--) {
            if (!(actions[i] instanceof Rollbackable)) {
                continue;
            }
            OLogger.println("Rolling back SQL action " + actions[i].toString());
            ((Rollbackable) actions[i]).rollback(oracleHomePath, po.getCookedPatchID());
        }
        OLogger.println(actions.length + " SQL action(s) of patch " + po.getPatchID() + " rolled back.");
    }

    private static PatchObject loadPatch() throws Exception
    {
        String patchLoc = OPatchEnv.getPatchloc();
        if (patchLoc == null || patchLoc.equals("")) {
            throw new RuntimeException("Please use -ph to point to the patch location.");
        }
        return PatchObject.getInstance(patchLoc);
    }

    private static PatchAction[] sqlActions(PatchObject po)
    {
        PatchAction[] all = po.getAllActions();
        java.util.ArrayList l = new java.util.ArrayList();
        // Keeps the order of getAllActions and tolerates a null action array, which then ends in
        // the no-SQL-action exception.
        for (int i = 0; all != null && i < all.length; i++) {
            if ((all[i] instanceof sqlAction || all[i] instanceof sqlprocAction)
                && all[i] instanceof Applicable) {
                l.add(all[i]);
            }
        }
        // An empty result is thrown here, so callers never loop over zero actions.
        if (l.size() == 0) {
            throw new RuntimeException("Patch " + po.getPatchID() + " has no SQL action.");
        }
        return (PatchAction[]) l.toArray(new PatchAction[l.size()]);
    }
}
