package oracle.opatch;

/**
 * A patch action that names the files it touches, so that patches can be checked for conflicts.
 */
public interface ConflictDetectable
{
    public boolean conflictDetectable(String oracleHomePath);

    /**
     * Full home paths this action changes, used to find overlaps between patches.
     */
    public String[] filesTouched(String oracleHomePath) throws RuntimeException;

    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
        throws RuntimeException;
}
