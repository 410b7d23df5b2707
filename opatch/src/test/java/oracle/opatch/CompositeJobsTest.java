/*
 * Builds composite patch folders with composite() under the test root, runs the tool on them and
 * checks the home's files, the output of apply, lsinventory, lspatches and rollback, and what the
 * SDK's OPatchPatch reads from a composite folder. A second test applies an older copy of a patch
 * and then a re-release with the same id but a newer unique id, expecting the re-release to roll
 * back the older copy and a later apply of that copy to be reported as not required. Each test
 * relies on the state the earlier commands in the same test left behind.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import oracle.opatch.opatchsdk.OPatchPatch;

import org.junit.Test;

/**
 * Composite patches (apply, lsinventory, lspatches, rollback of the whole composite, update from a
 * software library) and the
 * automatic rollback of an installed patch by a re-release of the same patch.
 */
public class CompositeJobsTest {

    @Test
    public void compositeIsAppliedListedAndRolledBackAsAWhole() throws Exception {
        TestHome h = new TestHome();
        // Composite C holds constituents 910001 and 910002 in that apply order, and every
        // constituent names 910002 as the active one.
        File composite = composite(h, "C", "910002", "910001", "910002");

        TestHome.Run apply = h.opatch("apply", composite.getAbsolutePath(), "-silent");
        assertEquals(apply.toString(), 0, apply.exitCode);
        assertTrue(apply.output, apply.output.contains("Patch(es) 910001, 910002 successfully applied."));
        assertEquals("patched by 910001\n", h.read("lib/f910001.txt"));
        assertEquals("patched by 910002\n", h.read("lib/f910002.txt"));
        TestHome.Run ls = h.opatch("lsinventory");
        assertTrue(ls.output, ls.output.contains("Patch  910001") && ls.output.contains("Patch  910002"));
        TestHome.Run lsp = h.opatch("lspatches", "-id", "910001");
        // Only the active constituent is listed as the composite; 910001 is reported as a
        // non-active sub-patch of it.
        assertTrue(lsp.output, lsp.output.contains("Patch [ 910001 ] is a non-active sub-patch of composite patch [ 910002 ]"));
        // Given a path instead of -id, lspatches reads the staged composite folder and must list
        // both constituents from it.
        TestHome.Run staged = h.opatch("lspatches", composite.getAbsolutePath());
        assertEquals(staged.toString(), 0, staged.exitCode);
        assertTrue(staged.output, staged.output.contains("Patch ID: 910001") && staged.output.contains("Patch ID: 910002"));

        // the SDK reads the constituents of the composite, not its etc/ folder
        Set<String> ids = new TreeSet<String>();
        for (OPatchPatch p : OPatchPatch.getPatches(composite.getAbsolutePath()))
            ids.add(p.getPatchId());
        assertEquals("[910001, 910002]", ids.toString());

        // only the active constituent stands for the composite
        TestHome.Run refused = h.opatch("rollback", "-id", "910001", "-silent");
        assertTrue(refused.toString(), refused.exitCode != 0);
        assertTrue(refused.output, refused.output.contains("OPatch would not rollback a sub-patch that is not active"));

        // Rolling back the active id takes the whole composite out, so 910001 leaves the inventory
        // as well and both files disappear.
        TestHome.Run rollback = h.opatch("rollback", "-id", "910002", "-silent");
        assertEquals(rollback.toString(), 0, rollback.exitCode);
        assertTrue(rollback.output, rollback.output.contains("removing patch 910001 from the inventory"));
        assertFalse(new File(h.home, "lib/f910001.txt").exists());
        assertFalse(new File(h.home, "lib/f910002.txt").exists());
        ls = h.opatch("lsinventory");
        assertTrue(ls.output, ls.output.contains("There are no Interim patches installed"));
    }

    /**
     * Both copies carry id 920001 and the same file; the newer one gets unique_patch_id 9200012
     * instead of 9200011, the month Mar instead of Jan and new content.
     */
    @Test
    public void reReleaseRollsBackTheOlderCopyAndAnOlderCopyIsNotApplied() throws Exception {
        TestHome h = new TestHome();
        File old = h.patch("920001", "oracle.rdbms", "lib/r.txt");
        // The first copy is moved aside to old920001 before the second copy with the same id is
        // created.
        File older = new File(h.root, "patches/old920001");
        assertTrue(old.renameTo(older));
        File newer = h.patch("920001", "oracle.rdbms", "lib/r.txt");
        TestHome.edit(new File(newer, "etc/config/inventory.xml"), "<unique_patch_id>9200011<", "<unique_patch_id>9200012<");
        TestHome.edit(new File(newer, "etc/config/inventory.xml"), "month=\"Jan\"", "month=\"Mar\"");
        Files.write(new File(newer, "files/lib/r.txt").toPath(), "re-release\n".getBytes(StandardCharsets.UTF_8));

        assertEquals(0, h.opatch("apply", older.getAbsolutePath(), "-silent").exitCode);
        // util getautorollback is asked only which installed patches applying the newer copy would
        // roll back.
        TestHome.Run auto = h.opatch("util", "getautorollback", "-ph", newer.getAbsolutePath());
        assertTrue(auto.output, auto.output.contains("Following patch(es) will be rolled back: 920001"));

        TestHome.Run apply = h.opatch("apply", newer.getAbsolutePath(), "-silent");
        assertEquals(apply.toString(), 0, apply.exitCode);
        assertTrue(apply.output, apply.output.contains("Rolling back patch 920001"));
        assertEquals("re-release\n", h.read("lib/r.txt"));
        TestHome.Run ls = h.opatch("lsinventory");
        // lsinventory prints the unique id, so 9200012 must appear and 9200011 must be gone.
        assertTrue(ls.output, ls.output.contains("9200012") && !ls.output.contains("9200011"));

        // the older copy is not needed over the re-release
        TestHome.Run again = h.opatch("apply", older.getAbsolutePath(), "-silent");
        // The older copy is refused as not required, and the file and the inventory stay as the
        // re-release left them.
        assertTrue(again.output, again.output.contains("Following patches are not required:  920001"));
        assertEquals("re-release\n", h.read("lib/r.txt"));
        ls = h.opatch("lsinventory");
        assertTrue(ls.output, ls.output.contains("9200012") && !ls.output.contains("9200011"));
    }

    @Test
    public void updateInstallsACompositeOfTheSoftwareLibrary() throws Exception {
        TestHome h = new TestHome();
        // getParentFile gives the swlib folder that holds composite 930002; update is pointed at
        // that library folder, not at the patch.
        File swlib = composite(h, "swlib/930002", "930002", "930001", "930002").getParentFile();

        TestHome.Run update = h.opatch("update", "-swlib", swlib.getAbsolutePath());
        assertEquals(update.toString(), 0, update.exitCode);
        // A successful update is expected to report message code ZOP-1000.
        assertTrue(update.output, update.output.contains("ZOP-1000"));
        assertEquals("patched by 930001\n", h.read("lib/f930001.txt"));
        assertEquals("patched by 930002\n", h.read("lib/f930002.txt"));
    }

    /**
     * A composite patch dir: etc/config/composite.xml listing the constituents in apply order, and
     * one sub-folder per constituent, whose inventory.xml names the active constituent.
     */
    private static File composite(TestHome h, String name, String active, String... ids) throws Exception {
        File dir = new File(h.root, "patches/" + name);
        dir.mkdirs();
        // composite.xml is built in a StringBuffer, listing constituents in the order of ids,
        // which is the apply order.
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<composite>\n  <sequence>\n");
        for (String id : ids) {
            // Each constituent is first built as an ordinary patch, with its own payload file
            // lib/f<id>.txt, and then moved into the composite folder under its id.
            File p = h.patch(id, "oracle.rdbms", "lib/f" + id + ".txt");
            // The active element goes just before the closing root tag of inventory.xml, so every
            // constituent names the same active id.
            TestHome.edit(new File(p, "etc/config/inventory.xml"), "</oneoff_inventory>", "  <active>" + active + "</active>\n</oneoff_inventory>");
            // renameTo reports failure by returning false, so the assert stops the test instead of
            // leaving a composite with a constituent missing.
            assertTrue(p.renameTo(new File(dir, id)));
            xml.append("    <constituent id=\"" + id + "\"/>\n");
        }
        // replaces_upis is written as an empty element before the document is closed.
        xml.append("  </sequence>\n  <replaces_upis/>\n</composite>\n");
        new File(dir, "etc/config").mkdirs();
        Files.write(new File(dir, "etc/config/composite.xml").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        // openUp runs on the test root only once every file of the composite is in place.
        TestHome.openUp(h.root.toPath());
        return dir;
    }
}
