/*
 * Serves the util commands that talk to the cluster services directly. checkMethod tells the
 * caller whether an option is one of them. lsNodes prints the node list from the inventory read
 * services. isSpaceAvailable compares the free space of the home's file system with the space a
 * patch needs.
 */
package oracle.opatch.opatchutil;

import java.io.File;
import java.util.Vector;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * The util commands that answer from the cluster services on their own, without the util
 * session loading the inventory first: lsnodes and isspaceavailable.
 */
public class SrvmUtil
{
    /**
     * Option names that checkMethod matches without regard to case, so "LsNodes" also matches.
     */
    private static final String[] SRVM_UTILS = { "lsnodes", "isspaceavailable" };

    private SrvmUtil()
    {
    }

    public static boolean checkMethod(String utilOption)
    {
        // A null option matches nothing and gives false.
        for (int i = 0; utilOption != null && i < SRVM_UTILS.length; i++) {
            if (SRVM_UTILS[i].equalsIgnoreCase(utilOption)) {
                return true;
            }
        }
        return false;
    }

    public static void lsNodes(String oracleHomePath) throws RuntimeException
    {
        IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
        Vector nodes = readServices.getNodeList();
        String local = readServices.getLocalNode();
        // A missing or empty node list is reported as a non-cluster home instead of printing an
        // empty list.
        if (nodes == null || nodes.size() == 0) {
            OLogger.println("Oracle Home \"" + oracleHomePath + "\" is not a cluster home; it has no node list.");
            return;
        }
        OLogger.println("Nodes of Oracle Home \"" + oracleHomePath + "\":");
        for (int i = 0; i < nodes.size(); i++) {
            // String.valueOf prints a null entry as "null" instead of failing.
            String node = String.valueOf(nodes.get(i));
            OLogger.println("  " + node + (node.equals(local) ? " (local)" : ""));
        }
    }

    /**
     * Prints the free space of the file system of the Oracle home and, with -ph, checks it
     * against the space the patch needs.
     */
    public static void isSpaceAvailable(String oracleHomePath) throws RuntimeException
    {
        // Usable space is what this JVM may write; for a path that names no file system it is 0.
        long available = new File(oracleHomePath).getUsableSpace();
        OLogger.println("Space available in Oracle Home \"" + oracleHomePath + "\": " + available + " bytes.");

        String patchLoc = OPatchEnv.getPatchloc();
        // Without -ph, only the free space is printed.
        if (patchLoc == null || patchLoc.equals("")) {
            return;
        }
        PatchObject po = NodeUtil.loadPatch(patchLoc);
        long needed = 0;
        PatchAction[] actions = po.getAllActions();
        for (int i = 0; actions != null && i < actions.length; i++) {
            // The space needed is the sum over all actions, each measured against the patch
            // location.
            needed += actions[i].getSpaceNeeded(patchLoc);
        }
        OLogger.println("Space needed by patch " + po.getPatchID() + ": " + needed + " bytes.");
        // Equal values pass: 500 bytes needed with 500 available counts as enough.
        if (needed > available) {
            throw new RuntimeException("Not enough space in Oracle Home \"" + oracleHomePath
                                       + "\" for patch " + po.getPatchID() + ".");
        }
        OLogger.println("There is enough space for patch " + po.getPatchID() + ".");
    }
}
