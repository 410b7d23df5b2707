/*
 * Records each patch's post script name with its apply or rollback argument. In phase two it runs
 * the script unless post scripts are turned off. A failure is logged as a warning, and it is fatal
 * only when the rules say not to continue after a pre or post error.
 */
package oracle.opatch.twophase;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchObject;
import oracle.opatch.PostScriptAction;
import oracle.opatch.Rules;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The post script of each patch, recorded in phase one and run on the Oracle home in phase two.
 */
public class PostScriptPatchActions extends PatchActions
{
    public PostScriptPatchActions()
    {
    }

    protected String getName()
    {
        return "post";
    }

    protected List<String[]> getFields(PatchObject po, String operation)
    {
        if (!po.getScriptsFlagForOPatchOverCAS())
            return new ArrayList<String[]>();
        String arg = ROLLBACK.equals(operation)
            ? OPatchSessionHelper.getPostScriptActionArgumentForRollBack(po.getPatchID())
            : OPatchSessionHelper.getPostScriptActionArgument(po.getPatchID());
        List<String[]> list = new ArrayList<String[]>();
        list.add(new String[] { po.getPostScriptAction().getActionName(), arg });
        return list;
    }

    protected void run(String oracleHomePath, String operation, String patchID, String[] fields)
    {
        // The switch is checked at run time, not at record time, so records are written even when
        // post scripts will be skipped.
        if (OPatchEnv.isNoPostScript())
            return;
        int ret = new PostScriptAction(fields[0]).process(fields.length > 1 ? fields[1] : "", operation, patchID);
        if (ret == 0)
            return;
        // The message is formatted once for the exception, and the same code is logged as a
        // warning.
        String msg = OLogger.getString("OUI-67133", new Object[] { "POST", Integer.toString(ret) });
        OLogger.warn("OUI-67133", new Object[] { "POST", Integer.toString(ret) });
        if (!Rules.shouldContinueInCaseOfPrePostError(""))
            throw new RuntimeException(msg);
    }
}
