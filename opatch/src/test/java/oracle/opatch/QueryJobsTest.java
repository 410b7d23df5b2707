/*
 * Runs the read-only commands of the tool against copies of the sample home. The commands covered
 * are compare of two lsinventory XML files, lspatches for listing, verifying and mapping files to
 * patches, and query of a patch's properties. A last case uses lspatches -verify with a combo
 * patch on a CRS home that has a separate database home. Each test builds its own TestHome and
 * patches. Each test checks both the exit code, which differs by failure kind, and the printed
 * text.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Every assertion on a run passes its toString() as the message, so a failure shows the full
 * output.
 */
public class QueryJobsTest {

    @Test
    public void compareReportsTheDifferencesOfTwoInventoryXmls() throws Exception {
        TestHome h = new TestHome();
        File before = new File(h.root, "before.xml");
        File after = new File(h.root, "after.xml");
        TestHome.Run r = h.opatch("lsinventory", "-xml", before.getAbsolutePath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("is written to XML file"));
        // A second write to the same file is refused with exit 255; lsinventory -xml never
        // overwrites.
        r = h.opatch("lsinventory", "-xml", before.getAbsolutePath());
        assertEquals(r.toString(), 255, r.exitCode);
        assertTrue(r.output, r.output.contains("make sure filename doesn't exist"));

        File patch = h.patch("600001", "oracle.rdbms", "lib/q.txt");
        // after.xml is written with 600001 applied, so the two files first differ by that one
        // patch.
        assertEquals(0, h.opatch("apply", patch.getAbsolutePath(), "-silent").exitCode);
        assertEquals(0, h.opatch("lsinventory", "-xml", after.getAbsolutePath()).exitCode);
        String xml = TestHome.read(after);
        // For patch 600001 the unique id written is 6000011.
        assertTrue(xml, xml.contains("<patchID>600001</patchID>") && xml.contains("<uniquePatchID>6000011</uniquePatchID>"));
        // oracle.server and oracle.rdbms share their external name; the internal one tells them apart
        int at = xml.indexOf("<id>oracle.rdbms</id>", xml.indexOf("<components>"));
        // Takes the whole oracle.rdbms component element, from the last <component before its id
        // up to, but not including, its closing tag.
        String rdbms = xml.substring(xml.lastIndexOf("<component", at), xml.indexOf("</component>", at));
        assertTrue(xml, rdbms.contains("<name>Oracle Database 19c</name>") && rdbms.contains("<version>19.0.0.0.0</version>"));
        // Deleting that text plus the closing tag leaves after.xml without oracle.rdbms, so
        // compare must list it as only in (1).
        xml = xml.replace(rdbms + "</component>", "");
        // Finds the first <version> after the rsf id and swaps its leading 19.0 for 19.3, turning
        // 19.0.0.0.0 into 19.3.0.0.0.
        int rsf = xml.indexOf("<version>", xml.indexOf("<id>oracle.rdbms.rsf</id>"));
        xml = xml.substring(0, rsf) + "<version>19.3" + xml.substring(rsf + "<version>19.0".length());
        Files.write(after.toPath(), xml.getBytes(StandardCharsets.UTF_8));

        // A file compared with itself exits 0.
        r = h.opatch("compare", before.getAbsolutePath(), before.getAbsolutePath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("The two inventories have the same products and patches."));

        // There are three differences: a removed product, a changed version and an added patch.
        // This gives exit code 6, and each section header carries its count in parentheses.
        r = h.opatch("compare", before.getAbsolutePath(), after.getAbsolutePath());
        assertEquals(r.toString(), 6, r.exitCode);
        assertTrue(r.output, r.output.contains("Products only in (1) (1):\n  oracle.rdbms 19.0.0.0.0\n"));
        assertTrue(r.output, r.output.contains("(1) / (2) (1):\n  oracle.rdbms.rsf: 19.0.0.0.0 / 19.3.0.0.0\n"));
        assertTrue(r.output, r.output.contains("Patches only in (2) (1):\n  600001\n"));

        // A missing second file exits 4.
        r = h.opatch("compare", before.getAbsolutePath(), new File(h.root, "none.xml").getAbsolutePath());
        assertEquals(r.toString(), 4, r.exitCode);
        assertTrue(r.output, r.output.contains("none.xml\" does not exist or is not readable."));

        String comps = new File(h.home, "inventory/ContentsXML/comps.xml").getAbsolutePath();
        // A readable XML file that lsinventory did not write exits 5.
        r = h.opatch("compare", before.getAbsolutePath(), comps);
        assertEquals(r.toString(), 5, r.exitCode);
        assertTrue(r.output, r.output.contains("is not an inventory XML file written by 'opatch lsinventory -xml'."));
        // a patch entry without the type lsinventory gives it is no inventory either
        File untyped = new File(h.root, "untyped.xml");
        Files.write(untyped.toPath(), "<InventoryInstance><patches><patch><patchID>1</patchID></patch></patches></InventoryInstance>"
                    .getBytes(StandardCharsets.UTF_8));
        r = h.opatch("compare", untyped.getAbsolutePath(), before.getAbsolutePath());
        assertEquals(r.toString(), 5, r.exitCode);
        assertTrue(r.output, r.output.contains("untyped.xml\" is not an inventory XML file"));
    }

    @Test
    public void lspatchesListsShowsAndVerifiesPatches() throws Exception {
        TestHome h = new TestHome();
        // 610001 installs two files; 610002 is never applied and is read straight from its folder.
        File patch = h.patch("610001", "oracle.rdbms", "lib/l1.txt", "bin/l2.txt");
        File staged = h.patch("610002", "oracle.rdbms", "lib/l3.txt");
        // the checksum of lib/l1.txt is taken when the patch is applied
        Files.write(new File(patch, "etc/config/checksum.xml").toPath(),
                    "<checksum_info><file path=\"%ORACLE_HOME%/lib/l1.txt\" checksum=\"-1\"/></checksum_info>\n"
                    .getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(patch.toPath());
        assertEquals(0, h.opatch("apply", patch.getAbsolutePath(), "-silent").exitCode);

        // -bugs appends the fixed bug ids as a third field, here 610001;test patch 610001;610001
        // as the first line.
        TestHome.Run r = h.opatch("lspatches", "-bugs");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.startsWith("610001;test patch 610001;610001\n"));

        // Verifying by id checks both the files in the home and the inventory entry.
        r = h.opatch("lspatches", "-id", "610001", "-verify");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Files check OK: Files from Patch ID 610001 are present"));
        assertTrue(r.output, r.output.contains("Inventory check OK: Patch ID 610001 is registered"));

        // Given a patch folder instead of an id, lspatches describes the staged patch, whose
        // unique id is 6100021.
        r = h.opatch("lspatches", staged.getAbsolutePath());
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Patch ID: 610002\nUnique Patch ID: 6100021\n"));

        // -qfile maps a home-relative file to the patch that installed it.
        r = h.opatch("lspatches", "-qfile", "lib/l1.txt");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains("belongs to patch [ 610001 ]"));

        // An id that is not installed exits 1.
        r = h.opatch("lspatches", "-id", "619999");
        assertEquals(r.toString(), 1, r.exitCode);
        assertTrue(r.output, r.output.contains("Patch ID 619999 is NOT registered"));

        // -verify with neither an id nor a location exits 2.
        r = h.opatch("lspatches", "-verify");
        assertEquals(r.toString(), 2, r.exitCode);
        assertTrue(r.output, r.output.contains("Invalid combination of options specified."));

        // Changing lib/l1.txt after the apply makes verify exit 3 and name the changed file with
        // the home's full path.
        Files.write(new File(h.home, "lib/l1.txt").toPath(), "changed\n".getBytes(StandardCharsets.UTF_8));
        r = h.opatch("lspatches", "-id", "610001", "-verify");
        assertEquals(r.toString(), 3, r.exitCode);
        assertTrue(r.output, r.output.contains("lib/l1.txt\" of the patch [ 610001 ] installed in \""
                                               + h.home.getAbsolutePath() + "\" was modified after applying."));

        // Deleting bin/l2.txt also exits 3, this time through the files check.
        assertTrue(new File(h.home, "bin/l2.txt").delete());
        r = h.opatch("lspatches", "-id", "610001", "-verify");
        assertEquals(r.toString(), 3, r.exitCode);
        assertTrue(r.output, r.output.contains("Files check failed: Some patches files under ORACLE_HOME are removed"));
    }

    @Test
    public void queryPrintsThePropertiesOfAPatch() throws Exception {
        TestHome h = new TestHome();
        File patch = h.patch("620001", "oracle.rdbms", "lib/x.txt");
        File inv = new File(patch, "etc/config/inventory.xml");
        // Appends " hrs" to the patch time; the output shows it unchanged after the date, so the
        // time is printed as written.
        Files.write(inv.toPath(), TestHome.read(inv).replace("time=\"10:00:00\"", "time=\"10:00:00 hrs\"")
                    .getBytes(StandardCharsets.UTF_8));

        TestHome.Run r = h.opatch("query", patch.getAbsolutePath(), "-all");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains(" Patch created on 10 Jan 2024, 10:00:00 hrs\n"));
        assertTrue(r.output, r.output.contains(" Patch description: \"test patch 620001\""));
        assertTrue(r.output, r.output.contains(" List of bugs to be fixed:\n   620001: fix for 620001"));
        // The copy action is printed with the home's absolute path in place of the placeholder.
        assertTrue(r.output, r.output.contains("Copy x.txt to " + h.home.getAbsolutePath() + "/lib/x.txt"));

        // a bundle.xml that is no engineered-system bundle leaves the patch a plain one
        Files.write(new File(patch, "bundle.xml").toPath(), "<bundle/>\n".getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(patch.toPath());
        r = h.opatch("query", patch.getAbsolutePath(), "-get_component");
        assertEquals(r.toString(), 0, r.exitCode);
        assertTrue(r.output, r.output.contains(" List of required components:\n   oracle.rdbms:  19.0.0.0.0"));

        // A composite patch: a folder holding a copy of 620001 and a composite.xml naming it as
        // the one constituent.
        File composite = new File(h.root, "patches/composite");
        new File(composite, "etc/config").mkdirs();
        TestHome.copy(patch.toPath(), new File(composite, "620001").toPath());
        Files.write(new File(composite, "etc/config/composite.xml").toPath(),
                    "<composite><sequence><constituent id=\"620001\"/></sequence></composite>\n"
                    .getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(composite.toPath());
        // query refuses composite patches with exit 21.
        r = h.opatch("query", composite.getAbsolutePath());
        assertEquals(r.toString(), 21, r.exitCode);
        assertTrue(r.output, r.output.contains("This command doesn't support composite patches."));

        // A folder of patches, not a patch itself, exits 255 and prints no patch properties.
        r = h.opatch("query", new File(h.root, "patches").getAbsolutePath());
        assertEquals(r.toString(), 255, r.exitCode);
        assertTrue(r.output, r.output.contains("doesn't point to a valid patch area."));
        assertFalse(r.output, r.output.contains("Patch created on"));
    }

    @Test
    public void lspatchesVerifiesAComboPatchAgainstEachDatabaseHomeOfACrsHome() throws Exception {
        TestHome h = new TestHome();
        File dbHome = new File(h.root, "dbhome2");
        // A second home, dbhome2, gets a copy of the inventory. The edit registers it in the
        // central inventory and marks the original home as CRS.
        TestHome.copy(new File(h.home, "inventory").toPath(), new File(dbHome, "inventory").toPath());
        TestHome.edit(new File(h.root, "oraInventory/ContentsXML/inventory.xml"), "CRS=\"false\"/>",
                      "CRS=\"true\"/>\n    <HOME NAME=\"OraDB19Home2\" LOC=\"../dbhome2\" IDX=\"2\" CRS=\"false\"/>");
        File srvctl = new File(h.home, "bin/srvctl");
        srvctl.getParentFile().mkdirs();
        Files.write(srvctl.toPath(), ("#!/bin/sh\nif [ \"$2\" = database ]; then echo \"Oracle home: "
                                      + dbHome.getAbsolutePath() + "\"; else echo db1; fi\n").getBytes(StandardCharsets.UTF_8));
        srvctl.setExecutable(true, false);
        // the sub-patch is installed in the database home only, not in the CRS home
        File patch = h.patch("630001", "oracle.rdbms", "lib/c.txt");
        // Applies the patch to dbhome2 by calling the tool's main class directly with -oh and
        // -invPtrLoc.
        assertEquals(0, h.java("oracle.opatch.OPatch", "apply", patch.getAbsolutePath(), "-silent", "-oh",
                               dbHome.getAbsolutePath(), "-invPtrLoc", h.invPtrLoc.getAbsolutePath()).exitCode);
        // The combo holds a copy of 630001 and a bundle.xml that names it as an entity.
        File combo = new File(h.root, "patches/combo");
        TestHome.copy(patch.toPath(), new File(combo, "630001").toPath());
        Files.write(new File(combo, "bundle.xml").toPath(), "<bundle><entity location=\"630001\"/></bundle>\n"
                    .getBytes(StandardCharsets.UTF_8));
        TestHome.openUp(h.root.toPath());

        // Verify exits 0 although the CRS home lacks the patch, since the patch is checked in the
        // database home that srvctl reports.
        TestHome.Run r = h.opatch("lspatches", combo.getAbsolutePath(), "-verify");
        assertEquals(r.toString(), 0, r.exitCode);
    }
}
