/*
 * Reports whether the home is shared across its cluster, judged by Rac.isCFS over the remote
 * nodes. A home whose node list has no node besides the local one is reported as not shared
 * without asking Rac.
 */
package oracle.opatch.opatchutil;

import java.util.ArrayList;
import java.util.Vector;

import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.opatchlogger.OLogger;

/**
 * "opatch util isshared": tells whether the Oracle home lies on a file system shared by the
 * nodes of its cluster.
 */
public class IsShared
{
    private IsShared()
    {
    }

    public static void isShared(String oracleHomePath) throws RuntimeException
    {
        IIPMReadServices readServices = PrereqSession.getReadServices(oracleHomePath);
        String localNode = readServices.getLocalNode();
        Vector nodeList = readServices.getNodeList();
        ArrayList remote = new ArrayList();
        // The remote nodes are all listed nodes except the local one; a null list leaves none.
        for (int i = 0; nodeList != null && i < nodeList.size(); i++) {
            String node = String.valueOf(nodeList.get(i));
            if (!node.equals(localNode)) {
                remote.add(node);
            }
        }
        if (remote.size() == 0) {
            OLogger.println("Oracle Home \"" + oracleHomePath
                            + "\" is not a cluster home; it is not shared.");
            return;
        }
        String[] remoteNodes = (String[]) remote.toArray(new String[remote.size()]);
        // Reached only with at least one remote node; the local node is passed apart from the
        // remote ones.
        boolean shared = Rac.isCFS(oracleHomePath, remoteNodes, localNode);
        OLogger.println("Oracle Home \"" + oracleHomePath + "\" is " + (shared ? "" : "not ")
                        + "shared by the nodes " + localNode + ", " + NodeUtil.nodesString(remoteNodes) + ".");
    }
}
