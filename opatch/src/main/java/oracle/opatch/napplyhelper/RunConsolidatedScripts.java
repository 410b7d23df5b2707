package oracle.opatch.napplyhelper;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OPatchStateManagerFactory;
import oracle.opatch.PatchObject;
import oracle.opatch.PreScriptAction;
import oracle.opatch.Rules;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Runs, once for the session, the pre scripts (rollback mode) of the patches of the home that
 * the session rolls back; the patches applied run their own scripts when each is applied. A
 * failing script stops napply unless the rules allow going on.
 */
public class RunConsolidatedScripts
{
    private NApplyData data;

    public RunConsolidatedScripts(NApplyData data)
    {
        this.data = data;
    }

    public void runScripts(String oracleHomePath, NApplyData data)
    {
        // The no-prescript option skips every rollback pre script.
        if (OPatchEnv.isNoPreScript())
            return;
        PatchObject[] rollbacks = data.getArbPatchObjects();
        if (rollbacks.length == 0)
            return;

        // The state is set only when there is at least one rollback patch.
        OPatchStateManagerFactory.getInstance().setCurrentState("Pre-script processing");
        for (PatchObject po : rollbacks) {
            if (po == null || po.isAllPrePostDisabled())
                continue;
            String patchID = po.getPatchID();
            // The pre script is read from the patch's backup directory for its cooked ID, not from
            // a patch location.
            String backupLoc = OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath, po.getCookedPatchID());
            PreScriptAction preScript = new PreScriptAction(PatchObject.getPreScriptFilePath(backupLoc));
            String arg = OPatchSessionHelper.getPreScriptActionArgumentForRollBack(patchID);
            int ret = preScript.process(arg, "rollback", patchID);
            if (ret != 0) {
                String msg = OLogger.getString("OUI-67133", new Object[] { "PRE", Integer.toString(ret) });
                OLogger.warn("OUI-67133", new Object[] { "PRE", Integer.toString(ret) });
                // A nonzero exit is always logged as a warning. napply stops, with the same
                // message, only when the rules say not to continue.
                if (!Rules.shouldContinueInCaseOfPrePostError(""))
                    throw new RuntimeException(msg);
            }
        }
    }
}
