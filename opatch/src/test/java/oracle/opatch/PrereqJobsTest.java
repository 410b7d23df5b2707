/*
 * Runs the command-line "opatch prereq <check>" against homes built by TestHome, and runs the
 * installer rules engine on the OPatchChecks methods. Each test makes patches with h.patch and
 * edits their inventory.xml or actions.xml text so that one check trips. It may apply some patches
 * with "opatch apply" first, then runs checks through prereq. passed and failed require exit code
 * 0 plus the check's passed or failed line, so a check that runs and fails still ends normally. A
 * check that cannot run at all is asserted on its exit code directly. engine starts EngineMain in
 * a child JVM, which turns the rule's status into an exit code.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrResult;
import oracle.sysman.oip.oipc.oipcr.OipcrRulesEngine;

import org.junit.Test;

/**
 * "opatch prereq <Check>" (groups 11 to 15 of the jobs list) and the installer-engine entry points
 * of OPatchChecks.
 */
public class PrereqJobsTest {

    /**
     * Every name in the help text must be a valid prereq option. Then one patch touching
     * lib/hello.txt is applied, and three unapplied patches either repeat that file or share
     * lib/fresh.txt with each other, to drive each conflict check.
     */
    @Test
    public void conflictChecksFindClashesWithTheHomeAndAmongPatches() throws Exception {
        // helpCheckNames itself asserts exactly 30 names, so adding or dropping a check in the
        // help text fails here before the loop runs.
        for (String check : helpCheckNames())
            assertTrue(check, PrereqSession.isPrereqOptionValid(check));

        TestHome h = new TestHome();
        File applied = h.patch("910001", "oracle.rdbms", "lib/hello.txt");
        // Only 910001 is installed; every later conflict against the home is measured against it
        // through the inventory.
        assertEquals(0, h.opatch("apply", applied.getPath(), "-silent").exitCode);
        File fresh = h.patch("910002", "oracle.rdbms", "lib/fresh.txt");
        File clash = h.patch("910003", "oracle.rdbms", "lib/hello.txt");
        File clashFresh = h.patch("910004", "oracle.rdbms", "lib/fresh.txt");

        passed(h, "CheckConflictAgainstOH", "-ph", fresh.getPath());
        // a patch that touches a file of an applied patch conflicts with it, read from the inventory
        String out = failed(h, "CheckConflictAgainstOH", "-ph", clash.getPath());
        assertTrue(out, out.contains("Conflict with 910001") && out.contains("lib/hello.txt"));
        // The combined run fails because 910003 clashes, yet it still names 910002 as applicable
        // on its own.
        out = failed(h, "CheckConflictAgainstOHWithDetail", "-ph", fresh.getPath() + "," + clash.getPath());
        assertTrue(out, out.contains("can be applied now: 910002"));
        out = failed(h, "CheckConflictAmongPatches", "-ph", fresh.getPath() + "," + clashFresh.getPath());
        // Both orders are accepted because this test does not fix the order in which the check
        // lists the pair.
        assertTrue(out, out.contains("need to be merged: 910002, 910004") || out.contains("need to be merged: 910004, 910002"));
        // the check's own (printing) method runs, not the same-named one that only returns the matrix
        out = failed(h, "CheckConflictAmongPatchesWithDetail", "-phBaseDir", new File(h.root, "patches").getPath());
        assertTrue(out, out.contains("Conflict with 910004"));
        // Handing the already applied patch back as -ph gives the identical-patch failure rather
        // than a file conflict.
        out = failed(h, "CheckForIdenticalPatchInOracleHome", "-ph", applied.getPath());
        assertTrue(out, out.contains("already installed in the Oracle Home: 910001"));

        // Unlike failed, this expects exit code 2, so the check does not reach a pass or fail
        // verdict on this home. The message names the snowball model, which this home lacks
        // (snowballHomeTakesSnowballPatches switches it).
        TestHome.Run run = prereq(h, "CheckOneoffSuperset", "-ph", fresh.getPath());
        assertEquals(run.toString(), 2, run.exitCode);
        assertTrue(run.output, run.output.contains("does not support \"snowball\""));
        // Only a nonzero exit is asserted for an unknown check name, not a particular code.
        run = prereq(h, "CheckNoSuchThing");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Unrecognized prereq check"));
    }

    /**
     * Each patch differs from a plain one in a single edit, so that each applicability check fails
     * on exactly the patch built for it.
     */
    @Test
    public void applicabilityChecksCompareThePatchWithTheHome() throws Exception {
        TestHome h = new TestHome();
        File fresh = h.patch("920001", "oracle.rdbms", "lib/fresh.txt");
        File foreign = h.patch("920002", "oracle.notinhome", "lib/foreign.txt");
        File platform = h.patch("920003", "oracle.rdbms", "lib/p.txt");
        // Swaps the two platform entries of the generated inventory.xml for a single other
        // platform, so 920003 is not built for this machine.
        TestHome.edit(inventory(platform), "<platform name=\"Linux x86-64\" id=\"226\"/><platform name=\"Linux ARM 64-bit\" id=\"541\"/>",
             "<platform name=\"HP-UX Itanium\" id=\"197\"/>");
        // addToInventory places each extra element right after the <executables/> marker of the
        // patch's inventory.xml.
        File newer = addToInventory(h.patch("920004", "oracle.rdbms", "lib/n.txt"),
            "<minimum_opatch_version>99.0.0.0.0</minimum_opatch_version>");
        File snowball = addToInventory(h.patch("920005", "oracle.rdbms", "lib/s.txt"),
            "<patching_model>snowball</patching_model>");
        File psu = addToInventory(h.patch("920006", "oracle.rdbms", "lib/u.txt"),
            "<update_components><update internal_name=\"oracle.rdbms\" from_version=\"19.0.0.0.0\" "
            + "to_version=\"19.3.0.0.0\"/></update_components>");
        File product = addToInventory(h.patch("920007", "oracle.rdbms", "lib/e.txt"),
            "<applicable_product>em</applicable_product>");
        File noOp = h.patch("920008", "oracle.notinhome", "lib/o.txt");
        // Flipping opt_req from R to O in both metadata files makes 920008's one component, which
        // the home lacks, optional.
        TestHome.edit(inventory(noOp), "opt_req=\"R\"", "opt_req=\"O\"");
        TestHome.edit(actions(noOp), "opt_req=\"R\"", "opt_req=\"O\"");

        passed(h, "CheckApplicable", "-ph", fresh.getPath());
        String out = failed(h, "CheckComponents", "-ph", foreign.getPath());
        assertTrue(out, out.contains("need components that are not installed"));
        out = failed(h, "CheckPatchApplicableOnCurrentPlatform", "-ph", fresh.getPath() + "," + platform.getPath());
        // The plain patch 920001 is in the same -ph list but must not be reported; only the
        // platform-edited 920003 is.
        assertTrue(out, out.contains("Patch ( 920003 ) is not applicable") && !out.contains("920001"));
        out = failed(h, "CheckMinimumOPatchVersion", "-ph", newer.getPath());
        assertTrue(out, out.contains("Patch 920004 requires OPatch version 99.0.0.0.0"));
        failed(h, "CheckPatchingModel", "-ph", snowball.getPath());
        passed(h, "CheckPatchsetUpdateCompatible", "-ph", fresh.getPath());
        out = failed(h, "CheckPatchsetUpdateComponents", "-ph", psu.getPath());
        assertTrue(out, out.contains("The Patch Set Update(s) are \" 920006"));
        failed(h, "CheckApplicableProduct", "-ph", product.getPath());
        // Runs with no patch argument at all and still passes.
        passed(h, "CheckFusionAppsCompatible");
        // a patch whose only component is optional and absent is a no-op; a missing required one is not
        out = failed(h, "CheckForNoOpPatches", "-ph", noOp.getPath() + "," + foreign.getPath());
        assertTrue(out, out.contains("920008") && !out.contains("920002"));
    }

    @Test
    public void snowballHomeTakesSnowballPatches() throws Exception {
        TestHome h = new TestHome();
        // Installs one-off 925000, then switches the home's patching model from oneoff to snowball
        // in oraclehomeproperties.xml. The result is a snowball home that already holds a one-off.
        assertEquals(0, h.opatch("apply", h.patch("925000", "oracle.rdbms", "lib/s.txt").getPath(), "-silent").exitCode);
        TestHome.edit(new File(h.home, "inventory/ContentsXML/oraclehomeproperties.xml"), "VAL=\"oneoff\"", "VAL=\"snowball\"");
        StringBuffer patches = new StringBuffer();
        for (String id : new String[] { "925001", "925002" }) {
            // a snowball patch that also fixes the bug of the installed one-off
            File p = addToInventory(h.patch(id, "oracle.rdbms", "lib/" + id + ".txt"),
                "<patch_type>snowball</patch_type><patching_model>snowball</patching_model>");
            // Listing 925000 under base_bugs makes each snowball patch cover the installed
            // one-off's bug, which CheckOneoffSuperset requires.
            TestHome.edit(inventory(p), "</base_bugs>", "<bug number=\"925000\" description=\"fix for 925000\"/></base_bugs>");
            // Builds a comma-separated -ph list, with a comma before every path but the first.
            patches.append(patches.length() > 0 ? "," : "").append(p.getPath());
        }

        passed(h, "CheckPatchingModel", "-ph", patches.toString());
        passed(h, "CheckOneoffSuperset", "-ph", patches.toString());
    }

    @Test
    public void metadataAndDependencyChecksReadThePatchAndTheInstalledPatches() throws Exception {
        TestHome h = new TestHome();
        File base = h.patch("930001", "oracle.rdbms", "lib/base.txt");
        assertEquals(0, h.opatch("apply", base.getPath(), "-silent").exitCode);
        File fresh = h.patch("930002", "oracle.rdbms", "lib/fresh.txt");
        // 930003 requires the applied 930001, while 930004 requires 123456, which is never
        // installed.
        File dependent = addToInventory(h.patch("930003", "oracle.rdbms", "lib/dep.txt"),
            "<prereq_oneoffs><oneoff_id>930001</oneoff_id></prereq_oneoffs>");
        File orphan = addToInventory(h.patch("930004", "oracle.rdbms", "lib/orphan.txt"),
            "<prereq_oneoffs><oneoff_id>123456</oneoff_id></prereq_oneoffs>");

        passed(h, "CheckPatchShipHome", "-ph", fresh.getPath());
        // The home directory is not a patch, so it has no etc/config/inventory.xml and the
        // ship-home check fails.
        String out = failed(h, "CheckPatchShipHome", "-ph", h.home.getPath());
        assertTrue(out, out.contains("inventory.xml does not exists"));
        passed(h, "CheckForInputValues", "-ph", fresh.getPath());
        passed(h, "CheckIfRequiredDeleteActionExist", "-ph", fresh.getPath());
        passed(h, "CheckInstalledOneOffs", "-id", "930001");
        // 930002 exists as a patch directory but was never applied, so the -id check lists it as
        // not installed.
        out = failed(h, "CheckInstalledOneOffs", "-id", "930002");
        assertTrue(out, out.contains("Patches not installed are:\n[930002]"));
        passed(h, "CheckRollbackable", "-id", "930001");
        // A patch that is not installed, given by location, is not rollbackable.
        failed(h, "CheckRollbackable", "-ph", fresh.getPath());

        passed(h, "CheckPatchApplyDependents", "-ph", dependent.getPath());
        out = failed(h, "CheckPatchApplyDependents", "-ph", orphan.getPath());
        assertTrue(out, out.contains("requires prerequisite patch(es) [ 123456 ]"));
        // Once 930003 is applied, 930001 has a dependent. Rolling it back alone fails, but naming
        // 930003 in the same list passes.
        assertEquals(0, h.opatch("apply", dependent.getPath(), "-silent").exitCode);
        out = failed(h, "CheckPatchRollbackDependents", "-id", "930001");
        assertTrue(out, out.contains("until you have rolled back dependent patch(es) \"930003\""));
        passed(h, "CheckPatchRollbackDependents", "-id", "930003,930001");
    }

    @Test
    public void homeAndEnvironmentChecksLookAtTheMachine() throws Exception {
        TestHome h = new TestHome();
        File fresh = h.patch("940001", "oracle.rdbms", "lib/fresh.txt");
        File make = h.patch("940002", "oracle.rdbms", "lib/m.txt");
        // Inserts a make action before the first copy action, so the patch needs a make command at
        // apply time.
        TestHome.edit(actions(make), "    <copy",
             "    <make change_dir=\"%ORACLE_HOME%/rdbms/lib\" make_file=\"ins_rdbms.mk\" make_target=\"ioracle\"/>\n    <copy");
        File busy = h.patch("940003", "oracle.rdbms", "lib/b.txt");
        // Declares bin/busy as an executable of patch 940003.
        TestHome.edit(inventory(busy), "<executables/>", "<executables><executable path=\"bin/busy\"/></executables>");
        File props = new File(h.root, "opatch.properties");
        // This property file points make at a path that does not exist, for the second
        // CheckSystemCommandAvailable run.
        Files.write(props.toPath(), "make=/nonexistent/make\n".getBytes(StandardCharsets.UTF_8));
        File exe = new File(h.home, "bin/busy");
        exe.getParentFile().mkdirs();
        // bin/busy is a copy of the system sleep binary, so running it puts a process of a home
        // executable on the machine.
        Files.copy(new File("/bin/sleep").toPath(), exe.toPath());
        TestHome.openUp(h.root.toPath());
        // Execute permission goes to all users, since under root the process below is started as
        // uid 65534.
        exe.setExecutable(true, false);

        passed(h, "CheckCentralInventoryLocation");
        passed(h, "CheckSystemSpace", "-ph", fresh.getPath());
        String out = failed(h, "CheckRequiredLibs");
        assertTrue(out, out.contains("oui/jlib directory does not exists"));
        passed(h, "CheckSystemCommandAvailable", "-ph", make.getPath());
        out = failed(h, "CheckSystemCommandAvailable", "-ph", make.getPath(), "-property_file", props.getPath());
        assertTrue(out, out.contains("Missing command :/nonexistent/make"));

        // With nothing running yet, the active-executables check passes.
        passed(h, "CheckActiveFilesAndExecutables", "-ph", busy.getPath());
        List<String> cmd = new ArrayList<String>();
        if (TestHome.ROOT)
            cmd.addAll(Arrays.asList("setpriv", "--reuid=65534", "--regid=65534", "--clear-groups", "--"));
        cmd.addAll(Arrays.asList(exe.getPath(), "60"));
        Process running = new ProcessBuilder(cmd).start();
        try {
            // Gives the started process a moment to come up before the check looks for it.
            Thread.sleep(300);
            out = failed(h, "CheckActiveFilesAndExecutables", "-ph", busy.getPath());
            assertTrue(out, out.contains("Following executables are active :\n" + exe.getPath()));
        } finally {
            running.destroy();
            running.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void clusterAndDatabaseChecksStopAtTheMissingHost() throws Exception {
        TestHome h = new TestHome();
        File fresh = h.patch("950001", "oracle.rdbms", "lib/fresh.txt");

        // Without a connect string the check cannot run and exits 2 instead of failing normally.
        TestHome.Run run = prereq(h, "CheckDBInstanceUp");
        assertEquals(run.toString(), 2, run.exitCode);
        assertTrue(run.output, run.output.contains("Database SIDs are not provided"));
        // "orcl::" supplies the SID orcl; the check stops because this home has no bin/sqlplus.
        run = prereq(h, "CheckDBInstanceUp", "-connectString", "orcl::");
        assertEquals(run.toString(), 2, run.exitCode);
        assertTrue(run.output, run.output.contains("DB Instance \"orcl\" : SQL*Plus is not found at "
                                                   + new File(h.home, "bin/sqlplus")));
        passed(h, "CheckRollbackSid", "-ph", fresh.getPath(), "-sid", "orcl");
        // With no cluster in the home, the check passes with a not-RAC message.
        String out = passed(h, "CheckRACNodeList");
        assertTrue(out, out.contains("Not a RAC setup."));
    }

    @Test
    public void installerRulesEngineRunsTheChecks() throws Exception {
        TestHome h = new TestHome();
        // A fresh home has no oui/jlib, so the rule reports FAILED, which EngineMain maps to exit
        // code 1.
        TestHome.Run run = engine(h, "checkRequiredLibs", "ORACLE_HOME=" + h.home);
        assertEquals(run.toString(), 1, run.exitCode);
        assertTrue(run.output, run.output.startsWith("FAILED") && run.output.contains("oui/jlib directory does not exists"));

        File jlib = new File(h.home, "oui/jlib");
        jlib.mkdirs();
        // Empty files are created under the four jar names; this test expects their presence alone
        // to make the rule pass.
        for (String jar : new String[] { "OraInstaller.jar", "srvm.jar", "share.jar", "xmlparserv2.jar" })
            new File(jlib, jar).createNewFile();
        TestHome.openUp(h.root.toPath());
        run = engine(h, "checkRequiredLibs", "ORACLE_HOME=" + h.home);
        assertEquals(run.toString(), 0, run.exitCode);

        // A home that does not exist yields a status other than PASSED or FAILED, hence exit code
        // 2 and printed output that starts with NOT_EXECUTED.
        run = engine(h, "checkOracleHome", "ORACLE_HOME=" + new File(h.root, "nohome"));
        assertEquals(run.toString(), 2, run.exitCode);
        assertTrue(run.output, run.output.startsWith("NOT_EXECUTED"));
    }

    /**
     * Builds "prereq <check> args..." and runs opatch on the test home, returning its exit code
     * and output.
     */
    private static TestHome.Run prereq(TestHome h, String check, String... args) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList("prereq", check));
        all.addAll(Arrays.asList(args));
        return h.opatch(all.toArray(new String[0]));
    }

    /** Runs the check, which must pass; returns the output. */
    private static String passed(TestHome h, String check, String... args) throws Exception {
        TestHome.Run run = prereq(h, check, args);
        assertEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Prereq \"" + check + "\" passed."));
        return run.output;
    }

    /** Runs the check, which must run and fail; returns the output. */
    private static String failed(TestHome h, String check, String... args) throws Exception {
        TestHome.Run run = prereq(h, check, args);
        // The exit code must be 0 here too: a check that runs and fails completes normally, unlike
        // one that cannot run, which exits 2.
        assertEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Prereq \"" + check + "\" failed."));
        return run.output;
    }

    /**
     * Passes the checks class, the rule method and NAME=value pairs to EngineMain, run in a child
     * JVM through h.java.
     */
    private static TestHome.Run engine(TestHome h, String method, String... vars) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList("oracle.opatch.opatchprereq.OPatchChecks", method));
        all.addAll(Arrays.asList(vars));
        return h.java(EngineMain.class.getName(), all.toArray(new String[0]));
    }

    /**
     * Runs a rule through the installer's rules engine: {@code <class> <method> [NAME=value ...]}.
     * The exit code is 0 when the rule passed, 1 when it failed and 2 when it was not executed.
     */
    public static class EngineMain {
        public static void main(String[] args) throws Exception {
            OipcrRulesEngine engine = new OipcrRulesEngine();
            // Arguments from index 2 on must each hold '='. They split at the first one, so
            // "ORACLE_HOME=/a=b" sets ORACLE_HOME to "/a=b".
            for (int i = 2; i < args.length; i++) {
                int eq = args[i].indexOf('=');
                engine.setVariable(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
            OipcrIResult result = engine.executeRule(args[0], args[1], null);
            System.out.println(result);
            // Any result that is not an OipcrResult counts as not executed.
            String status = (result instanceof OipcrResult) ? ((OipcrResult) result).getStatus() : "NOT_EXECUTED";
            // PASSED gives 0, FAILED gives 1, and any other status gives 2.
            System.exit(status.equals("PASSED") ? 0 : status.equals("FAILED") ? 1 : 2);
        }
    }

    /** The check names that the prereq help text lists. */
    private static List<String> helpCheckNames() throws Exception {
        List<String> names = new ArrayList<String>();
        BufferedReader br = new BufferedReader(new InputStreamReader(
            PrereqSession.class.getResourceAsStream("opatchprereq/prereq_help.txt"), StandardCharsets.UTF_8));
        boolean inList = false;
        // A line starting with "check :=" opens the list and its remainder is the first name. Each
        // following non-blank line is a name, and a blank line closes the list. For example,
        // "check := CheckA", "CheckB" and "" give [CheckA, CheckB].
        for (String line; (line = br.readLine()) != null;) {
            String t = line.trim();
            if (t.startsWith("check :=")) {
                inList = true;
                t = t.substring("check :=".length()).trim();
            } else if (t.isEmpty()) {
                inList = false;
            }
            if (inList)
                names.add(t);
        }
        br.close();
        // The list must hold exactly 30 names.
        assertEquals(names.toString(), 30, names.size());
        return names;
    }

    private static File inventory(File patch) {
        return new File(patch, "etc/config/inventory.xml");
    }

    private static File actions(File patch) {
        return new File(patch, "etc/config/actions.xml");
    }

    /** Adds elements to the patch's inventory.xml; returns the patch. */
    private static File addToInventory(File patch, String xml) throws Exception {
        // The marker is kept and the new elements follow on an indented line, so the patch's
        // inventory.xml must contain <executables/> for the edit to land.
        TestHome.edit(inventory(patch), "<executables/>", "<executables/>\n  " + xml);
        return patch;
    }
}
