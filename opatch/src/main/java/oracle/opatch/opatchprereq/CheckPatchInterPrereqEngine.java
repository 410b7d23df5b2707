/*
 * Runs two prerequisite checks on the incoming patches: patches given more than once, and patches
 * already installed in the home. Both match patches by the key built from the ID and trimmed
 * unique patch ID, add every offending entry to the caller's exitPatches list, and report through
 * a PrereqResult. The result is NOT_EXECUTED for an empty input or a failed lookup of installed
 * patches, PASSED when nothing is found, and FAILED with a detail listing the offending IDs.
 */
package oracle.opatch.opatchprereq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;

public class CheckPatchInterPrereqEngine implements ICheckPatchPrereqEngine
{
    public CheckPatchInterPrereqEngine()
    {
    }

    public PrereqResult checkDuplicatePatch(String oh, ArrayList exitPatches, OneOffEntry[] pIs)
    {
        PrereqResult pr = new PrereqResult();
        if (pIs == null || pIs.length == 0) {
            pr.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            pr.addDetail("Empty List of incoming patches.");
            return pr;
        }
        Set<String> seen = new HashSet<String>();
        StringBuffer ids = new StringBuffer();
        for (OneOffEntry pi : pIs) {
            // Null entries are skipped rather than counted or reported.
            if (pi == null)
                continue;
            // The first occurrence stays; only repeats are reported, so IDs A, B, A put the second
            // A into exitPatches and list " A".
            if (!seen.add(key(pi))) {
                exitPatches.add(pi);
                ids.append(" ").append(pi.getID());
            }
        }
        return result(pr, ids, "The following patch(es) are given more than once:");
    }

    public PrereqResult checkIdenticalPatch(String oh, ArrayList exitPatches, OneOffEntry[] pIs)
    {
        PrereqResult pr = new PrereqResult();
        if (pIs == null || pIs.length == 0) {
            pr.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            pr.addDetail("Empty List of incoming patches.");
            return pr;
        }
        OneOffEntry[] pOHs = null;
        try {
            pOHs = PrereqAPI.getInstalledOneOff(oh);
        } catch (Throwable t) {
            pr.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
            OLogger.printlnOnLog("Exception occured while getting patches installed in Oracle Home \n" + t.getMessage());
            pr.addDetail(new Exception(t));
            return pr;
        }
        Set<String> installed = new HashSet<String>();
        if (pOHs != null) {
            for (OneOffEntry poh : pOHs) {
                if (poh != null)
                    installed.add(key(poh));
            }
        }
        StringBuffer ids = new StringBuffer();
        for (OneOffEntry pi : pIs) {
            if (pi != null && installed.contains(key(pi))) {
                exitPatches.add(pi);
                ids.append(" ").append(pi.getID());
            }
        }
        return result(pr, ids, "The following patch(es) are already installed in the Oracle Home:");
    }

    private static PrereqResult result(PrereqResult pr, StringBuffer ids, String title)
    {
        if (ids.length() == 0) {
            pr.setResult(PrereqResult.ExecuteStatus.PASSED);
            return pr;
        }
        // The detail is a line break, the title, the space-led IDs and a final line break.
        String msg = "\n" + title + ids.toString() + "\n";
        OLogger.printlnOnLog(msg);
        pr.addDetail(msg);
        pr.setResult(PrereqResult.ExecuteStatus.FAILED);
        return pr;
    }

    /** A patch is the same patch when both its ID and its unique patch ID are the same. */
    private static String key(OneOffEntry oneOff)
    {
        String upi = oneOff.getPSENumber();
        // A null unique ID counts as empty, so entries "123" with null and with "" share the key
        // "123:".
        return oneOff.getID() + ":" + (upi == null ? "" : upi.trim());
    }
}
