/*
 * Looks up the PatchObjects of the can-go patches through the napply session, sets the state to
 * init-script processing, and then walks the patches in the returned order. For each patch whose
 * pre/post scripts are not all disabled, the init readme is processed first, and then the init
 * script runs in apply mode with the session's argument for that patch. A non-zero exit code ends
 * the loop, so no patch after it is handled.
 */
package oracle.opatch.napplyhelper;

import oracle.opatch.InitScriptAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OPatchStateManagerFactory;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * Shows the init readme and runs the init script of every patch that can go, before the home is
 * touched. A failing init script stops napply.
 */
public class RunInit
{
    private NApplyData data;

    public RunInit(NApplyData data)
    {
        this.data = data;
    }

    public void runInit(String oracleHomePath, NApplyData data)
    {
        // With no can-go patches nothing is looked up and the state is left unchanged.
        if (data.getCanGoPatches().size() == 0)
            return;
        PatchObject[] pos;
        try {
            pos = OPatchUtilHelper.getPatchesToApply(oracleHomePath,
                data.getCanGoPatches().getAllElements(), OPatchEnv.getNApplySessionName());
        } catch (Exception e) {
            // A lookup failure is rethrown unchecked, keeping the original message and stack
            // trace.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        OPatchStateManagerFactory.getInstance().setCurrentState("Init-script processing");
        for (PatchObject po : pos) {
            String patchID = po.getPatchID();
            if (po.isAllPrePostDisabled()) {
                StringBuffer buff = new StringBuffer("   Init scripts of patch ");
                buff.append(patchID).append(" have been disabled. They will not be invoked.");
                OLogger.debug(buff);
                continue;
            }
            po.getInitReadMeAction().process();

            InitScriptAction initScript = po.getInitScriptAction();
            String arg = OPatchSessionHelper.getInitScriptActionArgument(patchID);
            OLogger.justlog(OLogger.INFO, "Processing initScript " + initScript.getActionName());
            int ret = initScript.process(arg, "apply", patchID);
            if (ret != 0) {
                OLogger.error("OUI-67133", new Object[] { "INIT", Integer.toString(ret) });
                throw new RuntimeException("Init Script failed.");
            }
        }
    }
}
