/*
 * Copies listed files or directories from this node to the cluster's remote nodes, or, in the test
 * forms, prints what would be copied. Paths come from NodeUtil.readListingFile and nodes from
 * NodeUtil.getRemoteNodes. Files go in one RacSrvm propagation call; directories take one srvm
 * copy per node and directory. Each copying form returns quietly when there are no remote nodes,
 * and checks every listed path before copying any.
 */
package oracle.opatch.opatchutil;

import java.io.File;

import oracle.opatch.Rac;
import oracle.opatch.RacSrvm;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch util copylistedfiles|copylisteddirs [-fp|-dp listing file]": copies the files or
 * directories named in the listing file to the same place on the remote nodes of the cluster.
 * The "test" forms only say what would be copied.
 */
public class CopyToNodes
{
    private CopyToNodes()
    {
    }

    public static void copyListedFiles(String oracleHomePath) throws RuntimeException
    {
        String listing = UtilEnv.getFilesToPropagate();
        String[] files = NodeUtil.readListingFile(oracleHomePath, listing);
        String[] nodes = NodeUtil.getRemoteNodes(oracleHomePath);
        // Checked before the existence check, so a home without remote nodes never reports missing
        // listed files.
        if (nodes.length == 0) {
            OLogger.println("This Oracle Home has no remote node to copy files to.");
            return;
        }
        // All paths are checked first, so one missing file stops the command before anything is
        // copied.
        for (int i = 0; i < files.length; i++) {
            if (!new File(files[i]).isFile()) {
                throw new RuntimeException("Listed file \"" + files[i] + "\" does not exist.");
            }
        }
        // The listing file itself is passed rather than the resolved paths. The file passed with
        // it lies under the patch storage directory, which NodeUtil creates if needed.
        RacSrvm.propagateListedFilesToNodes(oracleHomePath, nodes, listing,
            NodeUtil.instantiatedFile(oracleHomePath, "util_copy_instantiated.txt"));
        OLogger.println("Copied " + files.length + " file(s) to node(s) " + NodeUtil.nodesString(nodes) + ".");
    }

    public static void copyListedFilesTest(String oracleHomePath) throws RuntimeException
    {
        String[] files = NodeUtil.readListingFile(oracleHomePath, UtilEnv.getFilesToPropagate());
        String[] nodes = NodeUtil.getRemoteNodes(oracleHomePath);
        report("file", files, nodes, true);
    }

    public static void copyListedDirs(String oracleHomePath) throws RuntimeException
    {
        String[] dirs = NodeUtil.readListingFile(oracleHomePath, UtilEnv.getDirectoriesToPropagate());
        String[] nodes = NodeUtil.getRemoteNodes(oracleHomePath);
        if (nodes.length == 0) {
            OLogger.println("This Oracle Home has no remote node to copy directories to.");
            return;
        }
        for (int i = 0; i < dirs.length; i++) {
            if (!new File(dirs[i]).isDirectory()) {
                throw new RuntimeException("Listed directory \"" + dirs[i] + "\" does not exist.");
            }
        }
        // Goes node by node: with nodes n1, n2 and directories d1, d2, the order is n1/d1, n1/d2,
        // n2/d1, n2/d2. Nothing here undoes the earlier copies if one fails midway.
        for (int n = 0; n < nodes.length; n++) {
            for (int i = 0; i < dirs.length; i++) {
                Rac.srvmCopyDirectoryRecursive(nodes[n], dirs[i], true);
            }
        }
        OLogger.println("Copied " + dirs.length + " directorie(s) to node(s) " + NodeUtil.nodesString(nodes) + ".");
    }

    public static void copyListedDirsTest(String oracleHomePath) throws RuntimeException
    {
        String[] dirs = NodeUtil.readListingFile(oracleHomePath, UtilEnv.getDirectoriesToPropagate());
        String[] nodes = NodeUtil.getRemoteNodes(oracleHomePath);
        report("directory", dirs, nodes, false);
    }

    private static void report(String kind, String[] paths, String[] nodes, boolean files)
    {
        // Unlike the copying forms, the test forms go on with no remote nodes and show "(none)".
        OLogger.println("The following " + kind + " entries would be copied to node(s) "
                        + (nodes.length == 0 ? "(none)" : NodeUtil.nodesString(nodes)) + ":");
        int missing = 0;
        for (int i = 0; i < paths.length; i++) {
            File f = new File(paths[i]);
            boolean ok = files ? f.isFile() : f.isDirectory();
            if (!ok) {
                missing++;
            }
            // Every entry is printed before failing: with three paths of which one is missing, all
            // three lines are shown and then "1 listed file entrie(s) do not exist." is thrown.
            OLogger.println("  " + paths[i] + (ok ? "" : "   (does not exist)"));
        }
        if (missing > 0) {
            throw new RuntimeException(missing + " listed " + kind + " entrie(s) do not exist.");
        }
    }
}
