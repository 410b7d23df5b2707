/*
 * Loads the patch objects for the session, asks the prerequisite API which of them need components
 * missing from the home, and prints those patches with their missing components. It then drops
 * them from the list in data. It returns true only when no patch is left.
 */
package oracle.opatch.napplyhelper;

import java.util.ArrayList;
import java.util.Vector;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * Finds the patches whose required components are not installed in the home. Those patches are
 * left out of the session; when every patch is left out there is nothing to apply.
 */
public class CheckMissingComps
{
    private NApplyData data;

    public CheckMissingComps(NApplyData data)
    {
        this.data = data;
    }

    /**
     * @return true when no patch is left to apply (the reason has been printed)
     */
    public boolean doMcCheck(String oracleHomePath, NApplyData data)
    {
        OneOffEntry[] patches = data.getPatchesToApply();
        PatchObject[] pos;
        // Any failure while loading is rethrown unchecked with the same message and stack trace,
        // but without the original exception as its cause.
        try {
            pos = OPatchUtilHelper.getPatchesToApply(oracleHomePath, patches, OPatchEnv.getNApplySessionName());
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        ArrayList<String> missingIds = new ArrayList<String>();
        StringBuffer msg = new StringBuffer();
        for (PatchObject po : pos) {
            Vector missing = new Vector();
            // The call fills missing with PatchComponent entries, and each one is printed as "[
            // name, version ]" after the patch ID.
            if (PrereqAPI.isRequiredComponentMissing(oracleHomePath, po, missing)) {
                missingIds.add(po.getPatchID());
                msg.append("\n   Patch ").append(po.getPatchID());
                msg.append(": required component(s)");
                for (Object pc : missing)
                    msg.append(" [ ").append(((PatchComponent) pc).getName()).append(", ")
                       .append(((PatchComponent) pc).getVersion()).append(" ]");
            }
        }
        // When nothing is missing, nothing is printed and the list stays untouched.
        if (missingIds.isEmpty())
            return false;

        OLogger.println("\nThe following patch(es) need component(s) that are not installed in the Oracle Home:"
            + msg.toString());

        ArrayList<OneOffEntry> kept = new ArrayList<OneOffEntry>();
        for (OneOffEntry patch : patches) {
            // Entries are matched by comparing the entry ID with the PatchObject's patch ID; for
            // example, with 101 and 102 requested and 102 missing, only 101 is kept.
            if (!missingIds.contains(patch.getID()))
                kept.add(patch);
        }
        // With every patch dropped, the list is set to an empty array before returning true.
        if (kept.isEmpty()) {
            OLogger.println("None of the given patches can be applied to this Oracle Home.");
            data.setPatchesToApply(new OneOffEntry[0]);
            return true;
        }
        OLogger.println("These patch(es) are skipped.");
        // Returns false so napply goes on with the remaining patches.
        data.setPatchesToApply(kept.toArray(new OneOffEntry[kept.size()]));
        return false;
    }
}
