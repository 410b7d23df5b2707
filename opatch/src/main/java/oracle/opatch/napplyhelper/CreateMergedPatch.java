package oracle.opatch.napplyhelper;

import java.util.ArrayList;

import oracle.opatch.MergedPatchObject;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Merges the patches of the session into one merged patch, which napply uses for the checks and
 * prompts that concern all of them at once (shutdown, backup, make, restore). Patches rolled back
 * are merged as triggered patches, patches applied as session patches.
 */
public class CreateMergedPatch
{
    private NApplyData data;

    public CreateMergedPatch(NApplyData data)
    {
        this.data = data;
    }

    /**
     * Works on the data passed in and stores the result there: the merged patch and the list of
     * patches merged, rolled-back patches first, then the patches to apply, each group in its
     * array order.
     */
    public void merge(String oracleHomePath, NApplyData data)
    {
        // The merged patch takes the name of the napply session.
        MergedPatchObject mpo = new MergedPatchObject(OPatchEnv.getNApplySessionName());
        ArrayList merged = new ArrayList();

        for (PatchObject po : data.getArbPatchObjects()) {
            // Empty slots among the rolled-back patches are skipped.
            if (po == null)
                continue;
            OLogger.log(OLogger.FINE, "Create a merged patch using auto-rollback patch " + po.getPatchID());
            mpo.merge(oracleHomePath, po, false);
            merged.add(po);
        }
        for (PatchObject po : data.getApPatchObjects()) {
            // An empty slot among the patches to apply stops the merge.
            if (po == null)
                throw new RuntimeException("NApply: a PatchObject is Null.");
            OLogger.log(OLogger.FINE, "Create a merged patch using patch " + po.getPatchID());
            mpo.merge(oracleHomePath, po, true);
            merged.add(po);
        }
        data.setMpo(mpo);
        data.setPatchesMerged(merged);
    }
}
