/*
 * Runs napply, nrollback, rollback, update and util restoreoh against a test home and checks
 * console output, the home's files and comps.xml. Patches of one test are created side by side, so
 * the parent folder of the first patch serves as the base dir or software library holding them
 * all, including those made later in the same test. The cases are napply of a folder plus a zip,
 * selection by -id including a translation, report mode, a file conflict, a missing component,
 * update with a failing or broken entry, and restoring the home after a run killed in its relink
 * step.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * napply of several patches (a base dir holding a patch dir and a patch zip), report mode, a
 * conflicting patch, a patch for a component the home lacks, update from a software library, and
 * restoreoh after an interrupted napply.
 */
public class NApplyJobsTest {

    @Test
    public void napplyBaseDirAppliesDirAndZipRollbackOfOneKeepsTheOther() throws Exception {
        TestHome h = new TestHome();
        // base is the folder that also receives 900062 on the next line; zip then replaces that
        // patch folder by 900062.zip, so the base dir holds one folder and one zip.
        File base = h.patch("900061", "oracle.rdbms", "lib/n1.txt").getParentFile();
        zip(h.patch("900062", "oracle.rdbms.rsf", "lib/n2.txt"));

        // the inventory is read again after each patch, with both ids given with -id
        TestHome.Run napply = h.opatch("napply", "-phBaseDir", base.getAbsolutePath(), "-id", "900061,900062", "-silent");
        assertEquals(napply.toString(), 0, napply.exitCode);
        assertTrue(napply.output, napply.output.contains("Patch(es) 900061, 900062 successfully applied."));
        assertEquals("patched by 900061\n", h.read("lib/n1.txt"));
        assertEquals("patched by 900062\n", h.read("lib/n2.txt"));
        String comps = h.read("inventory/ContentsXML/comps.xml");
        assertTrue(comps, comps.contains("REF_ID=\"900061\"") && comps.contains("REF_ID=\"900062\""));
        // The component of 900062, oracle.rdbms.rsf, is recorded in comps.xml under its own name
        // with a version.
        assertTrue(comps, comps.contains("NAME=\"oracle.rdbms.rsf\" VER="));

        // the inventory is read again after the removal, with the other patch still in it
        TestHome.Run rollback = h.opatch("rollback", "-id", "900062", "-silent");
        assertEquals(rollback.toString(), 0, rollback.exitCode);
        assertFalse(new File(h.home, "lib/n2.txt").exists());
        assertEquals("patched by 900061\n", h.read("lib/n1.txt"));
        comps = h.read("inventory/ContentsXML/comps.xml");
        assertTrue(comps, comps.contains("REF_ID=\"900061\"") && !comps.contains("REF_ID=\"900062\""));

        // A second rollback of the same id fails, since the inventory no longer lists it.
        TestHome.Run again = h.opatch("rollback", "-id", "900062", "-silent");
        assertNotEquals(again.toString(), 0, again.exitCode);
        assertTrue(again.output, again.output.contains("not installed in the Oracle Home"));
    }

    /**
     * 900092 is marked as a translation through patch_language; -id 900091 must not bring it in,
     * an unknown id is rejected, and 900092/ja selects the translation, which report mode names
     * 900092_ja_9000921.
     */
    @Test
    public void napplyIdTakesOnlyTheTranslationOfAGivenId() throws Exception {
        TestHome h = new TestHome();
        File base = h.patch("900091", "oracle.rdbms", "lib/t1.txt").getParentFile();
        File ja = h.patch("900092", "oracle.rdbms", "lib/t2.txt");
        // patch_language is inserted just before patch_description in the patch's inventory.xml.
        TestHome.edit(new File(ja, "etc/config/inventory.xml"), "  <patch_description>",
                      "  <patch_language>ja</patch_language>\n  <patch_description>");

        TestHome.Run unknown = h.opatch("napply", "-phBaseDir", base.getAbsolutePath(), "-id", "900099", "-silent");
        assertNotEquals(unknown.toString(), 0, unknown.exitCode);
        assertTrue(unknown.output, unknown.output.contains("\"900099\" is invalid"));

        TestHome.Run napply = h.opatch("napply", "-phBaseDir", base.getAbsolutePath(), "-id", "900091", "-silent");
        assertEquals(napply.toString(), 0, napply.exitCode);
        assertEquals("patched by 900091\n", h.read("lib/t1.txt"));
        assertFalse(new File(h.home, "lib/t2.txt").exists());

        // Report mode only names the translation, so lib/t2.txt stays absent.
        TestHome.Run translation = h.opatch("napply", "-phBaseDir", base.getAbsolutePath(), "-id", "900092/ja", "-report", "-silent");
        assertEquals(translation.toString(), 0, translation.exitCode);
        assertTrue(translation.output, translation.output.contains("Patch(es) 900092_ja_9000921 would be applied."));
    }

    @Test
    public void reportModeChangesNothing() throws Exception {
        TestHome h = new TestHome();
        File base = h.patch("900071", "oracle.rdbms", "lib/r1.txt").getParentFile();
        h.patch("900072", "oracle.rdbms", "lib/r2.txt");

        // Without -id every patch under the base dir is taken, and -report only lists them.
        TestHome.Run report = h.opatch("napply", "-phBaseDir", base.getAbsolutePath(), "-report", "-silent");
        assertEquals(report.toString(), 0, report.exitCode);
        assertTrue(report.output, report.output.contains("Patch(es) 900071, 900072 would be applied."));
        // No lib folder at all shows that no payload file was written, and comps.xml still has no
        // ONEOFF element.
        assertFalse(new File(h.home, "lib").exists());
        assertFalse(h.read("inventory/ContentsXML/comps.xml").contains("<ONEOFF "));

        TestHome.Run apply = h.opatch("apply", new File(base, "900071").getAbsolutePath(), "-silent");
        assertEquals(apply.toString(), 0, apply.exitCode);
        // nrollback in report mode states that it skips the inventory update, and both the file
        // and the record stay.
        TestHome.Run rbReport = h.opatch("nrollback", "-id", "900071", "-report", "-silent");
        assertEquals(rbReport.toString(), 0, rbReport.exitCode);
        assertTrue(rbReport.output, rbReport.output.contains("the inventory is not updated (report mode)"));
        assertEquals("patched by 900071\n", h.read("lib/r1.txt"));
        assertTrue(h.read("inventory/ContentsXML/comps.xml").contains("REF_ID=\"900071\""));
    }

    @Test
    public void secondPatchTouchingTheSameFileConflicts() throws Exception {
        TestHome h = new TestHome();
        File first = h.patch("900031", "oracle.rdbms", "lib/c.txt");
        File second = h.patch("900032", "oracle.rdbms", "lib/c.txt");
        assertEquals(0, h.opatch("apply", first.getAbsolutePath(), "-silent").exitCode);

        TestHome.Run apply = h.opatch("apply", second.getAbsolutePath(), "-silent");
        assertNotEquals(apply.toString(), 0, apply.exitCode);
        assertTrue(apply.output, apply.output.contains("Conflict with 900031"));
        assertTrue(apply.output, apply.output.contains("Following patches have conflicts: 900032, 900031"));
        assertEquals("patched by 900031\n", h.read("lib/c.txt"));
        assertFalse(h.read("inventory/ContentsXML/comps.xml").contains("REF_ID=\"900032\""));
    }

    @Test
    public void patchForAComponentTheHomeLacksIsNotApplied() throws Exception {
        TestHome h = new TestHome();
        // oracle.notthere is a component the home does not have.
        File patch = h.patch("900041", "oracle.notthere", "lib/m.txt");

        TestHome.Run apply = h.opatch("apply", patch.getAbsolutePath(), "-silent");
        assertTrue(apply.output, apply.output.contains(
            "Patch 900041: required component(s) [ oracle.notthere, 19.0.0.0.0 ]"));
        // No exit code is asserted; the message that none can be applied, the absent file and the
        // unchanged inventory show the refusal.
        assertTrue(apply.output, apply.output.contains("None of the given patches can be applied"));
        assertFalse(new File(h.home, "lib/m.txt").exists());
        assertFalse(h.read("inventory/ContentsXML/comps.xml").contains("<ONEOFF "));
    }

    @Test
    public void updateInstallsTheSoftwareLibraryAndNamesWhatFailed() throws Exception {
        TestHome h = new TestHome();
        // The library folder is the parent of 900051, which also receives 900052 on the next line.
        File swlib = h.patch("900051", "oracle.rdbms", "lib/s1.txt").getParentFile();
        h.patch("900052", "oracle.rdbms.rsf", "lib/s2.txt");

        TestHome.Run update = h.opatch("update", "-swlib", swlib.getAbsolutePath());
        assertEquals(update.toString(), 0, update.exitCode);
        assertTrue(update.output, update.output.contains("ZOP-1000"));
        assertEquals("patched by 900051\n", h.read("lib/s1.txt"));
        assertEquals("patched by 900052\n", h.read("lib/s2.txt"));

        // Emptying the library removes the folders of both installed patches, so the second update
        // sees only 900053.
        for (File f : swlib.listFiles())
            TestHome.deleteTree(f);
        h.patch("900053", "oracle.notthere", "lib/s3.txt");
        update = h.opatch("update", "-swlib", swlib.getAbsolutePath());
        // Exit code 1 with ZOP-1002 and the failed id is what update reports when its only patch
        // cannot be applied.
        assertEquals(update.toString(), 1, update.exitCode);
        assertTrue(update.output, update.output.contains("ZOP-1002"));
        assertTrue(update.output, update.output.contains("900053"));
        assertFalse(new File(h.home, "lib/s3.txt").exists());
    }

    @Test
    public void updateSkipsAFolderOfTheSoftwareLibraryThatIsNoPatchAndInstallsTheOthers() throws Exception {
        TestHome h = new TestHome();
        File swlib = h.patch("900054", "oracle.rdbms", "lib/s4.txt").getParentFile();
        h.patch("900055", "oracle.rdbms.rsf", "lib/s5.txt");
        // A folder whose bundle.xml holds plain text is no patch; update must skip it by its path
        // and still install the other two.
        File broken = new File(swlib, "broken");
        broken.mkdirs();
        Files.write(new File(broken, "bundle.xml").toPath(), "not a bundle".getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(h.root.toPath());

        TestHome.Run update = h.opatch("update", "-swlib", swlib.getAbsolutePath());
        assertEquals(update.toString(), 0, update.exitCode);
        assertTrue(update.output, update.output.contains("Skipping " + broken.getAbsolutePath()));
        assertTrue(update.output, update.output.contains("ZOP-1000"));
        assertEquals("patched by 900054\n", h.read("lib/s4.txt"));
        assertEquals("patched by 900055\n", h.read("lib/s5.txt"));
    }

    @Test
    public void restoreohPutsBackTheHomeAndInventoryOfAnInterruptedNApply() throws Exception {
        TestHome h = new TestHome();
        File patch = h.patch("900081", "oracle.rdbms", "lib/m1.txt");
        // the relink kills the tool (the parent of make): the session is cut short after the copy
        h.addMake(patch, "ins_rdbms.mk", "ioracle:\n\tread a b c p r < /proc/$$PPID/stat; kill -9 $$p\n");
        // Written after the patch exists and before napply, so the file the patch overwrites reads
        // "original" and restoreoh can be checked against it.
        Files.write(new File(h.home, "lib/m1.txt").toPath(), "original\n".getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(h.root.toPath());
        // comps.xml is captured before napply so restoreoh can be checked to restore it exactly.
        String comps = h.read("inventory/ContentsXML/comps.xml");

        // The exit code is ignored: the process is killed, yet the payload copy and the oneoffs
        // record have already happened, as asserted below.
        h.opatch("napply", patch.getPath(), "-silent");
        assertEquals("patched by 900081\n", h.read("lib/m1.txt"));
        assertTrue(new File(h.home, "inventory/oneoffs/900081").exists());

        // restoreoh is given the same patch location through -ph.
        TestHome.Run restore = h.opatch("util", "restoreoh", "-ph", patch.getPath(), "-silent");
        assertEquals(restore.toString(), 0, restore.exitCode);
        assertEquals("original\n", h.read("lib/m1.txt"));
        assertEquals(comps, h.read("inventory/ContentsXML/comps.xml"));
        assertFalse(new File(h.home, "inventory/oneoffs/900081").exists());
    }

    /** Replaces the patch dir by <dir>.zip holding it. */
    private static void zip(File dir) throws Exception {
        // Entry names are relative to the patch's parent, so each starts with the patch folder
        // name, such as 900062/etc/config/inventory.xml.
        Path root = dir.getParentFile().toPath();
        File zip = new File(dir.getPath() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             Stream<Path> all = Files.walk(dir.toPath())) {
            // The method reference lets the Stream serve a for-each loop; directories are skipped,
            // since each file entry carries its full path.
            for (Path p : (Iterable<Path>) all::iterator) {
                if (Files.isDirectory(p))
                    continue;
                out.putNextEntry(new ZipEntry(root.relativize(p).toString()));
                out.write(Files.readAllBytes(p));
                out.closeEntry();
            }
        }
        // Deleting the folder leaves the zip as the only form of the patch in the base dir.
        TestHome.deleteTree(dir);
        TestHome.openUp(root);
    }
}
