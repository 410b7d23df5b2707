package oracle.opatch.opatchutil;

import oracle.opatch.OPatchOverCASUtil;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.twophase.TwoPhaseMatchType;

/**
 * "opatch util checkphaseonestatus": tells whether phase one of a two-phase (CAS) apply or
 * rollback has been run for the given patches, from the status phase one saved.
 */
public class checkPhaseOneStatus
{
    private checkPhaseOneStatus()
    {
    }

    /**
     * Prints one line for the whole set; ids are joined in the order of patchLocs, for example
     * "101, 202". An empty patchLocs prints an empty id list.
     */
    public static void checkPhaseOneStatus(String oracleHomePath, String[] patchLocs) throws Exception
    {
        PatchObject[] patchObjects = new PatchObject[patchLocs.length];
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < patchLocs.length; i++) {
            patchObjects[i] = PatchObject.getInstance(patchLocs[i]);
            if (i > 0) {
                ids.append(", ");
            }
            ids.append(patchObjects[i].getPatchID());
        }

        TwoPhaseMatchType matchType = OPatchOverCASUtil.deserializeStatus(oracleHomePath, patchObjects);
        // Only NONE counts as not run; every other match type is reported as run, with its name
        // appended.
        if (matchType == TwoPhaseMatchType.NONE) {
            OLogger.println("Phase one has not been run for patch(es) " + ids + " in Oracle Home \""
                            + oracleHomePath + "\".");
        } else {
            OLogger.println("Phase one has been run for patch(es) " + ids + " in Oracle Home \""
                            + oracleHomePath + "\" (" + matchType + ").");
        }
    }
}
