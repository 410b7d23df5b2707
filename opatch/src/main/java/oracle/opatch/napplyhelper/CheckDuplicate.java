/*
 * Decides whether any work is left after discounting patches already in the home. It returns true,
 * after printing a message, only when the whole list is already installed. For a composite it
 * compares the precomputed identical list with the sub-patch count; otherwise it asks the
 * identical-patch prerequisite check.
 */
package oracle.opatch.napplyhelper;

import java.util.ArrayList;

import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * Finds the patches that are already installed in the home (same ID and unique patch ID).
 */
public class CheckDuplicate
{
    private NApplyData data;

    public CheckDuplicate(NApplyData data)
    {
        this.data = data;
    }

    /**
     * @return true when every patch is already installed, so there is nothing to apply (the
     *         message has been printed)
     */
    public boolean check(String oracleHomePath, NApplyData data)
    {
        OneOffEntry[] patches = data.getPatchesToApply();
        // An empty list reports nothing and lets napply go on.
        if (patches.length == 0)
            return false;

        if (data.isComposite()) {
            OneOffEntry[] identical = data.getCompositeIdenticalPatches();
            // With 3 sub-patches, 3 identical ones give true and 2 give false; the prerequisite
            // check is never run for a composite.
            if (identical.length > 0 && identical.length >= data.getCompositeSubArray().length) {
                OLogger.println(OLogger.getString("OUI-67905"));
                return true;
            }
            return false;
        }

        ArrayList identical = new ArrayList();
        PrereqResult res = PrereqAPI.checkIdenticalPatch(oracleHomePath, identical, patches);
        // Only a FAILED status with a non-empty list means some patches are already installed.
        if (res.getResult() != PrereqResult.ExecuteStatus.FAILED || identical.isEmpty())
            return false;

        PrereqSet found = new PrereqSet((OneOffEntry[]) identical.toArray(new OneOffEntry[identical.size()]));
        // A partial match is only logged at debug level; the list in data is not trimmed, so for
        // example 2 of 3 installed still returns false.
        if (found.size() < patches.length) {
            StringBuffer buff = new StringBuffer("CheckDuplicate::check() already installed:");
            buff.append(CheckIntraConflict.ids(found));
            OLogger.debug(buff);
            return false;
        }
        OLogger.println("\nThe following patch(es) are already installed in the Oracle Home:"
            + CheckIntraConflict.ids(found));
        OLogger.println("There are no patches to apply.");
        return true;
    }
}
