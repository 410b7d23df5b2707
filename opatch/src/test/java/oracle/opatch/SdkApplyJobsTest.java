/*
 * Exercises the SDK's apply, rollback and conflict APIs and the OPatchSession entry point, mostly
 * in child JVMs. Each nested main class is run through h.java or sdkMain and prints one line per
 * step. Each test splits that output with lines and matches whole lines exactly, so a change in
 * wording or list order breaks the match. The conflict-matrix and deployment tests call the SDK
 * in-process on hand-built objects. The helpers build in-memory Patch objects and stored zips, and
 * render ids, file text and logs.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.opatch.opatchext.BitVector;
import oracle.opatch.opatchext.Component;
import oracle.opatch.opatchext.FileInfo;
import oracle.opatch.opatchext.OHComponent;
import oracle.opatch.opatchext.Patch;
import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchBIPDeployAction;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchDeployException;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchFAAutomationAction;
import oracle.opatch.opatchsdk.OPatchFAClonedConfigInstance;
import oracle.opatch.opatchsdk.OPatchJEELifecycleAction;
import oracle.opatch.opatchsdk.OPatchMultipleBIPDeploy;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchNRollbackOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.opatchsdkv2.IPatch;
import oracle.opatch.opatchsdkv2.ce.OperationConfiguration;
import oracle.opatch.opatchsdkv2impl.ReadWriteSession;

import model.fafmw.NodeManager;
import model.fafmw.WLDomain;
import model.fafmw.WLServer;

import org.junit.Test;

/**
 * The SDK's apply and rollback, the conflict matrix, FA/FMW artifact deployment and the
 * alternate command line entry OPatchSession.main. Calls that run the tool's session
 * refuse root, so they run in a child JVM through the mains below.
 */
public class SdkApplyJobsTest {

    /**
     * Applies a and b, then tries c, which copies the same file as b. It checks the refusal, the
     * rejected flag pair, analysis reports, a forced apply, single and multiple rollback, and
     * storage cleanup.
     */
    @Test
    public void targetAppliesRefusesAConflictForcesPastItAndRollsBack() throws Exception {
        TestHome h = new TestHome();
        File a = h.patch("900001", "oracle.rdbms", "lib/a.txt");
        File b = h.patch("900002", "oracle.rdbms", "lib/b.txt");
        File c = h.patch("900003", "oracle.rdbms", "lib/b.txt");
        // sdkMain puts the home and inventory pointer first, so TargetMain receives a, b and c as
        // args[2] to args[4].
        TestHome.Run r = sdkMain(h, TargetMain.class, a.getPath(), b.getPath(), c.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        List<String> lines = lines(r);
        // The installed ids appear in the order getInstalledActivePatches returns them, newest
        // first here.
        assertTrue(r.output, lines.contains("napply: [900002, 900001] b=patched by 900002"));
        // C copies the file B copied: refused, and the home is left as it was
        assertTrue(r.output, lines.contains("conflict: Conflicts detected among the patches and the Oracle Home. b=patched by 900002"));
        assertTrue(r.output, lines.contains("both flags: OPatch does not allow 'skipConflict' & 'forceConflict' to be given together as 'true'."));
        assertTrue(r.output, lines.contains("report: apply [900003]"));
        // the forced report's options do not carry over into the next default one
        assertTrue(r.output, lines.contains("default report: apply []"));
        assertTrue(r.output, lines.contains("forced: [900003, 900001] b=patched by 900003 rolled back [900002]"));
        assertTrue(r.output, lines.contains("rollback: [900003] a=false"));
        assertTrue(r.output, lines.contains("nrollback: report [900003] then [] b=false"));
        assertTrue(r.output, lines.contains("cleanup: []"));
        // each SDK call is a session of its own in this JVM; its system calls still find their commands
        assertFalse(logs(h), logs(h).contains("Failure in script execution"));
    }

    @Test
    public void optionStringsRunTheCommandLineSessionsAndTwoPhaseNeedsCas() throws Exception {
        TestHome h = new TestHome();
        File a = h.patch("900001", "oracle.rdbms", "lib/a.txt");
        File b = h.patch("900002", "oracle.rdbms", "lib/b.txt");
        File list = new File(h.root, "patches.txt");
        // A one-line patch list holding b's path, given to NApply through -phBaseFile.
        Files.write(list.toPath(), (b.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(list.toPath());
        // A directory under .patch_storage that OptionStringMain creates just before cleanup, so
        // the printed flag shows whether cleanup removed it.
        File scratch = new File(h.home, ".patch_storage/900001_Jan_10_2024_10_00_00/scratch");
        TestHome.Run r = sdkMain(h, OptionStringMain.class, a.getPath(), list.getPath(), scratch.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        List<String> lines = lines(r);
        assertTrue(r.output, lines.contains("apply: a=true inventory=true"));
        // the patch list is the one of this call, not the location of the apply before it
        assertTrue(r.output, lines.contains("napply: b=true"));
        // one of two installed patches, after an apply that failed on its patch location
        assertTrue(r.output, lines.contains("rollback: a=false inventory=false"));
        // onto a home with another patch that touches other files
        assertTrue(r.output, lines.contains("apply again: a=true"));
        assertTrue(r.output, lines.contains("nrollback: a=false b=false"));
        assertTrue(r.output, lines.contains("cleanup: scratch=false"));
        assertTrue(r.output, lines.contains("no home: OPatch cannot find ORACLE_HOME (\"" + h.home + "/nothere\")"));
        assertTrue(r.output, lines.contains("bad option: Syntax error: Unrecognized Command or Option: failed to parse arguments \"-bogus\""));
        // The expected message keeps its trailing space; matching is on the whole line.
        assertTrue(r.output, lines.contains("phase one: OPatch cannot run 2-phase patching in the environment that is not CAS-enabled. "));
        // Once OPatch.CAS is set, the same empty call gets past the CAS check and stops at the
        // input-list check.
        assertTrue(r.output, lines.contains("phase one with CAS: OPatchSDKV2:: Input IPatch list cannot be null. "));
    }

    @Test
    public void sdkV2TwoPhaseAppliesAndRollsBackOnACasHome() throws Exception {
        TestHome h = CasJobsTest.casHomeWithInstaller();
        File a = h.patch("900001", "oracle.rdbms", "lib/hello.txt");
        // The -DOPatch.CAS=true flag turns on CAS patching in the child JVM, which two-phase
        // sessions require.
        TestHome.Run r = h.java(new String[] { "-DOPatch.CAS=true" }, null, TwoPhaseMain.class.getName(),
                                h.home.getAbsolutePath(), h.invPtrLoc.getAbsolutePath(), a.getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        // each phase one leaves the home as it was, each phase two changes it and its inventory
        assertTrue(r.output, lines(r).containsAll(Arrays.asList("phase one: a=false", "phase two: a=patched by 900001 inventory=true",
                                                                "rollback phase one: a=true", "rollback phase two: a=false inventory=false")));
    }

    @Test
    public void opatchSessionMainAppliesWithoutTheStartChecksAndFailsOnAnUnregisteredHome() throws Exception {
        TestHome h = new TestHome();
        File a = h.patch("900001", "oracle.rdbms", "lib/a.txt");
        // OPatchSession is run directly as the main class with napply, taking the home and
        // inventory pointer as options.
        TestHome.Run r = h.java("oracle.opatch.OPatchSession", "napply", a.getPath(), "-silent",
                                "-oh", h.home.getAbsolutePath(), "-invPtrLoc", h.invPtrLoc.getAbsolutePath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Patch(es) 900001 successfully applied."));
        assertEquals("patched by 900001\n", h.read("lib/a.txt"));
        assertTrue(h.read("inventory/ContentsXML/comps.xml"), h.read("inventory/ContentsXML/comps.xml").contains("900001"));

        // no home check before the session: a home missing from the inventory fails there
        r = h.java("oracle.opatch.OPatchSession", "lsinventory", "-oh", new File(h.root, "other").getAbsolutePath(),
                   "-invPtrLoc", h.invPtrLoc.getAbsolutePath());
        assertEquals(r.toString(), 1, r.exitCode);
        assertTrue(r.output, r.output.contains("List of Homes on this system:"));
        assertTrue(r.output, r.output.contains("Home name= OraDB19Home1, Location= \"" + h.home.getAbsolutePath() + "\""));
        assertTrue(r.output, r.output.contains("LsInventorySession failed"));
    }

    @Test
    public void conflictMatrixMarksFileConflictsSubsetsOverlaysAndApplicability() throws Exception {
        // The home offers only oracle.rdbms at 19.0.0.0.0.
        OHComponent[] home = { new OHComponent("oracle.rdbms", "19.0.0.0.0", true) };
        Patch p1 = patch("1", new String[] { "11" }, null, "19.0.0.0.0", "lib/a.so");
        Patch sameFile = patch("2", new String[] { "22" }, null, "19.0.0.0.0", "lib/a.so");
        // Patch 3 carries bug 11 of patch 1 plus its own, names "1" among its overlays, and
        // touches a different file.
        Patch superset = patch("3", new String[] { "11", "33" }, new String[] { "1" }, "19.0.0.0.0", "lib/z.so");
        Patch otherVersion = patch("4", new String[] { "44" }, null, "18.0.0.0.0", "lib/a.so");
        // Rows follow the first array and columns the second, giving a 1 by 3 matrix here.
        BitVector[][] m = OPatchSDK.conflictCheck(new Patch[] { p1 }, new Patch[] { sameFile, superset, otherVersion }, home);
        assertEquals(1, m.length);
        assertEquals(3, m[0].length);
        // Each cell is compared by its printed bit set. The same-file patch and the superset share
        // bits 4 and 9, and the version-18 patch sets only 9.
        assertEquals("{1, 4, 6, 9}", m[0][0].getBitVector().toString());
        assertEquals("{3, 4, 5, 7, 9}", m[0][1].getBitVector().toString());
        // a component the home does not have: not applicable, and its files are not compared
        assertEquals("{9}", m[0][2].getBitVector().toString());
        // each pair compares its own components: a column on a component the home lacks leaves the next its files
        m = OPatchSDK.conflictCheck(new Patch[] { p1 }, new Patch[] { otherVersion, sameFile }, home);
        assertEquals("{1, 4, 6, 9}", m[0][1].getBitVector().toString());
        // without home components every patch applies and all files count
        m = OPatchSDK.conflictCheck(new Patch[] { patch("1", new String[] { "11" }, null, "19.0.0.0.0", "lib/a.so") },
                                    new Patch[] { patch("4", new String[] { "44" }, null, "18.0.0.0.0", "lib/a.so") }, null);
        assertEquals("{1, 4, 6, 9}", m[0][0].getBitVector().toString());
        try {
            // The first set may be empty; the empty id in the second set raises a RuntimeException
            // whose message names Set 2.
            OPatchSDK.conflictCheck(new Patch[0], new Patch[] { patch("", null, null, "19.0.0.0.0") }, home);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Some of the patch(es) in Set 2 have null or empty Patch IDs.", e.getMessage());
        }
    }

    @Test
    public void checkConflictComparesTheMapFilePatchWithEachPatchOfTheZip() throws Exception {
        TestHome h = new TestHome();
        File a = h.patch("900001", "oracle.rdbms", "lib/a.txt");
        File b = h.patch("900002", "oracle.rdbms", "lib/b.txt");
        File zip = new File(h.root, "oneoffs.zip");
        // Each patch directory goes into the zip under oneoffs/<patch id>.
        zip(zip, "oneoffs/", a, b);
        File map = new File(h.root, "map.txt");
        // The map file describes patch 900009 touching only lib/b.txt, so of the zipped patches
        // only 900002, which copies that file, should conflict.
        Files.write(map.toPath(), "patch_id=900009\nbugs=900009\ncomponent=oracle.rdbms:19.0.0.0.0\nfiles=lib/b.txt\n"
                    .getBytes(StandardCharsets.UTF_8));
        File bad = new File(h.root, "bad.zip");
        // This zip holds its patch under other/, so unzipping it into work2 leaves no oneoffs
        // directory.
        zip(bad, "other/", a);
        new File(h.root, "work").mkdirs();
        new File(h.root, "work2").mkdirs();
        TestHome.openUp(h.root.toPath());
        TestHome.Run r = h.java(CheckConflictMain.class.getName(), h.home.getAbsolutePath(), zip.getPath(),
                                map.getPath(), new File(h.root, "work").getPath(), bad.getPath(),
                                new File(h.root, "work2").getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        List<String> lines = lines(r);
        assertTrue(r.output, lines.contains("900001 NO_CONFLICT []"));
        // File conflict details are absolute paths inside the home.
        assertTrue(r.output, lines.contains("900002 FILE_CONFLICT [" + h.home.getAbsolutePath() + "/lib/b.txt]"));
        assertTrue(r.output, lines.contains("no oneoffs: Directory \"" + new File(h.root, "work2") + "/oneoffs\" doesn't exist."));
    }

    @Test
    public void checkConflictUnzipsADeflatedZipWithoutDirectoryEntriesAndKeepsEmptyFiles() throws Exception {
        TestHome h = new TestHome();
        File a = h.patch("900001", "oracle.rdbms", "lib/a.txt");
        File b = h.patch("900002", "oracle.rdbms", "lib/b.txt");
        // An empty file inside patch a, checked after the unzip to confirm that zero-length
        // entries are written out.
        Files.write(new File(a, "empty.txt").toPath(), new byte[0]);
        // deflated entries do not tell their size before the data, and the zip has no directory entries
        File zip = new File(h.root, "oneoffs.zip");
        // A ZipOutputStream defaults to DEFLATED, so sizes follow each entry's data; only files
        // are added, never directory entries.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        for (File dir : new File[] { a, b })
            for (File f : Files.walk(dir.toPath()).map(java.nio.file.Path::toFile).filter(File::isFile).toArray(File[]::new)) {
                // The entry name is the prefix, the patch directory name and the path within it.
                // For example, .../900001/lib/a.txt becomes oneoffs/900001/lib/a.txt.
                zos.putNextEntry(new ZipEntry("oneoffs/" + dir.getName() + f.getPath().substring(dir.getPath().length())));
                zos.write(Files.readAllBytes(f.toPath()));
                zos.closeEntry();
            }
        zos.close();
        File map = new File(h.root, "map.txt");
        Files.write(map.toPath(), "patch_id=900009\nbugs=900009\ncomponent=oracle.rdbms:19.0.0.0.0\nfiles=lib/b.txt\n"
                    .getBytes(StandardCharsets.UTF_8));
        File work = new File(h.root, "work");
        work.mkdirs();
        new File(h.root, "work2").mkdirs();
        TestHome.openUp(h.root.toPath());
        TestHome.Run r = h.java(CheckConflictMain.class.getName(), h.home.getAbsolutePath(), zip.getPath(), map.getPath(),
                                work.getPath(), zip.getPath(), new File(h.root, "work2").getPath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, lines(r).containsAll(Arrays.asList("900001 NO_CONFLICT []",
                                                                "900002 FILE_CONFLICT [" + h.home.getAbsolutePath() + "/lib/b.txt]")));
        assertTrue(new File(work, "oneoffs/900001/empty.txt").isFile());
    }

    @Test
    public void artifactDeploymentStopsWithAClearErrorWithoutADomain() throws Exception {
        TestHome h = new TestHome();
        File p = h.patch("900005", "oracle.rdbms", "lib/a.txt");
        // Writes an automation.xml with one BI deployAction to run after patch application.
        Files.write(new File(p, "etc/config/automation.xml").toPath(),
                    ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<automation>\n  <postPatchApplication>\n"
                     + "    <deployAction actsOn=\"BI\">\n"
                     + "      <deployArtifact name=\"rep1\" fileName=\"rep1.xdo\" destinationPath=\"files/bi\"/>\n"
                     + "    </deployAction>\n  </postPatchApplication>\n</automation>\n").getBytes(StandardCharsets.UTF_8));
        OPatchFAAutomationAction[] actions = OPatchPatch.getPatches(p.getPath())[0].getFAAutomationMetadata();
        assertEquals(1, actions.length);
        // The one action read back from the patch metadata is cast to a BIP deploy action and
        // wrapped as a one-element batch.
        OPatchMultipleBIPDeploy deploy = new OPatchMultipleBIPDeploy(new OPatchBIPDeployAction[] { (OPatchBIPDeployAction) actions[0] });
        try {
            // Deployment stops at its first prerequisite step. The message points at cfgtoollogs,
            // and the failed step recorded is CHECK_INIT_LOG_FILE.
            deploy.deploy(p.getPath());
            fail();
        } catch (OPatchDeployException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("cfgtoollogs"));
        }
        assertTrue(String.valueOf(deploy.getFailedPrereqStep()), String.valueOf(deploy.getFailedPrereqStep()).contains("CHECK_INIT_LOG_FILE"));
        try {
            // An empty action array is rejected by the constructor itself.
            new OPatchMultipleBIPDeploy(new OPatchBIPDeployAction[0]);
            fail();
        } catch (OPatchException e) {
            assertEquals("Input array of BIP actions cannot be <null> or empty.", e.getMessage());
        }

        // a server start/stop needs a domain of a cloned configuration to bind to
        WLDomain domain = new WLDomain();
        try {
            new OPatchJEELifecycleAction(null, new WLServer(), domain, new NodeManager());
            fail();
        } catch (OPatchException e) {
            assertEquals("Please provide a non-null <OPatchFAClonedConfigInstance> object.", e.getMessage());
        }
        try {
            // A cloned-config instance holding the domain is still refused, because the server
            // model object cannot be bound to it.
            new OPatchJEELifecycleAction(new OPatchFAClonedConfigInstance(new WLDomain[] { domain }), new WLServer(), domain,
                                         new NodeManager());
            fail();
        } catch (OPatchException e) {
            assertEquals("The system model object could not be binded to cloned config instances.", e.getMessage());
        }
    }

    /** Apply and rollback through OPatchTarget, printing one line per step. */
    public static class TargetMain {
        public static void main(String[] args) throws Exception {
            PrintStream out = System.out;
            String oh = args[0];
            // The context is built from the home and inventory pointer, and is the one queried
            // after each step for the installed patches.
            OPatchContext ctx = OPatchContext.getInstance(oh, args[1]);
            OPatchTarget t = new OPatchTarget(ctx);
            OPatchPatch a = OPatchPatch.getPatches(args[2])[0];
            OPatchPatch b = OPatchPatch.getPatches(args[3])[0];
            OPatchPatch c = OPatchPatch.getPatches(args[4])[0];
            t.NApply(new OPatchPatch[] { a, b });
            out.println("napply: " + ids(ctx.getInstalledActivePatches()) + " b=" + text(oh, "lib/b.txt"));
            try {
                // c copies b's file, so a plain NApply must throw. The first message line and b's
                // unchanged content are printed.
                t.NApply(new OPatchPatch[] { c });
                out.println("conflict: none");
            } catch (OPatchException e) {
                out.println("conflict: " + e.getMessage().split("\n")[0] + " b=" + text(oh, "lib/b.txt"));
            }
            try {
                // Passing both booleans as true is rejected; only the exception path prints, so no
                // line appears if the call succeeds.
                t.NApply(new OPatchPatch[] { c }, true, true);
            } catch (OPatchException e) {
                out.println("both flags: " + e.getMessage());
            }
            // This report is built with non-default options and plans c for apply. The default
            // report that follows plans nothing, showing the options do not persist.
            IAnalysisReport report = t.NApplyReport(new OPatchPatch[] { c }, new OPatchNApplyOptions(false, true));
            out.println("report: apply " + ids(report.getNApplyPatches().toArray(new OPatchPatch[0])));
            IAnalysisReport plain = t.NApplyReport(new OPatchPatch[] { c }, new OPatchNApplyOptions());
            out.println("default report: apply " + ids(plain.getNApplyPatches().toArray(new OPatchPatch[0])));
            // Applying the forced report installs c, rolls b back, and records b in
            // getPatchesToRollbackOnConflict.
            t.NApply(report);
            out.println("forced: " + ids(ctx.getInstalledActivePatches()) + " b=" + text(oh, "lib/b.txt")
                        + " rolled back " + ids(t.getPatchesToRollbackOnConflict()));
            t.rollback(a);
            out.println("rollback: " + ids(ctx.getInstalledActivePatches()) + " a=" + new File(oh, "lib/a.txt").exists());
            // The planned rollback ids are taken from the report before NRollback runs, then
            // compared with what remains afterwards.
            report = t.NRollbackReport(ctx.getInstalledActivePatches(), new OPatchNRollbackOptions());
            String planned = ids(report.getNRollbackPatches().toArray(new OPatchPatch[0]));
            t.NRollback(report);
            out.println("nrollback: report " + planned + " then " + ids(ctx.getInstalledActivePatches()) + " b="
                        + new File(oh, "lib/b.txt").exists());
            // After cleanup, the names of the subdirectories left in .patch_storage are printed;
            // the test expects none.
            t.cleanupPatchStorage(true);
            List<String> dirs = new ArrayList<String>();
            for (File f : new File(oh, ".patch_storage").listFiles())
                if (f.isDirectory())
                    dirs.add(f.getName());
            out.println("cleanup: " + dirs);
        }
    }

    /** Apply and rollback through OPatchSDK's option strings, and the two-phase session of SDK v2. */
    public static class OptionStringMain {
        public static void main(String[] args) throws Exception {
            PrintStream out = System.out;
            String oh = args[0];
            // The shared options start with a space so they can follow a patch path or id directly
            // in each option string.
            String opts = " -silent -invPtrLoc " + args[1];
            try {
                OPatchSDK.initLogFile(oh);
                OPatchSDK.apply(oh, args[2] + opts);
                out.println("apply: a=" + new File(oh, "lib/a.txt").exists() + " inventory=" + OPatchSDK.hasOneOffPatch(oh, "900001"));
                OPatchSDK.NApply(oh, "-phBaseFile " + args[3] + opts);
                out.println("napply: b=" + new File(oh, "lib/b.txt").exists());
                try {
                    // Appending "-missing" to a's path names a location that does not exist, so
                    // this apply fails. The message is only printed.
                    OPatchSDK.apply(oh, args[2] + "-missing" + opts);
                } catch (Throwable t) {
                    out.println("missing patch: " + t.getMessage());
                }
                OPatchSDK.rollback(oh, "-id 900001" + opts);
                out.println("rollback: a=" + new File(oh, "lib/a.txt").exists() + " inventory=" + OPatchSDK.hasOneOffPatch(oh, "900001"));
                OPatchSDK.apply(oh, args[2] + opts);
                out.println("apply again: a=" + new File(oh, "lib/a.txt").exists());
                OPatchSDK.NRollback(oh, "-id 900001,900002" + opts);
                out.println("nrollback: a=" + new File(oh, "lib/a.txt").exists() + " b=" + new File(oh, "lib/b.txt").exists());
                // The scratch directory is created right before cleanup, so the next line reflects
                // cleanup alone.
                new File(args[4]).mkdirs();
                OPatchSDK.cleanup(oh, opts);
                out.println("cleanup: scratch=" + new File(args[4]).exists());
            } catch (Throwable t) {
                t.printStackTrace(out);
            }
            try {
                OPatchSDK.apply(oh + "/nothere", args[2] + opts);
            } catch (Throwable t) {
                out.println("no home: " + t.getMessage().trim());
            }
            try {
                OPatchSDK.NApply(oh, "-bogus" + opts);
            } catch (Throwable t) {
                out.println("bad option: " + t.getMessage());
            }
            // A v2 session on the home and inventory pointer. The first call runs before
            // OPatch.CAS is set, the second after.
            ReadWriteSession session = new ReadWriteSession(new OperationConfiguration(Paths.get(oh), Paths.get(args[1])));
            try {
                session.nApplyPhaseOne(new ArrayList<IPatch>());
            } catch (RuntimeException e) {
                out.println("phase one: " + e.getMessage());
            }
            System.setProperty("OPatch.CAS", "true");
            try {
                session.nApplyPhaseOne(new ArrayList<IPatch>());
            } catch (RuntimeException e) {
                out.println("phase one with CAS: " + e.getMessage());
            }
        }
    }

    /** SDK v2: the two phases of an apply of the given patch, then of its rollback. */
    public static class TwoPhaseMain {
        public static void main(String[] args) throws Exception {
            PrintStream out = System.out;
            String oh = args[0];
            ReadWriteSession session = new ReadWriteSession(new OperationConfiguration(Paths.get(oh), Paths.get(args[1])));
            List<IPatch> patches = new ArrayList<IPatch>();
            patches.add(new oracle.opatch.opatchsdkv2impl.Patch(Paths.get(args[2])));
            // Phase one must leave lib/hello.txt absent; only phase two writes the file and the
            // inventory entry.
            session.nApplyPhaseOne(patches);
            out.println("phase one: a=" + new File(oh, "lib/hello.txt").exists());
            session.nApplyPhaseTwo();
            out.println("phase two: a=" + text(oh, "lib/hello.txt") + " inventory=" + OPatchSDK.hasOneOffPatch(oh, "900001"));
            // The rollback phases reuse the same patch list and session.
            session.nRollbackPhaseOne(patches);
            out.println("rollback phase one: a=" + new File(oh, "lib/hello.txt").exists());
            session.nRollbackPhaseTwo();
            out.println("rollback phase two: a=" + new File(oh, "lib/hello.txt").exists() + " inventory="
                        + OPatchSDK.hasOneOffPatch(oh, "900001"));
            System.exit(0);
        }
    }

    /** OPatchSDK.checkConflict, then a zip without the oneoffs directory. */
    public static class CheckConflictMain {
        public static void main(String[] args) throws Exception {
            // The arguments are the home, the zip, the map file and the work directory the zip is
            // unpacked into.
            OPatchSDK.ConflictResult[] results = OPatchSDK.checkConflict(args[0], args[1], args[2], args[3]);
            // names and types are parallel arrays mapping each conflict type to its printed name;
            // a type in neither prints "?".
            String[] names = { "NO_CONFLICT", "BUG_SUPERSET", "BUG_SUBSET", "BUG_CONFLICT", "FILE_CONFLICT", "IDENTICAL_PATCH" };
            OPatchSDK.ConflictResult.ConflictType[] types = { OPatchSDK.ConflictResult.ConflictType.NO_CONFLICT,
                OPatchSDK.ConflictResult.ConflictType.BUG_SUPERSET, OPatchSDK.ConflictResult.ConflictType.BUG_SUBSET,
                OPatchSDK.ConflictResult.ConflictType.BUG_CONFLICT, OPatchSDK.ConflictResult.ConflictType.FILE_CONFLICT,
                OPatchSDK.ConflictResult.ConflictType.IDENTICAL_PATCH };
            for (OPatchSDK.ConflictResult r : results) {
                String type = "?";
                for (int i = 0; i < types.length; i++)
                    if (r.getConflictType() == types[i])
                        type = names[i];
                System.out.println(r.getPatchID() + " " + type + " " + Arrays.toString(r.getDetails()));
            }
            try {
                // The second call uses the zip without oneoffs/ and the second work directory, and
                // only its error message is printed.
                OPatchSDK.checkConflict(args[0], args[4], args[2], args[5]);
            } catch (Exception e) {
                System.out.println("no oneoffs: " + e.getMessage());
            }
        }
    }

    /** Runs a main of this class in a child JVM with the home and its inventory pointer before the arguments. */
    private static TestHome.Run sdkMain(TestHome h, Class<?> main, String... args) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList(h.home.getAbsolutePath(), h.invPtrLoc.getAbsolutePath()));
        all.addAll(Arrays.asList(args));
        return h.java(main.getName(), all.toArray(new String[0]));
    }

    private static List<String> lines(TestHome.Run r) {
        // Splits on "\n" only, so tests match each printed line exactly.
        return Arrays.asList(r.output.split("\n"));
    }

    /**
     * Builds an in-memory patch with one oracle.rdbms component at the given version and files;
     * the id fills both of the first two constructor arguments.
     */
    private static Patch patch(String id, String[] bugs, String[] overlays, String version, String... files) {
        FileInfo[] fi = new FileInfo[files.length];
        for (int i = 0; i < files.length; i++)
            fi[i] = new FileInfo(files[i]);
        return new Patch(id, id, bugs, overlays, new Component[] { new Component("oracle.rdbms", version, fi) });
    }

    private static String ids(OPatchPatch[] patches) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (OPatchPatch p : patches)
            ids.add(p.getPatchId());
        // Renders ids in list form, e.g. "[900002, 900001]", which the expected lines copy.
        return ids.toString();
    }

    private static String text(String oh, String file) throws Exception {
        // Trimming drops the trailing newline, so a file holding "patched by 900002\n" reads as
        // "patched by 900002".
        return new String(Files.readAllBytes(new File(oh, file).toPath()), StandardCharsets.UTF_8).trim();
    }

    private static String logs(TestHome h) throws Exception {
        StringBuffer all = new StringBuffer();
        // A missing log directory yields an empty string instead of an error.
        File[] files = new File(h.home, "cfgtoollogs/opatch").listFiles();
        for (File f : files == null ? new File[0] : files)
            if (f.getName().endsWith(".log"))
                all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return all.toString();
    }

    /**
     * Zips the given patch directories under the prefix, stored, with a directory entry for each
     * directory.
     */
    private static void zip(File zip, String prefix, File... dirs) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        try {
            for (File dir : dirs) {
                // The walk includes the patch directory itself, which becomes the entry
                // "<prefix><id>/".
                for (File f : Files.walk(dir.toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
                    String name = prefix + dir.getName() + f.getPath().substring(dir.getPath().length());
                    byte[] data = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                    ZipEntry e = new ZipEntry(f.isDirectory() ? name + "/" : name);
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    // STORED entries need size, compressed size and CRC set before putNextEntry;
                    // directories get empty data and a trailing slash.
                    e.setMethod(ZipEntry.STORED);
                    e.setSize(data.length);
                    e.setCompressedSize(data.length);
                    e.setCrc(crc.getValue());
                    zos.putNextEntry(e);
                    zos.write(data);
                    zos.closeEntry();
                }
            }
        } finally {
            zos.close();
        }
        TestHome.openUp(zip.toPath());
    }
}
