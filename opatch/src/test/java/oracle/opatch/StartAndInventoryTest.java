/*
 * End-to-end tests that start the tool in a child JVM against a fresh copy of the sample home,
 * made by TestHome, and check its exit code and printed text for the version, lsinventory and help
 * commands. Each test builds its own TestHome, so no state passes between tests. Patches are
 * written with TestHome.patch, applied with "apply -silent", and sometimes edited in place before
 * a command reads them. In these checks, exit 0 means success, 255 a refused or failed command,
 * and 1 a failed version comparison.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class StartAndInventoryTest {

    @Test
    public void versionPrintsTheToolsVersion() throws Exception {
        // java() is used instead of opatch() so that no -oh or -invPtrLoc is added to the command
        // line.
        TestHome.Run r = new TestHome().java("oracle.opatch.OPatch", "version");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("OPatch Version: 12.2.0.1.0"));
    }

    @Test
    public void lsinventoryListsTheSampleHomeWithNoPatches() throws Exception {
        TestHome h = new TestHome();
        TestHome.Run r = h.opatch("lsinventory");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Oracle Database 19c"));
        assertTrue(r.output, r.output.contains("There are no Interim patches installed"));

        // a home the central inventory does not list
        File stray = new File(h.root, "stray");
        // The copy is identical to the registered home but sits at a path the central inventory
        // does not record.
        TestHome.copy(h.home.toPath(), stray.toPath());
        TestHome.openUp(stray.toPath());
        // This calls java() directly because opatch() would append -oh for the registered home and
        // make it the target.
        r = h.java("oracle.opatch.OPatch", "lsinventory", "-oh", stray.getAbsolutePath(),
                   "-invPtrLoc", h.invPtrLoc.getAbsolutePath());
        assertEquals(r.toString(), 255, r.exitCode);
        // The failure output quotes the home the inventory does list, so the original path is
        // expected, not the stray one.
        assertTrue(r.output, r.output.contains("Location= \"" + h.home.getAbsolutePath() + "\""));
        assertTrue(r.output, r.output.contains("LsInventorySession failed"));
    }

    @Test
    public void extendedVersionChecksHomesAndPatches() throws Exception {
        TestHome h = new TestHome();
        String home = h.home.getAbsolutePath();

        TestHome.Run r = h.opatch("version", "-all", "-v2c", "12.2.0.1.0");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Oracle Home: " + home + "    OPatch Version: 12.2.0.1.0"));
        assertTrue(r.output, r.output.contains("OPatch version 12.2.0.1.0 is at least version 12.2.0.1.0."));

        // a home without an OPatch has no known version: the check fails
        r = h.opatch("version", "-ohs", home + ",/no/such/home", "-v2c", "12.2");
        assertEquals(r.toString(), 1, r.exitCode);
        assertTrue(r.output, r.output.contains("The OPatch version of \"/no/such/home\" is not known."));

        r = h.opatch("version", "-v2c", "12.x");
        assertEquals(r.toString(), 255, r.exitCode);
        assertTrue(r.output, r.output.contains("The given version 12.x is invalid."));

        File ok = h.patch("700001", "oracle.rdbms", "lib/v.txt");
        r = h.opatch("version", "-ph", ok.getAbsolutePath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("meets the minimum OPatch version of patch 700001"));

        File tooNew = h.patch("700002", "oracle.rdbms", "lib/w.txt");
        // Inserting before the <deinstallable> element keeps the new element inside
        // oneoff_inventory; edit asserts that the marker exists.
        TestHome.edit(new File(tooNew, "etc/config/inventory.xml"), "<deinstallable>",
                "<minimum_opatch_version>13.9.0.0.0</minimum_opatch_version><deinstallable>");
        r = h.opatch("version", "-ph", tooNew.getAbsolutePath());
        assertEquals(r.toString(), 255, r.exitCode);
        assertTrue(r.output, r.output.contains("Patch 700002 requires OPatch version 13.9.0.0.0."));
    }

    @Test
    public void helpPagesShowUsageAndNameOnlyOptionsTheParserTakes() throws Exception {
        TestHome h = new TestHome();
        TestHome.Run r = h.opatch("-help");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Usage: opatch [ -help ] [ -report ] [ command ]"));
        // "update" has no help page: the general help must not offer one
        assertFalse(r.output, r.output.contains("'opatch update -help'"));

        r = h.opatch("lsinventory", "-help");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Usage: opatch lsinventory [-all] [-detail]"));

        r = h.opatch("-help", "-fmw");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Usage: opatch [ -help -fmw ] [ command ]"));

        // This collects every name passed as the first string to a call matching
        // add...Option("name" in the parser source, lowercased; for example, addOption("oh" yields
        // "oh".
        Set<String> parsed = new HashSet<String>();
        String parser = new String(Files.readAllBytes(
            new File(sourceDir(), "oracle/opatch/CmdLineParser.java").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("add\\w*Option\\(\"([^\"]+)\"").matcher(parser);
        while (m.find()) {
            parsed.add(m.group(1).toLowerCase());
        }
        // The pattern matches a dash not preceded by a word character, '<' or '-', then letters or
        // underscores, then whitespace, ']', '|', ',', a quote or end of text; "[-all]" yields
        // "all", while "a-b" and "--x" yield nothing.
        Pattern option = Pattern.compile("(?<![\\w<-])-([A-Za-z][A-Za-z_]*)(?=[\\s\\]|,']|$)");
        for (String page : new String[] { "opatch_help.txt", "version_help.txt", "lsinv_help.txt",
                                          "compare_help.txt", "lspatches_help.txt", "query_help.txt",
                                          "fmw_help.txt" }) {
            // The page name is resolved relative to the package of OPatch.
            InputStream in = OPatch.class.getResourceAsStream(page);
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            in.close();
            Matcher o = option.matcher(text);
            while (o.find()) {
                assertTrue(page + " lists -" + o.group(1), parsed.contains(o.group(1).toLowerCase()));
            }
        }
    }

    @Test
    public void lsinventoryOptionsOnAHomeWithPatches() throws Exception {
        TestHome h = new TestHome();
        File first = h.patch("800001", "oracle.rdbms", "lib/a.txt", "bin/b.txt");
        // the time of a patch may carry its unit already
        TestHome.edit(new File(first, "etc/config/inventory.xml"), "time=\"10:00:00\"", "time=\"10:00:00 hrs\"");
        File second = h.patch("800002", "oracle.rdbms.rsf", "lib/c.txt");
        // Applying in this order makes 800001 the earlier patch, so the descending order checked
        // below comes from the sort and not from the application order.
        assertEquals(0, h.opatch("apply", first.getAbsolutePath(), "-silent").exitCode);
        assertEquals(0, h.opatch("apply", second.getAbsolutePath(), "-silent").exitCode);

        // "desc" sorts by patch id from high to low, so Patch 800002 must appear before Patch
        // 800001.
        TestHome.Run r = h.opatch("lsinventory", "-patch_id", "desc");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Interim patches (2) :"));
        assertTrue(r.output, r.output.indexOf("Patch  800002") < r.output.indexOf("Patch  800001"));
        assertTrue(r.output, r.output.contains("Patch  800001    : applied on "));
        // patch() sets the unique id to the id followed by "1", so 800001 gives 8000011.
        assertTrue(r.output, r.output.contains("Unique Patch ID:  8000011\n"));
        assertTrue(r.output, r.output.contains("   Created on 10 Jan 2024, 10:00:00 hrs, UTC\n"));
        assertFalse(r.output, r.output.contains("hrs hrs"));

        r = h.opatch("lsinventory", "-detail", "-match", "800001");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Installed Products (3):"));
        assertTrue(r.output, r.output.contains("Interim patches (1) :"));
        assertFalse(r.output, r.output.contains("Patch  800002"));
        // The path is from the "bin/b.txt" argument of patch(), whose copy action points at
        // %ORACLE_HOME%/bin.
        assertTrue(r.output, r.output.contains("b.txt --> ORACLE_HOME/bin/b.txt"));
        assertTrue(r.output, r.output.contains("   Components:\n     oracle.rdbms 19.0.0.0.0"));

        r = h.opatch("lsinventory", "-bugs_fixed", "asc");
        assertEquals(r.toString(), 0, r.exitCode);
        // Each bug row shows the bug number, the patch id and the "fix for <id>" description that
        // patch() wrote, in ascending order.
        assertTrue(r.output, r.output.contains("800001      800001          fix for 800001\n"
                                               + "800002      800002          fix for 800002\n"));

        r = h.opatch("lsinventory", "-last_update");
        assertEquals(r.toString(), 0, r.exitCode);
        // (?s) lets . cross line breaks, so the timestamp may appear anywhere in the output, but
        // it must have the yyyy-MM-dd HH:mm:ss GMT shape.
        assertTrue(r.output, r.output.matches("(?s).*The latest timestamp inventory got updated: "
                                              + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d GMT.*"));

        r = h.opatch("lsinventory", "-all", "-detail");
        assertEquals(r.toString(), 255, r.exitCode);
        assertTrue(r.output, r.output.contains("The option \"all\" cannot be used together with \"detail\"."));

        // A lone "[" opens a character class that is never closed, so it cannot compile as a
        // regular expression.
        r = h.opatch("lsinventory", "-match", "[");
        assertEquals(r.toString(), 255, r.exitCode);
        assertTrue(r.output, r.output.contains("Invalid regular expression \"[\""));
    }

    @Test
    public void snowballHomeListsAPatchWhoseFileALaterPatchCopiedInAHigherVersionAsInactive() throws Exception {
        TestHome h = new TestHome();
        // Each row holds the patch id, the base name of the one file it copies, and that file's
        // version.
        String[][] patches = { { "940001", "a", "9.1" }, { "940002", "b", "10.2" } };
        for (String[] p : patches) {
            File patch = h.patch(p[0], "oracle.rdbms", "lib/" + p[1] + ".txt");
            // The copy element of the single file is the only "/>" in actions.xml, so file_version
            // is added to it.
            TestHome.edit(new File(patch, "etc/config/actions.xml"), "/>", " file_version=\"" + p[2] + "\"/>");
            assertEquals(0, h.opatch("apply", patch.getAbsolutePath(), "-silent").exitCode);
        }
        // the later patch copies the same file as the earlier one, in a version with more digits
        TestHome.edit(new File(h.home, "inventory/oneoffs/940002/etc/config/actions.xml"), "b.txt", "a.txt");
        // Changing the home's property value to "snowball" selects the home type under test.
        TestHome.edit(new File(h.home, "inventory/ContentsXML/oraclehomeproperties.xml"), "VAL=\"oneoff\"", "VAL=\"snowball\"");

        TestHome.Run r = h.opatch("lsinventory");
        assertEquals(r.toString(), 0, r.exitCode);
        // Only one patch is counted, and it is 940002, so 940001 (whose file was replaced) is left
        // out of the count.
        assertTrue(r.output, r.output.contains("Interim patches (1) :") && r.output.contains("Patch  940002"));
    }

    private static File sourceDir() {
        File f = new File("src/main/java");
        // Tests may run from the module folder or the repository root, so both locations are
        // tried.
        return f.isDirectory() ? f : new File("opatch/src/main/java");
    }
}
