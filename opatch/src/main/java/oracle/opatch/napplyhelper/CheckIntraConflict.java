/*
 * Runs the conflict matrix over the requested patches and trims the list to the patches that can
 * go. Subsets and conflicts are reported. Stopping happens when nothing can go. For a composite
 * the details go only to the debug log and the list is left unchanged. ids formats a set as
 * space-separated patch IDs and is also used by the other checks.
 */
package oracle.opatch.napplyhelper;

import oracle.opatch.OneOffEntry;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * Checks the patches asked for against each other. Patches that are subsets of others in the
 * list are dropped; patches that conflict with each other are dropped with a warning, and when
 * nothing is left napply stops. The sub-patches of a composite patch are all kept.
 */
public class CheckIntraConflict
{
    private NApplyData data;

    public CheckIntraConflict(NApplyData data)
    {
        this.data = data;
    }

    public void doIntraCheck(String oracleHomePath, NApplyData data)
    {
        OneOffEntry[] patches = data.getPatchesToApply();
        // With fewer than two patches there is nothing to compare, so the list is left as is.
        if (patches.length < 2)
            return;

        ConflictMatrixOutput intra = PrereqAPI.checkConflictAmongPatchesWithDetail(oracleHomePath, patches);
        PrereqResult.ExecuteStatus status = intra.getResult();
        // The matrix output is appended so the reason the check could not run reaches the error.
        if (status == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
            throw new RuntimeException(
                "Prerequisite check \"CheckConflictAmongPatches\" could not be executed." + intra.toString());
        }
        // Any status other than FAILED means no conflicts or subsets, so the list stays unchanged.
        if (status != PrereqResult.ExecuteStatus.FAILED)
            return;

        PrereqSet merged = new PrereqSet(intra.getListOfPatchesToBeMerged());
        PrereqSet notNeeded = new PrereqSet(intra.getListOfPatchesNotNeeded());
        PrereqSet canGo = new PrereqSet(intra.getListOfPatchesThatCanGoNow());

        // The three sets are computed but ignored here; each constituent is kept whatever the
        // matrix says.
        if (data.isComposite()) {
            OLogger.debug(new StringBuffer("CheckIntraConflict::doIntraCheck() keeps every constituent of the composite patch."
                + intra.getConflictDetailsString()));
            return;
        }

        // Each non-empty set gets its own warning before the PrereqFailedException stops napply.
        if (canGo.size() == 0) {
            if (merged.size() > 0)
                OLogger.warn("OUI-67301", new Object[] { ids(merged) });
            if (notNeeded.size() > 0)
                OLogger.warn("OUI-67302", new Object[] { ids(notNeeded) });
            throw new PrereqFailedException(OLogger.getString("OUI-67305"));
        }

        if (merged.size() > 0) {
            OLogger.println("");
            OLogger.println(OLogger.getString("OUI-67308", new Object[] { ids(merged) }));
        }
        if (notNeeded.size() > 0) {
            OLogger.println("Skip these patches because they are subset of other patches in the list:"
                + ids(notNeeded));
        }
        // The list is replaced by the matrix's can-go set; for example, if it puts A and C in
        // can-go and B in not-needed, the session continues with A and C only.
        data.setPatchesToApply(canGo.getAllElements());

        StringBuffer buff = new StringBuffer("CheckIntraConflict::doIntraCheck() continues with");
        buff.append(ids(canGo));
        OLogger.debug(buff);
    }

    /**
     * Each ID is preceded by three spaces, so IDs 101 and 202 give "   101   202", and an empty
     * set gives "".
     */
    static String ids(PrereqSet set)
    {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < set.size(); i++)
            buff.append("   ").append(set.getElement(i).getID());
        return buff.toString();
    }
}
