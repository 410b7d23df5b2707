/*
 * Filters an apply list through the inter-patch duplicate check. The check collects the entries to
 * drop, and every other entry is copied in its original order; null, empty or unflagged input
 * comes back as the same array.
 */
package oracle.opatch.opatchprereq;

import java.util.ArrayList;

import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Drops from the apply list every patch given more than once, keeping its first occurrence.
 */
public class PrereqFilterDuplicatePatch
{
    private PrereqFilterDuplicatePatch()
    {
    }

    public static OneOffEntry[] filterDupPi(OneOffEntry[] pIs)
    {
        if (pIs == null || pIs.length == 0)
            return pIs;
        ArrayList dups = new ArrayList();
        // dups receives the entries that the loop below removes from the list.
        PrereqResult pr = new CheckPatchInterPrereqEngine().checkDuplicatePatch(null, dups, pIs);
        // Any result other than FAILED means nothing is dropped.
        if (pr.getResult() != PrereqResult.ExecuteStatus.FAILED)
            return pIs;
        OLogger.printlnOnLog("Duplicate patches filtered from the apply list:" + pr.toString());
        ArrayList<OneOffEntry> kept = new ArrayList<OneOffEntry>();
        for (OneOffEntry pi : pIs) {
            boolean dup = false;
            for (Object d : dups) {
                // Entries are matched by reference, not equals, so an entry that is equal to a
                // collected one but is a distinct object stays.
                if (d == pi) {
                    dup = true;
                    break;
                }
            }
            if (!dup)
                kept.add(pi);
        }
        return kept.toArray(new OneOffEntry[kept.size()]);
    }
}
