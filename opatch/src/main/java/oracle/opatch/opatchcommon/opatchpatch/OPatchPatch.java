package oracle.opatch.opatchcommon.opatchpatch;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSDK;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.patchrepresentation.PatchVariant;

/**
 * A patch of the software library that "opatch update" installs into the home: its location,
 * its own id (if any), the ids of the patch units it installs and their variants. Subclasses
 * say how napply is called for their kind of package.
 */
public abstract class OPatchPatch {

    private String patchLoc;

    private String patchId;

    /**
     * Unit ids are kept in the order added, and duplicates are kept.
     */
    private List<String> patchUnitIds = new ArrayList<String>();

    private List<PatchVariant> patchVariants = new ArrayList<PatchVariant>();

    /**
     * This stream is optional; without it log() writes nothing.
     */
    private FileOutputStream logFileStream;

    public String getPatchLoc() {
        return patchLoc;
    }

    public void setPatchLoc(String patchLoc) {
        this.patchLoc = patchLoc;
    }

    public String getPatchId() {
        return patchId;
    }

    public void setPatchId(String patchId) {
        this.patchId = patchId;
    }

    public void addPatchUnitId(String id) {
        patchUnitIds.add(id);
    }

    public List<String> getPatchUnitIds() {
        return patchUnitIds;
    }

    public void setPatchVariants(List<PatchVariant> patchVariants) {
        this.patchVariants = patchVariants;
    }

    public void setLogFileStream(FileOutputStream fos) {
        this.logFileStream = fos;
    }

    /**
     * The napply options (without the home) that install this patch.
     */
    protected abstract String getNApplyOptions();

    /**
     * Installs the patch into the current home with a silent napply.
     */
    public void install() throws Throwable {
        String oracleHome = OPatchEnv.getOracleHome();
        // The subclass options come first, then -silent and the home, e.g. "-ph /lib/p -silent -oh
        // /u01/h".
        StringBuffer options = new StringBuffer(getNApplyOptions());
        options.append(" -silent");
        options.append(" -oh ").append(oracleHome);

        StringBuffer buff = new StringBuffer("OPatchPatch::install() napply ");
        buff.append(options);
        OLogger.debug(buff);
        // The log file gets the patch info line without its leading spaces and trailing newline.
        log("Installing " + getPatchInfo().trim());

        // If napply throws, the "Finished" line is never written.
        OPatchSDK.NApply(oracleHome, options.toString());

        log("Finished " + patchLoc);
    }

    /**
     * True when every patch unit of this patch is among the installed ids.
     */
    public boolean isPatchInHome(Set<String> installedPatchIDs) {
        // A patch with no unit ids never counts as installed, although containsAll on an empty
        // list would be true.
        if (patchUnitIds.isEmpty()) {
            return false;
        }
        return installedPatchIDs.containsAll(patchUnitIds);
    }

    public String getPatchInfo() {
        StringBuffer sb = new StringBuffer();
        // Example: "  /lib/p (patch 123): 111,222" followed by a newline. The part in brackets is
        // left out when there is no patch id.
        sb.append("  ").append(patchLoc);
        if (patchId != null) {
            sb.append(" (patch ").append(patchId).append(")");
        }
        sb.append(": ").append(getUnitIdString(patchUnitIds)).append("\n");
        return sb.toString();
    }

    /**
     * The patch units that are missing in the home, for the ZOP-1002 report.
     */
    public String getUnsuccessPatchInfo() {
        // The leading newline lets entries be appended one per line.
        return "\n  " + patchLoc + ": " + getUnitIdString(patchUnitIds);
    }

    protected static String getUnitIdString(List<String> ids) {
        StringBuffer sb = new StringBuffer();
        // Ids are joined by commas without spaces: [111, 222] gives "111,222", and an empty list
        // gives "".
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(ids.get(i));
        }
        return sb.toString();
    }

    private void log(String line) {
        if (logFileStream != null) {
            // Autoflush pushes each line to the file at once. The PrintStream is not closed,
            // because closing it would also close the shared stream.
            PrintStream ps = new PrintStream(logFileStream, true);
            ps.println(line);
        }
    }
}
