// Stand-in for the error raised when a node is not among those a cluster command was run on.
package oracle.ops.mgmt.cluster;

public class NoSuchNodeException extends Exception {

    public NoSuchNodeException(String message) {
        super(message);
    }
}
