/*
 * Records the name of each patch's post readme action under the kind post.readme. Phase two
 * processes it from that name after the shadow branch is committed.
 */
package oracle.opatch.twophase;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.PatchObject;
import oracle.opatch.PostReadMeAction;

/**
 * The post readme of each patch, recorded in phase one and shown in phase two.
 */
public class PostReadMePatchActions extends PatchActions
{
    public PostReadMePatchActions()
    {
    }

    protected String getName()
    {
        return "post.readme";
    }

    protected List<String[]> getFields(PatchObject po, String operation)
    {
        // A patch without the scripts flag records nothing.
        if (!po.getScriptsFlagForOPatchOverCAS())
            return new ArrayList<String[]>();
        return one(po.getPostReadMeAction().getActionName());
    }

    protected void run(String oracleHomePath, String operation, String patchID, String[] fields)
    {
        new PostReadMeAction(fields[0]).process();
    }
}
