package oracle.opatch;

/**
 * An action whose result is a file to carry over to the other nodes of a cluster.
 */
public interface RemoteShellPropagate
{
    /**
     * The file to propagate, under the given Oracle Home (which may be the literal $ORACLE_HOME).
     */
    public String getFilePathToPropagate(String oracleHomePath);
}
