// Stand-in for the per-node failure report of a cluster command (0 = node alive, 1 = not alive).
package oracle.ops.mgmt.cluster;

import java.util.HashMap;
import java.util.Map;

public class RemoteFileOperationException extends Exception {

    private final Map<String, Integer> statuses;

    public RemoteFileOperationException(String message, Map<String, Integer> statuses) {
        super(message);
        this.statuses = new HashMap<String, Integer>(statuses);
    }

    public int getStatus(String node) throws NoSuchNodeException {
        Integer status = statuses.get(node);
        if (status == null) {
            throw new NoSuchNodeException("Node " + node + " was not part of the operation");
        }
        return status.intValue();
    }
}
