/*
 * Runs make steps and arbitrary commands for the util commands, locally and on remote nodes.
 * runLocalMake prefers the -ps time-stamped ID and falls back to the make actions included by the
 * -ph patch. runRemoteMake needs -ps and replays the lines of the saved make file on each remote
 * node. runAnyCommand runs the -cmd command here first, then on each remote node. Remote nodes
 * come from NodeUtil.getRemoteNodes, so with none the remote steps do nothing.
 */
package oracle.opatch.opatchutil;

import java.io.File;
import java.util.ArrayList;

import oracle.opatch.MakeAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSession;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.PatchObject;
import oracle.opatch.Rac;
import oracle.opatch.SystemCall;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The util commands that run commands: runlocalmake and runremotemake (the make steps of a
 * patch, given by -ps <id_timestamp> through the make file kept in its backup area, or by -ph
 * through the patch's make actions) and runanycommand (-cmd ... -cmd_end, run locally and on the
 * remote nodes of the cluster).
 */
public class MakeSession
{
    private MakeSession()
    {
    }

    public static void runLocalMake(String oracleHomePath) throws RuntimeException
    {
        String cookedPatchID = UtilEnv.getTimeStampedPatchID();
        // -ps wins over -ph when both are given; -ph is read only when -ps is absent or empty.
        if (cookedPatchID != null && !cookedPatchID.equals("")) {
            OPatchSession.runMake(oracleHomePath, cookedPatchID);
            return;
        }
        PatchObject po = loadPatch();
        // The single loaded patch is wrapped in an array for the helper, which picks the make
        // actions it includes for this home.
        MakeAction[] makes = OPatchSessionHelper.getIncludedMakeActions(oracleHomePath, new PatchObject[] { po });
        OPatchSession.runMake("util", oracleHomePath, makes);
    }

    public static void runRemoteMake(String oracleHomePath) throws RuntimeException
    {
        String cookedPatchID = UtilEnv.getTimeStampedPatchID();
        // Remote make works only from the saved make file, so -ph alone is not accepted here.
        if (cookedPatchID == null || cookedPatchID.equals("")) {
            throw new RuntimeException("Please use -ps to give the patch ID with its time stamp.");
        }
        String makeFile = OPatchEnv.getManualMakeFile(oracleHomePath, cookedPatchID);
        // A missing make file is not an error: it is reported as the patch having no make step.
        if (makeFile == null || !new File(makeFile).exists()) {
            OLogger.println("Patch " + cookedPatchID + " has no make step to run.");
            return;
        }
        String[] nodes = NodeUtil.getRemoteNodes(oracleHomePath);
        if (nodes.length == 0) {
            OLogger.println("This Oracle Home has no remote node to run make on.");
            return;
        }
        // The file is read once, and the same commands run on every node, node by node in file
        // order.
        String[] commands = readMakeCommands(oracleHomePath, makeFile);
        for (int n = 0; n < nodes.length; n++) {
            for (int i = 0; i < commands.length; i++) {
                OLogger.println("Running \"" + commands[i] + "\" on node " + nodes[n]);
                Rac.srvmRunRemoteCommand(nodes[n], commands[i]);
            }
        }
    }

    public static void runAnyCommand(String oracleHomePath) throws RuntimeException
    {
        String command = UtilEnv.getCommand();
        if (command == null || command.trim().equals("")) {
            throw new RuntimeException("Please give the command with -cmd <command> -cmd_end.");
        }
        OLogger.println("Running \"" + command + "\" locally");
        // The local run must succeed first; a failure throws before any remote node is touched.
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(command);
        if (ret.getNormalMessage() != null && !ret.getNormalMessage().equals("")) {
            OLogger.println(ret.getNormalMessage());
        }
        if (!ret.isOK()) {
            throw new RuntimeException("Command \"" + command + "\" failed: " + ret.getErrorMessage());
        }
        String[] nodes = NodeUtil.getRemoteNodes(oracleHomePath);
        // Remote runs start only after local success; with no remote nodes, only the local run
        // happens.
        for (int n = 0; n < nodes.length; n++) {
            OLogger.println("Running \"" + command + "\" on node " + nodes[n]);
            Rac.srvmRunRemoteCommand(nodes[n], command);
        }
    }

    private static PatchObject loadPatch()
    {
        String patchLoc = OPatchEnv.getPatchloc();
        if (patchLoc == null || patchLoc.equals("")) {
            throw new RuntimeException("Please use -ps or -ph to give the patch.");
        }
        return NodeUtil.loadPatch(patchLoc);
    }

    /**
     * The make file has one "cd <dir>;<command>" line a step; $ORACLE_HOME stands for the home.
     */
    public static String[] readMakeCommands(String oracleHomePath, String makeFile)
    {
        ArrayList l = NodeUtil.readLines(makeFile, "make file");
        for (int i = 0; i < l.size(); i++) {
            // Every occurrence of the literal $ORACLE_HOME is replaced: with home /opt/db, "cd
            // $ORACLE_HOME/rdbms/lib;make -f ins_rdbms.mk" becomes "cd /opt/db/rdbms/lib;make -f
            // ins_rdbms.mk". Lines arrive from readLines already trimmed, with empty lines
            // removed.
            l.set(i, ((String) l.get(i)).replace("$ORACLE_HOME", oracleHomePath));
        }
        return (String[]) l.toArray(new String[l.size()]);
    }
}
