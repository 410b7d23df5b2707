package oracle.opatch;

/**
 * An action that also has a command to run on the other nodes of a cluster.
 */
public interface RemoteShellRunCommand
{
    /**
     * The command to run on a remote node for applying (true) or rolling back (false) the patch,
     * with the given Oracle Home (which may be the literal $ORACLE_HOME).
     */
    public String getRemoteCommand(String oracleHomePath, boolean patchApply);
}
