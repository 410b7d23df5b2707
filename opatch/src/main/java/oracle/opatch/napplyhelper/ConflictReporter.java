package oracle.opatch.napplyhelper;

import java.util.IdentityHashMap;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PrereqSet;

/**
 * Prints the outcome of the conflict check against the home and stops napply on conflicts that
 * no merged patch resolves.
 */
public class ConflictReporter
{
    /** Conflict checks whose details were printed already. */
    private static IdentityHashMap<ConflictMatrixOutput, Boolean> shown =
        new IdentityHashMap<ConflictMatrixOutput, Boolean>();

    /**
     * Only static methods; no instances.
     */
    private ConflictReporter()
    {
    }

    /**
     * Prints the conflict details (once per check) and the lists that follow from them.
     */
    public static void processFailUI(NApplyData data)
    {
        // Without a conflict check result nothing is printed, not even the lists.
        ConflictMatrixOutput inter = data.getInterOutput();
        if (inter == null)
            return;
        // Keyed by identity: the details of one check object print once for as long as the class
        // is loaded, however often the UI is refreshed. Another instance with the same content
        // prints again.
        if (!shown.containsKey(inter)) {
            shown.put(inter, Boolean.TRUE);
            OLogger.println(inter.getConflictDetailsString());
        }
        // The lists print on every call; empty lists are skipped by printList.
        printList("Following patches can be applied:", data.getCanGoPatches());
        printList("Following patches are not required:", data.getNotNeedPatches());
        printList("Following patches will be rolled back from Oracle Home on application of the patches in the given list :",
                  data.getRollbackPatches());
        printList("Following patches have conflicts:", data.getMergePatches());
    }

    /**
     * Stops napply when patches conflict and force_conflict is not given.
     *
     * @throws PrereqFailedException on conflicts
     */
    public static void processFailMessage(NApplyData data)
    {
        PrereqSet merged = data.getMergePatches();
        // Nothing to stop when no patch needs a merged patch, or when force_conflict lets napply
        // go on despite conflicts.
        if (merged.size() == 0 || OPatchEnv.isForceConflict())
            return;
        StringBuffer msg = new StringBuffer("Conflicts detected among the patches and the Oracle Home.\n");
        msg.append("Following patches have conflicts. Please contact Oracle Support and get the merged patch of the patches :\n");
        msg.append(merged.toString());
        // Printed as well as thrown, so the message reaches the console even if the caller only
        // logs the exception.
        OLogger.println(msg.toString());
        throw new PrereqFailedException(msg.toString());
    }

    /**
     * Reports that no patch conflicts with the home.
     */
    public static void processSucceedUI(NApplyData data, boolean checkAgain)
    {
        // When the check is to be run again, this pass stays silent so the success is reported
        // only once.
        if (checkAgain)
            return;
        OLogger.println("Conflict check against the Oracle Home passed.");
        printList("OPatch will apply:", data.getCanGoPatches());
    }

    /**
     * Prints the title and the set on one line; an empty set prints nothing.
     */
    private static void printList(String title, PrereqSet patches)
    {
        if (patches.size() == 0)
            return;
        OLogger.println(title + " " + patches.toString());
    }
}
