package oracle.opatch;

public class ExitOPatchException extends RuntimeException
{
    /**
     * Set when the failure happened while the system was being modified.
     */
    private boolean sysmodFailed = false;

    public ExitOPatchException(String msg)
    {
        super(msg);
    }

    /**
     * One-way: once set, the flag cannot be cleared.
     */
    public void setSysmodFailed()
    {
        sysmodFailed = true;
    }

    public boolean isSysmodFailed()
    {
        return sysmodFailed;
    }
}
