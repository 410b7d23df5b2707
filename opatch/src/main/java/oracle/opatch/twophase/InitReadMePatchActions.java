/*
 * Records the name of each patch's init readme action under the kind init.readme. In phase two it
 * builds an init readme action from that name and processes it.
 */
package oracle.opatch.twophase;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.PatchObject;
import oracle.opatch.InitReadMeAction;

/**
 * The init readme of each patch, recorded in phase one and shown in phase two.
 */
public class InitReadMePatchActions extends PatchActions
{
    public InitReadMePatchActions()
    {
    }

    protected String getName()
    {
        return "init.readme";
    }

    protected List<String[]> getFields(PatchObject po, String operation)
    {
        // A patch without the scripts flag records nothing.
        if (!po.getScriptsFlagForOPatchOverCAS())
            return new ArrayList<String[]>();
        return one(po.getInitReadMeAction().getActionName());
    }

    protected void run(String oracleHomePath, String operation, String patchID, String[] fields)
    {
        new InitReadMeAction(fields[0]).process();
    }
}
