/*
 * Runs each "opatch util" sub-command end to end. Every test builds its own TestHome, writes the
 * files the command will read (patch storage, make steps, inventory edits, shell scripts), runs
 * opatch through the home, and checks the exit code, the printed output and the files left on
 * disk. The private helpers at the bottom build the fixtures. write creates a file along with its
 * missing parent directories, and script wraps it as an executable shell script. makeClusterHome
 * adds a node list to the inventories, onlinePatch moves a patch into an online/ part with a
 * hotpatch action, and sqlplus logs each statement it receives, tagged with its SID. The tests
 * share no state.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The "opatch util" sub-commands (jobs 16 to 24), on a single home without cluster, database or
 * middleware domain.
 */
public class UtilJobsTest {

    /**
     * Path of the home's component inventory, relative to the home; it is read with h.read and
     * also reused as the path under a session's backup directory.
     */
    private static final String COMPS = "inventory/ContentsXML/comps.xml";

    @Test
    public void backupMaintenanceClearsCacheCleansStorageAndRestoresTheHome() throws Exception {
        // Each test starts from a fresh home, so files written by one test never reach another.
        TestHome h = new TestHome();
        write(h.home, "lib/hello.txt", "original\n");
        // Taken before the apply so the restoreoh step can later be given the inventory as it was
        // before patch 900001.
        String compsBefore = h.read(COMPS);
        File patch = h.patch("900001", "oracle.rdbms", "lib/hello.txt");
        TestHome.Run apply = h.opatch("apply", patch.getAbsolutePath(), "-silent");
        assertEquals(apply.toString(), 0, apply.exitCode);
        // The later checks on original_patch only hold if the apply created its storage under
        // exactly this directory name.
        File storage = new File(h.home, ".patch_storage/900001_Jan_10_2024_10_00_00");

        // clearcache: the cached prereq results go, the patch's inventory entry stays
        write(h.home, "inventory/oneoffs/fv_oh.txt", "x");
        // Both files sit next to the applied patch's inventory entry; clearcache must delete them
        // and leave the 900001 entry in place.
        write(h.home, "inventory/oneoffs/phaseone_status_CLI", "x");
        TestHome.Run clear = h.opatch("util", "clearcache");
        assertEquals(clear.toString(), 0, clear.exitCode);
        assertFalse(new File(h.home, "inventory/oneoffs/fv_oh.txt").exists());
        assertFalse(new File(h.home, "inventory/oneoffs/phaseone_status_CLI").exists());
        assertTrue(new File(h.home, "inventory/oneoffs/900001/etc/config/inventory.xml").isFile());

        // cleanup: restore data of the installed patch and storage of patches no longer
        // installed go; what a rollback needs stays
        write(storage, "scratch/tmp.txt", "x");
        // scratch and restore.sh count as restore data of the installed patch, so cleanup removes
        // them.
        write(storage, "restore.sh", "x");
        // A storage directory for patch 111, which is never applied, so cleanup treats it as
        // storage of a patch that is no longer installed and removes all of it.
        write(h.home, ".patch_storage/111_Jan_01_2020_10_00_00/files/lib/old.txt", "x");
        TestHome.Run cleanup = h.opatch("util", "cleanup", "-silent");
        assertEquals(cleanup.toString(), 0, cleanup.exitCode);
        assertTrue(cleanup.output, cleanup.output.contains("Backup area of the Oracle Home cleaned."));
        assertFalse(new File(storage, "scratch").exists());
        assertFalse(new File(storage, "restore.sh").exists());
        assertFalse(new File(h.home, ".patch_storage/111_Jan_01_2020_10_00_00").exists());
        // original_patch is what a rollback of 900001 reads, so cleanup must keep it.
        assertTrue(new File(storage, "original_patch/etc/config/actions.xml").isFile());

        // restoreoh: the home and its inventory come back from the backup an interrupted apply
        // leaves behind
        File session = new File(h.home, ".patch_storage/" + sessionId(h));
        write(session, "backup/lib/hello.txt", "original\n");
        // The backup inventory is the copy taken before the apply, so restoring it removes 900001
        // from comps.xml, as checked at the end of the test.
        write(session, "backup/" + COMPS, compsBefore);
        TestHome.Run restore = h.opatch("util", "restoreoh", "-ph", patch.getAbsolutePath());
        assertEquals(restore.toString(), 0, restore.exitCode);
        assertEquals("original\n", h.read("lib/hello.txt"));
        assertFalse(h.read(COMPS), h.read(COMPS).contains("900001"));
    }

    @Test
    public void makeCommandAndPostScriptRunLocally() throws Exception {
        TestHome h = new TestHome();
        File patch = h.patch("900002", "oracle.rdbms", "lib/hello.txt");
        // The recipe writes made.out into the working directory. The check that follows expects it
        // in lib, so runlocalmake must run make from the home's lib directory.
        h.addMake(patch, "ins_t.mk", "ioracle:\n\techo built > made.out\n");
        // The post script writes the arguments it receives into post.out under the test root, so
        // the runpostscript check can compare them exactly.
        script(patch, "custom/scripts/post", "echo \"$*\" > " + new File(h.root, "post.out") + "\n");

        TestHome.Run make = h.opatch("util", "runlocalmake", "-ph", patch.getAbsolutePath());
        assertEquals(make.toString(), 0, make.exitCode);
        assertEquals("built\n", h.read("lib/made.out"));

        // with -ps, the make steps kept in the patch storage of an applied patch
        write(h.home, "lib/ins_s.mk", "ioracle:\n\techo \"built in $(ORACLE_HOME)\" > made.out\n");
        // Each make.txt line is "cd dir;make ...". The check after the run expects $(ORACLE_HOME)
        // inside the recipe to expand to the real home path, so ORACLE_HOME must reach make with
        // that value.
        write(h.home, ".patch_storage/900002_Jan_10_2024_10_00_00/make.txt",
              "cd $ORACLE_HOME/lib;make -f ins_s.mk ioracle ORACLE_HOME=$ORACLE_HOME\n");
        make = h.opatch("util", "runlocalmake", "-ps", "900002_Jan_10_2024_10_00_00");
        assertEquals(make.toString(), 0, make.exitCode);
        assertEquals("built in " + h.home + "\n", h.read("lib/made.out"));

        File touched = new File(h.root, "touched.txt");
        // -cmd and -cmd_end enclose the command together with its arguments; here that is touch
        // plus one file path.
        TestHome.Run any = h.opatch("util", "runanycommand", "-cmd", "touch", touched.getPath(), "-cmd_end");
        assertEquals(any.toString(), 0, any.exitCode);
        assertTrue(any.output, touched.isFile());

        TestHome.Run post = h.opatch("util", "runpostscript", "-ph", patch.getAbsolutePath());
        assertEquals(post.toString(), 0, post.exitCode);
        assertEquals("-deploy 900002\n", TestHome.read(new File(h.root, "post.out")));

        // Rewriting the same post script to exit with 3 checks that a failing script gives a
        // non-zero exit and that its code appears in the message.
        script(patch, "custom/scripts/post", "exit 3\n");
        post = h.opatch("util", "runpostscript", "-ph", patch.getAbsolutePath());
        assertNotEquals(post.toString(), 0, post.exitCode);
        assertTrue(post.output, post.output.contains("The POST script returned error code 3."));
    }

    @Test
    public void localMakeFromPatchStorageKeepsWhatFollowsTheOracleHomeInTheCommand() throws Exception {
        TestHome h = new TestHome();
        // The first line names the home through $ORACLE_HOME and the second spells out the literal
        // home path. Both files must appear, so the text after the home path is kept in either
        // form.
        write(h.home, ".patch_storage/900010_Jan_10_2024_10_00_00/make.txt",
              "cd $ORACLE_HOME/inventory;touch $ORACLE_HOME/made\n"
              + "cd " + h.home + "/inventory;touch " + h.home + "/made2\n");
        TestHome.Run make = h.opatch("util", "runlocalmake", "-ps", "900010_Jan_10_2024_10_00_00");
        assertEquals(make.toString(), 0, make.exitCode);
        assertTrue(new File(h.home, "made").isFile());
        assertTrue(new File(h.home, "made2").isFile());
    }

    @Test
    public void listedFilesStayLocalOnASingleHomeAndFailOnAnUnreachableNode() throws Exception {
        TestHome h = new TestHome();
        write(h.home, "lib/hello.txt", "x");
        // The comment line and the blank line must be skipped, leaving lib/hello.txt as the only
        // entry.
        File listing = write(h.root, "files.txt", "lib/hello.txt\n# comment\n\n");
        // The first entry is absolute through $ORACLE_HOME and exists. The second is relative and
        // missing, which yields the count of 1 checked below.
        File missing = write(h.root, "missing.txt", "$ORACLE_HOME/lib/hello.txt\nlib/none.txt\n");

        TestHome.Run copy = h.opatch("util", "copylistedfiles", "-fp", listing.getPath());
        assertEquals(copy.toString(), 0, copy.exitCode);
        // The home has no node list yet, so the copy finds no remote node and still succeeds.
        assertTrue(copy.output, copy.output.contains("This Oracle Home has no remote node to copy files to."));

        TestHome.Run test = h.opatch("util", "copylistedfilestest", "-fp", missing.getPath());
        assertNotEquals(test.toString(), 0, test.exitCode);
        assertTrue(test.output, test.output.contains(new File(h.home, "lib/none.txt") + "   (does not exist)"));
        assertTrue(test.output, test.output.contains("1 listed file entrie(s) do not exist."));

        // The .invalid domain never resolves, so any copy to node2.invalid has to fail.
        makeClusterHome(h, "localhost", "node2.invalid");
        copy = h.opatch("util", "copylistedfiles", "-fp", listing.getPath(), "-all_nodes");
        assertNotEquals(copy.toString(), 0, copy.exitCode);
        // The failure message names the absolute path of the file and the node it could not reach.
        assertTrue(copy.output, copy.output.contains(new File(h.home, "lib/hello.txt") + " to node node2.invalid"));
    }

    @Test
    public void updateRemoteNodesRunsTheMakeStepsOnEachRemoteNode() throws Exception {
        TestHome h = new TestHome();
        // The local node is this machine's host name. "localhost" counts as a remote node, so its
        // steps really run on this machine, next to the unreachable node2.invalid.
        makeClusterHome(h, InetAddress.getLocalHost().getHostName(), "localhost", "node2.invalid");
        write(h.home, "lib/ins_s.mk", "one:\n\techo one > one.out\ntwo:\n\techo two > two.out\n");
        // Both steps share this prefix, which changes into lib and then calls make with a
        // different target each time.
        String cd = "cd $ORACLE_HOME/lib;make -f ins_s.mk ";
        write(h.home, ".patch_storage/900009_Jan_10_2024_10_00_00/make.txt", cd + "one\n" + cd + "two\n");

        // this machine is also the remote node "localhost": both steps run there as they are
        // written; the unreachable node is named with the step
        TestHome.Run update = h.opatch("util", "updateremotenodes", "-ps", "900009_Jan_10_2024_10_00_00", "-all_nodes");
        // The command exits non-zero because of node2.invalid, yet the steps for "localhost" must
        // already have run.
        assertNotEquals(update.toString(), 0, update.exitCode);
        assertEquals("one\n", h.read("lib/one.out"));
        assertEquals("two\n", h.read("lib/two.out"));
        // The message quotes the step with $ORACLE_HOME replaced by the real path, then the node
        // name. It is matched exactly as printed.
        assertTrue(update.output, update.output.contains("\"cd " + h.home + "/lib;make -f ins_s.mk one\"on node \"node2.invalid\""));
    }

    @Test
    public void clusterInfoOfAHomeWithoutCluster() throws Exception {
        TestHome h = new TestHome();
        File patch = h.patch("900005", "oracle.rdbms", "lib/hello.txt");

        TestHome.Run nodes = h.opatch("lsnodes");
        assertEquals(nodes.toString(), 0, nodes.exitCode);
        // A home without a node list is reported as a non-cluster home, and the command still
        // exits with 0.
        assertTrue(nodes.output, nodes.output.contains("is not a cluster home; it has no node list."));

        TestHome.Run space = h.opatch("util", "isspaceavailable", "-ph", patch.getAbsolutePath());
        assertEquals(space.toString(), 0, space.exitCode);
        assertTrue(space.output, space.output.contains("There is enough space for patch 900005."));

        TestHome.Run rac = h.opatch("util", "lsinvrac");
        assertEquals(rac.toString(), 0, rac.exitCode);
        // Without a node list the RAC inventory reports the NO_RAC type.
        assertTrue(rac.output, rac.output.contains("[Rac: [RacType: typeDesc= NO_RAC"));

        // a Grid home whose clusterware was never configured
        write(h.home, "bin/crsctl.bin", "");
        // crsctl.bin, crsctl and crs/install make the home look like a Grid home. Because no
        // clusterware configuration exists, getpatchlevel reports it as non-configured.
        write(h.home, "bin/crsctl", "");
        new File(h.home, "crs/install").mkdirs();
        TestHome.Run level = h.opatch("util", "getpatchlevel");
        assertEquals(level.toString(), 0, level.exitCode);
        assertTrue(level.output, level.output.contains("is a non-configured Grid Home."));
    }

    @Test
    public void inspectionOfPatchesAndInventory() throws Exception {
        TestHome h = new TestHome();
        File applied = h.patch("900001", "oracle.rdbms", "lib/hello.txt");
        File other = h.patch("900003", "oracle.rdbms", "lib/other.txt");
        // oracle.foo is not installed in the home, so checkcomponents must fail on this patch.
        File foreign = h.patch("900006", "oracle.foo", "lib/foo.txt");
        File inv = new File(other, "etc/config/inventory.xml");
        // Adds a minimum OPatch version of 13.1.0.0.0 to patch 900003 by inserting it just before
        // patch_description. Compared with the 12.2.0.1.0 given later, the check answers false.
        write(inv, "", TestHome.read(inv).replace("<patch_description>",
            "<minimum_opatch_version>13.1.0.0.0</minimum_opatch_version>\n  <patch_description>"));
        // Plain text rather than XML, so the parser fails at the very first character.
        File bad = write(h.root, "bad.xml", "not xml\n");
        TestHome.Run apply = h.opatch("apply", applied.getAbsolutePath(), "-silent");
        assertEquals(apply.toString(), 0, apply.exitCode);

        TestHome.Run files = h.opatch("util", "lsinvfiles");
        assertEquals(files.toString(), 0, files.exitCode);
        // Each applied patch is listed with its file name followed by the path relative to the
        // home.
        assertTrue(files.output, files.output.contains("Patch 900001:\n  hello.txt   (ORACLE_HOME/lib/hello.txt)"));

        TestHome.Run verify = h.opatch("util", "verify", "-ph", applied.getAbsolutePath());
        assertEquals(verify.toString(), 0, verify.exitCode);
        assertTrue(verify.output, verify.output.contains("Patch has been verified successfully."));
        // 900003 was never applied, so verifying it fails because it is not registered in the
        // inventory.
        verify = h.opatch("util", "verify", "-ph", other.getAbsolutePath());
        assertNotEquals(verify.toString(), 0, verify.exitCode);
        assertTrue(verify.output, verify.output.contains("Patch ID 900003 is NOT registered in Oracle Home inventory."));

        TestHome.Run rollback = h.opatch("util", "getautorollback", "-ph", other.getAbsolutePath());
        assertEquals(rollback.toString(), 0, rollback.exitCode);
        assertTrue(rollback.output, rollback.output.contains("There are no patches that need to be auto-rollback"));

        // The ids are comma-separated. 900001 was applied and 123 never was, so each ends up in a
        // different list.
        TestHome.Run installed = h.opatch("util", "checkinstalledoneoffs", "-id", "900001,123");
        assertEquals(installed.toString(), 0, installed.exitCode);
        assertTrue(installed.output, installed.output.contains("installed: [900001]\n  not installed: [123]"));

        TestHome.Run min = h.opatch("util", "checkminimumopatchversion", "-ph", other.getAbsolutePath(),
                                    "-version", "12.2.0.1.0");
        assertEquals(min.toString(), 0, min.exitCode);
        assertTrue(min.output, min.output.contains("Is patch compatible with the given user input version? : false"));

        TestHome.Run comps = h.opatch("util", "checkcomponents", "-ph", foreign.getAbsolutePath());
        assertNotEquals(comps.toString(), 0, comps.exitCode);
        assertTrue(comps.output, comps.output.contains("Some components the patch(es) need are not installed"));

        TestHome.Run xml = h.opatch("util", "loadxml", "-xmlinput", bad.getPath());
        assertNotEquals(xml.toString(), 0, xml.exitCode);
        assertTrue(xml.output, xml.output.contains("is not valid: Content is not allowed in prolog."));
        // The parser's own "[Fatal Error]" line must not reach the output; only OPatch's message
        // should appear.
        assertFalse(xml.output, xml.output.contains("[Fatal Error]"));
    }

    @Test
    public void onlinePatchingNeedsADatabaseInstance() throws Exception {
        TestHome h = new TestHome();
        File offline = h.patch("900007", "oracle.rdbms", "lib/hello.txt");
        // Its actions live under online/, so it counts as an online patch, unlike the plain patch
        // created above.
        File online = onlinePatch(h, "950001");

        // -connectString is omitted, so no database SID is known.
        TestHome.Run noSid = h.opatch("util", "enableonlinepatch", "-ph", online.getAbsolutePath());
        assertNotEquals(noSid.toString(), 0, noSid.exitCode);
        assertTrue(noSid.output, noSid.output.contains("Database SIDs are not provided."));

        TestHome.Run noDb = h.opatch("util", "disableonlinepatch", "-ph", online.getAbsolutePath(),
                                     "-connectString", "orcl:sys:pw:");
        assertNotEquals(noDb.toString(), 0, noDb.exitCode);
        assertTrue(noDb.output, noDb.output.contains("DB Instance \"orcl\" : SQL*Plus is not found at "
                                                     + new File(h.home, "bin/sqlplus")));

        TestHome.Run notOnline = h.opatch("util", "checkmemory", "-ph", offline.getAbsolutePath());
        // checkmemory on a patch with no online part fails with exactly this exit code.
        assertEquals(notOnline.toString(), 66, notOnline.exitCode);
        assertTrue(notOnline.output, notOnline.output.contains("It is not a valid online patch:"));
    }

    @Test
    public void onlinePatchEnabledInTwoInstancesIsDisabledInBoth() throws Exception {
        TestHome h = new TestHome();
        // bin/sqlplus must exist before enable runs, since both commands drive each instance
        // through it.
        File log = sqlplus(h);
        File online = onlinePatch(h, "950002");
        // Two databases with the same user and password, so every oradebug step has to appear once
        // per SID in the log.
        String sids = "orcl1:sys:pw:,orcl2:sys:pw:";

        TestHome.Run enable = h.opatch("util", "enableonlinepatch", "-ph", online.getAbsolutePath(), "-connectString", sids);
        assertEquals(enable.toString(), 0, enable.exitCode);
        TestHome.Run disable = h.opatch("util", "disableonlinepatch", "-ph", online.getAbsolutePath(), "-connectString", sids);
        assertEquals(disable.toString(), 0, disable.exitCode);
        String ran = TestHome.read(log);
        // The log prefixes every statement with its SID, so each instance's enable and disable can
        // be checked separately.
        for (String sid : new String[] { "orcl1", "orcl2" }) {
            assertTrue(ran, ran.contains(sid + ": oradebug patch enable "));
            assertTrue(ran, ran.contains(sid + ": oradebug patch disable "));
        }
    }

    @Test
    public void onlinePatchRunOnARemoteNodeTakesThePasswordFromItsEnvironment() throws Exception {
        TestHome h = new TestHome();
        File log = sqlplus(h);
        File online = onlinePatch(h, "950003");
        // The connect string leaves the password empty. The variable named by this prefix plus the
        // SID supplies it, and the log then shows the connect made with that password.
        h.env.put(OPatchEnv.DB_PASSWD_ENV_PREFIX + "orcl1", "pw");

        TestHome.Run enable = h.opatch("util", "enableonlinepatch", "-ph", online.getAbsolutePath(), "-connectString", "orcl1:sys:::");
        assertEquals(enable.toString(), 0, enable.exitCode);
        String ran = TestHome.read(log);
        assertTrue(ran, ran.contains("orcl1: connect sys/pw as sysdba"));
    }

    @Test
    public void sqlOfAPatchRunsInEachDatabase() throws Exception {
        TestHome h = new TestHome();
        File noSql = h.patch("900008", "oracle.rdbms", "lib/hello.txt");
        File sql = h.patch("960001", "oracle.rdbms", "lib/hello.txt");
        // The SQL file that the sql action added below points to through file_name.
        write(sql, "files/sql/p960001.sql", "select 1 from dual;\n");
        File actions = new File(sql, "etc/config/actions.xml");
        // Replaces the copy action with a sql action, which makes 960001 a patch with SQL.
        write(actions, "", TestHome.read(actions).replaceAll("<copy [^>]*/>",
            "<sql name=\"p960001.sql\" path=\"rdbms/admin\" file_name=\"sql/p960001.sql\"/>"));

        // With -runSql and no sqlplus in the home yet, running on orcl fails and the message names
        // the SID.
        TestHome.Run run = h.opatch("util", "applysql", "-ph", sql.getAbsolutePath(), "-runSql",
                                    "-connectString", "orcl:sys:pw:");
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("failed on orcl: SQL*Plus is not found"));

        // 900008 kept its copy action only, so rollbacksql refuses it before any database is
        // involved.
        run = h.opatch("util", "rollbacksql", "-ph", noSql.getAbsolutePath());
        assertNotEquals(run.toString(), 0, run.exitCode);
        assertTrue(run.output, run.output.contains("Patch 900008 has no SQL action."));

        // without -runSql, the patch's apply script runs in each database, then its rollback script
        File log = sqlplus(h);
        // Holds the rollback statement, which can be told apart from the apply script's statement.
        write(sql, "files/sql/r960001.sql", "select 2 from dual;\n");
        // Inserts a rollback-mode sql element ahead of the apply element. applysql must pick only
        // the apply script and rollbacksql only this one.
        write(actions, "", TestHome.read(actions).replace("<sql ",
            "<sql name=\"r960001.sql\" path=\"rdbms/admin\" file_name=\"sql/r960001.sql\" mode=\"rollback\"/>\n    <sql "));
        String sids = "orcl1:sys:pw:,orcl2:sys:pw:";
        run = h.opatch("util", "applysql", "-ph", sql.getAbsolutePath(), "-connectString", sids);
        assertEquals(run.toString(), 0, run.exitCode);
        // Lines for connect, exit and whenever are removed, so only the scripts' statements
        // remain, one per SID in the order the SIDs were given.
        assertEquals("orcl1: select 1 from dual;\norcl2: select 1 from dual;\n", TestHome.read(log).replaceAll(".*: (connect|exit|whenever).*\n", ""));
        // Clears the log so the next check sees only what rollbacksql ran.
        log.delete();
        run = h.opatch("util", "rollbacksql", "-ph", sql.getAbsolutePath(), "-connectString", sids);
        assertEquals(run.toString(), 0, run.exitCode);
        assertEquals("orcl1: select 2 from dual;\norcl2: select 2 from dual;\n", TestHome.read(log).replaceAll(".*: (connect|exit|whenever).*\n", ""));
    }

    @Test
    public void middlewareCommandsNeedAMiddlewareHomeAndADomain() throws Exception {
        TestHome h = new TestHome();
        File mw = new File(h.root, "mw");
        // The domain sits at the path lsdomains lists below, where the output shows a count of 1.
        new File(mw, "user_projects/domains/base_domain").mkdirs();
        TestHome.openUp(mw.toPath());

        // Without -mw_home the home is not treated as middleware, so undeploy is refused.
        TestHome.Run undeploy = h.opatch("util", "undeploy");
        assertNotEquals(undeploy.toString(), 0, undeploy.exitCode);
        assertTrue(undeploy.output, undeploy.output.contains("This command is supported for Fusion Middleware products only."));

        // The home and target are given but no admin server URL, so start stops at that check.
        TestHome.Run start = h.opatch("util", "start", "-targets", "AdminServer", "-target_type", "fmwServer",
                                      "-mw_home", mw.getPath());
        assertNotEquals(start.toString(), 0, start.exitCode);
        assertTrue(start.output, start.output.contains("The admin server URL is not given."));

        TestHome.Run domains = h.opatch("util", "lsdomains", "-mw_home", mw.getPath());
        assertEquals(domains.toString(), 0, domains.exitCode);
        assertTrue(domains.output, domains.output.contains("(1):\n  " + new File(mw, "user_projects/domains/base_domain")));
    }

    @Test
    public void adminCommandsUpdateTheVersionEncryptAndCheckOcm() throws Exception {
        TestHome h = new TestHome();
        File comps = new File(h.home, COMPS);
        // Inserts an OPatch component at version 12.1.0.1.0 just before the end of COMP_LIST;
        // updateopatchversion must rewrite its VER attribute.
        write(comps, "", TestHome.read(comps).replace("  </COMP_LIST>",
            "    <COMP LANGS=\"en\" NAME=\"oracle.swd.opatch\" PLAT=\"\" TOP=\"false\" TYPE=\"1\" VER=\"12.1.0.1.0\">"
            + "<EXT_NAME>OPatch</EXT_NAME><DESC>OPatch</DESC></COMP>\n  </COMP_LIST>"));

        TestHome.Run update = h.opatch("util", "updateopatchversion");
        assertEquals(update.toString(), 0, update.exitCode);
        assertTrue(h.read(COMPS), h.read(COMPS).contains("NAME=\"oracle.swd.opatch\" PLAT=\"\" TOP=\"false\" TYPE=\"1\" VER=\"12.2.0.1.0\""));

        // The secret is sent on standard input, so it never appears among the arguments.
        TestHome.Run encrypt = h.opatchWith(new String[0], "s3cret\n", "util", "encryptvalue");
        assertEquals(encrypt.toString(), 0, encrypt.exitCode);
        String prefix = "Encrypted value is :";
        int at = encrypt.output.indexOf(prefix);
        assertTrue(encrypt.output, at >= 0);
        // The encrypted value is the first token after the prefix, ending at the next whitespace
        // character.
        String value = encrypt.output.substring(at + prefix.length()).split("\\s")[0];
        assertFalse(value.contains("s3cret"));
        // Decrypting with the same home path must return the original text; this checks that
        // encryption and decryption agree.
        assertEquals("s3cret", OPatchEncrypt.performOperation(OPatchEncrypt.DECRYPT, value, h.home.getPath()));

        TestHome.Run ocm = h.opatch("util", "installocm");
        assertEquals(ocm.toString(), 0, ocm.exitCode);
        // Without an ocm/ocm.zip beside the running OPatch there is nothing to install, and the
        // command still exits with 0.
        assertTrue(ocm.output, ocm.output.contains("OPatch is not bundled with OCM install bits."));
    }

    @Test
    public void installOcmUnzipsRunnableScriptsAndSetsOcmUp() throws Exception {
        TestHome h = new TestHome();
        File tool = new File(h.root, "tool");
        File zip = new File(tool, "ocm/ocm.zip");
        zip.getParentFile().mkdirs();
        // The zip file system creates the archive and keeps POSIX permissions in it, so both
        // scripts can stay executable once unzipped.
        try (FileSystem fs = FileSystems.newFileSystem(zip.toPath(), Map.of("create", "true", "enablePosixFileAttributes", "true"))) {
            Path setup = fs.getPath("ccr/bin/setupCCR");
            Path deploy = fs.getPath("ccr/bin/deployPackages");
            Files.createDirectories(setup.getParent());
            // setupCCR writes its arguments to setup.out next to itself and then calls
            // deployPackages, which creates emCCR in the same directory.
            Files.write(setup, "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/setup.out\"\n\"$(dirname \"$0\")/deployPackages\"\n".getBytes(StandardCharsets.UTF_8));
            Files.write(deploy, "#!/bin/sh\ntouch \"$(dirname \"$0\")/emCCR\"\n".getBytes(StandardCharsets.UTF_8));
            Files.setPosixFilePermissions(setup, PosixFilePermissions.fromString("rwxr-xr-x"));
            Files.setPosixFilePermissions(deploy, PosixFilePermissions.fromString("rwxr-xr-x"));
        }
        TestHome.openUp(tool.toPath());

        // RUNNING_DIR points OPatch at the tool directory, which is where it finds ocm/ocm.zip.
        TestHome.Run ocm = h.opatchWith(new String[] { "-DOPatch.RUNNING_DIR=" + tool }, null, "util", "installocm");
        assertEquals(ocm.toString(), 0, ocm.exitCode);
        // setup.out appearing in the home's ccr/bin shows that the zip was unpacked into the home
        // and that setupCCR ran there with -S.
        assertEquals("-S\n", h.read("ccr/bin/setup.out"));
        assertTrue(new File(h.home, "ccr/bin/emCCR").isFile());
    }

    @Test
    public void unknownOrMissingSubCommandIsRefusedAndEachHasItsHelp() throws Exception {
        TestHome h = new TestHome();
        // An unrecognized sub-command is refused with a syntax error.
        TestHome.Run unknown = h.opatch("util", "nosuchcommand");
        assertNotEquals(unknown.toString(), 0, unknown.exitCode);
        assertTrue(unknown.output, unknown.output.contains("Syntax error: Unrecognized util command."));

        // "util" on its own is reported as an unknown option, with the home path quoted in the
        // message.
        TestHome.Run none = h.opatch("util");
        assertNotEquals(none.toString(), 0, none.exitCode);
        assertTrue(none.output, none.output.contains("Unknown option on Oracle Home \"" + h.home.getPath() + "\""));

        // -help after a sub-command prints that command's usage and exits with 0.
        TestHome.Run help = h.opatch("util", "getautorollback", "-help");
        assertEquals(help.toString(), 0, help.exitCode);
        assertTrue(help.output, help.output.contains("Usage: opatch util getautorollback"));
    }

    /** Registers the home on the given local node and remote nodes. */
    private static void makeClusterHome(TestHome h, String localNode, String... remoteNodes) throws IOException {
        // The central inventory lives beside the home, under the test root.
        File inv = new File(h.root, "oraInventory/ContentsXML/inventory.xml");
        // Turns the self-closing HOME element into one holding a NODE_LIST, local node first. For
        // "localhost" and "node2.invalid" this gives NODE elements for localhost and then
        // node2.invalid. \s* drops any whitespace before "/>".
        write(inv, "", TestHome.read(inv).replaceAll("(<HOME [^>]*?)\\s*/>", "$1><NODE_LIST><NODE NAME=\"" + localNode
            + "\"/><NODE NAME=\"" + String.join("\"/><NODE NAME=\"", remoteNodes) + "\"/></NODE_LIST></HOME>"));
        File props = new File(h.home, "inventory/ContentsXML/oraclehomeproperties.xml");
        // The home's own properties must name the same local node, so that the other nodes count
        // as remote.
        write(props, "", TestHome.read(props).replace("<ORACLEHOME_INFO>", "<ORACLEHOME_INFO>\n  <LOCAL_NODE NAME=\"" + localNode + "\"/>"));
    }

    /** A patch with its online part in "online/", holding one hot patch action. */
    private static File onlinePatch(TestHome h, String id) throws IOException {
        // Returns the top patch directory, not online/, since the commands are given the patch
        // path.
        File dir = h.patch(id, "oracle.rdbms", "lib/hello.txt");
        File online = new File(dir, "online");
        online.mkdirs();
        // Moving etc and files under online/ leaves the top directory with only the online part.
        new File(dir, "etc").renameTo(new File(online, "etc"));
        new File(dir, "files").renameTo(new File(online, "files"));
        write(online, "files/hpatch/bug" + id + ".pch", "hot patch\n");
        File actions = new File(online, "etc/config/actions.xml");
        // Every copy action becomes a hotpatch action that points at the .pch file written just
        // above.
        write(actions, "", TestHome.read(actions).replaceAll("<copy [^>]*/>",
            "<hotpatch name=\"bug" + id + ".pch\" path=\"%ORACLE_HOME%/hpatch\" filename=\"hpatch/bug" + id
            + ".pch\" object_name=\"kso.o\" modified_function=\"ksofoo\"/>"));
        return dir;
    }

    /**
     * A SQL*Plus stand-in in the home's bin: writes each statement it is given, those of the
     * scripts it is to run included, as "<SID>: <statement>" to the returned log, and answers
     * oradebug as the database does.
     */
    private static File sqlplus(TestHome h) throws IOException {
        // The log is kept under the test root and is shared by every SID in the test.
        File log = new File(h.root, "sqlplus.log");
        // The first loop reads stdin until an exit line and replaces each "@file" line with that
        // file's contents. The second loop appends each statement to the log, prefixed with
        // $ORACLE_SID, and answers lines starting with oradebug with "Statement processed.".
        script(h.home, "bin/sqlplus", "while read -r l; do case \"$l\" in exit*) break;; @*) cat \"${l#@}\";; *) echo \"$l\";; esac; done |\n"
               + "while read -r s; do echo \"$ORACLE_SID: $s\" >> " + log + "\n"
               + "  case \"$s\" in oradebug*) echo Statement processed.;; esac; done\n");
        return log;
    }

    /**
     * Reads the session ID of the latest OPatch session from the properties file in the home's
     * patch storage.
     */
    private static String sessionId(TestHome h) throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(h.home, ".patch_storage/LatestOPatchSession.properties"))) {
            p.load(in);
        }
        return p.getProperty("SessionID");
    }

    private static void script(File patch, String path, String body) throws IOException {
        File f = write(patch, path, "#!/bin/sh\n" + body);
        // Executable for all users, not only the owner.
        f.setExecutable(true, false);
        TestHome.openUp(f.toPath());
    }

    /**
     * Writes UTF-8 text. An empty path means dir is the file itself, which the tests use to
     * rewrite an existing file in place.
     */
    private static File write(File dir, String path, String text) throws IOException {
        File f = path.equals("") ? dir : new File(dir, path);
        File top = f.getParentFile();
        // Climbs until top's parent exists, so top is the highest directory mkdirs will create.
        // Example: with home present and path "a/b/c.txt" where a is missing, top ends at a. If
        // the parent already exists, top is that parent.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // openUp is applied to top, the highest directory created, or to the file's existing
        // parent.
        TestHome.openUp(top.toPath());
        return f;
    }
}
