/*
 * Builds the ordered apply list for a napply session from the can-go set already stored in
 * NApplyData, so the step that fills that set must run first. It loads patch objects from the home
 * under the napply session name, orders them, turns them into one-off entries, and writes the
 * objects, the entries, the rollback objects and an ID string back into the same data.
 */
package oracle.opatch.napplyhelper;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * Loads the patches to apply and the patches to roll back, in the order they are processed:
 * patches apply after the patches they overlay (snowball patches in their own order).
 */
public class GetFinalList
{
    private NApplyData data;

    public GetFinalList(NApplyData data)
    {
        this.data = data;
    }

    public void getFinal(String oracleHomePath, NApplyData data)
    {
        PatchObject[] apPatchObjects;
        try {
            // A checked failure from the loader is rethrown unchecked, with the same message and
            // stack trace.
            apPatchObjects = OPatchUtilHelper.getPatchesToApply(oracleHomePath,
                data.getCanGoPatches().getAllElements(), OPatchEnv.getNApplySessionName());
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        // Model code 2 picks snowball ordering; any other value, including the default -1, sorts
        // on overlay.
        if (data.getModelCode() == 2)
            apPatchObjects = OPatchSessionHelper.sortForApplySnowballs(apPatchObjects);
        else
            apPatchObjects = OPatchSessionHelper.sortOnOverlay(apPatchObjects, true);

        OneOffEntry[] apOneOffs = OPatchUtilHelper.getOneOffObjects(oracleHomePath, apPatchObjects);
        data.setApPatchObjects(apPatchObjects);
        data.setApOneOffs(apOneOffs);
        // The patches to apply are replaced by the entries of the sorted list, so later steps see
        // the processing order.
        data.setPatchesToApply(apOneOffs);

        if (OPatchUtilHelper.isAutoRollbackNeeded())
            data.setArbPatchObjects(OPatchUtilHelper.getAutoRollbackPatchObjects(oracleHomePath));
        else
            data.setArbPatchObjects(new PatchObject[0]);

        // For patches 101 and 202 this gives " 101 202"; the leading space separates it from the
        // colon in the log line.
        StringBuffer list = new StringBuffer();
        for (PatchObject po : apPatchObjects)
            list.append(" ").append(po.getPatchID());
        data.setFinalList(list.toString());

        StringBuffer buff = new StringBuffer("GetFinalList::getFinal() patches to apply:");
        buff.append(data.getFinalList());
        OLogger.debug(buff);
    }
}
