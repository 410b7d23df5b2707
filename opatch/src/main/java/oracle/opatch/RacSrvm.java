package oracle.opatch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.MakeSession;
import oracle.opatch.opatchutil.NodeUtil;

/**
 * Brings the other nodes of a cluster in line with the local node, through the cluster services
 * that Rac offers: copies the listed files and directories to them, removes listed ones there,
 * and runs the listed commands there. In the lists, $ORACLE_HOME (the literal home) stands for the
 * Oracle Home, which has the same path on every node.
 */
public class RacSrvm
{
    /**
     * Reads a list file: paths (an entry that is not absolute is taken under the
     * Oracle Home) or, for commands, the lines with only $ORACLE_HOME replaced; a missing file lists nothing.
     */
    private static String[] readList(String oracleHomePath, String listFile, boolean paths)
    {
        // A null, empty or missing list file, or a path that is not a regular file, gives an empty
        // array, so callers loop zero times instead of failing.
        if (listFile == null || listFile.equals("") || !new File(listFile).isFile())
            return new String[0];
        return paths ? NodeUtil.readListingFile(oracleHomePath, listFile)
                     : MakeSession.readMakeCommands(oracleHomePath, listFile);
    }

    /**
     * Rewrites doneFile from scratch with one "node:path" line per entry. A null or empty name
     * skips writing. A write error is only logged, so the work already done on the nodes still
     * stands.
     */
    private static void writeDone(String doneFile, ArrayList done)
    {
        if (doneFile == null || doneFile.equals(""))
            return;
        try
        {
            BufferedWriter bw = new BufferedWriter(new FileWriter(doneFile));
            try
            {
                for (int i = 0; i < done.size(); i++)
                {
                    bw.write((String) done.get(i));
                    bw.write("\n");
                }
            }
            finally
            {
                bw.close();
            }
        }
        catch (IOException e)
        {
            OLogger.debug(new StringBuffer("RacSrvm: cannot write \"" + doneFile + "\": " + e.getMessage()));
        }
    }

    /**
     * Wraps the path in double quotes so that a path with spaces reaches the remote shell command
     * as one word.
     */
    private static String quote(String path)
    {
        return "\"" + path + "\"";
    }

    /**
     * Copies each file of the listing file to the same path on each node, and records what was
     * copied in the given file.
     */
    public static void propagateListedFilesToNodes(String oracleHomePath, String[] nodes,
                                                   String listingFile, String doneFile)
    {
        String[] files = readList(oracleHomePath, listingFile, true);
        ArrayList done = new ArrayList();
        // The loop is node by node, one done line per node and file; 2 nodes and 3 files give 6
        // lines. If a copy throws, writeDone is never reached and doneFile is left as it was.
        for (int n = 0; n < nodes.length; n++)
        {
            for (int i = 0; i < files.length; i++)
            {
                Rac.srvmCopyPatchFile(nodes[n], files[i]);
                done.add(nodes[n] + ":" + files[i]);
            }
        }
        writeDone(doneFile, done);
    }

    /**
     * Removes each file of the listing file on each node, and records what was removed in the
     * given file.
     */
    public static void removeListedFilesOnNodes(String oracleHomePath, String[] nodes,
                                                String listingFile, String doneFile)
    {
        String[] files = readList(oracleHomePath, listingFile, true);
        ArrayList done = new ArrayList();
        for (int n = 0; n < nodes.length; n++)
        {
            for (int i = 0; i < files.length; i++)
            {
                // "rm -f" also succeeds when the file is already absent on that node.
                Rac.srvmRunRemoteCommand(nodes[n], "rm -f " + quote(files[i]));
                done.add(nodes[n] + ":" + files[i]);
            }
        }
        writeDone(doneFile, done);
    }

    /**
     * The file counts as present only when the remote "test -f" call returns without throwing. Any
     * RuntimeException, whatever its cause, gives false.
     */
    public static boolean isFileExistsOnNode(String node, String file)
    {
        try
        {
            Rac.srvmRunRemoteCommand(node, "test -f " + quote(file));
            return true;
        }
        catch (RuntimeException e)
        {
            OLogger.debug(new StringBuffer("RacSrvm: \"" + file + "\" is not found on node " + node));
            return false;
        }
    }

    /**
     * Matches first against the local node kept in OPatchEnv, then against the host name, both in
     * full and up to its first dot, ignoring case. Host "db1.corp" matches node "DB1". A null node
     * or a failed host lookup gives false, which sends the caller to the scp path.
     */
    private static boolean isThisHost(String node)
    {
        if (node == null)
            return false;
        if (node.equals(OPatchEnv.getLocalNode()))
            return true;
        try
        {
            String host = InetAddress.getLocalHost().getHostName();
            // dot > 0 keeps a name that starts with a dot whole rather than cutting it to an empty
            // string.
            int dot = host.indexOf('.');
            String shortHost = dot > 0 ? host.substring(0, dot) : host;
            return node.equalsIgnoreCase(host) || node.equalsIgnoreCase(shortHost);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Fetches a file of a node to the local host.
     */
    public static void transferFileFromNode(String node, String src, String dst)
    {
        // On this host the file is copied directly, replacing an existing dst. scp is used only
        // for other nodes.
        if (isThisHost(node))
        {
            try
            {
                Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            catch (IOException e)
            {
                throw new RuntimeException("Cannot copy \"" + src + "\" to \"" + dst + "\": " + e.getMessage());
            }
            return;
        }
        // "-q" keeps scp's progress meter out of the output; the source is addressed as node:src.
        String[] cmd = {"scp", "-q", node + ":" + src, dst};
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(cmd, null, null, null, false);
        if (!ret.isOK())
            throw new RuntimeException("Cannot fetch \"" + src + "\" from node " + node + ": " + ret.getErrorMessage());
    }

    /**
     * Updates the given nodes after the local node was patched: removes the listed files (fr) and
     * directories (dr), copies the listed files (fp) and directories (dp), then runs the listed
     * commands (rc) and make commands (mp) there.
     */
    public static void updateRemoteNodes(String oracleHomePath, String[] nodes, boolean apply,
                                         boolean rollback, boolean autoRollback,
                                         String fp, String dp, String fr, String dr, String mp,
                                         String rc, String patchStorageRac,
                                         PatchObject[] patchObjects, PatchObject[] autoRolledBackPatchObjects,
                                         String localNode, boolean propagateToRemote, boolean runOnRemote)
    {
        StringBuffer buff = new StringBuffer("RacSrvm::updateRemoteNodes() apply=");
        buff.append(apply).append(", rollback=").append(rollback).append(", auto rollback=").append(autoRollback);
        buff.append(", local node=").append(localNode).append(", rac dir=").append(patchStorageRac);
        OLogger.debug(buff);

        // Every list is read once, before the node loop, so each node gets the same set of
        // entries.
        String[] filesToRemove = readList(oracleHomePath, fr, true);
        String[] dirsToRemove = readList(oracleHomePath, dr, true);
        String[] filesToCopy = readList(oracleHomePath, fp, true);
        String[] dirsToCopy = readList(oracleHomePath, dp, true);
        String[] commands = readList(oracleHomePath, rc, false);
        String[] makes = readList(oracleHomePath, mp, false);

        for (int n = 0; n < nodes.length; n++)
        {
            String node = nodes[n];
            // Blank entries and the local node are skipped, because the local node is the one
            // already patched.
            if (node == null || node.equals("") || node.equals(localNode))
                continue;
            // Within a node, removals run before copies. A path that is on both a remove list and
            // a copy list therefore ends up freshly copied rather than deleted.
            if (propagateToRemote)
            {
                for (int i = 0; i < filesToRemove.length; i++)
                    Rac.srvmRunRemoteCommand(node, "rm -f " + quote(filesToRemove[i]));
                for (int i = 0; i < dirsToRemove.length; i++)
                    Rac.srvmRunRemoteCommand(node, "rm -rf " + quote(dirsToRemove[i]));
                for (int i = 0; i < filesToCopy.length; i++)
                {
                    if (new File(filesToCopy[i]).isFile())
                        Rac.srvmCopyPatchFile(node, filesToCopy[i]);
                }
                for (int i = 0; i < dirsToCopy.length; i++)
                {
                    if (new File(dirsToCopy[i]).isDirectory())
                        Rac.srvmCopyDirectoryRecursive(node, dirsToCopy[i], true);
                }
            }
            // runOnRemote does not depend on propagateToRemote, so commands can run on a node that
            // received no files.
            if (runOnRemote)
            {
                for (int i = 0; i < commands.length; i++)
                    Rac.srvmRunRemoteCommand(node, commands[i]);
                for (int i = 0; i < makes.length; i++)
                    Rac.srvmRunRemoteCommand(node, makes[i]);
            }
            // Logged only after every step for the node has returned. A failure on one node ends
            // the loop and leaves the later nodes untouched.
            OLogger.printlnOnLog("Remote node \"" + node + "\" updated.");
        }
    }
}
