/*
 * Builds a list of patches from the software library directory, installs each one in turn, and
 * then exits the JVM with a status based on whether every listed patch ID appears among the home's
 * installed one-offs. getSwLibraryPatches fills the opatchPatchList field that process,
 * getInputPatchInfo and printMessageAndExit all read, so it must run first. Every patch is given
 * the same log stream. After each attempt, whether or not it threw, the global patch location and
 * the OUSession base dir are reset and the inventory lock is released before the next patch.
 * printMessageAndExit never returns; it always ends in System.exit.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.LogManager;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.opatchcommon.opatchpatch.CompositePatch;
import oracle.opatch.opatchcommon.opatchpatch.CpuPatch;
import oracle.opatch.opatchcommon.opatchpatch.OPatchPatch;
import oracle.opatch.opatchcommon.opatchpatch.OneoffPatch;
import oracle.opatch.opatchcommon.opatchpatch.SystemPatch;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchsdk.OPatchPatchFactory;
import oracle.opatch.opatchsdk.patchrepresentation.InvalidPatchPackageException;
import oracle.opatch.opatchsdk.patchrepresentation.PatchType;
import oracle.opatch.opatchsdk.patchrepresentation.PatchVariant;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.patchsdk.PatchPackageException;

public class UpdateSession extends OPatchSession implements Help {

    // patches found inside the software library directory
    private List<OPatchPatch> opatchPatchList = new ArrayList<OPatchPatch>();

    UpdateSession(final String name, final boolean readOnly) {
        super(name, readOnly);
    }


    /**
     * oracleHomePath is used only to release the inventory lock after each patch; the library
     * directory and the log file name come from OPatchEnv instead.
     */
    public void process(String oracleHomePath) {
        // Resetting the LogManager removes the handlers from every logger, so java.util.logging
        // output configured earlier no longer reaches its old destinations during the install.
        LogManager.getLogManager().reset();
        opatchPatchList = getSwLibraryPatches(OPatchEnv.getSwLibraryDir());

        // With an empty list the loop below does nothing and printMessageAndExit finds no patch
        // missing, so the run ends with ZOP-1000 and exit status 0 unless reading the installed
        // IDs fails.
        if (opatchPatchList.isEmpty()) {
            System.out.println("There's no patch to be installed inside the software library directory.");
        } else {
            System.out.println("OPatch is installing the following patches:");
            System.out.println(getInputPatchInfo());
        }

        // If the log file cannot be opened, fos stays null, output stays on the console and each
        // patch is given a null log stream.
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(new File(OPatchEnv.getLogFileNameAndLocation(OPatchEnv.getOracleHome())));
        }catch (FileNotFoundException e){}


        for (OPatchPatch patch : opatchPatchList) {
            if (fos != null) {
                // Standard output is replaced on every pass and never restored, so from the first
                // patch on, console prints, including the final ZOP message, go to the log file.
                System.setOut(new PrintStream(fos));
            }
            System.out.println("\nPatch(es) to be processed: " + patch.getPatchLoc());
            try{
                // All patches share one stream, so their install logs land in the same file in
                // list order.
                patch.setLogFileStream(fos);
                patch.install();
            }
            catch(Exception e) {
                // A failed install does not stop the run. The patch location and OUSession state
                // are cleared, and getRWServices locks the home if needed so that the lock can
                // then be released. Any failure in that cleanup, including getRWServices rejecting
                // an empty home path, is swallowed.
                OPatchEnv.setPatchloc("");
                OUSession.resetPHBaseDir();
                try{
                    IIPMRWServices rwServices = UtilSession.getRWServices(oracleHomePath);
                    if (rwServices.isLocked() && oracleHomePath != null) {
                        rwServices.release();
                    }
                }catch(Throwable t) {}
                continue;
            } catch (Error e) {
                OPatchEnv.setPatchloc("");
                OUSession.resetPHBaseDir();
                try {
                    IIPMRWServices rwServices = UtilSession.getRWServices(oracleHomePath);
                    if (rwServices.isLocked() && oracleHomePath != null) {
                        rwServices.release();
                    }
                } catch (Throwable t) {}
                continue;
            } catch (Throwable e) {} {
                OPatchEnv.setPatchloc("");
                OUSession.resetPHBaseDir();
                try {
                    IIPMRWServices rwServices = UtilSession.getRWServices(oracleHomePath);
                    if (rwServices.isLocked() && oracleHomePath != null) {
                        rwServices.release();
                    }
                } catch (Throwable t1) {}
            }

        }

        // Reached once every patch has been tried; the call exits the JVM and does not return.
        printMessageAndExit();

    }

    /**
     * Decides the exit status by checking each listed patch against the IDs installed in the home,
     * not by the outcome of the install calls.
     */
    private void printMessageAndExit() {
        Set<String> installedPatchIDs = getInstalledPatchIDs();
        // A null set means the installed one-offs could not be read; the run then exits with
        // status 1 without checking any patch.
        if (installedPatchIDs == null) {
            System.out.println("\nError occurred during software library update.");
            System.out.println("Please refer to the log files for details.");
            System.exit(1);
        }

        boolean isAllPatchInHome = true;
        StringBuilder sb = new StringBuilder();
        for (OPatchPatch opatchPatch : opatchPatchList) {
            // For example, with patches A and B where only A is found among the installed IDs,
            // only B's failure text is collected and the output is ZOP-1002 followed by it, with
            // exit status 1.
            if (!opatchPatch.isPatchInHome(installedPatchIDs)) {
                isAllPatchInHome = false;
                sb.append(opatchPatch.getUnsuccessPatchInfo());
            }
        }

        if (isAllPatchInHome) {
            System.out.println("\nZOP-1000");
            System.exit(0);
        } else {
            System.out.println("\nZOP-1002: " + sb.toString());
            System.exit(1);
        }


    }

    /**
     * Scans the direct children of swLibraryDir and turns each readable directory into one
     * OPatchPatch, ignoring plain files. Results are appended to the opatchPatchList field and
     * that same list is returned, so a repeated call adds to what is already there.
     */
    public List<OPatchPatch> getSwLibraryPatches(String swLibraryDir) {
        // get all entries of the software library directory
        File[] swLibraryFiles = new File(swLibraryDir).listFiles();
        for (File f: swLibraryFiles) {
            try {
                if (f.isDirectory() && f.canRead()) {
                    PatchVariant pv = OPatchPatchFactory.getPatchInstance(f.getAbsolutePath());
                    // A directory that is not itself a patch package is treated as a bundle: its
                    // singleton sub-patches become one CpuPatch, and the directory is dropped when
                    // none are found.
                    if (pv == null) {
                        List<PatchVariant> subPatchVariants= getValidSingletonVariant(f.listFiles());
                        if (subPatchVariants.size() > 0) {
                            OPatchPatch cpuPatch = new CpuPatch();
                            cpuPatch.setPatchVariants(subPatchVariants);
                            cpuPatch.setPatchLoc(f.getAbsolutePath());
                            for (PatchVariant spv: subPatchVariants) {
                                cpuPatch.addPatchUnitId(spv.getPatchID());
                            }
                            // The bundle has no ID of its own; its units are identified only
                            // through the sub-patch IDs added above.
                            cpuPatch.setPatchId(null);
                            opatchPatchList.add(cpuPatch);
                        }
                    } else {
                        PatchType pt = pv.getPatchType();
                        OPatchPatch opatchPatch = null;
                        // Composite and singleton packages keep their own single variant. An
                        // ENGSYSTEM package instead takes the singleton variants found in its
                        // subdirectories as its variants and unit IDs.
                        switch(pt) {
                            case COMPOSITE:
                                opatchPatch = new CompositePatch();
                                opatchPatch.setPatchVariants(Arrays.asList(pv));
                                opatchPatch.addPatchUnitId(pv.getPatchID());
                                break;
                            case SINGLETON:
                                opatchPatch = new OneoffPatch();
                                opatchPatch.setPatchVariants(Arrays.asList(pv));
                                opatchPatch.addPatchUnitId(pv.getPatchID());
                                break;
                            case ENGSYSTEM:
                                opatchPatch = new SystemPatch();
                                List<PatchVariant> subPatchVariants= getValidSingletonVariant(f.listFiles());
                                for (PatchVariant spv: subPatchVariants) {
                                    opatchPatch.addPatchUnitId(spv.getPatchID());
                                }
                                opatchPatch.setPatchVariants(subPatchVariants);
                                break;
                        }
                        // Location and ID are set here for every recognised kind, so an ENGSYSTEM
                        // patch still keeps the top-level package ID.
                        opatchPatch.setPatchLoc(f.getAbsolutePath());
                        opatchPatch.setPatchId(pv.getPatchID());
                        opatchPatchList.add(opatchPatch);
                    }

                }
            } catch (PatchPackageException e) {
                // Invalid packages are reported and skipped, so one bad directory does not abort
                // the scan.
                System.out.println("Skipping " + f.getAbsolutePath() + ": not a valid patch package.");
            } catch(InvalidPatchPackageException e) {
                System.out.println("Skipping " + f.getAbsolutePath() + ": not a valid patch package.");
            }
        }
        return opatchPatchList;
    }

    /**
     * Keeps only entries that load as SINGLETON packages; anything else, including entries that
     * fail to load, is left out silently, so the result may be empty but is never null.
     */
    private List<PatchVariant> getValidSingletonVariant(File[] systemSubDirs) {
        List<PatchVariant> res = new ArrayList<PatchVariant>();
        for (File subDir: systemSubDirs) {
            try {
                PatchVariant subPv = OPatchPatchFactory.getPatchInstance(subDir.getAbsolutePath());
                if (subPv != null && subPv.getPatchType() == PatchType.SINGLETON) {
                    res.add(subPv);
                }
            } catch (PatchPackageException e) {}
              catch(InvalidPatchPackageException e) {}
        }
        return res;
    }

    private String getInputPatchInfo() {
        StringBuilder sb = new StringBuilder();
        for (OPatchPatch opatchPatch : opatchPatchList) {
            sb.append(opatchPatch.getPatchInfo());
        }
        return sb.toString();
    }

    /**
     * Collects the IDs of the one-offs installed in OPatchEnv's Oracle home into a set, so
     * duplicates collapse and each listed patch can be checked by ID.
     */
    private Set<String> getInstalledPatchIDs() {
        OneOffEntry[] oneOffs = null;
        try {
            oneOffs = PrereqAPI.getInstalledOneOff(OPatchEnv.getOracleHome());
        } catch (Throwable e) {
            // Any failure, including an Error, becomes null, which printMessageAndExit treats as a
            // failed update.
            return null;
        }
        Set<String> res = new HashSet<String>();
        for (OneOffEntry oneoff : oneOffs) {
            res.add(oneoff.getID());
        }
        return res;
    }

}
