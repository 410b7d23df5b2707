// Stand-in for the cluster services, for one machine: no other node is reachable.
package oracle.ops.mgmt.cluster;

public class Cluster {

    // A path is shared when other nodes see it too. This machine can reach no other node, so a
    // remote node that is not this machine cannot be asked, and with none the path is not shared.
    public static boolean isSharedPath(String path, String[] remoteNodes, String localNode)
            throws ClusterException {
        if (remoteNodes != null) {
            for (int i = 0; i < remoteNodes.length; i++) {
                if (!ClusterCmd.isLocalNode(remoteNodes[i])) {
                    throw new ClusterException("Node " + remoteNodes[i] + " is not reachable");
                }
            }
        }
        return false;
    }
}
