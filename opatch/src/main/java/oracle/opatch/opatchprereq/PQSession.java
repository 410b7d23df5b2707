/*
 * Runs the "opatch prereq" checks against an Oracle home and prints each outcome. The patches come
 * from static state: phbasedir and phbasefile record a validated base directory or base file, and
 * getPatchLocations reads it in a fixed order (base directory, then base file, then -ph). The
 * option handlers must therefore run before any check, and unsetPatchHome must run before working
 * on another home. Checks that locate patches turn any exception into a NOT_EXECUTED result, and
 * finish then turns NOT_EXECUTED into a RuntimeException.
 */
package oracle.opatch.opatchprereq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import oracle.opatch.CompositePatchObject;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchsdk.OPatchContext;

/**
 * The checks of "opatch prereq". Each check has a public method named after it in lower case
 * (checkconflictagainstoh, ...), taking the Oracle home; it runs the check and prints the result,
 * and fails when the check could not be run. The checkXxxAndPrint methods run one check through
 * PrereqAPI and print "Prereq ... passed/failed"; they take the patches either from the caller
 * (a list of PatchObject) or, when the list is null, from the command line (-ph, -phBaseDir,
 * -phBaseFile, or -id for the installed patches of the rollback checks). The option handlers
 * (phbasedir, phbasefile, defaultOption, defaultArgument) are called by the command line parser.
 */
public class PQSession
{
    /**
     * These four statics are shared by every check in the JVM. They are set only by the option
     * handlers and cleared only by unsetPatchHome, so they persist from one check to the next.
     */
    private static String patchBaseDir = "";
    private static String patchBaseFile = "";
    /**
     * The flags, not the strings, decide whether getPatchLocations uses the base directory or base
     * file.
     */
    private static boolean baseDir = false;
    private static boolean baseFile = false;

    /**
     * The constructor is used only to create an instance to pass to OPatchACL.setArgumentError.
     */
    private PQSession()
    {
    }

    /* ---------------------------------------------------------------------------------------
     * Option handlers
     * --------------------------------------------------------------------------------------- */

    public static void defaultOption(String oracleHomePath)
    {
        // Throws in every case, quoting the home path, so an unrecognised check name stops the
        // session instead of being skipped.
        StringBuffer buff = new StringBuffer("Unknown prereq check on Oracle Home ");
        buff.append("\"").append(oracleHomePath).append("\"");
        throw new RuntimeException(buff.toString());
    }

    public static void defaultArgument(String arg)
    {
        // A stray argument is only logged at FINE level; it changes no state.
        OLogger.log(OLogger.FINE, "PQSession::defaultArgument(), arg = " + arg);
    }

    public static void phbasedir(String arg)
    {
        OLogger.debug(new StringBuffer("PQSession::phbasedir()"));
        // Only existence is tested here. A plain file also passes, but listSubDirectories later
        // yields no locations for it, and getPatchObjects then throws "No valid patch found".
        File fDir = new File(arg);
        if (fDir.exists()) {
            patchBaseDir = arg;
            baseDir = true;
        } else {
            // On a bad path the earlier base directory, if any, stays in effect; the error is
            // recorded through OPatchACL. An IllegalAccessException from that call is dropped, so
            // the handler always returns normally.
            OLogger.println("The argument \"" + arg + "\" does not exists.\n");
            try {
                OPatchACL.setArgumentError(new PQSession(), "Patch base location is not valid.");
            } catch (IllegalAccessException e) {
            }
        }
    }

    public static void phbasefile(String arg)
    {
        OLogger.debug(new StringBuffer("PQSession::phbasefile()"));
        File fFile = new File(arg);
        // The file must also be readable because getPatchLocations opens it with a FileReader.
        if (fFile.exists() && fFile.canRead()) {
            patchBaseFile = arg;
            baseFile = true;
        } else {
            OLogger.println("The argument \"" + arg + "\" does not exists or is not readable.\n");
            try {
                OPatchACL.setArgumentError(new PQSession(), "Patch base file is not valid.");
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Forgets the patch base directory and base file, so that a context working on another home
     * starts from no patch list.
     */
    public static void unsetPatchHome(OPatchContext context)
    {
        // The context argument is not read. Clearing both flags makes getPatchLocations fall back
        // to the -ph location.
        patchBaseDir = "";
        patchBaseFile = "";
        baseDir = false;
        baseFile = false;
    }

    /* ---------------------------------------------------------------------------------------
     * Patch locations and composite patches
     * --------------------------------------------------------------------------------------- */

    /** A composite patch has etc/config/composite.xml. */
    public static boolean isComposite(String patchLocation)
    {
        // Null or empty returns false without calling validateComposite.
        if (patchLocation == null || patchLocation.equals(""))
            return false;
        // validateComposite gives a path to the composite descriptor or null. The composite test
        // also needs that path to exist on disk.
        String compositeXmlLoc = CompositePatchObject.validateComposite(patchLocation);
        return compositeXmlLoc != null && new File(compositeXmlLoc).exists();
    }

    /** A sub-patch of a composite patch sits directly in the composite's directory. */
    public static boolean isCompositeSubPatch(String patchLocation)
    {
        if (patchLocation == null)
            return false;
        // getAbsoluteFile comes first so that a relative name such as "p1" still has a parent (the
        // working directory). Example: "/stage/c1/p1" is a sub-patch when "/stage/c1" passes
        // isComposite.
        File parent = new File(patchLocation).getAbsoluteFile().getParentFile();
        return parent != null && isComposite(parent.getPath());
    }

    /** A patch directory has entries whose names contain "etc" and "files". */
    public static boolean isValidPatchLoc(String patchLocation)
    {
        if (patchLocation == null)
            return false;
        File dir = new File(patchLocation);
        // File.list returns null for something that is not a directory, so this check and the
        // isDirectory test reject the same cases.
        String[] entries = dir.list();
        if (!dir.isDirectory() || entries == null)
            return false;
        boolean etc = false;
        boolean files = false;
        for (String entry : entries) {
            // The names are matched as substrings, not exactly. Entries "etc" and "files" qualify,
            // but so would "etc_old" and "myfiles".
            if (entry.indexOf("etc") != -1)
                etc = true;
            if (entry.indexOf("files") != -1)
                files = true;
        }
        return etc && files;
    }

    /**
     * Returns the one composite patch among the locations, or null when there is none.
     *
     * @throws RuntimeException when more than one location is a composite patch
     */
    public static String allowOnlyOneComposite(String[] patchLocs)
    {
        // The first composite found is the one returned; every composite is gathered into the
        // message in case there is more than one.
        String composite = null;
        StringBuffer all = new StringBuffer();
        int count = 0;
        // A null array is allowed: the loop does not run, and the method returns null.
        for (int i = 0; patchLocs != null && i < patchLocs.length; i++) {
            if (isComposite(patchLocs[i])) {
                count++;
                if (composite == null)
                    composite = patchLocs[i];
                all.append("\n").append(patchLocs[i]);
            }
        }
        // Example: with locations {a, c1, c2} where c1 and c2 are composites, count reaches 2 and
        // the exception lists "\nc1\nc2".
        if (count > 1) {
            throw new RuntimeException("OPatch doesn't allow more than one composite patch at a time. "
                + "The following locations are composite patches:" + all.toString());
        }
        return composite;
    }

    /**
     * The one-off entries of the sub-patches of a composite patch, in the order of their
     * directory names.
     */
    public static OneOffEntry[] getSubPatches(String compositeLocation, String oracleHomePath)
        throws Exception
    {
        // The sub-directories come as sorted full paths. Those that fail isValidPatchLoc (a "docs"
        // folder, for example) are skipped, so the result may be empty.
        String[] subDirs = listSubDirectories(compositeLocation);
        ArrayList<OneOffEntry> entries = new ArrayList<OneOffEntry>();
        for (String subDir : subDirs) {
            if (!isValidPatchLoc(subDir))
                continue;
            // A PatchObject.getInstance failure propagates to the caller, which reports the check
            // as not executed.
            PatchObject pObj = PatchObject.getInstance(subDir);
            entries.add(pObj.toOneOffEntry(oracleHomePath));
        }
        return entries.toArray(new OneOffEntry[entries.size()]);
    }

    /**
     * Folds the sub-patch entries of a composite into one entry (the last sub-patch stands for
     * the composite), so that a check against the home sees the composite as one patch.
     */
    public static OneOffEntry[] createCombinedComposite(OneOffEntry[] subPatches)
    {
        // A null or empty input is returned as it is, not wrapped, so callers can get null or an
        // empty array back.
        if (subPatches == null || subPatches.length == 0)
            return subPatches;
        // combineConstituent runs on a clone of the last sub-patch rather than on the entry held
        // in the input array.
        OneOffEntry composite = (OneOffEntry) subPatches[subPatches.length - 1].clone();
        composite.combineConstituent(subPatches);
        return new OneOffEntry[] { composite };
    }

    private static String[] listSubDirectories(String dirPath)
    {
        File dir = new File(dirPath);
        // The filter keeps only entries that are directories, so files lying next to the patches
        // are ignored.
        String[] names = dir.list(new FilenameFilter() {
            public boolean accept(File d, String name)
            {
                return new File(d, name).isDirectory();
            }
        });
        // File.list returns null when the path is not a readable directory; that case becomes an
        // empty list, not an exception.
        if (names == null)
            return new String[0];
        // File.list gives no ordering, so sorting by name gives a stable order. Example: "/stage"
        // holding "p2" and "p1" gives "/stage/p1", "/stage/p2" (with "/" as the separator).
        Arrays.sort(names);
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++)
            paths[i] = dirPath + File.separator + names[i];
        return paths;
    }

    /**
     * The patch locations given on the command line: the patches under -phBaseDir, the
     * locations listed in -phBaseFile, or the -ph location. A composite patch is replaced by its
     * sub-patches.
     */
    private static String[] getPatchLocations() throws Exception
    {
        String[] patchLocs;
        // The base directory wins over the base file, and both win over -ph, whatever order the
        // options were given in.
        if (baseDir) {
            // A composite given as the base directory is expanded into its own sub-patch
            // directories directly, without OPatchChecks.handleCompositeCases.
            if (isComposite(patchBaseDir))
                return listSubDirectories(patchBaseDir);
            patchLocs = listSubDirectories(patchBaseDir);
            return OPatchChecks.handleCompositeCases(patchLocs, patchBaseDir);
        }
        if (baseFile) {
            // The reader is closed in the finally block even when parseBaseFile throws. The
            // exception still reaches the calling check.
            BufferedReader br = new BufferedReader(new FileReader(patchBaseFile));
            try {
                patchLocs = OPatchChecks.parseBaseFile(br);
            } finally {
                br.close();
            }
            // Locations from a base file have no common base directory, so an empty string is
            // passed instead.
            return OPatchChecks.handleCompositeCases(patchLocs, "");
        }
        String patchLoc = OPatchEnv.getPatchloc();
        // With no base directory, base file or -ph location, nothing can be checked. The calling
        // check catches this exception and prints it as not executed.
        if (patchLoc == null || patchLoc.equals("")) {
            throw new RuntimeException(
                "Please use -ph (or) -phBaseFile (or) -phBaseDir to point to the patch location(s).");
        }
        // A composite -ph location is replaced by its sub-patch directories, so checks that go
        // through here see each sub-patch separately.
        if (isComposite(patchLoc))
            return listSubDirectories(patchLoc);
        return new String[] { patchLoc };
    }

    /** The caller's patches, or those of the command line when the list is null. */
    private static PatchObject[] getPatchObjects(List patchObjects) throws Exception
    {
        // Every element of the caller's list must be a PatchObject; any other type throws
        // ClassCastException, which the calling check reports as not executed.
        if (patchObjects != null) {
            PatchObject[] pos = new PatchObject[patchObjects.size()];
            for (int i = 0; i < pos.length; i++)
                pos[i] = (PatchObject) patchObjects.get(i);
            return pos;
        }
        String[] patchLocs = getPatchLocations();
        ArrayList<PatchObject> pos = new ArrayList<PatchObject>();
        for (String patchLoc : patchLocs) {
            // Locations that are neither a patch directory nor a composite are dropped quietly.
            // Example: a base directory with "p1" (holding etc and files) and "readme" yields one
            // patch.
            if (isValidPatchLoc(patchLoc) || isComposite(patchLoc))
                pos.add(PatchObject.getInstance(patchLoc));
        }
        // If every location is dropped, the check fails here rather than running on an empty list.
        if (pos.isEmpty())
            throw new RuntimeException("No valid patch found at the given patch location(s).");
        return pos.toArray(new PatchObject[pos.size()]);
    }

    /** The installed patches named by -id, or, without -id, the patches of the command line. */
    private static PatchObject[] getRollbackPatchObjects(String oracleHomePath, List patchObjects)
        throws Exception
    {
        // -id is used only when the caller gives no list; each ID is loaded from the installed
        // home, not from a patch location.
        if (patchObjects == null && OPatchEnv.isUserSuppliedPatchIDs()) {
            String[] ids = OPatchEnv.getUserSuppliedPatchIDs();
            PatchObject[] pos = new PatchObject[ids.length];
            for (int i = 0; i < ids.length; i++)
                pos[i] = PatchObject.getInstance(oracleHomePath, ids[i]);
            return pos;
        }
        return getPatchObjects(patchObjects);
    }

    private static String[] getRollbackPatchIDs(String oracleHomePath, List patchObjects)
        throws Exception
    {
        // This makes the same choice as getRollbackPatchObjects, but with -id it returns the IDs
        // without loading any patch. Otherwise it reads the patch ID of each located patch.
        if (patchObjects == null && OPatchEnv.isUserSuppliedPatchIDs())
            return OPatchEnv.getUserSuppliedPatchIDs();
        PatchObject[] pos = getPatchObjects(patchObjects);
        String[] ids = new String[pos.length];
        for (int i = 0; i < pos.length; i++)
            ids[i] = pos[i].getPatchID();
        return ids;
    }

    /**
     * Builds one entry per patch, in the same order, so index i of the result belongs to pos[i].
     */
    private static OneOffEntry[] toOneOffEntries(String oracleHomePath, PatchObject[] pos)
    {
        OneOffEntry[] oneOffs = new OneOffEntry[pos.length];
        for (int i = 0; i < pos.length; i++)
            oneOffs[i] = pos[i].toOneOffEntry(oracleHomePath);
        return oneOffs;
    }

    /** One-off entries for the conflict checks: a composite patch is folded into one entry. */
    private static OneOffEntry[] getConflictOneOffs(String oracleHomePath, List patchObjects)
        throws Exception
    {
        // Folding happens only when there is no caller list, no base directory or base file, and
        // -ph points at a composite. The sub-patches then pass through
        // CompositePatchObject.GetNonIdenticalPatch and are folded into one entry. If that step
        // returns null or an empty array, the check receives it unchanged.
        if (patchObjects == null && !baseDir && !baseFile && isComposite(OPatchEnv.getPatchloc())) {
            OneOffEntry[] subs = getSubPatches(OPatchEnv.getPatchloc(), oracleHomePath);
            subs = CompositePatchObject.GetNonIdenticalPatch(subs, oracleHomePath);
            return createCombinedComposite(subs);
        }
        // In every other case each patch is its own entry, as in the other checks.
        return toOneOffEntries(oracleHomePath, getPatchObjects(patchObjects));
    }

    /* ---------------------------------------------------------------------------------------
     * Result printing
     * --------------------------------------------------------------------------------------- */

    private static PrereqResult notExecuted(Throwable t)
    {
        // The exception message becomes the only detail, and print shows it under "not executed".
        PrereqResult res = new PrereqResult();
        res.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
        res.addDetail(t.getMessage());
        OLogger.debug(new StringBuffer("PQSession: the check could not be run: " + t.getMessage()));
        return res;
    }

    /**
     * The caller's object is filled in place, so a ConflictMatrixOutput passed in keeps its type.
     * Unlike notExecuted, nothing is logged here.
     */
    private static ConflictOutput conflictNotExecuted(ConflictOutput res, Throwable t)
    {
        res.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
        res.addDetail(t.getMessage());
        return res;
    }

    private static PrereqResult print(String name, PrereqResult res)
    {
        StringBuffer buff = new StringBuffer();
        // A pass prints only the heading line. Failed and not-executed results also print
        // res.toString(), which for a ConflictOutput lists the patch groups.
        if (res.getResult() == PrereqResult.ExecuteStatus.PASSED) {
            buff.append("\nPrereq \"").append(name).append("\" passed.");
        } else if (res.getResult() == PrereqResult.ExecuteStatus.FAILED) {
            buff.append("\nPrereq \"").append(name).append("\" failed.");
            buff.append(res.toString());
        } else {
            buff.append("\nPrereq \"").append(name).append("\" not executed.");
            buff.append(res.toString());
        }
        OLogger.println(buff.toString());
        return res;
    }

    /** Prints the results of a per-patch check as one: failed if one failed, and so on. */
    private static ArrayList print(String name, ArrayList results)
    {
        // The combined result is only printed; the list is returned as it came, so callers can
        // still read the result for each patch.
        print(name, combine(results));
        return results;
    }

    private static PrereqResult combine(ArrayList results)
    {
        PrereqResult all = new PrereqResult();
        boolean failed = false;
        // notExecuted starts true for an empty list, so a check that produced no results is never
        // reported as passed.
        boolean notExecuted = results.isEmpty();
        for (Object o : results) {
            PrereqResult res = (PrereqResult) o;
            // FAILED outranks every other status. Example: PASSED, NOT_EXECUTED and FAILED combine
            // to FAILED, while PASSED and NOT_EXECUTED combine to NOT_EXECUTED.
            if (res.getResult() == PrereqResult.ExecuteStatus.FAILED)
                failed = true;
            else if (res.getResult() != PrereqResult.ExecuteStatus.PASSED)
                notExecuted = true;
            // The details of every result are appended in list order, whatever its status.
            for (Object detail : res.getResultDetails())
                all.addDetail(detail);
        }
        if (failed)
            all.setResult(PrereqResult.ExecuteStatus.FAILED);
        else if (notExecuted)
            all.setResult(PrereqResult.ExecuteStatus.NOT_EXECUTED);
        else
            all.setResult(PrereqResult.ExecuteStatus.PASSED);
        return all;
    }

    /** A check that could not be run fails the prereq session; the result is one or a list. */
    public static void finish(String name, Object result)
    {
        // A per-patch check hands in its ArrayList and a single check hands in a PrereqResult; any
        // other type throws ClassCastException.
        PrereqResult res = result instanceof ArrayList ? combine((ArrayList) result) : (PrereqResult) result;
        // Only NOT_EXECUTED stops the session; a FAILED prereq returns normally.
        if (res.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
            throw new RuntimeException("Prereq \"" + name + "\" could not be executed.");
    }

    /* ---------------------------------------------------------------------------------------
     * Conflict checks
     * --------------------------------------------------------------------------------------- */

    private static PrereqResult checkConflictAgainstOHAndPrint(String oracleHomePath)
    {
        ConflictOutput res;
        try {
            // Errors from locating the patches or from PrereqAPI become an empty ConflictOutput
            // marked not executed, so the printout shows no patch lists.
            res = PrereqAPI.checkConflictAgainstOH(oracleHomePath, getConflictOneOffs(oracleHomePath, null));
        } catch (Exception e) {
            res = conflictNotExecuted(new ConflictOutput(), e);
        }
        return print("CheckConflictAgainstOH", res);
    }

    private static PrereqResult checkConflictAgainstOHWithDetailAndPrint(String oracleHomePath)
    {
        // The one-argument forms pass null, which makes the patches come from the command line
        // options.
        return checkConflictAgainstOHWithDetailAndPrint(oracleHomePath, null);
    }

    public static PrereqResult checkConflictAgainstOHWithDetailAndPrint(String oracleHomePath, List patchObjects)
    {
        ConflictOutput res;
        try {
            res = PrereqAPI.checkConflictAgainstOHWithDetail(oracleHomePath,
                getConflictOneOffs(oracleHomePath, patchObjects));
        } catch (Exception e) {
            res = conflictNotExecuted(new ConflictOutput(), e);
        }
        return print("CheckConflictAgainstOHWithDetail", res);
    }

    private static PrereqResult checkConflictAmongPatchesAndPrint(String oracleHomePath)
    {
        return checkConflictAmongPatchesAndPrint(oracleHomePath, null);
    }

    public static PrereqResult checkConflictAmongPatchesAndPrint(String oracleHomePath, List patchObjects)
    {
        ConflictOutput res;
        try {
            // Unlike the checks against the home, there is no folding here: a composite -ph
            // location is checked as its separate sub-patches, each against the others.
            res = PrereqAPI.checkConflictAmongPatches(oracleHomePath,
                toOneOffEntries(oracleHomePath, getPatchObjects(patchObjects)));
        } catch (Exception e) {
            res = conflictNotExecuted(new ConflictOutput(), e);
        }
        return print("CheckConflictAmongPatches", res);
    }

    /** The conflict matrix of the command line patches among themselves, without printing. */
    public static ConflictMatrixOutput checkConflictAmongPatchesWithDetail(String oracleHomePath)
    {
        OneOffEntry[] oneOffs;
        try {
            oneOffs = toOneOffEntries(oracleHomePath, getPatchObjects(null));
        } catch (Exception e) {
            // When the patches cannot be located, a 0 by 0 matrix is returned marked not executed.
            // Because conflictNotExecuted accepts it, ConflictMatrixOutput is a ConflictOutput.
            ConflictMatrixOutput res = new ConflictMatrixOutput(0, 0);
            conflictNotExecuted(res, e);
            return res;
        }
        // Only locating the patches is inside the try; this result is returned without printing.
        return PrereqAPI.checkConflictAmongPatchesWithDetail(oracleHomePath, oneOffs);
    }

    private static PrereqResult checkConflictAmongPatchesWithDetailAndPrint(String oracleHomePath)
    {
        // This form wraps the unprinted matrix check with the usual printout.
        return print("CheckConflictAmongPatchesWithDetail", checkConflictAmongPatchesWithDetail(oracleHomePath));
    }

    private static PrereqResult checkForIdenticalPatchInOracleHomeAndPrint(String oracleHomePath)
    {
        return checkForIdenticalPatchInOracleHomeAndPrint(oracleHomePath, null);
    }

    public static PrereqResult checkForIdenticalPatchInOracleHomeAndPrint(String oracleHomePath, List patchObjects)
    {
        PrereqResult res;
        try {
            OneOffEntry[] oneOffs = toOneOffEntries(oracleHomePath, getPatchObjects(patchObjects));
            ArrayList identicalPatches = new ArrayList();
            // The check receives one-off entries built against this home, plus a list it may fill.
            // Only the returned result is printed.
            res = PrereqAPI.checkIdenticalPatch(oracleHomePath, identicalPatches, oneOffs);
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckForIdenticalPatchInOracleHome", res);
    }

    private static PrereqResult checkOneoffSupersetAndPrint(String oracleHomePath)
    {
        return checkOneoffSupersetAndPrint(oracleHomePath, null);
    }

    public static PrereqResult checkOneoffSupersetAndPrint(String oracleHomePath, List patchObjects)
    {
        PrereqResult res;
        try {
            // This check takes the PatchObjects directly rather than one-off entries.
            res = PrereqAPI.checkOneOffSuperset(oracleHomePath, getPatchObjects(patchObjects));
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckOneoffSuperset", res);
    }

    /* ---------------------------------------------------------------------------------------
     * Applicability checks
     * --------------------------------------------------------------------------------------- */

    private static ArrayList checkApplicableAndPrint(String oracleHomePath)
    {
        return checkApplicableAndPrint(oracleHomePath, null);
    }

    public static ArrayList checkApplicableAndPrint(String oracleHomePath, List patchObjects)
    {
        ArrayList results = new ArrayList();
        try {
            // Each patch is checked alone in a one-element array, giving one result per patch. If
            // the third call throws, the two results already collected stay and a not-executed
            // result is added.
            for (PatchObject po : getPatchObjects(patchObjects))
                results.add(PrereqAPI.checkApplicable(oracleHomePath, new PatchObject[] { po }));
        } catch (Exception e) {
            // If locating fails, the list holds only this result, and the combined printout is
            // "not executed".
            results.add(notExecuted(e));
        }
        return print("CheckApplicable", results);
    }

    private static ArrayList checkApplicableProductAndPrint(String oracleHomePath)
    {
        ArrayList results = new ArrayList();
        try {
            // Only the command line patches are used; this check has no overload that takes a
            // caller list.
            for (PatchObject po : getPatchObjects(null))
                results.add(PrereqAPI.checkApplicableProduct(oracleHomePath, po));
        } catch (Exception e) {
            results.add(notExecuted(e));
        }
        return print("CheckApplicableProduct", results);
    }

    private static ArrayList checkComponentsAndPrint(String oracleHomePath)
    {
        return checkComponentsAndPrint(oracleHomePath, null);
    }

    public static ArrayList checkComponentsAndPrint(String oracleHomePath, List patchObjects)
    {
        ArrayList results = new ArrayList();
        try {
            for (PatchObject po : getPatchObjects(patchObjects))
                results.add(PrereqAPI.checkComponents(oracleHomePath, new PatchObject[] { po }));
        } catch (Exception e) {
            results.add(notExecuted(e));
        }
        return print("CheckComponents", results);
    }

    public static ArrayList checkPatchApplicableOnCurrentPlatformAndPrint(String oracleHomePath)
    {
        return checkPatchApplicableOnCurrentPlatformAndPrint(oracleHomePath, null);
    }

    public static ArrayList checkPatchApplicableOnCurrentPlatformAndPrint(String oracleHomePath, List patchObjects)
    {
        ArrayList results = new ArrayList();
        try {
            // As with CheckApplicable, each patch is checked alone so that a platform mismatch is
            // reported for each patch.
            for (PatchObject po : getPatchObjects(patchObjects))
                results.add(PrereqAPI.checkPatchApplicableOnCurrentPlatform(oracleHomePath, new PatchObject[] { po }));
        } catch (Exception e) {
            results.add(notExecuted(e));
        }
        return print("CheckPatchApplicableOnCurrentPlatform", results);
    }

    public static PrereqResult checkMinimumOpatchVersionAndPrint(String oracleHomePath)
    {
        return checkMinimumOpatchVersionAndPrint(oracleHomePath, null);
    }

    public static PrereqResult checkMinimumOpatchVersionAndPrint(String oracleHomePath, List patchObjects)
    {
        PrereqResult res;
        try {
            // All patches go to PrereqAPI in one call, giving a single result.
            res = PrereqAPI.checkOPatchMinVersionRequirement(oracleHomePath, getPatchObjects(patchObjects));
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckMinimumOPatchVersion", res);
    }

    public static PrereqResult checkPatchingModelAndPrint(String oracleHomePath)
    {
        return checkPatchingModelAndPrint(oracleHomePath, null);
    }

    public static PrereqResult checkPatchingModelAndPrint(String oracleHomePath, List patchObjects)
    {
        PrereqResult res;
        try {
            res = PrereqAPI.checkPatchingModel(oracleHomePath, getPatchObjects(patchObjects));
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckPatchingModel", res);
    }

    private static PrereqResult checkPatchsetUpdateCompatibleAndPrint(String oracleHomePath)
    {
        return checkPatchsetUpdateCompatibleAndPrint(oracleHomePath, null);
    }

    public static PrereqResult checkPatchsetUpdateCompatibleAndPrint(String oracleHomePath, List patchObjects)
    {
        PrereqResult res;
        try {
            res = PrereqAPI.checkPatchsetUpdateCompatible(oracleHomePath, getPatchObjects(patchObjects));
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckPatchsetUpdateCompatible", res);
    }

    private static PrereqResult checkPatchsetUpdateComponentsAndPrint(String oracleHomePath)
    {
        return checkPatchsetUpdateComponentsAndPrint(oracleHomePath, null);
    }

    public static PrereqResult checkPatchsetUpdateComponentsAndPrint(String oracleHomePath, List patchObjects)
    {
        PrereqResult res;
        try {
            res = PrereqAPI.checkPatchsetUpdateComponents(oracleHomePath, getPatchObjects(patchObjects));
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckPatchsetUpdateComponents", res);
    }

    public static PrereqResult checkFusionAppsCompatibleAndPrint(String oracleHomePath)
    {
        // No patch list is needed, so there is no locating step and no try; the result comes
        // straight from PrereqAPI.
        return print("CheckFusionAppsCompatible", PrereqAPI.checkFusionAppsCompatible(oracleHomePath));
    }

    private static PrereqResult checkForNooppatchesAndPrint(String oracleHomePath)
    {
        // The cast selects the two-argument form whose list argument is the patch list.
        return checkForNooppatchesAndPrint(oracleHomePath, (List) null);
    }

    public static PrereqResult checkForNooppatchesAndPrint(String oracleHomePath, List patchObjects)
    {
        PrereqResult res;
        try {
            // The no-op list filled by PrereqAPI is not inspected here; the result it returns is
            // printed as it is.
            res = PrereqAPI.checkNoOpPatches(oracleHomePath, getPatchObjects(patchObjects), new Vector());
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckForNoOpPatches", res);
    }

    /**
     * The no-op check read with an option: IF_ALL_NO_OPS fails only when every patch is a no-op,
     * IF_SOME_NO_OPS only when some but not all are, IF_NONE_NO_OPS when any is.
     */
    public static PrereqResult checkForNooppatchesAndPrint(String oracleHomePath,
                                                           CheckNoOpPatchesOption option,
                                                           List patchObjects)
    {
        PrereqResult res;
        try {
            PatchObject[] pos = getPatchObjects(patchObjects);
            // PrereqAPI fills noOps, and its size is then compared with the number of patches
            // checked.
            Vector noOps = new Vector();
            res = PrereqAPI.checkNoOpPatches(oracleHomePath, pos, noOps);
            // A not-executed result is left alone. Otherwise the option replaces the status
            // PrereqAPI gave, keeping its details.
            if (res.getResult() != PrereqResult.ExecuteStatus.NOT_EXECUTED) {
                boolean fail;
                // Example with three patches: three no-ops fail IF_ALL_NO_OPS and any other
                // option; one no-op passes IF_ALL_NO_OPS but fails IF_SOME_NO_OPS and the default;
                // zero no-ops pass every option. The ">=" also counts more entries than patches as
                // all.
                if (option == CheckNoOpPatchesOption.IF_ALL_NO_OPS)
                    fail = pos.length > 0 && noOps.size() >= pos.length;
                else if (option == CheckNoOpPatchesOption.IF_SOME_NO_OPS)
                    fail = noOps.size() > 0 && noOps.size() < pos.length;
                else
                    fail = noOps.size() > 0;
                res.setResult(fail ? PrereqResult.ExecuteStatus.FAILED : PrereqResult.ExecuteStatus.PASSED);
            }
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckForNoOpPatches", res);
    }

    /* ---------------------------------------------------------------------------------------
     * Patch metadata and dependency checks
     * --------------------------------------------------------------------------------------- */

    private static ArrayList checkPatchShipHomeAndPrint(String oracleHomePath)
    {
        // The home argument is not used. The cast is needed because both one-argument forms accept
        // a String or a List, so a bare null would not compile.
        return checkPatchShipHomeAndPrint((List) null);
    }

    public static ArrayList checkPatchShipHomeAndPrint(List patchObjects)
    {
        ArrayList results = new ArrayList();
        try {
            // Without a caller list, the raw locations are checked, including those that
            // getPatchObjects would drop for not looking like a patch. With a list, each patch's
            // own location is used.
            if (patchObjects == null) {
                for (String loc : getPatchLocations())
                    results.add(PrereqAPI.checkPatchShipHome(new String[] { loc }));
            } else {
                for (PatchObject po : getPatchObjects(patchObjects))
                    results.add(PrereqAPI.checkPatchShipHome(new String[] { po.getPatchLocation() }));
            }
        } catch (Exception e) {
            results.add(notExecuted(e));
        }
        return print("CheckPatchShipHome", results);
    }

    private static PrereqResult checkForInputValuesAndPrint(String oracleHomePath)
    {
        return checkForInputValuesAndPrint(oracleHomePath, null);
    }

    public static PrereqResult checkForInputValuesAndPrint(String oracleHomePath, List patchObjects)
    {
        PrereqResult res;
        try {
            // The input check gets one-off entries built against this home, one per patch.
            res = PrereqAPI.checkForInputValues(oracleHomePath,
                toOneOffEntries(oracleHomePath, getPatchObjects(patchObjects)));
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckForInputValues", res);
    }

    public static PrereqResult checkInstalledOneOffsAndPrint(String oracleHomePath)
    {
        PrereqResult res;
        try {
            // With -id, the IDs are checked without loading any patch; otherwise the IDs of the
            // located patches are used.
            String[] ids = getRollbackPatchIDs(oracleHomePath, null);
            res = PrereqAPI.checkInstalledOneOffs(oracleHomePath, ids, new Vector(), new Vector());
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckInstalledOneOffs", res);
    }

    private static ArrayList checkRollbackableAndPrint(String oracleHomePath)
    {
        return checkRollbackableAndPrint(oracleHomePath, null);
    }

    public static ArrayList checkRollbackableAndPrint(String oracleHomePath, List patchObjects)
    {
        ArrayList results = new ArrayList();
        try {
            // With -id, each patch object comes from the installed home, so the check runs on
            // installed patches rather than on staged ones.
            for (PatchObject po : getRollbackPatchObjects(oracleHomePath, patchObjects))
                results.add(PrereqAPI.checkRollbackable(oracleHomePath, new PatchObject[] { po }));
        } catch (Exception e) {
            results.add(notExecuted(e));
        }
        return print("CheckRollbackable", results);
    }

    public static ArrayList checkPatchApplyDependentsAndPrint(String oracleHomePath)
    {
        return checkPatchApplyDependentsAndPrint(oracleHomePath, null);
    }

    public static ArrayList checkPatchApplyDependentsAndPrint(String oracleHomePath, List patchObjects)
    {
        ArrayList results = new ArrayList();
        try {
            // All patches go to PrereqAPI in one call; the single result is wrapped in a list, so
            // printing goes through combine. For one result, combine gives that result's status.
            results.add(PrereqAPI.checkPatchApplyDependents(oracleHomePath,
                toOneOffEntries(oracleHomePath, getPatchObjects(patchObjects))));
        } catch (Exception e) {
            results.add(notExecuted(e));
        }
        return print("CheckPatchApplyDependents", results);
    }

    public static ArrayList checkPatchRollbackDependentsAndPrint(String oracleHomePath)
    {
        ArrayList results = new ArrayList();
        try {
            // This check works on patch IDs, taken from -id or from the located patches.
            results.add(PrereqAPI.checkPatchRollbackDependents(oracleHomePath,
                getRollbackPatchIDs(oracleHomePath, null)));
        } catch (Exception e) {
            results.add(notExecuted(e));
        }
        return print("CheckPatchRollbackDependents", results);
    }

    private static PrereqResult checkIfRequiredDeleteActionExistAndPrint(String oracleHomePath)
    {
        return checkIfRequiredDeleteActionExistAndPrint(oracleHomePath, null);
    }

    public static PrereqResult checkIfRequiredDeleteActionExistAndPrint(String oracleHomePath, List patchObjects)
    {
        PrereqResult res;
        try {
            res = PrereqAPI.checkIfRequiredDeleteActionExist(oracleHomePath, getPatchObjects(patchObjects));
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckIfRequiredDeleteActionExist", res);
    }

    /* ---------------------------------------------------------------------------------------
     * Home and environment checks
     * --------------------------------------------------------------------------------------- */

    public static PrereqResult checkSystemSpaceAndPrint(String oracleHomePath)
    {
        return checkSystemSpaceAndPrint(oracleHomePath, null);
    }

    public static PrereqResult checkSystemSpaceAndPrint(String oracleHomePath, List patchObjects)
    {
        PrereqResult res;
        try {
            PatchObject[] pos = getPatchObjects(patchObjects);
            // The locations are collected in the same order as the patches, so the one-off entries
            // and locations match up index by index.
            String[] patchLocs = new String[pos.length];
            for (int i = 0; i < pos.length; i++)
                patchLocs[i] = pos[i].getPatchLocation();
            res = PrereqAPI.checkSystemSpace(oracleHomePath, toOneOffEntries(oracleHomePath, pos), patchLocs);
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckSystemSpace", res);
    }

    private static ArrayList checkActiveFilesAndExecutablesAndPrint(String oracleHomePath)
    {
        return checkActiveFilesAndExecutablesAndPrint(oracleHomePath, null);
    }

    public static ArrayList checkActiveFilesAndExecutablesAndPrint(String oracleHomePath, List patchObjects)
    {
        ArrayList results = new ArrayList();
        try {
            // Each patch gets its own result, so the combined printout fails if any one patch
            // fails.
            for (PatchObject po : getPatchObjects(patchObjects))
                results.add(PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath, po));
        } catch (Exception e) {
            results.add(notExecuted(e));
        }
        return print("CheckActiveFilesAndExecutables", results);
    }

    public static ArrayList checkSystemCommandAvailableAndPrint(String oracleHomePath)
    {
        ArrayList results = new ArrayList();
        try {
            // This uses the rollback sources, so with -id the executables are those of the
            // installed patches. Each patch supplies both its entry and its executables for this
            // home.
            for (PatchObject po : getRollbackPatchObjects(oracleHomePath, null)) {
                results.add(PrereqAPI.checkSystemCommandAvailable(oracleHomePath,
                    po.toOneOffEntry(oracleHomePath), po.getExecutables(oracleHomePath)));
            }
        } catch (Exception e) {
            results.add(notExecuted(e));
        }
        return print("CheckSystemCommandAvailable", results);
    }

    private static PrereqResult checkActiveServicesAndPrint(String oracleHomePath)
    {
        return print("CheckActiveServices", PrereqAPI.checkActiveServices(oracleHomePath));
    }

    public static PrereqResult checkCentralInventoryLocationAndPrint()
    {
        PrereqResult res;
        try {
            // This check reads the inventory location from the environment rather than from the
            // home argument, so it takes no home.
            res = PrereqAPI.checkCentralInventoryLocation(OPatchEnv.getCentralInvLoc());
        } catch (Exception e) {
            res = notExecuted(e);
        }
        return print("CheckCentralInventoryLocation", res);
    }

    private static PrereqResult checkCentralInventoryForOHAndPrint(String oracleHomePath)
    {
        return print("CheckCentralInventoryForOH", PrereqAPI.checkCentralInventoryForOH(oracleHomePath));
    }

    private static PrereqResult checkCentralInventoryForRWSessionAndPrint(String oracleHomePath)
    {
        return print("CheckCentralInventoryForRWSession", PrereqAPI.checkCentralInventoryForRWSession(oracleHomePath));
    }

    private static PrereqResult checkOracleHomeAndPrint(String oracleHomePath)
    {
        return print("CheckOracleHome", PrereqAPI.checkOracleHome(oracleHomePath));
    }

    private static PrereqResult checkOraInstLocationAndPrint()
    {
        return print("CheckOraInstLocation", PrereqAPI.checkOraInstLocation(OPatchEnv.getInvPtrLoc()));
    }

    private static PrereqResult checkOUILocationAndPrint(String oracleHomePath)
    {
        return print("CheckOUILocation", PrereqAPI.checkOUILocation(oracleHomePath));
    }

    private static PrereqResult checkOUIVersionCompatibleAndPrint(String oracleHomePath)
    {
        return print("CheckOUIVersionCompatible", PrereqAPI.checkOUIVersionCompatible(oracleHomePath));
    }

    public static PrereqResult checkRequiredLibsAndPrint(String oracleHomePath)
    {
        // The library list comes from PrereqResource.reqdLibs rather than from any patch.
        return print("CheckRequiredLibs", PrereqAPI.checkRequiredLibs(oracleHomePath, PrereqResource.reqdLibs));
    }

    private static PrereqResult checkUserAdminPrivilegeAndPrint(String oracleHomePath)
    {
        return print("CheckUserAdminPrivilege", PrereqAPI.checkUserAdminPrivilege(oracleHomePath));
    }

    private static PrereqResult checkIfOHLockedForPatchingAndPrint(String oracleHomePath)
    {
        return print("CheckIfOHLockedForPatching", PrereqAPI.checkIfOHLockedForPatching(oracleHomePath));
    }

    /* ---------------------------------------------------------------------------------------
     * Cluster and database checks
     * --------------------------------------------------------------------------------------- */

    private static PrereqResult checkRemoteCommandInvocableAndPrint(String oracleHomePath)
    {
        return print("CheckRemoteCommandInvocable", PrereqAPI.checkRemoteCommandInvocable(oracleHomePath));
    }

    private static PrereqResult checkRemoteCopyAndRemoveAndPrint(String oracleHomePath)
    {
        return print("CheckRemoteCopyAndRemove", PrereqAPI.checkRemoteCopyAndRemove(oracleHomePath));
    }

    private static PrereqResult checkRACNodeListAndPrint(String oracleHomePath)
    {
        return print("CheckRACNodeList", PrereqAPI.checkRACNodeList(oracleHomePath));
    }

    private static PrereqResult checkSuppliedNodesApplicableAndPrint(String oracleHomePath)
    {
        return print("CheckSuppliedNodesApplicable", PrereqAPI.checkSuppliedNodesApplicable(oracleHomePath));
    }

    public static PrereqResult checkdbinstanceupAndPrint(String oracleHomePath)
    {
        return print("CheckDBInstanceUp", PrereqAPI.checkDBInstanceUp(oracleHomePath, true));
    }

    public static ArrayList checkRollbackSidAndPrint(String oracleHomePath)
    {
        ArrayList results = new ArrayList();
        try {
            // The SID set is read once, before the loop, and the same set is passed to the check
            // of every patch.
            HashSet sids = OPatchEnv.getSidInformation();
            // Each patch gets its own result, so one patch's failure does not hide the others in
            // the list.
            for (PatchObject po : getRollbackPatchObjects(oracleHomePath, null))
                results.add(PrereqAPI.checkRollbackSid(oracleHomePath, po, sids, false));
        } catch (Exception e) {
            results.add(notExecuted(e));
        }
        return print("CheckRollbackSid", results);
    }
}
