package oracle.opatch.twophase;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.PatchObject;
import oracle.opatch.PreReadMeAction;

/**
 * The pre readme of each patch, recorded in phase one and shown in phase two.
 */
public class PreReadMePatchActions extends PatchActions
{
    public PreReadMePatchActions()
    {
    }

    protected String getName()
    {
        return "pre.readme";
    }

    protected List<String[]> getFields(PatchObject po, String operation)
    {
        // Patches without the scripts flag record nothing, so phase two has no readme to show for
        // them.
        if (!po.getScriptsFlagForOPatchOverCAS())
            return new ArrayList<String[]>();
        return one(po.getPreReadMeAction().getActionName());
    }

    protected void run(String oracleHomePath, String operation, String patchID, String[] fields)
    {
        // fields[0] is the action name recorded by getFields.
        new PreReadMeAction(fields[0]).process();
    }
}
