/*
 * Reads the applied one-off entries, the rollback set and the before and after inventories from
 * NApplyData, and prints text through OLogger. It keeps no state and changes none of the data.
 * When OPatchEnv.isReport is true, the patch lines say "would be" instead of reporting done work.
 */
package oracle.opatch.napplyhelper;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Prints what napply did: the patches applied and rolled back and, with force_conflict, the
 * bugs that were fixed in the home before and are no longer fixed.
 */
public class PrintApplyReport
{
    private NApplyData data;

    public PrintApplyReport(NApplyData data)
    {
        this.data = data;
    }

    public void printAppliedPatches(NApplyData data)
    {
        OneOffEntry[] applied = data.getApOneOffs();
        OneOffEntry[] rolledBack = data.getRollbackPatches().getAllElements();
        boolean report = OPatchEnv.isReport();
        // Rolled-back patches are printed before applied ones, and each line is left out when its
        // list is empty.
        if (rolledBack.length > 0) {
            OLogger.println("\nPatch(es) " + ids(rolledBack)
                + (report ? " would be rolled back." : " rolled back."));
        }
        if (applied.length > 0) {
            OLogger.println("\nPatch(es) " + ids(applied)
                + (report ? " would be applied." : " successfully applied."));
        }
    }

    public void printBugsReport(NApplyData data)
    {
        Set<String> after = bugs(data.getAfterPohs());
        // Set difference of bug IDs in first-seen order: before {1, 2, 3} and after {2, 3, 4} give
        // lost {1}.
        Set<String> lost = new LinkedHashSet<String>();
        for (String bug : bugs(data.getBeforePohs())) {
            if (!after.contains(bug))
                lost.add(bug);
        }
        if (lost.isEmpty()) {
            OLogger.println("\nNo bug fixed in the Oracle Home before this session was lost.");
            return;
        }
        OLogger.println("\nThe following bug fixes were in the Oracle Home before this session and are no longer:");
        StringBuffer buff = new StringBuffer();
        for (String bug : lost)
            buff.append("   ").append(bug);
        OLogger.println(buff.toString());
    }

    private static Set<String> bugs(OneOffEntry[] oneOffs)
    {
        // LinkedHashSet drops repeated IDs and keeps first-seen order; an entry with no bug list
        // adds nothing.
        Set<String> bugs = new LinkedHashSet<String>();
        for (OneOffEntry oneOff : oneOffs) {
            String[] ids = oneOff.getBugIDsFixed();
            if (ids == null)
                continue;
            for (String id : ids)
                bugs.add(id);
        }
        return bugs;
    }

    private static String ids(OneOffEntry[] oneOffs)
    {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < oneOffs.length; i++) {
            // IDs are joined with a comma and a space, e.g. "101, 202".
            if (i > 0)
                buff.append(", ");
            buff.append(oneOffs[i].getID());
        }
        return buff.toString();
    }
}
