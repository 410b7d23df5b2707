/*
 * Records each patch's init script name with an argument from the session helper, chosen for apply
 * or rollback. In phase two it runs the script on the Oracle home and treats a nonzero return as
 * an error.
 */
package oracle.opatch.twophase;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchObject;
import oracle.opatch.InitScriptAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The init script of each patch, recorded in phase one and run on the Oracle home in phase two.
 */
public class InitScriptPatchActions extends PatchActions
{
    public InitScriptPatchActions()
    {
    }

    protected String getName()
    {
        return "init";
    }

    protected List<String[]> getFields(PatchObject po, String operation)
    {
        if (!po.getScriptsFlagForOPatchOverCAS())
            return new ArrayList<String[]>();
        // The argument depends on the operation, so a rollback record carries that patch's
        // rollback argument.
        String arg = ROLLBACK.equals(operation)
            ? OPatchSessionHelper.getInitScriptActionArgumentForRollBack(po.getPatchID())
            : OPatchSessionHelper.getInitScriptActionArgument(po.getPatchID());
        List<String[]> list = new ArrayList<String[]>();
        list.add(new String[] { po.getInitScriptAction().getActionName(), arg });
        return list;
    }

    protected void run(String oracleHomePath, String operation, String patchID, String[] fields)
    {
        // A record with only one field runs with an empty argument. A zero return is success; any
        // other value is logged and thrown as an unchecked exception, which ends runAll at this
        // record.
        int ret = new InitScriptAction(fields[0]).process(fields.length > 1 ? fields[1] : "", operation, patchID);
        if (ret == 0)
            return;
        OLogger.error("OUI-67133", new Object[] { "INIT", Integer.toString(ret) });
        throw new RuntimeException("Init Script failed.");
    }
}
