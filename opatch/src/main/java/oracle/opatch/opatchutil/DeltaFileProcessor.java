/*
 * Compares home files against patch files and records, per patch ID, the file names an apply or a
 * rollback changes. compareHash decides sameness. The add methods file a name under the ID of the
 * action's patch, in the apply map or the rollback map. When the report is an
 * OPatchAnalysisReport, both maps are handed to it in the constructor, while they are still empty.
 */
package oracle.opatch.opatchutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.opatch.PatchAction;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchAnalysisReport;

/**
 * Keeps track of the files of the home an apply or a rollback really changes ("delta files"):
 * files whose content equals the patch's are not copied again. The delta files are kept per
 * patch ID and, when an analysis report (SDK) is given, handed to it.
 */
public class DeltaFileProcessor
{
    private static final String UNKNOWN_PATCH = "unknown";

    private final IAnalysisReport report;
    /**
     * Keyed by patch ID or "unknown"; each value is a LinkedHashSet of file name strings.
     */
    private final Map<String, Set> napplyDeltaFiles = new HashMap<String, Set>();
    private final Map<String, Set> nrollbackDeltaFiles = new HashMap<String, Set>();

    public DeltaFileProcessor(IAnalysisReport report)
    {
        this.report = report;
        // Other IAnalysisReport types, and null, get no maps; the sets are still kept here.
        if (report instanceof OPatchAnalysisReport) {
            ((OPatchAnalysisReport) report).setNApplyDeltaFiles(napplyDeltaFiles);
            ((OPatchAnalysisReport) report).setNRollbackDeltaFiles(nrollbackDeltaFiles);
        }
    }

    /**
     * True when both are readable files with the same content.
     */
    public boolean compareHash(File first, File second, PatchAction action)
    {
        // A null, missing or non-regular file counts as different, never as the same.
        if (first == null || second == null || !first.isFile() || !second.isFile()) {
            return false;
        }
        // Different lengths mean different content, so neither file is opened; for example, files
        // of 100 and 101 bytes return false at once.
        if (first.length() != second.length()) {
            return false;
        }
        try {
            boolean same;
            InputStream a = new FileInputStream(first);
            InputStream b = new FileInputStream(second);
            try {
                same = PatchAction.fileCompare(a, b);
            } finally {
                a.close();
                b.close();
            }
            StringBuffer buff = new StringBuffer("DeltaFileProcessor::compareHash() \"");
            buff.append(first.getPath()).append("\" and \"").append(second.getPath());
            buff.append("\" are ").append(same ? "the same" : "different");
            OLogger.debug(buff);
            return same;
        } catch (Exception e) {
            OLogger.debug(new StringBuffer("DeltaFileProcessor::compareHash() failed: ").append(e.getMessage()));
            return false;
        }
    }

    public void addNApplyDeltaFiles(String file, PatchAction action)
    {
        add(napplyDeltaFiles, file, action);
    }

    public void addNRollbackDeltaFiles(String file, PatchAction action)
    {
        add(nrollbackDeltaFiles, file, action);
    }

    private static void add(Map<String, Set> map, String file, PatchAction action)
    {
        // Falls back to "unknown" when the action, its patch or the patch ID is null.
        String patchID = UNKNOWN_PATCH;
        if (action != null) {
            PatchObject po = action.getPatchObject();
            if (po != null && po.getPatchID() != null) {
                patchID = po.getPatchID();
            }
        }
        Set files = map.get(patchID);
        if (files == null) {
            // Insertion-ordered set: a file added twice for one patch is kept once, at its first
            // place.
            files = new LinkedHashSet();
            map.put(patchID, files);
        }
        files.add(file);
    }
}
