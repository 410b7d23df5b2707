/*
 * Checks jar actions, which patch single entries inside archives of the home, including an entry
 * of a jar nested in another archive and named with '!'. One test applies three entry actions,
 * checks changed and untouched entries, the per-entry backups in .patch_storage, that util verify
 * notices a changed entry, and that rollback restores the old entries and drops the added one. The
 * other checks that apply refuses a patch naming a missing jar and that rollback refuses once the
 * jar's backup is gone, leaving the home's jar unchanged each time. Helpers build jars in memory
 * from alternating names and contents and read them back into maps.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class JarActionJobsTest {

    @Test
    public void applyPatchesEntriesOfJarsAndNestedJarsRollbackRestoresThem() throws Exception {
        TestHome h = new TestHome();
        // app.jar holds a/B.class for the patch to replace and other.txt, which no action touches.
        writeJar(new File(h.home, "lib/app.jar"), "a/B.class", bytes("orig B"), "other.txt", bytes("other"));
        // app.ear holds lib/b.jar as an entry whose bytes are themselves a jar built in memory by
        // jar().
        writeJar(new File(h.home, "lib/app.ear"), "lib/b.jar", jar("c/D.class", bytes("orig D")),
                 "META.txt", bytes("meta"));
        // n/N.class is not in app.jar, so that action adds an entry; the third action reaches the
        // jar inside the ear through the name app.ear!lib/b.jar.
        File patch = jarPatch(h, "900301",
                              "<jar name=\"app.jar\" path=\"%ORACLE_HOME%/lib\" class_name=\"a/B.class\"/>",
                              "<jar name=\"app.jar\" path=\"%ORACLE_HOME%/lib\" class_name=\"n/N.class\"/>",
                              "<jar name=\"app.ear!lib/b.jar\" path=\"%ORACLE_HOME%/lib\" class_name=\"c/D.class\"/>");
        // Payload sits under files/ at the entry's path inside the jar, so class_name a/B.class
        // maps to files/a/B.class.
        write(new File(patch, "files/a/B.class"), bytes("new B"));
        write(new File(patch, "files/n/N.class"), bytes("new N"));
        write(new File(patch, "files/c/D.class"), bytes("new D"));

        TestHome.Run apply = h.opatch("apply", patch.getAbsolutePath(), "-silent");
        assertEquals(apply.toString(), 0, apply.exitCode);
        Map<String, byte[]> app = entries(Files.readAllBytes(new File(h.home, "lib/app.jar").toPath()));
        assertEquals("new B", text(app.get("a/B.class")));
        assertEquals("new N", text(app.get("n/N.class")));
        assertEquals("other", text(app.get("other.txt")));
        Map<String, byte[]> ear = entries(Files.readAllBytes(new File(h.home, "lib/app.ear").toPath()));
        assertEquals("meta", text(ear.get("META.txt")));
        // The nested jar is read out of the ear as bytes and parsed again to reach its entry.
        assertEquals("new D", text(entries(ear.get("lib/b.jar")).get("c/D.class")));
        // the entries the patch replaces are backed up one by one, an added entry has no backup
        File storage = new File(h.home, ".patch_storage").listFiles((d, n) -> n.startsWith("900301_"))[0];
        assertEquals("orig B", text(Files.readAllBytes(new File(storage, "files/lib/app.jar/a/B.class").toPath())));
        assertEquals("orig D", text(Files.readAllBytes(new File(storage, "files/lib/app.ear/c/D.class").toPath())));
        // n/N.class was not in the jar before apply, so nothing was saved for it.
        assertTrue(!new File(storage, "files/lib/app.jar/n/N.class").exists());
        TestHome.Run ls = h.opatch("lsinventory");
        assertTrue(ls.output, ls.output.contains("900301"));
        // util verify walks the jar tree of the patch it is given: a changed entry fails it
        writeJar(new File(h.home, "lib/app.jar"), "a/B.class", bytes("tampered"), "n/N.class", bytes("new N"),
                 "other.txt", bytes("other"));
        TestHome.Run verify = h.opatch("util", "verify", "-ph", patch.getAbsolutePath());
        assertTrue(verify.output, verify.output.contains("Files check failed"));
        // The jar is put back to its patched entries so that rollback starts from the state apply
        // produced.
        writeJar(new File(h.home, "lib/app.jar"), "a/B.class", bytes("new B"), "n/N.class", bytes("new N"),
                 "other.txt", bytes("other"));

        TestHome.Run rollback = h.opatch("rollback", "-id", "900301", "-silent");
        assertEquals(rollback.toString(), 0, rollback.exitCode);
        app = entries(Files.readAllBytes(new File(h.home, "lib/app.jar").toPath()));
        assertEquals("orig B", text(app.get("a/B.class")));
        // The entry apply added is removed by rollback, not left behind.
        assertNull(app.get("n/N.class"));
        assertEquals("other", text(app.get("other.txt")));
        ear = entries(Files.readAllBytes(new File(h.home, "lib/app.ear").toPath()));
        assertEquals("orig D", text(entries(ear.get("lib/b.jar")).get("c/D.class")));
        ls = h.opatch("lsinventory");
        assertTrue(ls.output, ls.output.contains("There are no Interim patches installed"));
    }

    @Test
    public void jarMissingFromTheHomeOrItsBackupIsRefused() throws Exception {
        TestHome h = new TestHome();
        writeJar(new File(h.home, "lib/app.jar"), "a/B.class", bytes("orig B"));
        File missing = jarPatch(h, "900303",
                                "<jar name=\"app.jar\" path=\"%ORACLE_HOME%/lib\" class_name=\"a/B.class\"/>",
                                "<jar name=\"gone.jar\" path=\"%ORACLE_HOME%/lib\" class_name=\"a/B.class\"/>");
        write(new File(missing, "files/a/B.class"), bytes("new B"));
        TestHome.Run apply = h.opatch("apply", missing.getAbsolutePath(), "-silent");
        // Apply fails in its CheckApplicable prerequisite and names the missing jar, and app.jar
        // must still hold orig B afterwards.
        assertTrue(apply.toString(), apply.exitCode != 0);
        assertTrue(apply.output, apply.output.contains("Prerequisite check \"CheckApplicable\" failed."));
        assertTrue(apply.output, apply.output.contains("lib/gone.jar\" does not exist"));
        assertEquals("orig B", text(entries(Files.readAllBytes(new File(h.home, "lib/app.jar").toPath())).get("a/B.class")));

        File patch = jarPatch(h, "900302",
                              "<jar name=\"app.jar\" path=\"%ORACLE_HOME%/lib\" class_name=\"a/B.class\"/>");
        write(new File(patch, "files/a/B.class"), bytes("new B"));
        assertEquals(0, h.opatch("apply", patch.getAbsolutePath(), "-silent").exitCode);
        File storage = new File(h.home, ".patch_storage").listFiles((d, n) -> n.startsWith("900302_"))[0];
        // Only the storage folder of app.jar is deleted, which removes the per-entry backups of
        // that jar.
        TestHome.deleteTree(new File(storage, "files/lib/app.jar"));

        TestHome.Run rollback = h.opatch("rollback", "-id", "900302", "-silent");
        assertTrue(rollback.toString(), rollback.exitCode != 0);
        assertTrue(rollback.output, rollback.output.contains("Prerequisite check \"CheckRollbackable\" failed."));
        assertEquals("new B", text(entries(Files.readAllBytes(new File(h.home, "lib/app.jar").toPath())).get("a/B.class")));
    }

    /** A one-off patch of component oracle.rdbms with the given jar actions; payload is the caller's. */
    private static File jarPatch(TestHome h, String id, String... jarActions) throws IOException {
        // h.patch is called with no files; actions.xml is then rewritten to hold only the given
        // jar actions under oracle.rdbms 19.0.0.0.0.
        File patch = h.patch(id, "oracle.rdbms");
        StringBuffer actions = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<oneoff_actions>\n");
        actions.append("  <oracle.rdbms version=\"19.0.0.0.0\" opt_req=\"R\">\n");
        for (String a : jarActions)
            actions.append("    ").append(a).append("\n");
        actions.append("  </oracle.rdbms>\n</oneoff_actions>\n");
        write(new File(patch, "etc/config/actions.xml"), actions.toString().getBytes(StandardCharsets.UTF_8));
        return patch;
    }

    private static void write(File f, byte[] content) throws IOException {
        // Parent folders are created first, since payload paths such as files/a/B.class lie below
        // folders the patch does not have yet.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        TestHome.openUp(f.getParentFile().toPath());
    }

    private static void writeJar(File f, Object... namesAndContents) throws IOException {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(jar(namesAndContents));
        }
        TestHome.openUp(f.getParentFile().toPath());
    }

    /**
     * Arguments alternate entry name (String) and content (byte[]); an odd count fails with
     * ArrayIndexOutOfBoundsException at the last name, and a wrong type fails the cast.
     */
    private static byte[] jar(Object... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes are taken only after the try closes the JarOutputStream, because closing
        // writes the archive's central directory.
        try (JarOutputStream out = new JarOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new JarEntry((String) namesAndContents[i]));
                out.write((byte[]) namesAndContents[i + 1]);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, byte[]> entries(byte[] jar) throws IOException {
        Map<String, byte[]> all = new HashMap<String, byte[]>();
        try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar))) {
            // readAllBytes stops at the end of the current entry, since JarInputStream signals end
            // of stream at each entry's end; a repeated name keeps its last content.
            for (JarEntry e; (e = in.getNextJarEntry()) != null; )
                all.put(e.getName(), in.readAllBytes());
        }
        return all;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(byte[] b) {
        // Returns null for a missing entry, so asserts on absent entries work without a null check
        // first.
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
