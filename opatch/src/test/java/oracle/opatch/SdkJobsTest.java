/*
 * Calls the SDK in this JVM. OPatchContext works with one home at a time, while OPatchPatch and
 * OPatchPatchFactory read patch folders and zips. OPatchTarget runs prereq checks and per-file
 * queries, and the static OPatchSDK calls cover logs and one-off entries. Only one context may
 * exist at a time, so saveConsole and dropContext destroy it around each test and put System.out
 * and System.err back. appliedHome builds one home with 900011 applied and shares it through a
 * static field, so tests using it must leave that home unchanged. The analysis reports run in a
 * child JVM through ReportMain, and the calling test matches the lines it prints.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchBackupFileNotFoundException;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchPatchFactory;
import oracle.opatch.opatchsdk.OPatchSDKLogLevel;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.opatchsdk.homecollection.InstalledPatch;
import oracle.opatch.opatchsdk.homecollection.InstalledPatchesInventory;
import oracle.opatch.opatchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatch.opatchsdk.patchrepresentation.PatchVariant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SDK's inventory, patch, prereq, file and log jobs, called in this JVM through its public classes. Calls
 * that go through the tool's own session (the analysis reports) refuse root, so they run in a
 * child JVM through ReportMain.
 */
public class SdkJobsTest {
    /**
     * Null until appliedHome first runs, then the same home for every later caller in this JVM.
     */
    private static TestHome applied;
    /**
     * The console streams as they were before the test, restored in dropContext.
     */
    private PrintStream out;
    private PrintStream err;

    @Before
    public void saveConsole() throws Exception {
        out = System.out;
        err = System.err;
        // Clears any context left by an earlier test, since getInstance refuses a second home
        // while one exists.
        OPatchContext.destroyContextReferenceAndCleanUp();
    }

    @After
    public void dropContext() throws Exception {
        // Destroyed before the streams are restored, so nothing from the context writes to them
        // afterwards.
        OPatchContext.destroyContextReferenceAndCleanUp();
        System.setOut(out);
        System.setErr(err);
    }

    @Test
    public void inventoryQueriesReadTheHomeAndItsInstalledPatch() throws Exception {
        TestHome h = appliedHome();
        String oh = h.home.getAbsolutePath();
        // pointer writes an oraInst.loc file into the home and returns its path.
        OPatchContext ctx = OPatchContext.getInstance(oh, pointer(h));
        assertEquals(Arrays.asList("900011"), ids(ctx.getInstalledActivePatches()));
        String inv = ctx.getInventoryAsString();
        assertTrue(inv, inv.contains("Installed Top-level Products (1):") && inv.contains("Installed Products (3):")
                   && inv.contains("Installed Patches(1):") && inv.contains("getPatchId                   = 900011"));
        // The central inventory lists just this home. Both paths are compared in canonical form,
        // so a differently written path to the same folder still matches.
        String[] homes = ctx.getAllHomesFromCentralInventory();
        assertEquals(1, homes.length);
        assertEquals(h.home.getCanonicalPath(), new File(homes[0]).getCanonicalPath());

        // a patch on an installed component fits the home, one on a missing component none
        OPatchPatch fits = OPatchPatch.getPatches(h.patch("900012", "oracle.rdbms", "lib/a.txt").getPath())[0];
        OPatchPatch other = OPatchPatch.getPatches(h.patch("900013", "oracle.rdbms", "lib/other.txt").getPath())[0];
        OPatchPatch missing = OPatchPatch.getPatches(h.patch("900014", "oracle.missing", "lib/m.txt").getPath())[0];
        assertEquals(1, ctx.getListOfCompatibleHomesForPatch(fits).length);
        assertEquals(0, ctx.getListOfCompatibleHomesForPatch(missing).length);
        // An already installed patch is refused with OPatchException rather than given an empty
        // list.
        try {
            ctx.getListOfCompatibleHomesForPatch(ctx.getInstalledActivePatches()[0]);
            fail("an installed patch is refused");
        } catch (OPatchException expected) {
        }
        // an installed patch touching the same file must go; with subsets only, a conflict is kept
        assertEquals(Arrays.asList("900011"), ids(ctx.getDeltaPatchesToRollBack(new OPatchPatch[] { fits })));
        // fits touches lib/a.txt as 900011 does, so 900011 must be rolled back unless the second
        // argument true is given; other touches a different file, so nothing is listed.
        assertEquals(0, ctx.getDeltaPatchesToRollBack(new OPatchPatch[] { fits }, true).length);
        assertEquals(0, ctx.getDeltaPatchesToRollBack(new OPatchPatch[] { other }).length);
        // The patched home's inventory XML, compared at the end with a fresh home's.
        File xmlWith = new File(h.root, "with.xml");
        ctx.createXML(xmlWith.getPath());

        assertEquals("900011", OPatchSDK.getOneOffEntry(oh, "900011").getID());
        List<String> touched = new ArrayList<String>();
        // getFilesTouched returns rows whose second field is the file's full path in the home.
        for (String[] f : OPatchSDK.getFilesTouched(oh, "900011"))
            touched.add(f[1]);
        assertTrue(touched.toString(), touched.contains(new File(h.home, "lib/a.txt").getPath()));
        // isNewFile is keyed by the patch id plus its timestamp suffix; lib/a.txt existed before
        // the patch, so it is not new.
        assertFalse(OPatchSDK.isNewFile(oh, "900011_Jan_10_2024_10_00_00", "lib/a.txt"));
        assertFalse(OPatchSDK.shouldPropagate(oh));

        // The context is destroyed before InstalledPatchesInventory reads the same home on its
        // own.
        OPatchContext.destroyContextReference();
        InstalledPatch[] patches = new InstalledPatchesInventory(oh).getInstalledPatches();
        assertEquals(1, patches.length);
        assertEquals("900011", patches[0].getPatchId());

        // the inventory of a home without the patch differs from it by that patch only
        OPatchContext.destroyContextReference();
        // The fresh home is a second home, so the earlier context had to go first.
        TestHome fresh = new TestHome();
        OPatchContext freshCtx = OPatchContext.getInstance(fresh.home.getAbsolutePath(), pointer(fresh));
        File xmlWithout = new File(h.root, "without.xml");
        freshCtx.createXML(xmlWithout.getPath());
        // compareXML treats the first file as (1): the patch appears only on that side, and
        // neither file has products the other lacks.
        String diff = freshCtx.compareXML(xmlWith.getPath(), xmlWithout.getPath()).toString();
        assertTrue(diff, diff.contains("Patches only in (1) (1):") && diff.contains("900011")
                   && diff.contains("Patches only in (2) (0):") && diff.contains("Products only in (1) (0):"));
    }

    @Test
    public void contextIsRefusedForABlankOrUnregisteredHomeAndWhileAnotherHomeHasOne() throws Exception {
        TestHome h = new TestHome();
        // a home that is not registered in the central inventory
        File stray = new File(h.root, "strayhome");
        // A full copy of the home, at a path the central inventory does not list.
        TestHome.copy(h.home.toPath(), stray.toPath());
        String ptr = pointer(h);
        try {
            OPatchContext.getInstance(stray.getAbsolutePath(), ptr);
            fail("a home missing from the central inventory has no context");
        } catch (OPatchException expected) {
        }
        try {
            // A path of only spaces is refused.
            OPatchContext.getInstance("  ", ptr);
            fail("a blank home is refused");
        } catch (OPatchException expected) {
        }
        try {
            // OPatchSDK.init reports the unregistered home with a RuntimeException, not an
            // OPatchException.
            OPatchSDK.init(stray.getAbsolutePath());
            fail("init needs a registered home");
        } catch (RuntimeException expected) {
        }
        // Cleared so that the checks below start from no context at all.
        OPatchContext.destroyContextReference();
        // a failed context leaves none behind: the registered home still gets one, and then only that one
        OPatchContext ctx = OPatchContext.getInstance(h.home.getAbsolutePath(), ptr);
        // A second call for the same home returns the same object, even with a null pointer file.
        assertSame(ctx, OPatchContext.getInstance(h.home.getAbsolutePath(), null));
        try {
            OPatchContext.getInstance(stray.getAbsolutePath(), ptr);
            fail("a second home needs the first context destroyed");
        } catch (OPatchException expected) {
            // The message names destroyContextReference, the call needed before another home can
            // be used.
            assertTrue(expected.getMessage(), expected.getMessage().contains("destroyContextReference"));
        }
    }

    @Test
    public void patchPackagesAreReadFromADirectoryAndAZip() throws Exception {
        TestHome h = new TestHome();
        File dir = h.patch("900021", "oracle.rdbms", "lib/x.txt");
        // The folder holds one patch with one action.
        OPatchPatch[] patches = OPatchPatch.getPatches(dir.getPath());
        assertEquals(Arrays.asList("900021"), ids(patches));
        assertEquals(1, patches[0].getActions().length);

        // A plain patch is classed as a singleton variant.
        PatchVariant v = OPatchPatchFactory.getPatchInstance(dir.getPath());
        assertTrue(String.valueOf(v), v instanceof OPatchSingletonVariant);

        assertEquals("900021", OPatchSDK.getOneOffEntry(dir.getPath()).getID());
        String[][] files = OPatchSDK.getFilesTouched(dir.getPath());
        // With no home given, paths keep the %ORACLE_HOME% placeholder and the platform separator,
        // and the rest keeps its forward slash.
        assertEquals("%ORACLE_HOME%" + File.separator + "lib/x.txt", files[0][1]);
        try (InputStream inv = new FileInputStream(new File(dir, "etc/config/inventory.xml"));
             InputStream act = new FileInputStream(new File(dir, "etc/config/actions.xml"))) {
            // getOneOffEntry also reads the two metadata files as streams; the third argument is
            // null.
            assertEquals("900021", OPatchSDK.getOneOffEntry(inv, act, null).getID());
        }

        // Each read opens its own stream, since a ZipInputStream is consumed as it is read.
        File zip = zip(dir);
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(zip))) {
            assertEquals(Arrays.asList("900021"), ids(OPatchPatch.getPatches(z)));
        }
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(zip))) {
            assertEquals("900021", OPatchPatchFactory.getPatchInstance(z).getPatchID());
        }

        // a folder without patch metadata is no patch
        File empty = new File(h.root, "patches/empty/x");
        empty.mkdirs();
        // For the same empty folder, getPatches throws while getPatchInstance returns null.
        try {
            OPatchPatch.getPatches(empty.getParent());
            fail("no patch in an empty folder");
        } catch (OPatchException expected) {
        }
        assertNull(OPatchPatchFactory.getPatchInstance(empty.getParent()));
    }

    @Test
    public void patchPackageIsReadFromAZipWrittenAsAStream() throws Exception {
        TestHome h = new TestHome();
        File dir = h.patch("900022", "oracle.rdbms", "lib/x.txt");
        // compressed entries written as a stream, so each size follows the entry's data
        File zip = new File(dir.getParentFile(), "900022.zip");
        // Unlike zip(), these entries are deflated, and the payload file comes after the two
        // metadata files.
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            z.putNextEntry(new ZipEntry("900022/"));
            for (String f : new String[] { "etc/config/inventory.xml", "etc/config/actions.xml", "files/lib/x.txt" }) {
                z.putNextEntry(new ZipEntry("900022/" + f));
                z.write(Files.readAllBytes(new File(dir, f).toPath()));
            }
        }
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(zip))) {
            assertEquals(Arrays.asList("900022"), ids(OPatchPatch.getPatches(z)));
        }
    }

    @Test
    public void patchZipWithABrokenInventoryIsAnErrorNotAnEmptyZip() throws Exception {
        TestHome h = new TestHome();
        File dir = h.patch("900023", "oracle.rdbms", "lib/x.txt");
        // The root element is never closed, so inventory.xml cannot be parsed.
        Files.write(new File(dir, "etc/config/inventory.xml").toPath(), "<oneoff_inventory>".getBytes(StandardCharsets.UTF_8));
        // getPatches must throw here rather than return no patches, as it would for an empty zip.
        try (ZipInputStream z = new ZipInputStream(new FileInputStream(zip(dir)))) {
            OPatchPatch.getPatches(z);
            fail("a patch whose inventory cannot be read");
        } catch (OPatchException expected) {
        }
    }

    @Test
    public void prereqChecksAndReportsFindTheIdenticalConflictingAndUnfitPatches() throws Throwable {
        TestHome h = appliedHome();
        String oh = h.home.getAbsolutePath();
        OPatchContext ctx = OPatchContext.getInstance(oh, pointer(h));
        // A context takes only one OPatchTarget; a second constructor call throws.
        OPatchTarget t = new OPatchTarget(ctx);
        try {
            new OPatchTarget(ctx);
            fail("one target per context");
        } catch (OPatchException expected) {
        }
        // Read from the very folder 900011 was applied from, so it is identical to the installed
        // patch.
        OPatchPatch same = OPatchPatch.getPatches(new File(h.root, "patches/900011").getPath())[0];
        OPatchPatch clash = OPatchPatch.getPatches(h.patch("900032", "oracle.rdbms", "lib/a.txt").getPath())[0];
        OPatchPatch missing = OPatchPatch.getPatches(h.patch("900034", "oracle.missing", "lib/m.txt").getPath())[0];

        // Chooses which patches the following checks look at: true for the apply checks, false for
        // the rollback checks below.
        ctx.setPrereqPatchesToTest(new OPatchPatch[] { same }, true);
        OPatchTarget.StatusCheck identical = t.checkForIdenticalPatchInOracleHome();
        assertEquals(identical.toString(), OPatchTarget.FAILED, identical.getStatusCode());
        assertTrue(identical.getResult(), identical.getResult().contains("900011"));

        ctx.setPrereqPatchesToTest(new OPatchPatch[] { clash }, true);
        // clash passes the applicability, platform and per-patch checks, but fails the conflict
        // check because it touches lib/a.txt like 900011.
        assertEquals(OPatchTarget.PASSED, t.checkApplicable().getStatusCode());
        assertEquals(OPatchTarget.PASSED, t.checkPatchApplicableOnCurrentPlatform().getStatusCode());
        assertEquals(OPatchTarget.PASSED, t.canApplyThisPatch(clash).getStatusCode());
        OPatchTarget.StatusCheck conflict = t.checkConflictAgainstOH();
        assertEquals(conflict.toString(), OPatchTarget.FAILED, conflict.getStatusCode());
        assertTrue(conflict.getResult(), conflict.getResult().contains("Conflict with 900011"));
        // The admin-privilege check fails when the tests run as root and passes otherwise.
        assertEquals(TestHome.ROOT ? OPatchTarget.FAILED : OPatchTarget.PASSED,
                     t.checkUserAdminPrivilege().getStatusCode());
        Map<String, Integer> all = new HashMap<String, Integer>();
        // runAllApplyPrereqs returns a raw map from check name to StatusCheck, which is turned
        // into name-to-code for the assertions.
        for (Object e : t.runAllApplyPrereqs(false).entrySet())
            all.put(String.valueOf(((Map.Entry) e).getKey()),
                    ((OPatchTarget.StatusCheck) ((Map.Entry) e).getValue()).getStatusCode());
        assertEquals(all.toString(), Integer.valueOf(OPatchTarget.FAILED), all.get("CheckConflictAgainstOracleHome"));
        assertEquals(all.toString(), Integer.valueOf(OPatchTarget.PASSED), all.get("CheckPatchApplicable"));

        ctx.setPrereqPatchesToTest(new OPatchPatch[] { missing }, true);
        // A patch on a component the home lacks fails the component check.
        assertEquals(OPatchTarget.FAILED, t.checkComponents().getStatusCode());

        // rollback checks: nothing depends on the installed patch; a patch never applied has no backup
        ctx.setPrereqPatchesToTest(ctx.getInstalledActivePatches(), false);
        assertEquals(OPatchTarget.PASSED, t.checkPatchRollbackDependents().getStatusCode());
        ctx.setPrereqPatchesToTest(new OPatchPatch[] { clash }, false);
        // clash was never applied, so it has no backup and cannot be rolled back.
        assertEquals(OPatchTarget.FAILED, t.checkRollbackable().getStatusCode());

        // the reports run the tool's session, which refuses root: they run in a child JVM
        h.patch("900033", "oracle.rdbms", "lib/other.txt");
        // The context in this JVM is destroyed before the child starts, and the child makes its
        // own.
        OPatchContext.destroyContextReferenceAndCleanUp();
        TestHome.openUp(h.root.toPath());
        // The arguments are the home, the pointer file, the clashing patch, then 900033 and 900011
        // for the second report.
        TestHome.Run r = h.java(ReportMain.class.getName(), oh, pointer(h), new File(h.root, "patches/900032").getPath(),
                                new File(h.root, "patches/900033").getPath(), new File(h.root, "patches/900011").getPath());
        TestHome.openUp(h.root.toPath());
        assertEquals(r.toString(), 0, r.exitCode);
        // 900011 is already installed, so it is skipped; 900033 is matched anywhere in the napply
        // list.
        assertTrue(r.output, r.output.contains("skip=[900011] failed=[]"));
        assertTrue(r.output, r.output.matches("(?s).*napply=\\[[0-9, ]*900033[0-9, ]*\\] skip.*"));
        // Rolling back the installed patches lists just 900011, and nothing fails.
        assertTrue(r.output, r.output.contains("rollback napply=[] nrollback=[900011] failed=[]"));
        // The clashing patch gets no napply entry and a FAILED prerequisite that names both 900032
        // and 900011.
        assertTrue(r.output, r.output.contains("clash napply=[] {CheckNApplyReport=[ Prerequisite Status: FAILED")
                   && r.output.contains("900032, 900011"));
    }

    @Test
    public void conflictReportKeepsARowsConflictBeforeAWorseDuplicateCell() throws Exception {
        TestHome h = new TestHome();
        TestHome.Run r = h.opatch("apply", h.patch("900081", "oracle.rdbms", "lib/z.txt").getPath(), "-silent");
        assertEquals(r.toString(), 0, r.exitCode);
        // an older copy of the installed 900081, and a patch that touches the same file as that copy
        File x = h.patch("900081", "oracle.rdbms", "lib/a.txt");
        // Lowering the day attribute makes this copy older than the installed 900081.
        TestHome.edit(new File(x, "etc/config/inventory.xml"), "day=\"10\"", "day=\"9\"");
        OPatchPatch older = OPatchPatch.getPatches(x.getPath())[0];
        OPatchPatch clash = OPatchPatch.getPatches(h.patch("900082", "oracle.rdbms", "lib/a.txt").getPath())[0];
        OPatchContext ctx = OPatchContext.getInstance(h.home.getAbsolutePath(), pointer(h));
        // Both patches touch lib/a.txt. With older listed first, the result must still name the
        // conflict with 900082 instead of letting older's duplicate status take its place.
        ctx.setPrereqPatchesToTest(new OPatchPatch[] { older, clash }, true);
        OPatchTarget.StatusCheck conflict = new OPatchTarget(ctx).checkConflictAgainstOH();
        assertTrue(conflict.getResult(), conflict.getResult().contains("Conflict with 900082"));
    }

    /**
     * Runs the analysis reports of the SDK on a home and prints what they found: apply of the
     * first patch (which clashes with an installed one), apply of the others, rollback of the
     * installed patches.
     */
    public static class ReportMain {
        public static void main(String[] args) throws Exception {
            // The console is saved at the start, and every result line is printed to it, so output
            // goes there even if the SDK swaps System.out.
            PrintStream console = System.out;
            OPatchContext ctx = OPatchContext.getInstance(args[0], args[1]);
            OPatchTarget t = new OPatchTarget(ctx);
            // The first report covers args[2] alone, the patch that clashes.
            IAnalysisReport r = t.NApplyReport(OPatchPatch.getPatches(args[2]), new OPatchNApplyOptions());
            console.println("clash napply=" + ids(r.getNApplyPatches()) + " " + r.getPrereqResults());
            List<OPatchPatch> patches = new ArrayList<OPatchPatch>();
            // Every remaining argument is a patch folder, and all of them go into one second
            // report.
            for (int i = 3; i < args.length; i++)
                patches.addAll(Arrays.asList(OPatchPatch.getPatches(args[i])));
            r = t.NApplyReport(patches.toArray(new OPatchPatch[0]), new OPatchNApplyOptions());
            console.println("napply=" + ids(r.getNApplyPatches()) + " skip=" + ids(r.getSkipPatches().keySet())
                            + " failed=" + ids(r.getFailedPatches().keySet()) + " " + r.getPrereqResults());
            // The context is rebuilt before the rollback report.
            OPatchContext.destroyContextReference();
            ctx = OPatchContext.getInstance(args[0], args[1]);
            r = new OPatchTarget(ctx).NRollbackReport(ctx.getInstalledActivePatches());
            console.println("rollback napply=" + ids(r.getNApplyPatches()) + " nrollback=" + ids(r.getNRollbackPatches())
                            + " failed=" + ids(r.getFailedPatches().keySet()) + " " + r.getPrereqResults());
            // Exits with 0 once all three lines are printed; the calling test treats any other
            // exit code as a failure.
            System.exit(0);
        }
    }

    @Test
    public void fileQueriesFindThePatchChecksumAndBackupOfAPatchedFile() throws Exception {
        TestHome h = appliedHome();
        String oh = h.home.getAbsolutePath();
        OPatchContext ctx = OPatchContext.getInstance(oh, pointer(h));
        OPatchTarget t = new OPatchTarget(ctx);
        PrintStream console = System.out;
        OPatchPatch installed = ctx.getInstalledActivePatch("900011");

        // getInstalledPatches takes a home-relative path.
        assertEquals(Arrays.asList("900011"), ids(t.getInstalledPatches("lib/a.txt")));
        assertTrue(t.isPatchApplied(installed));

        // A patched file gets a real checksum from the home, and a missing file gets
        // UNDEFINED_CHECKSUM.
        assertFalse(OPatchTarget.UNDEFINED_CHECKSUM.equals(t.getChecksum("lib/a.txt", false)));
        assertEquals(OPatchTarget.UNDEFINED_CHECKSUM, t.getChecksum("lib/nothing.txt", false));
        // the patch recorded no checksums
        assertEquals(OPatchTarget.UNDEFINED_CHECKSUM, t.getChecksum("lib/a.txt", true));

        // the file as it was before the patch, and as the patch left it
        assertEquals("original\n", read(t.getBackupFileStream(installed, "lib/a.txt")));
        // System.out must be the same object after the backup call as before it.
        assertSame("the console is given back", console, System.out);
        assertEquals("patched by 900011\n", read(t.getFileStream(installed, "lib/a.txt")));
        try {
            // lib/hello.txt was added by the patch, so asking for its backup throws, and
            // System.out is still given back.
            t.getBackupFileStream(installed, "lib/hello.txt");
            fail("a file the patch added has no backup");
        } catch (OPatchBackupFileNotFoundException expected) {
        }
        assertSame(console, System.out);

        HashMap<String, String> versions = new HashMap<String, String>();
        versions.put("lib/a.txt", "9.9");
        // getFileVersions overwrites each value with the version it finds, and for this text file
        // that is empty.
        t.getFileVersions(versions);
        assertEquals("", versions.get("lib/a.txt"));
        // An empty version compares lower than 1.2, and a three-part version throws.
        assertEquals(-1, OPatchTarget.compareFileVersions("", "1.2"));
        try {
            OPatchTarget.compareFileVersions("1.2.3", "1.2");
            fail("only digits.digits");
        } catch (OPatchException expected) {
        }
    }

    @Test
    public void sdkSessionLogTakesTheMutedConsoleAndOnlyEntriesOfItsLogLevel() throws Exception {
        TestHome h = new TestHome();
        String oh = h.home.getAbsolutePath();
        String ptr = pointer(h);
        // setOraInstLoc comes before init, which returns the path of a new session log in
        // cfgtoollogs/opatch.
        OPatchSDK.setOraInstLoc(ptr);
        String log = OPatchSDK.init(oh);
        assertTrue(log, new File(log).isFile());
        assertEquals(new File(h.home, "cfgtoollogs/opatch"), new File(log).getParentFile());

        // Output printed between disable and enable goes into the log, and output after enable
        // does not.
        OPatchSDK.disableConsoleOutput();
        System.out.println("printed while the console is off");
        OPatchSDK.enableConsoleOutput();
        System.out.println("printed while the console is on");

        OPatchContext ctx = OPatchContext.getInstance(oh, ptr);
        OPatchTarget t = new OPatchTarget(ctx);
        // At SEVERE the method-entry trace is not logged and at INFO it is, so the entry appears
        // exactly once: its first and last index are equal.
        ctx.setSDKLogLevel(OPatchSDKLogLevel.SEVERE);
        t.getInstalledPatches("lib/a.txt");
        ctx.setSDKLogLevel(OPatchSDKLogLevel.INFO);
        t.getInstalledPatches("lib/a.txt");
        // The log is read only after close.
        OPatchSDK.close();

        String text = new String(Files.readAllBytes(new File(log).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("printed while the console is off"));
        assertFalse(text, text.contains("printed while the console is on"));
        String entry = "ENTERING METHOD: getInstalledPatches(String offset)";
        assertEquals(text, text.indexOf(entry), text.lastIndexOf(entry));
        assertTrue(text, text.contains(entry));
        // a log of its own for a patch and an operation
        String named = OPatchSDK.initLogFile(oh, "900041", "apply", false);
        // The log's name starts with the operation, then the patch id.
        assertTrue(named, new File(named).isFile() && new File(named).getName().startsWith("apply_900041_"));
        OPatchSDK.closeLogFile();
        try {
            // A null pointer file throws a RuntimeException.
            OPatchSDK.setOraInstLoc(null);
            fail("no pointer file");
        } catch (RuntimeException expected) {
        }
    }

    /**
     * A copy of the sample home with a patch applied by the tool: it replaces lib/a.txt, which the
     * home had before, and adds lib/hello.txt.
     */
    private static synchronized TestHome appliedHome() throws Exception {
        // The method is synchronized and checks for null first, so the home is built and patched
        // once per JVM.
        if (applied == null) {
            TestHome h = new TestHome();
            new File(h.home, "lib").mkdirs();
            // lib/a.txt exists before the apply, so the patch replaces it and keeps a backup;
            // lib/hello.txt does not, so it is new.
            Files.write(new File(h.home, "lib/a.txt").toPath(), "original\n".getBytes(StandardCharsets.UTF_8));
            File patch = h.patch("900011", "oracle.rdbms", "lib/a.txt", "lib/hello.txt");
            TestHome.Run r = h.opatch("apply", patch.getAbsolutePath(), "-silent");
            // A failed apply fails the calling test, and nothing is stored for later callers.
            assertEquals(r.toString(), 0, r.exitCode);
            applied = h;
        }
        return applied;
    }

    /** The home's own inventory pointer, as real homes have it, naming the central inventory by its full path. */
    private static String pointer(TestHome h) throws Exception {
        File ptr = new File(h.home, "oraInst.loc");
        // The pointer names the central inventory under the test root by its absolute path, plus
        // an inst_group line.
        String text = "inventory_loc=" + new File(h.root, "oraInventory").getAbsolutePath() + "\ninst_group=dba\n";
        Files.write(ptr.toPath(), text.getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(ptr.toPath());
        // Each call rewrites the same file with the same text.
        return ptr.getAbsolutePath();
    }

    private static List<String> ids(OPatchPatch[] patches) throws Exception {
        // Arrays are turned into a list and handled by the collection overload.
        return ids(Arrays.asList(patches));
    }

    private static List<String> ids(Collection<OPatchPatch> patches) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (OPatchPatch p : patches)
            ids.add(p.getPatchId());
        return ids;
    }

    private static String read(InputStream in) throws Exception {
        // A null stream fails the test here rather than later, inside readAllBytes.
        assertNotNull(in);
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }

    private static File zip(File dir) throws Exception {
        // Written beside the folder and named after it, with .zip added.
        File zip = new File(dir.getParentFile(), dir.getName() + ".zip");
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            // stored entries, so that each entry's size is known from its header, as zip tools write them
            z.setMethod(ZipOutputStream.STORED);
            // The empty name gives the folder's own entry, which holds no data.
            for (String f : new String[] { "", "etc/config/inventory.xml", "etc/config/actions.xml", "files/lib/x.txt" }) {
                byte[] data = f.isEmpty() ? new byte[0] : Files.readAllBytes(new File(dir, f).toPath());
                ZipEntry e = new ZipEntry(dir.getName() + "/" + f);
                // A STORED entry needs its size and CRC set before putNextEntry, otherwise
                // ZipOutputStream throws.
                CRC32 crc = new CRC32();
                crc.update(data);
                e.setSize(data.length);
                e.setCrc(crc.getValue());
                z.putNextEntry(e);
                z.write(data);
            }
        }
        return zip;
    }
}
