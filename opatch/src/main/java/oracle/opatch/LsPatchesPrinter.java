/*
 * Prints the interim patches of an Oracle home for the lspatches command, either as one short line
 * per patch or as a block of metadata per patch, all through OLogger.println. Both printers take
 * an array of OneOffEntry that is already loaded, and both use join to turn a bug list into a
 * comma list.
 */
package oracle.opatch;

import java.util.Date;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The output of "opatch lspatches": one line per patch ("id;description", with ";bug,bug,..."
 * for -bugs), or the metadata of the patches asked for by -id or a staged location.
 */
public class LsPatchesPrinter
{
    /**
     * Static printers only; no instances.
     */
    private LsPatchesPrinter()
    {
    }

    public static void printBasicInfoForPatches(String oracleHomePath, OneOffEntry[] patches, boolean showBugs)
    {
        StringBuffer buff = new StringBuffer("LsPatchesPrinter::printBasicInfoForPatches() on ");
        buff.append(oracleHomePath);
        OLogger.debug(buff);

        // A null or empty array prints the no-patches message and nothing else, so callers need
        // not check first.
        if (patches == null || patches.length == 0) {
            OLogger.println("There are no Interim patches installed in this Oracle Home \"" + oracleHomePath + "\".");
            return;
        }
        for (int i = 0; i < patches.length; i++) {
            OneOffEntry p = patches[i];
            // Example: ID 123, description "Fix" and bugs {"1","2"} give "123;Fix;1,2" with
            // showBugs and "123;Fix" without it. A null description leaves the field empty but
            // keeps the separator.
            StringBuffer line = new StringBuffer(p.getID());
            line.append(";");
            line.append(p.getPatchDesc() == null ? "" : p.getPatchDesc());
            if (showBugs) {
                line.append(";");
                line.append(join(p.getBugIDsFixed()));
            }
            OLogger.println(line.toString());
        }
        // A blank line ends the list.
        OLogger.println("");
    }

    /**
     * The metadata of each patch; with required, the components the patch needs in the home.
     */
    public static void printMetadataForPatches(String oracleHomePath, OneOffEntry[] patches, boolean required)
    {
        StringBuffer buff = new StringBuffer("LsPatchesPrinter::printMetadataForPatches() on ");
        buff.append(oracleHomePath);
        OLogger.debug(buff);

        // Unlike the basic printer, a null array here prints nothing at all, not even a message.
        for (int i = 0; patches != null && i < patches.length; i++) {
            OneOffEntry p = patches[i];
            StringBuffer out = new StringBuffer();
            out.append("Patch ID: ").append(p.getID()).append("\n");
            out.append("Unique Patch ID: ").append(p.getPSENumber()).append("\n");
            out.append("Patch description: ").append(p.getPatchDesc() == null ? "" : p.getPatchDesc()).append("\n");
            Date applied = p.getAppliedDate();
            // The applied and creation dates appear only when set, and an empty creation string
            // counts as unset.
            if (applied != null) {
                out.append("Applied on: ").append(applied.toString()).append("\n");
            }
            String created = p.getCreationDate();
            if (created != null && !created.equals("")) {
                out.append("Created on: ").append(created).append("\n");
            }
            out.append("Patch type: ").append(p.getPatchType()).append("\n");
            out.append("Rolling patch: ").append(p.isRolling()).append("\n");
            out.append("Bugs fixed: ").append(join(p.getBugIDsFixed())).append("\n");
            if (required) {
                PatchComponent[] comps = p.getRequiredComponents();
                out.append("Required components:\n");
                // A null component array still prints the heading, with no entries under it.
                for (int j = 0; comps != null && j < comps.length; j++) {
                    out.append("  ").append(comps[j].getName()).append(" ").append(comps[j].getVersion()).append("\n");
                }
            }
            OLogger.println(out.toString());
        }
    }

    /**
     * Joins with commas and no spaces. Null or empty input gives "", so a patch with no bugs ends
     * in a bare ";" in the basic line.
     */
    private static String join(String[] items)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; items != null && i < items.length; i++) {
            if (i > 0) {
                b.append(",");
            }
            b.append(items[i]);
        }
        return b.toString();
    }
}
