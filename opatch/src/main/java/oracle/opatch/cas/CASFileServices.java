/*
 * Wraps the CAS library's file-services facade so OPatch can build the content store, create and
 * destroy a shadow Oracle home branch, apply and commit patches through it, and normalize or
 * resync the real home. initialize loads the library against the canonical inventory path, and
 * every other operation fetches the facade afresh from CASServices, so they all work on whatever
 * state that static library holds. create, destroy, begin and commit all read the branch key from
 * OPatchEnv, so those calls only address the same branch while that key stays unchanged. Each
 * operation writes an "[OPSR-TIME]" log marker before and after its library call. Most failures
 * are printed and rethrown as a RuntimeException; build, savePatchInfo and getPatchInfo handle
 * some failures without throwing.
 */
package oracle.opatch.cas;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.glcm.opatch.content.api.ICASFileServices;
import oracle.glcm.opatch.content.errors.FileWriteException;
import oracle.glcm.opatch.content.lib.CASServices;
import oracle.glcm.opatch.content.sdk.OracleHomeProduct;
import oracle.opatch.OPatchCASOracleHome;
import oracle.opatch.OPatchEnv;
import oracle.opatch.opatchlogger.OLogger;

public class CASFileServices {

    /**
     * Canonicalizes inventoryLoc first, resolving relative parts and symbolic links, so the CAS
     * home is rooted at a stable absolute path under ".cas"; an IOException from getCanonicalPath
     * lands in the catch below. The DB product variant is chosen by testing the raw inventoryLoc,
     * not the canonical path.
     */
    public void initialize(String inventoryLoc) {
        try {
            String inventoryPath = Paths.get(inventoryLoc).toFile().getCanonicalPath();
            OPatchCASOracleHome coh = new OPatchCASOracleHome(inventoryPath,
                    ".cas");
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Loading CAS libraries");
            if (OPatchEnv.isDBHome(inventoryLoc)) {
                CASServices.Initialize(coh, OracleHomeProduct.DB);
            } else {
                CASServices.Initialize(coh);
            }
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS library loaded");
        } catch (Throwable t) {
            OLogger.println("Failed to initialize OPatch/CAS (.cas). OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
    }

    public void cleanup() {
        try {
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - data store cleanup started");
            CASServices.Cleanup();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - data store cleanup completed");
        } catch (Throwable t) {
            OLogger.println("Failed to clean up CAS store. OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * Declares Throwable but only a FileWriteException escapes, wrapped in a RuntimeException; any
     * other failure goes to the log file and the caller continues as if the store were built.
     */
    public void build() throws Throwable {
        try {
            ICASFileServices casFileServices = CASServices.getFileServices();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Initializing CAS and building data store");
            casFileServices.buildCasStore(false);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Initialized CAS and building data store completed");
        } catch (Throwable t) {
            // Only a store write failure is treated as fatal; other buildCasStore errors are
            // logged with printlnOnLog rather than printed to the console.
            if (t instanceof FileWriteException) {
                OLogger.println("OPatch init/build CAS store failed. OPatch cannot proceed.\n");
                OLogger.printStackTrace(t);
                throw new RuntimeException(t.getMessage());
            } else {
                OLogger.printlnOnLog("buildCasStore error: " + t.getMessage());
                OLogger.printStackTrace(t);
            }
        }
    }

    /**
     * Creates the shadow branch named by OPatchEnv's branch key, passing a null tag and null for
     * the fifth argument; absDirs and excludedFiles go to the library unchanged.
     */
    public void create(String shadowHome, Map<Path, String> absDirs, Map<Path, String> excludedFiles) {
        String branch = OPatchEnv.getBranchKey();
        try {
            ICASFileServices casFileServices = CASServices.getFileServices();
            String tagName = null;
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - creating shadow branch");
            casFileServices.createShadowOH(shadowHome, branch, tagName, absDirs, null, excludedFiles);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - created shadow branch");
        } catch (Throwable t) {
            OLogger.println("Failed to create the Shadow Home (" + shadowHome
                    + "). OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * Destroys the branch under the branch key OPatchEnv returns at this moment, so it only
     * removes the branch create made if that key has not changed since.
     */
    public void destroy() {
        String branchKey = OPatchEnv.getBranchKey();
        try {
            ICASFileServices casFileServices = CASServices.getFileServices();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - destroying shadow branch");
            casFileServices.destroyShadowOH(branchKey, false);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - shadow branch destroyed");
        } catch (Throwable t) {
            OLogger.println("Failed to destroy shadow home. OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }

    }

    /**
     * Opens a patch transaction on the current branch for the CAS key derived from patchKey; end
     * must be called with the same key to close it.
     */
    public void begin(OPatchPatchKey patchKey) {
        String branchKey = OPatchEnv.getBranchKey();
        try {
            ICASFileServices casFileServices = CASServices.getFileServices();
            ICASFileServices.PatchKey casPatchKey = patchKey.getCASKey();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - starting patch transaction and applying patch to shadow home");
            casFileServices.beginPatchBranch(branchKey, casPatchKey);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - completed patch transaction and applied patch to shadow home");
        } catch (Throwable t) {
            OLogger.println("Failed to begin the patch transaction to shadow home. OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * Unlike begin, no branch key is passed; the library identifies the transaction from the patch
     * key alone, and digestFiles is forwarded as given.
     */
    public void end(OPatchPatchKey patchKey, Map<Path, String> absDirs,
                    boolean digestFiles) {
        try {
            ICASFileServices casFileServices = CASServices.getFileServices();
            ICASFileServices.PatchKey casPatchKey = patchKey.getCASKey();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - committing patch to shadow home and ending transaction");
            casFileServices.endPatchBranch(casPatchKey, absDirs, digestFiles);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - committed patch to shadow home and ending transaction");
        } catch (Throwable t) {
            OLogger.println("Failed to end the patch transaction to shadow home. OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * Passes null for the first two arguments, so only absDirs narrows what copyHardLinkOH works
     * on.
     */
    public void copyOh(final Map<Path, String> absDirs) {
        try {
            ICASFileServices casFileServices = CASServices.getFileServices();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - changing oracle home files from hard link to a real copy");
            casFileServices.copyHardLinkOH(null, null, absDirs);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - changed oracle home files from hard link to a real copy");
        } catch (Throwable t) {
            OLogger.println("Failed to copy hardlink in Oracle home. OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
    }

    public void cleaupShadowOH(String fullId) {
        try {
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - Cleanup shadow home started.");
            ICASFileServices casFileServices = CASServices.getFileServices();
            casFileServices.cleanupShadowOH(fullId);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - Cleanup shadow home Finished.");
        } catch (Throwable t) {
            OLogger.println("Failed to cleanup shadow home. OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * With isRestore false, normalizeOH receives the empty list created here; with it true, that
     * list is replaced by whatever checkNewFiles reports. For example, a restore that finds two
     * added files passes those two paths, while a non-restore run passes none.
     */
    public void normalizeOH(final boolean isRestore) {
        try {

            ICASFileServices casFileServices = CASServices.getFileServices();
            Collection<Path> newFiles = new ArrayList<Path>();
            if (isRestore) {
                OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - started checking new files in oracle home");
                newFiles = casFileServices.checkNewFiles(null);
                OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - completed checking new files in oracle home");
            }
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - started normalizing oracle home");
            casFileServices.normalizeOH(newFiles, null);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - completed normalization of oracle home");
        } catch (Throwable t) {
            OLogger.println("Failed to normalize the Oracle home. OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * setSyncDeltaOnly is chained onto getCasApiOpts, so the options object it returns is what
     * both push calls use. A null patchKey pushes everything on the branch; otherwise only the
     * changes for that patch's CAS key are pushed.
     */
    public void commit(OPatchPatchKey patchKey, final Map<Path, String> absDirs) {
        try {
            ICASFileServices casFileServices = CASServices.getFileServices();
            final String branchName = OPatchEnv.getBranchKey();
            ICASFileServices.CasApiOpts opts = casFileServices.getCasApiOpts().setSyncDeltaOnly();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - started committing changes from shadow oh to real oh");
            if (patchKey == null) {
                casFileServices.pushFromBranch(branchName, null, absDirs, opts);
                OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - completed committing all patches from shadow oh to real oh");
            } else {
                ICASFileServices.PatchKey key = patchKey.getCASKey();
                casFileServices.pushFromBranch(branchName, key, absDirs, opts);
                OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - completed committing patch from shadow oh to real oh");
            }
        } catch (Throwable t) {
            OLogger.println("Failed to commit changes from shadow home to Oracle home.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * casKey is passed straight to verifyCasBranch and repeated in the failure message so the
     * failing key appears in the output.
     */
    public void verify(String casKey) {
        try {
            ICASFileServices.PatchKey oldestPatch = null;
            ICASFileServices casFileServices = CASServices.getFileServices();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - verifying branch");
            casFileServices.verifyCasBranch(casKey);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - verified branch");
        } catch (Throwable t) {
            OLogger.println("Failed to verify CAS branch key: " + casKey
                    + ". OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * Pushes the latest CAS record onto the master branch for the directories in absDirs.
     */
    public void synch(final Map<Path, String> absDirs) {
        try {
            ICASFileServices casFileServices = CASServices.getFileServices();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - synching latest changes to master branch");
            casFileServices.syncLatestToMaster(absDirs);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - synched latest changes to master branch");
        } catch (Throwable t) {
            OLogger.println("Failed to synch up master branch to the latest CAS record. OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }

    }

    /**
     * opatchKey is dereferenced inside the try, so a null key raises a NullPointerException that
     * comes out as the same wrapped RuntimeException.
     */
    public void rescan(OPatchPatchKey opatchKey) {
        try {
            ICASFileServices casFileServices = CASServices.getFileServices();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - starting to rescan master branch and build memento");
            casFileServices.rescanBuildMemento(opatchKey.getCASKey());
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - completed rescan master branch and build memento");
        } catch (Throwable t) {
            OLogger.println("Failed to rescan the Oracle home. OPatch cannot proceed.\n");
            OLogger.printStackTrace(t);
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * Does not catch anything itself and prints nothing when the set is null or empty. Entries are
     * numbered from 1 in the set's iteration order: warnings "a" and "b" print "There are 2
     * warning(s):", then "1/ a" and "2/ b", then a blank line.
     */
    public void getWarnings() {
        Set<String> warnings = CASServices.getCASWarnings();
        if (warnings != null && warnings.size() > 0) {
            int i = 0;
            OLogger.println("\nThere are " + warnings.size() + " warning(s):");
            for (String warning : warnings) {
                OLogger.println(++i + "/ " + warning);
            }
            OLogger.println("");
        }
    }

    /**
     * Failures are printed but not rethrown, so the caller cannot tell whether the memento and
     * patch keys were saved.
     */
    public void savePatchInfo(String memento, List<String> patchKeyList) {
        try {
            ICASFileServices casFileServices = CASServices.getFileServices();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - starting to save memento and user defined patchkeys");
            casFileServices.saveUserDefinedPatchInfo(memento, patchKeyList);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - completed save memento and user defined patchkeys");
        } catch (Throwable t) {
            OLogger.println("Failed to save user defined patchkeys.\n");
            OLogger.printStackTrace(t);
        }
    }

    /**
     * Returns null on any failure rather than throwing, so callers must check for null. The empty
     * list created first is overwritten by the library's result; it is only returned when the
     * library itself returns it.
     */
    public List<String> getPatchInfo(String memento) {
        try {
            List<String> returnList = new ArrayList<>();
            ICASFileServices casFileServices = CASServices.getFileServices();
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - starting to get user defined patchkeys by memento");
            returnList = casFileServices.getUserDefinedPatchInfo(null,
                    memento);
            OLogger.justlog(OLogger.INFO, "[OPSR-TIME] CAS - completed get user defined patchkeys by memento");
            return returnList;
        } catch (Throwable t) {
            OLogger.println("Failed to get user defined patchkeys.\n");
            OLogger.printStackTrace(t);
            return null;
        }
    }

}
