/*
 * Runs the CAS commands end to end against throwaway copies of the sample home built by TestHome.
 * The tests cover switching CAS on and off and refusing CAS commands while it is off. They also
 * cover finding and repairing an unfinished integrity checkpoint, two-phase apply and rollback
 * through a shadow home under .cas/CLI, and the object-repository commands for attach, tags, views
 * and detach. Each test builds its own home, so no state passes between tests. Within a test the
 * order of tool runs matters, because each run reads what the earlier ones left in the home.
 * casHomeWithInstaller builds on casHome, and obrepo adds the OBREPO option to a run.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.glcm.opatch.content.sdk.CasPublic;
import oracle.sysman.oii.oiix.OiixPlatform;

import org.junit.Test;

/**
 * The CAS jobs: the feature switch, integrity checkpoints, two-phase apply and rollback, and the
 * object-repository commands (started with -DOPatch.OBREPO=true).
 */
public class CasJobsTest {

    /**
     * The JVM option that obrepo hands to every run; the class comment ties the object-repository
     * commands to it.
     */
    private static final String OBREPO = "-DOPatch.OBREPO=true";

    @Test
    public void enablecasAndDisablecasWriteTheCasSwitchOfTheHome() throws Exception {
        TestHome h = new TestHome();
        // Each exit-code check passes run.toString() as its message, so a failure prints the whole
        // run rather than just the two numbers.
        TestHome.Run run = h.opatch("enablecas");
        assertEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("CAS support is enabled."));
        assertTrue(h.read("OPatch/opatch_features.properties").contains("CAS=true"));

        // disablecas succeeds here because no .cas directory exists yet; the next test shows it
        // refused once one does.
        run = h.opatch("disablecas");
        assertEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("CAS support is disabled."));
        assertTrue(h.read("OPatch/opatch_features.properties").contains("CAS=false"));
    }

    @Test
    public void casCommandsAreRefusedWithoutCasAndDisablecasWhileTheStoreExists() throws Exception {
        TestHome h = new TestHome();
        // On a fresh home CAS is off, so checkintegrity is not even a known command.
        TestHome.Run run = h.opatch("checkintegrity");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Unrecognized Command or Option (checkintegrity)"));
        // disablecas on a home where CAS was never enabled is an error, not a no-op.
        run = h.opatch("disablecas");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("This OPatch does not enables cas"));
        // The two-phase options are refused the same way while CAS is off.
        run = h.opatch("napply", h.patch("900001", "oracle.rdbms", "lib/hello.txt").getPath(), "-phase_one", "-silent");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("two-phase option is invalid"));

        // Once CAS is on, an empty .cas directory alone is enough to block disablecas, and the
        // switch stays at CAS=true afterwards.
        assertEquals(0, h.opatch("enablecas").exitCode);
        File cas = new File(h.home, ".cas");
        cas.mkdir();
        TestHome.openUp(h.root.toPath());
        run = h.opatch("disablecas");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Cas directory exists in Oracle Home, please detach cas first."));
        assertTrue(h.read("OPatch/opatch_features.properties").contains("CAS=true"));
    }

    @Test
    public void checkintegrityFindsAnUnfinishedCheckpointAndRestoreintegrityPutsTheHomeBack() throws Exception {
        TestHome h = casHome();
        // With CAS on but no .cas store, checkintegrity fails instead of reporting a pass.
        TestHome.Run run = h.opatch("checkintegrity");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("No CAS storage"));

        // A checkpoint begun and never completed, as phase two leaves it when it is cut short
        // after changing a file and adding another.
        File comps = new File(h.home, "inventory/ContentsXML/comps.xml");
        // Kept so that, after the restore, the file's text can be checked to be exactly what it
        // was.
        String original = h.read("inventory/ContentsXML/comps.xml");
        new File(h.home, ".cas").mkdir();
        // The checkpoint is made through the SDK directly, with false as its argument, and the two
        // writes that follow stand for the changes made after it.
        CasPublic.newIntegrityMgmt(new File(h.home, ".cas").toPath()).createPhaseTwoCheckpoint(false);
        Files.write(comps.toPath(), "half written".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(h.home, "added.txt").toPath(), "new".getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(h.root.toPath());

        run = h.opatch("checkintegrity");
        // Exit code 1 in particular, not just any nonzero code, is what an incomplete checkpoint
        // gives.
        assertEquals(run.toString(), 1, run.exitCode);
        assertTrue(run.output, run.output.contains("failed: the last checkpoint is not complete"));

        // restoreintegrity undoes both kinds of change: the rewritten comps.xml gets its old text
        // back, and the file created after the checkpoint is removed.
        run = h.opatch("restoreintegrity");
        assertEquals(run.toString(), 0, run.exitCode);
        assertEquals(original, h.read("inventory/ContentsXML/comps.xml"));
        assertFalse(new File(h.home, "added.txt").exists());

        // After the restore the last checkpoint counts as complete, so the same command now exits
        // 0.
        run = h.opatch("checkintegrity");
        assertEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("passed: the last checkpoint is complete"));
    }

    @Test
    public void twoPhaseApplyStagesInAShadowHomeAndPhaseTwoCommitsIt() throws Exception {
        TestHome h = casHomeWithInstaller();
        File patch = h.patch("900001", "oracle.rdbms", "lib/hello.txt");

        // Phase one writes the patch only into the shadow home at .cas/CLI; the live home gets no
        // lib/hello.txt and the central inventory does not mention .cas.
        TestHome.Run run = h.opatch("napply", patch.getPath(), "-phase_one", "-silent");
        assertEquals(run.toString(), 0, run.exitCode);
        assertFalse(new File(h.home, "lib/hello.txt").exists());
        assertTrue(new File(h.home, ".cas/CLI/lib/hello.txt").exists());
        assertFalse(h.read("../oraInventory/ContentsXML/inventory.xml").contains(".cas"));
        run = h.opatch("util", "checkphaseonestatus", "-ph", patch.getPath());
        assertTrue(run.output, run.output.contains("Phase one has been run for patch(es) 900001"));

        // Phase two takes no patch location. After it, the live file has the patched text,
        // lspatches lists the patch, the phase-one record is gone and the integrity check passes.
        run = h.opatch("napply", "-phase_two", "-silent");
        assertEquals(run.toString(), 0, run.exitCode);
        assertEquals("patched by 900001\n", h.read("lib/hello.txt"));
        assertTrue(h.opatch("lspatches").output.contains("900001;test patch 900001"));
        run = h.opatch("util", "checkphaseonestatus", "-ph", patch.getPath());
        assertTrue(run.output, run.output.contains("Phase one has not been run"));
        assertTrue(h.opatch("checkintegrity").output.contains("passed"));

        // Rollback is two-phase as well: after its phase one the file is still in the live home,
        // and only its phase two removes it.
        assertEquals(0, h.opatch("nrollback", "-id", "900001", "-phase_one", "-silent").exitCode);
        assertTrue(new File(h.home, "lib/hello.txt").exists());
        run = h.opatch("nrollback", "-phase_two", "-silent");
        assertEquals(run.toString(), 0, run.exitCode);
        assertFalse(new File(h.home, "lib/hello.txt").exists());
        assertTrue(h.opatch("lspatches").output.contains("There are no Interim patches installed"));
    }

    @Test
    public void phaseTwoNeedsPhaseOneTakesNoPatchLocationAndRestoresTheHomeWhenItFails() throws Exception {
        TestHome h = casHomeWithInstaller();
        File patch = h.patch("900001", "oracle.rdbms", "lib/hello.txt");
        // The patch relinks with a make target that fails, which phase two runs on the home.
        h.addMake(patch, "ins_rdbms.mk", "ioracle:\n\texit 3\n");

        // A patch location together with -phase_two is a usage error.
        TestHome.Run run = h.opatch("napply", patch.getPath(), "-phase_two", "-silent");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("patch locations can't be combined with the option '-phase_two'"));
        // With no prior phase one, phase two reports OUI-68204; only the message is checked here,
        // not the exit code.
        run = h.opatch("napply", "-phase_two", "-silent");
        assertTrue(run.output, run.output.contains("OUI-68204"));

        assertEquals(0, h.opatch("napply", patch.getPath(), "-phase_one", "-silent").exitCode);
        // Asked about a different patch, 900002, the status still says phase one has run but marks
        // it (DIFFERENT), since the staged patch is 900001.
        run = h.opatch("util", "checkphaseonestatus", "-ph", h.patch("900002", "oracle.rdbms", "lib/other.txt").getPath());
        assertTrue(run.output, run.output.contains("Phase one has been run for patch(es) 900002")
                               && run.output.contains("(DIFFERENT)"));

        // The make target exits 3, so phase two fails. Afterwards the live home has neither the
        // file nor 900001 in comps.xml, meaning the failed commit leaves the home as it was.
        run = h.opatch("napply", "-phase_two", "-silent");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Make failed"));
        assertFalse(new File(h.home, "lib/hello.txt").exists());
        assertFalse(h.read("inventory/ContentsXML/comps.xml").contains("900001"));
    }

    @Test
    public void phaseTwoRunsThePreScriptThatPhaseOneRecorded() throws Exception {
        TestHome h = casHomeWithInstaller();
        File patch = h.patch("900003", "oracle.rdbms", "lib/s.txt");
        // The pre script writes its arguments into this file, so whether the file exists shows
        // whether the script ran, and its text shows what it was given.
        File out = new File(h.root, "pre.out");
        new File(patch, "custom/scripts").mkdirs();
        Files.write(new File(patch, "custom/scripts/pre").toPath(),
                    ("echo \"$@\" > " + out.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(h.root.toPath());

        // Script execution is allowed in phase one, yet the script does not run then; phase two
        // runs it with the arguments -apply 900003.
        TestHome.Run run = h.opatch("napply", patch.getPath(), "-phase_one", "-allow.patch.script.execution", "-silent");
        assertEquals(run.toString(), 0, run.exitCode);
        assertFalse(out.exists());
        run = h.opatch("napply", "-phase_two", "-silent");
        assertEquals(run.toString(), 0, run.exitCode);
        assertEquals("-apply 900003\n", TestHome.read(out));
    }

    @Test
    public void phaseOnePreparesAnApplicationDirectorySharedByTwoPatchesOnce() throws Exception {
        TestHome h = casHomeWithInstaller();
        // The apps/a directory with a latest-ptr-1 file in it, which both patches name as an
        // application directory.
        new File(h.home, "apps/a/1").mkdirs();
        new File(h.home, "apps/a/latest-ptr-1").createNewFile();
        for (String id : new String[] { "900001", "900002" }) {
            File inventory = new File(h.patch(id, "oracle.rdbms", "lib/" + id + ".txt"), "etc/config/inventory.xml");
            // Inserts an application_dirs entry for apps/a just before the executables element of
            // each patch's inventory.
            TestHome.edit(inventory, "  <executables/>", "  <application_dirs><application_dir name=\"apps/a\"/></application_dirs>\n  <executables/>");
        }
        TestHome.openUp(h.root.toPath());

        // The whole patches folder is given, so one phase-one run handles both 900001 and 900002.
        TestHome.Run run = h.opatch("napply", new File(h.root, "patches").getPath(), "-phase_one", "-silent");
        assertEquals(run.toString(), 0, run.exitCode);
        // The first patch's pre action claims apps/a; the second one's skips it.
        StringBuffer log = new StringBuffer();
        // All .log files in the tool's log folder are joined, so the message is found whichever
        // log holds it.
        for (File f : new File(h.home, "cfgtoollogs/opatch").listFiles((d, n) -> n.endsWith(".log")))
            log.append(TestHome.read(f));
        assertTrue(log.toString(), log.toString().contains("The application directory apps/a has been prepared"));
    }

    @Test
    public void phaseOneFailsWhenAFolderOfTheShadowHomeCannotBeWritten() throws Exception {
        TestHome h = casHomeWithInstaller();
        File patch = h.patch("900001", "oracle.rdbms", "lib/hello.txt");
        // The live home has .patch_storage/NRollback, and an unwritable folder already sits at the
        // matching place in the shadow home.
        new File(h.home, ".patch_storage/NRollback").mkdirs();
        // Left over in the shadow home's place, and not writable.
        File left = new File(h.home, ".cas/CLI/.patch_storage/NRollback");
        left.mkdirs();
        TestHome.openUp(h.root.toPath());
        // The write bit is cleared only after openUp has run over the root, so it is the last
        // change made to that folder before phase one runs.
        left.setWritable(false, false);

        TestHome.Run run = h.opatch("napply", patch.getPath(), "-phase_one", "-silent");
        assertNotEquals(run.toString(), 0, run.exitCode);
        // The error names the exact unwritable path.
        assertTrue(run.output, run.output.contains("Destination '" + left + "' cannot be written to"));
    }

    @Test
    public void viewsAreMadeFromTaggedContentSynchronizedAndDestroyed() throws Exception {
        TestHome h = casHome();
        // attach creates the repository. Tag t1 is taken before added.txt exists and t2 after it,
        // so the two tags differ by that one file.
        assertEquals(0, obrepo(h, "attach").exitCode);
        assertEquals(0, obrepo(h, "tagbranch", "-tag_id", "t1").exitCode);
        Files.write(new File(h.home, "inventory/added.txt").toPath(), "new".getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(h.root.toPath());
        assertEquals(0, obrepo(h, "tagbranch", "-tag_id", "t2").exitCode);

        File view = new File(h.root, "view1");
        // A view built from t1 holds comps.xml but not added.txt.
        TestHome.Run run = obrepo(h, "createview", "-view_id", "v1", "-view_dir", view.getPath(), "-tag_id", "t1");
        assertEquals(run.toString(), 0, run.exitCode);
        assertTrue(new File(view, "inventory/ContentsXML/comps.xml").isFile());
        assertFalse(new File(view, "inventory/added.txt").exists());
        run = obrepo(h, "lsviews");
        // lsviews prints the view id, directory and tag separated by four spaces.
        assertTrue(run.output, run.output.contains("v1    directory: " + view.getPath() + "    tag: t1"));

        // Synchronizing the view to t2 brings in added.txt.
        run = obrepo(h, "synchview", "-view_id", "v1", "-tag_id", "t2");
        assertEquals(run.toString(), 0, run.exitCode);
        assertTrue(new File(view, "inventory/added.txt").exists());

        // destroyview removes the view's directory and its record, so a later synchview of v1 is
        // refused.
        run = obrepo(h, "destroyview", "-view_id", "v1");
        assertEquals(run.toString(), 0, run.exitCode);
        assertFalse(view.exists());
        run = obrepo(h, "synchview", "-view_id", "v1", "-tag_id", "t1");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("View \"v1\" does not exist."));
    }

    @Test
    public void attachTagCleanupAndDetachTheRepositoryOfTheHome() throws Exception {
        TestHome h = casHome();
        // Before attach, iscasrepospresent exits 1 and the view commands ask for attach first.
        TestHome.Run run = obrepo(h, "iscasrepospresent");
        assertEquals(run.toString(), 1, run.exitCode);
        assertTrue(run.output, run.output.contains("CAS repository is not present"));
        run = obrepo(h, "createview", "-view_id", "v1", "-view_dir", new File(h.root, "v1").getPath(), "-tag_id", "t1");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Please run 'attach' first."));

        assertEquals(0, obrepo(h, "attach").exitCode);
        assertEquals(0, obrepo(h, "iscasrepospresent").exitCode);
        assertEquals(0, obrepo(h, "tagbranch", "-tag_id", "t1").exitCode);
        // Tag ids are unique: a second t1 is refused.
        run = obrepo(h, "tagbranch", "-tag_id", "t1");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Tag \"t1\" already exists."));
        File view = new File(h.root, "v1");
        assertEquals(0, obrepo(h, "createview", "-view_id", "v1", "-view_dir", view.getPath(), "-tag_id", "t1").exitCode);

        // detach is refused while a view is recorded.
        run = obrepo(h, "detach");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("still has 1 view(s)"));
        // Deleting the view's folder by hand does not drop its record; cleanup does, and only then
        // does detach succeed and remove .cas.
        TestHome.deleteTree(view);
        run = obrepo(h, "cleanup");
        assertTrue(run.output, run.output.contains("1 view(s) removed"));
        run = obrepo(h, "detach");
        assertEquals(run.toString(), 0, run.exitCode);
        assertFalse(new File(h.home, ".cas").exists());
        assertEquals(1, obrepo(h, "iscasrepospresent").exitCode);
    }

    /** A copy of the sample home with CAS on. */
    private static TestHome casHome() throws Exception {
        TestHome h = new TestHome();
        // Fails the calling test at once if enablecas does not exit 0.
        assertEquals(0, h.opatch("enablecas").exitCode);
        return h;
    }

    /** A copy of the sample home with CAS on and the installer that registers the shadow home. */
    static TestHome casHomeWithInstaller() throws Exception {
        TestHome h = casHome();
        File bin = new File(h.home, "oui/bin");
        bin.mkdirs();
        // The oui/lib folder is named for the current platform, as OiixPlatform reports it.
        new File(h.home, "oui/lib/" + OiixPlatform.getCurrentPlatformDirectoryName()).mkdirs();
        File installer = new File(bin, "runInstaller");
        // The runInstaller script is copied from the installer folder that sits beside the sample
        // home's folder.
        Files.copy(new File(new File(TestHome.sampleDir()).getParentFile(), "installer/runInstaller").toPath(),
                   installer.toPath());
        // With ownerOnly false the script becomes executable for every user, not just its owner.
        installer.setExecutable(true, false);
        TestHome.openUp(h.root.toPath());
        return h;
    }

    /** Runs the tool in object-repository mode (the obrepo script sets -DOPatch.OBREPO=true). */
    private static TestHome.Run obrepo(TestHome h, String... args) throws Exception {
        // The OBREPO option goes into the JVM-option array, ahead of the tool arguments.
        return h.opatchWith(new String[] { OBREPO }, null, args);
    }
}
