package oracle.opatch.napplyhelper;

import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * Turns the result of the conflict check into the two lists napply works with: the patches of
 * the home to roll back (handed to the apply of the first patch) and the patches to apply.
 */
public class ProcessLists
{
    private NApplyData data;

    public ProcessLists(NApplyData data)
    {
        this.data = data;
    }

    /**
     * Records the patches of the home to roll back. A patch to apply stays even when an older
     * copy of it (same ID) is rolled back.
     */
    public void processRollback(String oracleHomePath, NApplyData data)
    {
        // The rollback set is registered and the message built even when the set is empty; the
        // message is then "" and nothing is logged.
        PrereqSet rollback = data.getRollbackPatches();
        OPatchUtilHelper.setAutoRollbackOneOffs(rollback.getAllElements());
        data.setHasAutoRollbackMsg(ids(rollback));

        if (rollback.size() > 0) {
            StringBuffer buff = new StringBuffer("ProcessLists::processRollback() patches to roll back:");
            buff.append(data.getHasAutoRollbackMsg());
            OLogger.debug(buff);
        }
    }

    /**
     * The patches to apply are those that can go.
     */
    public void processCanGo(NApplyData data)
    {
        PrereqSet canGo = data.getCanGoPatches();
        data.setCanGoPatches(canGo);
        // canGoFlag, patchesToApply and proceedList all come from the one set, so they stay in
        // step.
        data.setCanGoFlag(canGo.size() > 0);
        data.setPatchesToApply(canGo.getAllElements());
        data.setProceedList(ids(canGo));
    }

    /**
     * Each ID is preceded by a space, e.g. IDs 1 and 2 give " 1 2". An empty set gives "".
     */
    private static String ids(PrereqSet set)
    {
        StringBuffer buff = new StringBuffer();
        for (OneOffEntry patch : set.getAllElements())
            buff.append(" ").append(patch.getID());
        return buff.toString();
    }
}
