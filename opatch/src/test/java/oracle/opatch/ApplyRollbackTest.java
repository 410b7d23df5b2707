/*
 * Drives the command-line tool end to end against a new TestHome in each test: the test builds a
 * patch, runs apply, lsinventory or rollback through TestHome.opatch, and checks exit codes,
 * console output, files of the home and the inventory's comps.xml. Order matters within a test,
 * since rollback and the storage checks read what the preceding apply left in .patch_storage and
 * the inventory. The cases are a full apply and rollback, a delete action spread over a symbol
 * mapped to two directories, rollback without its backup, and rollback with an unreadable list of
 * unchanged files.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class ApplyRollbackTest {

    @Test
    public void applyCopiesTheFileAndRecordsThePatchRollbackUndoesBoth() throws Exception {
        TestHome h = new TestHome();
        // a file of the home that the patch overwrites: rollback must bring it back from the backup
        Path orig = new File(h.home, "lib/orig.txt").toPath();
        // The file has to exist before apply so that the patch overwrites it and its original
        // content is what rollback is expected to bring back.
        Files.createDirectories(orig.getParent());
        Files.write(orig, "original\n".getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(orig.getParent());
        // Files.setOwner to another user needs superuser rights on POSIX systems, so this step is
        // guarded by TestHome.ROOT.
        if (TestHome.ROOT) {
            // the tool runs as nobody and keeps the permissions of a file it overwrites
            Files.setOwner(orig, orig.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("nobody"));
        }
        // Patch 900001 for oracle.rdbms ships two files: lib/hello.txt is new to the home,
        // lib/orig.txt replaces the one written above, and both are expected to read "patched by
        // 900001" afterwards.
        File patch = h.patch("900001", "oracle.rdbms", "lib/hello.txt", "lib/orig.txt");

        TestHome.Run apply = h.opatch("apply", patch.getAbsolutePath(), "-silent");
        assertEquals(apply.toString(), 0, apply.exitCode);
        // the end of the session reaches the console, not only the log
        assertTrue(apply.output, apply.output.contains("Patch(es) 900001 successfully applied."));
        // Exit code 0 alone is not taken as success here: the output must also lack the warning
        // summary.
        assertFalse(apply.output, apply.output.contains("completed with warnings"));
        assertEquals("patched by 900001\n", h.read("lib/hello.txt"));
        assertEquals("patched by 900001\n", h.read("lib/orig.txt"));
        // the component the patch is based on is recorded with the one-off
        assertTrue(h.read("inventory/ContentsXML/comps.xml"),
                   h.read("inventory/ContentsXML/comps.xml").contains("<REF HOME_IDX=\"1\" NAME=\"oracle.rdbms\""));
        // At this point the newest session log is the one of the apply just run, since no other
        // command has run yet in this home.
        String log = lastLog(h);
        assertTrue(log, log.contains("Please start up the Oracle instances on the local node."));
        // (?s) lets .* cross newlines, so the pattern matches when any line ends with that message
        // code followed only by whitespace, that is, the code printed with no text after it.
        assertFalse(log, log.matches("(?s).*OUI-67179\\s*\n.*"));
        TestHome.Run ls = h.opatch("lsinventory");
        assertTrue(ls.output, ls.output.contains("900001"));

        // Rollback goes by patch id alone, so it depends on the inventory record and the backup
        // that apply made.
        TestHome.Run rollback = h.opatch("rollback", "-id", "900001", "-silent");
        assertEquals(rollback.toString(), 0, rollback.exitCode);
        assertTrue(rollback.output, rollback.output.contains("removing patch 900001 from the inventory"));
        assertTrue(rollback.output, rollback.output.contains("Log file location"));
        // hello.txt did not exist before apply, so rollback must delete it rather than restore
        // anything.
        assertFalse(new File(h.home, "lib/hello.txt").exists());
        assertEquals("original\n", h.read("lib/orig.txt"));
        ls = h.opatch("lsinventory");
        assertTrue(ls.output, ls.output.contains("There are no Interim patches installed"));
    }

    /**
     * The registry maps symbol PD to both pd1 and pd2 and the delete action's path uses %SYMBOL%,
     * so one action has to turn into one delete per mapped directory.
     */
    @Test
    public void symbolDirectoryDeleteRemovesTheDirectoryFromEveryProductDirectory() throws Exception {
        TestHome h = new TestHome();
        // Files.write truncates any existing registry.xml, so the home's registry holds just this
        // one installed distribution with the oracle.rdbms component the patch targets.
        Files.write(new File(h.home, "inventory/registry.xml").toPath(), ("<registry><distributions>"
            + "<distribution name=\"d\" version=\"1\" status=\"installed\"><directories>"
            + "<mapping symbol=\"PD\" directory=\"pd1\"/><mapping symbol=\"PD\" directory=\"pd2\"/>"
            + "</directories><components><component name=\"oracle.rdbms\" version=\"19.0.0.0.0\" description=\"rdbms\"/>"
            + "</components></distribution></distributions></registry>").getBytes(StandardCharsets.UTF_8));
        for (String pd : new String[] { "pd1", "pd2" }) {
            Files.createDirectories(new File(h.home, pd + "/old").toPath());
            Files.write(new File(h.home, pd + "/old/a.txt").toPath(), "old\n".getBytes(StandardCharsets.UTF_8));
        }
        TestHome.openUp(h.home.toPath());
        File patch = h.patch("900004", "oracle.rdbms");
        // The patch is made with no payload files, so its files folder is created here empty.
        new File(patch, "files").mkdirs();
        // The edit adds symbol="PD" to the component element and puts the delete action right
        // after it; the name is empty and is_directory is set, and the test expects the whole old
        // folder to go.
        TestHome.edit(new File(patch, "etc/config/actions.xml"), "opt_req=\"R\">", "opt_req=\"R\" symbol=\"PD\">\n"
            + "    <delete name=\"\" path=\"%ORACLE_HOME%/%SYMBOL%/old\" is_directory=\"true\"/>");

        TestHome.Run apply = h.opatch("apply", patch.getAbsolutePath(), "-silent");
        assertEquals(apply.toString(), 0, apply.exitCode);
        assertFalse(new File(h.home, "pd1/old").exists());
        assertFalse(new File(h.home, "pd2/old").exists());
    }

    /**
     * Deleting every .patch_storage folder whose name starts with the id and an underscore removes
     * the backup; rollback must then fail CheckRollbackable and leave both the file and the REF_ID
     * record in comps.xml as they were.
     */
    @Test
    public void rollbackWithoutItsBackupIsRefusedAndChangesNothing() throws Exception {
        TestHome h = new TestHome();
        File patch = h.patch("900002", "oracle.rdbms", "lib/kept.txt");
        assertEquals(0, h.opatch("apply", patch.getAbsolutePath(), "-silent").exitCode);
        for (File f : new File(h.home, ".patch_storage").listFiles((d, n) -> n.startsWith("900002_")))
            TestHome.deleteTree(f);

        TestHome.Run rollback = h.opatch("rollback", "-id", "900002", "-silent");
        assertTrue(rollback.toString(), rollback.exitCode != 0);
        assertTrue(rollback.output, rollback.output.contains("Prerequisite check \"CheckRollbackable\" failed."));
        assertEquals("patched by 900002\n", h.read("lib/kept.txt"));
        assertTrue(h.read("inventory/ContentsXML/comps.xml").contains("REF_ID=\"900002\""));
    }

    /**
     * The home already holds the patch's file with identical content; replacing
     * unchanged_files.txt by a directory makes the list unreadable, and rollback must still leave
     * that file in place.
     */
    @Test
    public void rollbackWithAnUnreadableUnchangedFileListKeepsTheUnchangedFile() throws Exception {
        TestHome h = new TestHome();
        File patch = h.patch("900003", "oracle.rdbms", "lib/same.txt");
        // the home already holds the very file the patch brings, so apply leaves it as it is
        Files.createDirectories(new File(h.home, "lib").toPath());
        Files.write(new File(h.home, "lib/same.txt").toPath(), "patched by 900003\n".getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(h.home.toPath());
        assertEquals(0, h.opatch("apply", patch.getAbsolutePath(), "-silent").exitCode);
        // Index 0 fails the test with an exception if apply left no storage folder for the id.
        File storage = new File(h.home, ".patch_storage").listFiles((d, n) -> n.startsWith("900003_"))[0];
        File list = new File(storage, "unchanged_files.txt");
        assertTrue(list.delete());
        assertTrue(list.mkdir());

        // The exit code is not checked: only the content of the file matters in this case.
        h.opatch("rollback", "-id", "900003", "-silent");
        assertEquals("patched by 900003\n", h.read("lib/same.txt"));
    }

    /** The newest session log of the home. */
    private static String lastLog(TestHome h) throws Exception {
        // Only names matching opatch2…log count; the loop keeps the lexicographically greatest
        // name as the newest, so an empty listing makes logs[0] throw and a missing folder makes
        // listFiles return null.
        File[] logs = new File(h.home, "cfgtoollogs/opatch").listFiles((d, n) -> n.matches("opatch2.*\\.log"));
        File last = logs[0];
        for (File f : logs)
            if (f.getName().compareTo(last.getName()) > 0)
                last = f;
        return new String(Files.readAllBytes(last.toPath()), StandardCharsets.UTF_8);
    }
}
