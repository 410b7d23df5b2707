/*
 * Runs the remove-listed util commands against the remote nodes of the cluster home. Each method
 * reads its listing file through NodeUtil and looks up the remote nodes. With no remote node, the
 * real forms print a note and return. Files are removed by one RacSrvm call that takes the listing
 * file path, while directories get one remote rm command per node and directory. The test forms
 * share report and only print the entries and nodes.
 */
package oracle.opatch.opatchutil;

import oracle.opatch.Rac;
import oracle.opatch.RacSrvm;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch util removelistedfiles|removelisteddirs [-fr|-dr listing file]": removes the files or
 * directories named in the listing file on the remote nodes of the cluster. The "test" forms
 * only say what would be removed.
 */
public class RemoveOnNodes
{
    private RemoveOnNodes()
    {
    }

    public static void removeListedFiles(String oracleHomePath) throws RuntimeException
    {
        String listing = UtilEnv.getFilesToRemove();
        // The listing is read here only to count entries for the message; the removal itself is
        // driven by the listing file path.
        String[] files = NodeUtil.readListingFile(oracleHomePath, listing);
        String[] nodes = NodeUtil.getRemoteNodes(oracleHomePath);
        if (nodes.length == 0) {
            OLogger.println("This Oracle Home has no remote node to remove files on.");
            return;
        }
        RacSrvm.removeListedFilesOnNodes(oracleHomePath, nodes, listing,
            NodeUtil.instantiatedFile(oracleHomePath, "util_remove_instantiated.txt"));
        OLogger.println("Removed " + files.length + " file(s) on node(s) " + NodeUtil.nodesString(nodes) + ".");
    }

    public static void removeListedFilesTest(String oracleHomePath) throws RuntimeException
    {
        String[] files = NodeUtil.readListingFile(oracleHomePath, UtilEnv.getFilesToRemove());
        report("file", files, NodeUtil.getRemoteNodes(oracleHomePath));
    }

    public static void removeListedDirs(String oracleHomePath) throws RuntimeException
    {
        String[] dirs = NodeUtil.readListingFile(oracleHomePath, UtilEnv.getDirectoriesToRemove());
        String[] nodes = NodeUtil.getRemoteNodes(oracleHomePath);
        if (nodes.length == 0) {
            OLogger.println("This Oracle Home has no remote node to remove directories on.");
            return;
        }
        // Commands run node by node, with each node getting every directory in turn; 2 nodes and 3
        // directories give 6 remote commands.
        for (int n = 0; n < nodes.length; n++) {
            for (int i = 0; i < dirs.length; i++) {
                Rac.srvmRunRemoteCommand(nodes[n], "rm -rf \"" + dirs[i] + "\"");
            }
        }
        OLogger.println("Removed " + dirs.length + " directorie(s) on node(s) " + NodeUtil.nodesString(nodes) + ".");
    }

    public static void removeListedDirsTest(String oracleHomePath) throws RuntimeException
    {
        String[] dirs = NodeUtil.readListingFile(oracleHomePath, UtilEnv.getDirectoriesToRemove());
        report("directory", dirs, NodeUtil.getRemoteNodes(oracleHomePath));
    }

    private static void report(String kind, String[] paths, String[] nodes)
    {
        OLogger.println("The following " + kind + " entries would be removed on node(s) "
                        + (nodes.length == 0 ? "(none)" : NodeUtil.nodesString(nodes)) + ":");
        for (int i = 0; i < paths.length; i++) {
            OLogger.println("  " + paths[i]);
        }
    }
}
