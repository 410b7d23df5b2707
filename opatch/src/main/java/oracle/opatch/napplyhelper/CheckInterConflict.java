package oracle.opatch.napplyhelper;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.Rules;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * Checks the patches to apply against the patches in the home, and sorts them: patches that can
 * go, patches that are not needed, patches that conflict (and need a merged patch) and patches of
 * the home that are rolled back. With force_conflict a conflicting patch goes anyway and the
 * patches of the home it conflicts with are rolled back.
 */
public class CheckInterConflict
{
    private NApplyData data;

    public CheckInterConflict(NApplyData data)
    {
        this.data = data;
    }

    /**
     * Runs the check and records its result and lists in data.
     *
     * @throws RuntimeException when the check could not be run
     */
    public void getAllRes(String oracleHomePath, NApplyData data)
    {
        OneOffEntry[] patches = data.getPatchesToApply();
        PrereqSet toApply = new PrereqSet(patches);
        ConflictMatrixOutput inter;
        if (data.isComposite() && patches.length > 0) {
            // The composite goes against the home as one patch: the last sub-patch stands for it.
            OneOffEntry composite = (OneOffEntry) patches[patches.length - 1].clone();
            composite.combineConstituent(patches);
            inter = PrereqAPI.checkConflictAgainstOHWithDetail(oracleHomePath, new OneOffEntry[] { composite });
        } else {
            inter = PrereqAPI.checkConflictAgainstOHWithDetailSkipMissingComps(oracleHomePath, "util", patches);
        }
        data.setInterOutput(inter);

        PrereqResult.ExecuteStatus status = inter.getResult();
        // Every other status goes on. Only FAILED carries conflict and rollback lists.
        if (status == PrereqResult.ExecuteStatus.NOT_EXECUTED) {
            throw new RuntimeException(
                "Prerequisite check \"CheckConflictAgainstOHWithDetail\" could not be executed." + inter.toString());
        }

        PrereqSet canGo;
        PrereqSet merged = new PrereqSet();
        PrereqSet notNeeded = new PrereqSet();
        PrereqSet rollback = new PrereqSet();
        if (status == PrereqResult.ExecuteStatus.FAILED) {
            canGo = new PrereqSet(inter.getListOfPatchesThatCanGoNow());
            merged = new PrereqSet(inter.getListOfPatchesToBeMerged());
            notNeeded = new PrereqSet(inter.getListOfPatchesNotNeeded());
            rollback = new PrereqSet(inter.getListOfPatchesThatNeedToBeRollback());
        } else {
            notNeeded = new PrereqSet(inter.getListOfPatchesNotNeeded());
            canGo = toApply.delete(notNeeded);
        }
        // If any sub-patch can go, the whole composite goes. An empty canGo stays empty.
        if (data.isComposite() && canGo.size() > 0) {
            // The composite stood for all its sub-patches.
            canGo = toApply;
        }

        // Requested patches join canGo and patches of the home join the rollback. Merged is then
        // emptied, so doInterCheck reports no conflict.
        if (OPatchEnv.isForceConflict() && merged.size() > 0) {
            for (OneOffEntry patch : merged.getAllElements()) {
                if (toApply.contains(patch))
                    canGo.add(patch);
                else
                    rollback.add(patch);
            }
            merged = new PrereqSet();
        }

        if (rollback.size() > 0 && !Rules.shouldSwitchONAutoRollback(oracleHomePath)) {
            // The copy keeps retain from shrinking canGo. It is built from rollback before
            // not-needed patches are removed. Example: rollback {A,B}, notNeeded {A,B}, canGo {B}
            // gives {B}.
            PrereqSet alsoApplied = new PrereqSet(canGo.getAllElements());
            alsoApplied.retain(rollback);
            rollback = rollback.delete(notNeeded).add(alsoApplied);
        }

        data.setCanGoPatches(canGo);
        data.setMergePatches(merged);
        data.setNotNeedPatches(notNeeded);
        data.setRollbackPatches(rollback);
        // The flags mirror the set sizes. doInterCheck reads the merged flag.
        data.setCanGoFlag(canGo.size() > 0);
        data.setMergedFlag(merged.size() > 0);
        data.setNotNeedFlag(notNeeded.size() > 0);
        data.setRollbackFlag(rollback.size() > 0);

        StringBuffer buff = new StringBuffer("CheckInterConflict::getAllRes() can go:");
        buff.append(CheckIntraConflict.ids(canGo));
        buff.append(", conflict:").append(CheckIntraConflict.ids(merged));
        buff.append(", not needed:").append(CheckIntraConflict.ids(notNeeded));
        buff.append(", roll back:").append(CheckIntraConflict.ids(rollback));
        OLogger.debug(buff);
    }

    /**
     * Runs the check again with the current options.
     *
     * @return true when no patch conflicts any more
     */
    public boolean doInterCheck(String oracleHomePath, NApplyData data)
    {
        // Every call replaces all four lists and flags in data.
        getAllRes(oracleHomePath, data);
        return !data.getMergedFlag();
    }
}
