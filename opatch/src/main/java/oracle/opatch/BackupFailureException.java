package oracle.opatch;

public class BackupFailureException extends RuntimeException
{
    /**
     * Two kinds: the backup for restore failed, or the backup for rollback failed.
     */
    private boolean restoreFailure = false;
    /**
     * Both flags start false and are set by whoever throws, so one exception may carry both kinds.
     */
    private boolean rollbackFailure = false;

    public BackupFailureException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public void setRestoreFailure()
    {
        restoreFailure = true;
    }

    public boolean isRestoreFailure()
    {
        return restoreFailure;
    }

    public void setRollbackFailure()
    {
        rollbackFailure = true;
    }
}
